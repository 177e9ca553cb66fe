package com.syroza.internetofthings.views.scene

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R.attr.roundPowerButtonGreen
import com.syroza.internetofthings.R.attr.roundPowerButtonSelector
import com.syroza.internetofthings.R.id.scene_ac_checkbox
import com.syroza.internetofthings.R.id.scene_ac_fan
import com.syroza.internetofthings.R.id.scene_ac_image
import com.syroza.internetofthings.R.id.scene_ac_plusMinusButton
import com.syroza.internetofthings.R.id.scene_ac_power
import com.syroza.internetofthings.R.id.scene_ac_swing
import com.syroza.internetofthings.R.id.scene_dth_channel_txt
import com.syroza.internetofthings.R.id.scene_dth_checkbox
import com.syroza.internetofthings.R.id.scene_dth_img
import com.syroza.internetofthings.R.id.scene_dth_name
import com.syroza.internetofthings.R.id.scene_dth_power
import com.syroza.internetofthings.R.id.scene_dth_search_bar
import com.syroza.internetofthings.R.id.scene_dth_search_for_chann_txt
import com.syroza.internetofthings.R.id.scene_dth_selected_chann_txt
import com.syroza.internetofthings.R.id.scene_dvd_checkbox
import com.syroza.internetofthings.R.id.scene_dvd_power
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.utility.TeachSceneToSceneControllerUtil
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.views.customviews.PlusMinusButton

class SceneAddEditFragment : Fragment(), TeachSceneToSceneControllerUtil.OnTeachSceneListener {

    /**
     * The handlers below write scene choices straight into these rooms' appliance entries. Because
     * this property is lateinit, any handler that runs before it is assigned throws.
     */
    private lateinit var selectedRooms: ArrayList<RoomData>

    // The power button's tag holds its state: 0 = off, 1 = on
    inner class ApplianceAdapter(private val roomPosition: Int) : RecyclerView.Adapter<ApplianceAdapter.ApplianceViewHolder>() {

        inner class ApplianceViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView)

        // A tap on an unchecked row first checks it and sets the tag to 0. The second block then
        // sees tag 0 and switches power on. So one tap takes the row from unchecked to checked and
        // on, with status "1". On a row that is already checked, a tap only toggles power.
        private fun onDvdClick(holder: ApplianceViewHolder, fragment: SceneAddEditFragment, adapter: ApplianceAdapter, position: Int, view: View) {

            if (!holder.itemView.findViewById<CheckBox>(scene_dvd_checkbox).isChecked) {
                holder.itemView.findViewById<CheckBox>(scene_dvd_checkbox).isChecked = true
                holder.itemView.findViewById<ImageView>(scene_dvd_power).tag = 0

                // Only the first entry of applianceDetailList is written. An empty list throws
                // here rather than being skipped.
                val applianceDvd = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                applianceDvd.setApplianceStatus("0")
            }

            if (holder.itemView.findViewById<CheckBox>(scene_dvd_checkbox).isChecked) {
                // The tag is compared with the Int 0. A tag that was never set, or holds anything
                // else, falls to the else branch and is treated as on.
                if (holder.itemView.findViewById<ImageView>(scene_dvd_power).tag == 0) {
                    ;holder.itemView.findViewById<ImageView>(scene_dvd_power).setImageAttr(roundPowerButtonGreen)
                    holder.itemView.findViewById<ImageView>(scene_dvd_power).tag = 1

                    val applianceDvd = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                    applianceDvd.setApplianceStatus("1")
                } else {
                    ;holder.itemView.findViewById<ImageView>(scene_dvd_power).setImageAttr(roundPowerButtonSelector)
                    holder.itemView.findViewById<ImageView>(scene_dvd_power).tag = 0

                    val applianceDvd = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                    applianceDvd.setApplianceStatus("0")
                }
            }
        }

