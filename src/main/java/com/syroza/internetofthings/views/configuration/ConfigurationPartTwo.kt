/*
 * Collects a module's name, Wi-Fi network, password and optional network settings, checks them,
 * sends them to the module over TCP and records the module locally. When the hosting
 * ConfigurationActivity reports a Next click, onNextClicked runs validateData and shows a loading
 * dialog. Depending on the serial number prefix and the module type, it first sends an email,
 * notification or lock message, and then the common configuration message built by createMsg.
 * Every send goes through sendTcpMessage, whose subscriptions are held in one CompositeDisposable
 * that is cleared with the view. Only a successful response to the common message saves the data,
 * navigates to the next step and invokes the listener saved from the click.
 */
package com.syroza.internetofthings.views.configuration

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseInsertion
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.Master
import com.syroza.internetofthings.models.ModuleType
import com.syroza.internetofthings.models.Profile
import com.syroza.internetofthings.tcp.TCPHelper
import com.syroza.internetofthings.utility.HostSettings
import com.syroza.internetofthings.utility.AESEncryption
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.ValidationUtil
import com.syroza.internetofthings.utility.WifiUtil
import com.syroza.internetofthings.utility.setUpClearErrorOnType
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.android.synthetic.main.configuration_part_two.*
import net.cachapa.expandablelayout.ExpandableLayout
import io.reactivex.schedulers.Schedulers
import io.reactivex.functions.Consumer
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import androidx.transition.TransitionManager

class ConfigurationPartTwo : Fragment(), ConfigurationActivity.NextClickListener {

    private lateinit var databaseManager: DatabaseManager
    /**
     * Module passed in through navigation arguments; later code dereferences it with !!, so the
     * fragment needs those arguments to be present.
     */
    private var masterData: Master? = null
    /**
     * Counts attempts to continue with an empty password: at 0 a warning is shown, at 1 a
     * confirmation is asked, and from 2 on validation passes this check; Cancel in the
     * confirmation resets it to 0.
     */
    private var alertCount = 0
    private var mLoadingDialog: LoadingDialog? = null
    private var tcpHelper: TCPHelper? = null
    /**
     * Callback from the last Next click, invoked only after the common message succeeds and
     * navigation has happened.
     */
    private var successListener: (() -> Unit)? = null
    private var profile: Profile = Profile()
    /**
     * True only when the activity was started with a Profile extra; it is passed on to the next
     * step.
     */
    private var isNewAccount: Boolean = false
    /**
     * Encrypted prefixes built in onCreateView, each with its last character removed;
     * setMEncrypted starts the common message and notfEncrypted starts the notification and lock
     * messages.
     */
    private var setMEncrypted = ""
    /**
     * Both are filled from the Wi-Fi picker result and appended unchanged to the end of the common
     * message; they stay empty until a network is picked.
     */
    private var wifiChannel = ""
    private var wifiMacIdInInt = ""
    private var notfEncrypted = ""
    private var moduleTypeModel: ModuleType = ModuleType.empty()
    /**
     * Holds every TCP subscription so onDestroyView can cancel them before their callbacks touch
     * views that no longer exist.
     */
    private val disposables = CompositeDisposable()
    companion object {
        // Request codes that match results in onActivityResult to the picker that produced them.
        private const val REQUEST_APPLIANCE_TYPE = 18
        private const val REQUEST_WIFI_NAME = 17
    }
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        (activity as? ConfigurationActivity)?.let {
            // Makes this fragment receive Next clicks from the activity.
            it.setNextClickListener(this)
        }
        databaseManager = DatabaseManager(requireContext())
        arguments?.let { args ->
            args.let {
                val safeArgs = ConfigurationPartTwoArgs.fromBundle(it)
                masterData = safeArgs.model
                // The module type decides which extra message onNextClicked sends and whether the
                // appliance type field is shown and required.
                moduleTypeModel = ModuleType.from(masterData!!.moduleType)
            }
        }

        (activity as? ConfigurationActivity)?.let {
            val intent = it.intent
            // A Profile extra under the sign_up string key marks a new account; without it, the
            // profile currently stored in the database is used.
            val profileArg = intent?.getSerializableExtra(getString(R.string.sign_up)) as Profile?
            if (profileArg != null) {
                profile = profileArg
                isNewAccount = true
            } else {
                profile = databaseManager.currentProfileData
            }
        }
        Log.d("ConfigurationPartTwo", "Email : ${profile.email}")
        var aesEncryption = AESEncryption()
        // Both prefixes are derived from the serial number once per view creation, and the
        // trailing character is cut from each before use.
        setMEncrypted = aesEncryption.encrypt(masterData?.serialNumber, "setm")
        setMEncrypted = setMEncrypted.substring(0, setMEncrypted.length - 1)

