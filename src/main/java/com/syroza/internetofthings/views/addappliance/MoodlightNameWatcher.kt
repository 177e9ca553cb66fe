/*
 * Runs the same name check as ApplianceNameWatcher for a moodlight row, using the moodlight_name
 * field and moodlight_error label. It implements TextWatcher directly, so the two unused callbacks
 * are written out empty. The trimmed name goes into the same tempApplianceNameList keyed by
 * applianceId, so moodlights and appliances share one pending-name map.
 */
package com.syroza.internetofthings.views.addappliance

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.utility.ValidationUtil
import com.syroza.internetofthings.utility.toNoSpaceLower

class MoodlightNameWatcher(private val holder: ApplianceListFragment.MoodlightListAdapter.MoodlightListViewHolder, private val fragment: ApplianceListFragment, private val data: ApplianceData): TextWatcher {
  override fun afterTextChanged(s: Editable?) {
    holder.itemView.findViewById<EditText>(R.id.moodlight_name).requestFocus()
    // Keeps the caret at the end of the text after each change.
    holder.itemView.findViewById<EditText>(R.id.moodlight_name).setSelection(holder.itemView.findViewById<EditText>(R.id.moodlight_name).text.length)
    val name = holder.itemView.findViewById<EditText>(R.id.moodlight_name).text.toString().trim()
    fragment.tempApplianceNameList[data.applianceId] = name
    // A name that fails the format check is still recorded above; only the label shows the error.
    if (!ValidationUtil.validateApplianceName(name)) {
      holder.itemView.findViewById<TextView>(R.id.moodlight_error).setText(R.string.invalid_name)
      holder.itemView.findViewById<TextView>(R.id.moodlight_error).visibility = View.VISIBLE
    } else if (fragment.db.doesApplianceNameExistInRoom(name.toNoSpaceLower(), data.applianceId, data.roomId, true)) {
      holder.itemView.findViewById<TextView>(R.id.moodlight_error).text =
        fragment.getString(R.string.appliance_already_exist_in_room, name, fragment.db.getRoomNameFromRoomId(data.roomId))
      holder.itemView.findViewById<TextView>(R.id.moodlight_error).visibility = View.VISIBLE
    } else {
      // INVISIBLE keeps the label's space, so the row does not resize.
      holder.itemView.findViewById<TextView>(R.id.moodlight_error).visibility = View.INVISIBLE
    }
  }

  /**
   * Left empty because only the final text is checked, in afterTextChanged.
   */
  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {  }

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {  }
}
