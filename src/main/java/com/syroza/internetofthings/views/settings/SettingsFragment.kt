/*
 * Shows the settings list and opens the screen matching each tapped row. When the view is created,
 * it reads the account's rollId once and builds a table pairing each row id with a fragment
 * factory, then gives every row a click listener that calls openScreen. The change-password row is
 * the exception: it starts a separate activity instead of a fragment.
 */
package com.syroza.internetofthings.views.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.views.forgot_password.PasswordResetActivity
import com.syroza.internetofthings.views.guest.GuestInfoFragment
import com.syroza.internetofthings.views.linked_accounts.ManageLinkedAccountsNew
import com.syroza.internetofthings.views.qrcode.GenerateQrCode
import com.syroza.internetofthings.views.rule.LocationRuleFragment
import com.syroza.internetofthings.views.settings.appliance_logs.DisplayApplianceLogsFragment
import com.syroza.internetofthings.views.settings.appliance_logs.SelectSlotForAppLogsFragment
import com.syroza.internetofthings.views.settings.google_alexa.AmazonAlexaFragment
import com.syroza.internetofthings.views.settings.google_alexa.GoogleAssistantFragment
import com.syroza.internetofthings.views.settings.module_settings.ModuleSettingsFragment
import com.syroza.internetofthings.views.settings.room_structure.RoomListFragment

/**
 * The settings tab: one row per settings screen. Each screen is added over this list on the main
 * frame with a back-stack entry, so Back returns here and the screens put the settings title back
 * when they stop.
 */
class SettingsFragment : Fragment() {

    /**
     * Passes false for attach because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // rollId 2 is a guest account, which gets the guest variant of personal info.
        val rollId = DatabaseManager(requireContext()).rollId
        // Each entry holds a lambda, not a fragment, so every tap builds a new instance. rollId is
        // captured once here, so a role change only takes effect after the view is recreated. For
        // example, rollId 2 opens PersonalInfoGuestFragment, while 1 or any other value opens
        // PersonalInfoFragment.
        val screens = arrayOf(
            R.id.settings_personal_info to { if (rollId == 2) PersonalInfoGuestFragment() else PersonalInfoFragment() },
            R.id.settings_manage_rooms to { RoomListFragment() },
            R.id.settings_module_settings to { ModuleSettingsFragment() },
            R.id.settings_module_info to { ModuleInfoFragment() },
            R.id.settings_switch_wifi to { SwitchWifiFragmentNew() },
            R.id.settings_guests to { GuestInfoFragment() },
            R.id.settings_linked_accounts to { ManageLinkedAccountsNew() },
            R.id.settings_location_rules to { LocationRuleFragment() },
            R.id.settings_my_qr to { GenerateQrCode() },
            R.id.settings_profiles to { ProfilesFragment() },
            R.id.settings_theme to { ThemeFragment() },
            R.id.settings_language to { LanguageFragment() },
            R.id.settings_google_assistant to { GoogleAssistantFragment() },
            R.id.settings_amazon_alexa to { AmazonAlexaFragment() },
            R.id.settings_appliance_logs to { DisplayApplianceLogsFragment() },
            R.id.settings_app_logs to { SelectSlotForAppLogsFragment() },
            R.id.settings_help to { HelpFragment() },
            R.id.settings_troubleshoot to { TroubleshootFragment() },
            R.id.settings_registered_devices to { RegisteredDevicesFragment() }
        )
        for ((id, screen) in screens) {
            view.findViewById<View>(id).setOnClickListener { openScreen(screen()) }
        }
        // Password reset runs as its own activity, outside this fragment back stack, so Back from
        // it returns to the activity hosting this list.
        view.findViewById<View>(R.id.settings_change_password).setOnClickListener {
            startActivity(Intent(requireContext(), PasswordResetActivity::class.java))
        }
    }

    /**
     * Uses add rather than replace, so this list's view stays beneath the new screen and comes
     * back unchanged when the back-stack entry is popped.
     */
    private fun openScreen(fragment: Fragment) {
        // Commits through the manager that holds this fragment, so frame_layout_main must belong
        // to that manager's host. commit() applies the transaction asynchronously, not right away.
        parentFragmentManager.beginTransaction()
            .add(R.id.frame_layout_main, fragment)
            .addToBackStack("")
            .commit()
    }
}
