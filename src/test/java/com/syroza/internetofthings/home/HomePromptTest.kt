package com.syroza.internetofthings.home

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.syroza.internetofthings.R
import com.syroza.internetofthings.views.homecontrol.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Job 15: the location-services prompt when the window gains focus with location off, and the
 * keep/revert prompt after a language change.
 */
@RunWith(RobolectricTestRunner::class)
class HomePromptTest {

    @Before
    fun signIn() {
        HomeAccount.signIn()
    }

    @Test
    fun locationOffAsksToOpenLocationSettings() {
        val lm = HomeAccount.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setLocationEnabled(false)
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        activity.onWindowFocusChanged(true)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog)
        assertTrue(dialog.isShowing)
        val message = dialog.findViewById<TextView>(android.R.id.message)
        assertEquals(activity.getString(R.string.to_use_this_feature_enable_location_services), message.text.toString())
    }

    @Test
    fun languageChangeOffersToKeepOrRevert() {
        val intent = Intent(HomeAccount.context, HomeActivity::class.java)
            .putExtra("ACTIVITY_RECREATE_REASON", "LANGUAGE_CHANGE")
            .putExtra("OLD_LANGUAGE", "en")
            .putExtra("NEW_LANGUAGE", "hi")
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The extras are consumed, so a recreate() does not ask again.
        assertEquals(null, activity.intent.getStringExtra("ACTIVITY_RECREATE_REASON"))
    }
}
