/*
 * Checks FetchZemoteAppUpdates against App_Updates rows saved through the app's own DynamoDB
 * mapper, and that HomeActivity shows the update dialog once its first sync finishes. publish
 * writes one row per installed version. The fetch call answers "HARD:" or "SOFT:" plus the new
 * version, "alreadyUpdated" or "notFound". Each test publishes for a different installed version
 * (3.0.1, 3.0.2, 3.0.3), so rows another test left in the shared table cannot change its answer.
 */
package com.syroza.internetofthings.cloud;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import com.syroza.internetofthings.MainActivity;
import com.syroza.internetofthings.R;
import com.syroza.internetofthings.dynamoDbOperations.FetchZemoteAppUpdates;
import com.syroza.internetofthings.dynamodbMapper.AppUpdatesMapper;
import com.syroza.internetofthings.home.HomeAccount;
import com.syroza.internetofthings.utility.EmailUtil;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The App_Updates row for the installed version decides the update prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUpdateCheckTest {
    private Application app;

    @Before
    public void setUp() {
        CloudTestSupport.assumeStandIns();
        app = RuntimeEnvironment.getApplication();
        // the pool ids, as MainActivity sets them on launch
        new EmailUtil().emailFormat();
    }

    /**
     * Per the assertions below, updateType 1 comes back as "HARD:" and 0 as "SOFT:", each followed
     * by newVersion.
     */
    private void publish(String installed, String newVersion, Integer updateType) {
        AppUpdatesMapper row = new AppUpdatesMapper();
        row.setAppVersion(installed);
        row.setAppName("zemote-ANDROID");
        row.setNewAppVersion(newVersion);
        row.setUpdateType(updateType);
        row.setPlatform("ANDROID");
        CloudTestSupport.mapper(app).save(row);
    }

    @Test
    public void hardUpdateIsReportedWithTheNewVersion() {
        publish("3.0.1", "3.1.0", 1);
        assertEquals("HARD:3.1.0", new FetchZemoteAppUpdates(app).fetchZemoteAppUpdates("3.0.1"));
    }

    @Test
    public void softUpdateNoUpdateAndUnknownVersion() {
        publish("3.0.2", "3.1.0", 0);
        publish("3.1.0", "3.1.0", 0);
        FetchZemoteAppUpdates check = new FetchZemoteAppUpdates(app);
        assertEquals("SOFT:3.1.0", check.fetchZemoteAppUpdates("3.0.2"));
        // 3.1.0 was published with itself as the new version, so no update is offered.
        assertEquals("alreadyUpdated", check.fetchZemoteAppUpdates("3.1.0"));
        // No row was published for 0.0.1, so nothing matches.
        assertEquals("notFound", check.fetchZemoteAppUpdates("0.0.1"));
    }

    /** After a launch, HomeActivity's first finished sync runs the check and offers the update. */
    @Test
    public void firstSyncAfterALaunchOffersTheSoftUpdateWithWordedButtons() throws Exception {
        publish("3.0.3", "3.1.0", 0);
        HomeAccount.signIn();
        // The stored installed version is 3.0.3, the version published above, so the check the
        // activity runs finds that SOFT row.
        app.getSharedPreferences("VersionInfoPref", Context.MODE_PRIVATE).edit().putString("version", "3.0.3").commit();
        MainActivity.splashFlag = true;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        // as DataSyncingService reports the end of the sync that HomeActivity started
        home.onDataSyncServiceCompleted(false);
        // The dialog comes from the asynchronous check, so the main looper runs until it appears,
        // for up to 30 s.
        CloudTestSupport.waitFor("the update dialog", 30000, () -> updateDialog() != null);
        Dialog dialog = updateDialog();
        assertEquals(app.getString(R.string.update), ((Button) dialog.findViewById(R.id.update_action)).getText().toString());
        assertEquals(app.getString(R.string.not_now), ((Button) dialog.findViewById(R.id.not_now_action)).getText().toString());
    }

    /**
     * Returns the first shown dialog that is still showing and holds a not_now_action view, or
     * null while there is none.
     */
    private static Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.not_now_action) != null) return d;
        }
        return null;
    }
}
