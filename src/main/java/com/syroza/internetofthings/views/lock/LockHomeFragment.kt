package com.syroza.internetofthings.views.lock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.syroza.internetofthings.R

/**
 * Home screen of one smart lock, opened with the arguments "serialNumber" and "callFrom". It
 * leads to the lock's app users, fingerprints, passcodes, logs and lock-light screens, each given
 * the same "serialNumber".
 */
class LockHomeFragment : Fragment() {
    private var mSerialNumber: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lock_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mSerialNumber = arguments?.getString("serialNumber")
        val screens = arrayOf(
            R.id.lock_app_users to { AppUsersFragment() },
            R.id.lock_fingerprints to { FingerprintListFragment() },
            R.id.lock_passcodes to { PasscodeListFragment() },
            R.id.lock_logs to { LogsFragment() },
            R.id.lock_light_settings to { LockLightSettingsFragment() }
        )
        for ((id, screen) in screens) {
            view.findViewById<View>(id).setOnClickListener {
                val fragment = screen()
                fragment.arguments = bundleOf("serialNumber" to mSerialNumber)
                parentFragmentManager.beginTransaction()
                    .add(R.id.frame_layout_main, fragment)
                    .addToBackStack("")
                    .commit()
            }
        }
    }

    companion object {
        // Set while a UAT request waits in the lock's shadow; AWSSubscriptionAndFeedback reads it
        // when the shadow reply arrives.
        private var ifNoUATInLockShadow = false

        @JvmStatic
        fun setIfNoUATInLockShadow(value: Boolean) {
            ifNoUATInLockShadow = value
        }

        @JvmStatic
        fun getIfNoUATInLockShadow(): Boolean {
            return ifNoUATInLockShadow
        }
    }
}
