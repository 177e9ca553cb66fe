/*
 * Scene editor fragment whose inner adapter lists one selected room's appliances and lets the user
 * pick each appliance's state for the scene. Every choice is written straight into the room's
 * in-memory model. `selectedRooms` must be set before an adapter is created. Each ApplianceAdapter
 * is tied to one index into it, and its view type, layout and binding all come from the type id
 * stored on each list entry. Binding reads the entry's first detail's applianceStatus to restore
 * the row, then installs click and checked-change handlers that rewrite that same status string.
 * The AC handlers share the fragment's `db` field, which the bind assigns through a performed
 * click before any temperature step reads it, and entries whose id maps to NA are pruned on the
 * main thread after layout.
 */
package com.syroza.internetofthings.views.scene

import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.utility.GetAcMaxMinTemp
import com.syroza.internetofthings.utility.TeachSceneToSceneControllerUtil
import com.syroza.internetofthings.utility.setImageAttr
import kotlinx.android.synthetic.main.scene_ac_layout.view.*
import kotlinx.android.synthetic.main.scene_four_way_bulb_layout.view.*
import kotlinx.android.synthetic.main.scene_tv_layout.view.*

class SceneAddEditFragment : Fragment(), TeachSceneToSceneControllerUtil.OnTeachSceneListener {
    // Rooms chosen for the scene; it must be assigned before any ApplianceAdapter is created or
    // bound. Adapters index it by roomPosition and overwrite the applianceStatus strings of its
    // entries in place, so the edited scene lives in these objects.
    lateinit var selectedRooms: ArrayList<RoomData>
    // Assigned on every AC bind through the click performed on the AC row checkbox, and again when
    // the AC power is turned on. The AC temperature buttons read it without assigning it, so they
    // rely on that earlier bind.
    private lateinit var db: DatabaseManager

    // Lists the appliances of selectedRooms[roomPosition]. Counting, view types and binding all
    // read that room's applTypeArrayList live, so removing an entry from it changes the count on
    // the next refresh.
    inner class ApplianceAdapter(
        private val roomPosition: Int
    ) : RecyclerView.Adapter<ApplianceAdapter.ApplianceViewHolder>() {

        /**
         * Inflates by the type id that getItemViewType returned. Only AC, TV and FAN get their own
         * layouts. L_LIGHT, R_LIGHT, MASTER_BED and every other id, NA included, share the
         * four-way bulb layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApplianceViewHolder {
            val type = ApplianceType.fromId(viewType)
            return when (type) {
                ApplianceType.AC -> {
                    ApplianceViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.scene_ac_layout, parent, false)
                    )
                }
                ApplianceType.TV -> {
                    ApplianceViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.scene_tv_layout, parent, false)
                    )
                }
                ApplianceType.FAN -> {
                    ApplianceViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.scene_fan_layout, parent, false)
                    )
                }
                ApplianceType.L_LIGHT -> {
                    ApplianceViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.scene_four_way_bulb_layout, parent, false)
                    )
                }
                ApplianceType.R_LIGHT -> {
                    ApplianceViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.scene_four_way_bulb_layout, parent, false)
                    )
                }
                ApplianceType.MASTER_BED -> {
                    ApplianceViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.scene_four_way_bulb_layout, parent, false)
                    )
                }
                else -> {
                    ApplianceViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.scene_four_way_bulb_layout, parent, false)
                    )
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Any exception thrown while reading the list or queuing a removal is swallowed, and
            // the row reports type 0.
            return try {
                // A position outside the room's list gives id 0 instead of an index error.
                val id = if (position >= 0 &&
                    position < selectedRooms[roomPosition].applTypeArrayList.size) {
                    selectedRooms[roomPosition].applTypeArrayList[position].applianceType
                } else {
                    0
                }
                // Ids that fromId maps to anything other than NA are returned unchanged, and the
                // list is left alone.
                val applianceType = ApplianceType.fromId(id)
                // An entry whose id maps to NA is removed from the room's list and the whole list
                // is refreshed once the current pass is over. Its id is still returned for this call.
                if (applianceType==ApplianceType.NA){
                    val entry = selectedRooms[roomPosition].applTypeArrayList[position]
                    // The removal is posted to the main looper, so the list is not changed and
                    // notifyDataSetChanged is not called while RecyclerView is still asking for
                    // view types during layout.
                    Handler(Looper.getMainLooper()).post {
                        // Removal is by object, not by index, so it still hits the right entry if
                        // the list shifted before the post runs. If several posts queue for the
                        // same entry, only the first removes it and refreshes, because remove then
                        // returns false.
                        if (selectedRooms[roomPosition].applTypeArrayList.remove(entry)) {
                            notifyDataSetChanged()
                        }
                    }

                }
                id
            } catch (e: Exception) {
                0
            }
        }



        /**
         * Holds no fields; binding reaches the row's views through synthetic properties on
         * itemView.
         */
        inner class ApplianceViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
        }

