/*
 * Lets the user create a guest or edit an existing one, with a name, email, mobile number,
 * validity date and a set of appliances picked room by room, and then pushes the result through a
 * chain of remote calls. In edit mode the guest is first fetched remotely while Timer1 runs for
 * five seconds, and loadUI then fills the form from the local database; in add mode the validity
 * defaults to today's date. The room choices live in selectedRooms and selectedRoomPositions, and
 * the nested RoomListAdapter, ApplianceGroupAdapter and ApplianceAdapter render them, storing each
 * tick in ApplianceData.progress and mirroring it in guestDevicesArr. saveGuest validates the
 * form, builds the comma-separated device list, then runs updateGuestToDynamoDb, fetchVerification
 * and updateVerificationTable in turn, while Timer2 gives that chain ten seconds before showing an
 * error. The last step shows the credentials dialog, and its OK button pops the fragment.
 */
package com.syroza.internetofthings.views.guest

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.schedulers.Schedulers

import io.reactivex.Observable

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.FetchGuestSingleEntry
import com.syroza.internetofthings.dynamoDbOperations.FetchVerificationTable
import com.syroza.internetofthings.dynamoDbOperations.InstantUpdateGuestData
import com.syroza.internetofthings.dynamoDbOperations.UpdateVerificationTable
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.GuestData
import com.syroza.internetofthings.models.RoomApplianceGroup
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.Constants
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.EMailSender
import com.syroza.internetofthings.utility.GetCurrentTimeFromInternet
import com.syroza.internetofthings.utility.KeyboardUtil
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.ValidationUtil
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.utility.setUpWithClearField
import com.syroza.internetofthings.utility.showInvalidRoomSelectionDialog
import com.syroza.internetofthings.utility.toSentenceCase
import com.syroza.internetofthings.views.customviews.BoxDialog
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.scene.StringListAdapter
import com.google.android.material.textfield.TextInputEditText
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_add_new_guest.*
import net.cachapa.expandablelayout.ExpandableLayout

/**
 * A single fragment serves both modes, and the "callFrom" argument chooses between them. The value
 * "editGuest" means edit, and any other value means add.
 */
class AddNewGuestFragment : Fragment() {

    private lateinit var addGuestView: View
    private lateinit var databaseManager: DatabaseManager
    /**
     * Holds the full-screen room picker from showRoomListDialog. Its Done handler dismisses it
     * through this field.
     */
    private var dialog: Dialog? = null
    private var roomListAdapter: RoomListAdapter? = null
    /**
     * Every room with its appliance groups, loaded once in onViewCreated. Indices into this list
     * are the positions used by selectedRoomPositions and by the picker dialog.
     */
    private var roomsList = ArrayList<RoomApplianceGroup>()
    /**
     * Built in the same order as roomsList, so the room picker can show the name at index i for
     * the room at roomsList[i].
     */
    private var roomNames = ArrayList<String>()
    /**
     * The rooms currently shown as cards, one card per room, and the list that every adapter in
     * this fragment indexes into.
     */
    private var selectedRooms = ArrayList<RoomApplianceGroup>()
    /**
     * Indices into roomsList for the rooms in selectedRooms. The Done handler of the picker
     * compares these with the dialog's temporary set to find which rooms were added or removed.
     */
    private var selectedRoomPositions = mutableSetOf<Int>()
    private var mLoadingDalog: LoadingDialog? = null
    /**
     * In edit mode this holds the stored guest after loadUI. In add mode it is filled in by
     * saveGuest. It is also the record that gets uploaded and that SendEmailTask reads.
     */
    private var guestData: GuestData = GuestData()
    /**
     * Appliance ids that are ticked for the guest in edit mode. loadUI seeds it from the stored
     * guest, and the tick listeners keep it current without adding duplicates.
     */
    private var guestDevicesArr = ArrayList<String>()
    /**
     * Stays "NA" until onViewCreated reads the required "callFrom" argument.
     */
    private var callFrom = "NA"
    /**
     * Holds the sentinel "NA" until a password is generated. After that the same password is
     * reused if the user saves again after a failure.
     */
    private var guestPassword = "NA"
    /**
     * The comma-separated appliance id list to upload. checkIfRoomAssign rebuilds it from the
     * ticks, and checkIfDataChanged rebuilds it from guestDevicesArr.
     */
    private var guestDevices = "NA"
    private var timer1: CountDownTimer? = null
    private var timer2: CountDownTimer? = null
    private var isDataSynced = false
    private var isTimer1Running = false
    private var doesSetFirstTime = false
    /**
     * Epoch seconds as a string, which becomes the id of a new guest. Edit mode replaces it with
     * the "guestId" argument.
     */
    private var guestId = (System.currentTimeMillis() / 1000).toString()
    /**
     * Ids of the rooms that hold the edited guest's stored appliances. ApplianceAdapter uses it to
     * seed ticks from guestDevicesArr instead of from progress.
     */
    private val roomIdList = HashSet<String>()
    /**
     * Set by the room picker's Done handler when any room is added or removed. checkIfDataChanged
     * treats it as a change without looking further.
     */
    private var isRoomsChanged = false