        // Unlike the DVD row, the unchecked case sets the tag to 1, so the second block takes the
        // else branch. The first tap leaves the row checked but off, with status "02200" and
        // swing, fan and plus/minus dimmed to 0.3.
        private fun onAcClick(holder: ApplianceViewHolder, fragment: SceneAddEditFragment, adapter: ApplianceAdapter, position: Int, view: View) {
            if (!holder.itemView.findViewById<CheckBox>(scene_ac_checkbox).isChecked) {
                holder.itemView.findViewById<CheckBox>(scene_ac_checkbox).isChecked = true

                val applianceAc = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                applianceAc.setApplianceStatus("02200")
                holder.itemView.findViewById<ImageView>(scene_ac_power).tag = 1
            }
            if (holder.itemView.findViewById<CheckBox>(scene_ac_checkbox).isChecked) {
                if (holder.itemView.findViewById<ImageView>(scene_ac_power).tag == 0) {
                    ;holder.itemView.findViewById<ImageView>(scene_ac_power).setImageAttr(roundPowerButtonGreen)

                    ;holder.itemView.findViewById<ImageView>(scene_ac_power).tag = 1

                    val applianceAc = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                    // Only the first character of the status follows power, 1 for on and 0 for
                    // off. The other four characters are the same in every status set here.
                    applianceAc.setApplianceStatus("12200")

                    holder.itemView.findViewById<ImageView>(scene_ac_swing).alpha = 1.0f
                    holder.itemView.findViewById<ImageView>(scene_ac_fan).alpha = 1.0f
                    holder.itemView.findViewById<PlusMinusButton>(scene_ac_plusMinusButton).alpha = 1.0f
                    holder.itemView.findViewById<ImageView>(scene_ac_image).alpha = 1.0f
                } else {
                    ;holder.itemView.findViewById<ImageView>(scene_ac_power).setImageAttr(roundPowerButtonSelector)
                    ;holder.itemView.findViewById<ImageView>(scene_ac_power).tag = 0

                    val applianceAc = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                    applianceAc.setApplianceStatus("02200")

                    holder.itemView.findViewById<ImageView>(scene_ac_swing).alpha = 0.3f
                    holder.itemView.findViewById<ImageView>(scene_ac_fan).alpha = 0.3f
                    holder.itemView.findViewById<PlusMinusButton>(scene_ac_plusMinusButton).alpha = 0.3f
                }
            }
        }

        // onDthClickA, onDthClickB and onDthItemClick behave alike. Each only checks an unchecked
        // row and stores it as off with tag 0. On a row that is already checked they change
        // nothing, so power is never toggled from them.
        private fun onDthClickA(holder: ApplianceViewHolder, fragment: SceneAddEditFragment, adapter: ApplianceAdapter, position: Int, view: View) {
            if (!holder.itemView.findViewById<CheckBox>(scene_dth_checkbox).isChecked) {
                holder.itemView.findViewById<CheckBox>(scene_dth_checkbox).isChecked = true
                holder.itemView.findViewById<ImageView>(scene_dth_power).tag = 0

                val mAppliance = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                mAppliance.setApplianceStatus("0")
            }
        }


        private fun onDthClickB(holder: ApplianceViewHolder, fragment: SceneAddEditFragment, adapter: ApplianceAdapter, position: Int, view: View) {
            if (!holder.itemView.findViewById<CheckBox>(scene_dth_checkbox).isChecked) {
                holder.itemView.findViewById<CheckBox>(scene_dth_checkbox).isChecked = true
                holder.itemView.findViewById<ImageView>(scene_dth_power).tag = 0

                val applianceDth = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                applianceDth.setApplianceStatus("0")
            }
        }

        private fun onDthItemClick(holder: ApplianceViewHolder, fragment: SceneAddEditFragment, adapter: ApplianceAdapter, position: Int, view: View) {
            if (!holder.itemView.findViewById<CheckBox>(scene_dth_checkbox).isChecked) {
                holder.itemView.findViewById<CheckBox>(scene_dth_checkbox).isChecked = true
                holder.itemView.findViewById<ImageView>(scene_dth_power).tag = 0

                val applianceDth = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                applianceDth.setApplianceStatus("0")
            }
        }

