package com.syroza.internetofthings.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseHelper;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.ApplianceData;
import com.syroza.internetofthings.models.ChannelData;
import com.syroza.internetofthings.models.MetaModel;
import com.syroza.internetofthings.models.Master;
import com.syroza.internetofthings.automation.FakeModule;
import com.syroza.internetofthings.utility.AESEncryption;
import com.syroza.internetofthings.views.homecontrol.DthCategoryFragment;
import com.syroza.internetofthings.views.homecontrol.DthEpgFragment;
import com.syroza.internetofthings.views.homecontrol.DthRemoteFragment;
import com.syroza.internetofthings.views.homecontrol.DthSearchActivity;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.homecontrol.TvRemoteFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The DTH card opens the TV guide (channel categories from the channel table), whose
 * "see all" opens the category's programme guide, and its remote button the set-top box's remote. An IR remote opened from its room card sends the key's IR code to the IR module as the
 * "rawc" request (header, then the raw code); a module stand-in on the IR module's address takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

    /** Today, in the form the guide stores its dates. */
    private final String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
    private FakeModule module;
    private HomeActivity activity;

    @Before
    public void openTheRoom() throws Exception {
        module = new FakeModule(HomeAccount.IR_IP, 50505, HomeAccount.IR_SERIAL, "AA:BB:CC:DD:EE:02", false);
        DatabaseManager db = HomeAccount.signIn();
        // The IR module has no IoT presence here: the user set it to local control.
        Master ir = db.getMasterDataForSerialNumber(HomeAccount.IR_SERIAL);
        ir.setModuleForceLocal(1);
        db.upsertMasterData(ir);
        HomeAccount.insertTvPowerCode(db);
        // A set-top box on the same IR module, and the channel list the guide download leaves.
        ApplianceData dth = HomeAccount.appliance(HomeAccount.IR_SERIAL, "WR00202", "DTH", "Set top box", 0);
        dth.setBrand("Tata Sky");
        dth.setCodeset("1");
        db.upsertApplianceData(dth);
        // The guide's dates, as the metadata download leaves them.
        db.insertUpdateDthMetaData(new MetaModel(today, today, "00:00", "23:59", "NEWS"), today);
        // Today's programmes, as the guide download leaves them: Home's start keeps them.
        ContentValues programme = new ContentValues();
        programme.put("programDate", today);
        programme.put("channelName", "News One");
        programme.put("programFlag", 1);
        DatabaseHelper.Companion.getInstance(ApplicationProvider.getApplicationContext(), "mobisuite.db").getWritableDatabase().insert("program", null, programme);
        if (db.getDthChannels("NEWS", "Tata Sky").isEmpty()) {
            db.insertChannelData(new ChannelData("NEWS", "News One", "101", "SD", "", "Tata Sky", "0"));
            db.insertChannelData(new ChannelData("NEWS", "News Two", "102", "SD", "", "Tata Sky", "0"));
        }
        HomeAccount.onHomeWifi();
        activity = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        HomeDashboardTest.openRoom(activity);
    }

    @After
    public void stopModule() throws Exception {
        module.close();
    }

    private <T extends Fragment> T opened(Class<T> type) throws InterruptedException {
        HomeDashboardTest.await(type.getSimpleName(), () -> find(type) != null);
        return find(type);
    }

    private <T extends Fragment> T find(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    @Test
    public void tvPowerKeyReachesTheModuleAsRawc() throws Exception {
        RoomControlTest.card(activity, 3, 0).performClick();
        TvRemoteFragment remote = opened(TvRemoteFragment.class);
        remote.requireView().findViewById(R.id.on_button).performClick();
        String header = new AESEncryption().encrypt(HomeAccount.IR_SERIAL, "rawc");
        String prefix = header.substring(0, header.length() - 1);
        HomeDashboardTest.await("the IR code", () -> {
            for (String message : module.received) if (message.contains("38000,1,1,96,24")) return true;
            return false;
        });
        boolean sentHeader = false;
        for (String message : module.received) sentHeader |= message.startsWith(prefix);
        assertTrue(module.received.toString(), sentHeader);
    }

    @Test
    public void aTvCodeHolding512ReachesAPowerModuleWithoutAZeroByte() throws Exception {
        // The TV hangs on a power module's IR (a serial with "mrm"), which takes the code compressed.
        DatabaseManager db = new DatabaseManager(activity);
        Master mrm = HomeAccount.master("zmrm0002", "AA:BB:CC:DD:EE:03", HomeAccount.IR_IP, "Hall remote",
                "LI00DL00FA00PM00WR01WL00ML00CM00SS00RG00LK00RL00", 2);
        mrm.setModuleForceLocal(1);
        db.upsertMasterData(mrm);
        ApplianceData tv = HomeAccount.appliance("zmrm0002", HomeAccount.TV_ID, "TV", "TV", 0);
        tv.setBrand("Sony");
        tv.setCodeset("1");
        db.upsertApplianceData(tv);
        ContentValues code = new ContentValues();
        code.put("rawData", "38000,1,512,24"); // 512's lower byte is 0
        DatabaseHelper.Companion.getInstance(activity, "mobisuite.db").getWritableDatabase().update("remoteData", code, null, null);
        RoomControlTest.card(activity, 3, 0).performClick();
        opened(TvRemoteFragment.class).requireView().findViewById(R.id.on_button).performClick();
        HomeDashboardTest.await("the compressed code", () -> {
            for (String message : module.received) if (message.contains("#%X095")) return true;
            return false;
        });
        for (String message : module.received) assertEquals(message, -1, message.indexOf('\0'));
    }

    @Test
    public void dthCardOpensTheGuideAndACategorysProgrammes() throws Exception {
        RoomControlTest.card(activity, 3, 1).performClick();
        DthCategoryFragment guide = opened(DthCategoryFragment.class);
        RecyclerView categories = HomeDashboardTest.laidOut(guide.requireView().findViewById(R.id.category_list), 3000);
        // Row 0 is the recent channels; the NEWS row lists its two channels.
        View news = categories.getChildAt(1);
        assertEquals("NEWS", ((TextView) news.findViewById(R.id.category)).getText().toString());
        RecyclerView channels = news.findViewById(R.id.channel_list);
        assertEquals(2, channels.getAdapter().getItemCount());
        assertEquals("News One", ((TextView) channels.getChildAt(0).findViewById(R.id.category_channel_name)).getText().toString());
        news.findViewById(R.id.see_all).performClick();
        opened(DthEpgFragment.class);
        assertEquals(List.of(today), new DatabaseManager(activity).getDownloadedDthProgramDateList());

        // Search opens once the stored categories show; a search that matches nothing says so.
        assertTrue(guide.onOptionsItemSelected(new RoboMenuItem(R.id.search)));
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(DthSearchActivity.class.getName(), search.getComponent().getClassName());
        DthSearchActivity searching = Robolectric.buildActivity(DthSearchActivity.class, search).setup().get();
        // Its back arrow shows, so the user can see the way back to the guide.
        assertNotNull(((ImageView) searching.findViewById(R.id.back_arrow)).getDrawable());
        ((EditText) searching.findViewById(R.id.search_field)).setText("zzzz");
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // the search starts once typing settles
        TextView none = searching.findViewById(R.id.no_search_results_text);
        HomeDashboardTest.await("no results", () -> none.isShown() && none.getText().length() > 0);
    }

    @Test
    public void guideRemoteButtonOpensTheSetTopBoxRemoteWhoseKeysReachTheModule() throws Exception {
        RoomControlTest.card(activity, 3, 1).performClick();
        opened(DthCategoryFragment.class).requireView().findViewById(R.id.remote_button).performClick();
        opened(DthRemoteFragment.class).requireView().findViewById(R.id.ok_button).performClick();
        // The set-top box's keys go as an IR frame the app builds from the brand ("!^f", repeats, ...).
        HomeDashboardTest.await("the OK key's frame", () -> {
            for (String message : module.received) if (message.contains("!^f01")) return true;
            return false;
        });
    }
}
