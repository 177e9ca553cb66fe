/*
 * Sends a chosen Wi-Fi name and password over TCP to the device identified by the "Serial Number"
 * and "ipAddress" arguments, then records the change locally and remotely. Tapping
 * select_wifi_view opens SelectWifiActivity, and onActivityResult fills in the network name,
 * channel and MAC value. The connect button first checks that the phone is on the device's network
 * or on its stored Wi-Fi, then checks the fields. It then shows a loading dialog, starts a
 * 10-second Timer and sends createMsg's payload. Success cancels the timer, stores the data and
 * shows a dialog that pops the back stack; an error or the timer's finish dismisses the dialog and
 * shows an alert, and onDestroyView tears down all three.
 */
package com.syroza.internetofthings.views.settings

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import io.reactivex.schedulers.Schedulers

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.InstantUpdateController
import com.syroza.internetofthings.tcp.TCPHelper
import com.syroza.internetofthings.utility.AESEncryption
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.WifiUtil
import com.syroza.internetofthings.views.configuration.SelectWifiActivity
import com.syroza.internetofthings.views.customviews.ButtonView
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.google.android.material.textfield.TextInputEditText
import kotlin.math.max

class ChooseWifiNetworkFragment : Fragment() {

    private var mIpAddress: String? = null
    /**
     * Set only in onActivityResult, so it stays null until a network is picked from
     * SelectWifiActivity.
     */
    private var wifiChannel: String? = null
    /**
     * Appended as-is at the end of the TCP message; a null String passed to StringBuilder.append
     * adds the text "null".
     */
    private var wifiMacIdInInt: String? = null
    private var mLoadingDialog: LoadingDialog? = null
    /**
     * Assigned in onViewCreated; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mSerialNumber: String
    private var mTimer: CountDownTimer? = null
    /**
     * Kept so that both Timer.onFinish and onDestroyView can cancel the in-flight request.
     */
    private var mDisposable: Disposable? = null
    private lateinit var dbManager: DatabaseManager
    /**
     * Request code that onActivityResult matches to recognise the SelectWifiActivity result.
     */
    private val REQUEST_WIFI = 1000

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_choose_wifi_network, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The "!!" throws NullPointerException if the fragment was created without a "Serial
        // Number" argument.
        mSerialNumber = arguments?.getString("Serial Number")!!
        mIpAddress = arguments?.getString("ipAddress")
        dbManager = DatabaseManager(requireContext())

        requireView().findViewById<View>(R.id.select_wifi_view).setOnClickListener {
            val intent = Intent(requireContext(), SelectWifiActivity::class.java)
            intent.putExtra("Serial Number", mSerialNumber)
            intent.putExtra("ipAddress", mIpAddress)
            startActivityForResult(intent, REQUEST_WIFI)
        }

