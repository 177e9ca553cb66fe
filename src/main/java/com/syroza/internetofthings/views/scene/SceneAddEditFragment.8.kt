/*
 * Binds each appliance of one selected room to a list row that shows one of three sections, chosen
 * by the entry's applianceType of 1, 2 or 3. It keeps the row's checkbox, power icon and alpha in
 * step with the applianceStatus string of the entry's first ApplianceData. That status, held in
 * selectedRooms, is the shared state: onBindViewHolder reads it to restore a recycled row, and the
 * checkbox and click listeners write it back as the user ticks, unticks or presses power. For each
 * type, bind detaches the old checkbox listener, sets the views from the status, then attaches new
 * listeners, so the restore step changes no data.
 */
package com.syroza.internetofthings.views.scene

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplTypeRoomModel
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.utility.TeachSceneToSceneControllerUtil
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.views.customviews.PlusMinusButton

import java.util.ArrayList

/*
 * This file is an excerpt of SceneAddEditFragment. It holds the appliance
 * row adapter and the click, check and alpha handlers for the appliance rows.
 * Members declared in other parts and used here:
 *   private fun showOkApplianceDialog(title: String, message: String)
 */
class SceneAddEditFragment : Fragment(), TeachSceneToSceneControllerUtil.OnTeachSceneListener {

    /**
     * Rooms whose appliances are listed. Each ApplianceAdapter reads and writes the entry at its
     * own roomPosition, so that index must stay valid while the adapter is bound; indexing past
     * the end of the list throws.
     */
    internal var selectedRooms = ArrayList<RoomData>()


    /**
     * Adapter for one room, fixed by roomPosition when it is built. Row count and row data are
     * read live from selectedRooms on every call, so changes there appear on the next bind.
     */
    inner class ApplianceAdapter(private val roomPosition: Int) :
        RecyclerView.Adapter<ApplianceAdapter.ApplianceViewHolder>() {

        // The holder keeps no view references, so every bind and listener looks its views up again
        // through findViewById on itemView.
        inner class ApplianceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApplianceAdapter.ApplianceViewHolder {
            /**
             * Every row inflates the same layout, which holds all three sections; onBindViewHolder
             * picks which one to show. attachToRoot is false because RecyclerView attaches the
             * view itself.
             */
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_scene_appliance_item, parent, false)
            return ApplianceViewHolder(view)
        }

        override fun getItemCount(): Int {
            // One row per applTypeArrayList entry of this room, so a room with an empty list shows
            // no rows.
            return selectedRooms[roomPosition].applTypeArrayList.size
        }

