/*
 * Shows and edits a device's backlight settings, for the serial number passed in the arguments,
 * and saves changes by sending a JSON message through SendMessageUsingIot. On resume it registers
 * itself for feedback callbacks, loads the CYPARAM and AUPARAM strings from the database into
 * cached fields, and copies them into the switches and seek bar. It unregisters on pause. The save
 * menu item compares the controls with the cached fields and sends only the parameter groups that
 * changed. A loader then stays up until refreshList reports feedback for the same serial number or
 * a timeout fires, and the doesMsgSent flag ties that reply to the send.
 */
package com.syroza.internetofthings.views.settings.module_settings.zdp_settings

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment

import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.aws.SendMessageUsingIot
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.homecontrol.HomeActivity

class BackLightFragment : Fragment(), CallbackForUI {

    /**
     * Read from the "Serial Number" argument in onViewCreated. Every database read asserts it is
     * non-null, so nothing may touch the database before the view is created.
     */
    private var mSerialNumber: String? = null
    /**
     * Held so that refreshList can dismiss the dialog when the reply arrives, and can skip
     * reloading the controls while it is showing.
     */
    private var mLoading: LoadingDialog? = null
    /**
     * The cached values are the last state loaded from the database by setUiAccordingToDb. Saving
     * and refreshList treat them as the baseline when they decide what changed.
     */
    private var backLightOn = false
    private var intensityValue = 0
    private var adaptiveOn = false
    private var nightModeOn = false

    private lateinit var databaseManager: DatabaseManager
    private val logTag = "backlight=="
    /**
     * True from the moment a save is sent until the next refreshList for this serial number, or
     * until the loader times out. While it is true, the next feedback is taken as the reply to
     * that save.
     */
    private var doesMsgSent = false

