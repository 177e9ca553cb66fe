package com.syroza.internetofthings.cloud;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.syroza.internetofthings.dynamoDbOperations.FetchZemoteAppUpdates;
import com.syroza.internetofthings.dynamodbMapper.AppUpdatesMapper;
import com.syroza.internetofthings.utility.EmailUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 9: the App_Updates row for the installed version decides the update prompt. */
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
        assertEquals("alreadyUpdated", check.fetchZemoteAppUpdates("3.1.0"));
        assertEquals("notFound", check.fetchZemoteAppUpdates("0.0.1"));
    }
}