    /**
     * Reports whether the form differs from guestData. It returns false only when the device set,
     * the name and the validity all match, and, outside edit mode, only when the chosen date is
     * also today's date. It fetches the current date through GetCurrentTimeFromInternet each time
     * it is called.
     */
    private fun checkIfDataChanged(): Boolean {
        // Until a save regenerates guestDevices, edit mode follows the ticks in guestDevicesArr.
        if (callFrom == "editGuest") {
            if (isRoomsChanged) return true
            guestDevices = guestDevicesArr.joinToString(",")
        }
        // The device comparison runs first, so a changed tick list counts as a change even when
        // the name and date are the same.
        if (!checkIfDevicesChange()) {
            if (guest_name_field.text.toString() == guestData.name) {

                val timeClient = GetCurrentTimeFromInternet()
                val currentDate = timeClient.getDate()

                if (callFrom == "editGuest" || currentDate == guest_valid_till_field.text.toString().trim()) {
                    if (guestData.validity == guest_valid_till_field.text.toString().trim()) {
                        return false
                    }
                }

            }
        }
        return true
    }

    /**
     * Compares the stored device list with guestDevices as lists, ignoring order. For example,
     * "a,b" against "b,a" gives sizes 2 and 2, every element cancels, and the result is false. For
     * "a,a" against "a,b", the second "a" finds no partner, one "b" is left over, and the result
     * is true. An empty string splits into one empty element, so "" against "" also returns false.
     */
    private fun checkIfDevicesChange(): Boolean {

        val existingDevices = guestData.guestDevices.split(",").toMutableList()
        // Each match removes one element from both lists. This copy lets the leftovers on the
        // stored side be counted without changing the list the loop is walking.
        val existingDevicesDup = mutableListOf<String>()
        existingDevicesDup.addAll(existingDevices)

        val newGuestDevices = guestDevices.split(",").toMutableList()

        // Lists of different lengths cannot match, so the element-by-element pass is skipped.
        if (existingDevices.size != newGuestDevices.size)
            return true

        existingDevices.forEach {
            if (newGuestDevices.contains(it)) {
                newGuestDevices.remove(it)
                existingDevicesDup.remove(it)
            }
        }
        if (newGuestDevices.size > 0 || existingDevicesDup.size > 0)
            return true
        return false
    }

    /**
     * The guest note is only visible while at least one room is selected, because
     * showRoomListDialog and loadUI both set it that way. This check therefore stands for "a room
     * was chosen". As a side effect it rebuilds guestDevices from the current ticks, and saveGuest
     * relies on that before it compares or uploads devices.
     */
    private fun checkIfRoomAssign(): Boolean {
        if (guest_note.visibility == View.VISIBLE) {
            guestDevices = generateGuestDevicesString()

            if (guestDevices.isNotEmpty())
                return true
            else {
                showOkAlertDialog(
                    context!!.getString(R.string.error),
                    context!!.getString(R.string.please_allocate_atleast_one_appliance)
                )
                return false
            }
        } else {
            showOkAlertDialog(
                context!!.getString(R.string.error),
                context!!.getString(R.string.please_allocate_atleast_one_room)
            )
            return false
        }
    }

    /**
     * Walks every selected room, every appliance group and every appliance, and collects the ids
     * of the ticked ones. For example, with ids "11" and "12" ticked the builder holds "11,12,",
     * and the trailing comma is removed to give "11,12". With nothing ticked the result is an
     * empty string.
     */
    private fun generateGuestDevicesString(): String {
        val deviceStringBuilder = StringBuilder()
        selectedRooms.forEach { room ->
            room.applianceGroups.forEach { appGrp ->
                appGrp.value.forEach { appliance ->
                    if (appliance.progress) {
                        deviceStringBuilder.append(appliance.applianceId)
                        deviceStringBuilder.append(",")
                    }
                }
            }
        }
        var devices = deviceStringBuilder.toString()
        if (devices.isNotEmpty() && devices[devices.length - 1] == ',') {
            devices = devices.substring(0, devices.length - 1)
        }
        return devices
    }

    /**
     * Builds the password from the first two and last two letters of the name, once whitespace is
     * removed and the name is lowercased, with four random digits between them, zero-padded. For
     * example, "Anna Lee" becomes "annalee", which could give "an0427ee". The name needs at least
     * two characters after the spaces are removed. validateNameOfGuest, which runs first, requires
     * four characters after trimming.
     */
    private fun genereateGuestPassword(): String {
        val name = guest_name_field.text.toString().trim().toLowerCase().replace("\\s".toRegex(), "")
        var frontHalf = name.substring(0, 2)
        val endHalf = name.substring(name.length - 2)
        val random = SecureRandom()

        val generatedForthDigit = String.format("%04d", random.nextInt(10000))

        return frontHalf + generatedForthDigit + endHalf
    }

    /**
     * Fills the edit form from the local guest record for guestId. It locks the name, email and
     * mobile fields, and rebuilds the room selection state from the stored appliance ids.
     */
    private fun loadUI() {

        val guestData = databaseManager.getGuestDataAsPerGuesId(guestId)
        guest_name_field.setText(guestData.name)
        guest_name_field.isFocusable = false
        guest_name_field.isClickable = false
        guest_email_field.setText(guestData.guestEmailId)
        guest_email_field.isFocusable = false
        guest_email_field.isClickable = false
        guest_mobile_field.setText(guestData.guestMobileNumber)
        guest_mobile_field.isFocusable = false
        guest_mobile_field.isClickable = false
        guest_valid_till_field.setText(guestData.validity)
        guest_note.visibility = View.VISIBLE

        // The stored list is split on commas, and each id is mapped to its room through the
        // database to find which rooms the guest already uses.
        guestDevicesArr = ArrayList(guestData.guestDevices.split(","))

        guestDevicesArr.forEach {
            val roomId = databaseManager.getRoomIdFromApplianceId(it)
            roomIdList.add(roomId)
        }
        // filter keeps the order of roomsList, so selectedRooms and selectedRoomPositions list the
        // rooms in the same order.
        selectedRooms = ArrayList(roomsList.filter { roomIdList.contains(it.roomId) })

        roomsList.forEachIndexed { index, roomApplianceGroup ->
            if (roomIdList.contains(roomApplianceGroup.roomId))
                selectedRoomPositions.add(index)
        }

        // This is assigned only after the lists are built. From here on it is the baseline that
        // the change checks compare against.
        this.guestData = guestData

        guest_rooms_list_rv.adapter = RoomListAdapter()
        roomListAdapter?.notifyDataSetChanged()
    }

