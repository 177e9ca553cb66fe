/*
 * Shows the appliance slots of one power module as a list, lets the user open a slot's settings,
 * and deletes an appliance after a password check and a confirmation. On deletion, if the module
 * has schedules, it sends the schedules of the other appliances to the module first.
 * ScheduleExecution reports the result to onScheduleResultListenerCalled, which then calls
 * deleteAppliance. A deleted appliance stays in applianceList with its name set to "#%@delete",
 * and the adapter draws such rows as empty slots that can be added again. numberOfNonDeleted is
 * counted in onViewCreated and lowered on each deletion, so the last remaining appliance cannot be
 * removed.
 */
package com.syroza.internetofthings.views.settings.module_settings

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSConnectionClassWithFeedback
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.dynamoDbOperations.BatchOperationController
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.ScheduleData
import com.syroza.internetofthings.utility.AlertManager
import com.syroza.internetofthings.utility.Constants
import com.syroza.internetofthings.utility.DownloadStatusStringUtil
import com.syroza.internetofthings.utility.NetworkConnectionDetector
import com.syroza.internetofthings.utility.ProactiveAlexaEndpointManagement
import com.syroza.internetofthings.utility.ScheduleExecution
import com.syroza.internetofthings.utility.setImageAttr
import com.syroza.internetofthings.utility.setImageTintAttr
import com.syroza.internetofthings.utility.setUpClearErrorOnType
import com.syroza.internetofthings.utility.setUpWithShowHideText
import com.syroza.internetofthings.views.customviews.LoadingDialog
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.google.android.material.textfield.TextInputEditText

class PowerModuleSettingsFragment : Fragment(), ScheduleExecution.SetScheduleResultListener {
    /**
     * Read from the "Serial Number" argument in onViewCreated; several database lookups
     * force-unwrap it, so they need that argument to be present.
     */
    private var mSerialNumber: String? = null
    private lateinit var scheduleExecution: ScheduleExecution
    private var databaseManager: DatabaseManager? = null
    private var numberOfNonDeleted = 0
    /**
     * The appliance chosen for deletion. It stays set while the schedule upload is pending so that
     * the asynchronous result callback knows which appliance to delete.
     */
    var powerModuleData: ApplianceData? = null
    var applianceList: ArrayList<ApplianceData> = arrayListOf()
    /**
     * Passed on unchanged to PowerApplianceSettingsFragment in its arguments.
     */
    private var callFrom: String = ""

    /**
     * With no stored schedules the appliance is deleted at once. Otherwise it needs a network
     * connection, and the actual deletion waits for the DELETE result callback.
     */
    fun checkAndDeleteSchedule(applianceData: ApplianceData) {
        val schedules = databaseManager?.getAllSchedulesForSerialNumber(mSerialNumber!!)
        val scheduleDataList = arrayListOf<ScheduleData>()
        if (schedules != null && schedules.isNotEmpty() && schedules.size > 0) {
            // 0 means no network connection
            if (NetworkConnectionDetector.getConnectivityStatus(requireContext()) != NetworkConnectionDetector.TYPE_NOT_CONNECTED) {
                // Keeps only the schedules of the other appliances, so the list sent to the module
                // no longer contains the deleted appliance's schedules.
                for (schedule in schedules) {
                    if (applianceData.applianceId != schedule.applianceId) {
                        scheduleDataList.add(schedule)
                    }
                }
                // Stays on screen until onScheduleResultListenerCalled dismisses it.
                loadingDialog = LoadingDialog(requireContext(), R.string.deleting_schedule).apply { show() }
                scheduleExecution.learnSchedulesToModule(
                    scheduleDataList,
                    mSerialNumber, "DELETE"
                )
            } else {
                AlertManager.showOkAlert(requireContext(), R.string.error, R.string.no_network_connection)
            }
        } else {
            deleteAppliance(applianceData)
        }
    }

    private var loadingDialog: LoadingDialog? = null
    /**
     * May be called off the main thread, so UI work is posted with runOnUiThread. Only the DELETE
     * operation is handled, and statuses other than SUCCESS and FAILED are ignored.
     */
    override fun onScheduleResultListenerCalled(operation: String, status: String) {
        activity?.runOnUiThread {
            if (operation == "DELETE") {
                if (status == "SUCCESS") {
                    loadingDialog?.dismiss()
                    // Relies on powerModuleData set by the confirmation dialog before
                    // checkAndDeleteSchedule ran.
                    deleteAppliance(powerModuleData!!)
                } else if (status == "FAILED") {
                    loadingDialog?.dismiss()
                    AlertManager.showOkAlert(requireContext(), R.string.error, R.string.unable_to_delete_appliance)
                }
            }
        }
    }

