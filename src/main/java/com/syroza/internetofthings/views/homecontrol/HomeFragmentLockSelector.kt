/*
 * Handles a pick in the lock chooser dialog: it closes the dialog, maps the chosen index to a lock
 * serial number, requests that lock's shadow, and opens LockHomeFragment for it. The fragment goes
 * into the home fragment's frame and onto the back stack.
 */
package com.syroza.internetofthings.views.homecontrol

import android.app.Dialog

import androidx.core.os.bundleOf

import com.syroza.internetofthings.R
import com.syroza.internetofthings.aws.AWSSubscriptionAndFeedback
import com.syroza.internetofthings.views.lock.LockHomeFragment

class HomeFragmentLockSelector(private val dialog: Dialog, private val lockList: java.util.HashMap<String, String>, private val homeFragment: HomeFragment) : (Int, Boolean) -> Boolean {
    override fun invoke(which: Int, flag: Boolean): Boolean {
        dialog.dismiss()

        // which indexes the map's key iteration order, so the list shown in the dialog must follow
        // the same key order; an index past the key count throws.
        val serialNumber = lockList.keys.toList()[which]

        val serialNumberList = ArrayList<String>()
        serialNumberList.add(serialNumber)

        // The shadow for the chosen serial number is requested before the lock screen is shown.
        AWSSubscriptionAndFeedback(homeFragment.activity!!).getShadow(serialNumber)
        val lockHomeFragment = LockHomeFragment()
        // The lock fragment gets the serial number and the caller name HomeFragment as arguments.
        val bundle = bundleOf("serialNumber" to serialNumber, "callFrom" to "HomeFragment")
        lockHomeFragment.arguments = bundle
        // In the right-hand frame the lock screen replaces the current content; elsewhere it is
        // added on top, and both paths can be popped back.
        if (homeFragment.getFrameRes() == R.id.frame_layout_right) {
            homeFragment.fragmentManager!!.beginTransaction().replace(homeFragment.getFrameRes(), lockHomeFragment).addToBackStack("lockHomeFragment").commit()
        } else {
            homeFragment.fragmentManager!!.beginTransaction().add(homeFragment.getFrameRes(), lockHomeFragment).addToBackStack("lockHomeFragment").commit()
        }
        // True reports the selection as handled.
        return true
    }
}
