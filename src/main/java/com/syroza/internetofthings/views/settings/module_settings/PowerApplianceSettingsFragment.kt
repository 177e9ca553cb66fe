/*
 * Edits one power-module appliance: its name, its type (picked with left and right arrows over a
 * fixed list) and, for serial numbers containing "zdp", a relative-schedule duration stepped in
 * fives. Saving writes name and type to DatabaseManager through databaseOperation. A changed
 * duration is different: it is first sent to the device as a shadow "desired" message. A
 * ResponseTimer waits ten seconds, resends once, then reports failure. A matching refreshList
 * callback cancels the wait and saves the data, duration included. onResume registers the IoT and
 * tab-switch listeners and onPause removes them. onDestroy pushes the edited name and type back
 * into HomeFragment's cached room list and restores the caller's toolbar.
 */
package com.syroza.internetofthings.views.settings.module_settings

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.Group
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.aws.SendMessageUsingIot
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.BatchOperationController
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.tcp.MakeTcpMessage
import com.syroza.internetofthings.utility.AfterTextWatcher
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.Constants
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.ValidationUtil
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.utility.toNoSpaceLower
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.homecontrol.HomeFragment
import com.google.android.material.textfield.TextInputEditText
import net.cachapa.expandablelayout.ExpandableLayout
import java.util.Locale

class PowerApplianceSettingsFragment : Fragment(), CallbackForUI {

