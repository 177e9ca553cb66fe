package com.syroza.internetofthings.views.homecontrol

import androidx.fragment.app.FragmentStatePagerAdapter
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.aws.SendMessageUsingIot
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.CallbackForUI
import com.syroza.internetofthings.utility.DownloadEnergyConsumptionTextFile
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.views.customviews.ButtonView
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.google.android.material.tabs.TabLayout
import java.util.Calendar
import java.util.GregorianCalendar

class ZdpPowerConsumption : Fragment(), CallbackForUI {
    private val logTag = "zdpGraph=="
    private var mLoading: LoadingDialog? = null
    private lateinit var mSerialNumber: String
    private var doesMsgSent = false
    private var currentMonth = "NA"
    private var currentYear = 0 // store current year
    private var currMonthUnitsArray: FloatArray? = null

    private var fromWhere = ""
    private lateinit var mDb: DatabaseManager
    private lateinit var appId: String
    /**
     * LinkedHashMap keeps insertion order, which decides the order of the tabs. Keys look like
     * "Nov-2021".
     */
    private val monthUnitsMap = LinkedHashMap<String, FloatArray>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.lay_zdp_power_consm, container, false)
        // Makes the root clickable, so touches are consumed here instead of reaching views
        // underneath.
        view.setOnClickListener { }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.setTitle(resources.getString(R.string.room_control))
    }

    override fun onPause() {
        super.onPause()
        val awsSubscription = AWSSubscriptionAndFeedback(requireContext())
        // Removes the listener that onResume registers under the same name.
        awsSubscription.removeListenersForUI("ZdpPowerConsumption")

        val menuItem = (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem((R.id.room_edit_menu))
        menuItem?.isVisible = true

        // Menu items hidden in onResume are restored only when the screen was opened from
        // ControlRoomInnerFragment; room_done stays hidden either way.
        if (fromWhere == "ControlRoomInnerFragment") {
            (activity as HomeActivity).centerTitleToolbar?.menu?.apply {
                findItem(R.id.menu_room_change_order)?.isVisible = true
                findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = true
                findItem(R.id.menu_room_edit_fav_scene)?.isVisible = true
                findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = true
                findItem(R.id.menu_room_done)?.isVisible = false
            }
            activity?.setTitle(resources.getString(R.string.room_control))
        }
    }

    override fun onResume() {
        super.onResume()
        val awsSubscription = AWSSubscriptionAndFeedback(requireContext())
        awsSubscription.addListenerForUI("ZdpPowerConsumption", this)
        activity?.setTitle(resources.getString(R.string.energy_consumption))

        val menuItem = (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem((R.id.room_edit_menu))
        menuItem?.isVisible = false

        if (fromWhere == "ControlRoomInnerFragment") {
            (activity as HomeActivity).centerTitleToolbar?.menu?.apply {
                findItem(R.id.menu_room_change_order)?.isVisible = false
                findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = false
                findItem(R.id.menu_room_edit_fav_scene)?.isVisible = false
                findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = false
                findItem(R.id.menu_room_done)?.isVisible = false
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All three arguments are required; a missing one throws at the !!.
        fromWhere = requireArguments().getString("callFrom")!!
        mSerialNumber = requireArguments().getString("serNum")!!
        appId = requireArguments().getString("applianceId")!!
        mDb = DatabaseManager(requireContext())
        // The order matters: the current month is set first, then the empty map shows the no-data
        // text until a reply or a file arrives.
        findCurrentMonthAndYear()
        setupViewPager()
        sendZbenForCurrentMonthComsmption()
        requireView().findViewById<ButtonView>(R.id.fetch_prev_consm_button).setOnClickListener {
            downloadFileFromS3()
        }
    }

    private fun checkInternetConnection(): Boolean {
        val isNetworkConnected = NetworkConnectionDetector.getConnectivityStatus(requireContext()) != NetworkConnectionDetector.TYPE_NOT_CONNECTED
        return if (isNetworkConnected) {
            true
        } else {
            AlertManager.showOkAlert(requireContext(), R.string.error, R.string.internet_alert_dialog_message)
            false
        }
    }

    @SuppressLint("CheckResult")
    private fun downloadFileFromS3() {
        // If internet connection is available then download the consumption file from S3
        if (NetworkConnectionDetector.getConnectivityStatus(requireContext()) != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
            // After 12 seconds without a result, a retry message is shown.
            val loading = LoadingDialog(requireContext(), R.string.fetching_consum_data).showFor(12_000, finishListener = {
                val resString = resources.getString(R.string.failed_to_fetch_consumption_try_again)
                AlertManager.showOkAlert(requireContext(), null, resString)
            })
            // make file name for download from S3
            val fileName = "$mSerialNumber.log"
            DownloadEnergyConsumptionTextFile().downloadEnergyConsumptionTextFile(requireContext(), fileName).observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe { data ->
                if (data != "exception") {
                    requireActivity().runOnUiThread {
                        // display file data into graph
                        parseFileData(data)
                    }
                    loading.dismiss()
                } else {
                    requireActivity().runOnUiThread {
                        loading.dismiss()
                        AlertManager.showOkAlert(requireContext(), R.string.error, R.string.failed_to_fetch_consumption_try_again)
                    }
                }
            }
        } else {
            AlertManager.showOkAlert(requireContext(), R.string.error, R.string.oops_internet_connection_is_not_available)
        }
    }

    private fun findCurrentMonthAndYear() {
        val calender = Calendar.getInstance()
        currentMonth = getMonthString(calender.get(Calendar.MONTH))
        currentYear = calender.get(Calendar.YEAR)
        Log.e(logTag, "findCurrentMonthAndYear: currentMonth = $currentMonth  currentYear = $currentYear")
    }

    // Retrieve zbseq array from the database
    private fun makeZbseqArray(zbseq: String): Array<String> {
        Log.e(logTag, "Database zbseqString = $zbseq")
        // Takes the text between the first and second colon and splits it by comma; e.g. "k:a,b"
        // gives ["a","b"]. A string without a colon throws IndexOutOfBoundsException.
        return zbseq.split(":")[1].split(",").toTypedArray()
    }

    // Separation of power consumption data against each ZBECD key in map
    private fun parseDataAndDisplayGraph(response: String) {
        // Get Zbseq from database and parse the data by comma
        val zbseaqFromDb = mDb.getZbseqFromSerialNumber(mSerialNumber)
        Log.e(logTag, "Database zbseq = $zbseaqFromDb")

        if (zbseaqFromDb != "NA") {
            val zbseqArr = makeZbseqArray(zbseaqFromDb)
            val map = HashMap<String, String>()
            val respArr = response.split(";")
            // Separating the values with $ sign and make hash map with zbecd key and it's value
            if (respArr.isNotEmpty()) {
                for (value in respArr) {
                    // Each ';'-separated entry must contain '$', otherwise key_value[1] throws. A
                    // repeated key keeps its last value.
                    val key_value = value.split("\$")
                    map[key_value[0]] = key_value[1]
                }

                // For each appliance Find the position in Zbseq array so that we can find ZBECD value
                val appZbseqPosition = zbseqArr.indexOf(mDb.getApplianceType(appId))

                // If not -1 then construct the ZBECD key and retrieve the value from the hash map according to key (appZbseqPosition right now)
                if (appZbseqPosition != -1) {
                    val key = "ZBECD$appZbseqPosition"

                    // Check if the key is available in the hash map (received from message response)
                    if (map.containsKey(key)) {
                        var conString = map[key]!!
                        // check for last character in string, sometimes it contains comma
                        if (conString[conString.lastIndex] == ',') conString = conString.dropLast(1)

                        // Update conString value and seperate the values again with : sign to get month and consumption data according to each month
                        val conArray = conString.split(":")
                        Log.e(logTag, " key = $key   value = $conArray")

                        // if valid response received from message
                        if (conArray.size == 3) {
                            // Converts the 1-based month to Calendar's 0-based index; values
                            // outside 1..12 give "NA".
                            currentMonth = getMonthString(conArray[1].toInt() - 1)
                            val conArray1 = conArray[2].split(",").toMutableList()
                            currentYear = conArray1[0].toInt()
                            // The leading value is the year, not a day's reading, so it is removed
                            // before the values are turned into units.
                            conArray1.removeAt(0) // remove first value it is year which is used to find number of days for graph in veiw pager
                            Log.e(logTag, " response consumption values conString = $conString   conArray1 = $conArray1")
                            // Receieved data parsed to units array and also stored in hash map according to month-year
                            makeUnitsArray(conArray1, currentMonth, currentYear, "moduleResponse")
                        } else { // Exception
                            Log.e(logTag, "Exception response data is not correct.. conArray.size = ${conArray.size} it should be 3")
                        }
                    } else {
                        Log.e(logTag, "Exception in parseDataAndDisplayGraph() $key  is not found in ZBECD Map  keys =  ${map.keys}")
                    }
                } else {
                    Log.e(logTag, "Exception parseDataAndDisplayGraph: appliance position not found in ZBSEQ   appZbseqPosition = $appZbseqPosition   zbseqArr = $zbseqArr")
                }
            } else {
                Log.e(logTag, "Exception  respArr is empty respArr = $zbseaqFromDb")
            }
        } else {
            Log.e(logTag, "Exception ZBSEQ not found in db  zbseq = $zbseaqFromDb")
        }

        // Always called, so a failed parse still leaves either the existing graphs or the no-data
        // text on screen.
        setupViewPager()
    }

    // Add graphs into view pager and display it using tab layout
    private fun setupViewPager() {
        if (monthUnitsMap.size > 0) { // fetch data from s3 or it came from ZBEN response
            // Make visibility of text view as gone or visible
            requireView().findViewById<TextView>(R.id.no_data_available_txt).visibility = View.GONE
            // Get months list and it's units array, make component and give it to the adapter with the name of the month-year
            val adapter = GraphViewPagerAdapter(childFragmentManager)
            // For graph make fragment and add into adapter
            // we have map of month-year to power consumption so add fragment for each single month to view pager for showing graph
            for (month in monthUnitsMap) {
                val numOdDays = getNumberOfDays(month.key) // number of days for x-axis min max
                Log.e(logTag, "setupViewPager: key = ${month.key}  numOdDays = $numOdDays")
                adapter.addFragment(ZdpLineGraphFragment(numOdDays, month.value), month.key)
            }
            // Finally set the adapter to the view pager
            requireView().findViewById<ViewPager>(R.id.zdp_graph_view_pager).adapter = adapter
            // Also implement Tab Layout to select months dynamically
            requireView().findViewById<TabLayout>(R.id.zdp_months_tab).setupWithViewPager(requireView().findViewById(R.id.zdp_graph_view_pager))
        } else { // if power consumption response not available then display the text
            requireView().findViewById<TextView>(R.id.no_data_available_txt).visibility = View.VISIBLE
        }
    }

    /**
     * Fragments and titles are kept in parallel lists, so the same index gives a page and its tab
     * title.
     */
    class GraphViewPagerAdapter(fragMgr: FragmentManager) : FragmentStatePagerAdapter(fragMgr, 1) {
        private val fragmentsList = ArrayList<Fragment>()
        private val fragTitleList = ArrayList<String>()

        override fun getCount(): Int {
            return fragmentsList.size
        }

        override fun getItem(position: Int): Fragment {
            return fragmentsList[position]
        }

        fun addFragment(fragment: Fragment, title: String) {
            fragmentsList.add(fragment)
            fragTitleList.add(title)
        }

        override fun getPageTitle(position: Int): String {
            return fragTitleList[position]
        }
    }

    // Connection status callback, not used here
    override fun connectionStatus(status: Int) {
    }

    override fun subscribeStatus() {
    }

    // Parse the consumption values into units array and store it in the map according to month-year
    private fun makeUnitsArray(values: MutableList<String>, month: String, year: Int, source: String) {
        // Convert every non-zero value to float and divide it by 1000
        val finlConsumpData = FloatArray(values.size)
        // Blank entries stay 0. The others are divided by 1000, e.g. "1500" becomes 1.5. A
        // non-numeric entry throws NumberFormatException.
        values.forEachIndexed { index, singleVal ->
            if (singleVal.isNotBlank()) {
                var valD = singleVal.toFloat()
                if (valD != 0f) valD /= 1000
                finlConsumpData[index] = valD
                Log.e(logTag, "unitsConsumed[$index] = $valD")
            }
        }
        Log.e(logTag, "makeUnitsArray()  currentMonth = $currentMonth  currentYear = $currentYear")
        Log.e(logTag, "makeUnitsArray()  final unitsFloatArray size = ${finlConsumpData.size}")

        val key = "$month-$year"
        // The first array stored for a month-year wins here; only the step after a file load
        // overwrites an existing entry.
        if (!monthUnitsMap.containsKey(key)) {
            Log.e(logTag, "add into hash map key = $key")

            monthUnitsMap[key] = finlConsumpData
        }

        // Only the module reply is remembered separately, so it can be reapplied after a file load
        // clears the map.
        if (source == "moduleResponse") {
            currMonthUnitsArray = finlConsumpData
        }
    }

    // send shadow update request
    private fun sendZbenForCurrentMonthComsmption() {
        if (checkInternetConnection()) {
            // showProgress runs whenever doesMsgSent is set, so mLoading is non-null when
            // refreshList later calls hideProgress.
            doesMsgSent = true
            showProgress()
            // Writes ZBEN into the device shadow's desired state; the reply comes back through
            // refreshList.
            SendMessageUsingIot().sendIotMessage(requireContext(), mSerialNumber, "{\"state\":{\"desired\":{\"ZBEN\":\"xyz\"}}}")
        }
    }

    // Callback receiving the device response with the consumption data
    override fun refreshList(groupId: String?, states: String?) {
        // A null states throws here.
        states!!
        // Responses are handled only while a request is pending; doesMsgSent is cleared once a
        // ZBECD reply arrives, so later shadow updates for the same device do not redraw the
        // graph.
        if (states != "" && states.isNotEmpty() && states.isNotBlank() && states != "NA" && doesMsgSent) {
            // Replies for other devices share this listener and are ignored.
            if (mSerialNumber == groupId) {
                if (states.contains("ZBECD")) {
                    doesMsgSent = false
                    // Parsing updates views, so it is posted to the UI thread.
                    requireActivity().runOnUiThread {
                        hideProgress()
                        parseDataAndDisplayGraph(states)
                    }
                } else {
                    Log.e(logTag, "Exception response not contain ZBECD string  response = $states")
                }
            }
        }
    }

    private fun showProgress() {
        // After 15 seconds without a reply, an error is shown along with the no-data text.
        mLoading = LoadingDialog(requireContext(), R.string.please_wait).showFor(15_000, finishListener = {
            AlertManager.showOkAlert(requireContext(), R.string.error, R.string.failed_to_fetch_consumption_try_again)
            requireView().findViewById<TextView>(R.id.no_data_available_txt).visibility = View.VISIBLE
        })
    }

    // Convert the month abbreviation to its Calendar month index
    private fun getMonthInteger(monthStr: String): Int {
        return when (monthStr) {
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

    // Show the month with respect to the integer value
    private fun getMonthString(index: Int): String {
        return when (index) {
            Calendar.JANUARY -> "Jan"
            Calendar.FEBRUARY -> "Feb"
            Calendar.MARCH -> "Mar"
            Calendar.APRIL -> "Apr"
            Calendar.MAY -> "May"
            Calendar.JUNE -> "Jun"
            Calendar.JULY -> "Jul"
            Calendar.AUGUST -> "Aug"
            Calendar.SEPTEMBER -> "Sep"
            Calendar.OCTOBER -> "Oct"
            Calendar.NOVEMBER -> "Nov"
            Calendar.DECEMBER -> "Dec"
            else -> "NA"
        }
    }

    // This is function helsp to find number of days in this month
    private fun getNumberOfDays(monthYear: String): Int {
        val months = monthYear.split("-")
        val month = months[0]
        val year = months[1].toInt() // e.g Nov-2021   month = Nov  year = 2021
        val monthInt = getMonthInteger(month) // e.g 10
        // The day count comes from the month-year key; e.g. Feb-2024 gives 29 and Nov-2021 gives
        // 30.
        val cal = GregorianCalendar(year, monthInt, 1) // Nov-2021
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    private fun hideProgress() {
        if (mLoading!!.isShowing) mLoading!!.cancel()
    }

    private fun parseFileData(data: String) {
        requireView().findViewById<ButtonView>(R.id.fetch_prev_consm_button).apply {
            // After one successful download the button is disabled, so the file is fetched at most
            // once per view.
            isEnabled = false
            alpha = 0.5f
        }
        Log.e(logTag, " File downloaded.. data = $data")
        // Removes trailing empty lines; blank lines in the middle are skipped below.
        val arr = data.split("\n").dropLastWhile { it.isEmpty() } // dropLastWhile is used to remove ""
        Log.e(logTag, "\n-------------------------------------------------------")
        arr.forEach {
            if (it.isNotBlank()) {
                Log.e(logTag, "parseFileData: $it")
            }
        }
        Log.e(logTag, "\n-------------------------------------------------------")
        // The file replaces everything shown before, which is why the module data for the current
        // month is put back afterwards.
        monthUnitsMap.clear()
        for (conValue in arr) { // loop through all lines and get the data
            if (conValue.isNotBlank()) {
                val conArr = conValue.split(":")
                // Only lines of the form "applianceId:x:month:year,values" are used; e.g.
                // "id:x:2:2024,100,200" gives Feb-2024 with ["100","200"] when id matches appId.
                if (conArr.size == 4) { // this means that it contains year also
                    // we have appliance id to compare so it is different for every appliance and it is unique
                    val applianceId = conArr[0]
                    // The file holds lines for several appliances; only this appliance's lines are
                    // kept.
                    if (applianceId == appId) {
                        val month = getMonthString(conArr[2].toInt() - 1)
                        val conArray2 = conArr[3].split(",").toMutableList()
                        val year = conArray2[0].toInt() // first value is the year
                        conArray2.removeAt(0) // remove first value it is year which is used to find number of days for graph in veiw pager
                        Log.e(logTag, "parseFileData: applianceId = $applianceId  month = $month  year = $year  conArray2 = $conArray2")

                        makeUnitsArray(conArray2, month, year, "S3 file")
                    }
                } else { // Exception
                    Log.e(logTag, "parseFileData: conArr size is not 4  where size = ${conArr.size}")
                }
            }
        }

        Log.e(logTag, "parseFileData: applianceId = $appId")
        Log.e(logTag, "parseFileData: $monthUnitsMap")

        // Current month data received from the module response replaces the file data
        if (currMonthUnitsArray != null && currMonthUnitsArray!!.isNotEmpty())
            monthUnitsMap["$currentMonth-$currentYear"] = currMonthUnitsArray!!

        setupViewPager()
    }
}
