/*
 * Hosts a nested navigation graph for adding an appliance and keeps the activity's toolbar title
 * in step with it. The arguments read in onCreate (serial number and caller name) drive the
 * titles. Each destination change sets a title, usually the device name looked up by serial
 * number, and onDestroy restores a title chosen by the caller. onViewCreated installs a
 * BackPressHandler on HomeActivity and can jump straight to the category/brand screen; onDestroy
 * removes that handler. For the room-control caller, onStop shows the room menu items again.
 */
package com.syroza.internetofthings.views.addappliance

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.views.homecontrol.HomeActivity

import androidx.core.os.bundleOf
import androidx.navigation.Navigation

class AddApplianceFragment : Fragment(){

    private lateinit var db: DatabaseManager
    /**
     * A missing argument leaves this empty, and the empty string is still passed to
     * getDeviceNameForSerialNumber.
     */
    var serialNumber = ""
    var fromWhere = ""
    var type = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is attached by onCreate, so context is non-null here.
        db = DatabaseManager(context!!)
        serialNumber = arguments?.getString("Serial Number") ?: ""
        fromWhere = arguments?.getString("callFrom") ?: ""
        type = arguments?.getString("type") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated layout must contain the nav host with id fragment that onViewCreated looks
        // up.
        return  inflater.inflate(R.layout.activity_add_appliance, container, false)
    }

    /**
     * Drops the back-press handler set in onViewCreated so HomeActivity no longer holds this
     * fragment, then restores the title.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity as HomeActivity).onBackPressListener = null

        // The title is picked by the callFrom argument; an empty or unknown caller gets the module
        // setting string.
        when(fromWhere) {
            "HomeFragment" -> activity?.title = arguments?.getString("ApplianceName") ?: ""
            "CombinedModule" -> activity?.title = db.getDeviceNameForSerialNumber(serialNumber)
            "ControlRoomInnerFragment" -> activity?.title =
                resources.getString(R.string.room_control)
            else -> activity?.title = getString(R.string.module_setting)
        }
    }

    override fun onStart() {
        super.onStart()
        // Each start shows the device name, and the destination listener may replace it afterward.
        activity?.title = db.getDeviceNameForSerialNumber(serialNumber)
    }

    override fun onStop() {
        super.onStop()

        // Only when opened from room control are the five room menu items made visible again; any
        // item that is not found is skipped.
        if(fromWhere == "ControlRoomInnerFragment") {
            (activity as HomeActivity?)?.centerTitleToolbar?.menu?.apply {
                findItem(R.id.menu_room_change_order)?.isVisible = true
                findItem(R.id.menu_room_edit_quick_access_btn)?.isVisible = true
                findItem(R.id.menu_room_show_hide_quick_btn)?.isVisible = true
                findItem(R.id.menu_room_edit_fav_scene)?.isVisible = true
                findItem(R.id.menu_room_done)?.isVisible = true
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // findNavController needs the nav host view itself, not the fragment's root.
        val navHostView = view.findViewById<View>(R.id.fragment)
        // A non-null applianceId decides both the jump below and the first branch of
        // BackPressHandler.
        val applianceId = arguments?.getString("applianceId")

        (activity as HomeActivity?)?.onBackPressListener = BackPressHandler(navHostView, applianceId,this)
        // Only the codeset selection and verification screens get fixed titles; every other
        // destination shows the device name.
        Navigation.findNavController(navHostView).addOnDestinationChangedListener { _, destination, _ ->
            when (destination.id) {
                R.id.applianceListFragment -> activity?.title = db.getDeviceNameForSerialNumber(serialNumber)
                R.id.categoryBrandFragment -> activity?.title = db.getDeviceNameForSerialNumber(serialNumber)
                R.id.selectCodesetFragment -> activity?.setTitle(R.string.select_codeset)
                R.id.testApplianceFragment -> activity?.setTitle(R.string.verify_codeset)
                else -> activity?.title = db.getDeviceNameForSerialNumber(serialNumber)
            }
        }
        // With an applianceId, navigate goes to categoryBrandFragment and passes the id along.
        if(applianceId != null) {
            Navigation.findNavController(navHostView)
                .navigate(R.id.categoryBrandFragment, bundleOf("applianceId" to applianceId))
        }
    }

    /**
     * invoke() returns true after sending RESULT_OK with an empty Intent to the target fragment,
     * if one is set. It returns false after calling popBackStack().
     */
    class BackPressHandler(
        internal val navHostView: View,
        internal val applianceId: String?,
        private val fragment: AddApplianceFragment
    ): () -> Boolean {

        /**
         * Going back from selectCodesetFragment pops one screen and returns false. On the start
         * destination nothing is popped, and true is still returned when no target fragment is
         * set.
         */
        override fun invoke(): Boolean {

            // When opened with an applianceId, back on categoryBrandFragment reports to the target
            // instead of calling popBackStack().
            if (Navigation.findNavController(navHostView).currentDestination?.id == R.id.categoryBrandFragment && applianceId != null) {
                fragment.targetFragment?.onActivityResult(
                    fragment.targetRequestCode, Activity.RESULT_OK, Intent()
                )
                return true
            }

            // The same RESULT_OK path is taken on the graph's start destination.
            if (Navigation.findNavController(navHostView).currentDestination?.id == Navigation.findNavController(navHostView).graph.startDestinationId) {
                fragment.targetFragment?.onActivityResult(fragment.targetRequestCode, Activity.RESULT_OK, Intent())
                return true
            }

            // The result of popBackStack is ignored, so false is returned even when nothing could
            // be popped.
            Navigation.findNavController(navHostView).popBackStack()

            return false
        }
    }

}
