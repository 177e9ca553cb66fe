/*
 * Lists saved modules and, when one is tapped, checks that the phone is on Wi-Fi and on either
 * that module's own network or its saved home network, then pings the module over TCP.
 * startProcess picks the route from the current SSID. sendMessageToModule sends an encrypted ping
 * while a loading dialog and a ten-second Timer run, and a reply that matches the stored MAC id
 * opens ChooseWifiNetworkFragment through goToFragment. The dialog and timer are shared fields: a
 * reply dismisses and cancels them, and timer expiry dismisses the dialog and shows an error.
 * databaseManager is set in onViewCreated and must exist before any row is tapped.
 */
package com.syroza.internetofthings.views.settings

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.schedulers.Schedulers

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.Master
import com.syroza.internetofthings.tcp.TCPHelper
import com.syroza.internetofthings.utility.AESEncryption
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.WifiUtil
import com.syroza.internetofthings.views.customviews.LoadingDialog

class SwitchWifiFragment : Fragment() {

    /**
     * Late-initialised in onViewCreated; startProcess, sendMessageToModule and goToFragment all
     * read it, so they must not run before the view exists.
     */
    private lateinit var databaseManager: DatabaseManager

    /**
     * Rows shown by ModuleSettingsAdapater, loaded once in onViewCreated.
     */
    private var modulesList: ArrayList<Master> = ArrayList()

    /**
     * At most one countdown is pending, because sendMessageToModule cancels the previous one
     * before starting another.
     */
    private var mTimer: CountDownTimer? = null
    private var mLoadingDialog: LoadingDialog? = null

    private var whySwitchWifiDialog: Dialog? = null

    @SuppressLint("CheckResult")
    private fun sendMessageToModule(
        serialNumber: String,
        moduleName: String,
        fromWhere: String
    ) {
        // Encrypts the literal "ping" with the module's serial number, so each module gets its own
        // ciphertext.
        Log.d("switchWifi", "sendMessageToModule called")
        val aesEncryption = AESEncryption()
        var encryptedCommand = aesEncryption.encrypt(serialNumber, "ping")
        encryptedCommand = encryptedCommand.substring(
            0, encryptedCommand.length -
                    1
        )// drop the last character

        // The module name is appended directly after the localized prefix.
        val loadingMessage = "${requireContext().getString(R.string.connecting_to)}${moduleName}"

        // One dialog is kept for the fragment; a later call only replaces its message instead of
        // stacking a second dialog.
        if (mLoadingDialog == null)
            mLoadingDialog = LoadingDialog(
                requireContext(),
                messageS = loadingMessage
            ).also { it.show() }
        else mLoadingDialog?.setMessage(loadingMessage)

        mTimer?.cancel()

        // Both arguments are 10000 ms, so onTick fires at most once and onFinish shows the error
        // alert ten seconds after the ping is sent unless a reply cancels it first.
        mTimer = Timer((10000), (10000)).also { it.start() }

        // The request runs on the IO scheduler and delivers on the main thread; retry(1)
        // resubscribes once after an error, giving up to two attempts. The error handler only
        // logs, so a failed request is reported by the timer's alert.
        TCPHelper("192.168.4.1", 50505, 5000).makeTCPRequest(encryptedCommand)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .retry(1)
            .subscribe({
                // A reply arriving after the fragment is detached is ignored, since
                // requireActivity and requireContext would throw.
                if (!isAdded) return@subscribe
                requireActivity().runOnUiThread {
                    mLoadingDialog?.dismiss()
                    mTimer?.cancel()
                    // The reply is accepted only if it equals the MAC id stored for this serial;
                    // any other answer shows the no-communication alert.
                    if (databaseManager.getMacIdForSerialNumber(
                            serialNumber
                        ) == it
                    ) {
                        goToFragment(serialNumber, ChooseWifiNetworkFragment(), fromWhere)
                    } else AlertManager.showOkAlert(
                        requireContext(),
                        R.string.error,
                        R.string.no_communication_with_module
                    )
                }
            }, { it.printStackTrace() })
    }

    private fun goToFragment(
        serialNumber: String,
        fragmentImpl: Fragment,
        fromWhere: String
    ) {
        // Sets the arguments the next screen reads. On the module's own network the address is
        // "NA"; on home Wi-Fi it is the stored IP. Any other fromWhere leaves arguments unset.
        when (fromWhere) {
            "module" -> fragmentImpl.arguments =
                bundleOf("Serial Number" to serialNumber, "ipAddress" to "NA")
            "homeWifi" -> fragmentImpl.arguments =
                bundleOf(
                    "Serial Number" to serialNumber,
                    "ipAddress" to databaseManager.getIpAddressFromSerialNumber(serialNumber)
                )
        }
        // Uses add rather than replace, so this fragment stays underneath, and addToBackStack lets
        // Back pop the new screen with the two reverse animations.
        fragmentManager?.beginTransaction()?.apply {
            setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            add(
                R.id.frame_layout_main, fragmentImpl
            )
            addToBackStack("ChooseWifiFragment")
        }?.commit()
    }