        notfEncrypted = aesEncryption.encrypt(masterData?.serialNumber, "notf")
        notfEncrypted = notfEncrypted.substring(0, notfEncrypted.length - 1)
        Log.d("ConfigurationPartTwo", "macId : ${masterData?.macId} , serialNumber : ${masterData?.serialNumber}")
        return inflater.inflate(R.layout.configuration_part_two, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An empty click listener makes the root view clickable, so taps on blank space are
        // consumed here and do not reach views underneath.
        view.setOnClickListener { }
        // Host and port come from HostSettings with the shown defaults; the same hotspot host is
        // also passed to the Wi-Fi picker below.
        tcpHelper = TCPHelper(HostSettings.get("hotspot", "192.168.4.1"), HostSettings.get("module.port", "50505").toInt(), 8000)

        // The appliance type field is shown only when the module has exactly one power module;
        // validateData applies the same check before requiring a value.
        if (moduleTypeModel.powerModules == 1) {
            view.findViewById<TextInputEditText>(R.id.appliance_type_field).setUpClearErrorOnType(view.findViewById(R.id.appliance_type_error))
            view.findViewById<TextInputLayout>(R.id.appliance_type_layout).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.appliance_type_error).visibility = View.INVISIBLE
        }
        view.findViewById<TextInputEditText>(R.id.module_name_field).setSingleLine()
        view.findViewById<TextInputEditText>(R.id.module_name_field).setUpClearErrorOnType(view.findViewById(R.id.module_name_error))
        view.findViewById<TextInputEditText>(R.id.select_wifi_field).setUpClearErrorOnType(view.findViewById(R.id.select_wifi_error))

