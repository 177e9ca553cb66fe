/*
 * Lists the stored modules as a settings screen and opens the settings fragment that fits each
 * module's channel kinds. The module list is loaded from the database in onCreateView, before
 * onViewCreated attaches the inner adapter that reads it. A tap on a row picks a destination with
 * getModuleImageAndFragment and hands it to goToFragment, which adds it on top and pushes it on
 * the back stack. The options menu offers a password dialog that leads to ForceLocalFragment.
 */
package com.syroza.internetofthings.views.settings.module_settings

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.Master
import com.syroza.internetofthings.models.ModuleType
import com.syroza.internetofthings.utility.setUpClearErrorOnType
import com.syroza.internetofthings.utility.setUpWithShowHideText
import com.syroza.internetofthings.views.addappliance.AddApplianceFragment
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import com.syroza.internetofthings.views.settings.ForceLocalFragment

import kotlinx.android.synthetic.main.force_local_dialog_layout.*
import kotlinx.android.synthetic.main.fragment_module_settings.view.*
import kotlinx.android.synthetic.main.module_settings_item.view.*

class ModuleSettingsFragment : Fragment() {

    // Module rows shown by the adapter, with serial numbers containing "slm" left out; it must be
    // set before the adapter first asks for its size.
    private lateinit var modulesList: ArrayList<Master>
    private lateinit var databaseManager: DatabaseManager