    /**
     * Marks the appliance as deleted in place instead of removing it. Because the object is the
     * same one held in applianceList, the final notifyDataSetChanged redraws its row as an empty
     * slot.
     */
    private fun deleteAppliance(applianceData: ApplianceData) {
        applianceData.applianceName = "#%@delete"
        applianceData.powerModuleType = "NA"
        applianceData.applianceType = "NA"
        applianceData.applianceStatus = "0"
        applianceData.flagStatus = "111"
        databaseManager?.upsertApplianceData(applianceData)
        databaseManager?.updateFlagForApplianceSerialNumber(applianceData.serialNumber, 0, '1')
        // Keeps the counter in step with the rows, which the adapter uses to block deleting the
        // last appliance.
        numberOfNonDeleted -= 1

        val downloadUtils = DownloadStatusStringUtil()
        downloadUtils.updateDownloadStatus(databaseManager!!, arrayListOf("appliancesData"))
        val batchOperationController = BatchOperationController(requireActivity().applicationContext)
        batchOperationController.performBatchOperationWhenApplianceDeleted()
        val activity = activity as HomeActivity?
        if (activity != null) {
            val message = getString(R.string.appliance_deleted_successfully)
            activity.showSnackBar(message)
        }

        // update Alexa endpoints
        if (AWSConnectionClassWithFeedback.statusIOTconnection == 2) {
            // applianceType was already set to "NA" above, so the endpoint here is the serial
            // number followed by _NA.
            val params = """{"email": "${databaseManager?.email}","endpoint": "${applianceData.serialNumber}_${applianceData.applianceType}"}"""
            Log.d("alexaEndpoint==", params)
            val management = ProactiveAlexaEndpointManagement()
            management.updateWhenAppDelete(requireContext(), params)
        }
        requireView().findViewById<RecyclerView>(R.id.power_appliances_list).adapter?.notifyDataSetChanged()
    }


