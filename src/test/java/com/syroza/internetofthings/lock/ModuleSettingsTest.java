package com.syroza.internetofthings.lock;

import static com.syroza.internetofthings.lock.LockAccount.MODULE;
import static com.syroza.internetofthings.lock.LockAccount.idle;
import static com.syroza.internetofthings.lock.LockAccount.rowWithText;
import static com.syroza.internetofthings.lock.LockAccount.tapMenu;
import static com.syroza.internetofthings.lock.LockAccount.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.dynamodbMapper.Manager;
import com.syroza.internetofthings.dynamodbMapper.ModuleDataMapper;
import com.syroza.internetofthings.home.HomeAccount;
import com.syroza.internetofthings.utility.GenerateDeviceNumber;
import com.syroza.internetofthings.views.homecontrol.HomeActivity;
import com.syroza.internetofthings.views.settings.module_settings.LightFanSettingsFragment;
import com.syroza.internetofthings.views.settings.module_settings.ModuleSettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 32-35 from the settings tab of a signed-in account, against the module stand-in on
 * 127.0.0.1:50505 and the DynamoDB stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleSettingsTest {
    private DatabaseManager db;
    private HomeActivity activity;

    @Before
    public void signIn() throws Exception {
        db = LockAccount.withStandInModule();
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void renamedChannelIsSavedOnThePhoneAndInTheCloud() throws Exception {
        ModuleSettingsFragment modules = (ModuleSettingsFragment) LockAccount.openSetting(activity, R.id.settings_module_settings);
        rowWithText(modules.requireView().findViewById(R.id.modules_list), R.id.module_serial_number, MODULE).performClick();
        LightFanSettingsFragment channels = (LightFanSettingsFragment) top(activity);

        tapMenu(activity, R.id.room_edit_menu);
        String name = "Porch " + (System.currentTimeMillis() % 100000);
        View row = rowWithText(channels.requireView().findViewById(R.id.light_fan_list), R.id.light_fan_name_text, "Light 2");
        ((EditText) row.findViewById(R.id.light_fan_name_text)).setText(name);
        tapMenu(activity, R.id.room_edit_menu);

        assertEquals(name, db.getApplianceName("LI36002"));
        DynamoDBMapper mapper = mapper();
        String key = "LI" + new GenerateDeviceNumber().generateDeviceNumber("36");
        LockAccount.waitFor("the module's row in DynamoDB", 20000, () -> {
            ModuleDataMapper saved = mapper.load(ModuleDataMapper.class, HomeAccount.EMAIL, key);
            return saved != null && saved.getLfmData().stream().anyMatch(c -> name.equals(c.getName()));
        });
    }

    private static DynamoDBMapper mapper() {
        Manager manager = Manager.Companion.objectCreationMethod();
        return manager.initDynamoClient((CognitoCachingCredentialsProvider) manager.getCredentials(HomeAccount.context()));
    }
}