    /**
     * The 100 ms delay lets the credentials dialog dismiss before the back stack is popped. The
     * target fragment receives RESULT_OK so it can react to the saved guest.
     */
    private fun navigateBack() {
        Handler().postDelayed({
            targetFragment?.onActivityResult(
                targetRequestCode,
                Activity.RESULT_OK, Intent()
            )
            KeyboardUtil.dismissKeyboard(activity!!)
            fragmentManager!!.popBackStack()
        }, 100)
    }

    /**
     * Both modes validate the fields, then call checkIfRoomAssign, which also refreshes
     * guestDevices. Edit mode uploads only what changed. Add mode always uploads, but asks for
     * confirmation first when the validity date is today.
     */
    private fun saveGuest() {
        KeyboardUtil.dismissKeyboard(activity!!)
        if (callFrom == "editGuest") {
            if (validateGuestData()) {
                if (checkIfRoomAssign()) {
                    // These are three flag characters. Index 1 becomes '1' when the validity
                    // changes and index 2 becomes '1' when the devices change. For example,
                    // changing only the date gives "010", and changing only the ticks gives "001".
                    val guestFlagStatus = StringBuilder("000")
                    var didFlagValueSet = false

                    if (guestData.validity != guest_valid_till_field.text.toString().trim()) {
                        guestFlagStatus.setCharAt(1, '1')
                        didFlagValueSet = true
                        guestData.validity = guest_valid_till_field.text.toString().trim()
                    }

                    // This must run before guestData.guestDevices is overwritten below, because it
                    // compares the stored list with the newly built guestDevices.
                    if (checkIfDevicesChange()) {
                        guestFlagStatus.setCharAt(2, '1')
                        didFlagValueSet = true
                    }

                    Log.e(
                        "dev==",
                        " existingDevices = ${guestData.guestDevices} newGuestDevices = $guestDevices"
                    )

                    if (didFlagValueSet) {
                        guestData.guestDevices = guestDevices
                        guestData.flagStatus = guestFlagStatus.toString()
                        Log.e(
                            "guestData==",
                            " guestId = ${guestData.guestId} guestName = ${guestData.name} emailId = ${guestData.guestEmailId} mobileNumber = ${guestData.guestMobileNumber} validity = ${guestData.validity} devices = ${guestData.guestDevices} flagStatus = ${guestData.flagStatus}"
                        )
                        mLoadingDalog = LoadingDialog(
                            context!!,
                            R.string.updating_guest
                        )
                        mLoadingDalog!!.show()
                        updateGuestToDynamoDb(guestData)
                        timer2?.cancel()
                        // Timer2 only counts down ten seconds. If updateVerificationTable does not
                        // cancel it first, onFinish shows a generic error.
                        timer2 = Timer2(10000, 10000)
                        timer2!!.start()

                        // The email is sent only when the validity changed, and it starts right
                        // after the upload is started, not after the upload succeeds.
                        if (guestFlagStatus.toString()[1] == '1') {
                            SendEmailTask().execute()
                        }
                    } else {
                        Log.e(
                            "guestData==",
                            "NO CHANGE IN GUEST..."
                        )
                        // If nothing changed there is nothing to upload, so the user goes straight
                        // to the credentials dialog, and from there back.
                        showGuestCredentialDialog(guestData.guestEmailId, guestData.passWord)
                    }
                }
            }
        } else {
            if (validateGuestData()) {
                if (checkIfRoomAssign()) {
                    guestData.guestId = guestId
                    guestData.name = guest_name_field.text.toString().trim().toSentenceCase()
                    guestData.guestEmailId = guest_email_field.text.toString().trim()
                    guestData.guestMobileNumber = guest_mobile_field.text.toString().trim()
                    guestData.validity = guest_valid_till_field.text.toString().trim()
                    // A new guest always starts with flag string "100", and the chain resets it to
                    // "000" locally once the upload succeeds.
                    guestData.flagStatus = "100"
                    // After a failed attempt the same password is kept, so the guest is never sent
                    // two different passwords.
                    if (guestPassword == "NA")
                        guestPassword = genereateGuestPassword()
                    guestData.passWord = guestPassword
                    guestData.guestDevices = guestDevices

                    val timeClient = GetCurrentTimeFromInternet()
                    val currentDate = timeClient.getDate()

                    // Picking today's date triggers a yes/no confirmation. Answering no leaves the
                    // form open, and nothing is uploaded.
                    if (currentDate == guest_valid_till_field.text.toString().trim()) {
                        BoxDialog(
                            context!!,
                            getString(R.string.guest_validity_not_change),
                            getString(R.string.yes),
                            {
                                it.dismiss()
                                mLoadingDalog = LoadingDialog(
                                    context!!,
                                    R.string.saving_guest
                                )
                                mLoadingDalog?.show()
                                updateGuestToDynamoDb(guestData)
                                timer2 = Timer2(10000, 10000)
                                timer2?.start()
                            },
                            getString(R.string.no),
                            { it.dismiss() }
                        ).show()
                    } else {
                        mLoadingDalog = LoadingDialog(
                            context!!,
                            R.string.saving_guest
                        )
                        mLoadingDalog!!.show()
                        updateGuestToDynamoDb(guestData)
                        timer2 = Timer2(10000, 10000)
                        timer2!!.start()
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        addGuestView = inflater.inflate(R.layout.fragment_add_new_guest, container, false)

        // The empty listener makes the root view clickable, so touches on blank areas are used
        // here and do not reach views underneath the fragment.
        addGuestView.setOnClickListener {

        }
        return addGuestView
    }

    /**
     * This is registered with HomeActivity while the fragment is resumed. It returns true when the
     * view is gone. In add mode it returns false when the fields already pass the silent
     * validation. Otherwise it returns true only when checkIfDataChanged finds no change.
     */
    private fun shouldSwitchTab(): Boolean {
        if (guest_name_field == null)
            return true

        Log.d("SwitchTabLog", "Switchtab called in add new guest")

        // Passing false keeps validation silent, so no error labels appear and the screen does not
        // scroll during this check.
        if (callFrom != "editGuest" && validateGuestData(false))
            return false
        return !checkIfDataChanged()
    }

    /**
     * The listener is cleared on pause so HomeActivity stops asking a fragment that is not in
     * front.
     */
    override fun onPause() {
        super.onPause()
        (activity as HomeActivity?)?.setSwitchTabListener(null)
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle(R.string.add_new_guest)
        (activity as HomeActivity?)?.setSwitchTabListener { shouldSwitchTab() }
    }

    /**
     * Both timers are cancelled so that their onFinish handlers do not show dialogs or call loadUI
     * after the view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        timer1?.cancel()
        timer2?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        databaseManager = DatabaseManager(context!!)
        // The "callFrom" argument is required, and a missing argument throws here.
        callFrom = arguments!!.getString("callFrom")!!
        roomsList = databaseManager.getRoomApplianceGroups()
        roomNames = ArrayList(roomsList.map {
            it.roomName
        })

        // Edit mode shows a blocking loading dialog, starts the remote fetch, and starts Timer1
        // for five seconds with 100 ms ticks. The flags are reset first because the fetch callback
        // reads them.
        if (callFrom == "editGuest") {
            val editTab = arguments!!.getString("guestId")!!
            guestId = editTab

            mLoadingDalog = LoadingDialog(
                context!!,
                R.string.please_wait_while_syncing_data
            )
            mLoadingDalog!!.show()
            isTimer1Running = false
            isDataSynced = false
            fetchSingleGuestEntry()
            timer1?.cancel()
            timer1 = Timer1(5000, 100)
            timer1!!.start()
        } else {
            // Add mode starts the validity at today's date. DateClickListener parses this text, so
            // the text has to be in that listener's date format.
            guest_valid_till_field.setText(GetCurrentTimeFromInternet().getDate())
        }

        // Identity fields cannot be edited for an existing guest, so they are disabled and their
        // clear buttons hidden.
        if (callFrom == "editGuest") {
            guest_name_field.isEnabled = false
            guest_email_field.isEnabled = false
            guest_mobile_field.isEnabled = false

            guest_name_cross_img.visibility = View.GONE
            guest_email_cross_img.visibility = View.GONE
            guest_mobile_cross_img.visibility = View.GONE

        } else {
            guest_name_field.setUpWithClearField(guest_name_cross_img)
            guest_email_field.setUpWithClearField(guest_email_cross_img)
            guest_mobile_field.setUpWithClearField(guest_mobile_cross_img)
        }

        roomListAdapter = RoomListAdapter()
        guest_rooms_list_rv.adapter = RoomListAdapter()
        guest_rooms_list_rv.layoutManager = LinearLayoutManager(context!!)
        guest_rooms_list_rv.isNestedScrollingEnabled = false

        // Typing in a field hides that field's error label. The label shows again only on the next
        // validation that scrolls.
        guest_name_field.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                guest_name_error.visibility = View.INVISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        guest_email_field.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                guest_email_error.visibility = View.INVISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        guest_mobile_field.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                guest_mobile_error.visibility = View.INVISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // Tapping the validity row opens a date picker that writes its result back into the
        // validity field.
        valid_till_view.setOnClickListener(DateClickListener(context!!, guest_valid_till_field))

        add_room_view.setOnClickListener {
            showRoomListDialog()
        }

        buttonView.setOnClickListener {
            saveGuest()
        }
    }

    /**
     * Checks run in a fixed order: name, email format, email uniqueness (only when adding), then
     * mobile number. The first failure stops the checks. When toScroll is true it also shows the
     * error and scrolls to it. When toScroll is false it only returns the result.
     */
    private fun validateGuestData(toScroll: Boolean = true): Boolean {
        if (!validateNameOfGuest(toScroll))
            return false
        if (!ValidationUtil.validateEmail(guest_email_field.text.toString().trim())) {
            if (toScroll) {
                guest_email_error.visibility = View.VISIBLE
                guest_email_error.text = getString(R.string.invalid_email)
                add_new_guest_scrollview.smoothScrollTo(0, guest_email_error.y.toInt())
            }
            return false
        } else {
            guest_email_error.visibility = View.GONE
        }
        // An existing guest keeps their email, so only a new guest's email is checked for
        // duplicates.
        if (callFrom != "editGuest") {
            if (databaseManager.doesGuestEmailExist(guest_email_field.text.toString().trim())) {
                if (toScroll) {
                    guest_email_error.visibility = View.VISIBLE
                    guest_email_error.text = getString(R.string.email_already_exist)
                    add_new_guest_scrollview.smoothScrollTo(0, guest_email_error.y.toInt())
                }
                return false
            }
        }
        guest_email_error.visibility = View.GONE

        if (!ValidationUtil.verifyPhone(guest_mobile_field.text.toString().trim())) {
            if (toScroll) {
                guest_mobile_error.visibility = View.VISIBLE
                guest_mobile_error.text = getString(R.string.invalid_mobile)
                add_new_guest_scrollview.smoothScrollTo(0, guest_mobile_error.y.toInt())
            }
            return false
        } else {
            guest_mobile_error.visibility = View.GONE
        }
        return true
    }

    /**
     * The name is trimmed and sentence-cased before it is checked, which is the same form
     * saveGuest stores. It must have at least four characters, match the guest-name rule, and be
     * unique. In edit mode, uniqueness ignores the guest's own record, found by guestId.
     */
    private fun validateNameOfGuest(toScroll: Boolean = true): Boolean {
        val name = guest_name_field.text.toString().trim().toSentenceCase()
        if (name.length < 4) {
            if (toScroll) {
                guest_name_error.text = getString(R.string.guest_name_mini_char)
                guest_name_error.visibility = View.VISIBLE
                add_new_guest_scrollview.smoothScrollTo(0, guest_name_error.y.toInt())
            }
            return false
        } else if (!ValidationUtil.validateGuestName(name)) {
            if (toScroll) {
                guest_name_error.text = getString(R.string.invalid_guest_name)
                guest_name_error.visibility = View.VISIBLE
                add_new_guest_scrollview.smoothScrollTo(0, guest_name_error.y.toInt())
            }
            return false
        } else if (callFrom == "editGuest") {
            if (databaseManager.doesEditedGuestNameExist(name, guestData.guestId)) {
                if (toScroll) {
                    guest_name_error.text = getString(R.string.guest_name_exists)
                    guest_name_error.visibility = View.VISIBLE
                    add_new_guest_scrollview.smoothScrollTo(0, guest_name_error.y.toInt())
                }
                return false
            }
        } else if (databaseManager.doesGuestNameExist(name)) {
            if (toScroll) {
                guest_name_error.text = getString(R.string.guest_name_exists)
                guest_name_error.visibility = View.VISIBLE
                add_new_guest_scrollview.smoothScrollTo(0, guest_name_error.y.toInt())
            }
            return false
        }
        guest_name_error.visibility = View.INVISIBLE
        return true
    }

    /**
     * Shows the login id and password in a full-screen dialog that cannot be cancelled. Its OK
     * button is the only way out, and it navigates back.
     */
    private fun showGuestCredentialDialog(userId: String, password: String) {
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.guest_credentials_dialog)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.guest_cre_email_txt).text = userId
        dialog.findViewById<TextView>(R.id.guest_cre_pass_txt).text = password

        dialog.findViewById<Button>(R.id.guest_credentials_ok_btn).setOnClickListener {
            navigateBack()
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun showOkAlertDialog(title: String, message: String) {
        AlertManager.showAlert(
            context!!,
            title,
            message,
            R.string.ok,
            { dialog, _ -> dialog.dismiss() }
        )
    }

    /**
     * Opens the room picker on a copy of the current selection, so cancelling the dialog discards
     * the ticks. The Done button applies only the differences.
     */
    private fun showRoomListDialog() {
        dialog = Dialog(context!!, ThemeUtils.getThemeRes(context!!))
        dialog!!.setContentView(R.layout.activity_select_rooms)
        dialog!!.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
        val tempPositions = mutableSetOf<Int>()
        tempPositions.addAll(selectedRoomPositions)

        // Rooms without any added appliance cannot be selected
        val roomListAdapter = StringListAdapter(
            this.roomNames,
            tempPositions,
            { position, isSelected ->
                if (isSelected && databaseManager.getAddedApplianceCountInRoom(roomsList[position].roomId) == 0) {
                    showInvalidRoomSelectionDialog(context, roomsList[position].roomName)
                    return@StringListAdapter false
                }
                return@StringListAdapter true
            }
        )
        dialog!!.findViewById<RecyclerView>(R.id.room_name_list).adapter = roomListAdapter

        dialog!!.findViewById<TextView>(R.id.done_action).setOnClickListener {

            // These are set differences. For example, with selected positions {0,2} and ticked
            // positions {2,3}, position 0 is removed and position 3 is added.
            val removeRoomPositions = selectedRoomPositions - tempPositions
            val newRoomPositions = tempPositions - selectedRoomPositions

            if (newRoomPositions.isNotEmpty() || removeRoomPositions.isNotEmpty())
                isRoomsChanged = true

            newRoomPositions.forEach {
                selectedRooms.add(roomsList[it])
                selectedRoomPositions.add(it)
            }

            removeRoomPositions.forEach {
                // Taking a room out of roomIdList means that, if it is picked again, its appliance
                // ticks come from progress rather than from the stored guest devices.
                if (roomIdList.contains(roomsList[it].roomId))
                    roomIdList.remove(roomsList[it].roomId)
                selectedRooms.remove(roomsList[it])
                selectedRoomPositions.remove(it)
            }
            // This visibility is what checkIfRoomAssign later reads as "at least one room
            // selected".
            guest_note.visibility = if (selectedRooms.size > 0) View.VISIBLE else View.GONE
            guest_rooms_list_rv.adapter?.notifyDataSetChanged()
            dialog!!.dismiss()
        }

        dialog!!.setOnCancelListener { it.dismiss() }
        dialog!!.findViewById<RecyclerView>(R.id.room_name_list).layoutManager = LinearLayoutManager(context!!)
        dialog!!.show()
    }

    /**
     * Uploads the guest. On "done" it writes the record locally, marks the guest data for
     * download, resets the local flag string to "000" and moves on to fetchVerification. For a new
     * guest it also sends the credential emails. Any other result or an error is only logged, and
     * Timer2 then reports the failure.
     */
    @SuppressLint("CheckResult")
    private fun updateGuestToDynamoDb(guestData: GuestData) {
        val updateLessControlDevicesOp = InstantUpdateGuestData(context!!)
        updateLessControlDevicesOp.instantUpdateGuestData(guestData)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                if (it == "done") {
                    Log.e(
                        "guestData==",
                        " guestId = ${this.guestData.guestId} guestName = ${this.guestData.name} emailId = ${this.guestData.guestEmailId} mobileNumber = ${this.guestData.guestMobileNumber} validity = ${this.guestData.validity} devices = ${this.guestData.guestDevices} flagStatus = ${this.guestData.flagStatus}"
                    )
                    // Callers pass this same guestData object, so writing this.guestData stores
                    // the values that were just uploaded.
                    databaseManager.upsertGuest(this.guestData)
                    if (callFrom != "editGuest")
                        SendEmailTask().execute()
                    DownloadStatusStringUtil().updateDownloadStatus(
                        databaseManager, arrayListOf("guestData")
                    )
                    databaseManager.updateFlagForGuest(
                        guestId,
                        "000"
                    )
                    fetchVerification()
                }

            }, {
                it.printStackTrace()
                Log.e(
                    "verifyTab==",
                    "SCENE UPDATE FAILED"
                )

            })
    }

    /**
     * The last step of the save chain. On "done" it writes the fixed status string for the current
     * device id, then dismisses the loading dialog, cancels Timer2 before it can show an error,
     * and shows the credentials.
     */
    @SuppressLint("CheckResult")
    fun updateVerificationTable() {

        val fetchVerificationOp = UpdateVerificationTable(context!!)
        val observable =
            fetchVerificationOp.updateVerificationTable(
                databaseManager.email
            )
        observable.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                if (it != null) {
                    if (it == "done") {
                        val statusString =
                            "00000000000"
                        databaseManager.updateDownloadStatusForDeviceId(
                            databaseManager.currentDeviceId,
                            statusString
                        )
                        activity?.runOnUiThread {
                            mLoadingDalog?.dismiss()
                            timer2?.cancel()
                            showGuestCredentialDialog(guestData.guestEmailId, guestData.passWord)
                        }
                    }
                }
            }, {
                it.printStackTrace()

            })
    }

