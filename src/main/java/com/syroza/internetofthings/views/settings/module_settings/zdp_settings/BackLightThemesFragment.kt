/*
 * Lets the user pick one of three backlight colour themes for the device named by the "Serial
 * Number" argument, and pushes the choice to it as IoT shadow "desired" messages. The stored theme
 * name decides which adapter row starts checked, and checking a different row enables the apply
 * button. Applying sends a CONF request, waits in refreshList for data containing ZBDEV0,
 * overwrites the colour fields of each ZBDEV entry with the theme's RGB triples, sends them back
 * and then saves the theme. doesMsgSent and msgSendFor match each refreshList call to the request
 * in flight. A 15-second ParamsResponseTimer retries once with a PING before reporting failure.
 */
package com.syroza.internetofthings.views.settings.module_settings.zdp_settings

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.aws.SendMessageUsingIot
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.views.customviews.BoxDialog
import com.syroza.internetofthings.views.customviews.ButtonView
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.homecontrol.HomeActivity

class BackLightThemesFragment : Fragment(), CallbackForUI {

    private val logTag = "themes=="
    private lateinit var zdpThemeAdapter: ZdpThemeAdapter

    /**
     * Stage of the params wait: "PING_STAT1" after CONF, "PING_STAT2" after the PING retry,
     * "PARAMS_SEND" once ZBDEV data arrives, otherwise "NA"; ParamsResponseTimer.onFinish reads it
     * to choose between retrying and failing.
     */
    private var zbParamsVia = "NA"
    /**
     * Which reply refreshList is waiting for: "BACK_LIGHT_ON", "THEME_CHANGE" or "NA"; it is read
     * only while doesMsgSent is true.
     */
    private var msgSendFor = "NA"

    private var mLoading: LoadingDialog? = null
    private var doesMsgSent = false

    /**
     * At most one countdown is kept here; checkAndStartTimerForParams cancels the old one before
     * replacing it.
     */
    private var timerForParams: ParamsResponseTimer? = null
    /**
     * Runs the 1-second delayed completion posted by checkAndChangeZBDEV; onDestroy clears its
     * callbacks so that step cannot run after the fragment is destroyed.
     */
    private val delayedHandler = Handler()
    private var databaseManager: DatabaseManager? = null

    private var dbThemePosition = 3   // 0: Classic, 1: Warm, 2: Cool, 3: none
    /**
     * Row currently chosen in the list. It starts equal to dbThemePosition, and the two are
     * compared to enable or disable the apply button; checkAndChangeZBDEV uses it to pick the
     * theme that is sent.
     */
    private var newSelectedPosition = 3



    /**
     * Adapter position of the row last bound or checked as selected, -1 until then; it is used to
     * rebind and uncheck the previous row when another is checked.
     */
    private var lastSelectedPosition = -1

    /**
     * Row order; each index matches the position codes 0 to 2 used by dbThemePosition and
     * newSelectedPosition.
     */
    private val themeNameArray = arrayListOf("Classic", "Warm", "Cool")

    /**
     * Six RGB triples per theme in swatch order: on, off, then fan speeds 1 to 4. onBindViewHolder
     * paints them with Color.rgb, and checkAndChangeZBDEV writes them in the same order into the
     * ZBDEV fields.
     */
    private val themeMap: HashMap<String, ArrayList<Triple<Int,Int,Int>>> = hashMapOf(

        "Classic" to arrayListOf(Triple(100,100,100), Triple(0,0,0), Triple(1,1,1), Triple(10,10,10), Triple(30,30,30), Triple(60,60,60)),

        "Warm" to arrayListOf(Triple(100,50,0), Triple(3,3,0), Triple(0,55,55), Triple(0,100,20), Triple(45,90,0), Triple(70,70,0)),

        "Cool" to arrayListOf(Triple(20,20,100), Triple(3,3,3), Triple(55,55,0), Triple(20,100,0), Triple(10,90,45), Triple(20,70,70))

        )


