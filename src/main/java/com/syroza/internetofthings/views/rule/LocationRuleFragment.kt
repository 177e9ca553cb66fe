/*
 * Shows the stored home location, its radius and the list of location rules for this device, and
 * lets the user change the location, change the radius and add, edit, enable, disable or delete
 * rules. Rules are read from DatabaseManager by the device's ANDROID_ID into ruleDataList, which
 * the inner RuleAdapter reads directly, so each reload refills that same list and then notifies
 * the adapter. The add, edit and location screens are pushed on top as target fragments and report
 * back through onActivityResult by request code. Deleting, toggling or changing the radius writes
 * to the database, updates status flags and then pushes the change through
 * InstantUpdateController. onViewCreated must run before any handler, because it creates
 * dbManager, ruleAdapter and profileData.
 */
package com.syroza.internetofthings.views.rule

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.InstantUpdateController
import com.syroza.internetofthings.geofence.AddGeofence
import com.syroza.internetofthings.models.LocationRuleData
import com.syroza.internetofthings.models.Profile
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.CheckForSlmAndS4m
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.LocationBroadcastReceiver
import com.syroza.internetofthings.utility.LocationSettingsUtil
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.utility.dimBehind
import com.syroza.internetofthings.utility.put
import com.syroza.internetofthings.views.customviews.BoxDialog
import com.syroza.internetofthings.views.customviews.ButtonView
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Implements GpsOnOffListener so that onGpsStateChange is called once onResume has registered this
 * fragment with LocationSettingsUtil.
 */
class LocationRuleFragment : Fragment(), LocationBroadcastReceiver.GpsOnOffListener {

    /**
     * Created in onViewCreated; handlers dereference it with !!, so they rely on the view having
     * been created.
     */
    private var ruleAdapter: RuleAdapter? = null
    /**
     * Set only in onCreateOptionsMenu, and goToAddEditRule dereferences it with !!, so adding or
     * editing a rule needs the options menu to exist.
     */
    private var mMenu: Menu? = null
    /**
     * True while a SetRuleFragment is open; onPrepareOptionsMenu reads it so the info item stays
     * hidden even if the menu is prepared again.
     */
    private var hideMenu: Boolean = false
    private var dbManager: DatabaseManager? = null
    /**
     * RuleAdapter reads this exact instance, so it is refilled in place and never reassigned.
     */
    private var ruleDataList = ArrayList<LocationRuleData>()
    /**
     * Read from dbManager.getRollId() in onViewCreated; the value 2 hides the edit icons and the
     * add button.
     */
    private var rollId: Int = 0
    private var profileData: Profile? = null
    /**
     * Holds Settings.Secure.ANDROID_ID and is the key for loading this device's location rules.
     */
    private var currentDeviceId: String? = null
    private lateinit var addRuleButton: FloatingActionButton
    /**
     * Request code handed to SetLocationFragment and matched in the first branch of
     * onActivityResult.
     */
    private val ruleRequestCode = 7654
    /**
     * Rebuilds ruleDataList from the database. When there are at least two rules and the first has
     * the larger numeric ruleId, the first two are added in swapped order, for example ids 12 and
     * 7 become 7 then 12. Otherwise every row is copied in database order. Callers must call
     * notifyDataSetChanged afterwards.
     */
    private fun getLocationRuleData() {

        val tempRuleDataList = dbManager!!.getLocationRuleDataForDeviceId(currentDeviceId!!)

        // Clears the list in place rather than creating a new one, because the adapter holds a
        // reference to this instance.
        ruleDataList.clear()

        if (tempRuleDataList.size > 1 && tempRuleDataList[0].ruleId.toInt() > tempRuleDataList[1].ruleId.toInt()) {

            ruleDataList.add(tempRuleDataList[1])
            ruleDataList.add(tempRuleDataList[0])

        } else {
            ruleDataList.addAll(tempRuleDataList)
        }


    }


