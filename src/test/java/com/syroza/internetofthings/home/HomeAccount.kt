package com.syroza.internetofthings.home

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import androidx.test.core.app.ApplicationProvider
import com.syroza.internetofthings.database.DatabaseManager
import com.syroza.internetofthings.models.ApplianceData
import com.syroza.internetofthings.models.Master
import com.syroza.internetofthings.models.ModuleType
import com.syroza.internetofthings.models.Profile
import com.syroza.internetofthings.models.RoomData
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * The rows a signed-in account leaves on the phone: login preferences, the profile, one module
 * (two lights, one dimmer, one fan) reachable at 127.0.0.1 on the home Wi-Fi, a TV on an IR module
 * and one room that holds them.
 */
object HomeAccount {
    const val EMAIL = "user@home.test"
    const val SERIAL = "lfm0001"
    const val MAC = "AA:BB:CC:DD:EE:01"
    const val IR_SERIAL = "wsm0001"
    const val IR_MAC = "AA:BB:CC:DD:EE:02"
    const val SSID = "HomeWifi"
    const val ROOM_ID = "1000000001"
    const val ROOM_NAME = "Living Room"
    const val LIGHT_ID = "lfm0001LI01"

    val context: Context get() = ApplicationProvider.getApplicationContext()

    fun signIn(): DatabaseManager {
        context.getSharedPreferences("LoginPref", Context.MODE_PRIVATE).edit()
            .putString("login", "loggedIn")
            .putString("accountType", "parent")
            .putString("email", EMAIL)
            .putString("password", "secret1")
            .putString("profileName", "Home User")
            .commit()
        // No location/bluetooth prompts: the user chose "do not show" before.
        context.getSharedPreferences("dialogLocationPermission", Context.MODE_PRIVATE).edit()
            .putInt("locationPermission", 1).commit()
        val db = DatabaseManager(context)
        db.upsertProfileData(Profile(email = EMAIL, password = "secret1", name = "Home User", rollId = 1))
        db.upsertMasterData(Master(serialNumber = SERIAL, macId = MAC, ipAddress = "127.0.0.1", wifiName = SSID,
            deviceName = "Hall switches", moduleType = "lfm", flagStatus = "100000"))
        db.upsertModuleTypeData(ModuleType(serialNumber = SERIAL, lights = 2, dimmableLights = 1, fans = 1))
        db.upsertMasterData(Master(serialNumber = IR_SERIAL, macId = IR_MAC, ipAddress = "127.0.0.1", wifiName = SSID,
            deviceName = "Hall remote", moduleType = "wsm", flagStatus = "100000"))
        db.upsertRoomData(RoomData(roomId = ROOM_ID, name = ROOM_NAME, applianceOrder = "LI,DL,FA,WR", flagSatus = "100000"))
        db.upsertApplianceData(ApplianceData(serialNumber = SERIAL, applianceId = LIGHT_ID, applianceType = "L1",
            applianceName = "Ceiling light", applianceStatus = "0", roomId = ROOM_ID, flagStatus = "100000"))
        db.upsertApplianceData(ApplianceData(serialNumber = SERIAL, applianceId = "lfm0001DL02", applianceType = "L2",
            applianceName = "Lamp", applianceStatus = "0", roomId = ROOM_ID, dimmableStatus = 1, flagStatus = "100000"))
        db.upsertApplianceData(ApplianceData(serialNumber = SERIAL, applianceId = "lfm0001FA01", applianceType = "F1",
            applianceName = "Fan", applianceStatus = "0", roomId = ROOM_ID, flagStatus = "100000"))
        db.upsertApplianceData(ApplianceData(serialNumber = IR_SERIAL, applianceId = "wsm0001WR01", applianceType = "TV",
            applianceName = "TV", applianceStatus = "0", roomId = ROOM_ID, brand = "Sony", codeset = "1", flagStatus = "100000"))
        return db
    }

    /**
     * The phone on the home Wi-Fi, so the module counts as local.
     */
    fun onHomeWifi() {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        shadowOf(cm).setActiveNetworkInfo(wifi)
        val wm = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        shadowOf(wm).setConnectionInfo(android.net.wifi.WifiInfo::class.java.getDeclaredConstructor().newInstance().also {
            shadowOf(it).setSSID(SSID)
        })
    }
}