    /**
     * Fetches the verification table in the background. On "success" it updates the download
     * status of every device id to match the current device. Whatever the result, it then calls
     * updateVerificationTable. Only an exception stops the chain.
     */
    @SuppressLint("CheckResult")
    fun fetchVerification() {
        Observable.fromCallable {
            val fetchVerificationOp =
                FetchVerificationTable(
                    context!!
                )
            fetchVerificationOp.fetchVerificationTable(
                databaseManager.email
            )
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it == "success") {
                    DownloadStatusStringUtil().updateDownloadStatForAllDevIdsAsPerCurrDevId(
                        databaseManager
                    )
                }
                updateVerificationTable()
            }, {
                it.printStackTrace()

            })
    }

    /**
     * Downloads the edited guest's entry while the loading dialog and Timer1 are up. "notFound"
     * closes the screen with an error. "notDone" and exceptions show an error, but the form is
     * still filled from local data through loadUI.
     */
    @SuppressLint("CheckResult")
    fun fetchSingleGuestEntry() {
        Observable.fromCallable {
            val fetchGuestOp =
                FetchGuestSingleEntry(
                    context!!
                )
            fetchGuestOp.fetchGuestSingleEntry(
                guestId
            )
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                when (it) {
                    "done" -> {
                        isDataSynced = true
                        Log.e("guest==", "Guest entry downloaded successfully")
                        // The "done" branch acts only once Timer1 has ticked. If the fetch
                        // finishes before the first tick, the result is left to Timer1's onFinish.
                        if (isTimer1Running) {
                            activity?.runOnUiThread {
                                mLoadingDalog?.dismiss()
                                timer1?.cancel()
                                loadUI()
                                AlertManager.showOkAlert(
                                    context!!,
                                    R.string.success,
                                    R.string.data_synced_successs
                                )
                            }
                        }
                    }
                    "notFound" -> {
                        isDataSynced = false
                        activity?.runOnUiThread {
                            mLoadingDalog?.dismiss()
                            timer1?.cancel()
                            AlertManager.showOkAlertAndPopBack(
                                context!!,
                                R.string.error,
                                R.string.guest_account_does_not_exists,
                                fragmentManager!!
                            )
                        }
                    }
                    "notDone" -> {
                        isDataSynced = false
                        activity?.runOnUiThread {
                            mLoadingDalog?.dismiss()
                            timer1?.cancel()
                            loadUI()
                            AlertManager.showOkAlert(
                                context!!,
                                R.string.error,
                                R.string.unable_to_sync_data
                            )
                        }
                    }
                }
            }, {
                Log.e("guest==", "Exception occurred while downloading guest data")
                isDataSynced = false
                activity?.runOnUiThread {
                    mLoadingDalog?.dismiss()
                    timer1?.cancel()
                    loadUI()
                    AlertManager.showOkAlert(
                        context!!, R.string.error,
                        R.string.unable_to_sync_data
                    )
                }
                it.printStackTrace()
            })
    }

    /**
     * Five-second limit for the edit-mode fetch. onTick marks the timer as running, which
     * fetchSingleGuestEntry checks. onFinish dismisses the loading dialog, and if the data never
     * synced it shows an error and fills the form from local data.
     */
    inner class Timer1(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            isTimer1Running = false
            activity?.runOnUiThread {
                mLoadingDalog?.dismiss()
                if (!isDataSynced) {
                    AlertManager.showOkAlert(context!!, R.string.error,
                        R.string.unable_to_sync_data)
                    loadUI()
                }
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            isTimer1Running = true
        }
    }

    /**
     * Ten-second limit for the save chain. A tick does nothing, and the error is shown on finish
     * unless updateVerificationTable cancels the timer first.
     */
    inner class Timer2(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            activity?.runOnUiThread {
                mLoadingDalog?.dismiss()
                AlertManager.showOkAlert(context!!, R.string.error,
                    R.string.smthing_went_wrong)
            }
        }

        override fun onTick(millisUntilFinished: Long) {
        }
    }

    /**
     * One card per room in selectedRooms. Each card holds a nested ApplianceGroupAdapter that is
     * given the card's position.
     */
    inner class RoomListAdapter : RecyclerView.Adapter<RoomListAdapter.RoomListViewHolder>() {

        inner class RoomListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun getItemCount(): Int {
            return selectedRooms.size
        }

        override fun onBindViewHolder(holder: RoomListViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.guest_room_name).text = selectedRooms[position].roomName
            holder.itemView.findViewById<RecyclerView>(R.id.guest_appliance_group).adapter = ApplianceGroupAdapter(position)
            holder.itemView.findViewById<RecyclerView>(R.id.guest_appliance_group).layoutManager =
                LinearLayoutManager(context!!)

            holder.itemView.findViewById<View>(R.id.room_header).setOnClickListener {
                holder.itemView.findViewById<CheckBox>(R.id.guest_room_drop_down_arrow).performClick()
            }

            holder.itemView.findViewById<CheckBox>(R.id.guest_room_drop_down_arrow).setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    holder.itemView.findViewById<ExpandableLayout>(R.id.guest_appliance_group_expandable)
                        .expand(true)
                } else {
                    holder.itemView.findViewById<ExpandableLayout>(R.id.guest_appliance_group_expandable)
                        .collapse(true)
                }
            }

            // A card starts expanded only when exactly one room is selected. With several rooms
            // every card starts collapsed.
            holder.itemView.findViewById<CheckBox>(R.id.guest_room_drop_down_arrow).isChecked = selectedRooms.size == 1

            val expandableLayout = holder.itemView.findViewById<ExpandableLayout>(R.id.guest_appliance_group_expandable)

            // While the card animates, the outer scroll view scrolls by the change in visible
            // height, so the content being revealed stays in view. For example, a 400 px layout
            // going from 0 to 0.5 expansion scrolls by 200 px.
            var lastScroll = (expandableLayout.height * expandableLayout.expansion).toInt()
            expandableLayout.setOnExpansionUpdateListener { expansionFraction, state ->
                val targetScroll = (expandableLayout.height * expansionFraction).toInt()
                requireView().findViewById<NestedScrollView>(R.id.add_new_guest_scrollview).scrollBy(
                    0,
                    targetScroll - lastScroll
                )
                lastScroll = targetScroll
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomListViewHolder {
            val v = layoutInflater.inflate(R.layout.guest_room_card, parent, false)
            return RoomListViewHolder(v)
        }
    }

    /**
     * Lists the appliance groups of the room at appGroupPos in selectedRooms. It shows groups in
     * the map's entry order, and each group gets its own ApplianceAdapter.
     */
    inner class ApplianceGroupAdapter(private val appGroupPos: Int) :
        RecyclerView.Adapter<ApplianceGroupAdapter.ApplianceGroupViewHolder>() {

        inner class ApplianceGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun getItemCount(): Int {
            return selectedRooms[appGroupPos].applianceGroups.size
        }

        override fun onBindViewHolder(holder: ApplianceGroupViewHolder, position: Int) {
            val applianceGroupData = selectedRooms[appGroupPos].applianceGroups.entries.toList()[position]
            holder.itemView.findViewById<TextView>(R.id.group_type).text = applianceGroupData.key
            // The group name must have an entry in the icon map, because the !! throws for any
            // group name that is missing from it.
            holder.itemView.findViewById<ImageView>(R.id.group_icon)
                .setImageAttr(
                    Constants.applianceGroupImageHashMap[applianceGroupData.key]!!
                        .toInt()
                )
            holder.itemView.findViewById<RecyclerView>(R.id.appliance_list_recyclerview).adapter =
                ApplianceAdapter(appGroupPos, applianceGroupData.key)
            holder.itemView.findViewById<RecyclerView>(R.id.appliance_list_recyclerview).layoutManager =
                LinearLayoutManager(context!!)
            holder.itemView.findViewById<RecyclerView>(R.id.appliance_list_recyclerview).isNestedScrollingEnabled = false
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApplianceGroupViewHolder {
            val v = layoutInflater.inflate(R.layout.guest_appliance_group_item, parent, false)
            return ApplianceGroupViewHolder(v)
        }
    }

    /**
     * Lists the appliances of one group in one selected room. Each checkbox reads and writes that
     * ApplianceData's progress, which generateGuestDevicesString later collects.
     */
    inner class ApplianceAdapter(
        private val appGroupPos: Int,
        private val key: String
    ) : RecyclerView.Adapter<ApplianceAdapter.ApplianceViewHolder>() {

        private val holders = ArrayList<ApplianceViewHolder>()

        inner class ApplianceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun getItemCount(): Int {
            return selectedRooms[appGroupPos].applianceGroups[key]!!.size
        }

        override fun onBindViewHolder(holder: ApplianceViewHolder, position: Int) {
            val applianceData = selectedRooms[appGroupPos].applianceGroups[key]!![position]
            holder.itemView.findViewById<TextView>(
                R.id.guest_appliance_name
            ).text = applianceData.applianceName
            holder.itemView.findViewById<TextView>(R.id.guest_module_name).text = applianceData.deviceName

            // The listener is cleared before isChecked is set, so binding a recycled row does not
            // fire the previous row's listener and write a stale value.
            holder.itemView.findViewById<CheckBox>(R.id.guest_appliance_tick).setOnCheckedChangeListener(null)
            holder.itemView.findViewById<CheckBox>(R.id.guest_appliance_tick).isChecked = applianceData.progress

            holder.itemView.setOnClickListener {
                holder.itemView.findViewById<CheckBox>(R.id.guest_appliance_tick).performClick()
            }

            // For a room that holds the edited guest's stored devices, the tick comes from
            // guestDevicesArr and is copied into progress. That way the rebuilt device list starts
            // from the stored one.
            if (callFrom == "editGuest") {
                if (roomIdList.contains(applianceData.roomId)) {
                    doesSetFirstTime = true
                    holder.itemView.findViewById<CheckBox>(R.id.guest_appliance_tick).isChecked =
                        guestDevicesArr.contains(applianceData.applianceId)
                    selectedRooms[appGroupPos].applianceGroups[key]!![position].progress =
                        guestDevicesArr.contains(applianceData.applianceId)
                } else {
                    holder.itemView.findViewById<CheckBox>(R.id.guest_appliance_tick).isChecked =
                        applianceData.progress
                }
            } else {
                holder.itemView.findViewById<CheckBox>(R.id.guest_appliance_tick).isChecked =
                    applianceData.progress
            }

            // Each change updates progress and keeps guestDevicesArr in step, adding only ids that
            // are not already present. checkIfDataChanged reads that list in edit mode.
            holder.itemView.findViewById<CheckBox>(R.id.guest_appliance_tick).setOnCheckedChangeListener { buttonView, isChecked ->
                selectedRooms[appGroupPos].applianceGroups[key]!![position].progress = isChecked
                if (isChecked) {
                    if (!guestDevicesArr.contains(applianceData.applianceId))
                        guestDevicesArr.add(applianceData.applianceId)
                } else {
                    guestDevicesArr.remove(applianceData.applianceId)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApplianceViewHolder {
            val v = layoutInflater.inflate(R.layout.guest_appliance_item, parent, false)
            val holder = ApplianceViewHolder(v)
            holders.add(holder)
            return holder
        }
    }

    /**
     * Opens a date picker seeded from the text view's date. It limits the choice to today or later
     * and writes the pick back in the same format.
     */
    class DateClickListener(val context: Context, private val date_text: TextView) : View.OnClickListener {


        /**
         * Zeroing the time fields makes the minimum date start at today's midnight, so the current
         * day itself can still be picked.
         */
        private fun resetCalendarTimeFields(calendar: Calendar) {
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
        }

        @SuppressLint("SimpleDateFormat")
        override fun onClick(v: View) {
            val dateFormat = SimpleDateFormat("dd-MMM-yyyy")
            val cal = Calendar.getInstance()
            resetCalendarTimeFields(cal)
            val minDate = cal.timeInMillis
            // The field text has to match the "dd-MMM-yyyy" pattern. If it does not, parse throws
            // a ParseException.
            cal.time = dateFormat.parse(date_text.text.toString())
            val datePickerDialog = DatePickerDialog(
                context, ThemeUtils.getResourceId(R.attr.datePickerStyle, context),
                { _, year, monthOfYear, dayOfMonth ->
                    cal.set(Calendar.YEAR, year)
                    cal.set(Calendar.MONTH, monthOfYear)
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    resetCalendarTimeFields(cal)
                    date_text.text = dateFormat.format(cal.time)
                },
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)
            )
            datePickerDialog.datePicker.minDate = minDate
            datePickerDialog.show()
        }
    }

    /**
     * Sends two emails in the background: the credentials to the guest's address, and a
     * confirmation to the account email held by databaseManager. Each send has its own try, so a
     * failure in the first one does not stop the second. The guest's login id is the account
     * email, not the guest's own address.
     */
    @SuppressLint("StaticFieldLeak")
    inner class SendEmailTask : AsyncTask<Void, Void, String>() {

        override fun onPreExecute() {}

        override fun doInBackground(vararg params: Void?): String {
            val from = databaseManager.email
            Log.e("email==", "in doInBackground()..")
            var human_readable_mess =
                "Hello, \n\nHomewise Guest Credentials: \n\n" + "Login Id: " + from + "\nLogin Password: " + guestData.passWord + "\nValidity: " + guestData.validity
            try {
                EMailSender().sendEmail(
                    guestData.guestEmailId, "Homewise Guest Credentials", human_readable_mess
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

            human_readable_mess =
                "Hello, \n\nGuest created successfully...\n\n\nGuest Credentials: \n\n" + "Login Id: " + databaseManager.email + "\nPassword: " + guestData.passWord + "\nGuest Email Address: " + guestData.guestEmailId + "\nGuest Validity: " + guestData.validity

            try {
                EMailSender().sendEmail(
                    from, "Your Homewise Guest Credentials", human_readable_mess
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return "ok"
        }

        override fun onPostExecute(result: String?) {
            Log.e("email==", "in onPostExecute..")
        }
    }

}
