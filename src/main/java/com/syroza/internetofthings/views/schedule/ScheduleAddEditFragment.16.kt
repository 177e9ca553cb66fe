package com.syroza.internetofthings.views.schedule

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.Group
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.RoomData
import com.syroza.internetofthings.models.SceneData
import com.syroza.internetofthings.utility.GetPowerModuleImageResFromTypeAndStatus
import com.syroza.internetofthings.utility.RedLightPercentCalculator
import com.syroza.internetofthings.utility.ScheduleExecution
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.makeSentenceCase
import com.google.android.material.textfield.TextInputEditText
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Screen for adding or editing a schedule. It registers itself with ScheduleExecution to receive
 * the result of setting a schedule.
 */
class ScheduleAddEditFragment : Fragment(), ScheduleExecution.SetScheduleResultListener {

    private lateinit var db: DatabaseManager
    private lateinit var mScheduleExecution:ScheduleExecution

    //open sans typeface
    private var openSansBold: Typeface? = null
    private var openSansNormal: Typeface? = null

    /**
     * Dialog codes are saved as dialogType and matched on restore. SELECT_SCHEDULE_TYPE_DIALOG is
     * 0, and -1 means no dialog is open.
     */
    private val SELECT_ROOM_DIALOG = 1
    private val SELECT_APPLIANCE_DIALOG = 2
    private val SELECT_SCENE_DIALOG = 3
    private var SELECT_SCHEDULE_TYPE_DIALOG = 0
    private var scheduleType = -1
    private var dialogType = -1  // it determines the dialog type
    private lateinit var rooms: ArrayList<RoomData>
    private var selectedAppliances: ArrayList<ApplianceData>? = null

    private var roomNames: ArrayList<String?>? = null
    private var sceneNames: ArrayList<SceneData>? = null

    private var callFrom: String = "NA"      // specifies if user navigated to this screen from edit schedule or AC Remote

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val text = getString(R.string.note_rule_appliance)
        val spannable = SpannableString(text)
        // Bolds only the first three characters of the note. The string resource must be at least
        // three characters long, or setSpan throws.
        spannable.setSpan(StyleSpan(Typeface.BOLD), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.appliance_note).text = spannable

        db = DatabaseManager(requireContext())
        mScheduleExecution = ScheduleExecution(requireContext())
        mScheduleExecution.setMScheduleResultListener(this)
        openSansBold = ResourcesCompat.getFont(requireContext(), R.font.opensans_bold)
        openSansNormal = ResourcesCompat.getFont(requireContext(), R.font.opensans_regular)

        //getting all the rooms list
        rooms = db.getRoomTableData(0)
        // roomNames is built from rooms in the same order, so an index into one matches the other.
        roomNames = ArrayList(rooms.map { it.name })
        sceneNames = getDistinctSceneList()

        makeSentenceCase(requireView().findViewById<TextInputEditText>(R.id.schedule_name_field))

