/*
 * Lets the user pick a sensitivity level for one device on a seekbar and saves it by sending a
 * CYPARAM value in an IoT shadow "desired" message. The device's stored CYPARAM string is read
 * from DatabaseManager by serial number and split on commas. Its first field sets the seekbar in
 * onResume. On save, a new string is built from the chosen value, fixed middle fields and the old
 * last field. refreshList, registered as a UI listener while resumed, then confirms the save or
 * syncs the seekbar with newer stored data, sharing doesMsgSent and visibleProgress with the save
 * path.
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

class SensitivityFragment : Fragment(), CallbackForUI {

    private val logTag = "sensitivity=="

    /**
     * Serial number from the fragment arguments under "Serial Number"; it keys database lookups
     * and outgoing messages, and filters refreshList calls.
     */
    private var mSerialNumber: String? = null
    private var databaseManager: DatabaseManager? = null
    /**
     * Seekbar position last loaded from storage or confirmed by the device; saving compares
     * against it to decide whether anything must be sent.
     */
    private var visibleProgress = 0
    private var mLoading: LoadingDialog? = null
    /**
     * Marks a pending send so that the next refreshList for this device is treated as confirmation
     * rather than an outside update.
     */
    private var doesMsgSent = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.lay_zdp_sensitivity, container, false)
        setHasOptionsMenu(true)
        databaseManager = DatabaseManager(requireContext())
        mSerialNumber = requireArguments().getString("Serial Number")
        // The empty listener consumes clicks so they don't fall through to views beneath this
        // fragment.
        view.setOnClickListener {}
        return view
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.scene_save_menu, menu)
    }

    private fun checkInternetConnection(): Boolean {
        if (NetworkConnectionDetector.getConnectivityStatus(requireContext()) == NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
            AlertManager.showOkAlert(requireContext(), R.string.error, R.string.internet_alert_dialog_message)
            return false
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // On leaving, the device name is restored as the activity title and the toolbar menu is
        // cleared.
        val deviceName = databaseManager?.getDeviceNameForSerialNumber(mSerialNumber!!)
        activity?.title = deviceName
        (activity as HomeActivity?)?.centerTitleToolbar?.menu?.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_save_scene) {
            val newProgress = requireView().findViewById<SeekBar>(R.id.sensitivity_seekBar).progress
            if (visibleProgress != newProgress) {
                val oldCyParam = getCyParamArray()
                // Example: stored "60,40,12,12,50,10,5,3" with the seekbar at 0 gives
                // "80,40,12,12,50,10,5,3"; only the first field changes and the last is kept,
                // while the middle six are always rewritten with these fixed values.
                val newCyParam =
                    getCyParamValueFromSeekbar(newProgress).toString() + ",40,12,12,50,10,5," + oldCyParam[oldCyParam.lastIndex]
                Log.e(logTag, "SensitivityFragment onOptionsItemSelected() visibleProgress = $visibleProgress newProgress = $newProgress")
                Log.e(logTag, "newCyParam  =$newCyParam Send Message")
                val msgOfCyParam = "{\"state\":{\"desired\":{\"CYPARAM\":\"$newCyParam\"}}}"
                Log.e(logTag, "send msg  =$msgOfCyParam")
                if (checkInternetConnection()) {
                    // showFor gets 15000 ms and a lambda that shows the failure alert; refreshList
                    // dismisses this dialog when the device answers.
                    mLoading = LoadingDialog(requireContext(), R.string.please_wait).showFor(15000L) {
                        AlertManager.showOkAlert(requireContext(), R.string.error, R.string.failed_to_update_sensitivity_settings_try_again)
                    }
                    // Set before sending so that even an immediate reply is recognised as the
                    // confirmation.
                    doesMsgSent = true
                    SendMessageUsingIot().sendIotMessage(requireContext(), mSerialNumber!!, msgOfCyParam)

                }
            } else {
                // Unchanged position: nothing is sent, success is reported and the screen closes
                // at once.
                Log.e(logTag, "SensitivityFragment onOptionsItemSelected() visibleProgress = $visibleProgress newProgress = $newProgress NO CHANGE")
                (activity as HomeActivity?)?.showSnackBar(getString(R.string.settings_saved_successfully))
                parentFragmentManager.popBackStack()
            }
            // The save item is consumed whether or not a message went out; any other item returns
            // false.
            return true
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        // Paired with addListenerForUI in onResume, so device updates reach this fragment only
        // while it is in the foreground.
        AWSSubscriptionAndFeedback(requireContext()).removeListenersForUI("SensitivityFragment")
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.force_local_item)?.isVisible = false
    }

    override fun onResume() {
        super.onResume()
        (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.force_local_item)?.isVisible = false
        activity?.setTitle(resources.getString(R.string.sensitivity))
        val cyParamArray = getCyParamArray()
        if (cyParamArray.isNotEmpty()) {
            // The first field is parsed as an Int; values other than 80, 70, 60, 50 or 40, such as
            // the default's 0, show position 2.
            visibleProgress = getSeekBarValueFromCyParam(cyParamArray[0].toInt())
            requireView().findViewById<SeekBar>(R.id.sensitivity_seekBar).progress = visibleProgress
            Log.e(logTag, "onResume() cyParam = ${cyParamArray[0]}")
        }
        AWSSubscriptionAndFeedback(requireContext()).addListenerForUI("SensitivityFragment", this)
    }

    private fun getCyParamArray(): List<String> {
        val cyParam = databaseManager!!.getCyParamFromSerialNumber(mSerialNumber!!)
        // An empty stored value is replaced by a default eight-field string, so callers can always
        // index the first and last fields.
        return if (cyParam.isNotEmpty()) cyParam.split(",") else "0,40,12,12,50,10,5,0".split(",")
    }

    // Maps a seekbar position to the CYPARAM sensitivity value
    private fun getCyParamValueFromSeekbar(progress: Int): Int {
        // Positions outside 0 to 4 fall back to 60, the same value as position 2.
        return when (progress) {
            0 -> 80
            1 -> 70
            2 -> 60
            3 -> 50
            4 -> 40
            else -> 60
        }
    }

    // Maps a CYPARAM sensitivity value back to a seekbar position
    private fun getSeekBarValueFromCyParam(value: Int): Int {
        // Unknown values fall back to position 2, so 0 or 55 both display as the middle step.
        return when (value) {
            80 -> 0
            70 -> 1
            60 -> 2
            50 -> 3
            40 -> 4
            else -> 2
        }
    }

    override fun connectionStatus(status: Int) {}
    override fun refreshList(serialNumber: String?, payload: String?) {
        // Updates for other devices are ignored; the UI work is posted with runOnUiThread because
        // it touches views and the dialog.
        if (serialNumber == mSerialNumber)
            activity?.runOnUiThread {
                // After a send, any update for this device counts as confirmation without
                // inspecting the payload, and the current seekbar position becomes the new
                // baseline.
                if (doesMsgSent){
                    doesMsgSent = false
                    visibleProgress = requireView().findViewById<SeekBar>(R.id.sensitivity_seekBar).progress
                    if (mLoading?.isShowing == true){
                        mLoading?.dismiss()
                    }
                    (activity as HomeActivity?)?.showSnackBar(getString(R.string.settings_saved_successfully))
                } else {
                    // Without a pending send, the stored value is compared with the seekbar; for
                    // example, stored 40 against the seekbar at 0 (80) differs, so the seekbar
                    // moves to position 4.
                    val cyParamDbInt = getCyParamArray()[0].toInt()
                    val currentCyParam = getCyParamValueFromSeekbar(requireView().findViewById<SeekBar>(R.id.sensitivity_seekBar).progress)
                    if (cyParamDbInt != currentCyParam) {
                        Log.e(logTag, "SensitivityFragment refreshList() cyParamDbInt = $cyParamDbInt currentCyParam = $currentCyParam")
                        // The seekbar is left alone while the loading dialog is still showing.
                        if (mLoading?.isShowing != true){
                            visibleProgress = getSeekBarValueFromCyParam(cyParamDbInt)
                            requireView().findViewById<SeekBar>(R.id.sensitivity_seekBar).progress = visibleProgress
                        }

                    }
                }
            }
    }
    override fun subscribeStatus() {}



}
