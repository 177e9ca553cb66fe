/*
 * Shows energy statistics for one appliance. It loads the appliance record from the local database
 * using the "applianceId" argument and asks PowerStatisticsViewModel1 to load monthly data, which
 * comes back through setData and fills a ViewPager with one PowerGraphFragment per month. The view
 * model also drives the loader, alert and toast callbacks, and each of them switches to the UI
 * thread through runOnUiThread, so they can be called from any thread. onResume hides room-editing
 * toolbar items and onPause restores them; the room menu entries are handled only when "callFrom"
 * is "ControlRoomInnerFragment". When the local check passes at view creation, it sends an
 * encrypted message to the module over TCP and stores in the database which way the module last
 * answered.
 */
package com.syroza.internetofthings.views.homecontrol

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.syroza.internetofthings.R
import com.syroza.internetofthings.utility.HostSettings
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.Month
import com.syroza.internetofthings.tcp.TCPHelper
import com.syroza.internetofthings.utility.AESEncryption
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.CheckForLocal
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.customviews.getViewModelProvider
import com.google.android.material.tabs.TabLayout

/**
 * Implements the view model's listener, so the view model can push loaded months and UI requests
 * back here once onViewCreated has registered this fragment.
 */
class PowerStatisticsFragment : Fragment(), PowerStatisticsViewModel1.PowerStatisticsListener {
    /**
     * cancelLoader dismisses only the dialog held here, which is the one created by the most
     * recent showLoader call.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Starts as an empty ApplianceData and is replaced from the database in onViewCreated; the TCP
     * methods read its serialNumber, so they depend on that load having run.
     */
    private var mApplianceData = ApplianceData()
    /**
     * Assigned in onViewCreated only after the applianceId check passes.
     */
    private lateinit var db: DatabaseManager
    /**
     * Compared with "ControlRoomInnerFragment" in onPause and onResume to decide whether the room
     * menu items are touched.
     */
    private var fromWhere = ""


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Both the arguments bundle and the "callFrom" key are required; if either is missing, the
        // !! operators throw.
        fromWhere = arguments!!.getString("callFrom")!!
        val view = inflater.inflate(R.layout.fragment_power_statistics, container, false)
        // Registering a listener makes the root clickable, so touches on empty areas are consumed
        // here and do not reach views behind this fragment.
        view.setOnClickListener { }
        return view
    }

    /**
     * Undoes onResume: room_edit_menu is shown again and, when opened from the room screen, four
     * room items are re-shown, menu_room_done stays hidden, and the room control title is
     * restored.
     */
    override fun onPause() {
        super.onPause()

        //Setting room changes toolbar
        val item: MenuItem? =
            (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.room_edit_menu)

        item?.isVisible = true

        if (fromWhere == "ControlRoomInnerFragment") {
            val menu: Menu? = (activity as HomeActivity).centerTitleToolbar?.menu

            if (menu != null) {
                menu.findItem(R.id.menu_room_change_order)?.isVisible = true
                menu.findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = true
                menu.findItem(R.id.menu_room_edit_fav_scene)?.isVisible = true
                menu.findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = true
                menu.findItem(R.id.menu_room_done)?.isVisible = false
            }
            activity?.title = resources.getString(R.string.room_control)
        }
    }

    /**
     * Must stay in step with onPause, which re-shows exactly the items hidden here.
     */
    override fun onResume() {
        super.onResume()

        activity?.setTitle(resources.getString(R.string.energy_consumption))

        //Setting room changes toolbar
        val item: MenuItem? =
            (activity as HomeActivity?)?.centerTitleToolbar?.menu?.findItem(R.id.room_edit_menu)

        item?.isVisible = false

        if (fromWhere == "ControlRoomInnerFragment") {
            val menu: Menu? = (activity as HomeActivity).centerTitleToolbar?.menu

            if (menu != null) {
                menu.findItem(R.id.menu_room_change_order)?.isVisible = false
                menu.findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = false
                menu.findItem(R.id.menu_room_edit_fav_scene)?.isVisible = false
                menu.findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = false
                menu.findItem(R.id.menu_room_done)?.isVisible = false
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without an appliance id there is nothing to show, so the fragment removes itself and
        // returns before db is assigned.
        val applianceId = arguments?.getString("applianceId")
        if (applianceId == null) {
            fragmentManager?.popBackStack()
            return
        }

        db = DatabaseManager(context!!)

        mApplianceData = db.getAppliance(applianceId)

        requireView().findViewById<TextView>(R.id.powerModuleType).text =
            mApplianceData.powerModuleType

        // The tabs take their titles from the pager adapter, so they stay empty until setData
        // installs an adapter whose getPageTitle returns month names.
        requireView().findViewById<TabLayout>(R.id.months_tab)
            .setupWithViewPager(requireView().findViewById(R.id.graph_viewpager))

        // region Initializing vm and var

        val viewModel = getViewModelProvider().get(PowerStatisticsViewModel1::class.java)

        // The listener is set before setUpData is called below, so the callbacks from that load
        // reach this fragment.
        viewModel.setPowerStatisticsListener(this)

        //Check if local condition is true directly send awss request
        if (CheckForLocal().checkForLocalCondition(
                db.getMacIdForSerialNumber(mApplianceData.serialNumber),
                context!!,
                db
            )
        ) {
            // Runs only when checkForLocalCondition returns true for the MAC id stored for this
            // appliance's serial number.
            sendAwssMessage()
        }


        //endregion

        if (savedInstanceState == null) {
            // On a fresh start the view model loads data for the serial number, and the months
            // arrive later through setData.
            viewModel.setUpData(mApplianceData.serialNumber)
        } else {
            // After recreation the view model keeps its months and operating hours, so the pager
            // is rebuilt from them without loading again.
            setData(viewModel.months, viewModel.operatingHours)
        }

        requireView().findViewById<EditText>(R.id.cost_field)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    // Do nothing
                }

                override fun beforeTextChanged(
                    sequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    // Do nothing
                }

                override fun onTextChanged(
                    sequence: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // An empty field leaves the previous cost and bill unchanged.
                    if (requireView().findViewById<EditText>(R.id.cost_field).text.isEmpty()) {
                        return
                    }
                    // toInt throws if the text is not a whole number that fits in an Int. A value
                    // of 0 becomes "1": typing "0" or "00" turns the field into "1" with the
                    // cursor after it, and "05" is kept and read as 5.
                    if (requireView().findViewById<EditText>(R.id.cost_field).text.toString()
                            .toInt() == 0
                    ) {
                        // setText fires onTextChanged again with "1", so the bill is recalculated
                        // in that nested call and then once more when this call continues.
                        requireView().findViewById<EditText>(R.id.cost_field).setText("1")
                        requireView().findViewById<EditText>(R.id.cost_field).setSelection(1)
                    }
                    // The new cost is stored, calculateBill updates the months' totals, and the
                    // total for the page now showing is written with two decimals.
                    viewModel.cost =
                        requireView().findViewById<EditText>(R.id.cost_field).text.toString()
                            .toInt()
                    viewModel.calculateBill()
                    requireView().findViewById<TextView>(R.id.totalBillText).text = String.format(
                        "%.2f",
                        viewModel.months[requireView().findViewById<ViewPager>(R.id.graph_viewpager).currentItem].totalBill
                    )
                }

            })

    }

    /**
     * Can be called off the main thread, so the work is posted to the UI thread. It does nothing
     * if the view or pager is already gone.
     */
    override fun setData(months: List<Month>, operatingHours: Float) {
        activity?.runOnUiThread {
            if (view?.findViewById<ViewPager>(R.id.graph_viewpager) != null) {

                // Maps each position to the page that getItem built, so onPageSelected can find
                // that page and animate it. Pages not built through getItem here are absent, and
                // their animation is skipped.
                val retainedViewPagerFragments = HashMap<Int, Fragment?>()

                // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the
                // resumed state.
                requireView().findViewById<ViewPager>(R.id.graph_viewpager).adapter =
                    object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                        override fun getCount(): Int {
                            return months.size
                        }

                        override fun getItem(position: Int): Fragment {
                            val powerGraphFragment = PowerGraphFragment()
                            // Each page reaches this fragment through getParentFragment.
                            val bundle = Bundle()
                            // Each page gets only its index and uses it to find its month in this
                            // fragment's data.
                            bundle.putInt("position", position)
                            powerGraphFragment.arguments = bundle
                            retainedViewPagerFragments[position] = powerGraphFragment
                            return powerGraphFragment
                        }

                        override fun getPageTitle(position: Int): CharSequence? {
                            return months[position].monthName
                        }
                    }

                requireView().findViewById<ViewPager>(R.id.graph_viewpager)
                    .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int
                        ) {
                            // Do nothing
                        }

                        // Fills the four summary fields from the selected month. Operating hours
                        // are one value shared by all months: -1 shows "NA", and 3.5f shows
                        // "3.50".
                        @SuppressLint("SetTextI18n")
                        override fun onPageSelected(position: Int) {
                            // Fragment at current position will be the current Fragment
                            if (retainedViewPagerFragments.containsKey(position)) {
                                if (retainedViewPagerFragments[position] is PowerGraphFragment) {
                                    (retainedViewPagerFragments[position] as PowerGraphFragment).animateBars()
                                }
                            }

                            requireView().findViewById<TextView>(R.id.currentMonthYear).text =
                                months[position].monthName + " " + months[position].monthYear
                            requireView().findViewById<TextView>(R.id.totalBillText).text =
                                String.format("%.2f", months[position].totalBill)
                            requireView().findViewById<TextView>(R.id.operatingHoursText).text =
                                if (operatingHours == -1f) "NA" else String.format(
                                    "%.2f",
                                    operatingHours
                                )
                            requireView().findViewById<TextView>(R.id.energyUsedText).text =
                                String.format(
                                    "%.2f",
                                    months[position].energyUsed
                                )
                        }

                        override fun onPageScrollStateChanged(state: Int) {
                            // Do nothing
                        }
                    })
                // ViewPager clamps an index at or past the count to the last page, so with 12
                // months this opens on index 11, the last month in the list.
                requireView().findViewById<ViewPager>(R.id.graph_viewpager)
                    .setCurrentItem(months.size, false)
            }
        }
    }

    override fun cancelLoader() {
        activity?.runOnUiThread {
            // Only a dialog that is still showing is dismissed; with no dialog, nothing happens.
            if (loadingDialog != null && loadingDialog!!.isShowing)
                loadingDialog!!.dismiss()
        }
    }

    /**
     * A non-null alertBody is shown under the string for resId as title. Otherwise a non-zero
     * titleResId is passed to AlertManager with resId, and if neither is set, nothing is shown.
     */
    override fun showAlert(resId: Int, alertBody: String?, titleResId: Int) {
        activity?.runOnUiThread {
            when {
                alertBody != null -> AlertManager.showOkAlert(
                    context!!,
                    getString(resId),
                    alertBody
                )
                titleResId != 0 -> AlertManager.showOkAlert(
                    context!!,
                    resId,
                    titleResId
                )
            }
        }
    }

    /**
     * Picks the alert the same way as showAlert, but then leaves the screen; when neither body nor
     * title is given, the early return keeps the fragment in place.
     */
    override fun showAlertAndPopBackStack(resId: Int, alertBody: String?, titleResId: Int) {
        activity?.runOnUiThread {
            when {
                alertBody != null -> {
                    AlertManager.showOkAlert(context!!, getString(resId), alertBody)
                }
                titleResId != 0 -> {
                    AlertManager.showOkAlert(context!!, resId, titleResId)
                }
                else -> {
                    return@runOnUiThread
                }
            }

            fragmentManager?.popBackStack()
        }
    }

    /**
     * Each call creates a new dialog and replaces the stored reference.
     */
    override fun showLoader(resId: Int) {
        activity?.runOnUiThread {
            loadingDialog = LoadingDialog(context!!, resId)
            loadingDialog!!.show()
        }
    }

    /**
     * The same timeout is passed for both duration arguments of showFor, and finishListener may be
     * null.
     */
    override fun showLoader(resId: Int, timeoutMillis: Long, finishListener: (() -> Unit)?) {
        activity?.runOnUiThread {
            loadingDialog = LoadingDialog(context!!, resId)
            loadingDialog!!.showFor(timeoutMillis, timeoutMillis, finishListener)
        }
    }

    override fun showSelfDismissAlertFor(alertBodyResId: Int, time: Long) {
        activity?.runOnUiThread {
            AlertManager.showSelfDismissAlertFor(context!!, 0, alertBodyResId, time)
        }
    }

    override fun showToast(resId: Int) {
        activity?.runOnUiThread {
            // The string resource is resolved here and shown briefly.
            Toast.makeText(context!!, resources.getString(resId), Toast.LENGTH_SHORT).show()
        }
    }

    // region awss content
    // awss send
    @SuppressLint("CheckResult")
    fun tcpConnectionForAwss(awssMessage: String) {

        Log.e("PowerStatistics==", "Send encrypted awss message via TCP " + "awssMessage =" + awssMessage)

        // Connects to the IP stored for this serial number, on the "module.port" setting or
        // "50505" by default; toInt throws if the setting is not numeric.
        val tcpHelper = TCPHelper(
            db.getIpAddressFromSerialNumber(mApplianceData.serialNumber),
            HostSettings.get("module.port", "50505").toInt(), 8000
        )
        // subscribeOn moves the request to the IO scheduler, and observeOn delivers the reply on
        // the main thread, where the database updates below run.
        tcpHelper.makeTCPRequest(awssMessage)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                Log.e("PowerStatistics==", " awss response =$it")
                it?.let {

                    Log.e(
                        "PowerStatistics==",
                        "response =$it  awss response receive So update lastResponseMehod"
                    )
                    // Replies are matched ignoring case: "connected" records "iot" and
                    // "disconnected" records "tcp", each with the current time in milliseconds as
                    // text. Any other reply changes nothing.
                    if (it.equals("connected", true)) {
                        val responseTimeModel =
                            db.getResponseDataFromSerialNumber(
                                mApplianceData.serialNumber
                            )
                        responseTimeModel.mLastResponseMethod = "iot"
                        responseTimeModel.mLastResponseMili = System.currentTimeMillis().toString()
                        db.upsertModuleResponseTime(responseTimeModel)

                    } else if (it.equals("disconnected", true)) {
                        val responseTimeModel =
                            db.getResponseDataFromSerialNumber(
                                mApplianceData.serialNumber
                            )
                        responseTimeModel.mLastResponseMethod = "tcp"
                        responseTimeModel.mLastResponseMili = System.currentTimeMillis().toString()
                        db.upsertModuleResponseTime(responseTimeModel)
                    }
                }
            }, {
                // A failed request is only printed; no alert or database change follows.
                it.printStackTrace()
            })
    }

    // prepare awss value and send awss message
    private fun sendAwssMessage() {
        // Encrypts the serial number together with "awss" using AESEncryption.
        val outData = AESEncryption().encrypt(mApplianceData.serialNumber, "awss")
        // The last character of the encrypted text is dropped before sending; an empty result
        // would make substring throw.
        val encryptedData = outData.substring(0, outData.length - 1)
        tcpConnectionForAwss(encryptedData)
    }


    // endregion
}