    // Full-screen dialog that can only be closed by its cancel button or by the correct password;
    // a wrong entry shows the error text under the field.
    private fun showPasswordDialog() {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.force_local_dialog_layout)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.password_field.setUpClearErrorOnType(dialog.password_error)
        dialog.password_field.setUpWithShowHideText(dialog.show_hide_password)
        dialog.ok_button.setOnClickListener {
            val textPassword = dialog.password_field.text?.toString()
                ?.trim()
            // The trimmed entry must equal this fixed string exactly, so case and inner spaces
            // matter.
            if (textPassword == "ADMIN_PASSWORD") {
                goToFragment("",ForceLocalFragment())
                dialog.dismiss()
            }
            dialog.password_error.setText(R.string.enter_valid_password)
            dialog.password_error.visibility = View.VISIBLE
        }
        dialog.cancel_button.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    //    opens another fragment inside the activity
    fun goToFragment(serialNumber:String,fragment: Fragment) {
        // Every destination gets the same "callFrom" value, and serialNumber is empty when the
        // call comes from the password dialog.
        fragment.arguments = bundleOf("callFrom" to "AddApplianceFragment" , "Serial Number" to serialNumber)

        // On tablets the fragment goes into the modules frame with no animation; otherwise it
        // covers the main frame with slide animations.
        val isTab = (activity as HomeActivity?)?.isTab
        val fragmentManager = fragmentManager
        fragmentManager?.let { fm ->
            fm.beginTransaction()
                .also { ft ->
                    if (isTab == true) {
                        ft.add(R.id.frame_layout_modules, fragment)
                    } else {
                        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                            .add(R.id.frame_layout_main, fragment)
                    }
                }
                .apply {
                    // Adding rather than replacing keeps this list underneath, so Back removes the
                    // new fragment and shows the list again.
                    addToBackStack("")
                    commit()
                }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.force_local_menu, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_module_settings, container, false)
        // Without this call the force-local menu item is never inflated.
        setHasOptionsMenu(true)

        databaseManager = DatabaseManager(requireContext())
        // getMasterData is called with 0, and the result is copied into a new list with the "slm"
        // rows filtered out.
        modulesList = ArrayList(databaseManager.getMasterData(0).filterNot {
            it.serialNumber.contains("slm")
        })
        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.force_local_item -> {
                showPasswordDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    // The title switches between the settings title while paused and the module-settings title
    // while shown.
    override fun onPause() {
        super.onPause()
        activity?.title = getString(R.string.bottom_settings)
    }

    override fun onResume() {
        super.onResume()
        activity?.title = getString(R.string.module_setting)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is attached here because modulesList was filled in onCreateView, which runs
        // first.
        requireView().modules_list.adapter = ModuleSettingsAdapter()
        requireView().modules_list.layoutManager = LinearLayoutManager(context)
    }

    internal inner class ModuleSettingsAdapter : RecyclerView.Adapter<ModuleSettingsAdapter.ModuleSettingsViewHolder>() {

        inner class ModuleSettingsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun getItemCount(): Int = modulesList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModuleSettingsViewHolder {
            val view = layoutInflater.inflate(R.layout.module_settings_item, parent, false)
            return ModuleSettingsViewHolder(view)
        }

        override fun onBindViewHolder(holder: ModuleSettingsViewHolder, position: Int) {
            var moduleImage = getModuleImageAndFragment(modulesList[position]).first

            // The SRM icon marks the WR/WL group; it is refined to WRM when the type has only WR,
            // or to WSM when it has both wired and wireless channels.
            if (moduleImage == R.drawable.module_srm_icon) {
                val moduleType = ModuleType.from(modulesList[position].moduleType)
                if (moduleType hasOnly "WR") {
                    moduleImage = R.drawable.module_wrm_icon
                } else if (moduleType.wiredChannels > 0 && moduleType.wirelessChannels > 0) {
                    moduleImage = R.drawable.module_wsm_icon
                }
            } else if (modulesList[position].serialNumber.contains("zdp")) {
                moduleImage = R.drawable.module_4lm_icon
            }
            holder.itemView.module_image.setImageResource(moduleImage)

            holder.itemView.setOnClickListener {
                val destinationFragment = if (modulesList[position].serialNumber.contains("zdp")) {
                    CombinedModuleFragment()
                } else {
                    getModuleImageAndFragment(modulesList[position]).second
                }
                goToFragment(modulesList[position].serialNumber,destinationFragment)
            }
            holder.itemView.module_name.text = modulesList[position].deviceName
            holder.itemView.module_serial_number.text = modulesList[position].serialNumber
        }
    }

    companion object {
        /**
         * Returns the icon and a new settings fragment for the module. A new instance of each of
         * the six listed fragments is built on every call.
         */
        fun getModuleImageAndFragment(module: Master): Pair<Int, Fragment> {
            val moduleType = ModuleType.from(module.moduleType)

            // bit mask of the channel kinds the module has
            val mask = arrayOf(
                "LI" to 512,// 0x200
                "DL" to 256,// 0x100
                "RL" to 128,// 0x80
                "FA" to 64, // 0x40
                "PM" to 32, // 0x20
                "WR" to 16, // 0x10
                "WL" to 8,  // 0x08
                "SS" to 4,  // 0x04
                "RG" to 2,  // 0x02
                "CM" to 1   // 0x01
            ).fold(0) { acc, (code, mask) ->
                if (moduleType.getValueOf(code) > 0) {
                    // Each channel kind with a value above zero sets its bit; for example, WR and
                    // WL give 16 or 8 = 24.
                    acc or mask
                } else {
                    acc
                }
            }

            // Each key is a group of bits: 960 covers LI, DL, RL and FA, and 24 covers WR and WL.
            val moduleIcons = arrayOf(
                960 to (R.drawable.module_4lm_icon to LightFanSettingsFragment()),
                32 to (R.drawable.module_4lm_icon to PowerModuleSettingsFragment()),
                24 to (R.drawable.module_srm_icon to AddApplianceFragment()),
                4 to (R.drawable.module_s4m_icon to SceneControllerSettingsFragment()),
                2 to (R.drawable.module_l2m_icon to LightFanSettingsFragment()),
                1 to (R.drawable.module_curtain_icon to CurtainSettingsFragment())
            )
            // a module that mixes channel groups falls back to the combined settings
            var returnDefaultValue: Pair<Int, Fragment> = R.drawable.module_4lm_icon to CombinedModuleFragment()
            // The groups share no bits, so at most one group can contain the whole mask. For mask
            // 24, only group 24 overlaps and nothing lies outside it, giving the SRM icon with
            // AddApplianceFragment. For mask 2, the match is group 2, giving the L2M icon with
            // LightFanSettingsFragment.
            for ((c, r) in moduleIcons) {
                if (c and mask != 0) {
                    // If any set bit lies outside the overlapping group, for example mask 513 (LI
                    // and CM) against 960, the combined fallback is returned at once.
                    if (c.inv() and mask != 0) {
                        return returnDefaultValue
                    }
                    returnDefaultValue = r
                }
            }
            // A mask of 0 matches no group, so the combined fallback is returned.
            return returnDefaultValue
        }
    }
}
