/*
 * Checks an appliance name after each edit in a list row. It keeps the cursor at the end of the
 * field and stores the trimmed text in the fragment's tempApplianceNameList under the row's
 * applianceId. It then shows an error if the name fails ValidationUtil or, after toNoSpaceLower,
 * already exists in the same room, and hides the error otherwise.
 */
package com.syroza.internetofthings.views.addappliance

import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.AfterTextWatcher
import com.syroza.internetofthings.utility.ValidationUtil
import com.syroza.internetofthings.utility.toNoSpaceLower

class ApplianceNameWatcher(
  private val holder: ApplianceListFragment.ApplianceListAdapter.ApplianceListViewHolder,
  private val fragment: ApplianceListFragment,
  private val data: ApplianceData
) : AfterTextWatcher() {
  override fun afterTextChanged(s: Editable?) {
    holder.itemView.findViewById<EditText>(R.id.name).requestFocus()
    // Moving the selection to text.length keeps the caret at the end after each change.
    holder.itemView.findViewById<EditText>(R.id.name).setSelection(holder.itemView.findViewById<EditText>(R.id.name).text.length)
    val name = holder.itemView.findViewById<EditText>(R.id.name).text.toString().trim()
    // The name is stored even when it fails the checks below.
    fragment.tempApplianceNameList[data.applianceId] = name

    // The format check runs first, so the database lookup only happens for names that pass it.
    if (!ValidationUtil.validateApplianceName(name)) {
      holder.itemView.findViewById<TextView>(R.id.appliance_error_text).setText(R.string.invalid_name)
      holder.itemView.findViewById<TextView>(R.id.appliance_error_text).visibility = View.VISIBLE
    } else if (fragment.db.doesApplianceNameExistInRoom(name.toNoSpaceLower(), data.applianceId, data.roomId, true)) {
      holder.itemView.findViewById<TextView>(R.id.appliance_error_text).text =
        fragment.getString(R.string.appliance_already_exist_in_room, name, fragment.db.getRoomNameFromRoomId(data.roomId))
      holder.itemView.findViewById<TextView>(R.id.appliance_error_text).visibility = View.VISIBLE
    } else {
      // INVISIBLE rather than GONE keeps the error line's space, so the row height does not change
      // as errors appear and clear.
      holder.itemView.findViewById<TextView>(R.id.appliance_error_text).visibility = View.INVISIBLE
    }
  }
}