        /**
         * Dispatches on the raw applianceType integer, not on ApplianceType. Id 1 binds the AC
         * views, 2 the TV views, and 3, 4 and 5 the right light, left light and master-bed views;
         * any other id binds the red light. Handlers set here capture this bind's position and
         * write into the entry's first detail.
         */
        override fun onBindViewHolder(holder: ApplianceViewHolder, position: Int) {
            val applTypeObj = selectedRooms[roomPosition].applTypeArrayList[position]
            Log.d("type_in_scene","${applTypeObj.applianceType}----${selectedRooms[roomPosition]
                .applTypeArrayList.size}")
            when(applTypeObj.applianceType){
                1-> {
                    // Detail 0 carries the AC's state as one positional string: characters 1 and 2
                    // hold the temperature, 5 the mode, 7 the fan flag and 9 the flow direction.
                    // For example, "02200" restores as 22 degrees, with no mode, fan or flow
                    // characters yet.
                    val acData = selectedRooms[roomPosition]
                        .applTypeArrayList[position].applianceDetailList[0]
                    holder.itemView.scene_fragment_ac_name.text =
                        selectedRooms[roomPosition].applTypeArrayList[position].applianceName

                    // Tag 0 means off and 1 means on. Any other value, including an unset tag,
                    // becomes 2 and is shown as off. A recycled holder takes its tag from this
                    // row's stored status: "a" (unticked) is 0, a ticked status of five or more
                    // characters is 1 with its temperature shown, anything else is unset.
                    holder.itemView.scene_ac_power.tag = when {
                        // "a" is tested before the length, so it always restores as unticked.
                        acData.applianceStatus == "a" -> 0
                        // A status of five or more characters other than "a" restores as ticked.
                        // Shorter ones, such as "0", fall to the unset case.
                        acData.applianceStatus.length >= 5 -> 1
                        else -> null
                    }
                    // Each case sets the alpha and the checkbox together, so the sub layout's look
                    // and the tick agree after bind.
                    when (holder.itemView.scene_ac_power.tag) {
                        0 -> {
                            holder.itemView.scene_fragment_ac_sub_layout.alpha = 0.3F
                            holder.itemView.scene_ac_checkbox.isChecked = false
                            // Any listener left on this checkbox from an earlier bind is gated on
                            // isPressed, so the uncheck above writes nothing.
                            holder.itemView.scene_ac_checkbox.setOnCheckedChangeListener(null)

                        }
                        1 -> {
                            holder.itemView.scene_fragment_ac_sub_layout.alpha = 1f
                            holder.itemView.scene_ac_checkbox.isChecked = true
                            // Shows characters 1 and 2 of the status as the temperature. The
                            // length of at least 5 needed for tag 1 keeps this substring valid;
                            // for example, "02400" shows 24.
                            holder.itemView.scene_ac_plusMinusButton.centerText.text = acData.applianceStatus.substring(1, 3)
                        }
                        else -> {
                            holder.itemView.scene_fragment_ac_sub_layout.alpha = 0.3F
                            holder.itemView.scene_ac_checkbox.isChecked = false
                            // Tag 2 matches neither branch of the power handler below, so the
                            // power button does nothing until the user ticks the checkbox, which
                            // sets tag 1.
                            holder.itemView.scene_ac_power.tag = 2

                        }
                    }
                    // This click listener only installs the checkbox listener and creates the
                    // database object. It runs once at bind through performClick below, and each
                    // later tap on this view does the same again.
                    holder.itemView.scene_ac_layout_checkbox.setOnClickListener {
                        // A new DatabaseManager is created on each run of this listener and stored
                        // in the shared field, replacing the previous one.
                        db = DatabaseManager(requireActivity())
                        holder.itemView.scene_ac_checkbox.setOnCheckedChangeListener { button, b ->
                            if (holder.itemView.scene_ac_checkbox.isPressed) {
                                when (b) {
                                    true -> {
                                        // Tag 1 is what lets the temperature buttons step and the
                                        // power button take its off branch.
                                        holder.itemView.scene_ac_power.tag = 1
                                        holder.itemView.scene_fragment_ac_sub_layout.alpha = 1f

                                        // A fresh tick starts from "02200", which the restore
                                        // above reads back as 22 degrees with tag 1.
                                        selectedRooms[roomPosition]
                                            .applTypeArrayList[position].applianceDetailList[0].applianceStatus = "02200"
                                    }
                                    false -> {
                                        holder.itemView.scene_ac_power.tag = 0
                                        holder.itemView.scene_fragment_ac_sub_layout.alpha = 0.3F
                                        selectedRooms[roomPosition]
                                            .applTypeArrayList[position].applianceDetailList[0].applianceStatus = "a"

                                    }

                                }
                            }
                        }
                    }
                    // Runs the click listener now, so db is assigned and the checkbox listener is
                    // in place before any temperature button, which reads db, can be tapped.
                    holder.itemView.scene_ac_layout_checkbox.performClick()

                    // Works only while the row is ticked. A fan tag of 1 turns the fan off; any
                    // other tag, including an unset one, turns it on.
                    holder.itemView.scene_ac_fan.setOnClickListener {
                        if (holder.itemView.scene_ac_checkbox.isChecked) {
                            if (holder.itemView.scene_ac_fan.tag == 1) {
                                holder.itemView.scene_ac_fan.tag = 0
                                setImageAttr(holder.itemView.scene_ac_fan, R.attr.ac_fan_off)
                                val sb = StringBuilder(
                                    selectedRooms[roomPosition]
                                        .applTypeArrayList[position]
                                        .applianceDetailList[0].applianceStatus
                                )
                                // Character 7 holds the fan flag, '0' for off and '1' for on. A
                                // shorter status is padded with '0' up to 8 characters first.
                                while (sb.length < 8) sb.append('0')
                                // Example: "02200" is padded to "02200000" and stays so for off,
                                // while turning the fan on gives "02200001".
                                sb.setCharAt(7, "0"[0])
                                selectedRooms[roomPosition]
                                    .applTypeArrayList[position].applianceDetailList[0].applianceStatus =
                                    sb.toString()
                            }
                            else {
                                holder.itemView.scene_ac_fan.tag = 1
                                setImageAttr(holder.itemView.scene_ac_fan, R.attr.ac_fan_on)
                                val sb = StringBuilder(
                                    selectedRooms[roomPosition]
                                        .applTypeArrayList[position]
                                        .applianceDetailList[0].applianceStatus
                                )
                                // Same padding as the off branch, then character 7 is set to '1'.
                                while (sb.length < 8) sb.append('0')
                                sb.setCharAt(7, "1"[0])
                                selectedRooms[roomPosition]
                                    .applTypeArrayList[position].applianceDetailList[0].applianceStatus =
                                    sb.toString()
                            }
                        }
                    }
                    // Tag 0 turns the AC on and tag 1 turns it off and unticks the row.
                    holder.itemView.scene_ac_power.setOnClickListener {
                        if (holder.itemView.scene_ac_power.tag == 0) {
                            holder.itemView.scene_fragment_ac_sub_layout.alpha = 1f
                            holder.itemView.scene_ac_power.tag = 1
                            // Here the range only sets the stepper's limits: the pair's first
                            // value is the maximum and the second the minimum. The plus and minus
                            // taps fetch the range again.
                            db = DatabaseManager(requireActivity())
                            val values = GetAcMaxMinTemp()
                                .getMaxMinTempPair(db,acData.brand,acData.codeset)
                            holder.itemView.scene_ac_plusMinusButton.maxValue = values.first
                            holder.itemView.scene_ac_plusMinusButton.minValue = values.second
                        } else if (holder.itemView.scene_ac_power.tag == 1) {
                            holder.itemView.scene_fragment_ac_sub_layout.alpha = 0.3F
                            holder.itemView.scene_ac_power.tag = 0
                            // This programmatic uncheck is not a press, so the checkbox listener
                            // skips it, and the status is set to "a" explicitly below.
                            holder.itemView.scene_ac_checkbox.isChecked = false
                            selectedRooms[roomPosition]
                                .applTypeArrayList[position].applianceDetailList[0].applianceStatus =
                                "a"
                        }
                    }

                    // Minus button. On an unticked row it first ticks the box and writes the
                    // default "02200". That tick is not a press and does not change the power tag,
                    // so the temperature steps only if the power button had already set tag 1.
                    holder.itemView.scene_ac_plusMinusButton.setLeftOnClickListener {
                        if (!holder.itemView.scene_ac_checkbox.isChecked) {
                            selectedRooms[roomPosition]
                                .applTypeArrayList[position].applianceDetailList[0].applianceStatus = "02200"
                            // Programmatic tick: not a press, so the checkbox listener leaves the
                            // tag as it was.
                            holder.itemView.scene_ac_checkbox.isChecked = true
                        }
                        if (holder.itemView.scene_ac_power.tag == 1) {
                            // db here is the object assigned during this row's bind; the range is
                            // looked up again on each tap.
                            val min = GetAcMaxMinTemp()
                                .getMaxMinTempPair(db, acData.brand, acData.codeset).second
                            // The stepper's centre text must be a String holding a whole number,
                            // or this cast or parse throws.
                            var currentVal = (holder.itemView.scene_ac_plusMinusButton.centerText.text as String).toInt()
                            // Stops at the minimum. With a minimum of 16, a value of 16 is left as
                            // it is and nothing is written.
                            if (currentVal > min) {
                                currentVal--
                                holder.itemView.scene_ac_plusMinusButton.centerText.text = currentVal.toString()
                                val acStatus = StringBuilder(
                                    selectedRooms[roomPosition]
                                        .applTypeArrayList[position]
                                        .applianceDetailList[0].applianceStatus
                                )
                                // The new value's two digits replace characters 1 and 2, so values
                                // must stay two-digit. Example: 22 stepped down on "02200" gives
                                // 21 and "02100".
                                acStatus.setCharAt(1, currentVal.toString()[0])
                                acStatus.setCharAt(2, currentVal.toString()[1])
                                selectedRooms[roomPosition]
                                    .applTypeArrayList[position].applianceDetailList[0].applianceStatus =
                                    acStatus.toString()
                            }
                        }
                    }
                    // Plus button, mirroring the minus button: it ticks an unticked row with
                    // "02200" first, then steps up only under tag 1.
                    holder.itemView.scene_ac_plusMinusButton.setRightOnClickListener {
                        if (!holder.itemView.scene_ac_checkbox.isChecked) {
                            selectedRooms[roomPosition]
                                .applTypeArrayList[position].applianceDetailList[0].applianceStatus = "02200"
                            holder.itemView.scene_ac_checkbox.isChecked = true
                        }
                        if (holder.itemView.scene_ac_power.tag == 1) {
                            // The maximum is the pair's first value, matching the maxValue set by
                            // the power handler.
                            val max = GetAcMaxMinTemp()
                                .getMaxMinTempPair(db, acData.brand, acData.codeset).first
                            var currentVal = (holder.itemView.scene_ac_plusMinusButton.centerText.text as String).toInt()
                            // Stops at the maximum. For example, 21 on "02100" becomes 22 and
                            // "02200".
                            if (currentVal < max) {
                                currentVal++
                                holder.itemView.scene_ac_plusMinusButton.centerText.text = currentVal.toString()
                                val acStatus = StringBuilder(
                                    selectedRooms[roomPosition]
                                        .applTypeArrayList[position]
                                        .applianceDetailList[0].applianceStatus
                                )
                                acStatus.setCharAt(1, currentVal.toString()[0])
                                acStatus.setCharAt(2, currentVal.toString()[1])
                                selectedRooms[roomPosition]
                                    .applTypeArrayList[position].applianceDetailList[0].applianceStatus =
                                    acStatus.toString()
                            }
                        }
                    }

                    // AC Mode
                    holder.itemView.scene_ac_mode.setOnClickListener {
                        // The mode, fan and flow buttons act only while the row is ticked.
                        if (holder.itemView.scene_ac_checkbox.isChecked) {

                            // Cycles the mode tag 1, 2, 3, 1. Any other tag, including an unset
                            // one, leaves everything unchanged.
                            when (holder.itemView.scene_ac_mode.tag) {
                                1 -> {
                                    holder.itemView.scene_ac_mode.tag = 2
                                    setTintColor(R.attr.customBlueColor, holder.itemView.scene_ac_mode)
                                    (holder.itemView.scene_ac_mode.drawable as AnimationDrawable).stop()
                                    setImageAttr(holder.itemView.scene_ac_mode_icon, R.attr.ac_mode_dry)
                                    holder.itemView.scene_ac_mode_text.text = "Dry"
                                    val sb = StringBuilder(
                                        selectedRooms[roomPosition]
                                            .applTypeArrayList[position]
                                            .applianceDetailList[0].applianceStatus
                                    )
                                    // Character 5 holds the mode: '1' for Dry, '2' for Fan, '0'
                                    // for Auto. The status must already be at least 6 characters
                                    // long, and only the fan handler pads it.
                                    sb.setCharAt(5, "1"[0])
                                    selectedRooms[roomPosition]
                                        .applTypeArrayList[position].applianceDetailList[0].applianceStatus =
                                            sb.toString()
                                }
                                2 -> {
                                    holder.itemView.scene_ac_mode.tag = 3
                                    setTintColor(R.attr.customGreenColor, holder.itemView.scene_ac_mode)
                                    (holder.itemView.scene_ac_mode.drawable as AnimationDrawable).start()
                                    setImageAttr(holder.itemView.scene_ac_mode_icon, 0)
                                    holder.itemView.scene_ac_mode_text.text = "Fan"
                                    val sb = StringBuilder(
                                        selectedRooms[roomPosition]
                                            .applTypeArrayList[position]
                                            .applianceDetailList[0].applianceStatus
                                    )
                                    sb.setCharAt(5, "2"[0])
                                    selectedRooms[roomPosition]
                                        .applTypeArrayList[position].applianceDetailList[0].applianceStatus =
                                           sb.toString()

                                }
                                3 -> {
                                    holder.itemView.scene_ac_mode.tag = 1
                                    setTintColor(R.attr.customMintColor, holder.itemView.scene_ac_mode)
                                    (holder.itemView.scene_ac_mode.drawable as AnimationDrawable).start()
                                    setImageAttr(holder.itemView.scene_ac_mode_icon, R.attr.ac_mode_auto)
                                    holder.itemView.scene_ac_mode_text.text = "Auto"
                                    val sb = StringBuilder(
                                        selectedRooms[roomPosition]
                                            .applTypeArrayList[position]
                                            .applianceDetailList[0].applianceStatus
                                    )
                                    sb.setCharAt(5, "0"[0])
                                    selectedRooms[roomPosition]
                                        .applTypeArrayList[position].applianceDetailList[0].applianceStatus =
                                            sb.toString()

                                }
                            }

                        }
                    }

                    // AC Flow Direction
                    holder.itemView.scene_ac_flow_direction.setOnClickListener {
                        if (holder.itemView.scene_ac_checkbox.isChecked) {
                            // Cycles the flow tag 0, 1, 2, 0; any other tag does nothing.
                            when (holder.itemView.scene_ac_flow_direction.tag) {
                                0 -> {
                                    // Tag 1 shows the pressed image with its animation stopped,
                                    // tag 2 runs the flow animation, and tag 0 restores the plain
                                    // image.
                                    holder.itemView.scene_ac_flow_direction.tag = 1
                                    setImageAttr(holder.itemView.scene_ac_flow_direction,
                                        R.attr.ac_direction_press)
                                    (holder.itemView.scene_ac_flow_direction.drawable as AnimationDrawable).stop()

                                    val sb = StringBuilder(
                                        selectedRooms[roomPosition]
                                            .applTypeArrayList[position]
                                            .applianceDetailList[0].applianceStatus
                                    )
                                    // Character 9 holds the flow direction, '0', '1' or '2'
                                    // according to the tag reached. The status must be at least 10
                                    // characters long for this write.
                                    sb.setCharAt(9, "1"[0])
                                    selectedRooms[roomPosition]
                                        .applTypeArrayList[position].applianceDetailList[0].applianceStatus =
                                            sb.toString()

                                }
                                1 -> {
                                    holder.itemView.scene_ac_flow_direction.tag = 2
                                    animateAcFlowDirection(holder.itemView.scene_ac_flow_direction).start()
                                    val sb = StringBuilder(
                                        selectedRooms[roomPosition]
                                            .applTypeArrayList[position]
                                            .applianceDetailList[0].applianceStatus
                                    )
                                    sb.setCharAt(9, "2"[0])
                                    selectedRooms[roomPosition]
                                        .applTypeArrayList[position].applianceDetailList[0].applianceStatus =
                                            sb.toString()

                                }
                                2 -> {
                                    holder.itemView.scene_ac_flow_direction.tag = 0
                                    setImageAttr(holder.itemView.scene_ac_flow_direction,
                                        R.attr.ac_direction)
                                    val sb = StringBuilder(
                                        selectedRooms[roomPosition]
                                            .applTypeArrayList[position]
                                            .applianceDetailList[0].applianceStatus
                                    )
                                    sb.setCharAt(9, "0"[0])
                                    selectedRooms[roomPosition]
                                        .applTypeArrayList[position].applianceDetailList[0].applianceStatus =
                                            sb.toString()

                                }
                            }
                        }
                    }
                }
                2-> {
                    // As with the AC, the TV's state lives in the first detail's status.
                    val tvData = selectedRooms[roomPosition]
                        .applTypeArrayList[position].applianceDetailList[0]
                    // remoteType decides which code a tick writes: "1" writes "1", and any other
                    // value writes "0".
                    val remoteType = tvData.remoteType
                     holder.itemView.scene_tv_name.text =
                        selectedRooms[roomPosition].applTypeArrayList[position].applianceName
                    // Cleared before any isChecked change below. A recycled holder still carries
                    // the listener from its earlier bind, which captured another position and
                    // would otherwise rewrite that row's status.
                    holder.itemView.scene_tv_checkbox.setOnCheckedChangeListener(null)
                    // Restores from the power tag. Any other tag, including an unset one, leaves
                    // the checkbox as the recycled view had it.
                    when (holder.itemView.scene_tv_power.tag) {
                        0 -> {
                            holder.itemView.scene_tv_power.alpha = 0.3F
                            holder.itemView.scene_tv_checkbox.isChecked = false
                            holder.itemView.tv_info_icon.alpha = 0.3F
                            holder.itemView.scene_tv_image.alpha = 0.3F
                            holder.itemView.scene_tv_checkbox.setOnCheckedChangeListener(null)
                        }
                        1 -> {
                            holder.itemView.scene_tv_power.alpha = 1F
                            holder.itemView.scene_tv_checkbox.isChecked = true
                        }
                    }
                    // Ticking fires the checkbox listener below, which writes "1" or "0" by
                    // remoteType. The "0" written right after replaces it, so this path ends at
                    // "0" with tag 0.
                    holder.itemView.scene_tv_power.setOnClickListener {
                        if (!holder.itemView.scene_tv_checkbox.isChecked) {
                            holder.itemView.scene_tv_checkbox.isChecked = true
                            holder.itemView.scene_tv_power.tag = 0
                            selectedRooms[roomPosition]
                                .applTypeArrayList[position].applianceDetailList[0].applianceStatus =
                                "0"
                        }
                    }

                    // The info dialog opens only while the row is ticked.
                    holder.itemView.tv_info_icon.setOnClickListener {
                        if (holder.itemView.scene_tv_checkbox.isChecked) {
                            showOkApplianceDialog(
                                getString(R.string.info),
                                getString(R.string.tvInfo)
                            )
                        }
                    }

                    // Installed after the restore above, so restoring never writes a status. From
                    // then on, every change, by touch or by code, writes one.
                    holder.itemView.scene_tv_checkbox.setOnCheckedChangeListener { button, b ->
                        when (b) {
                            true -> {
                                when(remoteType){
                                    "1" -> {
                                        selectedRooms[roomPosition]
                                            .applTypeArrayList[position].applianceDetailList[0].applianceStatus =
                                            "1"
                                    }
                                    else -> {
                                        selectedRooms[roomPosition]
                                            .applTypeArrayList[position].applianceDetailList[0].applianceStatus =
                                            "0"
                                    }

                                }
                                holder.itemView.scene_tv_name.alpha = 1F
                                holder.itemView.scene_tv_power.alpha = 1F
                                holder.itemView.tv_info_icon.alpha = 1F
                                holder.itemView.scene_tv_image.alpha = 1F

                            }
                            false -> {
                                // Unticking also resets the power image and sets tag 0, besides
                                // writing the unticked marker "a".
                                setImageAttr(holder.itemView.scene_tv_power, R.attr.roundPowerButtonSelector)
                                holder.itemView.scene_tv_power.tag = 0
                                selectedRooms[roomPosition]
                                    .applTypeArrayList[position].applianceDetailList[0].applianceStatus =
                                    "a"
                                holder.itemView.scene_tv_name.alpha = 0.3F
                                holder.itemView.scene_tv_power.alpha = 0.3F
                                holder.itemView.tv_info_icon.alpha = 0.3F
                                holder.itemView.scene_tv_image.alpha = 0.3F

                            }
                        }
                    }

                    // Tapping other parts of an unchecked TV row selects it with the power off
                    holder.itemView.scene_tv_image.setOnClickListener {
                        // Same path as the power button: the tick writes by remoteType, then "0"
                        // replaces it.
                        if (!holder.itemView.scene_tv_checkbox.isChecked) {
                            holder.itemView.scene_tv_checkbox.isChecked = true
                            holder.itemView.scene_tv_power.tag = 0
                            selectedRooms[roomPosition]
                                .applTypeArrayList[position].applianceDetailList[0].applianceStatus =
                                "0"
                        }
                    }
                    holder.itemView.scene_tv_name.setOnClickListener {
                        if (!holder.itemView.scene_tv_checkbox.isChecked) {
                            holder.itemView.scene_tv_checkbox.isChecked = true
                            holder.itemView.scene_tv_power.tag = 0
                            selectedRooms[roomPosition]
                                .applTypeArrayList[position].applianceDetailList[0].applianceStatus =
                                "0"
                        }
                    }
                    // A tap anywhere else on the row does the same.
                    holder.itemView.setOnClickListener {
                        if (!holder.itemView.scene_tv_checkbox.isChecked) {
                            holder.itemView.scene_tv_checkbox.isChecked = true
                            holder.itemView.scene_tv_power.tag = 0
                            selectedRooms[roomPosition]
                                .applTypeArrayList[position].applianceDetailList[0].applianceStatus =
                                "0"
                        }
                    }
                }
                3-> {
                    // This row is always shown at full strength; this branch has no unticked look.
                    holder.itemView.right_light_sub_layout.alpha = 1f
                    // Drops character 0 and shows the rest as a whole number without leading
                    // zeros; for example, "1050" shows "50". A non-numeric remainder throws.
                    holder.itemView.right_light_percent_text.text =
                        selectedRooms[roomPosition]
                            .applTypeArrayList[position].applianceDetailList[0].applianceStatus
                            .substring(1).toInt().toString()

                    holder.itemView.right_light_percent_text.alpha = 1f
                    // capitalize title-cases only the first character of the stored name.
                    holder.itemView.scene_rl_name.text =
                        selectedRooms[roomPosition]
                            .applTypeArrayList[position].applianceName.capitalize()

                }
                4 ->{
                    holder.itemView.left_light_sub_layout.alpha = 1f
                    // Same decoding as the right light: everything after character 0 is read as a
                    // number.
                    holder.itemView.left_light_percent_text.text =  selectedRooms[roomPosition]
                        .applTypeArrayList[position].applianceDetailList[0].applianceStatus
                        .substring(1).toInt().toString()

                    holder.itemView.ll_progress_label.alpha = 1f
                    holder.itemView.left_light_percent_text.alpha = 1f
                    holder.itemView.scene_ll_name.text =
                        selectedRooms[roomPosition]
                            .applTypeArrayList[position].applianceName.capitalize()


                }
                // Master-bed row: a dimmer percentage like the lights, plus three presets of which
                // at most one is highlighted.
                5 ->{
                    holder.itemView.master_bed_sub_layout.alpha = 1f
                    holder.itemView.master_bed_percent_text.text =  selectedRooms[roomPosition]
                        .applTypeArrayList[position].applianceDetailList[0].applianceStatus
                        .substring(1).toInt().toString()

                    // All three preset buttons are shown at full strength on every bind.
                    arrayOf(holder.itemView.mb_reading_icon_layout,holder.itemView.mb_sleeping_icon_layout,
                    holder.itemView.mb_watching_icon_layout).forEach { it.alpha = 1f }
                    // The preset written by the taps below picks which one shows its highlighted
                    // image: '1' at character 0 for reading, '2' or '3' at character 1 for sleeping
                    // or watching. Otherwise all three show their plain images. The status must
                    // have at least 2 characters. Every case resets all three tags to 1.
                    when(selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus.let { if (it[0] == '1') '1' else it[1] })
                    {
                        '1'-> {
                            holder.itemView.mb_reading_lamp.tag = 1
                            setImageAttr(holder.itemView.mb_reading_lamp, R.attr.mb_read_exp)
                            holder.itemView.mb_sleeping_light_off.tag = 1
                            setImageAttr(holder.itemView.mb_sleeping_light_off, R.attr.mb_sleeping_icon_selector)
                            holder.itemView.mb_watching_light_off.tag = 1
                            setImageAttr(holder.itemView.mb_watching_light_off, R.attr.mb_watching_icon_selector)

                        }
                        '2'-> {
                            holder.itemView.mb_sleeping_light_off.tag = 1
                            setImageAttr(holder.itemView.mb_sleeping_light_off, R.attr.mb_sleeping_exp_selector)
                            holder.itemView.mb_reading_lamp.tag = 1
                            setImageAttr(holder.itemView.mb_reading_lamp, R.attr.mb_read_icon_selector)
                            holder.itemView.mb_watching_light_off.tag = 1
                            setImageAttr(holder.itemView.mb_watching_light_off, R.attr.mb_watching_icon_selector)
                        }
                        '3'-> {
                            holder.itemView.mb_watching_light_off.tag = 1
                            setImageAttr(holder.itemView.mb_watching_light_off, R.attr.mb_watching_exp_selector)
                            holder.itemView.mb_sleeping_light_off.tag = 1
                            setImageAttr(holder.itemView.mb_sleeping_light_off, R.attr.mb_sleeping_icon_selector)
                            holder.itemView.mb_reading_lamp.tag = 1
                            setImageAttr(holder.itemView.mb_reading_lamp, R.attr.mb_read_icon_selector)
                        }
                        else -> {
                            holder.itemView.mb_reading_lamp.tag = 1
                            setImageAttr(holder.itemView.mb_reading_lamp, R.attr.mb_read_icon_selector)
                            holder.itemView.mb_sleeping_light_off.tag = 1
                            setImageAttr(holder.itemView.mb_sleeping_light_off, R.attr.mb_sleeping_icon_selector)
                            holder.itemView.mb_watching_light_off.tag = 1
                            setImageAttr(holder.itemView.mb_watching_light_off, R.attr.mb_watching_icon_selector)
                        }
                    }

                    holder.itemView.master_bed_percent_text.alpha = 1f
                    holder.itemView.scene_mb_name.text =
                        selectedRooms[roomPosition]
                            .applTypeArrayList[position].applianceName.capitalize()
                    if (selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus[0] != '1')
                        setImageAttr(holder.itemView.mb_reading_lamp, R.attr.mb_read_icon_selector)

                    // Bind always leaves this tag at 1, so the first tap writes the reading preset
                    // "1000000000" even if the stored status already held it. A second tap clears
                    // it to "0000000000".
                    holder.itemView.mb_reading_lamp.setOnClickListener {
                        when(holder.itemView.mb_reading_lamp.tag){
                            1->{
                                holder.itemView.mb_reading_lamp.tag = 2
                                setImageAttr(holder.itemView.mb_reading_lamp,R.attr.mb_read_light_selector)
                                selectedRooms[roomPosition]
                                    .applTypeArrayList[position].applianceDetailList[0].applianceStatus = "1000000000"
                                // The presets exclude each other: choosing reading resets the
                                // other two tags to 1 and restores their plain images.
                                holder.itemView.mb_sleeping_light_off.tag = 1
                                setImageAttr(holder.itemView.mb_sleeping_light_off,R.attr.mb_sleeping_icon_selector)
                                holder.itemView.mb_watching_light_off.tag = 1
                                setImageAttr(holder.itemView.mb_watching_light_off,R.attr.mb_watching_icon_selector)

                            }
                            // Tapping the active reading preset clears the status and leaves the
                            // other two presets as they are.
                            2->{
                                holder.itemView.mb_reading_lamp.tag = 1
                                setImageAttr(holder.itemView.mb_reading_lamp,R.attr.mb_read_icon_selector)
                                selectedRooms[roomPosition]
                                    .applTypeArrayList[position].applianceDetailList[0].applianceStatus = "0000000000"

                            }
                        }

                    }

                    holder.itemView.mb_sleeping_light_off.setOnClickListener {
                        when(holder.itemView.mb_sleeping_light_off.tag){
                            1->{
                                holder.itemView.mb_sleeping_light_off.tag = 2
                                setImageAttr(holder.itemView.mb_sleeping_light_off,R.attr.mb_sleeping_exp_offSelector)
                                // "0200000000" puts '2' at character 1, which the bind reads back
                                // as sleeping.
                                selectedRooms[roomPosition]
                                    .applTypeArrayList[position].applianceDetailList[0].applianceStatus = "0200000000"
                                holder.itemView.mb_reading_lamp.tag = 1
                                setImageAttr(holder.itemView.mb_reading_lamp,R.attr.mb_read_icon_selector)
                                holder.itemView.mb_watching_light_off.tag = 1
                                setImageAttr(holder.itemView.mb_watching_light_off,R.attr.mb_watching_icon_selector)


                            }
                            2->{
                                holder.itemView.mb_sleeping_light_off.tag = 1
                                setImageAttr(holder.itemView.mb_sleeping_light_off,R.attr.mb_sleeping_icon_selector)
                                selectedRooms[roomPosition]
                                    .applTypeArrayList[position].applianceDetailList[0].applianceStatus = "0000000000"
                                // After clearing, the reading preset is written back if the
                                // reading lamp's tag is 2.
                                when(holder.itemView.mb_reading_lamp.tag){
                                    2->{
                                        selectedRooms[roomPosition]
                                            .applTypeArrayList[position].applianceDetailList[0].applianceStatus = "1000000000"
                                    }
                                }

                            }
                        }

                    }

                    holder.itemView.mb_watching_light_off.setOnClickListener {
                        when(holder.itemView.mb_watching_light_off.tag){
                            1->{
                                holder.itemView.mb_watching_light_off.tag = 2
                                setImageAttr(holder.itemView.mb_watching_light_off,R.attr.mb_watching_exp_offSelector)
                                // "0300000000" puts '3' at character 1, which the bind reads back
                                // as watching.
                                selectedRooms[roomPosition]
                                    .applTypeArrayList[position].applianceDetailList[0].applianceStatus = "0300000000"
                                holder.itemView.mb_sleeping_light_off.tag = 1
                                setImageAttr(holder.itemView.mb_sleeping_light_off,R.attr.mb_sleeping_icon_selector)
                                holder.itemView.mb_reading_lamp.tag = 1
                                setImageAttr(holder.itemView.mb_reading_lamp,R.attr.mb_read_icon_selector)

                            }
                            2->{
                                holder.itemView.mb_watching_light_off.tag = 1
                                setImageAttr(holder.itemView.mb_watching_light_off,R.attr.mb_watching_icon_selector)
                                selectedRooms[roomPosition]
                                    .applTypeArrayList[position].applianceDetailList[0].applianceStatus = "0000000000"
                                when(holder.itemView.mb_reading_lamp.tag){
                                    2->{
                                        selectedRooms[roomPosition]
                                            .applTypeArrayList[position].applianceDetailList[0].applianceStatus = "1000000000"
                                    }
                                }

                            }
                        }

                    }

                }else ->{
                    // Any other id binds the red light. Its stored status is not read, so every
                    // bind shows it unticked and dimmed, with progress 0.
                    val rlData = selectedRooms[roomPosition]
                        .applTypeArrayList[position].applianceDetailList[0]
                    // The left bulb parts of this layout are dimmed for this type.
                    holder.itemView.left_bulb_sub_layout.alpha = 0.3f
                    holder.itemView.left_bulb_subchild_layout.alpha = 0.3f
                    holder.itemView.scene_lb_colour_layout.alpha = 0.3f
                    holder.itemView.beside_bed_lb_colour_icon.alpha = 0.3f
                    val sceneRl = holder.itemView.findViewById<View>(R.id.red_light_layout)
                    // Cleared before unchecking, so a recycled holder's earlier listener, tied to
                    // another row's detail, does not write "a" into it.
                    sceneRl.red_light_checkbox.setOnCheckedChangeListener(null)
                    sceneRl.red_light_checkbox.isChecked = false
                    sceneRl.scene_rl_percent_icon.alpha = 0.3F
                    // The seekbar stays at 0 and disabled until the row is ticked.
                    sceneRl.red_light_seekbar.progress = 0
                    sceneRl.red_light_seekbar.isEnabled = false
                    sceneRl.red_light_percent_text.text = "0"
                    sceneRl.red_light_percent_text.alpha = 0.3F
                    sceneRl.red_light_image.tag = 0
                    sceneRl.red_light_progress_label.alpha = 0.3F
                    sceneRl.red_light_name.alpha = 0.3F
                    sceneRl.red_light_image.alpha = 0.3F
                    sceneRl.red_light_seekbar.alpha = 0.3F
                    // Tapping the row selects the red light
                    sceneRl.setOnClickListener {
                        holder.itemView.red_light_checkbox.isChecked = true
                        holder.itemView.red_light_seekbar.isEnabled = true
                        // "0,000,000,000" is the initial ticked status for the red light.
                        rlData.applianceStatus = "0,000,000,000"
                        holder.itemView.red_light_image.tag = 0
                        holder.itemView.red_light_name.alpha = 1F
                        holder.itemView.red_light_image.alpha = 1F
                        holder.itemView.red_light_seekbar.alpha = 1F
                        holder.itemView.red_light_percent_text.alpha = 1F
                        holder.itemView.red_light_progress_label.alpha = 1F
                        holder.itemView.scene_rl_percent_icon.alpha = 1F
                    }
                    // Every change resets the image tag to 0. An untick also writes "a" and
                    // returns the seekbar to 0 and disabled.
                    sceneRl.red_light_checkbox.setOnCheckedChangeListener { _, isChecked ->
                        holder.itemView.red_light_image.tag = 0
                        when (isChecked) {
                            true -> {
                                holder.itemView.red_light_seekbar.isEnabled = true
                                rlData.applianceStatus = "0,000,000,000"
                                holder.itemView.red_light_name.alpha = 1F
                                holder.itemView.red_light_image.alpha = 1F
                                holder.itemView.red_light_seekbar.alpha = 1F
                                holder.itemView.red_light_percent_text.alpha = 1F
                                holder.itemView.red_light_progress_label.alpha = 1F
                                holder.itemView.scene_rl_percent_icon.alpha = 1F
                            }
                            false -> {
                                setImageAttr(holder.itemView.red_light_image, R.attr.lightOffImage)
                                holder.itemView.red_light_seekbar.progress = 0
                                holder.itemView.red_light_seekbar.isEnabled = false
                                holder.itemView.red_light_percent_text.text = "0"
                                // "a" is the unticked marker here too, as for the AC and TV.
                                rlData.applianceStatus = "a"
                                holder.itemView.red_light_name.alpha = 0.3F
                                holder.itemView.red_light_image.alpha = 0.3F
                                holder.itemView.red_light_seekbar.alpha = 0.3F
                                holder.itemView.red_light_percent_text.alpha = 0.3F
                                holder.itemView.red_light_progress_label.alpha = 0.3F
                                holder.itemView.scene_rl_percent_icon.alpha = 0.3F
                            }
                        }
                    }

                }


    }
        return
    }
    /**
     * Read live, so it drops as soon as a posted NA removal runs.
     */
    override fun getItemCount(): Int {
            return  selectedRooms[roomPosition].applTypeArrayList.size

       }
    }

    }
