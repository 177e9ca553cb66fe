/*
 * Decides which of four callbacks a PermissionAskListener receives for a runtime permission.
 * checkPermission first asks whether the permission is already granted. If it is not, a pending
 * rationale means the user denied it before. Otherwise a first-time flag, kept in PreferencesUtil
 * per permission and key, separates the first request from later ones where the system no longer
 * shows the dialog. Exactly one callback fires per call.
 */
package com.syroza.internetofthings.utility

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionUtil {

    /**
     * Returns true unconditionally, so the overload below reduces to a check that the permission
     * is not granted.
     */
    private fun shouldAskPermission(): Boolean {
        return true
    }

    private fun shouldAskPermission(context: Context, permission: String): Boolean {
        if (shouldAskPermission()) {
            val permissionResult = ContextCompat.checkSelfPermission(context, permission)
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                return true
            }
        }
        return false
    }

    fun checkPermission(
            context: Context,
            permission: String,
            listener: PermissionAskListener,
            key: String? = "LOCATION"
    ) {
        if (shouldAskPermission(context, permission)) {
            // The context must be an Activity here, or the cast throws ClassCastException.
            if (ActivityCompat.shouldShowRequestPermissionRationale(context as Activity, permission)) {
                listener.onPermissionPreviouslyDenied()
            } else {
                if (PreferencesUtil.isFirstTimeAskingPermission(context, permission, key)) {
                    // The flag is cleared before onNeedPermission, so a later call with no
                    // rationale to show ends in onPermissionDisabled.
                    PreferencesUtil.firstTimeAskingPermission(context, permission, false, key)
                    listener.onNeedPermission()
                } else {
                    listener.onPermissionDisabled()
                }
            }
        } else {
            listener.onPermissionGranted()
        }
    }

    interface PermissionAskListener {
        fun onNeedPermission()
        fun onPermissionPreviouslyDenied()
        fun onPermissionDisabled()
        fun onPermissionGranted()
    }

}