    /**
     * In tab mode the right pane's content is replaced. Otherwise the settings fragment is added
     * over the main frame with slide animations. Both cases go on the back stack, so Back returns
     * to this list.
     */
    private fun goToPowerApplianceFragment(applianceId: String) {
        val selectedFragment = PowerApplianceSettingsFragment()
        val bundle = bundleOf(Pair("applianceId", applianceId), Pair("callFrom", callFrom))
        selectedFragment.arguments = bundle
        // With no FragmentManager the navigation is silently skipped.
        val fm = fragmentManager
        if (fm != null) {
            val fragmentTransaction = fm.beginTransaction()
            // for tab mode
            val homeActivity = activity as HomeActivity?
            if (homeActivity?.isTab == true) {
                fragmentTransaction.replace(R.id.right_frame_layout, selectedFragment)
            }
            // for non tab mode
            else {
                fragmentTransaction.setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right
                )
                fragmentTransaction.add(R.id.frame_layout_main, selectedFragment)
            }
            fragmentTransaction.addToBackStack("")
            fragmentTransaction.commit()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Needed so that onPrepareOptionsMenu is called and can hide the force-local menu item.
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.fragment_power_module_settings, container, false)
        // consume clicks on the root view
        view.setOnClickListener {}
        return view
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val activity = activity as HomeActivity?
        activity?.centerTitleToolbar?.menu?.findItem(R.id.force_local_item)?.isVisible = false
    }

    /**
     * Shows the module's device name while the fragment is visible; onStop puts back the generic
     * module settings title.
     */
    override fun onStart() {
        super.onStart()
        val activity = activity
        if (activity != null) {
            activity.setTitle(databaseManager?.getDeviceNameForSerialNumber(mSerialNumber ?: ""))
        }
    }

    override fun onStop() {
        super.onStop()
        val activity = activity
        if (activity != null) {
            activity.setTitle(R.string.module_setting)
        }
    }

    /**
     * Loads the appliances of type "PM" for this serial number, using an empty key if the argument
     * is missing. It also registers this fragment as the schedule result listener before any
     * deletion can start.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mSerialNumber = arguments?.getString("Serial Number")
        callFrom = arguments?.getString("callFrom") ?: ""
        databaseManager = DatabaseManager(requireContext())
        scheduleExecution = ScheduleExecution(requireContext())
        scheduleExecution.mScheduleResultListener = this

        applianceList = databaseManager?.getAppliances(mSerialNumber ?: "", "PM") ?: arrayListOf()

        val powerAppliances = requireView().findViewById<RecyclerView>(R.id.power_appliances_list)
        powerAppliances.adapter = PowerApplianceAdapter()

        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.power_appliances_list).layoutManager = layoutManager

        // Recounted from scratch each time the view is created, so it matches the list just
        // loaded.
        numberOfNonDeleted = 0
        for (appliance in applianceList) {
            if (appliance.applianceName != "#%@delete") {
                numberOfNonDeleted++
            }
        }
    }

    /**
     * Binds applianceList directly, so changes made to those objects show after
     * notifyDataSetChanged.
     */
    inner class PowerApplianceAdapter : RecyclerView.Adapter<PowerApplianceAdapter.PowerApplianceViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PowerApplianceViewHolder {
            val view = layoutInflater.inflate(R.layout.power_module_settings_item, parent, false)
            return PowerApplianceViewHolder(view)
        }

        override fun getItemCount(): Int {
            return applianceList.size
        }

        override fun onBindViewHolder(holder: PowerApplianceViewHolder, position: Int) {
            val applianceData = applianceList[position]
            // Deleted slots show a plus icon and a numbered placeholder label; for example,
            // position 2 is shown as appliance number 3.
            if (applianceData.applianceName == "#%@delete") {
                holder.itemView.findViewById<ImageView>(R.id.power_app_delete_icon).setImageResource(R.drawable.plus_icon)
                val addBtn = holder.itemView.findViewById<ImageView>(R.id.power_app_delete_icon)
                addBtn.setImageTintAttr(R.attr.tintColor)
                holder.itemView.findViewById<ImageView>(R.id.power_app_icon).setImageResource(R.drawable.power_appliance_not_added_image)
                holder.itemView.findViewById<TextView>(R.id.power_app_name).text =
                    getString(R.string.power_appliance_num, (position + 1))
            } else {
                val deleteButton=holder.itemView.findViewById<ImageView>(R.id.power_app_delete_icon)
                deleteButton.setImageAttr(R.attr.sceneDeleteIcon)
                deleteButton.setImageTintAttr(R.attr.textColor)
                // A powerModuleType that is not in the map falls back to 0.
                holder.itemView.findViewById<ImageView>(R.id.power_app_icon).setImageAttr(Constants.powerLargeImageMap[applianceData.powerModuleType] ?: 0)
                holder.itemView.findViewById<TextView>(R.id.power_app_name).text = applianceData.applianceName
            }

            // The same icon acts as "add" on empty slots, opening the settings screen to set that
            // slot up, and as "delete" on occupied ones.
            holder.itemView.findViewById<ImageView>(R.id.power_app_delete_icon).setOnClickListener {
                if (applianceData.applianceName == "#%@delete") {
                    goToPowerApplianceFragment(applianceData.applianceId)
                } else {
                    // Deleting is blocked when only one non-deleted appliance remains.
                    if (numberOfNonDeleted == 1) {
                        AlertManager.showOkAlert(requireContext(), 0, R.string.cannot_delete_all_appliances)
                    } else {

                        showAuthenticationDialog {
                            AlertManager.showAlert(
                                requireContext(),
                                "",
                                getString(R.string.do_you_want_to_delete_appliance, applianceData.applianceName),
                                R.string.yes,
                                { dialogInterface: DialogInterface, _: Int ->
                                    powerModuleData = applianceList[holder.adapterPosition]
                                    checkAndDeleteSchedule(powerModuleData!!)
                                    dialogInterface.dismiss()
                                },
                                R.string.no,
                                { dialogInterface: DialogInterface, _: Int -> dialogInterface.dismiss() })
                        }


                    }
                }
            }
            // Tapping an empty row does nothing; only occupied rows open their settings.
            holder.itemView.setOnClickListener {
                if (applianceData.applianceName != "#%@delete") {
                    goToPowerApplianceFragment(applianceData.applianceId)
                }
            }
        }

        inner class PowerApplianceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        }
    }

    /**
     * Shows a full-screen dialog that cannot be cancelled by Back or by touching outside it. The
     * callback runs only when the trimmed input equals the stored password, or an empty string
     * when none is stored. On a mismatch the dialog stays open and shows the error view.
     */
    private fun showAuthenticationDialog(submitListener: () -> Unit) {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.verification_dialog_layout)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val password = databaseManager?.password ?: ""

        // Hides the error text as soon as the user types again, and wires the show/hide toggle for
        // the password.
        dialog.findViewById<TextInputEditText>(R.id.password_field)?.setUpClearErrorOnType(dialog.findViewById(R.id.password_error))
        dialog.findViewById<TextInputEditText>(R.id.password_field)?.setUpWithShowHideText(dialog.findViewById(R.id.show_hide_text))

        dialog.findViewById<Button>(R.id.submit_button).setOnClickListener {
            val enteredPassword = dialog.findViewById<TextInputEditText>(R.id.password_field).text.toString().trim()
            if (password == enteredPassword) {
                submitListener()
                dialog.dismiss()
            } else {
                dialog.findViewById<TextView>(R.id.password_error).visibility = View.VISIBLE
            }
        }
        dialog.findViewById<Button>(R.id.cancel_button).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }
}
