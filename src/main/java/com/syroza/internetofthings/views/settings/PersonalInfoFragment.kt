/*
 * Shows the stored profile and the current device's nickname, lets the user edit the address and
 * the nickname, and saves changes from the options menu. onViewCreated loads the profile and
 * nickname from DatabaseManager into the fields, and wires up the nickname dialog and a location
 * button that fills the address from AddressProvider. Saving runs validateData, then
 * checkIfChangesDone and checkIfChangesDoneInDeviceNickname. Those two compare the fields with the
 * stored values and, as they do so, write flags and download status to the database. Changed
 * values are stored locally and then passed on to InstantUpdateController or
 * FetchUpdateVerificationTable. dbManager and profileData are set in onViewCreated and must exist
 * before any save or check runs.
 */
package com.syroza.internetofthings.views.settings

import androidx.transition.TransitionManager

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.CompositeDisposable

import android.app.Dialog
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.FetchUpdateVerificationTable
import com.syroza.internetofthings.dynamoDbOperations.InstantUpdateController
import com.syroza.internetofthings.dynamoDbOperations.UpdateProfileTable
import com.syroza.internetofthings.models.Profile
import com.syroza.internetofthings.utility.AddressProvider
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.ValidationUtil
import com.syroza.internetofthings.utility.put
import com.syroza.internetofthings.utility.setUpClearErrorOnType
import com.syroza.internetofthings.utility.showToast
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.google.android.material.textfield.TextInputEditText

class PersonalInfoFragment : Fragment() {

    /**
     * Created in onViewCreated; the many dbManager!! uses in saving and checking throw if they are
     * reached before then.
     */
    private var dbManager: DatabaseManager? = null
    /**
     * Cached profile that checkIfChangesDone compares against; saveData edits this same object in
     * place and upserts it.
     */
    private var profileData: Profile? = null
    private var mLoadingDialog: LoadingDialog? = null
    private var timer: CountDownTimer? = null
    private val addressDisposables = CompositeDisposable()
    private var isDataUpdated = false

    /**
     * The cast requires the host to be a HomeActivity; when there is no activity, the title step
     * is skipped.
     */
    override fun onStart() {
        super.onStart()
        (activity as HomeActivity?)?.setTitle(R.string.personal_details)
    }

    /**
     * Puts back the settings title when the fragment stops, pairing with the title set in onStart.
     */
    override fun onStop() {
        super.onStop()
        (activity as HomeActivity?)?.setTitle(R.string.bottom_settings)
    }

