/*
 * Lists every module stored in the database with its identity, Wi-Fi, firmware, room and warranty
 * details, and updates each row's connection status as the modules answer pings. onCreateView
 * loads the module list together with a serial-number-to-index map. When the device is online and
 * the IoT connection status reads 2, it sends an IoT shadow ping to each module and starts a
 * two-second timer. Replies arrive in refreshList through the CallbackForUI listener registered in
 * onCreate, which writes the reply fields into the shared list. When the timer finishes, modules
 * that still hold "00" as wifiPassword get a shadow request and, if they are on the local network,
 * a TCP ping. Both paths change respMethod and call notifyItemChanged, and the adapter turns
 * respMethod plus wifiPassword into one of three status colours and icons.
 */
package com.syroza.internetofthings.views.settings

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.schedulers.Schedulers

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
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
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.aws.SendMessageUsingIot
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.Master
import com.syroza.internetofthings.tcp.TCPHelper
import com.syroza.internetofthings.utility.AESEncryption
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.CheckForLocal
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.views.customviews.CircleColourDrawable
import com.syroza.internetofthings.views.homecontrol.HomeActivity

import java.text.SimpleDateFormat
import java.util.Calendar

import net.cachapa.expandablelayout.ExpandableLayout

class ModuleInfoFragment : Fragment(), CallbackForUI {

    private lateinit var moduleInfoAdapter : ModuleInfoAdapter
    /**
     * Rows shown by the adapter. refreshList and the TCP ping callback change its elements in
     * place, so its indexes must stay aligned with serialNumPositionMap.
     */
    private lateinit var moduleInfoList : ArrayList<Master>
    private lateinit var dbManager : DatabaseManager
    private lateinit var moduleInfoRecyclerView : RecyclerView
    /**
     * Key under which this fragment registers as a UI listener in onCreate; the same key removes
     * it in onDestroy.
     */
    private var listenerKey = "ModuleInfoFragment"
    /**
     * Maps a module serial number to its index in moduleInfoList. It is filled by the same
     * database call as the list and read with !!, so an unknown serial number throws.
     */
    private var serialNumPositionMap = hashMapOf<String, Int>()
    /**
     * Adapter position of the row that was last opened, or -1 when none. Together with
     * lastExpandedView it keeps at most one row expanded by collapsing the previous one.
     */
    private var lastExpandedPosition = -1
    private var lastExpandedView : ExpandableLayout? = null
    private val TAG = "MODULE_INFO=="
    /**
     * Created in onCreateView but started only when the IoT pings are sent.
     */
    private lateinit var timerToSendMessage : PingCountDownTimer

    companion object{
        /**
         * Shared flag that reads true from this fragment's onCreate until its onDestroy.
         */
        @JvmStatic
        var pingFromModuleInfo : Boolean = false
    }

