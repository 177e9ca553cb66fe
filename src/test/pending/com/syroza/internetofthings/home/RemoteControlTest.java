package com.syroza.internetofthings.home;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.RemoteData;
import com.syroza.internetofthings.utility.AESEncryption;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.homecontrol.TvRemoteFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 19: an IR remote opened from its room card sends the key's IR code to the IR module as the
 * "rawc" request (header, then the raw code).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

    private FakeModule module;

    @After
    public void stopModule() throws Exception {
        if (module != null) module.close();
    }

    @Test
    public void tvPowerKeyReachesTheModuleAsRawc() throws Exception {
        System.loadLibrary("native-lib");
        module = new FakeModule("%ok.\n");
        DatabaseManager db = HomeAccount.signIn();
        RemoteData power = new RemoteData();
        power.setType("TV");
        power.setBrand("Sony");
        power.setCodeset("1");
        power.setFunction("POWER");
        power.setRawDataLength("95");
        power.setRawData("38000,1,1,96,24");
        power.setFrequency("38");
        power.setRemotetype("1");
        db.insertRemoteData(power);
        HomeAccount.onHomeWifi();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        HomeDashboardTest.idle();
        RecyclerView rooms = HomeDashboardTest.laidOut(activity.findViewById(R.id.room_recycler_view), 1920);
        rooms.getChildAt(0).findViewById(R.id.room_card).performClick();
        HomeDashboardTest.idle();
        RoomControlTest.card(activity, 3).performClick();
        HomeDashboardTest.idle();
        Fragment remote = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TvRemoteFragment) remote = f;
        }
        remote.requireView().findViewById(R.id.on_button).performClick();
        String header = new AESEncryption().encrypt(HomeAccount.IR_SERIAL, "rawc");
        header = header.substring(0, header.length() - 1);
        boolean sentCode = false;
        for (int i = 0; i < 100 && !sentCode; i++) {
            for (String message : module.received) sentCode |= message.contains("38000,1,1,96,24");
            Thread.sleep(50);
            HomeDashboardTest.idle();
        }
        boolean sentHeader = false;
        for (String message : module.received) sentHeader |= message.startsWith(header);
        assertTrue(module.received.toString(), sentHeader);
        assertTrue(module.received.toString(), sentCode);
    }
}