    /**
     * The order of this array is the order the arrows walk through, and currentTypeIndex points
     * into it. Each entry is also used upper-cased as a key into Constants.powerLargeImageMap.
     */
    private val mPowerTypesArray =
        arrayOf(
            "GEYSER",
            "AC MAINS",
            "HALOGEN LIGHT",
            "DISPLAY LIGHT",
            "GARDEN LIGHT",
            "REFRIGERATOR",
            "WATER MOTOR"
        )
    private var mApplianceId: String? = null
    /**
     * Loaded from the database in onCreateView and edited in place by databaseOperation. onDestroy
     * reads it to update HomeFragment's cached list.
     */
    private var mApplianceData: ApplianceData =
        ApplianceData()
    /**
     * Comes from the required "callFrom" argument. The value "ControlRoomInnerFragment" changes
     * which menu items are hidden here and restored in onDestroy. "CombinedModule" changes the
     * title set on destroy.
     */
    private var fromWhere = ""
    private lateinit var db: DatabaseManager
    /**
     * Index of the type now shown in the title and image. The arrow listeners move it by one, and
     * databaseOperation saves the entry it points at.
     */
    private var currentTypeIndex = 0
    private var openSansLight: Typeface? = null
    /**
     * True only between sending a relative-schedule message and either its matching refreshList
     * response or the second timer expiry. refreshList ignores responses while it is false.
     */
    private var doesMsgSent = false
    /**
     * Retry state for ResponseTimer: "1st_TIME" after the first send, "2nd_TIME" after the one
     * resend, and "NA" once the wait has failed.
     */
    private var msgString = "NA"
    private var timerForResponse: ResponseTimer? = null
    private lateinit var mLoading: LoadingDialog


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_power_appliance_settings, container, false)

        // Both "callFrom" and "applianceId" are required here. The !! operators throw if either
        // argument is absent.
        fromWhere = requireArguments().getString("callFrom")!!
        setHasOptionsMenu(true)

        mApplianceId = arguments?.getString("applianceId")
        db = DatabaseManager(requireContext())
        mApplianceData = db.getAppliance(mApplianceId!!)
        // The lookup ignores case and returns -1 when the stored type is not in
        // mPowerTypesArray.
        currentTypeIndex = mPowerTypesArray.indexOfFirst { it.equals(mApplianceData.powerModuleType, ignoreCase = true) }

        openSansLight = ResourcesCompat.getFont(requireContext(), R.font.opensans_light)

        // Setting a listener makes the root view clickable. Taps on empty areas are consumed here
        // and do not reach views drawn underneath the fragment.
        view.setOnClickListener { }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only serial numbers containing "zdp" get the duration controls. Every other appliance
        // hides the whole group and never reaches the IoT path on save.
        if (mApplianceData.serialNumber.contains("zdp")) {

            requireView().findViewById<Group>(R.id.power_relative_group).visibility =
                View.VISIBLE

            // A stored duration that is empty, blank or "NA" counts as off: the switch is cleared,
            // the panel collapsed and the counter reset to the minimum of 5.
            if (mApplianceData.duration.isNotEmpty() && !mApplianceData.duration.isBlank() && mApplianceData.duration != "NA") {
                requireView().findViewById<SwitchCompat>(R.id.power_app_switch).isChecked =
                    true
                requireView().findViewById<ExpandableLayout>(R.id.power_relative_expandable)
                    .expand(false)

                requireView().findViewById<TextView>(R.id.power_app_duration_txt).text =
                    mApplianceData.duration
            } else {
                requireView().findViewById<SwitchCompat>(R.id.power_app_switch).isChecked =
                    false
                requireView().findViewById<ExpandableLayout>(R.id.power_relative_expandable)
                    .collapse(false)
                requireView().findViewById<TextView>(R.id.power_app_duration_txt).text = "5"
            }

        } else {
            requireView().findViewById<Group>(R.id.power_relative_group).visibility =
                View.GONE
        }


        requireView().findViewById<TextView>(R.id.power_module_settings_title).typeface =
            openSansLight

        // This name marks a placeholder appliance. The name field starts empty and the type
        // defaults to the first entry of powerLargeImageMap, with currentTypeIndex moved to that
        // key's position in mPowerTypesArray.
        if (mApplianceData.applianceName == "#%@delete") {
            requireView().findViewById<TextInputEditText>(R.id.appliance_name_field)
                .setText("")
            val map = Constants.powerLargeImageMap.entries.toList()[0]

            requireView().findViewById<TextView>(R.id.power_module_settings_title).text =
                map.key
            currentTypeIndex = mPowerTypesArray.indexOf(map.key)
            setImageAttr(
                requireView().findViewById<ImageView>(R.id.power_module_type_image),
                map.value
            )

        } else {
            requireView().findViewById<TextInputEditText>(R.id.appliance_name_field)
                .setText(mApplianceData.applianceName)
            requireView().findViewById<TextView>(R.id.power_module_settings_title).text =
                mApplianceData.powerModuleType

            val pm = mApplianceData.powerModuleType
            val pmImage = pm.toUpperCase(Locale.getDefault())
            Log.e("pm==","pm Image = $pmImage")
            // The stored type is upper-cased before the map lookup. The !! throws if the
            // upper-cased type is not a key of powerLargeImageMap.
            setImageAttr(
                requireView().findViewById<ImageView>(R.id.power_module_type_image),
                Constants.powerLargeImageMap[mApplianceData.powerModuleType.toUpperCase(Locale.getDefault())]!!
            )
        }

        // Every edit revalidates the name, so the error label updates live before Save is pressed.
        requireView().findViewById<TextInputEditText>(R.id.appliance_name_field)
            .addTextChangedListener(object : AfterTextWatcher() {
                override fun afterTextChanged(s: Editable) {
                    validateData()
                }
            })

        // Hides the arrow that would step past either end of mPowerTypesArray. Index 0 hides the
        // left arrow, and index 6 (size 7 minus 1) hides the right.
        if (currentTypeIndex == 0) {
            requireView().findViewById<ImageView>(R.id.power_module_left_icon).visibility =
                View.GONE
        } else if (currentTypeIndex == mPowerTypesArray.size - 1) {
            requireView().findViewById<ImageView>(R.id.power_module_right_icon).visibility =
                View.GONE
        }

        setUpPowerModuleLeftListener()
        setUpPowerModuleRightListener()

        requireView().findViewById<SwitchCompat>(R.id.power_app_switch)
            .setOnCheckedChangeListener { _, isChecked ->

                if (isChecked) {
                    requireView().findViewById<ExpandableLayout>(R.id.power_relative_expandable)
                        .expand(true)

                    val expandableLayout =
                        requireView().findViewById<ExpandableLayout>(R.id.power_relative_expandable)

                    // On each animation update this scrolls down by the panel height times the
                    // expansion fraction, so the newly opened controls come into view.
                    expandableLayout.setOnExpansionUpdateListener { expansionFraction, _ ->
                        requireView().findViewById<ScrollView>(R.id.power_app_scroll_view)
                            .scrollBy(0, (expandableLayout.height * expansionFraction).toInt())
                    }
                } else {
                    requireView().findViewById<ExpandableLayout>(R.id.power_relative_expandable)
                        .collapse(true)
                    requireView().findViewById<TextView>(R.id.power_app_duration_txt).text =
                        "5"
                }
            }

        // Each tap replaces the counter text with getDurationValue's result. The counter therefore
        // only ever holds multiples of 5 once it starts at 5 or a stored multiple.
        requireView().findViewById<ImageView>(R.id.power_app_minus).setOnClickListener {
            val durationTime = getDurationValue("MINUS")
            requireView().findViewById<TextView>(R.id.power_app_duration_txt).text =
                durationTime
        }

        requireView().findViewById<ImageView>(R.id.power_app_plus).setOnClickListener {
            val durationTime = getDurationValue("PLUS")
            requireView().findViewById<TextView>(R.id.power_app_duration_txt).text =
                durationTime
        }

    }

    /**
     * Reads the counter as an integer. "PLUS" adds 5 and any other value subtracts 5, but never
     * below 5. For example, plus on 5 gives 10, minus on 15 gives 10, and minus on 10 gives 5.
     */
    private fun getDurationValue(whichButton: String): String {
        val txtValue =
            requireView().findViewById<TextView>(R.id.power_app_duration_txt).text.toString()
                .toInt()
        return if (whichButton == "PLUS") {
            (txtValue + 5).toString()
        } else {
            // The strict comparison clamps at the floor: 10 − 5 = 5 is not greater than 5, so the
            // else branch returns 5 as well.
            if (txtValue - 5 > 5) {
                (txtValue - 5).toString()
            } else 5.toString()
        }
    }

    /**
     * Steps one type back. It hides the left arrow on reaching index 0, re-shows the right arrow,
     * then updates the image and title from the new index.
     */
    private fun setUpPowerModuleLeftListener() {
        requireView().findViewById<ImageView>(R.id.power_module_left_icon)
            .setOnClickListener {
                currentTypeIndex--

                if (currentTypeIndex == 0) {
                    requireView().findViewById<ImageView>(R.id.power_module_left_icon).visibility =
                        View.GONE
                }

                if (currentTypeIndex < mPowerTypesArray.size - 1) {
                    requireView().findViewById<ImageView>(R.id.power_module_right_icon).visibility =
                        View.VISIBLE
                }

                setImageAttr(
                    requireView().findViewById<ImageView>(R.id.power_module_type_image),
                    Constants.powerLargeImageMap[mPowerTypesArray[currentTypeIndex]]!!
                )
                requireView().findViewById<TextView>(R.id.power_module_settings_title).text =
                    mPowerTypesArray[currentTypeIndex]
            }
    }

    @SuppressLint("DefaultLocale")
    private fun setUpPowerModuleRightListener() {
        requireView().findViewById<ImageView>(R.id.power_module_right_icon)
            .setOnClickListener {
                // Mirror of the left listener. On reaching the last index the right arrow is
                // hidden. Any index above 0 re-shows the left arrow before the image and title
                // change.
                currentTypeIndex++

                if (currentTypeIndex == mPowerTypesArray.size - 1) {
                    requireView().findViewById<ImageView>(R.id.power_module_right_icon).visibility =
                        View.GONE
                }

                if (currentTypeIndex > 0) {
                    requireView().findViewById<ImageView>(R.id.power_module_left_icon).visibility =
                        View.VISIBLE
                }

                Log.d(
                    "PowerModuleType",
                    "Current : ${mPowerTypesArray[currentTypeIndex]}"
                )
                Log.d("PowerModuleType", "All : ${Constants.powerLargeImageMap}")
                setImageAttr(
                    requireView().findViewById<ImageView>(R.id.power_module_type_image),
                    Constants.powerLargeImageMap[mPowerTypesArray[currentTypeIndex].toUpperCase()]!!
                )
                requireView().findViewById<TextView>(R.id.power_module_settings_title).text =
                    mPowerTypesArray[currentTypeIndex]
            }
    }

    /**
     * Passed to HomeActivity in onResume as the tab-switch check. A missing left-arrow view allows
     * the switch; otherwise the switch is allowed unless hasDataChanged reports changes.
     */
    private fun shouldSwitchTab(): Boolean {
        val leftArrow = requireView().findViewById<ImageView?>(R.id.power_module_left_icon)
        if (leftArrow == null) return true

        Log.d("SwitchTabLog", "Switch tab called in power appliance settings")

        return !hasDataChanged()
    }

    private fun hasDataChanged(): Boolean {
        val applianceName =
            requireView().findViewById<TextInputEditText>(R.id.appliance_name_field).text.toString().trim()

        // Returns true only when all three hold: the index is valid, the selected type differs
        // from the stored one, and the trimmed name differs from the stored name.
        return currentTypeIndex != -1 &&
                mApplianceData.powerModuleType != mPowerTypesArray[currentTypeIndex] &&
                mApplianceData.applianceName != applianceName
    }

    /**
     * Returns whether the trimmed name may be saved and shows or hides the error label to match. A
     * name that passes ValidationUtil must also not already exist in the appliance's room,
     * compared in no-space lowercase form.
     */
    private fun validateData(): Boolean {
        val applianceName =
            requireView().findViewById<TextInputEditText>(R.id.appliance_name_field).text.toString().trim()
        if (ValidationUtil.validateApplianceName(applianceName)) {
            if (!db.doesApplianceNameExistInRoom(
                    applianceName.toNoSpaceLower(),
                    mApplianceData.applianceId, mApplianceData.roomId,true
                )
            ) {
                requireView().findViewById<TextView>(R.id.appliance_name_error).visibility =
                    View.INVISIBLE
                return true
            } else {
                requireView().findViewById<TextView>(R.id.appliance_name_error).text =
                    getString(
                        R.string.appliance_already_exist_in_room,
                        applianceName,
                        db.getRoomNameFromRoomId(mApplianceData.roomId)
                    )
                requireView().findViewById<TextView>(R.id.appliance_name_error).visibility =
                    View.VISIBLE
                return false
            }
        } else {
            // The message for a name that fails validation depends on length. Fewer than 3
            // characters gets the minimum-length text, and anything longer gets the generic
            // invalid-name text.
            if (applianceName.length < 3) {
                requireView().findViewById<TextView>(R.id.appliance_name_error).setText(R.string.enter_atleast_3_characters)
            } else {
                requireView().findViewById<TextView>(R.id.appliance_name_error).setText(R.string.invalid_name)
            }
            requireView().findViewById<TextView>(R.id.appliance_name_error).visibility =
                View.VISIBLE
            return false
        }
    }

    /**
     * Compares the on-screen duration with the stored one, treating a cleared switch and a blank
     * stored value both as "NA". For example, stored "10" with the switch on showing "15" gives
     * (true, "15"); stored "" with the switch off gives (false, "NA").
     */
    private fun isDurationChange(): Pair<Boolean,String> {
        val newDuration : String = if (requireView().findViewById<SwitchCompat>(R.id.power_app_switch).isChecked)
            requireView().findViewById<TextView>(R.id.power_app_duration_txt).text.toString()
        else "NA"

        val oldDuration = mApplianceData.duration.ifBlank { "NA" }
        val isChange = (oldDuration != newDuration)
        return Pair(isChange,newDuration)
    }


    /**
     * Persists only after validateData passes. Name and type are each written only when they
     * differ from mApplianceData. Duration is written only for the "refreshList" call, which comes
     * after the device has answered a schedule message.
     */
    private fun databaseOperation(whichCall: String) {
        if (validateData()) {
            val name =
                requireView().findViewById<TextInputEditText>(R.id.appliance_name_field).text.toString().trim()
            var isChange = 0

            if (mApplianceData.applianceName != name) {
                mApplianceData.applianceName = name
                db.updateApplianceName(mApplianceData.applianceId, name)
                db.updateFlagForAppliance(mApplianceData.applianceId, 1, '1')
                isChange = 1
            }

            if (mApplianceData.powerModuleType != mPowerTypesArray[currentTypeIndex]) {
                mApplianceData.powerModuleType = mPowerTypesArray[currentTypeIndex]
                db.updatePowerModuleType(
                    mApplianceData.applianceId,
                    mPowerTypesArray[currentTypeIndex]
                )
                isChange = 1
            }

            // Read on every call but used only in the "refreshList" branch. A plain save with "NA"
            // leaves the stored duration untouched.
            val duration: String = if (requireView().findViewById<SwitchCompat>(R.id.power_app_switch).isChecked)
                requireView().findViewById<TextView>(R.id.power_app_duration_txt).text.toString()
            else "NA"

            if (whichCall == "refreshList") {
                mApplianceData.duration = duration
                db.updateApplianceDuration(mApplianceData.applianceId, duration)
                db.updateFlagForAppliance(mApplianceData.applianceId, 2, '1')
                isChange = 1
            }

            // Any write marks appliancesData for the download status, sets the flag for this
            // serial number and starts the batch add through BatchOperationController. The
            // snackbar appears only in that case.
            if (isChange == 1) {
                val downloadStatus = DownloadStatusStringUtil()
                downloadStatus.updateDownloadStatus(db, arrayListOf("appliancesData"))

                db.updateFlagForApplianceSerialNumber(mApplianceData.serialNumber, 0, '1')
                BatchOperationController(requireActivity().applicationContext).performBatchToAddAppliance()

                (activity as HomeActivity?)?.showSnackBar(getString(R.string.appliance_saved_successfully))
            }

            Log.e("zdp==", " popBackStack()")
        }
    }

    /**
     * Pairs with onResume: the UI listener registered under the same key and the tab-switch check
     * are removed whenever the fragment leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        if (mApplianceData.serialNumber.contains("zdp")) {
            AWSSubscriptionAndFeedback(requireContext()).removeListenersForUI("PowerApplianceSettingsFragment")

        }
        (activity as HomeActivity?)?.setSwitchTabListener(null)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.scene_save_menu, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // From ControlRoomInnerFragment the four room-edit items and the done item are hidden in
        // this menu. Otherwise the force-local item is taken from HomeActivity's toolbar menu.
        // Either chosen item ends up hidden below.
        val forceLocalItem = if (fromWhere == "ControlRoomInnerFragment") {
            menu.findItem(R.id.menu_room_change_order)?.isVisible = false
            menu.findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = false
            menu.findItem(R.id.menu_room_edit_fav_scene)?.isVisible = false
            menu.findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = false
            (menu.findItem(R.id.menu_room_done))
        } else {
            (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.force_local_item)
        }

        forceLocalItem?.isVisible = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_save_scene) {

            // For "zdp" serials, an unchanged duration saves name and type directly. A changed
            // duration first goes to the device, and saving is deferred to refreshList.
            if (mApplianceData.serialNumber.contains("zdp")) {

                val (isDurationChange,newDuration) = isDurationChange()
                if (isDurationChange) {
                    Log.e("zdp==","PowerApplianceSettingsFragment DURATION CHANGE oldDuration = ${mApplianceData.duration}  newDuration = $newDuration send relative schedule message")

                    val zbseqListStr = db.getZbseqFromSerialNumber(mApplianceData.serialNumber)
                    // "NA" from the database means no ZBSEQ list is stored for this serial number.
                    // In that branch nothing is saved and no loading dialog is shown.
                    if (zbseqListStr != "NA") {

                        Log.e("zdp==","PowerApplianceSettingsFragment Database zbseq = $zbseqListStr")
                        val zbseqList = zbseqListStr.substringAfter(":").split(",")

                        val applianceType = mApplianceData.applianceType
                        // The appliance type must appear in the comma list after "ZBSEQ:" in the
                        // database, and its position names the schedule slot. For "ZBSEQ:a,b,c" and
                        // type "b", applianceVal is "Rschedule1".
                        if (zbseqList.contains(applianceType)) {

                            // The dialog stays up until refreshList cancels it or the second timer
                            // expiry dismisses it in showUpdateFailure.
                            mLoading = LoadingDialog(requireContext(),R.string.please_wait)
                            mLoading.show()

                            //------ get applianceVal like Rschedule1.
                            val applianceVal = "Rschedule" + zbseqList.indexOf(applianceType)

                            var msg = "NA"
                            // With the switch off, newDuration is "NA" and msg stays "NA", so the
                            // message carries "<NA>" in place of a duration.
                            if (newDuration != "NA") {
                                val secondDuration = newDuration.toInt()
                                var hour = 0
                                var minutes = secondDuration
                                // Splits the value into whole hours and the remainder. For
                                // example, 75 gives hour 1 and minutes 15, and 45 gives hour 0 and
                                // minutes 45.
                                if(secondDuration >= 60){
                                    hour =  secondDuration/60
                                    minutes = secondDuration - hour*60
                                }
                                // Each part is zero-padded to two digits after a leading "1". 75
                                // gives "10115", which is joined by "#%" to the relative-schedule
                                // text from MakeTcpMessage.
                                val durationWithOnOff = "1" + String.format("%02d%02d", hour,minutes)
//------ initialize with 0.
                                msg = durationWithOnOff+"#%" + MakeTcpMessage().getTcpMessageForRelativeSchedule(mApplianceData.serialNumber,"0",db,mApplianceData.applianceId)
                            }
                            // This is the device shadow's desired state with the key SAVR. For
                            // slot Rschedule1 the value reads "[Rschedule1]<...>", where the angle
                            // brackets hold msg.
                            val relativeScheduleMsg = "{\"state\":{\"desired\":{\"SAVR\":\"[" + applianceVal + "]<" + msg + ">\"}}}"
                            Log.e("zdp==","relativeScheduleMsg = $relativeScheduleMsg")
                            SendMessageUsingIot().sendIotMessage(requireContext(),mApplianceData.serialNumber,relativeScheduleMsg)

                            // These two assignments arm the retry cycle. ResponseTimer resends
                            // once while msgString is "1st_TIME", and refreshList acts only while
                            // doesMsgSent is true.
                            msgString = "1st_TIME"
                            doesMsgSent = true

                            checkAndStartResponseTimer(relativeScheduleMsg)
                        }else{
                            Log.e("Exception","PowerApplianceSettingsFragment $applianceType NOT FOUND IN $zbseqList")
                        }

                    } else {
                        Log.e("zdp==","PowerApplianceSettingsFragment ZBSEQ NOT FOUND IN DB zbseqDB = $zbseqListStr")

                        // Only when the connection status equals 2 does it request the shadow and
                        // send a PING desired state. The user must press Save again afterwards.
                        if (AWSConnectionClassWithFeedback.statusIOTconnection == 2){
                            AWSSubscriptionAndFeedback(context).getShadow(mApplianceData.serialNumber)
                            SendMessageUsingIot().sendIotMessage(requireContext(),mApplianceData.serialNumber,"{\"state\":{\"desired\":{\"PING\":\"pingstat\"}}}")
                        }
                    }
                } else {
                    Log.e("zdp==","PowerApplianceSettingsFragment NO CHANGE IS DURATION SAVE DATA..")
                    databaseOperation("NA")
                }
            } else {
                databaseOperation("NA")
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Registration is keyed by the fragment's name, matching the removal in onPause. Only
     * registered fragments receive refreshList calls for "zdp" devices.
     */
    override fun onResume() {
        super.onResume()
        activity?.title = resources.getString(R.string.power_module)

        if (mApplianceData.serialNumber.contains("zdp")) {
            AWSSubscriptionAndFeedback(requireContext()).addListenerForUI("PowerApplianceSettingsFragment",this)
        }

        (activity as HomeActivity?)?.setSwitchTabListener { shouldSwitchTab() }
    }

    /**
     * Cancelling the timer here stops onFinish from resending or calling requireContext after the
     * fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        timerForResponse?.cancel()

        if (fromWhere == "ControlRoomInnerFragment") {

            val menu =
                (activity as HomeActivity).centerTitleToolbar?.menu
            menu?.findItem(R.id.menu_room_change_order)?.isVisible = true
            menu?.findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = true
            menu?.findItem(R.id.menu_room_edit_fav_scene)?.isVisible = true
            menu?.findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = true
            menu?.findItem(R.id.menu_room_done)?.isVisible = false

            // The argument key read here is "ApplianceName". Its value decides between the
            // home-power and room-control titles.
            val callFrom = arguments?.getString("ApplianceName") ?: ""
            if (callFrom == "HomeFragment") {
                activity?.title = getString(R.string.home_power)
            } else {
                activity?.title = getString(R.string.room_control)
            }

            // These three indexes locate the appliance inside HomeFragment.allRoomsArrList. The
            // cached entry gets the edited name and type without a reload, and the element there
            // must be an ApplianceData or the cast throws.
            val position = requireArguments().getInt("position")
            val powerGroupPos = requireArguments().getInt("powerGroupPos")
            val powerAppPos = requireArguments().getInt("powerAppPos")

            val name = mApplianceData.applianceName
            val powerModuleType = mApplianceData.powerModuleType

            (HomeFragment.allRoomsArrList[position].applTypeArrayList[powerGroupPos].applianceDetailList[powerAppPos] as ApplianceData).applianceName =
                name
            (HomeFragment.allRoomsArrList[position].applTypeArrayList[powerGroupPos].applianceDetailList[powerAppPos] as ApplianceData).powerModuleType =
                powerModuleType

            // Returns the caller's "allMapKey" through onActivityResult with RESULT_OK, but only
            // when a target fragment was set.
            val allMapKey = requireArguments().getString("allMapKey")
            val intent = Intent()
            intent.putExtra("allMapKey", allMapKey)
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
        } else {
            activity?.title = if (fromWhere == "CombinedModule") {
                db.getDeviceNameForSerialNumber(mApplianceData.serialNumber)
            } else {
                getString(R.string.module_setting)
            }
        }
    }

    /**
     * Single-shot wait for the device's answer. With interval equal to duration only onFinish
     * matters, and onTick does nothing.
     */
    inner class ResponseTimer(millisInFuture: Long, countDownInterval: Long,val relativeScheduleMsg : String) :
        CountDownTimer(millisInFuture, countDownInterval){

        override fun onFinish() {

            // The first expiry resends the same message and starts a fresh ten-second timer. The
            // second expiry gives up, clears the sent state and shows an error alert.
            if(msgString == "1st_TIME"){

                msgString = "2nd_TIME" // only resend once
                Log.e("zdp==","response not receive Now send message again..")
                SendMessageUsingIot().sendIotMessage(requireContext(),mApplianceData.serialNumber,relativeScheduleMsg)
                checkAndStartResponseTimer(relativeScheduleMsg)

            }else{
                Log.e("zdp==","Failed to save relative schedule TIMER FINISH")
                msgString = "NA"
                doesMsgSent = false

                requireActivity().runOnUiThread {
                    showUpdateFailure()
                }
            }
        }

        override fun onTick(millisUntilFinished: Long) {}

        private fun showUpdateFailure() {
            mLoading.dismiss()

            AlertManager.showOkAlert(
                requireContext(),
                R.string.error,
                R.string.failed_to_update_settings_please_try_again
            )
        }
    }

    private fun checkAndStartResponseTimer(relativeScheduleMsg : String) {
        // Each call replaces the field with a new timer. Only the latest one can be cancelled by
        // refreshList or onDestroy.
        timerForResponse = ResponseTimer(10_000,10_000, relativeScheduleMsg = relativeScheduleMsg)
        timerForResponse?.start()
    }

    /**
     * Called by AWSSubscriptionAndFeedback for incoming device data. Only a "zdp" serial equal to
     * this appliance's, arriving while a message is pending, completes the save.
     */
    override fun refreshList(serialNumber: String?, data: String?) {
        Log.e("zdp==", "refreshList PowerApplianceSettingsFragment response = $data")

        if (serialNumber!!.contains("zdp") && serialNumber == mApplianceData.serialNumber) {

            if (doesMsgSent) {
                doesMsgSent = false
                mLoading.cancel()
                timerForResponse?.cancel()

                // Runs databaseOperation("refreshList"), so the duration is written together with
                // any name or type change. The UI thread is used because the save reads views and
                // shows a snackbar.
                requireActivity().runOnUiThread {
                    databaseOperation("refreshList")
                }
            }
        }
    }

    override fun subscribeStatus() {}
    override fun connectionStatus(statusConnection: Int) {}
}