    private var mSerialNumber: String? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.lay_zdp_themes, container, false)
        setHasOptionsMenu(true)
        // A click listener makes the root view clickable, so taps on empty areas are consumed here
        // and do not reach views underneath.
        view.setOnClickListener { }
        return view
    }




    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Nothing differs from the stored theme yet, so apply starts disabled.
        disableApplyButton()

        val context = requireContext()
        databaseManager = DatabaseManager(context)

        // Throws if the fragment was opened without arguments.
        mSerialNumber = arguments!!.getString("Serial Number")

        zdpThemeAdapter = ZdpThemeAdapter()
        requireView().findViewById<RecyclerView>(R.id.themes_recyclerview).adapter = zdpThemeAdapter

        (requireView().findViewById<RecyclerView>(R.id.themes_recyclerview).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        requireView().findViewById<RecyclerView>(R.id.themes_recyclerview).layoutManager = LinearLayoutManager(getContext())

        // Both start equal, so apply stays disabled until a row other than the stored theme is
        // checked.
        dbThemePosition = getThemeFromDatabase()
        newSelectedPosition = dbThemePosition

        requireView().findViewById<ButtonView>(R.id.zdp_apply_theme_button).setOnClickListener {

            sendConfMessage()

        }

    }


    /**
     * Maps the stored theme name to a row position. Any string other than the three names gives 3,
     * which the adapter shows as a checked Warm row.
     */
    private fun getThemeFromDatabase() : Int {

        var themePos = 3

        val dbTheme = databaseManager!!.getZdpThemeFromSerialNumber(mSerialNumber!!)

        when(dbTheme){

            "Classic" -> themePos = 0

            "Warm" -> themePos = 1

            "Cool" -> themePos = 2

            else -> themePos = 3
        }

        return themePos

    }

    /**
     * Inverse of getThemeFromDatabase, except that 3 and every other position give "Warm", so that
     * is the name saved when nothing else matches.
     */
    private fun getThemeNameFromPosition(position : Int) : String {

        var themeName = "Warm"

       when(position){

            0 -> themeName = "Classic"

           1 -> themeName = "Warm"

           2 -> themeName = "Cool"

           else -> themeName = "Warm"
       }

        return themeName

    }




    private fun showTurnOnBackLightDialog() {

        val context = requireContext()

        // Confirming sends a CYPARAM update and closes the dialog; cancelling closes it and leaves
        // this screen.
        val dialog = BoxDialog(context, getString(R.string.pls_turn_on_backlight_first), getString(R.string.turn_on),
            { dialog ->

                val builder = StringBuilder()
                builder.append("{")
                builder.append("\"state\":")
                builder.append("{")
                builder.append("\"desired\":")
                builder.append("{")

                val cyParamArr = getCyParamArray()

                // keep the first value, reset the rest to the defaults with the backlight switched on
                val newCyParamStr = cyParamArr[0] + ",40,12,12,50,10,5,0"

                builder.append("\"CYPARAM\":\"" + newCyParamStr + "\"")
                builder.append("}}}")
                Log.e(logTag, "send msg  =${builder}")

                // With true, a missing connection shows an alert that also leaves this screen, and
                // nothing is sent.
                if (checkInternetConnection(true)) {

                    // showFor is given a 15000 ms limit and a callback that reports failure and
                    // pops back; refreshList dismisses the dialog earlier when a BACK_LIGHT_ON
                    // reply arrives.
                    mLoading = LoadingDialog(requireContext(), R.string.please_wait).showFor(15000) {

                        showOkAlertAndPopBack(R.string.failed_to_update_backlight_settings_try_again)
                    }

                    // Set before sending so that the reply, whenever it arrives, is matched to
                    // this request in refreshList.
                    doesMsgSent = true
                    msgSendFor = "BACK_LIGHT_ON"
                    SendMessageUsingIot().sendIotMessage(requireContext(), mSerialNumber!!, builder.toString())
                }

                dialog.dismiss()

            }, getString(R.string.cancel),

            { dialog ->
                dialog.dismiss()
                fragmentManager!!.popBackStack()

            })

        dialog.show()

    }


    /**
     * Splits the stored comma-separated CYPARAM. An empty string gives an eight-value default
     * whose last value is 0, so onResume shows no dialog.
     */
    private fun getCyParamArray() : ArrayList<String> {

        val cyParamStr = databaseManager!!.getCyParamFromSerialNumber(mSerialNumber!!)

        val cyParamArray = if(cyParamStr.isNotEmpty()) { ArrayList(cyParamStr.split(",")) }  else { arrayListOf("0","40","12","12","50","10","5","0") }

        return cyParamArray

    }


    /**
     * Error alert whose OK button also leaves this screen.
     */
    private fun showOkAlertAndPopBack(messageId: Int) {

        val context = requireContext()
        AlertManager.showAlert(context, R.string.error, messageId, R.string.ok, { dialog, _ ->
            dialog.dismiss()
            fragmentManager!!.popBackStack()
        })
    }

    /**
     * Returns false only for TYPE_NOT_CONNECTED. showDialog picks between an alert that pops back
     * and a plain alert that keeps the user here.
     */
    private fun checkInternetConnection(showDialog: Boolean): Boolean {

        val context = requireContext()

        val status = NetworkConnectionDetector.getConnectivityStatus(context)

        if (status == NetworkConnectionDetector.TYPE_NOT_CONNECTED) {

            if (showDialog) {

                showOkAlertAndPopBack(R.string.internet_alert_dialog_message)

            } else {

                AlertManager.showOkAlert(requireContext(), R.string.error, R.string.internet_alert_dialog_message)
            }

            return false
        }

        return true
    }


    /**
     * First step of applying: sends CONF so the device reports its params, marks a THEME_CHANGE
     * request and starts the 15-second wait in stage PING_STAT1. The loading dialog stays until
     * the delayed success step in checkAndChangeZBDEV or the timer's failure branch dismisses it.
     */
    private fun sendConfMessage() {

        if (checkInternetConnection(false)) {

            mLoading = LoadingDialog(requireContext(), R.string.please_wait)
            mLoading!!.show()

            doesMsgSent = true
            msgSendFor = "THEME_CHANGE"
            zbParamsVia = "PING_STAT1"

            SendMessageUsingIot().sendIotMessage(requireContext(), mSerialNumber!!, "{\"state\":{\"desired\":{\"CONF\":\"abc\"}}}")

            checkAndStartTimerForParams()
        }
    }


    /**
     * Both intervals are equal, so only onFinish matters. The first expiry, in stage PING_STAT1,
     * sends a PING and restarts the countdown. An expiry in any other stage clears the request and
     * shows the failure alert, so without ZBDEV data the user waits about 30 seconds in all.
     */
    inner class ParamsResponseTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {

            if(zbParamsVia == "PING_STAT1"){

                zbParamsVia = "PING_STAT2"
                Log.e("zdp==", "response not receive from shadow Now send PING_STAT message")
                SendMessageUsingIot().sendIotMessage(requireContext(), mSerialNumber!!, "{\"state\":{\"desired\":{\"PING\":\"pingstat\"}}}")
                checkAndStartTimerForParams()

            }else{

                Log.e("zdp==", "Failed to get params TIMER FINISH")

                // The request state is cleared, the loading dialog is dismissed and the alert is
                // shown inside a block posted to the main thread.
                requireActivity().runOnUiThread {

                    doesMsgSent = false
                    msgSendFor = "NA"
                    mLoading!!.dismiss()
                    AlertManager.showOkAlert(requireContext(), R.string.error, R.string.failed_to_update_theme_settings_try_again)

                }

            }

        }

        override fun onTick(millisUntilFinished: Long) {

        }

    }

    /**
     * Cancelling first keeps a single pending countdown, whether the restart comes from onFinish
     * or from a repeated apply.
     */
    private fun checkAndStartTimerForParams() {

        timerForParams?.cancel()
        timerForParams = ParamsResponseTimer(15000, 15000)
        timerForParams!!.start()
    }


    /**
     * Listener callback registered in onResume. Updates for other serial numbers, or updates that
     * arrive while no request is open, are ignored.
     */
    override fun refreshList(dataChangedSerialNumber: String?, dataString: String?) {

        if (dataChangedSerialNumber == mSerialNumber && doesMsgSent) {

            // For the backlight request, any update for this device counts as success.
            if (msgSendFor == "BACK_LIGHT_ON") {

                doesMsgSent = false
                msgSendFor = "NA"

                if (mLoading != null && mLoading!!.isShowing) {
                    mLoading?.dismiss()
                }

                (activity as HomeActivity?)?.showSnackBar(getString(R.string.backlight_turned_on_successfully))

            } else if (msgSendFor == "THEME_CHANGE") {

                // Updates without ZBDEV0 leave the request open and the timer running.
                if (dataString!!.contains("ZBDEV0")) {

                    zbParamsVia = "PARAMS_SEND"

                    val databaseParams = databaseManager!!.getZbseqFromSerialNumber(mSerialNumber!!)
                    Log.e(logTag, "Database zbseq = ${databaseParams}")

                    // "NA" means no zbseq is stored. The request stays open, so the timer
                    // eventually reports failure.
                    if (databaseParams != "NA") {

                        doesMsgSent = false
                        msgSendFor = "NA"

                        // The stored zbseq goes first because checkAndChangeZBDEV reads the zbseq
                        // list from the first ';'-separated entry.
                        val paramsToSend = "${databaseParams}${dataString}"

                        zbParamsVia = "NA"
                        checkAndChangeZBDEV(paramsToSend)

                    } else {

                        Log.e(logTag, " ZBSEQ NOT FOUND IN DB for ${mSerialNumber}")
                    }

                }

            } else {

                // Otherwise, if no loading dialog is showing, the stored theme is read again and a
                // changed row is rebound so it shows as checked.
                if (!mLoading!!.isShowing) {

                    val dbTheme = getThemeFromDatabase()

                    if(dbTheme != newSelectedPosition){

                        newSelectedPosition = dbTheme

                        zdpThemeAdapter.notifyItemChanged(dbTheme)
                    }

                }

            }

        }

    }


    /**
     * Expects ';'-separated "KEY:value" entries, each of which must contain ':'. The first value
     * is a comma list in which item i belongs to key ZBDEVi. Example: "S:a,bF;ZBDEV0:v0;ZBDEV1:v1"
     * gives items [a, bF]; both ZBDEV0 and ZBDEV1 get on and off colours, and ZBDEV1, whose item
     * contains F, also gets fan colours.
     */
    private fun checkAndChangeZBDEV(params: String) {

        val paramsArr = params.split(";")
        val zbSeqVals = paramsArr[0].split(":")[1].split(",")

        val finalZBDEVParams = HashMap<String, String>()

        if (paramsArr.isNotEmpty() && zbSeqVals.isNotEmpty()) {

            val zbDevParamsMap = HashMap<String, String>()

            if (paramsArr.isNotEmpty()) {

                for (i in paramsArr.indices) {

                    val pArray: List<String> = paramsArr[i].split(":")
                    val key = pArray[0]
                    val value = pArray[1]

                    // If a key repeats, the later value overwrites the earlier one.
                    zbDevParamsMap[key] = value
                }

            }

            for (i in zbSeqVals.indices) {

                val key = "ZBDEV${i}"

                if (zbDevParamsMap.containsKey(key)) {

                    val value = zbDevParamsMap[key]!!

                    val zbDevValArray = value.split(",").toTypedArray()

                    Log.e(logTag, " in checkAndChangeZBDEV() NewSelectedPosition = ${newSelectedPosition} ")

                    // Position 3, or any unknown position, sends the Warm colours.
                    val newTheme = when(newSelectedPosition){

                        0 -> "Classic"

                        2 -> "Cool"

                        else -> "Warm"
                    }

                    val rgbArr = themeMap.getValue(newTheme)

                    Log.e(logTag, " in checkAndChangeZBDEV() rgbArr = ${rgbArr}")


                    // 12..14 take the "on" colour, 9..11 the "off" colour, 17..28 the fan speed colours
                    if (zbDevValArray.size >= 15) {

                        zbDevValArray[12] = rgbArr[0].first.toString()
                        zbDevValArray[13] = rgbArr[0].second.toString()
                        zbDevValArray[14] = rgbArr[0].third.toString()

                        zbDevValArray[9] = rgbArr[1].first.toString()
                        zbDevValArray[10] = rgbArr[1].second.toString()
                        zbDevValArray[11] = rgbArr[1].third.toString()

                        // An F in this key's zbseq item marks an entry with fan colours; they are
                        // written only when the value has at least 29 fields.
                        if (zbSeqVals[i].contains("F")) {

                            if (zbDevValArray.size >= 29){

                                zbDevValArray[17] = rgbArr[2].first.toString()
                                zbDevValArray[18] = rgbArr[2].second.toString()
                                zbDevValArray[19] = rgbArr[2].third.toString()

                                zbDevValArray[20] = rgbArr[3].first.toString()
                                zbDevValArray[21] = rgbArr[3].second.toString()
                                zbDevValArray[22] = rgbArr[3].third.toString()

                                zbDevValArray[23] = rgbArr[4].first.toString()
                                zbDevValArray[24] = rgbArr[4].second.toString()
                                zbDevValArray[25] = rgbArr[4].third.toString()

                                zbDevValArray[26] = rgbArr[5].first.toString()
                                zbDevValArray[27] = rgbArr[5].second.toString()
                                zbDevValArray[28] = rgbArr[5].third.toString()
                            }

                            Log.e(logTag, "Exception checkAndChangeZBDEV() FAN key found $key  zbDevValArray size = ${zbDevValArray.size}    result = ${zbDevValArray.size >= 29}")
                        }


                        // Fields that were not overwritten keep the values the device reported.
                        val finalValue = zbDevValArray.joinToString(",")

                        finalZBDEVParams[key] = finalValue

                    } else {
                        Log.e(logTag, "Exception checkAndChangeZBDEV() key = $key  zbDevValArray size = ${zbDevValArray.size}    result = ${zbDevValArray.size >= 29}")
                    }

                } else {

                    Log.e(logTag, "Exception checkAndChangeZBDEV() $key is not found in $zbDevParamsMap")

                }

            }


        } else {

            Log.e(logTag, "Exception checkAndChangeZBDEV() EMPTY SIZE zbSeqValArr size = ${zbSeqVals.size}  AND respArr size = ${paramsArr.size}")

        }


            // Builds one desired object with a property for every modified ZBDEV key; keys that
            // were skipped are left out of the message.
            if(finalZBDEVParams.size > 0){

                val builder = StringBuilder()
                builder.append("{")
                builder.append("\"state\":")
                builder.append("{")
                builder.append("\"desired\":")
                builder.append("{")

                for (entry in finalZBDEVParams.entries) {

                    builder.append("\"")
                    builder.append(entry.key)
                    builder.append("\"")
                    builder.append(":")
                    builder.append("\"")
                    builder.append(entry.value)
                    builder.append("\"")

                    // A comma goes after every key except the map's last key, in the same order
                    // the loop iterates.
                    if (entry.key != finalZBDEVParams.keys.toTypedArray().last()) {
                        builder.append(",")
                    }
                }

                builder.append("}}}")

                Log.e(logTag, "finalMsg = $builder")

                // After sending, success is assumed once the 1-second delay ends. There is no wait
                // for a device reply: the theme is saved, the timer is cancelled and the dialog is
                // dismissed.
                requireActivity().runOnUiThread {

                    SendMessageUsingIot().sendIotMessage(requireContext(), mSerialNumber!!, builder.toString())

                    delayedHandler.postDelayed({

                        // Updating dbThemePosition makes a later check of this same row disable
                        // apply.
                        dbThemePosition = newSelectedPosition
                        Log.e("zdp==", "in updateZdpThemeForSerialNumber Called from BackLightThemesFragment")
                        databaseManager!!.updateZdpThemeForSerialNumber(getThemeNameFromPosition(newSelectedPosition), mSerialNumber!!)

                        timerForParams?.cancel()
                        mLoading?.dismiss()

                        val homeActivity = (activity as HomeActivity?)

                        homeActivity?.showSnackBar(getString(R.string.theme_changed_successfully))

                    },1000)
                }

            }else{
                Log.e(logTag, "Exception checkAndChangeZBDEV() Nothing to send")
            }


    }



    override fun subscribeStatus() {

    }


    override fun connectionStatus(connectionStatus: Int) {

    }


    override fun onPause() {
        super.onPause()

        // Uses the same listener name that onResume registers, so refreshList stops receiving
        // updates while this screen is paused.
        AWSSubscriptionAndFeedback(requireContext()).removeListenersForUI("BackLightThemesFragment")
    }


    override fun onResume() {
        super.onResume()

        val toolbar = (activity as HomeActivity?)?.centerTitleToolbar
        val menuItemToHide = toolbar?.menu?.findItem(R.id.force_local_item)
        menuItemToHide?.isVisible = false

        activity?.title = resources.getString(R.string.backlight_themes)

        val context = requireContext()
        AWSSubscriptionAndFeedback(context).addListenerForUI("BackLightThemesFragment", this)


        val cyParamArray = getCyParamArray()

        // Any last CYPARAM value other than 0 shows the turn-on dialog, whose message sets that
        // value to 0.
        if (cyParamArray[cyParamArray.lastIndex].toInt() != 0) {

            showTurnOnBackLightDialog()
        }

    }


    override fun onDestroy() {
        super.onDestroy()

        // Stops the pending countdown and the delayed success step so that neither touches this
        // fragment after it is destroyed.
        timerForParams?.cancel()
        delayedHandler.removeCallbacksAndMessages(null)

        val deviceName = databaseManager?.getDeviceNameForSerialNumber(mSerialNumber!!)

        // Restores the device name as the title and clears the toolbar menu that this screen
        // altered.
        activity?.title = deviceName

        (activity as HomeActivity?)?.centerTitleToolbar?.menu?.clear()

    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        val toolbar = (activity as HomeActivity?)?.centerTitleToolbar

        val menuItemToHide = toolbar?.menu?.findItem(R.id.force_local_item)
        // Hidden again every time the menu is prepared, as well as in onResume.
        menuItemToHide?.isVisible = false
    }


    private fun disableApplyButton(){
        requireView().findViewById<ButtonView>(R.id.zdp_apply_theme_button).isEnabled = false
        // Half alpha greys out the disabled button.
        requireView().findViewById<ButtonView>(R.id.zdp_apply_theme_button).alpha = 0.5f
    }

    private fun enableApplyButton(){
        requireView().findViewById<ButtonView>(R.id.zdp_apply_theme_button).isEnabled = true
        requireView().findViewById<ButtonView>(R.id.zdp_apply_theme_button).alpha = 1.0f
    }




    /**
     * Shows one row per theme with six colour swatches and a radio button. When a row is bound,
     * newSelectedPosition decides whether it is checked; when the user checks a row,
     * lastSelectedPosition is used to uncheck the previous one.
     */
    inner class ZdpThemeAdapter() : RecyclerView.Adapter<ZdpThemeAdapter.ZdpThemeViewHolder>() {

        inner class ZdpThemeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackLightThemesFragment.ZdpThemeAdapter.ZdpThemeViewHolder {

            val itemView: View = layoutInflater.inflate(R.layout.lay_zdp_theme_item, parent, false)
            return ZdpThemeViewHolder(itemView)

        }

        override fun getItemCount(): Int {

            return themeNameArray.size
        }


        override fun onBindViewHolder(holder: BackLightThemesFragment.ZdpThemeAdapter.ZdpThemeViewHolder, position: Int) {

            // Recycled holders can keep an old checked state, which is cleared here unless this is
            // the remembered row.
            if(holder.adapterPosition != lastSelectedPosition){
                holder.itemView.findViewById<RadioButton>(R.id.zdp_theme_chk_box).isChecked = false
            }

            val name = themeNameArray[position]

            // Replaced by every branch below; this is only the initial value.
            var mValue = themeMap.getValue("Warm")


            when(name) {

                "Warm" -> {

                    mValue = themeMap.getValue("Warm")

                    holder.itemView.findViewById<TextView>(R.id.theme_name_txt).text = resources.getString(R.string.zdp_theme_warm)

                    // Warm (1), or no stored theme (3), shows the Warm row checked.
                    if (newSelectedPosition == 1 || newSelectedPosition == 3) {

                        if (!holder.itemView.findViewById<RadioButton>(R.id.zdp_theme_chk_box).isChecked) {
                            holder.itemView.findViewById<RadioButton>(R.id.zdp_theme_chk_box).isChecked = true
                            lastSelectedPosition = holder.adapterPosition
                        }
                    }
                }

                "Cool" -> {

                    mValue = themeMap.getValue("Cool")

                    holder.itemView.findViewById<TextView>(R.id.theme_name_txt).text = resources.getString(R.string.zdp_theme_cool)

                    if (newSelectedPosition == 2) {

                        if (!holder.itemView.findViewById<RadioButton>(R.id.zdp_theme_chk_box).isChecked) {
                            holder.itemView.findViewById<RadioButton>(R.id.zdp_theme_chk_box).isChecked = true
                            lastSelectedPosition = holder.adapterPosition
                        }
                    }
                }

                "Classic" -> {

                    mValue = themeMap.getValue("Classic")

                    holder.itemView.findViewById<TextView>(R.id.theme_name_txt).text = resources.getString(R.string.zdp_theme_classic)

                    if (newSelectedPosition == 0) {

                        if (!holder.itemView.findViewById<RadioButton>(R.id.zdp_theme_chk_box).isChecked) {
                            holder.itemView.findViewById<RadioButton>(R.id.zdp_theme_chk_box).isChecked = true
                            lastSelectedPosition = holder.adapterPosition
                        }
                    }
                }

                else -> {

                    mValue = themeMap.getValue("Warm")

                    holder.itemView.findViewById<TextView>(R.id.theme_name_txt).text = resources.getString(R.string.zdp_theme_warm)

                    if (newSelectedPosition == 3 || newSelectedPosition == -1) {

                        if (!holder.itemView.findViewById<RadioButton>(R.id.zdp_theme_chk_box).isChecked) {
                            holder.itemView.findViewById<RadioButton>(R.id.zdp_theme_chk_box).isChecked = true
                            lastSelectedPosition = holder.adapterPosition
                        }

                    }

                }
            }


            // Each swatch gets its colour from the matching triple in mValue, in the order on,
            // off, fan 1 to fan 4.
            holder.itemView.findViewById<ImageView>(R.id.zdp_on_col).setBackgroundColor(Color.rgb(mValue[0].first, mValue[0].second, mValue[0].third))
            holder.itemView.findViewById<ImageView>(R.id.zdp_off_col).setBackgroundColor(Color.rgb(mValue[1].first, mValue[1].second, mValue[1].third))
            holder.itemView.findViewById<ImageView>(R.id.zdp_fan_speed1_col).setBackgroundColor(Color.rgb(mValue[2].first, mValue[2].second, mValue[2].third))
            holder.itemView.findViewById<ImageView>(R.id.zdp_fan_speed2_col).setBackgroundColor(Color.rgb(mValue[3].first, mValue[3].second, mValue[3].third))
            holder.itemView.findViewById<ImageView>(R.id.zdp_fan_speed3_col).setBackgroundColor(Color.rgb(mValue[4].first, mValue[4].second, mValue[4].third))
            holder.itemView.findViewById<ImageView>(R.id.zdp_fan_speed4_col).setBackgroundColor(Color.rgb(mValue[5].first, mValue[5].second, mValue[5].third))

            // Example: the stored theme is Warm (1) and the user checks Cool (2). Row 1 is
            // rebound, and because lastSelectedPosition is already 2 by then, that bind unchecks
            // it. newSelectedPosition becomes 2 and apply is enabled; checking Warm again disables
            // apply.
            holder.itemView.findViewById<RadioButton>(R.id.zdp_theme_chk_box).setOnCheckedChangeListener{_, isChecked ->

                if(isChecked){

                if(lastSelectedPosition != -1){
                if(lastSelectedPosition != holder.adapterPosition) {
                    notifyItemChanged(lastSelectedPosition)
                }
            }

                lastSelectedPosition = holder.adapterPosition

                newSelectedPosition = holder.adapterPosition

                if(dbThemePosition == newSelectedPosition)
                {
                    disableApplyButton()

                }else{
                    enableApplyButton()

                }
                    }
                }
        }


    }


}