        override fun onBindViewHolder(holder: ApplianceViewHolder, position: Int) {

            // All three sections are hidden first so that a recycled holder does not keep the
            // previous row's section visible. An applianceType other than 1, 2 or 3 leaves the row
            // blank.
            holder.itemView.findViewById<View>(R.id.layout_scene_projector).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.layout_scene_dvd).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.layout_scene_ac).visibility = View.GONE
            // Each branch casts the entry to ApplTypeRoomModel and uses only
            // applianceDetailList[0]. A failed cast or an empty detail list throws here.
            if (selectedRooms[roomPosition].applTypeArrayList[position].applianceType == 1) {
                holder.itemView.findViewById<View>(R.id.layout_scene_projector).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.scene_projector_name).text = (selectedRooms[roomPosition]
                    .applTypeArrayList[position] as ApplTypeRoomModel).applianceDetailList[0].applianceName


                // A recycled holder shows this row's stored status: "1" on, "0" ticked and off,
                // anything else unticked. The old listener is removed first so that it writes
                // nothing into the row it was bound to.
                val projectorStatus = (selectedRooms[roomPosition].applTypeArrayList[position] as ApplTypeRoomModel).applianceDetailList[0].applianceStatus
                holder.itemView.findViewById<CheckBox>(R.id.scene_projector_checkbox).setOnCheckedChangeListener(null)
                holder.itemView.findViewById<CheckBox>(R.id.scene_projector_checkbox).isChecked = projectorStatus == "1" || projectorStatus == "0"
                // The power icon's tag mirrors its image: 1 with the green image, 0 otherwise. The
                // click listener below reads this tag, not the status, to pick the next state. For
                // example, status "1" gives the green image and tag 1, so the next tap turns power
                // off.
                holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).setImageAttr(if (projectorStatus == "1") R.attr.roundPowerButtonGreen else R.attr.roundPowerButtonSelector)
                holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).setTag(if (projectorStatus == "1") 1 else 0)
                // Unticked rows are dimmed to 0.3 on name, power and image. Ticked rows, with
                // status "1" or "0", stay at full alpha.
                val projectorAlpha = if (projectorStatus == "1" || projectorStatus == "0") 1.0f else 0.3f
                holder.itemView.findViewById<TextView>(R.id.scene_projector_name).alpha = projectorAlpha
                holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).alpha = projectorAlpha
                holder.itemView.findViewById<ImageView>(R.id.scene_projector_image).alpha = projectorAlpha

                // Both branches write into the model object, so the change survives recycling and
                // the next bind reads it. Ticking stores "0", which bind shows as ticked with
                // power off. Unticking stores "a", which bind shows as unticked.
                holder.itemView.findViewById<CheckBox>(R.id.scene_projector_checkbox).setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        (((selectedRooms[roomPosition].applTypeArrayList[position]
                            as ApplTypeRoomModel)
                            .applianceDetailList[0]) as ApplianceData).applianceStatus = "0"

                        holder.itemView.findViewById<TextView>(R.id.scene_projector_name).alpha = 1.0f
                        holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).alpha = 1.0f
                        holder.itemView.findViewById<ImageView>(R.id.scene_projector_image).alpha = 1.0f

                    } else {
                        (((selectedRooms[roomPosition].applTypeArrayList[position]
                            as ApplTypeRoomModel)
                            .applianceDetailList[0]) as ApplianceData).applianceStatus = "a"
                        // Unticking also forces the power icon to off with tag 0, so a later
                        // re-tick starts from off, matching the "0" that ticking stores.
                        holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).setImageAttr(R.attr.roundPowerButtonSelector)
                        holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).setTag(0)
                        holder.itemView.findViewById<TextView>(R.id.scene_projector_name).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.scene_projector_image).alpha = 0.3f
                    }
                }

                // toggles the projector power between on and off, checking the row first if needed
                holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).setOnClickListener {
                    // Setting isChecked fires the checkbox listener above, which stores "0" and
                    // undims the row. The tag is then cleared to 0, so the next block turns power
                    // on. Trace from status "a": the tap ticks the row, stores "0" and sets tag 0,
                    // then turns the icon green, sets tag 1 and stores "1".
                    if (!holder.itemView.findViewById<CheckBox>(R.id.scene_projector_checkbox).isChecked) {
                        holder.itemView.findViewById<CheckBox>(R.id.scene_projector_checkbox).isChecked = true
                        holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).setTag(0)
                        (((selectedRooms[roomPosition].applTypeArrayList[position]
                            as ApplTypeRoomModel)
                            .applianceDetailList[0]) as ApplianceData).applianceStatus = "0"
                    }
                    if(holder.itemView.findViewById<CheckBox>(R.id.scene_projector_checkbox).isChecked) {
                        // Bind and both listeners always set this tag to the Int 0 or 1 before a
                        // tap, so the else branch handles tag 1, the on state.
                        if (holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).tag == 0) {
                            holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).setImageAttr(R.attr.roundPowerButtonGreen)
                            holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).setTag(1)
                            (((selectedRooms[roomPosition].applTypeArrayList[position]
                                as ApplTypeRoomModel)
                                .applianceDetailList[0]) as ApplianceData).applianceStatus = "1"
                        } else {
                            holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).setImageAttr(R.attr.roundPowerButtonSelector)
                            holder.itemView.findViewById<ImageView>(R.id.scene_projector_power).setTag(0)
                            (((selectedRooms[roomPosition].applTypeArrayList[position]
                                as ApplTypeRoomModel)
                                .applianceDetailList[0]) as ApplianceData).applianceStatus = "0"
                        }
                    }
                }
            } else if (selectedRooms[roomPosition].applTypeArrayList[position].applianceType == 2) {
                // Same pattern as the projector, with one more dimmed view, the info icon.
                holder.itemView.findViewById<View>(R.id.layout_scene_dvd).visibility = View.VISIBLE
                // remoteType is the first detail's own applianceType string, separate from the
                // row-level type checked above. It decides which status ticking stores.
                val remoteType = (selectedRooms[roomPosition].applTypeArrayList[position] as ApplTypeRoomModel).applianceDetailList[0].applianceType
                holder.itemView.findViewById<TextView>(R.id.scene_dvd_name).text = (selectedRooms[roomPosition].applTypeArrayList[position]
                    as ApplTypeRoomModel).applianceDetailList[0].applianceName

                // As for the projector: the stored status sets the tick and alpha of a recycled
                // holder, and the power icon is reset as unticking resets it.
                val dvdStatus = (selectedRooms[roomPosition].applTypeArrayList[position] as ApplTypeRoomModel).applianceDetailList[0].applianceStatus
                holder.itemView.findViewById<CheckBox>(R.id.scene_dvd_checkbox).setOnCheckedChangeListener(null)
                holder.itemView.findViewById<CheckBox>(R.id.scene_dvd_checkbox).isChecked = dvdStatus == "1" || dvdStatus == "0"
                holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power).setImageAttr(R.attr.roundPowerButtonSelector)
                holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power).setTag(0)
                val dvdAlpha = if (dvdStatus == "1" || dvdStatus == "0") 1.0f else 0.3f
                holder.itemView.findViewById<TextView>(R.id.scene_dvd_name).alpha = dvdAlpha
                holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power).alpha = dvdAlpha
                holder.itemView.findViewById<ImageView>(R.id.scene_dvd_image).alpha = dvdAlpha
                // The info icon dims and undims with the rest of the row.
                holder.itemView.findViewById<ImageView>(R.id.dvd_info_icon).alpha = dvdAlpha

                // When ticked with remoteType "1", the row stores "1"; any other remoteType stores
                // "0". Both values count as ticked on the next bind. Unticking stores "a" and
                // resets the power icon to off, as for the projector.
                holder.itemView.findViewById<CheckBox>(R.id.scene_dvd_checkbox).setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {

                        if (remoteType == "1") {
                            (((selectedRooms[roomPosition].applTypeArrayList[position] as ApplTypeRoomModel)
                                .applianceDetailList[0]) as ApplianceData).applianceStatus = "1"
                        } else {
                            (((selectedRooms[roomPosition].applTypeArrayList[position] as ApplTypeRoomModel)
                                .applianceDetailList[0]) as ApplianceData).applianceStatus = "0"
                        }

                        holder.itemView.findViewById<TextView>(R.id.scene_dvd_name).alpha = 1.0f
                        holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power).alpha = 1.0f
                        holder.itemView.findViewById<ImageView>(R.id.scene_dvd_image).alpha = 1.0f
                        holder.itemView.findViewById<ImageView>(R.id.dvd_info_icon).alpha = 1.0f

                    } else {
                        (((selectedRooms[roomPosition].applTypeArrayList[position] as ApplTypeRoomModel)
                            .applianceDetailList[0]) as ApplianceData).applianceStatus = "a"
                        holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power).setImageAttr(R.attr.roundPowerButtonSelector)
                        holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power).setTag(0)

                        holder.itemView.findViewById<TextView>(R.id.scene_dvd_name).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.scene_dvd_image).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.dvd_info_icon).alpha = 0.3f
                    }
                }

                // Pressing power on an unticked row ticks it. The checkbox listener fires and
                // stores a status, and the assignment below stores the same value by the same
                // remoteType rule. On a row that is already ticked, the press changes nothing.
                holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power).setOnClickListener {
                    if (!holder.itemView.findViewById<CheckBox>(R.id.scene_dvd_checkbox).isChecked) {
                        holder.itemView.findViewById<CheckBox>(R.id.scene_dvd_checkbox).isChecked = true
                        holder.itemView.findViewById<ImageView>(R.id.scene_dvd_power).setTag(0)
                        (((selectedRooms[roomPosition].applTypeArrayList[position] as ApplTypeRoomModel)
                            .applianceDetailList[0]) as ApplianceData).applianceStatus = if (remoteType == "1") "1" else "0"
                    }

                }

                // The dialog opens only while the row is ticked. Presses on an unticked row are
                // ignored.
                holder.itemView.findViewById<ImageView>(R.id.dvd_info_icon).setOnClickListener {
                    if(holder.itemView.findViewById<CheckBox>(R.id.scene_dvd_checkbox).isChecked) {
                        showOkApplianceDialog(getString(R.string.info), getString(R.string.dvdInfo))
                    }
                }
            } else if (selectedRooms[roomPosition].applTypeArrayList[position].applianceType == 3) {
                // The AC row's status is longer than one character, and only its first character
                // is read back.
                holder.itemView.findViewById<View>(R.id.layout_scene_ac).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.scene_ac_name).text = (selectedRooms[roomPosition].applTypeArrayList[position]
                    as ApplTypeRoomModel).applianceDetailList[0].applianceName

                // The stored status's first character sets the tick and alpha of a recycled holder
                // ("0" or "1" ticked, else unticked); swing, fan and temperature stay dimmed.
                val acStatus = (selectedRooms[roomPosition].applTypeArrayList[position] as ApplTypeRoomModel).applianceDetailList[0].applianceStatus
                // startsWith is used instead of equality because the AC status carries more
                // characters after the first. For example, "02200" counts as ticked and "a2200" as
                // unticked.
                val acTicked = acStatus.startsWith("0") || acStatus.startsWith("1")
                holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).setOnCheckedChangeListener(null)
                holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked = acTicked
                holder.itemView.findViewById<TextView>(R.id.scene_ac_name).alpha = if (acTicked) 1.0f else 0.3f
                holder.itemView.findViewById<ImageView>(R.id.scene_ac_power).alpha = if (acTicked) 1.0f else 0.3f
                holder.itemView.findViewById<ImageView>(R.id.scene_ac_image).alpha = if (acTicked) 1.0f else 0.3f

                // Ticking replaces the whole status with "02200" and undims name, power and image.
                // Swing, fan and the temperature control are set to 0.3 in both branches.
                holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        ((selectedRooms[roomPosition].applTypeArrayList[position]
                            as ApplTypeRoomModel).applianceDetailList[0] as ApplianceData).applianceStatus = "02200"
                        holder.itemView.findViewById<TextView>(R.id.scene_ac_name).alpha = 1.0f
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_power).alpha = 1.0f
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_image).alpha = 1.0f
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).alpha = 0.3f
                        holder.itemView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).alpha = 0.3f
                    } else {
                        // reset power, fan, swing and temperature to their defaults
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_power).setImageAttr(R.attr.roundPowerButtonSelector)
                        // Each reset icon's tag is set to 0 alongside its image, in the same
                        // image-and-tag pairing used for the power icon.
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_power).setTag(0)
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).setImageAttr(R.attr.fanSpeedAutoSelector)
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).setTag(0)
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing).setImageAttr(R.attr.swingOffButtonSelector)
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing).setTag(0)
                        // The temperature text and the stored status are reset together, so the
                        // row and the model start from the same values. The status's leading "a"
                        // is what bind reads as unticked.
                        holder.itemView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).centerText.text = "22"
                        ((selectedRooms[roomPosition].applTypeArrayList[position]
                            as ApplTypeRoomModel).applianceDetailList[0] as ApplianceData).applianceStatus = "a2200"
                        // Unticking dims all six views, so a rebind of this row shows name, power
                        // and image dimmed, matching the unticked state.
                        holder.itemView.findViewById<TextView>(R.id.scene_ac_name).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_power).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_image).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing).alpha = 0.3f
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).alpha = 0.3f
                        holder.itemView.findViewById<PlusMinusButton>(R.id.scene_ac_plusMinusButton).alpha = 0.3f
                    }
                }

            }

        }

    }
}