        requireView().findViewById<ButtonView>(R.id.connect).setOnClickListener {
            val isConnected = checkIfConnectedToModuleOrHomeWifi()
            if (isConnected) {
                val wifi = requireView().findViewById<TextInputEditText>(R.id.select_wifi_field).text.toString()
                val password = requireView().findViewById<TextInputEditText>(R.id.wifi_password_field).text.toString()
                if (wifi.isNotEmpty()) {
                    if (password.isNotEmpty()) {
                        mLoadingDialog = LoadingDialog(requireContext(), R.string.switching_wifi)
                        mLoadingDialog?.show()
                        // The interval equals the total time, so onTick does nothing and onFinish
                        // fires once after 10 s, unless the success or error handler cancels it
                        // first.
                        mTimer = Timer(10000, 10000)
                        mTimer?.start()
                        Log.d("ip==", "ipToSend==" + mIpAddress)
                        val tcpHelper = TCPHelper(mIpAddress!!, 50505, 5000)
                        val message: String = createMsg()
                        // The request runs on the io scheduler and results arrive on the main
                        // thread. retry(3) resubscribes after up to three errors, so up to four
                        // attempts are made, and the error callback runs only after the last one
                        // fails.
                        mDisposable = tcpHelper.makeTCPRequest(
                            message
                        )
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .retry(3)
                            .subscribe({
                                activity?.runOnUiThread {
                                    // Cancelling the timer first stops onFinish from showing a
                                    // failure alert after a success.
                                    mTimer?.cancel()
                                    mLoadingDialog?.dismiss()
                                    storeDataInDB()
                                    showSuccessDialog()
                                }
                            }, {
                                it.printStackTrace()
                                mTimer?.cancel()
                                mLoadingDialog?.dismiss()
                                AlertManager.showOkAlert(requireContext(), R.string.error, R.string.unable_to_switch_wifi)
                            })
                    } else {
                        AlertManager.showOkAlert(requireContext(), R.string.error , R.string.please_enter_valid_wifi_password)
                    }
                } else {
                    AlertManager.showOkAlert(requireContext(), R.string.error , R.string.please_enter_valid_wifi_name)
                }

            } else {
                AlertManager.showOkAlert(
                    requireContext(),
                    getString(R.string.error),
                    getString(R.string.connect_to_proper_wifi, dbManager.getDeviceNameForSerialNumber(mSerialNumber))
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_WIFI) {
            // Extras are read by the string-resource values wifi_name, wifi_channel and
            // wifi_mac_id_in_decimal. A result that is cancelled, or has another request code,
            // leaves the field and both values unchanged.
            val wifiName = data?.getStringExtra(getString(R.string.wifi_name))
            requireView().findViewById<TextInputEditText>(R.id.select_wifi_field).setText(wifiName)
            wifiChannel = data?.getStringExtra(getString(R.string.wifi_channel))
            wifiMacIdInInt = data?.getStringExtra(getString(R.string.wifi_mac_id_in_decimal))
        }
    }


    override fun onDestroyView() {
        // Stops the timeout and request before the view goes away, so their callbacks do not call
        // requireContext or requireView on a destroyed view.
        mTimer?.cancel()
        mDisposable?.dispose()
        mLoadingDialog?.dismiss()
        super.onDestroyView()
    }

    /**
     * True when the current SSID equals either the device's name in the database or the Wi-Fi name
     * stored for this serial number.
     */
    private fun checkIfConnectedToModuleOrHomeWifi() : Boolean {
        val deviceName = dbManager.getDeviceNameForSerialNumber(mSerialNumber)
        val nameOfUserWifi = dbManager.getWifiName(mSerialNumber)
        // the current SSID without its surrounding quotes
        var nameOfSelectedWifi = WifiUtil.getCurrentSSID(requireActivity())
        // max(...,0) keeps substring valid for an empty SSID: length 0 gives substring(0) = "", so
        // nothing is trimmed.
        val lastChar = nameOfSelectedWifi.substring(max(nameOfSelectedWifi.length - 1, 0))

        // One trailing carriage return is removed before comparing, e.g. "Home\r" becomes "Home".
        if (lastChar.contains("\r")) {
            nameOfSelectedWifi =
                nameOfSelectedWifi.substring(0, nameOfSelectedWifi.length - 1)
        }
        return ((nameOfSelectedWifi == deviceName) || (nameOfSelectedWifi == nameOfUserWifi))
    }

    /**
     * Builds the payload in this order: the encrypted serial minus its last character, a two-digit
     * name length, the name, a two-digit password length, the password, the channel, then the MAC
     * value. For example, name "Home" and password "pass1234" add "04Home08pass1234" before the
     * channel.
     */
    private fun createMsg(): String {
        val aes = AESEncryption()
        val encryptMessage: String = aes.encrypt(mSerialNumber, "swit")
        val encryptMessageBytes: String = encryptMessage.substring(0, encryptMessage.length - 1)
        val wifiName = requireView().findViewById<TextInputEditText>(R.id.select_wifi_field).text.toString()
        val wifiPwd = requireView().findViewById<TextInputEditText>(R.id.wifi_password_field).text.toString()
        val msg = StringBuilder(encryptMessageBytes)
        // %02d pads to two digits, so lengths of 100 or more give three digits.
        msg.append(String.format("%02d", wifiName.length))
            .append(wifiName)
            .append(String.format("%02d", wifiPwd.length))
            .append(wifiPwd)
            .append(wifiChannel)
            .append(wifiMacIdInInt)
        return msg.toString()
    }

    /**
     * An inner class, so onFinish can reach the fragment's disposable and dialog directly.
     */
    inner class Timer (startTime: Long, interval: Long) :
        CountDownTimer(startTime, interval) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            mDisposable?.dispose()
            mLoadingDialog?.dismiss()
            AlertManager.showOkAlert(requireContext(), R.string.error, R.string.unable_to_switch_wifi)
        }
    }

    /**
     * The dialog closes itself after 1000 ms and then pops the back stack, returning to the
     * previous screen.
     */
    private fun showSuccessDialog() {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.switch_wifi_succes_dialog)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog.show()
        Handler(Looper.getMainLooper()).postDelayed({
            dialog.dismiss()
            fragmentManager?.popBackStackImmediate()
        }, 1000L)
    }

    /**
     * Re-reads both fields, saves them against the MAC stored for this serial, and marks "master"
     * in the download status. It then sets a flag character and pushes the master record to the
     * DynamoDB table.
     */
    private fun storeDataInDB() {
        val wifiName = requireView().findViewById<TextInputEditText>(R.id.select_wifi_field).text.toString()
        val wifiPwd = requireView().findViewById<TextInputEditText>(R.id.wifi_password_field).text.toString()
        //find MAC Id
        val macId  = dbManager.getMacIdForSerialNumber(mSerialNumber)
        dbManager.updateWifiNameAndPasswordForMac(macId, wifiName, wifiPwd)
        val downloadUseCase = DownloadStatusStringUtil()
        downloadUseCase.updateDownloadStatus(dbManager, arrayListOf("master"))

        //update flag
        var flag = dbManager.getMasterFlag(mSerialNumber)
        val sb = StringBuilder(flag)
        // Requires a flag of at least three characters, or setCharAt throws
        // StringIndexOutOfBoundsException. Index 2 is the third character, e.g. "000" becomes
        // "001".
        sb.setCharAt(2, '1')
        flag = sb.toString()
        dbManager.updateFlagForMaster(mSerialNumber, flag)
        //update IoT
        val instantUpdateController = InstantUpdateController(requireActivity().applicationContext)
        instantUpdateController.updateDynamoDbMasterTable(mSerialNumber)
    }

}
