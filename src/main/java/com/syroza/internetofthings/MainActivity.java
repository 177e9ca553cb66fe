/*
 * Routes app startup. On create it applies theme and orientation, stores itself in static fields,
 * logs device and connectivity details, then reads the LoginPref and PrefEmailPass preference
 * files to open either HomeActivity or LoginActivity and finish. LoginPref keeps login, version,
 * email and password. A stored version that differs from the installed versionName forces the
 * login screen with login set to autoLogin. Credentials found only in PrefEmailPass are copied
 * into LoginPref and the old file is cleared. Companion exposes the statics to other classes.
 */
package com.syroza.internetofthings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.utility.ActivityExtKt;
import com.syroza.internetofthings.utility.CheckInternetConnection;
import com.syroza.internetofthings.utility.EmailUtil;
import com.syroza.internetofthings.utility.ThemeUtils;
import com.syroza.internetofthings.views.BaseActivity;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.login.LoginActivity;

public final class MainActivity extends BaseActivity {

    /**
     * Set to true on every onCreate; other classes read and change it through Companion.
     */
    public static boolean fromSplash;
    /**
     * Set to true only on the path that opens HomeActivity because the stored and installed
     * versions match.
     */
    public static boolean splashFlag;

    public static final Companion Companion = new Companion();

    public static boolean getFromSplash() {
        return fromSplash;
    }

    public static void setFromSplash(boolean fromSplash) {
        MainActivity.fromSplash = fromSplash;
    }
    /**
     * Holds the application context set by MainActivity; Companion.getContext returns it.
     */
    public static Context context;

    @SuppressLint({"CheckResult", "HardwareIds"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme and orientation lock are applied before super.onCreate, so they are in place
        // when the base activity sets up its window.
        setTheme(ThemeUtils.Companion.getThemeRes(this));
        ActivityExtKt.setOrientationLock(this);
        super.onCreate(savedInstanceState);
        DatabaseManager db = new DatabaseManager(this);
        context = getApplicationContext();
        fromSplash = true;
        Log.d("devId==", "current device id==" + Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID));

        new CheckInternetConnection();
        // The connectivity result is only logged, 300 ms later on this thread's handler; it plays
        // no part in the routing below.
        new Handler().postDelayed(
                () -> Log.d("net==", "isInternetAvailable in mainActivity onCreate == " + CheckInternetConnection.Companion.isInternetAvailable()), 300);

        Log.d("devId==", "current device id in db==" + db.getCurrentDeviceId());

        EmailUtil emailUtil = new EmailUtil();
        emailUtil.emailFormat();

    @SuppressLint("CommitPrefEdits") SharedPreferences pref = getApplicationContext().getSharedPreferences("LoginPref",
        MODE_PRIVATE);

    Log.d("autol==", "1");
    SharedPreferences oldZemotePref = getApplicationContext().getSharedPreferences("PrefEmailPass",
        MODE_PRIVATE);

    // This editor is used only to clear the legacy file after its credentials have moved into
    // LoginPref.
    SharedPreferences.Editor oldEditor = oldZemotePref.edit();
                                     String email = oldZemotePref.getString("username",
    null);
                                     String password = oldZemotePref.getString("password",
    null);
                                     String oldVersion = oldZemotePref.getString("version",
    null);

    // A non-empty login value means LoginPref already holds state; otherwise the legacy
    // credentials are checked.
    if (!(pref.getString("login",
    null) == null || pref.getString("login",
    null).length() == 0)) {
        Log.d("autol==","2");
                                         // For login=success, the stored version is compared with
                                         // the installed versionName.
                                         if (pref.getString("login",
    null).equals("success")) {
        Log.d("autol==","3");
                                                         String version = pref.getString("version",
    null);

    String pkgName = getPackageName();
                                                         try {
        PackageInfo packageInfo = this.getPackageManager().getPackageInfo(pkgName,
        0);
                                                                 final String appVersion = packageInfo.versionName;
                                                                 if (version != null) {
                                                                         // With a stored version but no versionName, onCreate
                                                                         // returns without starting any activity or calling
                                                                         // finish.
                                                                         if (appVersion == null) {
        return;
                                                                         }
                                                                         // For example, stored 3.0 and installed 3.1 set
                                                                         // login to autoLogin and open LoginActivity; with
                                                                         // both at 3.1 the HomeActivity branch runs instead.
                                                                         if (!appVersion.equals(version)) {
        Log.d("autol==","4");
                                                                                 SharedPreferences.Editor loginEditor = pref.edit();
                                                                                 loginEditor.putString("login","autoLogin");
    // commit writes synchronously, so the new login value is stored before the next activity
    // starts reading it.
    loginEditor.commit();
                                                                                 startActivity(new Intent(this,LoginActivity.class));
    } else if (appVersion.equals(version)) {
    Log.d("autol==","5");
    splashFlag = true;
                                                                                 startActivity(new Intent(this,HomeActivity.class));
    }
                                                                 } else {
        // No stored version yet: the current versionName is saved with autoLogin so the next
        // launch has something to compare.
        Log.d("autol==","6");

                                                                         SharedPreferences.Editor loginEditor = pref.edit();
                                                                         loginEditor.putString("login","autoLogin");
    loginEditor.putString("version",appVersion);
    loginEditor.commit();
                                                                         startActivity(new Intent(this,LoginActivity.class));
    }
                                                                 // Reached after all three branches above; a
                                                                 // NameNotFoundException jumps past it to the catch.
                                                                 finish();

    } catch (PackageManager.NameNotFoundException e) {
    e.printStackTrace();
    }
    } else {
                                             // Any other login value, autoLogin or otherwise,
                                             // leads to LoginActivity.
                                             if (pref.getString("login",
    null).equals("autoLogin")) {
        SharedPreferences.Editor loginEditor = pref.edit();
                                                         loginEditor.putString("login","autoLogin");
    loginEditor.commit();

    Log.d("autol==","7");
                                                         startActivity(new Intent(this,LoginActivity.class));
    finish();
    } else {
        Log.d("autol==","8");
                                             startActivity(new Intent(this,LoginActivity.class));
    finish();
    }
    }

    } else if (((email != null) && (email.length() != 0)) && ((password != null) && (password.length() != 0))) {
        // Legacy credentials are moved into LoginPref with login=autoLogin and their old version,
        // then PrefEmailPass is cleared so a later launch takes the LoginPref path.
        SharedPreferences.Editor loginEditor = pref.edit();
                                                 loginEditor.putString("login","autoLogin");
    loginEditor.putString("email",email);
    loginEditor.putString("password",password);
    loginEditor.putString("version",oldVersion);
    loginEditor.commit();
                                                 Log.d("autol==","10");
    startActivity(new Intent(this,LoginActivity.class));
                                                 oldEditor.clear();
    oldEditor.commit();
    finish();
    } else {
        // With no saved state in either file, plain LoginActivity opens.
        Log.d("autol==","9");
    startActivity(new Intent(this,LoginActivity.class));
    finish();
    }
    }

    /**
     * Accessors for context, fromSplash and splashFlag, shared by every caller through the single
     * Companion instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public final Context getContext() {
            return MainActivity.context;
        }

        public final boolean getFromSplash() {
            return fromSplash;
        }

        public final boolean getSplashFlag() {
            return splashFlag;
        }

        public final void setContext(Context context) {
            MainActivity.context = context;
        }

        public final void setFromSplash(boolean fromSplash) {
            MainActivity.fromSplash = fromSplash;
        }

        public final void setSplashFlag(boolean splashFlag) {
            MainActivity.splashFlag = splashFlag;
        }
    }
}
