/*
 * Runs the first configuration step. When the host activity's Next is pressed, it checks that the
 * phone is on the module's hotspot, then asks the module over TCP for its MAC ID, serial number
 * and module-type string, storing each in masterData. processModuleInfo then picks the next step:
 * modules with a lock part get a Bluetooth status query followed by an admin-PIN or random-number
 * exchange, and other modules go straight on. ResponseHandler and TimedResponseHandler read the
 * lock replies and call goToConfigurationPartTwo, which navigates with masterData and fires the
 * listener saved in onNextClicked.
 */
package com.syroza.internetofthings.views.configuration

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.Master
import com.syroza.internetofthings.models.ModuleType
import com.syroza.internetofthings.tcp.TCPHelper
import com.syroza.internetofthings.utility.HostSettings
import com.syroza.internetofthings.utility.AESEncryption
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.CheckForSlmAndS4m
import com.syroza.internetofthings.utility.RandomUtil
import com.syroza.internetofthings.utility.Timer
import com.syroza.internetofthings.utility.WifiUtil
import com.syroza.internetofthings.utility.checkConnectedToZemote
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.customviews.RandomNumberDialog
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers

class ConfigurationPartOne : Fragment(), ConfigurationActivity.NextClickListener {

    /**
     * Created in onCreateView and read for the stored MAC IDs, to tell whether any module is
     * already saved.
     */
    private var mDb: DatabaseManager? = null
    /**
     * Helper with timeout argument 3000, used only for the three info requests; the lock requests
     * build their own helpers with 8000 and 120000.
     */
    private var mTcpHelper: TCPHelper? = null
    private var mLoadingDialog: LoadingDialog? = null
    /**
     * Not private so both response handlers can dismiss it; showRandomNumberDialog replaces it on
     * every call, so only the latest dialog is dismissed.
     */
    var mRandomNumberDialog: RandomNumberDialog? = null
    /**
     * Filled one field at a time by getConnectedModuleInfo and passed whole to the next step under
     * the "model" key.
     */
    private val masterData = Master()
    /**
     * Saved in onNextClicked and invoked only from goToConfigurationPartTwo, after navigation.
     */
    private var successListener: (() -> Unit)? = null
    private var moduleType: ModuleType? = null
    /**
     * Holds the info and Bluetooth-status subscriptions so onDestroyView can dispose them before
     * late TCP replies reach a destroyed view.
     */
    private val mDisposables = CompositeDisposable()

    // Encrypted based on Serial Number
    private var admnEncrypted: String? = null


    /**
     * The database and TCP helper are rebuilt each time the view is created, with host and port
     * read from HostSettings or their defaults.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mDb = DatabaseManager(context!!)
        mTcpHelper = TCPHelper(HostSettings.get("hotspot", "192.168.4.1"), HostSettings.get("module.port", "50505").toInt(), 3000)
        return inflater.inflate(R.layout.configuration_part_one, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Empty listener keeps the root view clickable
        view.setOnClickListener { }
        // Sends the user to the system Wi-Fi settings to join the hotspot.
        this.view!!.findViewById<ImageView>(R.id.connect_to_zemote_image).setOnClickListener { openWifiSettings() }
    }

    /**
     * Registers again on every resume, so the activity's Next button reaches this fragment
     * whenever it is visible.
     */
    override fun onResume() {
        super.onResume()
        (activity as? ConfigurationActivity)?.setNextClickListener(this)
    }

    override fun onDestroyView() {
        mDisposables.clear()
        super.onDestroyView()
    }

    /**
     * Returns silently when detached and shows the Wi-Fi alert when off the hotspot. The listener
     * is stored only once those checks pass, so it cannot fire for a rejected press.
     */
    override fun onNextClicked(successListener: () -> Unit) {
        this.context ?: return

        if (!checkConnectedToZemote(context!!)) {
            showNotConnectedToZemoteWifiAlert()
            return
        }

        this.successListener = successListener
        val ssid = WifiUtil.getCurrentSSID(context!!)

        // For the SSID variant tested here, at least one module must already be stored and the
        // stored modules must not all be lock modules; either failure shows an alert before any
        // TCP traffic.
        if (ssid.contains("Zemote_S4M") && mDb?.allMacId?.isEmpty()!!) {
            AlertManager.showOkAlert(context!!, 0, R.string.s4m_atleast_one_module_message)
            return
        } else if(ssid.contains("Zemote_S4M") && CheckForSlmAndS4m(mDb!!).isOnlyLockModule()) {
            AlertManager.showOkAlert(context!!, 0, R.string.s4m_atleast_one_module_message2)
            return
        }

        // The loading dialog starts before the requests, so its timeout alert covers a chain that
        // never finishes.
        startLoading()
        getConnectedModuleInfo()?.let { mDisposables.add(it) }
    }