    /**
     * Opens SetRuleFragment with the given bundle. The info menu item stays hidden until that
     * fragment is destroyed.
     */
    private fun goToAddEditRule(bundle: Bundle) {

        // Sets the flag before hiding the item so that a later onPrepareOptionsMenu keeps it
        // hidden.
        hideMenu = true
        mMenu!!.findItem(R.id.module_info_i_btn)?.isVisible = false

        val rule = SetRuleFragment()
        rule.arguments = bundle
        // The request code ruleAddEditRequest routes the saved result to the second branch of
        // onActivityResult.
        rule.setTargetFragment(this, ruleAddEditRequest)

        // The one-shot callback restores the info item when a SetRuleFragment is destroyed and
        // then unregisters itself, so each opening registers exactly one callback. Passing false
        // limits it to fragments owned directly by this FragmentManager.
        fragmentManager?.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                super.onFragmentDestroyed(fm, f)

                if (f is SetRuleFragment) {

                    hideMenu = false
                    mMenu!!.findItem(R.id.module_info_i_btn)?.isVisible = true
                    fm.unregisterFragmentLifecycleCallbacks(this)

                }
            }

        }, false)

        // The screen is added on top rather than replacing this one, so this fragment and its list
        // stay alive underneath. The back-stack entry lets Back pop the screen again.
        fragmentManager?.beginTransaction()?.apply {

            // The four animations are enter, exit, pop-enter and pop-exit, in that order.
            setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            add(R.id.frame_layout_main, rule)
            addToBackStack("")
            commit()
        }

    }

    /**
     * isNewLocation is true when called from the set-location button and false when called from
     * the edit-location icon. The result comes back under ruleRequestCode.
     */
    private fun goToSetLocationFragment(isNewLocation: Boolean) {
        val setLocationFragment = SetLocationFragment()
        setLocationFragment.arguments = bundleOf(
            "isNewLocation" to isNewLocation
       )

        setLocationFragment.setTargetFragment(this, ruleRequestCode)

        fragmentManager?.beginTransaction()?.apply {

            setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )

            add(R.id.frame_layout_main, setLocationFragment)
            addToBackStack("")
            commit()

        }

    }

    /**
     * The add button shows only while fewer than two rules exist, a home location is set and
     * rollId is not 2. "NA" means no home location.
     */
    private fun setFabVisibility() {
        Log.d("LocationRuleFragment", "setFabVisibility Called " +
                "ruleDataList size == ${ruleDataList.size}")

        // Example: with one rule, rollId 1 and a home location set, the button is visible. After a
        // second rule is added it is gone. profileData!! throws if no profile has been loaded yet.
        addRuleButton.visibility =
            if (ruleDataList.size == 2 || rollId == 2 ||
                profileData!!.homeLocation == "NA"
            ) View.GONE else View.VISIBLE

    }

    /**
     * Copies the raw stored strings into the views, so a radius saved as "2000" is shown as 2000.
     */
    private fun setLocationData() {

        val addressText = requireView().findViewById<TextView>(R.id.address_text)
        addressText.text = profileData!!.homeLocation

        val radiusText = requireView().findViewById<TextView>(R.id.radius_text)
        radiusText.text = profileData!!.locationRadius
    }

    /**
     * Shows a bottom-sheet style popup with edit, delete and cancel actions for one rule. The
     * layout is inflated without a parent, which is why InflateParams is suppressed.
     */
    @SuppressLint("InflateParams")
    @TargetApi(Build.VERSION_CODES.M)
    private fun showEditDeleteDialog(ruleData: LocationRuleData) {


        val layoutInflater = layoutInflater
        val popupView = layoutInflater.inflate(
            R.layout.schedule_edit_delete_dialog,
            null
        )

        val width = ViewGroup.LayoutParams.MATCH_PARENT
        val height = ViewGroup.LayoutParams.WRAP_CONTENT

        // Creating the PopupWindow

        val popup = PopupWindow(
            popupView,
            width,
            height,
            true
        )

        // Outside touches are not treated as touches on the popup; the cancel button and the other
        // actions close it explicitly.
        popup.isOutsideTouchable = false
        popup.animationStyle = R.style.SlideInBottom

        // Displaying the popup at the specified location, + offsets.
        val root = requireView().findViewById<ConstraintLayout>(R.id.ruleRootView)
        popup.showAtLocation(root, Gravity.BOTTOM, 0, 0)

        // dim behind
        popup.dimBehind()

        // Disabled rules (enabled 0) lose the edit button and its divider, so only delete and
        // cancel remain.
        if (ruleData.enabled == 0) {
            popupView.findViewById<View>(R.id.edit_bottom_view).visibility = View.GONE
            popupView.findViewById<Button>(R.id.schedule_edit_button).visibility = View.GONE
        }

        popupView.findViewById<Button>(R.id.schedule_edit_button)
            .setOnClickListener {
                // callFrom "editRule" plus ruleId tell SetRuleFragment which rule to load. size is
                // the current rule count, and whatToDo carries the rule's ruleFor value.
                val bundle = bundleOf(
                    "callFrom" to "editRule",
                    "ruleId" to ruleData.ruleId,
                    "size" to ruleDataList.size,
                    "whatToDo" to ruleData.ruleFor
                )
                goToAddEditRule(bundle)
                popup.dismiss()
            }



        popupView.findViewById<Button>(R.id.schedule_delete_button)
            .setOnClickListener {

                // The popup is closed first so that the confirmation dialog is the only overlay on
                // screen.
                popup.dismiss()

                // Yes performs the deletion; No just closes the dialog through the shared
                // DismissDialogAction.
                val alertDelete = BoxDialog(
                    context!!,
                    getString(R.string.are_you_sure_you_want_to_delete_rule, ruleData.name),
                    getString(R.string.yes),
                    { dialogInterface ->

                        val parent = activity as HomeActivity?
                        parent?.showSnackBar(
                            getString(R.string.rule_deleted_successfully, ruleData.name)
                        )

                        // Order matters: the row is deleted and the flags are marked before the
                        // list is reloaded from the database, so the adapter sees the rule gone
                        // before the table is pushed.
                        dbManager!!.deleteRuleFromRuleId(ruleData.ruleId)
                        dbManager!!.updateFlagForAllLocationRule("1")
                        updateVerificationAndDeviceIdStatus()

                        getLocationRuleData()
                        ruleAdapter!!.notifyDataSetChanged()

                        // activity!! throws if the fragment has been detached by the time Yes is
                        // tapped.
                        InstantUpdateController(activity!!.applicationContext).updateDynamoDbLocationRuleTable()

                        dialogInterface.dismiss()
                    },
                    getString(R.string.no),
                    DismissDialogAction.dismissAction)

                alertDelete.show()

            }

        popupView.findViewById<Button>(R.id.schedule_cancel_button)
            .setOnClickListener {
                popup.dismiss()
            }

    }

    /**
     * The window background is made transparent so only the layout's own card shape shows. The
     * dialog closes from its close card, Back, or a tap outside.
     */
    private fun showInformationDialog() {
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.location_rule_information_dialog)
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val closeButton = dialog.findViewById<CardView>(R.id.close_button)
        closeButton.setOnClickListener {
            dialog.dismiss()
        }

        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    /**
     * Lets the user pick the radius on a seek bar where progress p is stored as (p + 1) * 1000,
     * and car_image1 to car_image3 mark progress 0, 1 and 2. The dialog cannot be cancelled, so
     * only Next or Cancel close it.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun showRadiusDialog() {
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.set_radius_dialog)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val seekBar = dialog.findViewById<SeekBar>(R.id.radius_seekbar)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            // Keeps exactly one car image visible as the user drags.
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                dialog.findViewById<ImageView>(R.id.car_image1)
                    .visibility = if (progress == 0) View.VISIBLE else View.INVISIBLE
                dialog.findViewById<ImageView>(R.id.car_image2)
                    .visibility = if (progress == 1) View.VISIBLE else View.INVISIBLE
                dialog.findViewById<ImageView>(R.id.car_image3)
                    .visibility = if (progress == 2) View.VISIBLE else View.INVISIBLE
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
            }

        })

        if(profileData != null) {
            // Example: a stored radius of "2000" gives 2000 / 1000 - 1 = 1, which selects the
            // second image. The images are also set directly here because assigning the progress
            // the bar already holds does not call the listener. A non-numeric radius makes toInt
            // throw.
            val radius = profileData!!.locationRadius.toInt() / 1000 - 1
            seekBar.progress = radius
            dialog.findViewById<ImageView>(R.id.car_image1)
                .visibility = if (radius == 0) View.VISIBLE else View.INVISIBLE
            dialog.findViewById<ImageView>(R.id.car_image2)
                .visibility = if (radius == 1) View.VISIBLE else View.INVISIBLE
            dialog.findViewById<ImageView>(R.id.car_image3)
                .visibility = if (radius == 2) View.VISIBLE else View.INVISIBLE
        }

        val nextButton = dialog.findViewById<Button>(R.id.radius_next)
        nextButton.setOnClickListener {

            // Copied to a local val so the nullable var field can be smart-cast inside the check.
            val profileData = this.profileData
            if(profileData != null) {
                val prevRadius = profileData.locationRadius

                // Example: progress 2 is saved as "3000".
                profileData.locationRadius = ((seekBar.progress + 1) * 1000).toString()

                // The database write, geofence update and push happen only when the value changed.
                // Pressing Next with the same radius only shows the snack bar.
                if(prevRadius != profileData.locationRadius) {

                    // The flag string is re-read from the database and defaults to "0000000" when
                    // empty. Then put is applied at index 3 with '1' before the profile is
                    // upserted.
                    profileData.flagStatus = dbManager!!.getProfileFlag()
                    if (profileData.flagStatus.isEmpty())
                        profileData.flagStatus = "0000000"

                    profileData.flagStatus = profileData.flagStatus.put(3, '1')
                    Log.e("location==", "HOME LOCATION RADIUS CHANGE flagStatus = ${profileData.flagStatus}")
                    dbManager!!.upsertProfileData(profileData)

                    // update download status
                    DownloadStatusStringUtil().updateDownloadStatus(
                        dbManager!!,
                        arrayListOf("profile")
                    )

                    // Add Geofence events
                    AddGeofence(context!!).addGeoFence()
                    // Refreshes the address and radius text so the screen shows the newly saved
                    // radius.
                    setLocationData()
                    InstantUpdateController(activity!!.applicationContext).updateProfileData()
                }
            }

            // The success snack bar is shown whether or not anything was saved.
            val parent = activity as HomeActivity?
            parent?.showSnackBar(getString(R.string.radius_saved_successfully))

            dialog.dismiss()

        }

        dialog.findViewById<Button>(R.id.radius_cancel).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Passes a map of index 7 to '1' for the device id returned by dbManager.getCurrentDeviceId().
     * It does nothing while dbManager is null.
     */
    private fun updateVerificationAndDeviceIdStatus(){

        val changeDownloadStatusMap = HashMap<Int, Char>()
        changeDownloadStatusMap[7] = '1'

        if (dbManager != null) {
            dbManager!!.updateCurrentDeviceIdDownloadStatus(dbManager!!.getCurrentDeviceId(), changeDownloadStatusMap)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        Log.e("activityRes==", "in onActivityResult() of LocationRuleFragment requestCode = $requestCode  resultCode = $resultCode")

        // SetLocationFragment may have saved a new location, so the profile is reloaded from the
        // database. Only the address text is refreshed here, and the add button is recomputed.
        if (requestCode == ruleRequestCode && resultCode == Activity.RESULT_OK) {

            profileData = dbManager!!.getCurrentProfileData()
            val addressText = requireView().findViewById<TextView>(R.id.address_text)
            addressText.text = profileData!!.homeLocation
            setFabVisibility()

        } else if(requestCode == ruleAddEditRequest && resultCode == Activity.RESULT_OK) {
            // After a rule is saved, the location section is shown, the no-location layout is
            // hidden and the rule list is reloaded from the database.
            requireView().findViewById<Group>(R.id.location_set_items).visibility = View.VISIBLE
            requireView().findViewById<FloatingActionButton>(R.id.add_rule_button).visibility =
                if(profileData!!.homeLocation == "NA") View.GONE else View.VISIBLE
            requireView().findViewById<View>(R.id.no_location_set_layout).visibility = View.GONE

            getLocationRuleData()
            ruleAdapter!!.notifyDataSetChanged()

        }

        // Calls super after this fragment has handled its own request codes.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Keeps the menu so goToAddEditRule can hide the info item directly.
        mMenu = menu
        inflater.inflate(R.menu.module_info_menu, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_location_rule, container, false)

        // addRuleButton is lateinit and assigned here, so setFabVisibility throws if it is called
        // before onCreateView.
        addRuleButton = view.findViewById(R.id.add_rule_button)

        /*Enable Option Menu*/
        setHasOptionsMenu(true)

        // consume clicks on the root view
        view.setOnClickListener { }

        return view
    }

    override fun onGpsStateChange(enabled: Boolean) {
        // The prompt is shown only when GPS is turned off and the fragment is still attached to a
        // context.
        if (!enabled && context != null) {
            LocationSettingsUtil.displayLocationSettingsRequest(context!!)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The info item opens the help dialog; the return value still comes from super.
        if (item.itemId == R.id.module_info_i_btn) {
            showInformationDialog()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // findItem is assumed to return the item inflated in onCreateOptionsMenu; a missing item
        // would throw here.
        menu.findItem(R.id.module_info_i_btn).isVisible = !hideMenu

        super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle(R.string.bottom_rules)

        // The receiver is registered on each resume with this fragment as the listener. If
        // location services are already off, the settings prompt is shown right away.
        LocationSettingsUtil.setUpBroadcastReceiverForLocation(this, this)
        if (!LocationBroadcastReceiver.isLocationServicesAvailable(context!!)) {
            LocationSettingsUtil.displayLocationSettingsRequest(context!!)
        }

    }

    override fun onStop() {
        super.onStop()
        activity?.setTitle(R.string.bottom_settings)
    }

    @SuppressLint("HardwareIds", "SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The setup order matters: dbManager must exist before rollId, the profile and the rules
        // are read from it.
        dbManager = DatabaseManager(context!!)
        rollId = dbManager!!.getRollId()
        currentDeviceId =
            Settings.Secure.getString(context!!.contentResolver, Settings.Secure.ANDROID_ID)

        ruleAdapter = RuleAdapter()

        // Every later profileData!! in this method throws if no profile row exists.
        profileData = dbManager!!.getCurrentProfileData()

        // show location data if there's any
        if (profileData!!.latitude == "0.0"  && profileData!!.latitude == "0.0") {
            requireView().findViewById<Group>(R.id.location_set_items).visibility = View.GONE
            requireView().findViewById<FloatingActionButton>(R.id.add_rule_button).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.no_location_set_layout).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<Group>(R.id.location_set_items).visibility = View.VISIBLE
            requireView().findViewById<FloatingActionButton>(R.id.add_rule_button).visibility =
                if(profileData!!.homeLocation == "NA") View.GONE else View.VISIBLE
            requireView().findViewById<View>(R.id.no_location_set_layout).visibility =
                View.GONE
            setLocationData()
        }

        requireView().findViewById<ButtonView>(R.id.set_location_button).setOnClickListener {
            goToSetLocationFragment(true)
        }

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rule_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The list is loaded before the adapter is attached, so the first layout already has the
        // rows.
        getLocationRuleData()
        recyclerView.adapter = ruleAdapter

        // Rows being attached or detached rerun setFabVisibility, so the button hides or shows as
        // the rule count changes without explicit calls after each reload.
        recyclerView.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {

            override fun onChildViewAdded(parent: View?, child: View?) {
                setFabVisibility()
            }

            override fun onChildViewRemoved(parent: View?, child: View?) {
                setFabVisibility()
            }
        })

        requireView().findViewById<ImageView>(R.id.edit_home_location).setOnClickListener {
            goToSetLocationFragment(false)
        }

        requireView().findViewById<ImageView>(R.id.edit_radius).setOnClickListener {
            showRadiusDialog()
        }

        // For rollId 2 the location and radius edit icons and the add button are hidden.
        // setFabVisibility also keeps the add button hidden for this role.
        if (rollId == 2) {
            requireView().findViewById<ImageView>(R.id.edit_home_location).visibility = View.GONE
            addRuleButton.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.edit_radius).visibility = View.GONE
        }

        addRuleButton.setOnClickListener {

            // Opens the add-rule screen only when isOtherAppliancesInRoom() returns true;
            // otherwise an error alert is shown.
            val checkForSlmAndS4m = CheckForSlmAndS4m(dbManager!!)
            val checkForSlmAndS4mFlag = checkForSlmAndS4m.isOtherAppliancesInRoom()
            Log.e("test==", " RULE checkForSlmAndS4m = $checkForSlmAndS4mFlag")

            if(checkForSlmAndS4mFlag) {
                // whatToDo is "IN" when no rule exists yet; otherwise it copies the first rule's
                // ruleFor.
                val bundle = bundleOf(
                    "callFrom" to "createRule",
                    "size" to ruleDataList.size,
                    "whatToDo" to if (ruleDataList.size == 0) "IN" else ruleDataList[0].ruleFor
                )
                goToAddEditRule(bundle)
            }
            else{
                AlertManager.showOkAlert(context!!, R.string.error, R.string.no_appliances_rule)
            }
        }

        // Applies the full visibility rule once the list is loaded, overriding the earlier setting
        // that was based only on the home location.
        setFabVisibility()

    }


    /**
     * An inner class, so it reads ruleDataList and calls the fragment's dialog and database
     * helpers directly.
     */
    inner class RuleAdapter :
        RecyclerView.Adapter<RuleAdapter.RuleViewHolder>() {
        // Gets the number of rules in the list
        override fun getItemCount(): Int {
            // Reads the live list size, so the count is correct after each refill and
            // notifyDataSetChanged.
            return ruleDataList.size
        }

        // Inflates the cell layout from xml when needed
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RuleViewHolder {
            val view = layoutInflater.inflate(R.layout.location_rule_item, parent, false)
            return RuleViewHolder(view)
        }

        // Binds each rule in the ArrayList to a view
        override fun onBindViewHolder(holder: RuleViewHolder, position: Int) {

            holder.itemView.findViewById<TextView>(R.id.rule_name_text).text =
                ruleDataList[position].name
            // The old listener is removed before isChecked is set. Otherwise a recycled row's
            // listener, still bound to its previous position, would fire and write that rule's
            // state to the database.
            holder.itemView.findViewById<SwitchCompat>(R.id.rule_switch).setOnCheckedChangeListener(null)
            holder.itemView.findViewById<SwitchCompat>(R.id.rule_switch).isChecked =
                ruleDataList[position].enabled == 1

            if (ruleDataList[position].enabled == 1) {
                holder.itemView.findViewById<TextView>(R.id.rule_enabled_disabled_txt)
                    .text = resources.getString(R.string.enabled)
            } else {
                holder.itemView.findViewById<TextView>(R.id.rule_enabled_disabled_txt)
                    .text = resources.getString(R.string.disabled)
            }

            // "IN" is shown as COMING IN; any other value, including an empty one, is shown as
            // GOING OUT.
            holder.itemView.findViewById<TextView>(R.id.rule_for_txt).text =
                if (ruleDataList[position].ruleFor == "IN") "COMING IN" else "GOING OUT"

            // "ASK" shows the prompt chip; every other execution type shows the auto chip.
            if(ruleDataList[position].executionType == "ASK")
                holder.itemView.findViewById<ImageView>(R.id.rule_execution_type).setImageResource(R.drawable.prompt_chip)
            else
                holder.itemView.findViewById<ImageView>(R.id.rule_execution_type).setImageResource(R.drawable.auto_chip)

            // Enabled rows use the tintColor theme attribute at full opacity. Disabled rows use
            // textColor at 0.38 alpha, with colors resolved through ThemeUtils.
            val interactiveColorAttr = R.attr.tintColor
            val disabledColorAttr = R.attr.textColor

            if (ruleDataList[position].enabled== 1) {
                holder.itemView.findViewById<TextView>(R.id.rule_name_text).alpha = 1F

                holder.itemView.findViewById<ImageView>(R.id.rule_execution_type).setColorFilter(
                   ContextCompat.getColor(
                       context!!,
                        ThemeUtils.getResourceId(interactiveColorAttr, context!!)
                    )
                )

                holder.itemView.findViewById<ImageView>(R.id.rule_execution_type).alpha = 1F

                holder.itemView.findViewById<TextView>(R.id.rule_for_txt).setTextColor(
                    ThemeUtils.getData(
                        interactiveColorAttr,
                        context!!
                    )
                )

                holder.itemView.findViewById<TextView>(R.id.rule_for_txt).alpha = 1F

            } else {
                holder.itemView.findViewById<TextView>(R.id.rule_name_text).alpha = .38F

                holder.itemView.findViewById<ImageView>(R.id.rule_execution_type).setColorFilter(
                    ContextCompat.getColor(
                        context!!,
                        ThemeUtils.getResourceId(disabledColorAttr, context!!)
                    )
                )

                holder.itemView.findViewById<ImageView>(R.id.rule_execution_type).alpha = .38F

                holder.itemView.findViewById<TextView>(R.id.rule_for_txt).setTextColor(
                    ThemeUtils.getData(
                        disabledColorAttr,
                        context!!
                    )
                )

                holder.itemView.findViewById<TextView>(R.id.rule_for_txt).alpha = .38F

            }

            // The position is captured at bind time, and the click opens the edit/delete popup for
            // that rule.
            holder.itemView.findViewById<ConstraintLayout>(R.id.rule_card).setOnClickListener {
                showEditDeleteDialog(ruleDataList[position])
            }

            // The toggle handler updates the database and the in-memory rule, then restyles the
            // row the same way onBindViewHolder does, so no rebind is needed.
            holder.itemView.findViewById<SwitchCompat>(R.id.rule_switch)
                .setOnCheckedChangeListener { _, isChecked ->

                    if (isChecked) {

                        // Enabling the rule
                        dbManager!!.updateLocationRuleEnableStatus(
                            ruleDataList[position].ruleId, 1
                        )

                        // Mirrors the database change in memory so that a later rebind shows the
                        // switch in the same state.
                        ruleDataList[position].enabled = 1

                        holder.itemView.findViewById<TextView>(R.id.rule_enabled_disabled_txt)
                            .text = resources.getString(R.string.enabled)

                        holder.itemView.findViewById<TextView>(R.id.rule_name_text).alpha = 1F

                        holder.itemView.findViewById<ImageView>(R.id.rule_execution_type).setColorFilter(
                            ContextCompat.getColor(
                                context!!,
                                ThemeUtils.getResourceId(interactiveColorAttr, context!!)
                            )
                        )

                        holder.itemView.findViewById<ImageView>(R.id.rule_execution_type).alpha = 1F

                        holder.itemView.findViewById<TextView>(R.id.rule_for_txt).setTextColor(
                            ThemeUtils.getData(
                                interactiveColorAttr,
                                context!!
                            )
                        )

                        holder.itemView.findViewById<TextView>(R.id.rule_for_txt).alpha = 1F

                    } else {

                        dbManager!!.updateLocationRuleEnableStatus(
                            ruleDataList[position].ruleId, 0
                        )

                        ruleDataList[position].enabled = 0

                        holder.itemView.findViewById<TextView>(R.id.rule_enabled_disabled_txt)
                            .text = resources.getString(R.string.disabled)

                        holder.itemView.findViewById<TextView>(R.id.rule_name_text).alpha = .38F

                        holder.itemView.findViewById<ImageView>(R.id.rule_execution_type).setColorFilter(
                            ContextCompat.getColor(
                                context!!,
                                ThemeUtils.getResourceId(disabledColorAttr, context!!)
                            )
                        )

                        holder.itemView.findViewById<ImageView>(R.id.rule_execution_type).alpha = .38F

                        holder.itemView.findViewById<TextView>(R.id.rule_for_txt).setTextColor(
                            ThemeUtils.getData(
                                disabledColorAttr,
                                context!!
                            )
                        )

                        holder.itemView.findViewById<TextView>(R.id.rule_for_txt).alpha = .38F

                    }

                    // Runs for both enabling and disabling: all location rules are marked with
                    // "1", the device status is updated, and the table is pushed.
                    dbManager!!.updateFlagForAllLocationRule("1")
                    updateVerificationAndDeviceIdStatus()

                    InstantUpdateController(activity!!.applicationContext).updateDynamoDbLocationRuleTable()

                }

        }

        /**
         * Holds no view references; onBindViewHolder looks each view up by id on every bind.
         */
        inner class RuleViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)

    }

    companion object {
        /**
         * Request code for SetRuleFragment, matched in the second branch of onActivityResult.
         */
        const val ruleAddEditRequest = 1100
    }
}