    override fun onDestroyView() {
        // Stops any pending address lookup, so a result that arrives after the view is gone is not
        // delivered. clear() rather than dispose() keeps the container usable if the view is
        // created again.
        addressDisposables.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the save item never appears.
        setHasOptionsMenu(true)
        dbManager = DatabaseManager(requireContext())
        profileData = dbManager?.currentProfileData
        requireView().findViewById<TextInputEditText>(R.id.user_name_field).setText(profileData?.email)
        requireView().findViewById<TextInputEditText>(R.id.name_field).setText(profileData?.name)
        requireView().findViewById<TextInputEditText>(R.id.mobile_number_field).setText(profileData?.mobileNumber)
        // Email, name and mobile are for display only. The nickname field is also disabled, so it
        // changes only through the dialog.
        requireView().findViewById<TextInputEditText>(R.id.user_name_field).isEnabled = false
        requireView().findViewById<TextInputEditText>(R.id.name_field).isEnabled = false
        requireView().findViewById<TextInputEditText>(R.id.mobile_number_field).isEnabled = false
        requireView().findViewById<TextInputEditText>(R.id.device_nickname_field).isEnabled = false
        // Each address field is paired with its own error text, which validateData makes visible
        // when that field fails.
        requireView().findViewById<TextInputEditText>(R.id.address_line_1_field)
            .setUpClearErrorOnType(requireView().findViewById(R.id.address_line_1_error))
        requireView().findViewById<TextInputEditText>(R.id.address_line_2_field)
            .setUpClearErrorOnType(requireView().findViewById(R.id.address_line_2_error))
        requireView().findViewById<TextInputEditText>(R.id.pincode_field)
            .setUpClearErrorOnType(requireView().findViewById(R.id.pincode_error))
        requireView().findViewById<TextInputEditText>(R.id.city_field)
            .setUpClearErrorOnType(requireView().findViewById(R.id.city_error))
        requireView().findViewById<TextInputEditText>(R.id.state_field)
            .setUpClearErrorOnType(requireView().findViewById(R.id.state_error))
        requireView().findViewById<TextInputEditText>(R.id.device_nickname_field)
            .setUpClearErrorOnType(requireView().findViewById(R.id.device_nick_name_error_txt))
        // Captured once to fill the field. The dialog's cancel button restores the field's
        // value from when the dialog was opened.
        val deviceName = dbManager!!.getDeviceIdNickName(dbManager!!.currentDeviceId)
        // A null or empty nickname leaves the field untouched. The later nickname check compares
        // the field's text with the stored value, and a stored null never equals that text.
        if(!deviceName.isNullOrEmpty()){
            requireView().findViewById<TextInputEditText>(R.id.device_nickname_field).setText(deviceName)
        }
        // The dialog is seeded with the field's current text rather than the database value, so an
        // earlier unsaved edit carries into it.
        requireView().findViewById<ImageView>(R.id.edit_device_nick_name_btn).setOnClickListener {
            showDialogToAddDeviceNickName(requireView().findViewById<TextInputEditText>(R.id.device_nickname_field).text.toString())
        }
        requireView().findViewById<TextInputEditText>(R.id.address_line_1_field)
            .setText(profileData?.addressPartOne)
        requireView().findViewById<TextInputEditText>(R.id.address_line_2_field)
            .setText(profileData?.addressPartTwo)
        requireView().findViewById<TextInputEditText>(R.id.pincode_field).setText(profileData?.pincode)
        requireView().findViewById<TextInputEditText>(R.id.city_field).setText(profileData?.city)
        requireView().findViewById<TextInputEditText>(R.id.state_field).setText(profileData?.state)
        requireView().findViewById<ImageView>(R.id.my_location_icon).setOnClickListener {
            // The lambda passed with the 10000 ms value shows location_not_found. When an address
            // does arrive, the dialog is dismissed directly in the callback below.
            val loading = LoadingDialog(requireContext(), R.string.fetching_address).showFor(10000L) {
                showToast(R.string.location_not_found)
            }
            // getAddress is subscribed on the IO scheduler and observed on the main thread. The
            // disposable is kept so onDestroyView can stop it.
            addressDisposables.add(AddressProvider(requireContext()).getAddress()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ addressData ->
                    val clearedAddress = AddressProvider.cleanAddress(addressData.address.getAddressLine(0), addressData.address)
                    activity?.runOnUiThread {
                        // Drop a trailing comma left over from the cleaned address parts
                        requireView().findViewById<TextInputEditText>(R.id.address_line_1_field).setText(if(clearedAddress.first[clearedAddress.first.length-1] == ',') clearedAddress.first.substring(0,clearedAddress.first.length-1) else clearedAddress.first)
                        // The same trim applies to the second line; for example "Line B," becomes
                        // "Line B", and text without a trailing comma is set unchanged.
                        requireView().findViewById<TextInputEditText>(R.id.address_line_2_field).setText(if(clearedAddress.second[clearedAddress.second.length-1] == ',') clearedAddress.second.substring(0,clearedAddress.second.length-1) else clearedAddress.second)
                        // Postal code, locality and admin area are copied straight from the
                        // Address, overwriting whatever the user had typed.
                        requireView().findViewById<TextInputEditText>(R.id.pincode_field).setText(addressData.address.postalCode)
                        requireView().findViewById<TextInputEditText>(R.id.city_field).setText(addressData.address.locality)
                        requireView().findViewById<TextInputEditText>(R.id.state_field).setText(addressData.address.adminArea)
                        loading.dismiss()
                    }
                }, {
                    // On failure the stack trace is only printed, and the fields keep their
                    // current values.
                    it.printStackTrace()
                }))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_personal_info, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.scene_save_menu, menu)
    }

    /**
     * Only the save item is handled here; any other item returns false without calling super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == R.id.menu_save_scene){
            saveData()
            return true
        }
        return false
    }

    /**
     * Nothing happens when validation fails or when no field differs from the stored data. If the
     * address changed, the profile is updated in place and stored, then marked under "profile",
     * then sent through InstantUpdateController; any nickname change is saved before that. If only
     * the nickname changed, it is stored and marked under "deviceIdStatus", and
     * FetchUpdateVerificationTable is started for the user's email instead.
     */
    private fun saveData(){
        if(validateData()) {
            // This check is not read-only: each differing address field writes the profile flag to
            // the database before anything else is saved.
            val isChanged = checkIfChangesDone()
            if(isChanged) {
                profileData?.apply {
                    addressPartOne =
                        requireView().findViewById<TextInputEditText>(R.id.address_line_1_field)
                            .text.toString().trim()
                    addressPartTwo =
                        requireView().findViewById<TextInputEditText>(R.id.address_line_2_field)
                            .text.toString().trim()
                    city = requireView().findViewById<TextInputEditText>(R.id.city_field)
                        .text.toString().trim()
                    state = requireView().findViewById<TextInputEditText>(R.id.state_field)
                        .text.toString().trim()
                    pincode = requireView().findViewById<TextInputEditText>(R.id.pincode_field)
                        .text.toString().trim()
                    // updateFlagForProfile wrote its flag through a separate database call and
                    // left profileData's string unchanged, so the in-memory flag is set here
                    // before the upsert.
                    flagStatus = flagStatus.put(4, '1')
                    dbManager?.upsertProfileData(this)
                }
                // Checked again here so that an address change and a nickname change can both be
                // saved in one tap.
                if(checkIfChangesDoneInDeviceNickname()){
                    dbManager!!.apply {
                        updateDeviceNickNameForDeviceId(dbManager!!.currentDeviceId,requireView().findViewById<TextInputEditText>(R.id.device_nickname_field)
                            .text.toString().trim())
                        DownloadStatusStringUtil().updateDownloadStatus(
                            this,
                            arrayListOf("deviceIdStatus")
                        )
                    }
                }
                // Marked after the nickname step, so both statuses are set before
                // InstantUpdateController is called.
                DownloadStatusStringUtil().updateDownloadStatus(
                    dbManager!!,
                    arrayListOf("profile")
                )
                InstantUpdateController(requireActivity())
                    .updateProfileData()


            }else if(checkIfChangesDoneInDeviceNickname()) {
                dbManager!!.apply {
                    updateDeviceNickNameForDeviceId(dbManager!!.currentDeviceId,requireView().findViewById<TextInputEditText>(R.id.device_nickname_field)
                        .text.toString().trim())
                    DownloadStatusStringUtil().updateDownloadStatus(
                        this,
                        arrayListOf("deviceIdStatus")
                    )
                }
                FetchUpdateVerificationTable(requireActivity()).fetchVerification(dbManager!!.email)
            }
        }
    }

    /**
     * Copies the stored flag, sets the character at index 4 to '1' and writes the result to the
     * database by email. profileData keeps the old string. It needs a non-null profileData and a
     * flag of at least five characters, or setCharAt throws.
     */
    private fun updateFlagForProfile(){
        var flag = profileData!!.flagStatus
        val changeFlag = StringBuilder(flag)
        changeFlag.setCharAt(4,'1')
        flag = changeFlag.toString()
        dbManager?.updateFlagForProfile(dbManager!!.email,flag)
    }

    private fun updateProfileData() {
        UpdateProfileTable(requireContext()).updateProfileTable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                if(it == "done"){
                    activity?.runOnUiThread {
                        isDataUpdated = true
                        mLoadingDialog?.dismiss()
                        timer?.cancel()
                        dbManager?.updateCurrentDeviceIdDownloadStatus(
                            dbManager!!.currentDeviceId, hashMapOf(0 to '1')
                        )
                        FetchUpdateVerificationTable(requireActivity().applicationContext)
                            .fetchVerification(dbManager!!.email)
                    }
                }
            }, {
                it.printStackTrace()
                activity?.runOnUiThread {
                    mLoadingDialog?.dismiss()
                    timer?.cancel()
                    AlertManager.showOkAlert(requireContext(),R.string.error,R.string.data_not_downloaded)
                }
            })
    }

    inner class Timer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            if (!isDataUpdated) {
                mLoadingDialog?.dismiss()
                AlertManager.showAlert(requireContext(), R.string.error, R.string.data_not_updated)
            }
        }

    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so only one error shows
     * per save. For example, a valid first address line with an invalid pincode shows
     * pincode_error and returns false without checking city or state. City and state use the name
     * rule, and only the state case animates the layout change.
     */
    private fun validateData(): Boolean {
        val addressLine1 =
            requireView().findViewById<TextInputEditText>(R.id.address_line_1_field)
                .text.toString().trim()
        val addressLine2 =
            requireView().findViewById<TextInputEditText>(R.id.address_line_2_field)
                .text.toString().trim()
        val city = requireView().findViewById<TextInputEditText>(R.id.city_field)
            .text.toString().trim()
        val state = requireView().findViewById<TextInputEditText>(R.id.state_field)
            .text.toString().trim()
        val pincode = requireView().findViewById<TextInputEditText>(R.id.pincode_field)
            .text.toString().trim()
        var deviceNickname = requireView().findViewById<TextInputEditText>(R.id.device_nickname_field)
            .text.toString().trim()
        val errorViewId = when{
            !ValidationUtil.validateAddress(addressLine1) -> R.id.address_line_1_error
            !ValidationUtil.validateAddress(addressLine2) -> R.id.address_line_2_error
            !ValidationUtil.validatePincode(pincode) -> R.id.pincode_error
            !ValidationUtil.validateName(city) -> R.id.city_error
            !ValidationUtil.validateName(state) -> {
                TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.personal_info_root))
                R.id.state_error
            }
            else -> return true
        }
        // Reached only when a check failed, because the else branch returns true. The error stays
        // visible until its field is edited.
        requireView().findViewById<TextView>(errorViewId).visibility = View.VISIBLE
        return false
    }

    /**
     * Compares each trimmed field with the cached profile. A stored null never equals the text, so
     * an empty second line against a null addressPartTwo counts as a change. Every differing field
     * calls updateFlagForProfile, so three changed fields write the same flag three times.
     */
    private fun checkIfChangesDone(): Boolean {
        val addressOne = requireView().findViewById<TextInputEditText>(R.id.address_line_1_field)
            .text.toString().trim()
        val addressTwo = requireView().findViewById<TextInputEditText>(R.id.address_line_2_field)
            .text.toString().trim()
        val city = requireView().findViewById<TextInputEditText>(R.id.city_field)
            .text.toString().trim()
        val state = requireView().findViewById<TextInputEditText>(R.id.state_field)
            .text.toString().trim()
        val pincode = requireView().findViewById<TextInputEditText>(R.id.pincode_field)
            .text.toString().trim()
        var isChange = false
        if(addressOne != profileData?.addressPartOne) {
            isChange = true
            updateFlagForProfile()
        }
        if(addressTwo != profileData?.addressPartTwo) {
            isChange = true
            updateFlagForProfile()
        }
        if(pincode != profileData?.pincode) {
            isChange = true
            updateFlagForProfile()
        }
        if(state != profileData?.state) {
            isChange = true
            updateFlagForProfile()
        }
        if(city != profileData?.city) {
            isChange = true
            updateFlagForProfile()
        }
        return isChange
    }
    /**
     * Compares the trimmed field with the nickname stored for the current device. When they
     * differ, it also marks "deviceIdStatus" before returning true.
     */
    private fun checkIfChangesDoneInDeviceNickname(): Boolean{
        val nickName = requireView().findViewById<TextInputEditText>(R.id.device_nickname_field)
            .text.toString().trim()
        val nickNameInDb = dbManager!!.getDeviceIdNickName(dbManager!!.currentDeviceId)
        return if(nickName != nickNameInDb) {
            DownloadStatusStringUtil().updateDownloadStatus(
                dbManager!!,
                arrayListOf("deviceIdStatus")
            )
            return true
        }else{
            false
        }
    }
    /**
     * Edits the nickname in a dialog that neither the back button nor an outside touch can close,
     * so only the done and cancel buttons dismiss it. The result goes only to the fragment's field
     * and reaches the database only on save.
     */
    fun showDialogToAddDeviceNickName(deviceName: String){
        val dialog = Dialog(requireContext()).apply {
            setContentView(R.layout.add_device_nickname_dialog)
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        dialog.findViewById<TextInputEditText>(R.id.device_nickname_field).setUpClearErrorOnType(dialog.findViewById(R.id.device_name_error_txt))
        dialog.findViewById<TextInputEditText>(R.id.device_nickname_field).setText(deviceName)
        dialog.findViewById<Button>(R.id.action_done).setOnClickListener{
            val deviceIdName = dialog.findViewById<TextInputEditText>(R.id.device_nickname_field)
                .text.toString().trim()
            // Trimmed names shorter than three characters are rejected. For example, "ab" shows
            // the error and keeps the dialog open, while "abc" is copied into the fragment's
            // field.
            if(deviceIdName.isEmpty() || deviceIdName.length < 3) {
                dialog.findViewById<TextView>(R.id.device_name_error_txt).text =
                    requireContext().getString(R.string.enter_atleast_3_characters)
                dialog.findViewById<TextView>(R.id.device_name_error_txt).visibility =
                    View.VISIBLE
            }else {
                requireView().findViewById<TextInputEditText>(R.id.device_nickname_field).setText(deviceIdName)
                dialog.dismiss()
            }
        }
        dialog.findViewById<Button>(R.id.action_cancel).setOnClickListener {
            // Restores the nickname from when the dialog was opened, discarding the edit made
            // in the dialog.
            requireView().findViewById<TextInputEditText>(R.id.device_nickname_field).setText(deviceName)
            dialog.dismiss()
        }
        dialog.show()
    }
}