        // The tag set here is 1, so the first tap on an unchecked row goes through the else branch
        // below. The row ends checked but off, with the channel text reset and the channel
        // controls dimmed. Later taps toggle power.
        private fun onDthClickC(holder: ApplianceViewHolder, fragment: SceneAddEditFragment, adapter: ApplianceAdapter, position: Int, view: View) {
            if (!holder.itemView.findViewById<CheckBox>(scene_dth_checkbox).isChecked) {
                holder.itemView.findViewById<CheckBox>(scene_dth_checkbox).isChecked = true
                holder.itemView.findViewById<ImageView>(scene_dth_power).tag = 1

                val applianceDth = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                applianceDth.setApplianceStatus("0")
            }
            if (holder.itemView.findViewById<CheckBox>(scene_dth_checkbox).isChecked) {
                val alpha: Float
                if (holder.itemView.findViewById<ImageView>(scene_dth_power).tag == 0) {
                    ;holder.itemView.findViewById<ImageView>(scene_dth_power).setImageAttr(roundPowerButtonGreen)
                    ;holder.itemView.findViewById<ImageView>(scene_dth_power).tag = 1

                    val applianceDth = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                    applianceDth.setApplianceStatus("1")
                    alpha = 1.0f
                } else {
                    ;holder.itemView.findViewById<ImageView>(scene_dth_power).setImageAttr(roundPowerButtonSelector)
                    ;holder.itemView.findViewById<ImageView>(scene_dth_power).tag = 0

                    val applianceDth = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                    applianceDth.setApplianceStatus("0")

                    // Switching off clears the shown channel. Switching back on does not restore
                    // it.
                    ;holder.itemView.findViewById<TextView>(scene_dth_channel_txt).text = "NO CHANNEL SELECTED"
                    alpha = 0.3f
                }

                // All four channel controls take one alpha, so they brighten and dim together with
                // power.
                holder.itemView.findViewById<TextView>(scene_dth_channel_txt).alpha = alpha
                holder.itemView.findViewById<TextView>(scene_dth_selected_chann_txt).alpha = alpha
                holder.itemView.findViewById<ImageView>(scene_dth_search_bar).alpha = alpha
                holder.itemView.findViewById<TextView>(scene_dth_search_for_chann_txt).alpha = alpha
            }
        }


        // Checking a row stores it as off. Name, power button and image go to full alpha, while
        // the channel controls stay dimmed until power is turned on. Unchecking resets the tag to
        // 0 and clears the channel. It stores "a" instead of "0", so an unchecked row holds a
        // different status from a checked row that is off.
        private fun onDthCheckedChanged(fragment: SceneAddEditFragment, adapter: ApplianceAdapter, position: Int, holder: ApplianceViewHolder, buttonView: CompoundButton, isChecked: Boolean) {
            if (isChecked) {

                val applianceDth = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                applianceDth.setApplianceStatus("0")

                ;holder.itemView.findViewById<TextView>(scene_dth_name).alpha = 1.0f
                ;holder.itemView.findViewById<ImageView>(scene_dth_power).alpha = 1.0f
                ;holder.itemView.findViewById<ImageView>(scene_dth_img).alpha = 1.0f
                ;holder.itemView.findViewById<TextView>(scene_dth_channel_txt).alpha = 0.3f
                ;holder.itemView.findViewById<TextView>(scene_dth_selected_chann_txt).alpha = 0.3f
                ;holder.itemView.findViewById<ImageView>(scene_dth_search_bar).alpha = 0.3f
                ;holder.itemView.findViewById<TextView>(scene_dth_search_for_chann_txt).alpha = 0.3f
            } else {

                ;holder.itemView.findViewById<ImageView>(scene_dth_power).setImageAttr(roundPowerButtonSelector)
                ;holder.itemView.findViewById<ImageView>(scene_dth_power).tag = 0

                val applianceDth = fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position].applianceDetailList[0]
                applianceDth.setApplianceStatus("a")
                ;holder.itemView.findViewById<TextView>(scene_dth_channel_txt).text = "NO CHANNEL SELECTED"

                ;holder.itemView.findViewById<TextView>(scene_dth_name).alpha = 0.3f
                ;holder.itemView.findViewById<ImageView>(scene_dth_power).alpha = 0.3f
                ;holder.itemView.findViewById<TextView>(scene_dth_channel_txt).alpha = 0.3f
                ;holder.itemView.findViewById<TextView>(scene_dth_selected_chann_txt).alpha = 0.3f
                ;holder.itemView.findViewById<ImageView>(scene_dth_search_bar).alpha = 0.3f
                ;holder.itemView.findViewById<ImageView>(scene_dth_img).alpha = 0.3f
                ;holder.itemView.findViewById<TextView>(scene_dth_search_for_chann_txt).alpha = 0.3f
            }
        }

    }
}