        requireView().findViewById<TextInputEditText>(R.id.schedule_name_field)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Any edit to the name hides the name error.
                    requireView().findViewById<TextView>(R.id.schedule_name_error).visibility = View.INVISIBLE
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })

        // Shows the current time before any saved or existing schedule data is applied.
        setCurrentTime()

        if (savedInstanceState != null) {

            // Reopens whichever selection dialog was showing before recreation. The value -1, or
            // any unknown value, reopens none.
            dialogType = savedInstanceState.getInt("dialogType", -1)
            if (dialogType == SELECT_SCHEDULE_TYPE_DIALOG) {
                showScheduleTypeDialog()
            } else if (dialogType == SELECT_ROOM_DIALOG) {
                showRoomListDialog()
            } else if (dialogType == SELECT_APPLIANCE_DIALOG) {
                showApplianceListDialog()
            }else if (dialogType == SELECT_SCENE_DIALOG){
                showSceneListDialog()
            }
            scheduleType = savedInstanceState.getInt("scheduleType", -1)
            val applianceName = savedInstanceState.getString("appliance")
            val roomName = savedInstanceState.getString("room")
            val sceneName = savedInstanceState.getString("scene")
            val sceneId = savedInstanceState.getString("sceneId")

            if (roomName != null) {
                // Room and appliance fields are restored only when the saved scheduleType is 100.
                // The appliance is restored only when a non-empty room is restored too.
                if (roomName.isNotEmpty() && scheduleType == 100) {
                    requireView().findViewById<Group>(R.id.select_room_group).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextInputEditText>(R.id.select_room_field)
                        .setText(roomName)

                    if (applianceName != null) {
                        if (applianceName.isNotEmpty() ) {
                        requireView().findViewById<Group>(R.id.select_appliance_group).visibility =
                            View.VISIBLE
                        requireView().findViewById<Group>(R.id.select_time_group).visibility =
                            View.VISIBLE
                        requireView().findViewById<Group>(R.id.everyday_group).visibility =
                            View.VISIBLE
                        requireView().findViewById<Group>(R.id.week_days_group).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextInputEditText>(R.id.select_appliance_field)
                            .setText(applianceName)
                        }
                    }


                }

            }
            if(sceneName != null){
                // Scene fields are restored only when the saved scheduleType is 110.
                if (sceneName.isNotEmpty() && scheduleType == 110) {
                    requireView().findViewById<Group>(R.id.select_scene_group).visibility =
                    View.VISIBLE
                    requireView().findViewById<TextInputEditText>(R.id.select_scene_field)
                    .setText(sceneName)
                    // The scene id rides on the field's tag, so the id stays paired with the
                    // displayed scene name.
                    requireView().findViewById<TextInputEditText>(R.id.select_scene_field).tag = sceneId

            }

            }
        }

        // Runs after the restore block, so it sees the restored scheduleType rather than -1.
        setScheduleTypeUI()

        // callFrom is a required argument; `!!` throws if it is absent. The "editSchedule" path
        // also requires scheduleId.
        callFrom = requireArguments().getString("callFrom")!!
        if (callFrom == "editSchedule") {
            val scheduleId = requireArguments().getString("scheduleId")!!
            setExistingSchedule(scheduleId)
        }else if(callFrom == "acRemote"){
            // Concatenation makes both ids non-null Strings. A missing argument becomes the text
            // "null" rather than null.
            val roomId = ""+requireArguments().getString("roomId")
            val appId = ""+requireArguments().getString("appId")
            setScheduleDataForAcRemote(roomId,appId)
        }


        requireView().findViewById<View>(R.id.select_schedule_type_view)
            .setOnClickListener {
                showScheduleTypeDialog()
            }

        requireView().findViewById<View>(R.id.select_room_view)
            .setOnClickListener {
                showRoomListDialog()
            }
        requireView().findViewById<View>(R.id.select_appliance_view)
            .setOnClickListener {
                showApplianceListDialog()
            }
        requireView().findViewById<View>(R.id.select_scene_view)
            .setOnClickListener {
                showSceneListDialog()
            }


        setDayTimeInteraction()

    }

    @SuppressLint("SimpleDateFormat", "DefaultLocale")
    fun setCurrentTime() {
        val cal: Calendar = Calendar.getInstance()
        val sdf = SimpleDateFormat("hh:mm a")
        val currTime = sdf.format(cal.time)

        //format as AM PM
        var newTT = currTime.uppercase(Locale.getDefault())
        if(newTT.contains(".")){
            // Some locales format the marker with dots. After uppercasing, "09:05 p.m." becomes
            // "09:05 P.M.". Keeping indices 0 to 6 and 8 drops the dot at index 7, giving "09:05
            // PM". This assumes the formatted text is at least nine characters long.
            newTT = ""+newTT[0]+newTT[1]+newTT[2]+newTT[3]+newTT[4]+newTT[5]+newTT[6]+newTT[8]

            Log.e("time==",  "newTT == "+newTT);
        }
        //updateUI
        requireView().findViewById<TextView>(R.id.time_text).text = newTT
    }


    /**
     * Each handler writes the chosen state into selectedAppliances at the row's position. That
     * list must be non-null and cover every bound position.
     */
    inner class LightFanAdapter: RecyclerView.Adapter<LightFanAdapter.LightFanViewHolder>() {

        inner class LightFanViewHolder(itemView:View): RecyclerView.ViewHolder(itemView)


        private fun bindLightCheckChanged(
            scheduleAddEditFragment: ScheduleAddEditFragment,
            position: Int,
            holder: LightFanViewHolder,
            buttonView: CompoundButton,
            isChecked: Boolean,
        ){

            /**
             * Local values compared against the image tag. The tag must be set to one of these
             * before the click handlers compare it.
             */
            val OFF = 0
            val ON = 1
            if (isChecked) {
                // Checking a light marks it selected with status "0". Unchecking writes "a", a
                // value distinct from both "0" and "1".
                scheduleAddEditFragment.selectedAppliances!![position].applianceStatus = "0"
                holder.itemView.findViewById<ImageView>(R.id.light_image).tag =
                    ON
                holder.itemView.findViewById<TextView>(R.id.light_name).alpha =
                    1f
                holder.itemView.findViewById<ImageView>(R.id.light_image).alpha =
                    1f

            } else {
                holder.itemView.findViewById<ImageView>(R.id.light_image)
                    .setImageResource(
                        ThemeUtils.getResourceId(
                            R.attr.lightOffImage,
                            scheduleAddEditFragment.requireContext()
                        )
                    )
                holder.itemView.findViewById<ImageView>(R.id.light_image).tag =
                    OFF
                scheduleAddEditFragment.selectedAppliances!![position].applianceStatus = "a"
                holder.itemView.findViewById<TextView>(R.id.light_name).alpha =
                    0.3f
                holder.itemView.findViewById<ImageView>(R.id.light_image).alpha =
                    0.3f
            }
        }



        private fun bindLightClicked(
            holder: LightFanViewHolder,
            scheduleAddEditFragment: ScheduleAddEditFragment,
            position: Int,
            it: View
        ){

            val OFF = 0
            val ON = 1

            val isSelected = holder.itemView.findViewById<CheckBox>(R.id.light_checkbox)
                .isChecked


            // Tapping an unselected light first selects it and sets the tag to OFF. That first tap
            // always lands in the off branch and writes status "0".
            if (!isSelected) {
                holder.itemView.findViewById<CheckBox>(R.id.light_checkbox)
                    .isChecked = true
                holder.itemView.findViewById<ImageView>(R.id.light_image).tag =
                    OFF
            }

            // The tag holds the state the next tap will switch to, not the state shown. ON turns
            // the light on and writes status "1", then flips the tag to OFF.
            if (holder.itemView.findViewById<ImageView>(R.id.light_image).tag == ON
            ) {

                val image = holder.itemView.findViewById<ImageView>(
                    R.id.light_image
                )
                image.setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.lightOnImage,
                        scheduleAddEditFragment.requireContext()
                    )
                )
                holder.itemView.findViewById<ImageView>(R.id.light_image).tag =
                    OFF
                scheduleAddEditFragment.selectedAppliances!![position].applianceStatus = "1"

            } else {
                val image = holder.itemView.findViewById<ImageView>(
                    R.id.light_image
                )
                image.setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.lightOffImage,
                        scheduleAddEditFragment.requireContext()
                    )
                )

                holder.itemView.findViewById<ImageView>(R.id.light_image).tag =
                    ON

                scheduleAddEditFragment.selectedAppliances!![position].applianceStatus = "0"
            }
        }

       private fun bindRedLightClicked(
            holder: LightFanViewHolder,
            scheduleAddEditFragment: ScheduleAddEditFragment,
            position: Int,
            it: View
        ){

            val OFF = 0
            val ON = 1

            val isSelected =
                holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox)
                    .isChecked


            // Tapping an unselected red light selects it with the tag set to ON. The first tap
            // therefore takes the off branch: the seek bar goes to 0 and the status to
            // "0,000,000,000".
            if (!isSelected) {
                holder.itemView.findViewById<CheckBox>(R.id.red_light_checkbox)
                    .isChecked = true
                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag =
                    ON
            }

            // Unlike the other handlers, this tag records the state now shown. A tap on OFF turns
            // the red light on.
            if (holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag == OFF
            ) {

                val image = holder.itemView.findViewById<ImageView>(
                    R.id.red_light_image
                )
                image.setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.lightOnImage,
                        scheduleAddEditFragment.requireContext()
                    )
                )
                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag =
                    ON

                // Turning on starts at the lowest nonzero progress of 1. The percent text is
                // derived from that same progress value, so the two stay in step.
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 1
                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text =
                    RedLightPercentCalculator().convertProgressToPercentRedLight(1).toString()
                // "1,000,000,000" and "0,000,000,000" are the only two status strings this handler
                // writes, for on and off.
                scheduleAddEditFragment.selectedAppliances!![position].applianceStatus = "1,000,000,000"


            } else {
                val image = holder.itemView.findViewById<ImageView>(
                    R.id.red_light_image
                )
                image.setImageResource(
                    ThemeUtils.getResourceId(
                        R.attr.lightOffImage,
                        scheduleAddEditFragment.requireContext()
                    )
                )
                holder.itemView.findViewById<AppCompatSeekBar>(R.id.red_light_seekbar).progress = 0
                holder.itemView.findViewById<ImageView>(R.id.red_light_image).tag =
                    OFF
                holder.itemView.findViewById<TextView>(R.id.red_light_percent_text).text = "0"
                scheduleAddEditFragment.selectedAppliances!![position].applianceStatus = "0,000,000,000"

            }


        }


       private fun bindPowerCheckChanged(
            scheduleAddEditFragment: ScheduleAddEditFragment,
            position: Int,
            holder: LightFanViewHolder,
            buttonView: CompoundButton,
            isChecked: Boolean
        ){

            val OFF = 0
            val ON = 1

            if (isChecked) {
                // Selecting a power module starts it at status "0". Deselecting writes "a" and
                // dims its name and image to 0.3 alpha.
                scheduleAddEditFragment.selectedAppliances!![position].applianceStatus = "0"
                holder.itemView.findViewById<ImageView>(R.id.power_image).tag =
                    ON
                holder.itemView.findViewById<TextView>(R.id.power_name).alpha =
                    1f
                holder.itemView.findViewById<ImageView>(R.id.power_image).alpha =
                    1f

            } else {
                holder.itemView.findViewById<ImageView>(R.id.power_image)
                    .setImageResource(
                        GetPowerModuleImageResFromTypeAndStatus().getPowerImage(
                            scheduleAddEditFragment.selectedAppliances!![position].powerModuleType, "0",
                            scheduleAddEditFragment.requireContext()
                        )
                    )
                holder.itemView.findViewById<ImageView>(R.id.power_image).tag =
                    OFF
                scheduleAddEditFragment.selectedAppliances!![position].applianceStatus = "a"
                holder.itemView.findViewById<TextView>(R.id.power_name).alpha =
                    0.3f
                holder.itemView.findViewById<ImageView>(R.id.power_image).alpha =
                    0.3f
            }
        }

        private fun bindPowerClicked(
            holder: LightFanViewHolder,
            scheduleAddEditFragment: ScheduleAddEditFragment,
            position: Int,
            it: View
        ){

            val OFF = 0
            val ON = 1

            val isSelected = holder.itemView.findViewById<CheckBox>(R.id.power_checkbox)
                .isChecked


            // A first tap selects the module with the tag set to OFF, so it lands in the off
            // branch.
            if (!isSelected) {
                holder.itemView.findViewById<CheckBox>(R.id.power_checkbox)
                    .isChecked = true
                holder.itemView.findViewById<ImageView>(R.id.power_image).tag =
                    OFF
            }

            // The status is chosen in the branch and written once below. The power image is picked
            // by the module's powerModuleType together with that status.
            var status = ""
            if (holder.itemView.findViewById<ImageView>(R.id.power_image).tag == ON
            ) {

                val image = holder.itemView.findViewById<ImageView>(
                    R.id.power_image
                )
                image.setImageResource(
                    GetPowerModuleImageResFromTypeAndStatus().getPowerImage(
                        scheduleAddEditFragment.selectedAppliances!![position].powerModuleType, "1",
                        scheduleAddEditFragment.requireContext()
                    )
                )

                holder.itemView.findViewById<ImageView>(R.id.power_image).tag =
                    OFF
                status = "1"

            } else {
                val image = holder.itemView.findViewById<ImageView>(
                    R.id.power_image
                )
                image.setImageResource(
                    GetPowerModuleImageResFromTypeAndStatus().getPowerImage(
                        scheduleAddEditFragment.selectedAppliances!![position].powerModuleType, "0",
                        scheduleAddEditFragment.requireContext()
                    )
                )
                holder.itemView.findViewById<ImageView>(R.id.power_image).tag =
                    ON

                status = "0"

            }
            scheduleAddEditFragment.selectedAppliances!![position].applianceStatus = status
        }


    }

}
