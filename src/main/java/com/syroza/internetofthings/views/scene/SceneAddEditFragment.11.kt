package com.syroza.internetofthings.views.scene

import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.utility.TeachSceneToSceneControllerUtil
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.views.customviews.CircleColourDrawable

// The appliance list adapter and its click handlers that update each appliance's status and controls.
// Members used here, declared elsewhere in the class:
//   private fun setMoodLightDefaultStatus(holder: ApplianceAdapter.ApplianceViewHolder)
//   private fun getApplianceTypeFromIdentifier(identifier: String, applianceType: String): Int
class SceneAddEditFragment : Fragment(), TeachSceneToSceneControllerUtil.OnTeachSceneListener {

    /**
     * Read by every adapter method; reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var selectedRooms: ArrayList<RoomData>

    /**
     * There is one adapter per room. Positions index that room's appliance type list, and each
     * click edits the first ApplianceData of the entry at that position in place.
     */
    inner class ApplianceAdapter(roomPosition: Int) : RecyclerView.Adapter<ApplianceAdapter.ApplianceViewHolder>() {
        val roomPosition: Int = roomPosition


        inner class ApplianceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        // Toggles a mood light row between on and off. It keeps the scene_moodlight_power tag, the
        // seekbars and the stored status in step.
        private fun onMoodLightCheckClick(
            holder: ApplianceViewHolder,
            sceneAddEditFragment: SceneAddEditFragment,
            applianceAdapter: ApplianceAdapter,
            position: Int,
            view: View
        ) {
            var applianceData: ApplianceData
            /**
             * Both checks read the same checkbox, and nothing in between changes it, so exactly
             * one of the two blocks runs per click.
             */
            if (!holder.itemView.findViewById<CheckBox>(R.id.scene_moodlight_checkbox).isChecked) {
                // The `as ApplianceData` cast turns any null in the safe-call chain into an
                // exception. A missing type list, a missing entry, or an empty detail list
                // therefore throws here instead of being skipped. Only the first detail entry of
                // the type is edited.
                applianceData =
                   selectedRooms[roomPosition].applTypeArrayList?.get(
                        position
                    )?.applianceDetailList?.get(0) as ApplianceData
                applianceData?.applianceStatus = "0,000,000,000"
                setMoodLightDefaultStatus(holder)
                // With the tag at 1, the next click on a checked row takes the off branch below.
                holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 1
            }
            if (holder.itemView.findViewById<CheckBox>(R.id.scene_moodlight_checkbox).isChecked) {
                // Tag 0 turns the light on. Any other tag, including null, turns it off. Both
                // paths write the first field as 1 or 0 and leave the other three fields at 000,
                // matching the seekbars reset to 0.
                if (holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).tag == 0) {
                    setImageAttr(
                        holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power),
                        R.attr.roundPowerButtonGreen
                    )
                    holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 1
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress =
                        0
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress =
                        0
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress =
                        0
                    applianceData =  selectedRooms[roomPosition].applTypeArrayList?.get(
                                position
                            )?.applianceDetailList?.get(0) as ApplianceData
                    applianceData?.applianceStatus = "1,000,000,000"


                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled =
                        true
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled =
                        true
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled =
                        true
                    // The opaque black preview matches the three seekbars just reset to 0.
                    val color = Color.argb(
                        255,
                        0, 0, 0
                    )
                    holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_img)
                        .setImageDrawable(
                            CircleColourDrawable(
                                color
                            )
                        )
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).alpha =
                        1f
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).alpha =
                        1f
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).alpha =
                        1f
                    holder.itemView.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha =
                        1f
                    holder.itemView.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha =
                        1f
                    holder.itemView.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha =
                        1f
                } else {
                    setImageAttr(
                        holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power),
                        R.attr.roundPowerButtonSelector
                    )
                    holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_power).tag = 0
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).progress =
                        0
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).progress =
                        0
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).progress =
                        0
                    applianceData =  selectedRooms[roomPosition].applTypeArrayList?.get(
                                position
                            )?.applianceDetailList?.get(0) as ApplianceData
                    applianceData?.applianceStatus = "0,000,000,000"

                    // The colour controls are disabled and dimmed to 0.5 alpha so they show as
                    // inactive while the light is off.
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).isEnabled =
                        false
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).isEnabled =
                        false
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).isEnabled =
                        false
                    val color =  Color.argb(255,0, 0, 0
                    )
                    holder.itemView.findViewById<ImageView>(R.id.scene_moodlight_img)
                        .setImageDrawable(CircleColourDrawable( color ) )
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_red_seekbar).alpha =
                        0.5f
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_green_seekbar).alpha =
                        0.5f
                    holder.itemView.findViewById<SeekBar>(R.id.scene_moodlight_blue_seekbar).alpha =
                        0.5f
                    holder.itemView.findViewById<TextView>(R.id.scene_moodlight_red_txt).alpha =
                        0.5f
                    holder.itemView.findViewById<TextView>(R.id.scene_moodlight_green_txt).alpha =
                        0.5f
                    holder.itemView.findViewById<TextView>(R.id.scene_moodlight_blue_txt).alpha =
                        0.5f
                }
            }
        }

        private fun onAcCheckClickOne(
            holder: ApplianceViewHolder,
            sceneAddEditFragment: SceneAddEditFragment,
            applianceAdapter: ApplianceAdapter,
            position: Int,
            view: View
        ) {
            // A click on an unchecked AC row checks it and writes the default "02200". A click on
            // a row that is already checked changes nothing. onAcCheckClickTwo behaves the same
            // way.
            if (!holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked) {
                val applianceData = selectedRooms[roomPosition].applTypeArrayList?.get(
                    position
                )?.applianceDetailList?.get(0) as ApplianceData
                applianceData?.applianceStatus = "02200"
                holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked = true
            }
        }

        private fun onAcCheckClickTwo(
            holder: ApplianceViewHolder,
            sceneAddEditFragment: SceneAddEditFragment,
            applianceAdapter: ApplianceAdapter,
            position: Int,
            view: View
        ) {
            if (!holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked) {
                val applianceData =selectedRooms[roomPosition].applTypeArrayList?.get(
                    position
                )?.applianceDetailList?.get(0) as ApplianceData
                applianceData?.applianceStatus = "02200"
                holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked = true
            }
        }

        private fun onAcPowerClick(
            holder: ApplianceViewHolder,
            sceneAddEditFragment: SceneAddEditFragment,
            applianceAdapter: ApplianceAdapter,
            position: Int,
            view: View
        ) {

            // An unchecked AC row first gets the five-character default "02200" and is checked, so
            // on this path the index 3 and 4 edits below work on that default.
            if (!holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked) {
                var applianceData = selectedRooms[roomPosition].applTypeArrayList?.get(
                    position
                )?.applianceDetailList?.get(0) as ApplianceData
                applianceData?.applianceStatus = "02200"
                holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked = true
            }
            // This handler switches the swing icon and swing digit, not the power tag. The swing
            // edit happens only while the power tag equals the Int 1.
            if (holder.itemView.findViewById<ImageView>(R.id.scene_ac_power).tag == 1) {
                // Any swing tag other than 0, including null, falls to the else branch and is
                // reset to 0.
                if (holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing).tag == 0) {
                    setImageAttr(
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing),
                        R.attr.swingButtonSelector

                    )
                    holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing).tag = 1
                    var acstatus: StringBuilder?=null
                    // The status is read back from the model on every click, so only index 4
                    // changes and the fan digit at index 3 is kept. For example, "02200" with the
                    // swing tag at 0 becomes "02201". setCharAt throws
                    // StringIndexOutOfBoundsException if the stored status is shorter than five
                    // characters.
                    acstatus = StringBuilder(
                        (selectedRooms[roomPosition].applTypeArrayList?.get(position)?.applianceDetailList?.get(
                            0
                        ) as ApplianceData).applianceStatus
                    )

                    //Bit for SWING  :: 1
                    acstatus.setCharAt(4, '1')

                    var applianceData = selectedRooms[roomPosition].applTypeArrayList?.get(
                        position
                    )?.applianceDetailList?.get(0) as ApplianceData
                    applianceData?.applianceStatus = acstatus.toString()
                } else {
                    setImageAttr(
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing),
                        R.attr.swingOffButtonSelector
                    )
                    holder.itemView.findViewById<ImageView>(R.id.scene_ac_swing).tag = 0

                    val acstatus = StringBuilder(
                        (selectedRooms[roomPosition].applTypeArrayList?.get(
                            position
                        )?.applianceDetailList?.get(0) as ApplianceData).applianceStatus
                    )

                    //Bit for SWING  :: 0
                    acstatus.setCharAt(4, '0')

                    var applianceData = selectedRooms[roomPosition].applTypeArrayList?.get(
                        position
                    )?.applianceDetailList?.get(0) as ApplianceData
                    applianceData?.applianceStatus = acstatus.toString()
                }
            }
        }

        private fun onAcFanClick(
            holder: ApplianceViewHolder,
            sceneAddEditFragment: SceneAddEditFragment,
            applianceAdapter: ApplianceAdapter,
            position: Int,
            view: View
        ) {
            if (!holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked) {
                var applianceData = selectedRooms[roomPosition].applTypeArrayList?.get(
                    position
                )?.applianceDetailList?.get(0) as ApplianceData
                applianceData?.applianceStatus = "02200"
                holder.itemView.findViewById<CheckBox>(R.id.scene_ac_checkbox).isChecked = true
            }
            // Fan edits apply only while the power tag equals the Int 1. Otherwise the click at
            // most writes the "02200" default.
            if (holder.itemView.findViewById<ImageView>(R.id.scene_ac_power).tag == 1) {
                // Only tags 0 to 3 are handled. A null or any other tag leaves both the icon and
                // the status unchanged.
                if (holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).tag == 0) {
                    setImageAttr(
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan),
                        R.attr.fanSpeedLowSelector
                    )
                    holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 1

                    var acstatus: StringBuilder?=null
                    // Index 3 holds the fan digit. The tag and the digit step together through 0,
                    // 1, 2, 3 and back to 0. For example, "02200" with the fan tag at 0 becomes
                    // "02210", and a later swing edit at index 4 keeps that digit.
                    acstatus = StringBuilder(
                        (selectedRooms[roomPosition].applTypeArrayList?.get(position)?.applianceDetailList?.get(
                            0
                        ) as ApplianceData).applianceStatus
                    )

                    //Bit for FAN Low :: 1
                    acstatus.setCharAt(3, '1')

                    var applianceData = selectedRooms[roomPosition].applTypeArrayList?.get(
                        position
                    )?.applianceDetailList?.get(0) as ApplianceData
                    applianceData?.applianceStatus = acstatus.toString()
                } else if (holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).tag == 1) {
                    setImageAttr(
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan),
                        R.attr.fanSpeedMediumSelector
                    )
                    holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 2

                    var acstatus: StringBuilder?=null
                    acstatus = StringBuilder(
                        (selectedRooms[roomPosition].applTypeArrayList?.get(position)?.applianceDetailList?.get(
                            0
                        ) as ApplianceData).applianceStatus
                    )

                    //Bit for FAN Medium :: 2
                    acstatus.setCharAt(3, '2')

                    var applianceData = selectedRooms[roomPosition].applTypeArrayList?.get(
                        position
                    )?.applianceDetailList?.get(0) as ApplianceData
                    applianceData?.applianceStatus = acstatus.toString()
                } else if (holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).tag == 2) {
                    setImageAttr(
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan),
                        R.attr.fanSpeedHighSelector
                    )
                    holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 3

                    var acstatus: StringBuilder?=null
                    acstatus = StringBuilder(
                        (selectedRooms[roomPosition].applTypeArrayList?.get(position)?.applianceDetailList?.get(
                            0
                        ) as ApplianceData).applianceStatus
                    )

                    //Bit for FAN High :: 3
                    acstatus.setCharAt(3, '3')

                    var applianceData = selectedRooms[roomPosition].applTypeArrayList?.get(
                        position
                    )?.applianceDetailList?.get(0) as ApplianceData
                    applianceData?.applianceStatus = acstatus.toString()
                } else if (holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).tag == 3) {
                    setImageAttr(
                        holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan),
                        R.attr.fanSpeedAutoSelector
                    )
                    holder.itemView.findViewById<ImageView>(R.id.scene_ac_fan).tag = 0

                    var acstatus: StringBuilder?=null
                    acstatus = StringBuilder(
                        (selectedRooms[roomPosition].applTypeArrayList?.get(position)?.applianceDetailList?.get(
                            0
                        ) as ApplianceData).applianceStatus
                    )

                    //Bit for FAN Auto :: 0
                    acstatus.setCharAt(3, '0')

                    var applianceData = selectedRooms[roomPosition].applTypeArrayList?.get(
                        position
                    )?.applianceDetailList?.get(0) as ApplianceData
                    applianceData?.applianceStatus = acstatus.toString()
                }
            }
        }

        override fun getItemCount(): Int {
            // Throws if the room has no type list. roomPosition is fixed for the adapter's
            // lifetime, so the adapter always reads the same room.
            return selectedRooms[roomPosition].applTypeArrayList!!.size
        }


        override fun getItemViewType(position: Int): Int {
            // The view type comes from the entry's identifier and the type of its first detail.
            // Any null along the way throws through !!.
            return getApplianceTypeFromIdentifier(
                selectedRooms[roomPosition].applTypeArrayList?.get(
                    position
                )!!.applIdentifire, selectedRooms[roomPosition].applTypeArrayList?.get(
                    position
                )!!.applianceDetailList?.get(
                    0
                )!!.applianceType!!
            )
        }
    }
}