    /**
     * Counts down for the whole timeout; only its expiry matters, since onTick does nothing.
     */
    inner class Timer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            // Runs on the UI thread because it touches the dialog and shows an alert.
            activity?.runOnUiThread {
                mLoadingDialog?.dismiss()
                AlertManager.showOkAlert(
                    requireContext(), R.string.error,
                    R.string.no_communication_with_module
                )
            }
        }

        override fun onTick(millisUntilFinished: Long) {}
    }

    /**
     * Builds a new dialog on every call and overwrites the field, so it is shown once when the
     * view is created and again from the menu's info button.
     */
    private fun showWhySwitchWifi() {
        whySwitchWifiDialog = Dialog(requireContext()).also { it.setContentView(R.layout.why_switch_wifi_dialog_layout) }
        whySwitchWifiDialog?.setCanceledOnTouchOutside(true)
        whySwitchWifiDialog?.setCancelable(true)
        whySwitchWifiDialog?.findViewById<CardView>(R.id.close_button)?.setOnClickListener { whySwitchWifiDialog?.dismiss() }
        whySwitchWifiDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        whySwitchWifiDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        whySwitchWifiDialog?.show()
    }

    fun startProcess(serialNumber: String, moduleName: String) {

        // Any connection other than Wi-Fi, including none, ends in the no-Wi-Fi alert.
        if (NetworkConnectionDetector.getConnectivityStatus(requireContext()) == NetworkConnectionDetector.TYPE_WIFI) {
            // WifiManager reports the SSID wrapped in double quotes, which WifiUtil drops when
            // both are present. For example, "\"Home\"" becomes "Home".
            var currentSSID = WifiUtil.getCurrentSSID(requireActivity())
            // Takes the last character, or an empty string when the SSID is empty, so no trimming
            // happens in that case.
            val lastChar = currentSSID.substring(Math.max(currentSSID.length - 1, 0))

            // A trailing carriage return is stripped so the SSID can compare equal to stored
            // names.
            if (lastChar.contains("\r"))
                currentSSID = currentSSID.substring(0, currentSSID.length - 1)

            val wifiName = databaseManager.getWifiName(serialNumber)
            var fromWhere = "homeWifi"

            // Three outcomes: connected to the module's own network gives "module", connected to
            // its saved home network keeps "homeWifi", and anything else shows an alert naming
            // both networks and stops.
            if (currentSSID == moduleName) {
                Log.d("switchWifi", "in start process")
                fromWhere = "module"
            } else if (currentSSID != wifiName) {
                mLoadingDialog?.dismiss()
                AlertManager.showOkAlert(
                    requireContext(), getString(R.string.error),
                    getString(R.string.connect_to_proper_wifi, moduleName, currentSSID)
                )
                return
            }

            sendMessageToModule(serialNumber, moduleName, fromWhere)

        } else
            AlertManager.showOkAlert(
                requireContext(), R.string.error,
                R.string.no_wifi_connection
            )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.module_info_menu, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must be requested so onCreateOptionsMenu adds the info button.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_switch_wifi, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.module_info_i_btn) {
            showWhySwitchWifi()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Restores the settings title when the user leaves this screen; onResume sets this screen's
     * title each time it returns.
     */
    override fun onPause() {
        super.onPause()
        activity?.title = getString(R.string.bottom_settings)
    }

    override fun onResume() {
        super.onResume()
        activity?.title = getString(R.string.switch_module_wifi)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        databaseManager = DatabaseManager(requireContext())
        // The list is read once here, so modules saved later appear only after the view is
        // rebuilt.
        modulesList = databaseManager.getMasterData(0)

        requireView().findViewById<RecyclerView>(R.id.switch_wifi_module_list).adapter =
            ModuleSettingsAdapater()
        requireView().findViewById<RecyclerView>(R.id.switch_wifi_module_list).layoutManager =
            LinearLayoutManager(
                requireContext()
            )

        showWhySwitchWifi()

        // An empty listener makes the root view clickable, so taps are handled here rather than
        // passing to views underneath.
        view.setOnClickListener { }
    }

    inner class ModuleSettingsAdapater :
        RecyclerView.Adapter<ModuleSettingsAdapater.ModuleSettingsViewHolder>() {
        override fun getItemCount(): Int {
            return modulesList.size
        }

        override fun onBindViewHolder(holder: ModuleSettingsViewHolder, position: Int) {
            // Characters at index 2 to 4 of the serial choose the icon; for example, a serial
            // whose third to fifth characters are "ccm" gets the curtain icon. Unknown codes fall
            // back to the 4lm icon, and a serial shorter than five characters throws.
            val moduleType = modulesList[position].serialNumber.substring(2, 5)

            holder.itemView.findViewById<ImageView>(R.id.module_image)
                .setImageResource(
                    when (moduleType) {
                        "4lm" -> R.drawable.module_4lm_icon
                        "ccm" -> R.drawable.module_curtain_icon
                        "c2m" -> R.drawable.module_curtain_icon
                        "srm" -> R.drawable.module_srm_icon
                        "wrm" -> R.drawable.module_srm_icon
                        "2lm" -> R.drawable.module_l2m_icon
                        "1cm" -> R.drawable.module_l2m_icon
                        "wsm" -> R.drawable.module_wsm_icon
                        "s4m" -> R.drawable.module_s4m_icon
                        "3cm" -> R.drawable.module_l2m_icon
                        "l2m" -> R.drawable.module_l2m_icon
                        else -> R.drawable.module_4lm_icon
                    }
                )

            // Tapping a row starts the whole network check and ping for that module.
            holder.itemView.setOnClickListener {
                startProcess(
                    modulesList[position].serialNumber,
                    modulesList[position].deviceName
                )
            }
            holder.itemView.findViewById<TextView>(R.id.module_name).text =
                modulesList[position].deviceName
            holder.itemView.findViewById<TextView>(R.id.module_serial_number).text =
                modulesList[position].serialNumber

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModuleSettingsViewHolder {
            // Inflates with the fragment's layoutInflater, not the parent's.
            return ModuleSettingsViewHolder(
                layoutInflater.inflate(
                    R.layout.module_settings_item,
                    parent,
                    false
                )
            )
        }

        inner class ModuleSettingsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

}