        // Scrolls down by the section height times the expansion fraction on each update, so the
        // section stays in view while it opens; for example, a 400 px section at fraction 0.5
        // scrolls 200 px for that update.
        view.findViewById<ExpandableLayout>(R.id.wifi_configuration_expandable).setOnExpansionUpdateListener { expansionFraction, _ ->
            wifi_details_scrollview.scrollBy(0, (wifi_configuration_expandable.height * expansionFraction).toInt())
        }
        // The arrow's checked state decides whether the optional section is open, and validateData
        // checks its fields only while the arrow is checked.
        optional_wifi_config_arrow.setOnClickListener { wifi_configuration_expandable.setExpanded(optional_wifi_config_arrow.isChecked, true) }
        optional_wifi_config_header.setOnClickListener { optional_wifi_config_arrow.performClick() }
        // Gaining focus opens the picker; focus then moves to the password field, so focusing this
        // field again reopens the picker.
        select_wifi_field.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val intent = Intent(activity, SelectWifiActivity::class.java)
                intent.putExtra("Serial Number", masterData?.serialNumber)
                intent.putExtra("ipAddress", HostSettings.get("hotspot", "192.168.4.1"))
                startActivityForResult(intent, REQUEST_WIFI_NAME)
                wifi_password_field.requestFocus()
            }
        }

        // Uses the same focus pattern as the Wi-Fi field, but opens the appliance type picker.
        appliance_type_field.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val intent = Intent(activity, ApplianceTypeActivity::class.java)
                startActivityForResult(intent, REQUEST_APPLIANCE_TYPE)
                wifi_password_field.requestFocus()
            }
        }
    }

    override fun onDestroyView() {
        // clear disposes the current subscriptions but keeps the container usable if the view is
        // created again.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // A cancelled picker leaves the fields unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_WIFI_NAME -> {
                    if (data != null) {
                        // The picker must return the name, channel and decimal MAC extras; the !!
                        // calls throw if any of them is missing.
                        val wifiName = data.getStringExtra(getString(R.string.wifi_name))
                        select_wifi_field.setText(wifiName!!)
                        wifiChannel = data.getStringExtra(getString(R.string.wifi_channel))!!
                        wifiMacIdInInt = data.getStringExtra(getString(R.string.wifi_mac_id_in_decimal))!!
                    }
                }
                REQUEST_APPLIANCE_TYPE -> {
                    if (data != null) {
                        val applianceType = data.getStringExtra(getString(R.string.appliance_type))
                        appliance_type_field.setText(applianceType)
                    }
                }
            }
        }
    }

    /**
     * Returns silently when validation fails, because validateData has already shown its own error
     * or alert.
     */
    override fun onNextClicked(successListener: () -> Unit) {
        if (!validateData()) {
            return
        }
        if (context == null) {
            return
        }
        this.successListener = successListener
        mLoadingDialog = LoadingDialog(requireContext(), R.string.sending_data_to_module)
        mLoadingDialog!!.show()
        // The zdp prefix is checked first, so such modules get the email message even if they also
        // have power or lock modules; every path ends with sendCommonMessage.
        if (masterData!!.serialNumber!!.startsWith("zdp")) {

            sendEmailForZdpModule(createZdpMessage())
        } else if (moduleTypeModel.powerModules > 0) {
            sendNotfMessageForPowerModule(createGsmMessage())
        } else if (moduleTypeModel.lockModule > 0) {
            // The lock message is sent without waiting for its answer; the common message follows
            // after a fixed 4000 ms delay, whatever the lock reply is.
            sendTcpMessage(createLockMessage()) {}
            Handler().postDelayed({
                sendCommonMessage()
            }, 4000)
        } else {
            sendCommonMessage()
        }
    }

    /**
     * The body is the email length and email, then the notification text length, text and 01, then
     * the serial length, serial and 1, with no padding on these lengths. The result is
     * notfEncrypted, then the body length as three digits, then the body; a 95-character body gets
     * the header 095.
     */
    private fun createGsmMessage(): String {
        var notificationText =
                "The ${module_name_field.text} appliance is turned on and is not being used. Do you want to switch it off?"
        val sb = StringBuilder()

        sb.append(("${profile.email.length}${profile.email}"))
        sb.append(("${notificationText.length}${notificationText}01"))
        sb.append(("${masterData?.serialNumber?.length}${masterData?.serialNumber}1"))
        return String.format("%s%03d%s", notfEncrypted, sb.length, sb)
    }

    private fun createLockMessage(): String {
        // Unlike the other messages, this one has no length field: it is just notfEncrypted
        // followed by the email.
        return "$notfEncrypted${profile.email}"
    }

    /**
     * The layout is setMEncrypted, then the name, SSID and password each preceded by a two-digit
     * length, then the channel and decimal MAC from the picker. With the name Kitchen, the SSID
     * Home and no password, the middle reads 07Kitchen04Home00.
     */
    private fun createMsg(): String {
        val wifiPassWord =
                wifi_password_field.text?.toString()?.trim()
        val moduleName =
                module_name_field.text?.toString()?.trim()
        val selectWifi =
                select_wifi_field.text?.toString()?.trim()
        val sb = StringBuilder(setMEncrypted)
        sb.append(String.format("%02d", moduleName?.length))
        sb.append(moduleName)
        sb.append(String.format("%02d", selectWifi?.length))
        sb.append(selectWifi)
        sb.append(String.format("%02d", wifiPassWord?.length))
        sb.append(wifiPassWord)
        sb.append(wifiChannel)
        sb.append(wifiMacIdInInt)
        Log.d("ConfigurationPartTwo", "Message length : ${sb.length}")
        return sb.toString()
    }

    private fun createZdpMessage(): String {
        val aesEncryption = AESEncryption()
        // Builds its own mail prefix on each call and trims it like the other two, then appends
        // the email with a two-digit length; a 15-character email gives 15 followed by the
        // address.
        val encryptedString = aesEncryption.encrypt(masterData?.serialNumber, "mail")

        val trimmedEncryptedString = encryptedString.substring(0, encryptedString.length - 1) // Remove last character
        val emailLength = profile.email.length
        val msg = String.format("%s%02d%s", trimmedEncryptedString, emailLength, profile.email)
        android.util.Log.e("ConfigurationPartTwo", "createZdpMessage() emailMsg:$msg")
        return msg
    }

    private fun sendCommonMessage(): Disposable? {
        return sendTcpMessage(createMsg()) {
            // For slm serials, only a reply beginning with s counts as success; any other reply
            // returns early, leaving the loading dialog open and saving nothing.
            if (masterData!!.serialNumber!!.startsWith("slm") && it[0] != 's') return@sendTcpMessage
            mLoadingDialog?.dismiss()
            // Read before saveData, so it reflects whether this serial number was stored before
            // this configuration; the next step receives it as the reconfigure flag.
            val reconfigure = databaseManager.doesSerialNumberExist(masterData!!.serialNumber)
            saveData()
            Log.d("ConfigurationPartTwo", "Response : $it")

            findNavController().navigate(
                R.id.action_wifiDetailsFragment_to_configurationPartThree, bundleOf(
                    "model" to masterData,
                    "reconfigure" to reconfigure,
                    "isNewAccount" to isNewAccount
                )
            )
            // The listener runs last, after saving and navigating.
            successListener?.invoke()
        }
    }

    private fun sendEmailForZdpModule(message: String): Disposable? {
        // The reply is only logged, and the common message is sent whatever it contains; an error
        // instead goes to the error handler in sendTcpMessage and stops the chain.
        return sendTcpMessage(message) {
            Log.d("ConfigurationPartTwo", "emailForZdpModule Response : $it")
            sendCommonMessage()
        }
    }

    private fun sendNotfMessageForPowerModule(message: String): Disposable? {
        return sendTcpMessage(message) {
            Log.d("ConfigurationPartTwo", "Notf Response : $it")
            sendCommonMessage()
        }
    }

    /**
     * Runs the request on the IO scheduler and delivers results on the main thread, where the
     * callbacks update views. retry(3) resubscribes up to three times after an error, so a message
     * may be attempted four times before the error consumer dismisses the dialog and shows the
     * no-communication alert.
     */
    private fun sendTcpMessage(message: String, onResponse: ((String) -> Unit)? = null): Disposable? {
        return tcpHelper?.makeTCPRequest(message)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.retry(3L)
                ?.doOnComplete {
                    Log.d("ConfigurationPartTwo", "Message length : ${message.length}")
                }
                ?.subscribe(onResponse?.let { callback -> Consumer<String> { callback(it) } }, Consumer<Throwable> {
                    mLoadingDialog?.dismiss()
                    Log.d("ConfigurationPartTwo", "Error : ${it.localizedMessage}")
                    context?.let { ctx -> AlertManager.showOkAlert(ctx, 0, R.string.no_communication_with_module_config_msg) }
                })
                ?.also { disposables.add(it) }
    }

    /**
     * Copies the entered name, network and password into masterData and then inserts it together
     * with the profile; an empty password is stored as NA.
     */
    private fun saveData() {
        masterData?.deviceName =
                module_name_field.text.toString()
        masterData?.wifiName =
                select_wifi_field.text.toString()
        val wifiPassword =
                wifi_password_field.text.toString()
        masterData?.wifiPassword =
                if (wifiPassword.isEmpty()) "NA" else wifiPassword
        // The password is masked in the log; only whether it is set can be seen.
        Log.e("lanScan==", "before insertion in saveData() on config part 2 WIFI_NAME =${masterData?.wifiName} WIFI_PASSWORD =${masterData?.wifiPassword?.let { "****" }}")
        DatabaseInsertion(requireContext()).execute(masterData, profile)
        val pref = requireContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE)
        val email = pref.getString("email", null)
        val password = pref.getString("password", null)
        val accountType = pref.getString("accountType", null)
        val loginStatus = pref.getString("login", null)
        val profileName = pref.getString("profileName", null)
        Log.d("pref==", "pref is not null")
        // Login preferences are written only when all five keys are absent; if any one of them
        // exists, nothing is changed. The written values come from the database manager, with a
        // fixed account type and login status, plus the app version when package info is found.
        if (email != null || password != null || accountType != null || loginStatus != null || profileName != null) {
            Log.d("pref==", "other values are not null")
        } else {
            Log.d("pref==", "other values are null")
            val sharedPref = requireContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE)
            with(sharedPref.edit()) {
                putString("email", databaseManager.email)
                putString("password", databaseManager.password)
                putString("accountType", "parent")
                putString("login", "success")
                putString("profileName", databaseManager.currentProfileData.name)
                val packageName = requireActivity().packageName
                try {
                    // A missing package only skips the version key; the other values are still
                    // applied.
                    val info = requireActivity().packageManager.getPackageInfo(packageName, 0)
                    val version = info.versionName
                    putString("version", version)
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
                apply()
            }
            Log.d("pref==", "pref created successfully and all values are inserted")
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure, each showing its own error.
     * The order is: phone network, name prefix, name rules, appliance type, duplicate name,
     * selected network, password, then the optional IP fields. It returns true only when all
     * checks pass.
     */
    private fun validateData(): Boolean {
        val activity = requireActivity() as ConfigurationActivity
        val currentWifiName = WifiUtil.getCurrentSSID(requireContext())
        val ssid = activity.ssid
        // The phone must be on the network whose SSID the activity holds; any other network fails
        // here, and so does none at all.
        if (currentWifiName != ssid) {
            AlertManager.showOkAlert(
                    requireContext(),
                    "",
                    getString(R.string.connect_to_zemote_wifi_wifi_network, ssid)
            )
            return false
        }
        // Names starting with this prefix are rejected before the general name rules run.
        if (module_name_field.text.toString()
                        .startsWith("Zemote_")
        ) {
            module_name_error.text =
                    getString(R.string.module_name_cannot_start_with_zemote)
            module_name_error.visibility = View.VISIBLE
            return false
        }
        if (!ValidationUtil.validateModuleName(
                        module_name_field.text.toString()
                )
        ) {
            TransitionManager.beginDelayedTransition(wifi_details_scrollview)
            module_name_help.visibility = View.GONE
            // The message depends only on length: a name of 8 or more characters that fails
            // validation gets the generic invalid message, while a shorter name such as abc gets
            // the conditions text.
            module_name_error.text =
                    if (module_name_field.text.toString().length >= 8) getString(
                            R.string.invalid_module_name
                    ) else
                        getString(R.string.module_name_conditions)
            module_name_error.visibility = View.VISIBLE
            return false
        }
        if (moduleTypeModel.powerModules == 1) {
            val applianceType =
                    appliance_type_field.text
            if (applianceType == null) {
                appliance_type_error.visibility = View.VISIBLE
                return false
            } else if (applianceType.isEmpty()){
                appliance_type_error.visibility = View.VISIBLE
                return false
            } else {
                // Validation stores the choice on the activity's shared field as a side effect;
                // modules without exactly one power module get NA.
                ConfigurationActivity.selectedPowerModuleType = applianceType.toString()
            }
        } else {
            ConfigurationActivity.selectedPowerModuleType = "NA"
        }
        masterData?.serialNumber?.let { serialNumber ->
            if (databaseManager.doesModuleNameExist(
                            serialNumber,
                            module_name_field.text.toString()
                    )
            ) {
                TransitionManager.beginDelayedTransition(wifi_details_scrollview)
                module_name_error.text =
                        getString(R.string.module_name_exist)
                module_name_error.visibility = View.VISIBLE
                return false
            }
        }
        if (select_wifi_field.text?.isEmpty() == true) {
            TransitionManager.beginDelayedTransition(wifi_details_scrollview)
            select_wifi_error.visibility = View.VISIBLE
            return false
        }
        // With an empty password, the first Next shows a warning and the second asks for
        // confirmation. OK there clicks Next again, and with the counter now at 2, validation
        // moves on to the remaining checks. Cancel resets the counter, so the sequence starts
        // over.
        if (wifi_password_field.text?.isEmpty() == true) {
            // The counter advances on every attempt without a password
            val shownAlerts = alertCount++
            if (shownAlerts == 0) {
                AlertManager.showOkAlert(
                        requireContext(),
                        R.string.warning,
                        R.string.unsecured_wifi_network
                )
                return false
            } else if (shownAlerts == 1) {
                AlertManager.showAlert(
                        requireContext(),
                        R.string.warning,
                        R.string.are_your_sure_you_want_to_continue_without_password,
                        R.string.ok,
                        { dialogInterface: DialogInterface, _: Int ->
                            if (this@ConfigurationPartTwo.activity != null) {
                                (this@ConfigurationPartTwo.activity as ConfigurationActivity).nextButton.performClick()
                            }
                            dialogInterface.dismiss()
                        },
                        R.string.cancel,
                        { dialogInterface: DialogInterface, _: Int ->
                            alertCount = 0
                            dialogInterface.dismiss()
                        })
                return false
            }
        }
        // The optional settings are checked only when the section is switched on. The IP, subnet
        // and DNS fields are each validated as an IP address, and the first invalid one is marked
        // and stops validation.
        if (optional_wifi_config_arrow.isChecked) {
            if (ValidationUtil.validateIPAddress(
                            ip_field.text
                    )
            ) {
                ip_field.clearError()
            } else {
                ip_field.setError()
                return false
            }
            if (ValidationUtil.validateIPAddress(
                            subnet_field.text
                    )
            ) {
                subnet_field.clearError()
            } else {
                subnet_field.setError()
                return false
            }
            if (ValidationUtil.validateIPAddress(
                            dns_server_field.text
                    )
            ) {
                dns_server_field.clearError()
            } else {
                dns_server_field.setError()
                return false
            }
        }
        return true
    }
}
