/*
 * Builds a list of appliance rows for one room and records, for each row, the status string chosen
 * for that appliance. ApplianceAdapter takes one room out of selectedRooms by roomPosition, picks
 * a view type from the upper-cased appliance type, inflates one of four layouts and attaches row
 * handlers. Every handler writes its result into applianceDetailList[0].applianceStatus of the
 * bound item, so selectedRooms is shared state that the UI changes in place. View tags on the
 * power buttons carry an on/off flag from one click to the next. selectedRooms must be assigned
 * before the adapter is asked for a count or a row.
 */
package com.syroza.internetofthings.views.scene

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.models.ApplTypeRoomModel
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.utility.TeachSceneToSceneControllerUtil
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.views.customviews.BoxDialog
import com.syroza.internetofthings.views.customviews.CircleColourDrawable
import kotlinx.android.synthetic.main.scene_dth.view.*
import kotlinx.android.synthetic.main.scene_ir_blaster.view.*
import kotlinx.android.synthetic.main.scene_mood_light.view.*
import kotlinx.android.synthetic.main.scene_slave_light.view.*

@SuppressLint("SetTextI18n")
class SceneAddEditFragment : Fragment(), TeachSceneToSceneControllerUtil.OnTeachSceneListener {

    private val iAddEditSceneFrag = this

    private var roomName: String? = null
    private var sceneType: String? = null
    private val roomAppliList = ArrayList<RoomData>()
    // Rooms whose appliances the adapters show and edit in place; each status a handler writes
    // lands in these objects. As a lateinit property it must be assigned before getItemCount or
    // any bind runs, or reading it throws UninitializedPropertyAccessException.
    lateinit var selectedRooms: ArrayList<RoomData>

    private var scRootLT: LinearLayout? = null

    val TAG = "AddEditScene"