    override fun subscribeStatus() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.lay_zdp_backlight_settings, container, false)

        // Without this call the fragment receives no onCreateOptionsMenu or onOptionsItemSelected
        // callbacks, so the save item would not appear.
        setHasOptionsMenu(true)

        // Registering a listener makes the root view clickable, so it consumes taps on its empty
        // areas.
        view.setOnClickListener {

        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        databaseManager = DatabaseManager(requireContext())
        mSerialNumber = requireArguments().getString("Serial Number")

        // This fires for user toggles and also when setUiAccordingToDb sets isChecked in code, so
        // the dependent controls follow the switch in both cases.
        requireView().findViewById<SwitchCompat>(R.id.backlight_switch).setOnCheckedChangeListener { _, isChecked ->
            var backLight = 0
            // Switching off keeps the cached values, and setUiAccordingToBackLight(1) resets and
            // disables the dependent controls.
            if (!isChecked) {
                backLight = 1
            }
            setUiAccordingToBackLight(backLight)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.scene_save_menu, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // This hides the force-local item in the host's centred toolbar only when the host is a
        // HomeActivity with a toolbar menu. Otherwise nothing is hidden.
        val mMenuItem = if ((activity as HomeActivity?) != null && (activity as HomeActivity?)!!.centerTitleToolbar != null &&
                (activity as HomeActivity?)!!.centerTitleToolbar!!.menu != null)
            (activity as HomeActivity?)!!.centerTitleToolbar!!.menu.findItem(R.id.force_local_item)
        else
            null
        mMenuItem?.isVisible = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_save_scene) {
            var backlightUpdated = false
            var auParamUpdated = false

            // Backlight on/off is compared against the cached value, which decides whether CYPARAM
            // goes into the payload.
            if (backLightOn != requireView().findViewById<SwitchCompat>(R.id.backlight_switch).isChecked) {
                backlightUpdated = true
                Log.e(logTag, "BackLight change from $backLightOn  to  ${requireView().findViewById<SwitchCompat>(R.id.backlight_switch).isChecked}")
            }
            // The detail controls are only compared while the backlight is on. When it is off,
            // AUPARAM is always sent, because switching off has already reset those controls to
            // zero and unchecked.
            if (requireView().findViewById<SwitchCompat>(R.id.backlight_switch).isChecked) {
                if (intensityValue != requireView().findViewById<SeekBar>(R.id.intensity_seekBar).progress) {
                    auParamUpdated = true
                    Log.e(logTag, "Intensity change from $intensityValue  to  ${requireView().findViewById<SeekBar>(R.id.intensity_seekBar).progress}")
                }
                if (adaptiveOn != requireView().findViewById<SwitchCompat>(R.id.adaptive_switch).isChecked) {
                    auParamUpdated = true
                    Log.e(logTag, "Intensity change from $adaptiveOn  to  ${requireView().findViewById<SwitchCompat>(R.id.adaptive_switch).isChecked}")
                }
                if (nightModeOn != requireView().findViewById<SwitchCompat>(R.id.night_mode_switch).isChecked) {
                    auParamUpdated = true
                    Log.e(logTag, "Intensity change from $nightModeOn  to  ${requireView().findViewById<SwitchCompat>(R.id.night_mode_switch).isChecked}")
                }
            } else {
                auParamUpdated = true
            }

            // If nothing differs, the screen is closed without sending and no loader is shown.
            if (!backlightUpdated && !auParamUpdated) {
                Log.e(logTag, "No Change Found.")
                fragmentManager!!.popBackStack() //Remove fragment from fragment manager's back stack.
            } else {
                // Each group adds one key to the desired object, with a comma between them when
                // both are present. Example: backlight turned off, stored CYPARAM empty. The
                // result is
                // {"state":{"desired":{"CYPARAM":"0,40,12,12,50,10,5,1","AUPARAM":"0,0,1"}}}.
                val payload = StringBuilder("{\"state\":{\"desired\":{")
                if (backlightUpdated) {
                    val cyParamList = getCyParamArray()
                    val backlightSwitchVal = if (!requireView().findViewById<SwitchCompat>(R.id.backlight_switch).isChecked) "1" else "0"
                    // Only the first CYPARAM element comes from the stored value. The middle
                    // elements are fixed literals, and the last one is 1 for off and 0 for on.
                    val sendMsg = "${cyParamList[0]},40,12,12,50,10,5,$backlightSwitchVal"
                    payload.append("\"CYPARAM\":\"$sendMsg\"")
                }
                if (auParamUpdated) {
                    if (backlightUpdated) {
                        payload.append(",")
                    }
                    val intensityValue = requireView().findViewById<SeekBar>(R.id.intensity_seekBar).progress.toString()
                    // Adaptive is encoded as 20 when on and 0 when off. Night mode is inverted, 0
                    // when on and 1 when off, so intensity 60 with both on gives "60,20,0".
                    val constantAdaptiveValue = if (requireView().findViewById<SwitchCompat>(R.id.adaptive_switch).isChecked) "20" else "0"
                    val nightModeOnValue = if (!requireView().findViewById<SwitchCompat>(R.id.night_mode_switch).isChecked) "1" else "0"
                    val sendMsg = "$intensityValue,$constantAdaptiveValue,$nightModeOnValue"
                    payload.append("\"AUPARAM\":\"$sendMsg\"")
                }
                payload.append("}}}")
                Log.e(logTag, "send msg  =$payload")
                // With no connection, checkInternetConnection has already shown an alert. Nothing
                // is sent and the screen stays open.
                if (checkInternetConnection()) {
                    // The loader is shown before the flag is set and the message sent. If no
                    // matching feedback arrives within 15000 ms, the callback clears the flag and
                    // shows a failure alert.
                    mLoading = LoadingDialog(requireContext(), R.string.please_wait).showFor(15000L) {
                        doesMsgSent = false
                        AlertManager.showOkAlert(requireContext(), R.string.error, R.string.failed_to_update_backlight_settings_try_again)
                    }
                    doesMsgSent = true
                    SendMessageUsingIot().sendIotMessage(requireContext(), mSerialNumber!!, payload.toString())
                }
            }
            // The save item is reported as handled whether or not a message went out. Other items
            // return false so they can be handled elsewhere.
            return true
        }
        return false
    }

    override fun connectionStatus(state: Int) {
    }

    /**
     * Callbacks may arrive off the main thread, which is why the view work is posted with
     * runOnUiThread. Feedback for other serial numbers is ignored.
     */
    override fun refreshList(serialNumber: String?, command: String?) {
        if (serialNumber == mSerialNumber) {
            activity?.runOnUiThread {
                // This is the reply to our own save: the loader is dismissed, a success snackbar
                // is shown, and the controls are reloaded from the database if the fragment is
                // still attached.
                if (doesMsgSent) {
                    doesMsgSent = false
                    if (mLoading != null)
                        if (mLoading!!.isShowing)
                            mLoading?.dismiss()
                    if (activity as HomeActivity? != null) {
                        (activity as HomeActivity).showSnackBar(getString(R.string.settings_saved_successfully))
                    }
                    if (isAdded)
                        setUiAccordingToDb()
                } else {
                    // For unrequested feedback, the stored on/off value (last CYPARAM element) is
                    // compared with the current switch, both using 1 for off.
                    val cyParamList = getCyParamArray()
                    val cyParamVal = cyParamList[cyParamList.size - 1].toInt()
                    val backLightVaue = if (requireView().findViewById<SwitchCompat>(R.id.backlight_switch) != null &&
                        !requireView().findViewById<SwitchCompat>(R.id.backlight_switch).isChecked) 1 else 0

                    var reloadUi = false
                    // Details are only compared when both sides say on. If both say off, nothing
                    // is reloaded. The else-if chain stops at the first field that differs.
                    if (cyParamVal == backLightVaue) {
                        if (cyParamVal == 0) {
                            val auParamList = getAuParamArray(databaseManager.getAuParamFromSerialNumber(mSerialNumber!!))
                            val intensityValueDb = auParamList[0].toInt()
                            val adaptiveOnDb = (auParamList[1] == "20")
                            val nightModeOnDb = auParamList[2] == "0"

                            if (intensityValue != intensityValueDb) {
                                Log.e(logTag, "refreshList() CurrentIntensityValue = $intensityValue intensityValueDb = $intensityValueDb  Reload Ui")
                                reloadUi = true
                            } else if (adaptiveOn != adaptiveOnDb) {
                                Log.e(logTag, "refreshList() CurrentAdaptiveOn = $adaptiveOn adaptiveOnDb = $adaptiveOnDb  Reload Ui")
                                reloadUi = true
                            } else if (nightModeOn != nightModeOnDb) {
                                Log.e(logTag, "refreshList() CurrentnNightModeOn = $nightModeOn nightModeOnDb = $nightModeOnDb  Reload Ui")
                                reloadUi = true
                            }
                        }
                    } else {
                        Log.e(logTag, "BackLightFragment refreshList() backLightDbInt = $cyParamVal currentBackLight = $backLightVaue")
                        reloadUi = true
                    }
                    if (reloadUi) {
                        Log.e(logTag, "refreshList()  Change Found Reload Ui")
                        // A reload is skipped while the loader is showing or when the fragment is
                        // detached, because setUiAccordingToDb needs the view.
                        val loaderDialogNotShowing = if (mLoading != null) !mLoading!!.isShowing else true
                        if (loaderDialogNotShowing && isAdded)
                            setUiAccordingToDb()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.force_local_item)?.isVisible = false

        activity?.title = this.resources.getString(R.string.backlight_settings)
        // The listener is registered under the key "BackLightFragment", and onPause removes it by
        // the same key. Feedback is therefore only delivered between resume and pause.
        AWSSubscriptionAndFeedback(requireContext()).addListenerForUI("BackLightFragment", this)
        setUiAccordingToDb()
    }

    override fun onPause() {
        super.onPause()
        AWSSubscriptionAndFeedback(requireContext()).removeListenersForUI("BackLightFragment")
    }

    private fun setUiAccordingToDb() {
        val cyParamVal = getCyParamArray()
        Log.e(logTag, "BackLightFragment cyParam = ${cyParamVal[cyParamVal.size - 1].toInt()}")
        // The last CYPARAM element selects the branch. toInt throws if that element is not a
        // number.
        val backLightVaue = cyParamVal[cyParamVal.size - 1].toInt() // 1= Backlight off 0 = Backlight on
        if (backLightVaue == 1) {
            backLightOn = false
            intensityValue = 0
            adaptiveOn = false
            nightModeOn = false
            // Changing isChecked fires the switch listener, which resets the controls to the
            // off state.
            if (requireView().findViewById<SwitchCompat>(R.id.backlight_switch).isChecked)
                requireView().findViewById<SwitchCompat>(R.id.backlight_switch).isChecked = false
        } else {
            val auParamList = getAuParamArray(databaseManager.getAuParamFromSerialNumber(mSerialNumber!!))
            // The cached values are filled before the switch is checked. The listener's
            // setUiAccordingToBackLight(0) reads intensityValue, adaptiveOn and nightModeOn, so
            // these values must already be in place when it runs.
            backLightOn = true
            intensityValue = auParamList[0].toInt()
            adaptiveOn = (auParamList[1] == "20")
            nightModeOn = auParamList[2] == "0" // 0 = on 1 = off

            if (!requireView().findViewById<SwitchCompat>(R.id.backlight_switch).isChecked)
                requireView().findViewById<SwitchCompat>(R.id.backlight_switch).isChecked = true
        }
        // This call also applies the state when the switch already had the right value and its
        // listener did not fire.
        setUiAccordingToBackLight(backLightVaue)
    }

    private fun setUiAccordingToBackLight(backLight: Int) {
        //called when update value is called and when user on or off backlight switch
        Log.e(logTag, "setUiAccordingToBackLight()  backLight = $backLight")
        // When off (1), the seek bar is set to 0, both switches are unchecked and disabled, and
        // the labels are dimmed to 30% alpha. When on (any other value), the cached values are
        // restored and the controls are enabled.
        if (backLight == 1) {
            requireView().findViewById<TextView>(R.id.b_txt1).alpha = 0.3f
            requireView().findViewById<SeekBar>(R.id.intensity_seekBar).progress = 0
            requireView().findViewById<SeekBar>(R.id.intensity_seekBar).isEnabled = false
            requireView().findViewById<TextView>(R.id.b_low_txt).alpha = 0.3f
            requireView().findViewById<TextView>(R.id.b_high_txt).alpha = 0.3f

            requireView().findViewById<TextView>(R.id.adaptive_txt).alpha = 0.3f
            requireView().findViewById<SwitchCompat>(R.id.adaptive_switch).isEnabled = false
            requireView().findViewById<SwitchCompat>(R.id.adaptive_switch).isChecked = false
            requireView().findViewById<TextView>(R.id.adaptive_note_txt).alpha = 0.3f

            requireView().findViewById<TextView>(R.id.night_mode_txt).alpha = 0.3f
            requireView().findViewById<SwitchCompat>(R.id.night_mode_switch).isEnabled = false
            requireView().findViewById<SwitchCompat>(R.id.night_mode_switch).isChecked = false
            requireView().findViewById<TextView>(R.id.night_mode_note_txt).alpha = 0.3f
        } else {
            requireView().findViewById<TextView>(R.id.b_txt1).alpha = 1f
            requireView().findViewById<SeekBar>(R.id.intensity_seekBar).progress = intensityValue
            requireView().findViewById<SeekBar>(R.id.intensity_seekBar).isEnabled = true
            requireView().findViewById<TextView>(R.id.b_low_txt).alpha = 1f
            requireView().findViewById<TextView>(R.id.b_high_txt).alpha = 1f

            requireView().findViewById<TextView>(R.id.adaptive_txt).alpha = 1f
            requireView().findViewById<SwitchCompat>(R.id.adaptive_switch).isEnabled = true
            requireView().findViewById<SwitchCompat>(R.id.adaptive_switch).isChecked = adaptiveOn
            requireView().findViewById<TextView>(R.id.adaptive_note_txt).alpha = 1f

            requireView().findViewById<TextView>(R.id.night_mode_txt).alpha = 1f
            requireView().findViewById<SwitchCompat>(R.id.night_mode_switch).isEnabled = true
            requireView().findViewById<SwitchCompat>(R.id.night_mode_switch).isChecked = nightModeOn
            requireView().findViewById<TextView>(R.id.night_mode_note_txt).alpha = 1f
        }
    }

    private fun getCyParamArray(): ArrayList<String> {
        val cyParamVal = databaseManager.getCyParamFromSerialNumber(mSerialNumber!!)
        // An empty stored value falls back to eight defaults whose last element is 0, so a device
        // with no stored CYPARAM is shown with the backlight on. Callers read the first and last
        // elements.
        return if (cyParamVal.isNotEmpty())
            cyParamVal.split(",") as ArrayList<String>
        else
            arrayListOf("0", "40", "12", "12", "50", "10", "5", "0") // cyParam = 0,40,12,12,50,10,5,0
    }

    private fun getAuParamArray(auParamValue: String): ArrayList<String> {
        // The empty-value default "0,0,1" reads as intensity 0, adaptive off and night mode off.
        // Callers read elements 0 to 2.
        return if (auParamValue.isNotEmpty())
            auParamValue.split(",") as ArrayList<String>
        else
            arrayListOf("0", "0", "1")// Default is 0,0,1
    }

    override fun onDestroy() {
        super.onDestroy()
        var title: String? = null
        // If the view was never created, databaseManager is uninitialized and the title is set to
        // null instead of the device name.
        if (::databaseManager.isInitialized)
            title = databaseManager.getDeviceNameForSerialNumber(mSerialNumber!!)
        activity?.setTitle(title)

        (activity as HomeActivity?)?.centerTitleToolbar?.menu?.clear()
    }

    private fun checkInternetConnection(): Boolean {
        // Any connectivity type other than TYPE_NOT_CONNECTED counts as online. When offline, an
        // alert is shown and false is returned.
        return if (NetworkConnectionDetector.getConnectivityStatus(requireContext()) != NetworkConnectionDetector.TYPE_NOT_CONNECTED)
            true
        else {
            AlertManager.showOkAlert(requireContext(), R.string.error, R.string.internet_alert_dialog_message)
            false
        }
    }
}