    /**
     * Runs three requests in sequence on the IO scheduler, and each flatMap starts the next
     * request only after storing the previous reply: requestmacid goes to macId,
     * requestserialnumber to serialNumber, and mcad to moduleType on the main thread.
     */
    private fun getConnectedModuleInfo(): Disposable? {
        return mTcpHelper?.makeTCPRequest("requestmacid")
            ?.flatMap {
                masterData.macId = it
                Log.d("ConfigurationPartOne", "Mac ID : $it")
                mTcpHelper?.makeTCPRequest("requestserialnumber")
            }
            ?.flatMap {
                masterData.serialNumber = it
                Log.d("ConfigurationPartOne", "Serial Number : $it")
                mTcpHelper?.makeTCPRequest("mcad")
            }
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                masterData.moduleType = it
                Log.e("mcad==", "ConfigurationPartOne mcad = $it")
                Log.d("ConfigurationPartOne", "Module Type : $it")
                processModuleInfo()
            }, {
                Log.d("___Exception", "e " + it.javaClass.simpleName + " -> " + it.localizedMessage + " " )
                // If the chain failed after both MAC ID and serial number were read, for example
                // on the mcad request alone, the module type is derived from the serial number and
                // the flow carries on.
                if( masterData.serialNumber.isNotEmpty() && masterData.macId.isNotEmpty()) {
                    masterData.moduleType = ModuleType.fromSerialNumber(masterData.serialNumber).toString()
                    Log.d("ConfigurationPartOne", "Generating Custom mcad string Module Type : ${masterData.moduleType}")
                    processModuleInfo()
                } else {
                    // With no MAC ID or serial number, the error alert appears only while the
                    // loading dialog is still up; once that dialog has gone, nothing more is shown
                    // here.
                    val loadingDialog = mLoadingDialog
                    if (loadingDialog != null && loadingDialog.isShowing) {
                        loadingDialog.dismiss()
                        AlertManager.showOkAlert(loadingDialog.context, 0, R.string.no_communication_with_module_config_msg)
                    }
                }
                it.printStackTrace()
            })
    }


    /**
     * A type that has only "SS" with no stored modules is rejected. Any type with lockModule above
     * zero goes through checkLockBtStatus, and every other type moves on at once.
     */
    private fun processModuleInfo() {
        moduleType = ModuleType.from(masterData.moduleType)
        if(moduleType!!.hasOnly("SS") && mDb != null && mDb!!.allMacId.isEmpty()){
            mLoadingDialog?.dismiss()
            AlertManager.showOkAlert(context!!, 0, R.string.s4m_atleast_one_module_message)
            return
        }

        if(moduleType!!.lockModule > 0){
            checkLockBtStatus()?.let { mDisposables.add(it) }
        }else {
            mLoadingDialog?.dismiss()
            goToConfigurationPartTwo()
        }
    }

    /**
     * Parses the reply as an integer: 210 opens LockAdminPinDialog, whose PIN goes to
     * sendAdminPin; 205 shows the lock-offline alert; any other value up to 100 starts
     * sendRandomNumber. For example "85" sends a random number, while "150" only dismisses the
     * loading dialog.
     */
    private fun checkLockBtStatus(): Disposable?{
       return TCPHelper(HostSettings.get("hotspot", "192.168.4.1"), HostSettings.get("module.port", "50505").toInt(), 8000)
           .makeTCPRequest("requestbtstatus")
           ?.observeOn(AndroidSchedulers.mainThread())
           ?.subscribeOn(Schedulers.io())
           ?.subscribe({
               it ?: return@subscribe

               Handler(Looper.getMainLooper()).post {
                   mLoadingDialog?.dismiss()
                   when (val status = it.toInt()) {
                       210 -> {
                           LockAdminPinDialog(context!!) { adminPin -> this.sendAdminPin(adminPin) }.show()
                       }
                       205 -> {
                           AlertManager.showOkAlert(context!!, 0, R.string.lock_is_offline)
                       }
                       else -> {
                           if (status <= 100) {
                               sendRandomNumber()
                           }
                       }
                   }
               }
           }, {
               it.printStackTrace()
               // On a request error the loading dialog is closed, and the alert is shown only if
               // the fragment still has a context.
               mLoadingDialog?.dismiss()
               context?.let { ctx -> AlertManager.showOkAlert(ctx, 0, R.string.no_communication_with_module_config_msg) }
           })
   }

    /**
     * Message layout: the encrypted prefix, then "UAT0,00,50,0|", the PIN, a comma, the displayed
     * random number and a closing "|". For example, PIN 123456 with random number 654321 gives
     * <prefix>UAT0,00,50,0|123456,654321|. The timer is started before sending.
     */
    internal fun sendAdminPin(adminPin: String){
        admnEncrypted = AESEncryption().encrypt(masterData.serialNumber, "admn")
        val randomNumber = showRandomNumberDialog()
        val message = admnEncrypted + "UAT0,00,50,0|" + adminPin+","+randomNumber+"|"
        val timer = startTimer(adminPin)
        sendLockAdminPinMessage(message, timer)
    }


    /**
     * Reached from processModuleInfo and from both response handlers. Loading is dismissed after
     * navigating, and the Next listener fires last.
     */
    internal fun goToConfigurationPartTwo(){
        Log.d("Configuration", "goToConfigurationPartTwo")
        findNavController().navigate(R.id.action_connectToHotspotFragment_to_wifiDetailsFragment, bundleOf(("model" to masterData)))
        this.mLoadingDialog?.dismiss()
        successListener?.invoke()
    }

    private fun openWifiSettings() {
        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        // NEW_TASK opens the settings screen as a separate task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    private fun showNotConnectedToZemoteWifiAlert() {
        // Its OK button both closes the alert and opens the Wi-Fi settings.
        AlertManager.showAlert(context!!, R.string.error, R.string.connect_to_zemote_error, R.string.ok, { d, _ ->
            d.dismiss()
            openWifiSettings()
        }, 0, null)
    }

    private fun showRandomNumberDialog(): String {
        // When detached this returns an empty string and no dialog is shown.
        if (context == null) return ""
        val randomNo = RandomUtil.getRandomNumber(6).toString()
        mRandomNumberDialog = RandomNumberDialog(context!!)
        mRandomNumberDialog?.showRandomNumber(randomNo)
        return randomNo
    }

    private fun startLoading() {
        val ssid = WifiUtil.getCurrentSSID(context!!)
        (activity as ConfigurationActivity).ssid = ssid
        // The loading timeout depends on the SSID: 120000 when it contains the marker tested here,
        // otherwise 15000. On expiry it shows the communication alert if still on the hotspot, or
        // the not-connected alert if not.
        val loadingTime = if (ssid.contains("Zemote_SLM")) 120000L else 15000L
        mLoadingDialog = LoadingDialog(context!!, R.string.fetching_module_information)
            .showFor(loadingTime, 300,{
                context?.let{ctx ->
                    if (checkConnectedToZemote(ctx)) {
                        AlertManager.showOkAlert(ctx, 0, R.string.no_communication_with_module_config_msg)
                    } else showNotConnectedToZemoteWifiAlert()
                }
            })
    }

    /**
     * Message layout: the encrypted prefix, "OTP", the displayed random number and "|", e.g.
     * <prefix>OTP654321|. The Timer callback closes the number dialog and offers Retry, which runs
     * this method again with a new random number; TimedResponseHandler cancels the timer when a
     * reply arrives.
     */
    private fun sendRandomNumber(){
        admnEncrypted = AESEncryption().encrypt( masterData.serialNumber, "admn")
        val randomNumber = showRandomNumberDialog()
        val message = admnEncrypted + "OTP" + randomNumber +"|"
        sendLockTcpMessageForRandomNumber(message, Timer(120000L, 120000L, {
            mRandomNumberDialog?.dismiss()
            AlertManager.showAlert(context!!, R.string.error, R.string.time_out_please_try_again, R.string.retry, { dialog, _ ->
                dialog.dismiss()
                sendRandomNumber()
            })
        }))
    }



    /**
     * The two lock senders share sendLockMessage and differ only in the reply handler:
     * ResponseHandler for the PIN path and TimedResponseHandler for the random-number path.
     */
    @SuppressLint("CheckResult")
    private fun sendLockAdminPinMessage(message: String, timer: CountDownTimer): Disposable = sendLockMessage(message, ResponseHandler(timer, this)::handleResponse)
    private fun sendLockTcpMessageForRandomNumber(message: String, timer: Timer) = sendLockMessage(message, TimedResponseHandler(timer, this)::handleResponse)
    /**
     * Each call opens a helper with timeout argument 120000 and hands the reply string to the
     * handler on the main thread. Errors are only printed, so the timer callback is what reports
     * them.
     */
    private fun sendLockMessage(message: String, handler: (String) -> Unit): Disposable =
        TCPHelper(HostSettings.get("hotspot", "192.168.4.1"), HostSettings.get("module.port", "50505").toInt(), 120000)
            .makeTcpRequestForSlm(message).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ handler(it) }, { it.printStackTrace()})


    /**
     * The callback closes the number dialog and offers Retry, which runs sendAdminPin again with
     * the same PIN and a new random number. The started timer is returned so ResponseHandler can
     * cancel it.
     */
    private fun startTimer(adminPin: String) =
        Timer(120000L, 120000L,{
            mRandomNumberDialog?.dismiss()
            AlertManager.showAlert(
                context!!,
                R.string.error,
                R.string.time_out_please_try_again,
                R.string.retry,
                { _, _ ->
                    sendAdminPin(adminPin)
                })
        }).start()
}