    // One adapter serves one room: roomPosition is the index into selectedRooms, and the rows are
    // that room's applTypeArrayList in order. Being an inner class, it reads and writes the
    // fragment's selectedRooms directly.
    internal inner class ApplianceAdapter(val roomPosition: Int) :
        RecyclerView.Adapter<ApplianceAdapter.ApplianceViewHolder>() {

        /**
         * Holds no fields of its own; every bind step finds child views through synthetic
         * properties on itemView.
         */
        internal inner class ApplianceViewHolder(itemView: View) : RecyclerView.ViewHolder(
            itemView)

        //region(Appliance)
        override fun getItemViewType(position: Int): Int {
            /**
             * applType is upper-cased before the comparison, so a lower-case type still matches a
             * constant that is written in upper case. Any type not listed becomes view type 0.
             */
            val appType = getItem(position).applType
            return when (appType.toUpperCase()) {
                IR_BLASTER -> 1
                DTH_SET_TOP_BOX -> 2
                SLAVE_LIGHT -> 3
                EXHAUST_FAN -> 4
                TT_LIGHT -> 5
                MOOD_LIGHT -> 6
                ACCESS_POINT -> 7
                else -> 0
            }
        }

        //endregion

        private fun getItem(position: Int): ApplTypeRoomModel {
            // Resolves position within the adapter's own room. Throws IndexOutOfBoundsException if
            // roomPosition or position is outside the lists.
            return selectedRooms[roomPosition].applTypeArrayList[position]
        }

        override fun getItemCount(): Int {
            // An empty room list yields no rows. A non-empty list still needs roomPosition to be a
            // valid index, or the size lookup below throws.
            return if (selectedRooms.isNullOrEmpty()) {
                0
            } else {
                selectedRooms[roomPosition].applTypeArrayList.size
            }
        }

        //region(Appliance)
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ApplianceViewHolder {

            // Types 0, 4 and 5 all inflate scene_slave_light. Type 3 has no branch of its own and
            // also falls through to else, so it gets scene_slave_light too. Only 1 and 7
            // (scene_ir_blaster), 2 (scene_dth) and 6 (scene_mood_light) use a different layout.
            return when (viewType) {
                // attachToRoot is false because RecyclerView attaches the row view itself; passing
                // the parent still lets the layout's root params apply.
                0 -> ApplianceViewHolder(LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.scene_slave_light, viewGroup, false))
                6 -> ApplianceViewHolder(LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.scene_mood_light, viewGroup, false))
                2 -> ApplianceViewHolder(LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.scene_dth, viewGroup, false))
                4 -> ApplianceViewHolder(LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.scene_slave_light,viewGroup,false))
                5 -> ApplianceViewHolder(LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.scene_slave_light,viewGroup,false))
                7 -> ApplianceViewHolder(LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.scene_ir_blaster,viewGroup,false))
                1 -> ApplianceViewHolder(LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.scene_ir_blaster,viewGroup,false))
                else -> ApplianceViewHolder(LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.scene_slave_light,viewGroup,false))

            }
        }

        //endregion

        //region(Appliance)
        override fun onBindViewHolder(holder: ApplianceViewHolder, position: Int) {
            // model is read once here for brand and the row label; the listeners below re-index
            // selectedRooms on each click instead of keeping model.
            val model = getItem(position)
            val brand = model.brand
            // The label is the 1-based row number passed through fixNumberString, then a space and
            // the appliance name. Row 0 is numbered from 1.
            val btnName = fixNumberString(position + 1) + " " +
                    model.applianceName


            //region(Appliance)
            when (getItemViewType(position)) {
                // Types 0, 4 and 5 share this exact handling. Tapping the row flips the checkbox.
                // Because setting isChecked fires the checkbox's change listener, the status is
                // written twice with the same value: first by that listener, then by the click
                // handler.
                0 -> {
                                       holder.itemView.button_name.text = btnName
                    holder.itemView.scene_button_layout.visibility = View.VISIBLE
                    holder.itemView.visibility = View.VISIBLE
                    holder.itemView.setOnClickListener {
                        holder.itemView.scene_button_checkbox.isChecked = !(it.scene_button_checkbox?.isChecked)!!
                        // The status follows the checkbox state after the flip: checked writes
                        // VALUE_ON, unchecked writes VALUE_OFF.
                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus = if(it.scene_button_checkbox.isChecked) VALUE_ON else VALUE_OFF

                    }
                    // Covers taps on the checkbox itself, which do not go through the row click
                    // above.
                    holder.itemView.scene_button_checkbox.setOnCheckedChangeListener { _, isChecked ->

                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus = if(isChecked) VALUE_ON else VALUE_OFF

                    }
                }
                4 -> {
                    holder.itemView.button_name.text = btnName
                    holder.itemView.scene_button_layout.visibility = View.VISIBLE
                    holder.itemView.visibility = View.VISIBLE
                    holder.itemView.setOnClickListener {
                        holder.itemView.scene_button_checkbox.isChecked = !(it.scene_button_checkbox?.isChecked)!!
                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus = if(it.scene_button_checkbox.isChecked) VALUE_ON else VALUE_OFF

                    }
                    holder.itemView.scene_button_checkbox.setOnCheckedChangeListener { _, isChecked ->

                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus = if(isChecked) VALUE_ON else VALUE_OFF

                    }
                }
                5 -> {
                    holder.itemView.button_name.text = btnName
                    holder.itemView.scene_button_layout.visibility = View.VISIBLE
                    holder.itemView.visibility = View.VISIBLE
                    holder.itemView.setOnClickListener {
                        holder.itemView.scene_button_checkbox.isChecked = !(it.scene_button_checkbox?.isChecked)!!
                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus = if(it.scene_button_checkbox.isChecked) VALUE_ON else VALUE_OFF

                    }
                    holder.itemView.scene_button_checkbox.setOnCheckedChangeListener { _, isChecked ->

                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus = if(isChecked) VALUE_ON else VALUE_OFF

                    }
                }
                2 -> {
                    // The channel text is the part of brand after its first dash. For example,
                    // "X-Y-Z" shows "Y". A brand with no dash throws here, because index 1 does
                    // not exist.
                    holder.itemView.scene_dth_channel_txt.text = brand.split("-")[1]
                    // The fragment and adapter are passed as explicit receivers so that
                    // onDthRowClick can reach selectedRooms and roomPosition.
                    holder.itemView.scene_dth_power.setOnClickListener {
                        onDthRowClick(holder, this@SceneAddEditFragment, this@ApplianceAdapter,
                            position, it)
                    }
                    // Resetting the tag on every bind means the first power tap on a fresh row
                    // takes onDthRowClick's tag-0 path, the one with the confirmation.
                    holder.itemView.scene_dth_power.tag = 0

                }
                // The power icon, the row layout and the title all route to one handler, so a tap
                // anywhere on the row acts the same way.
                3 -> {

                    holder.itemView.scene_slave_power.setOnClickListener {
                        onSlaveLightClick(holder, position, it)
                    }
                    holder.itemView.scene_slave_power.tag = 0
                    holder.itemView.scene_slave_layout.setOnClickListener { onSlaveLightClick(holder,position,it) }
                    holder.itemView.scene_slave_title.setOnClickListener { onSlaveLightClick(holder,position,it) }
                }
                6 -> {
                    // Both tags start at 0 on each bind, so the first power tap goes through the
                    // else branch of onMoodLightPowerClick and sets tag 1.
                    holder.itemView.scene_moodlight_power.tag = 0
                    holder.itemView.scene_moodlight_checkbox.tag = 0
                    holder.itemView.scene_moodlight_power.setOnClickListener {
                        onMoodLightPowerClick(holder, position, it)
                    }
                    // Checking or unchecking the box resets the row's status and colours through
                    // onMoodLightCheckChanged.
                    holder.itemView.scene_moodlight_checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
                        onMoodLightCheckChanged(holder,this@SceneAddEditFragment,
                            this@ApplianceAdapter, position, buttonView, isChecked)

                    }
                    // The label, image, switch area and the three seekbars all reach handlers that
                    // act only while the checkbox is unchecked: each writes "0,000,000,000" and
                    // calls setMoodLightDefaultStatus.
                    holder.itemView.scree_moodlight_label.setOnClickListener {
                        onMoodLightLabelClick(holder, this@SceneAddEditFragment, this@ApplianceAdapter, position, it)

                    }
                    holder.itemView.scene_moodlight_img.setOnClickListener {
                        onMoodLightImageClick(holder, this@SceneAddEditFragment, this@ApplianceAdapter, position, it)

                    }
                    holder.itemView.scene_switch_layout.setOnClickListener {
                        onMoodLightSwitchClick(holder,this@SceneAddEditFragment,this@ApplianceAdapter,position,it)
                    }
                    holder.itemView.scene_switch_title.setOnClickListener {
                        onMoodLightSwitchClick(holder,this@SceneAddEditFragment,this@ApplianceAdapter,position,it)
                    }

                    holder.itemView.scene_moodlight_red_seekbar.setOnClickListener {
                        onMoodLightSeekBarClick(holder,this@SceneAddEditFragment,this@ApplianceAdapter,position,it)
                    }

                    holder.itemView.scene_moodlight_green_seekbar.setOnClickListener {
                        onMoodLightSeekBarClick(holder,this@SceneAddEditFragment,this@ApplianceAdapter,position,it)
                    }

                    holder.itemView.scene_moodlight_blue_seekbar.setOnClickListener {
                        onMoodLightSeekBarClick(holder,this@SceneAddEditFragment,this@ApplianceAdapter,position,it)
                    }

                }
                1 -> {
                    // Uses the same numbered label as the button rows, shown in the IR blaster
                    // title.
                    holder.itemView.ir_blaster_title.text = btnName
                    holder.itemView.scene_ac_power.setOnClickListener {

                    }
                    holder.itemView.scene_ac_fan_speed_high_selection.setOnClickListener {

                        // Each fan-speed selection and its matching plain view write the same
                        // string: high gives "02201", medium "02202" and low "02203".
                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus = "022" + "0" + "1"
                    }
                    holder.itemView.scene_ac_fan_speed_med_selection.setOnClickListener {

                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus = "022" + "0" + "2"
                    }
                    holder.itemView.scene_ac_fan_speed_low_selection.setOnClickListener {

                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus = "022" + "0" + "3"
                    }

                    // These repeat the selection handlers above so a tap on either view of a speed
                    // gives the same status.
                    holder.itemView.scene_ac_fan_speed_low.setOnClickListener {
                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus = "022" + "0" + "3"

                    }
                    holder.itemView.scene_ac_fan_speed_med.setOnClickListener {
                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus = "022" + "0" + "2"

                    }
                    holder.itemView.scene_ac_fan_speed_high.setOnClickListener {
                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus = "022" + "0" + "1"

                    }


                    //region(Appliance)
                    when (getItemViewType(position)) {

                        // This branch only runs for view type 1, so only the 1 arm fires here and
                        // the temperature seekbar starts at progress 3 on every bind.
                        0 -> holder.itemView.scene_temp_seekbar.progress = 2
                        1 -> holder.itemView.scene_temp_seekbar.progress = 3
                        2 -> holder.itemView.scene_temp_seekbar.progress = 4
                        3 -> holder.itemView.scene_temp_seekbar.progress = 5
                        4 -> holder.itemView.scene_temp_seekbar.progress = 6

                    }
                    //endregion

                    holder.itemView.scene_ac_toggle_layout.setOnClickListener {

                        // Reads the toggle checkbox without changing it. If it is checked the
                        // status becomes "a0000", otherwise "0220000".
                        selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus =
                            if (holder.itemView.scene_ac_toggle_checkbox?.isChecked!!) {

                                "a0000"
                            } else {
                                "0220000"
                            }
                    }
                    // This listener fires only on a change of the toggle checkbox. It then
                    // overwrites whatever the toggle-layout tap wrote: "02002" when turned on,
                    // "02000" when turned off.
                    holder.itemView.scene_ac_toggle_checkbox?.setOnCheckedChangeListener { _, isChecked: Boolean ->

                        setImageAttr(holder.itemView.scene_ac_power, R.attr.power_selector)
                        // The three mode buttons follow the toggle, so their click handlers below
                        // can fire only while it is checked.
                        holder.itemView.scene_ac_api_auto.isEnabled = isChecked
                        holder.itemView.scene_ac_api_on.isEnabled = isChecked
                        holder.itemView.scene_ac_api_off.isEnabled = isChecked

                        if (isChecked) {
                            // Tag 1 marks power on, tag 0 marks power off.
                            holder.itemView.scene_ac_power.tag = 1

                            selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus = "02002"

                            // Turning on shows the fan-speed selections and brings every AC
                            // control to full opacity and enables it.
                            holder.itemView.scene_ac_fan_speed_high_selection.visibility = View.VISIBLE
                            holder.itemView.scene_ac_fan_speed_low_selection.visibility = View.VISIBLE
                            holder.itemView.scene_ac_fan_speed_med_selection.visibility = View.VISIBLE

                            holder.itemView.scene_ac_fan_speed_high_selection.alpha = 1.0f
                            holder.itemView.scene_ac_fan_speed_low_selection.alpha = 1.0f
                            holder.itemView.scene_ac_fan_speed_med_selection.alpha = 1.0f

                            holder.itemView.scene_ac_fan_speed_high.alpha = 1.0f
                            holder.itemView.scene_ac_fan_speed_low.alpha = 1.0f
                            holder.itemView.scene_ac_fan_speed_med.alpha = 1.0f

                            holder.itemView.scene_ac_fan_speed_high.isEnabled = true
                            holder.itemView.scene_ac_fan_speed_low.isEnabled = true
                            holder.itemView.scene_ac_fan_speed_med.isEnabled = true

                            holder.itemView.scene_temp_seekbar.isEnabled = true
                            holder.itemView.scene_temp_seekbar.alpha = 1.0f

                            holder.itemView.scene_temp_txt.isEnabled = true
                            holder.itemView.scene_temp_txt.alpha = 1.0f

                            holder.itemView.scene_api.visibility = View.VISIBLE
                            holder.itemView.scene_api.alpha = 1.0f
                        } else {

                            // Turning off hides the selections, dims the fan, temperature and mode
                            // views to 0.3 and disables them.
                            holder.itemView.scene_ac_power.tag = 0

                            selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus = "02000"

                            holder.itemView.scene_ac_fan_speed_high_selection.visibility = View.INVISIBLE
                            holder.itemView.scene_ac_fan_speed_low_selection.visibility = View.INVISIBLE
                            holder.itemView.scene_ac_fan_speed_med_selection.visibility = View.INVISIBLE

                            holder.itemView.scene_ac_fan_speed_high.alpha = 0.3f
                            holder.itemView.scene_ac_fan_speed_low.alpha = 0.3f
                            holder.itemView.scene_ac_fan_speed_med.alpha = 0.3f

                            holder.itemView.scene_ac_fan_speed_high.isEnabled = false
                            holder.itemView.scene_ac_fan_speed_low.isEnabled = false
                            holder.itemView.scene_ac_fan_speed_med.isEnabled = false

                            holder.itemView.scene_temp_seekbar.isEnabled = false
                            holder.itemView.scene_temp_seekbar.alpha = 0.3f

                            holder.itemView.scene_temp_txt.isEnabled = false
                            holder.itemView.scene_temp_txt.alpha =  0.3f

                            holder.itemView.scene_api.visibility = View.INVISIBLE
                            holder.itemView.scene_api.alpha = 0.3f
                        }
                    }
                    // Only the checkbox's own clicks reach onAcRowClick. The row layout and title
                    // of this type have no such handler.
                    holder.itemView.scene_ac_checkbox.setOnClickListener {
                        onAcRowClick(holder, this@SceneAddEditFragment, this@ApplianceAdapter, position, it)
                    }

                    // The mode buttons start disabled on every bind. They become usable only after
                    // the toggle checkbox changes to checked.
                    holder.itemView.scene_ac_api_auto.isEnabled = false
                    holder.itemView.scene_ac_api_on.isEnabled = false
                    holder.itemView.scene_ac_api_off.isEnabled = false


                    // The three mode buttons behave like a radio group. The chosen one gets
                    // scene_moodlight_button_bg with white text, and the other two get
                    // scene_ac_api_bg_second with black text.
                    holder.itemView.scene_ac_api_auto.setOnClickListener {
                        // Auto writes "022020", the same string that off writes below.
                        selectedRooms[roomPosition].applTypeArrayList[position]
                            .applianceDetailList[0].applianceStatus = "022020"
                        holder.itemView.scene_ac_api_auto.setBackgroundResource(R.drawable.scene_moodlight_button_bg)
                        holder.itemView.scene_ac_api_on.setBackgroundResource(R.drawable.scene_ac_api_bg_second)
                        holder.itemView.scene_ac_api_off.setBackgroundResource(R.drawable.scene_ac_api_bg_second)

                        holder.itemView.scene_ac_api_auto.setTextColor(Color.WHITE)
                        holder.itemView.scene_ac_api_on.setTextColor(Color.BLACK)
                        holder.itemView.scene_ac_api_off.setTextColor(Color.BLACK)
                    }
                    holder.itemView.scene_ac_api_on.setOnClickListener {

                        // The two literals join to "0220211".
                        selectedRooms[roomPosition].applTypeArrayList[position]
                            .applianceDetailList[0].applianceStatus = "022021" +
                                "1"

                        holder.itemView.scene_ac_api_on.setBackgroundResource(R.drawable.scene_moodlight_button_bg)
                        holder.itemView.scene_ac_api_auto.setBackgroundResource(R.drawable.scene_ac_api_bg_second)
                        holder.itemView.scene_ac_api_off.setBackgroundResource(R.drawable.scene_ac_api_bg_second)

                        holder.itemView.scene_ac_api_on.setTextColor(Color.WHITE)
                        holder.itemView.scene_ac_api_auto.setTextColor(Color.BLACK)
                        holder.itemView.scene_ac_api_off.setTextColor(Color.BLACK)
                    }
                    holder.itemView.scene_ac_api_off.setOnClickListener {
                        // Same string as auto, "022020". Only the highlight tells the two choices
                        // apart.
                        selectedRooms[roomPosition].applTypeArrayList[position]
                            .applianceDetailList[0].applianceStatus = "022020"
                        holder.itemView.scene_ac_api_off.setBackgroundResource(R.drawable.scene_moodlight_button_bg)
                        holder.itemView.scene_ac_api_on.setBackgroundResource(R.drawable.scene_ac_api_bg_second)
                        holder.itemView.scene_ac_api_auto.setBackgroundResource(R.drawable.scene_ac_api_bg_second)

                        holder.itemView.scene_ac_api_off.setTextColor(Color.WHITE)
                        holder.itemView.scene_ac_api_on.setTextColor(Color.BLACK)
                        holder.itemView.scene_ac_api_auto.setTextColor(Color.BLACK)
                    }
                }
                // Type 7 rows use the scene_ir_blaster layout but get no text or listeners in this
                // switch.
                7 -> {

                }
            }
            //endregion
            holder.itemView.scene_slave_slave_image.setImageResource(R.drawable.scene_light)
            // Runs after the type switch for every row, whatever its type, and resets the
            // slave-light image and power icon each time a row is bound.
            holder.itemView.scene_slave_power.setImageResource(R.drawable.scene_round)

        }

        //endregion


        /**
         * Handle item click actions of DTH view
         */
        private fun onDthRowClick(
            holder: ApplianceViewHolder,
            fragment: SceneAddEditFragment,
            adapter: ApplianceAdapter,
            position: Int,
            view: View
        ) {
           // An unselected row is selected with power off; the channel is then picked
                   // through SceneDthSearchDialog.
                    if (!holder.itemView.scene_dth_checkbox.isChecked) {
                        // Select the row with power off
                        holder.itemView.scene_dth_checkbox.isChecked = true
                        // A row that has just been selected starts with power off (tag 0) and
                        // status "0", so the next check sees tag 0.
                        holder.itemView.scene_dth_power.tag = 0
                        val applianceStatus =
                            fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position]
                                .applianceDetailList
                        applianceStatus[0].applianceStatus = "0".toString()
                    }

                    // The block above always leaves the checkbox checked. So on the tag-0 path the
                    // inner check is true and the confirmation dialog always appears.
                    if (holder.itemView.scene_dth_power.tag == 0) {
                        if (holder.itemView.scene_dth_checkbox.isChecked) {
                            // BoxDialog gets the message, a yes label with its handler, and a no
                            // label with a handler that only dismisses. Only the yes path opens
                            // the channel search.
                            BoxDialog(fragment.context!!,
                                fragment.getString(
                                    R.string.dth_off_do_you_want_to_conti),
                                fragment.getString(R.string.yes),
                                { dialogInterface: DialogInterface ->

                                    // search scene dth
                                    val brand = fragment.selectedRooms[adapter.roomPosition]
                                        .applTypeArrayList[position].applianceDetailList[0].brand
                                    // The search dialog uses the brand from
                                    // applianceDetailList[0], not the row model's brand that fills
                                    // the channel text at bind. Its callback shows "scene - fav"
                                    // and stores the same text with a leading "1". For example,
                                    // scene 5 and fav 2 show "5 - 2" and store "15 - 2".
                                    SceneDthSearchDialog(fragment.context!!, brand) { scene, fav ->
                                        holder.itemView.scene_dth_channel_txt.text = "$scene - $fav"
                                        fragment.selectedRooms[adapter.roomPosition].applTypeArrayList[position]
                                            .applianceDetailList[0].applianceStatus = "1$scene - $fav"
                                    }.show()
                                    // The confirmation is dismissed after the search dialog is
                                    // shown. The search dialog then stands on its own.
                                    dialogInterface.dismiss()
                                }, fragment.getString(R.string.no),
                                { dialogInterface: DialogInterface -> dialogInterface.dismiss() }).show()
                        }
                    } else {
                        // This path runs only if the power tag holds something other than 0. It
                        // skips the confirmation and opens the channel search at once, storing the
                        // result the same way.
                        val brand = fragment.selectedRooms[adapter.roomPosition]
                            .applTypeArrayList[position].applianceDetailList[0].brand
                        SceneDthSearchDialog(fragment.context!!, brand) { scene, fav ->

                            holder.itemView.scene_dth_channel_txt.text = "$scene - $fav"
                            selectedRooms[roomPosition].applTypeArrayList[position]
                                .applianceDetailList[0].applianceStatus = "1$scene - $fav"

                        }.show()
                    }
        }

        /**
         * Handle item click actions of Mood Light view
         */
        private fun onMoodLightCheckChanged(
            holder: ApplianceViewHolder,
            fragment: SceneAddEditFragment,
            adapter: ApplianceAdapter,
            position: Int, buttonView: CompoundButton?, isChecked: Boolean
        ) {
            // Checking the box resets the colour to "0,000,000,000" with a black swatch and power
            // tag 0. The RGB seekbars stay disabled and dimmed in both branches.
            if (isChecked) {
                holder.itemView.scene_moodlight_power.tag = 0
                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus = "0,000,000,000"

                holder.itemView.scene_moodlight_img.setImageDrawable(
                    CircleColourDrawable(Color.argb(255, 0, 0, 0))
                )
                // The colour texts are first set to full opacity and then to 0.3 a few lines
                // below, so they end dimmed. Only the power icon stays at full opacity.
                holder.itemView.scene_moodlight_power.alpha = 1.0f
                holder.itemView.scene_moodlight_red_txt.alpha = 1.0f
                holder.itemView.scene_moodlight_green_txt.alpha = 1.0f
                holder.itemView.scene_moodlight_blue_txt.alpha = 1.0f
                holder.itemView.scene_moodlight_red_seekbar.alpha = 0.3f
                holder.itemView.scene_moodlight_blue_seekbar.alpha = 0.3f
                holder.itemView.scene_moodlight_green_seekbar.alpha = 0.3f

                holder.itemView.scene_moodlight_red_txt.alpha = 0.3f
                holder.itemView.scene_moodlight_green_txt.alpha = 0.3f
                holder.itemView.scene_moodlight_blue_txt.alpha = 0.3f

                holder.itemView.scene_moodlight_red_seekbar.isEnabled = false
                holder.itemView.scene_moodlight_green_seekbar.isEnabled = false
                holder.itemView.scene_moodlight_blue_seekbar.isEnabled = false
            } else {
                // Unchecking shows the round power selector, sets the status to "a", zeroes all
                // three seekbars and paints a grey swatch (150, 148, 148). Every control ends at
                // 0.3 opacity.
                setImageAttr(holder.itemView.scene_moodlight_power, R.attr.roundPowerButtonSelector)
                holder.itemView.scene_moodlight_power.tag = 0
                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus = "a"
                holder.itemView.scene_moodlight_red_seekbar.progress = 0
                holder.itemView.scene_moodlight_green_seekbar.progress = 0
                holder.itemView.scene_moodlight_blue_seekbar.progress = 0

                holder.itemView.scene_moodlight_img.setImageDrawable(
                    CircleColourDrawable(Color.argb(255, 150, 148, 148))
                )
                holder.itemView.scene_moodlight_power.alpha = .3f
                holder.itemView.scene_moodlight_red_txt.alpha = 0.3f
                holder.itemView.scene_moodlight_green_txt.alpha = 0.3f
                holder.itemView.scene_moodlight_blue_txt.alpha = 0.3f
                holder.itemView.scene_moodlight_red_seekbar.alpha = 0.3f
                holder.itemView.scene_moodlight_blue_seekbar.alpha = 0.3f
                holder.itemView.scene_moodlight_green_seekbar.alpha = 0.3f
                holder.itemView.scene_moodlight_red_txt.alpha = 0.3f
                holder.itemView.scene_moodlight_green_txt.alpha = 0.3f
                holder.itemView.scene_moodlight_blue_txt.alpha = 0.3f

                holder.itemView.scene_moodlight_red_seekbar.isEnabled = false
                holder.itemView.scene_moodlight_green_seekbar.isEnabled = false
                holder.itemView.scene_moodlight_blue_seekbar.isEnabled = false
            }
        }

        private fun onMoodLightImageClick(
            holder: ApplianceViewHolder,
            fragment: SceneAddEditFragment,
            adapter: ApplianceAdapter,
            position: Int,
            view: View
        ) {

                    // Acts only while the box is unchecked. Changing the status here does not
                    // touch the checkbox, so onMoodLightCheckChanged does not run from this path.
                    if (!holder.itemView.scene_moodlight_checkbox.isChecked) {
                        selectedRooms[adapter.roomPosition].applTypeArrayList[position]
                            .applianceDetailList[0].applianceStatus = "0,000,000,000"
                        fragment.setMoodLightDefaultStatus(holder)
                    }

        }

        private fun onMoodLightLabelClick(
            holder: ApplianceViewHolder,
            fragment: SceneAddEditFragment,
            adapter: ApplianceAdapter,
            position: Int,
            view: View
        ) {

                    // Same reset as an image tap: the status and the view defaults come back only
                    // while the row is unchecked.
                    if (!holder.itemView.scene_moodlight_checkbox.isChecked) {
                        //if item is not check change status and and set default value
                        selectedRooms[adapter.roomPosition].applTypeArrayList[position]
                            .applianceDetailList[0].applianceStatus = "0,000,000,000"
                        fragment.setMoodLightDefaultStatus(holder)
                    }

        }

        private fun onMoodLightSwitchClick(
            holder: ApplianceViewHolder,
            fragment: SceneAddEditFragment,
            adapter: ApplianceAdapter,
            position: Int,
            view: View
        ) {
                    // The switch layout and its title both land here, and both follow the same
                    // unchecked-only rule.
                    if(!holder.itemView.scene_moodlight_checkbox.isChecked) {
                        //if item is not check change status and and set default value
                        selectedRooms[adapter.roomPosition].applTypeArrayList[position]
                            .applianceDetailList[0].applianceStatus = "0,000,000,000"
                        fragment.setMoodLightDefaultStatus(holder)
                }
        }

        private fun onMoodLightSeekBarClick(
            holder: ApplianceViewHolder,
            fragment: SceneAddEditFragment,
            adapter: ApplianceAdapter,
            position: Int,
            view: View
        ) {

                    // All three seekbars share this handler. A disabled view gets no click
                    // callbacks, so it runs only while a seekbar is enabled.
                    if (!holder.itemView.scene_moodlight_checkbox.isChecked) {
                        //if item is not check change status and and set default value
                        selectedRooms[adapter.roomPosition].applTypeArrayList[position]
                            .applianceDetailList[0].applianceStatus = "0,000,000,000"
                        fragment.setMoodLightDefaultStatus(holder)
                    }

        }

        private fun onMoodLightPowerClick(
            holder: ApplianceViewHolder,
            position: Int,
            it: View?
        ) {

            // The tag flips between 0 and 1 on each tap. Binding and a checkbox change both reset
            // it to 0, so the first tap after either takes the else branch.
            if (holder.itemView.scene_moodlight_power.tag == 1) {
                holder.itemView.scene_moodlight_power.tag = 0
                setImageAttr(holder.itemView.scene_moodlight_power, R.attr.power_selector)

                // Going from tag 1 to tag 0 shows power_selector and stores the fixed string
                // "00000001270".
                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus = "00000001270"
            } else {
                holder.itemView.scene_moodlight_power.tag = 1
                setImageAttr(holder.itemView.scene_moodlight_power,R.attr.power_selcector_off)

                // Going to tag 1 shows power_selcector_off and builds the status from "a", then
                // nine addZeroes pieces and a literal "1" among them. The result depends on what
                // addZeroes returns.
                selectedRooms[roomPosition].applTypeArrayList[position].applianceDetailList[0].applianceStatus =
                            "a" + "0".addZeroes() + "0".addZeroes() + "0".addZeroes() + "0".addZeroes() + "0".addZeroes() + "0".addZeroes() + "1"+ "2".addZeroes() + "7".addZeroes() + "0".addZeroes()
            }
        }

        //endregion

        /**
         * Handle item click actions of air conditioners view
         */
        private fun onAcRowClick(
            holder: ApplianceViewHolder,
            fragment: SceneAddEditFragment,
            adapter: ApplianceAdapter,
            position: Int,
            view: View
        ) {
            // Set row operation
                   if (!holder.itemView.scene_ac_checkbox.isChecked)
                    {
                        // if item is not check then change status
                        selectedRooms[adapter.roomPosition].applTypeArrayList[position]
                            .applianceDetailList[0].applianceStatus = "02200"
                        // Only an unchecked box is changed: it gets status "02200" and is checked.
                        // A box that is already checked leaves the status as it was.
                        holder.itemView.scene_ac_checkbox.isChecked = true
                    }
                }


    }

}