    /**
     * onTick does nothing, so with 2000 ms for both values this acts as a single two-second delay
     * after the IoT pings, ending in onFinish.
     */
    inner class PingCountDownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            // Returns without doing anything if the fragment has lost its context by the time the
            // timer ends.
            val context = context ?: return
            // The fallback runs only on Wi-Fi, since the TCP ping goes to the module's address on
            // the local network.
            if (context.let { NetworkConnectionDetector.getConnectivityStatus(it) } == NetworkConnectionDetector.TYPE_WIFI) {
                moduleInfoList.forEach {
                    // Only modules whose wifiPassword is still "00" get the fallback, that is,
                    // modules for which refreshList has not stored a reply value.
                    if (it.wifiPassword == "00") {
                        AWSSubscriptionAndFeedback(activity!!).getShadow(it.serialNumber)
                        // When checkForLocalCondition fails for the module's mac id, only the
                        // shadow request above is made and no TCP ping is sent.
                        if (CheckForLocal().checkForLocalCondition(it.macId, this@ModuleInfoFragment.context!!, dbManager)) {
                            Log.e("wifi==", "serialNumber = ${it.serialNumber} LOCAL CONDITION MATCH wifiName = ${it.wifiName} Send Ping Using TCP")
                            // The encrypted ping has its last character removed before it is sent;
                            // a reply equal to the module's mac id counts as success.
                            val ping = AESEncryption().encrypt(it.serialNumber, "ping").run {
                                this.substring(0, this.length - 1)
                            }
                            tcpConnectionForPing(ping, it)
                        } else {
                            Log.e("wifi==", "serialNumber = ${it.serialNumber} LOCAL CONDITION DOES NOT MATCH wifiName = ${it.wifiName}")
                        }
                    }
                }
            }
        }

        override fun onTick(millisUntilFinished: Long) {
        }
    }

    /**
     * Sends msg over TCP to the module's stored IP on port 50505. If the reply equals the module's
     * mac id, the row is marked as reached over TCP. The request runs on the IO scheduler and the
     * result is handled on the main thread, so notifyItemChanged runs on the UI thread. A row
     * switches to "tcp" only if its wifiPassword is still "00" and it is not already "iot", so an
     * IoT reply that arrived in the meantime keeps priority. Errors are only printed.
     */
    @SuppressLint("CheckResult")
    private fun tcpConnectionForPing(msg : String, module : Master) {
        // The address takes two lookups: serial number to mac id, then mac id to IP address.
        val ipAddress = dbManager.getIpAddress(dbManager.getMacIdForSerialNumber(module.serialNumber))
        Log.d("wifi==", "serialNum == ${module.serialNumber}ipAddress == $ipAddress")
        val tcpHelper = TCPHelper(ipAddress, 50505, 8000)
        tcpHelper.makeTCPRequest(msg)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                val response = it.toString()
                Log.d("wifi==", "ping response for local $response")
                if (response == module.macId) {
                    // Throws if the serial number is missing from the map. The checks below read
                    // the row's current values, so a reply that refreshList handled while the TCP
                    // request was running takes precedence.
                    val  modulePosition = serialNumPositionMap[module.serialNumber]!!
                    if (moduleInfoList[modulePosition].wifiPassword == "00") {
                        if (moduleInfoList[modulePosition].respMethod != "iot") {
                            moduleInfoList[modulePosition].respMethod = "tcp"
                            moduleInfoAdapter.notifyItemChanged(serialNumPositionMap[module.serialNumber]!!)
                        }
                    }
                }
            }, {
                it.printStackTrace()
            })
    }

    /**
     * This screen ignores connection status updates.
     */
    override fun connectionStatus(_id: Int) {   }

    /**
     * Maps a signal strength to a label. Each band excludes its lower bound and includes its upper
     * one. For example, -85 gives good, -75 very good, -60 excellent, and -90 or lower very weak.
     */
    fun getStrengthStringRes(strength: Int) : Int {
        return when {
            (strength > -90 && strength <= -80) -> R.string.good
            (strength > -80 && strength <= -70) -> R.string.very_good
            (strength > -70) -> R.string.excellent
            else -> R.string.very_weak
        }
    }

    /**
     * Parses "mmHH,ddMMyyyy": the first two digits are minutes and the rest of the first part is
     * the hour. For example, "3014,05082021" gives "5-Aug-2021 | 02:30 PM". Input without exactly
     * one comma gives "NA", while fields that are too short or hold non-digits throw. The date
     * text comes from getMonthName, and only the hour and minute are taken from the calendar.
     */
    @SuppressLint("SimpleDateFormat")
    private fun formatConnectedSinceData (connectedSince : String) : String {
        val resArr = connectedSince.split(",")
        Log.e("info==", "in formatConnectedSinceData resArr = $resArr")
        if (resArr.size == 2) {
            val min = resArr[0].substring(0, 2).toInt()
            val hour = resArr[0].substring(2).toInt()

            val date = resArr[1].substring(0, 2).toInt()
            val month = resArr[1].substring(2, 4).toInt()
            val year = resArr[1].substring(4).toInt()

            val calendar = Calendar.getInstance()
            calendar.set(year, month, date,hour, min)

            val monthName = getMonthName(month)
            val dateString = "$date-$monthName-$year"
            val sinceTime = SimpleDateFormat("hh:mm aa").format(calendar.time)
            Log.e("info==", "in formatConnectedSinceData connectedSince = $sinceTime | $dateString")
            return  "$dateString | $sinceTime"
        }
        return "NA"
    }

    /**
     * Expects activationDate as "dd-MMM-yyyy" and returns "NA" for any other number of
     * dash-separated parts. A non-numeric day or year throws.
     */
    @SuppressLint("SimpleDateFormat")
    private fun getWarrantyFromActivationDate(module : Master) : String {
        val actiDateArr = module.activationDate.split("-")
        Log.e("warranty==", "actiDateArr size = ${actiDateArr.size} actiDateArr = $actiDateArr")
        if (actiDateArr.size == 3) {
            val date = actiDateArr[0].toInt()
            val month = getMonthNo(actiDateArr[1])
            val year = actiDateArr[2].toInt()
            val calendar = Calendar.getInstance()
            calendar.set(year, month, date)
            calendar.add(Calendar.DAY_OF_MONTH, -1)  //for making the date last of previous date (Ex. 1-Aug-2020 to 31Jul-2020)
            // Serial numbers containing "slm" get one year and all others get two. For example,
            // "01-Aug-2020" becomes 31-Jul-2021 or 31-Jul-2022.
            if (module.serialNumber.contains("slm")) {
                calendar.add(Calendar.YEAR, 1)
            } else {
                calendar.add(Calendar.YEAR, 2)
            }
            val warrantyDate = SimpleDateFormat("dd-MMM-yyyy").format(calendar.time)
            Log.e("warranty==", "in getWarrantyFromActivationDate() = $warrantyDate")
            return warrantyDate
        }
        return "NA"
    }

    /**
     * Converts a 1-based month number to the three-letter name used in the connected-since text;
     * anything outside 1 to 12 gives "NA".
     */
    private fun getMonthName(no : Int): String {
        return when (no) {
            1 -> "Jan"
            2 -> "Feb"
            3 -> "Mar"
            4 -> "Apr"
            5 -> "May"
            6 -> "Jun"
            7 -> "Jul"
            8 -> "Aug"
            9 -> "Sep"
            10 -> "Oct"
            11 -> "Nov"
            12 -> "Dec"
            else -> "NA"
        }
    }

    /**
     * joinToString separates the room names with ", "; a module in no room shows "NA".
     */
    private fun getAddedToRooms(serialNumber : String) : String {
        val roomNames = dbManager.getAssignedToRoomNames(serialNumber).joinToString()
        Log.e("info==", "in ModuleInfo getAddedToRooms() serialNumber = $serialNumber roomNames = $roomNames")
        return if (roomNames.isEmpty()) {
            "NA"
        } else {
            roomNames
        }
    }

    /**
     * Returns Calendar's 0-based month index, so "Aug" gives 7. Unrecognised names fall back to 0,
     * which is January.
     */
    private fun getMonthNo(monthName: String) : Int {
        return when (monthName) {
            "Jan" -> 0
            "Feb" -> 1
            "Mar" -> 2
            "Apr" -> 3
            "May" -> 4
            "Jun" -> 5
            "Jul" -> 6
            "Aug" -> 7
            "Sep" -> 8
            "Oct" -> 9
            "Nov" -> 10
            "Dec" -> 11
            else -> 0
        }
    }

    /**
     * Any status string other than the three listed gives a black dot.
     */
    private fun getSignalColor(signal : String) : CircleColourDrawable{
        return CircleColourDrawable( when (signal) {
            "CONNECTED" -> Color.argb(255, 24, 192, 115)      //online module or connected //18C073
            "NOT_CONNECTED" -> Color.argb(255, 255, 98, 31) //module is connected to some wifi but not to internet //FF621F
            "DISCONNECTED" -> Color.argb(255, 255, 29, 29)  //module is not connected to any wifi //FF1D1D
            else -> Color.argb(255, 0, 0 , 0)           //module is offline or not connected to any wifi
        })
    }

    /**
     * Returns a theme attribute rather than a drawable id; setImageAttr resolves it. Unknown
     * strings get the disconnected icon.
     */
    fun getWifiStrengthImage(signal: String): Int {
        return when (signal) {
            "CONNECTED" -> R.attr.moduleConnectedToInternet      //online module or connected
            "NOT_CONNECTED" -> R.attr.moduleNotConnectedToInternet //module is connected to some wifi but not to internet
            "DISCONNECTED" -> R.attr.moduleDisconnected  //module is not connected to any wifi
            else -> R.attr.moduleDisconnected           //module is offline or not connected to any wifi
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so onCreateOptionsMenu is called to add the info button.
        setHasOptionsMenu(true)
        // Replies from modules will now reach refreshList until onDestroy removes this key.
        AWSSubscriptionAndFeedback(context!!).addListenerForUI(listenerKey, this)
        pingFromModuleInfo = true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.module_info_menu, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_module_info, container, false)

        //getting all modules details list using database manager for showing it in recyclerview
        dbManager = DatabaseManager(context!!)
        // The database returns a pair: the module list and the serial-number-to-index map built
        // for it.
        dbManager.getAllModuleDetailsList().let {
            moduleInfoList = it.first
            serialNumPositionMap = it.second
        }
        moduleInfoAdapter = ModuleInfoAdapter()
        timerToSendMessage = PingCountDownTimer(2000, 2000)

        val netState = NetworkConnectionDetector.getConnectivityStatus(context!!)
        // Shows an alert when there are no modules or the connectivity status is 0. In that case
        // no ping is sent and the timer stays idle.
        if (!(moduleInfoList.size > 0 && netState != 0)) {
            AlertManager.showOkAlert(this@ModuleInfoFragment.context!!, "Network Error", "Please check internet connection or wifi..")
        } else {
            // Pings go out only when the IoT connection status is 2; otherwise the rows show only
            // what the database holds.
            if(AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
                sendPingToModule()
                timerToSendMessage.start()
            }
        }
        moduleInfoRecyclerView = view.findViewById(R.id.module_info_recycler_view)
        (moduleInfoRecyclerView.itemAnimator as SimpleItemAnimator).apply {
            supportsChangeAnimations = false
        }
        moduleInfoRecyclerView.adapter = moduleInfoAdapter

        // Setting a listener makes the root view clickable, so taps on it are consumed even though
        // nothing happens.
        view.setOnClickListener {

        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Restores the home title and clears the menu held by HomeActivity's centerTitleToolbar,
        // if present.
        activity!!.setTitle(R.string.bottom_home)
        (activity as HomeActivity?)?.centerTitleToolbar?.menu?.clear()
        pingFromModuleInfo = false
        // Uses the same key as onCreate, so no more replies are delivered to this destroyed
        // fragment.
        AWSSubscriptionAndFeedback(context!!).removeListenersForUI(listenerKey)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.module_info_i_btn -> {
                showInfoPopup()
                return true
            }
        }
        // Any other menu item returns false so that other handlers can process it.
        return false
    }

    override fun onResume() {
        super.onResume()
        // The title is set again on every resume and reset to home in onDestroy.
        activity!!.setTitle(R.string.module_info)
    }

    /**
     * Sends one desired-state PING through the IoT shadow for each module; the replies come back
     * through refreshList.
     */
    private fun sendPingToModule() {
        val sendMessage = SendMessageUsingIot()
        moduleInfoList.forEach {
            sendMessage.sendIotMessage(context!!, it.serialNumber, "{\"state\":{\"desired\":{\"PING\":\"pingstat\"}}}")
        }
    }

    private fun showInfoPopup() {
        // Opens a full-screen dialog with a transparent window that closes on the cross card, the
        // back button or a tap outside.
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.module_info_dialog_layout)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val cardView = dialog.findViewById<CardView>(R.id.cross_button)
        cardView.setOnClickListener {
            dialog.dismiss()
        }
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    /**
     * Handles a module reply of the form method;wifi info;wifi mac;connected since;version.
     * Messages without a comma, or that arrive while the fragment is not added, are ignored, and a
     * message without ";" changes nothing. Fewer than five fields, or a serial number missing from
     * the map, throw. For example, "IOT;HomeNet,-72;AA,BB;3014,05082021;1.2" shows the row as
     * connected with very good signal and two Wi-Fi mac lines.
     */
    override fun refreshList(serialNum: String?, subMsg: String?) {
        if (subMsg!!.contains(",") && isAdded) {
            Log.d(TAG, "in ModuleInfo refrshList() serialNumber = $serialNum response = $subMsg")
            if (serialNumPositionMap.size > 0 && subMsg.contains(";")) {
                subMsg.split(";").let {
                    // fields: method;wifi info;wifi mac;connected since;version
                    val position = serialNumPositionMap[serialNum]!!
                    // Storing a value here also removes this module from the timer fallback
                    // whenever the value differs from "00".
                    moduleInfoList[position].wifiPassword = it[1]
                    moduleInfoList[position].wMac = it[2]
                    moduleInfoList[position].connectedSince  = formatConnectedSinceData(it[3])
                    // Only a first field of "IOT" changes respMethod; any other value leaves it as
                    // it was.
                    if (it[0] == "IOT") {
                        moduleInfoList[position].respMethod = "iot"
                    }
                    moduleInfoList[position].version = it[4]

                    // The adapter is notified inside runOnUiThread, so the change reaches the list
                    // on the UI thread whichever thread delivered the reply.
                    activity!!.runOnUiThread {
                        moduleInfoAdapter.notifyItemChanged(serialNumPositionMap[serialNum]!!)
                    }
                }

            }
        }
    }

    override fun subscribeStatus() {
    }

    /**
     * Binds moduleInfoList to recycled rows; every bind resets all status views, because a
     * recycled row may still show another module's data.
     */
    inner class ModuleInfoAdapter : RecyclerView.Adapter<ModuleInfoAdapter.ModuleInfoViewHolder>() {

        override fun onBindViewHolder(holder: ModuleInfoViewHolder, position : Int) {
            val itemView = holder.itemView

            // A recycled view may still be expanded from another row, so every row except the last
            // expanded one is collapsed without animation.
            if (holder.adapterPosition != lastExpandedPosition) {
                itemView.findViewById<ExpandableLayout>(R.id.module_info_expandable).collapse(false)
            }

            // Opening a collapsed row first collapses the previously open one and records this
            // row, so only one row is open at a time; tapping an open row just toggles it closed.
            itemView.findViewById<View>(R.id.module_info_header).setOnClickListener {
                if (!itemView.findViewById<ExpandableLayout>(R.id.module_info_expandable).isExpanded()) {
                    lastExpandedView?.collapse()
                    lastExpandedPosition = holder.adapterPosition
                    lastExpandedView = itemView.findViewById(R.id.module_info_expandable)
                }
                itemView.findViewById<ExpandableLayout>(R.id.module_info_expandable).toggle(true)
            }

            // Switches the hint text only when the row becomes fully expanded or fully collapsed;
            // intermediate states leave it unchanged.
            itemView.findViewById<ExpandableLayout>(R.id.module_info_expandable).setOnExpansionUpdateListener { expansionFraction, state ->
                when(state) {
                    // expanded
                    3 -> {
                        itemView.findViewById<TextView>(R.id.module_expand_text).setText(R.string.tap_to_hide_details)
                    }
                    // collapsed
                    0 -> {
                        itemView.findViewById<TextView>(R.id.module_expand_text).setText(R.string.tap_to_view_more)
                    }
                }

                if (moduleInfoRecyclerView.layoutManager is LinearLayoutManager) {
                    val lastVisiblePos = (moduleInfoRecyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    // while the last visible item is expanding, scroll along so it stays in view
                    if (state == 2 && lastVisiblePos == holder.adapterPosition) {
                        // Each update scrolls by expansionFraction times the layout height, so a
                        // fraction of 0.5 on a 400 px layout scrolls 200 px.
                        moduleInfoRecyclerView.scrollBy(0,
                            (expansionFraction * itemView.findViewById<ExpandableLayout>(R.id.module_info_expandable).getHeight()).toInt()
                        )
                    }
                }
            }

            holder.itemView.findViewById<TextView>(R.id.module_name_text).text = moduleInfoList[position].deviceName
            holder.itemView.findViewById<TextView>(R.id.serial_num_text).text = moduleInfoList[position].serialNumber
            holder.itemView.findViewById<TextView>(R.id.mac_id).text = moduleInfoList[position].macId
            holder.itemView.findViewById<TextView>(R.id.connected_since).text = moduleInfoList[position].connectedSince
            holder.itemView.findViewById<TextView>(R.id.warranty_upto).text = getWarrantyFromActivationDate(moduleInfoList[position])
            holder.itemView.findViewById<TextView>(R.id.ip_addr_text).text = moduleInfoList[position].ipAddress
            holder.itemView.findViewById<TextView>(R.id.firmaware_text).text = moduleInfoList[position].version

            // A wMac holding two addresses separated by a comma shows the second address and its
            // labels; otherwise those views are hidden.
            if (moduleInfoList[position].wMac.contains(",")) {
                val wMacArr = moduleInfoList[position].wMac.split(",")
                holder.itemView.findViewById<TextView>(R.id.w_mac_text1).text = wMacArr[0]
                holder.itemView.findViewById<TextView>(R.id.textView193).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.w_mac_text2).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.textView194).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.w_mac_text2).text = wMacArr[1]
            } else {
                holder.itemView.findViewById<TextView>(R.id.textView193).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.w_mac_text2).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.textView194).visibility = View.GONE
            }
            // Status views start from the disconnected defaults, and the when below overwrites
            // them when the module has a better status.
            itemView.findViewById<ImageView>(R.id.module_strength_dot).setImageDrawable(getSignalColor("DISCONNECTED"))
            itemView.findViewById<ImageView>(R.id.module_strength_image).setImageAttr(getWifiStrengthImage("DISCONNECTED"))
            itemView.findViewById<TextView>(R.id.signal_strength).text = itemView.resources.getString(R.string.no_signal)
            itemView.findViewById<TextView>(R.id.connected_to).text = "NA"
            holder.itemView.findViewById<TextView>(R.id.added_to_rooms).text = getAddedToRooms(moduleInfoList[position].serialNumber)
            // There are three cases: "iot" with Wi-Fi info shows connected (green), "tcp" shows
            // not connected (orange) using the stored wifiName, and anything else shows
            // disconnected (red) but still shows any Wi-Fi info it has.
            when {
                moduleInfoList[position].respMethod == "iot" && moduleInfoList[position].wifiPassword != "00" -> {
                    // wifiPassword holds "network,strength"; for example, "HomeNet,-72" shows
                    // HomeNet and very good. A value without a second field throws.
                    val wifiInfoAttributes = moduleInfoList[position].wifiPassword.split(",")
                    holder.itemView.findViewById<TextView>(R.id.connected_to).text = wifiInfoAttributes[0]
                    holder.itemView.findViewById<TextView>(R.id.signal_strength).text = getString(getStrengthStringRes(wifiInfoAttributes[1].toInt()))
                    itemView.findViewById<ImageView>(R.id.module_strength_dot).setImageDrawable(getSignalColor("CONNECTED"))
                    itemView.findViewById<ImageView>(R.id.module_strength_image).setImageAttr(getWifiStrengthImage("CONNECTED"))
                }
                moduleInfoList[position].respMethod == "tcp" -> {
                    if (moduleInfoList[position].wifiPassword != "00") {
                        val wifiInfoAttributes = moduleInfoList[position].wifiPassword.split(",")
                        holder.itemView.findViewById<TextView>(R.id.signal_strength).text = getString(getStrengthStringRes(wifiInfoAttributes[1].toInt()))
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.signal_strength).text = "NA"
                    }
                    holder.itemView.findViewById<TextView>(R.id.connected_to).text = moduleInfoList[position].wifiName
                    itemView.findViewById<ImageView>(R.id.module_strength_dot).setImageDrawable(getSignalColor("NOT_CONNECTED"))
                    itemView.findViewById<ImageView>(R.id.module_strength_image).setImageAttr(getWifiStrengthImage("NOT_CONNECTED"))
                }
                else -> {
                    itemView.findViewById<ImageView>(R.id.module_strength_dot).setImageDrawable(getSignalColor("DISCONNECTED"))
                    itemView.findViewById<ImageView>(R.id.module_strength_image).setImageAttr(getWifiStrengthImage("DISCONNECTED"))
                    if (moduleInfoList[position].wifiPassword != "00") {
                        val wifiInfoAttributes = moduleInfoList[position].wifiPassword.split(",")
                        holder.itemView.findViewById<TextView>(R.id.signal_strength).text = getString(getStrengthStringRes(wifiInfoAttributes[1].toInt()))
                        holder.itemView.findViewById<TextView>(R.id.connected_to).text = wifiInfoAttributes[0]
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.signal_strength).text = itemView.resources.getString(R.string.no_signal)
                        holder.itemView.findViewById<TextView>(R.id.connected_to).text = "NA"
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModuleInfoViewHolder {
            // Uses the fragment's own layoutInflater to create each row.
            val view = layoutInflater.inflate(R.layout.module_info_item, parent, false)
            return ModuleInfoViewHolder(view)
        }

        override fun getItemCount() = moduleInfoList.size

        /**
         * A plain holder: each bind looks up its views with findViewById.
         */
        inner class ModuleInfoViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView)
    }
}
