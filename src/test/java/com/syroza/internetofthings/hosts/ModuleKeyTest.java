package com.syroza.internetofthings.hosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeNotNull;

import com.syroza.internetofthings.utility.AESEncryption;
import com.syroza.internetofthings.utility.EmailUtil;
import com.syroza.internetofthings.utility.HostSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * The module key: the app wraps a verb with utility/AESEncryption under the key it derives from
 * the serial number through native-lib, and the module stand-in that stubs/start.sh starts from
 * stubs/devices.conf (serial zlfm10003600, MAC 5C:CF:7F:10:36:00) must read it. Skipped when the
 * stand-ins are not up (no "native" setting).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModuleKeyTest {
    private static final String SERIAL = "zlfm10003600";
    private static final String MAC = "5C:CF:7F:10:36:00";

    @Test
    public void aPingWrappedByTheAppIsAnsweredWithTheModulesMac() throws Exception {
        assumeNotNull(HostSettings.get("native", null));
        // loads native-lib, as MainActivity does at start
        new EmailUtil().emailFormat();
        String ping = new AESEncryption().encrypt(SERIAL, "ping");

        // sent as the TCP helpers send it: the last character (a newline) dropped, '%' before the reply
        try (Socket socket = new Socket(HostSettings.get("hotspot", "192.168.4.1"),
                Integer.parseInt(HostSettings.get("module.port", "50505")))) {
            socket.setSoTimeout(8000);
            new DataOutputStream(socket.getOutputStream()).writeBytes(ping.substring(0, ping.length() - 1));
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            assertEquals('%', reader.read());
            assertEquals(MAC, reader.readLine());
        }
    }
}
