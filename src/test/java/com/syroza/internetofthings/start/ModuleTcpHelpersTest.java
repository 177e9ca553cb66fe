/*
 * Plays a device module with a ServerSocket on a free loopback port, so TCPHelper and
 * TCPHelperForLanScanner make real connections, and checks what they send and how they turn
 * replies into results. module() starts a thread that answers one connection: it records each
 * incoming message in received and writes the matching reply in order. The tests read received
 * after their blocking call returns. ModuleWifiScanUtil's string parsing is tested without a
 * socket. Each test gets a new server in openServer(). Tests that close it early to provoke a
 * refused connection rely on a second close() in closeServer() having no effect.
 */
package com.syroza.internetofthings.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.test.core.app.ApplicationProvider;

import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.ApplianceData;
import com.syroza.internetofthings.models.LanScannerModel;
import com.syroza.internetofthings.models.Master;
import com.syroza.internetofthings.tcp.TCPHelper;
import com.syroza.internetofthings.tcp.TCPHelperForLanScanner;
import com.syroza.internetofthings.utility.ModuleWifiScanUtil;
import com.syroza.internetofthings.utility.Wifi;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TCPHelper, the LAN scanner's ping and the Wi-Fi scan reply, against a module played by a local socket. */
@RunWith(RobolectricTestRunner.class)
public class ModuleTcpHelpersTest {
    private ServerSocket server;
    /**
     * Messages the module thread read, in arrival order; the thread adds to the list under the
     * list's own lock.
     */
    private final List<String> received = new ArrayList<>();

    @Before
    public void openServer() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    }

    @After
    public void closeServer() throws Exception {
        server.close();
    }

    /** Answers one connection: reads what the app sends, then writes each reply in turn. */
    private Thread module(String... replies) {
        // Any exception, a read timeout included, is swallowed, so a failure shows up in the
        // test's own assertions rather than in this thread.
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                // A 3000 ms read timeout ends a thread that waits for a message that never comes.
                s.setSoTimeout(3000);
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                for (String reply : replies) {
                    // the helpers write byte by byte: take what arrives within a short pause
                    StringBuilder message = new StringBuilder();
                    // read() blocks for the first byte. After a 100 ms pause, every byte already
                    // available is taken as the rest of the message, so a message still arriving
                    // after the pause would be split.
                    message.append((char) in.read());
                    Thread.sleep(100);
                    while (in.available() > 0) {
                        message.append((char) in.read());
                    }
                    synchronized (received) {
                        received.add(message.toString());
                    }
                    out.write(reply.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
                // Keeps the socket open for 200 ms after the last reply, so the client can read it
                // before the close.
                Thread.sleep(200);
            } catch (Exception ignored) {
            }
        });
        t.start();
        return t;
    }

    @Test
    public void requestSendsTheMessageAndEmitsTheReplyAfterThePercentSign() throws Exception {
        Thread t = module("%stat.ch1010\n");
        String reply = new TCPHelper("127.0.0.1", server.getLocalPort(), 3000).makeTCPRequest("stat").blockingFirst();
        // The message is recorded before the reply is written, so it is already in received once
        // blockingFirst() returns. join() just lets the thread wind down, for up to 3 s.
        t.join(3000);
        assertEquals("stat.ch1010", reply);
        assertEquals("stat", received.get(0));
    }

    @Test
    public void statusReplyOfAModuleWithFansLightsAndPowerIsStoredPerChannel() throws Exception {
        // Seeds one master and two channel rows, LI09002 and PM09001, each at status "0", so a "1"
        // afterwards can only come from the module's reply.
        DatabaseManager db = new DatabaseManager(ApplicationProvider.getApplicationContext());
        Master m = new Master();
        m.setSerialNumber("SN0000000090");
        m.setModuleType("LI02DL00FA02PM01WR00WL00ML00CM00SS00RG00LK00RL00");
        m.setFlagStatus("1");
        db.upsertMasterData(m);
        db.upsertApplianceData(channel("LI09002", "L2"));
        db.upsertApplianceData(channel("PM09001", "G1"));
        // two fans off, light 1 off, light 2 on, the power channel on
        module("%SN0000000090.ch00011\n");
        // Sends "stat" for the given serial. The helper writes the parsed per-channel states
        // through db, and blockingFirst() waits until that is done.
        new TCPHelper("127.0.0.1", server.getLocalPort(), 3000)
                .makeTcpRequestToGetResponse("stat", "SN0000000090", db, "LI09002").blockingFirst();
        assertEquals("1", db.getApplianceStatusFromId("LI09002"));
        assertEquals("1", db.getApplianceStatusFromId("PM09001"));
    }

    /**
     * Builds a channel row for the seeded master, starting at status "0" with flag "100".
     */
    private static ApplianceData channel(String id, String type) {
        ApplianceData a = new ApplianceData("SN0000000090");
        a.setApplianceId(id);
        a.setApplianceType(type);
        a.setApplianceStatus("0");
        a.setFlagStatus("100");
        return a;
    }

    @Test
    public void replyWithoutPercentSignAndClosedPortAreErrors() throws Exception {
        module("stat.ch1010\n");
        try {
            new TCPHelper("127.0.0.1", server.getLocalPort(), 3000).makeTCPRequest("stat").blockingFirst();
            fail("a reply without '%' was accepted");
        } catch (RuntimeException expected) {
            assertTrue(String.valueOf(expected.getMessage()).contains("exception in tcp"));
        }
        int closedPort = server.getLocalPort();
        // With the server closed nothing listens on the port, so the connect is refused and
        // blockingFirst() throws.
        server.close();
        try {
            new TCPHelper("127.0.0.1", closedPort, 1000).makeTCPRequest("stat").blockingFirst();
            fail("a closed port gave a reply");
        } catch (RuntimeException expected) {
            // connection refused reaches the subscriber as an error
        }
    }

    @Test
    public void wifiScanReplyIsPaddedParsedSortedAndFiltered() {
        // No socket is opened here; only the parsing helpers are used.
        ModuleWifiScanUtil util = new ModuleWifiScanUtil("zdp0001", "127.0.0.1");
        // two networks: MAC ids, security codes, strengths (-5- style gets padded), names
        String reply = "02" + "AA:BB:CC:DD:EE:01" + "AA:BB:CC:DD:EE:02" + "0304" + "-60" + "-8-" + "04Home" + "03Lab";
        // makeStrengthThreeDigits widens a one-digit strength, turning "-8-" into "-08-".
        String padded = util.makeStrengthThreeDigits(reply);
        assertTrue(padded, padded.contains("-08-"));
        // a dash, one digit and a dash becomes a dash, zero, digit and dash
        ArrayList<Wifi> list = util.parseWifiDetails("02" + "AA:BB:CC:DD:EE:01" + "AA:BB:CC:DD:EE:02" + "0304" + "-70" + "-60" + "04Home" + "03Lab");
        assertEquals(2, list.size());
        assertEquals("Lab", list.get(0).getName());
        assertEquals(-60, list.get(0).getStrength());
        assertEquals("170187204221238002", list.get(0).getMacId());
        // module hotspots (Zemote_...) and weak networks are left out
        ArrayList<Wifi> filtered = util.parseWifiDetails("02" + "AA:BB:CC:DD:EE:01" + "AA:BB:CC:DD:EE:02" + "0304" + "-50" + "-94" + "09Zemote_AB" + "03Lab");
        assertTrue(filtered.isEmpty());
    }

    @Test
    public void lanScannerPingGivesTheModuleMacAndNothingWhenNoModuleAnswers() throws Exception {
        module("%5C:CF:7F:12:34:56\n");
        // toList().blockingGet() collects every emission until the scan completes.
        List<LanScannerModel> found = new TCPHelperForLanScanner("127.0.0.1", server.getLocalPort(), 3000)
                .makeTCPRequestForLanScanner("127.0.0.1").toList().blockingGet();
        assertEquals("ping", received.get(0));
        assertEquals(1, found.size());
        assertEquals("5C:CF:7F:12:34:56", found.get(0).getLanScannerMacId());
        assertEquals("127.0.0.1", found.get(0).getLanScannerIpAddress());

        int closedPort = server.getLocalPort();
        server.close();
        assertTrue(new TCPHelperForLanScanner("127.0.0.1", closedPort, 1000)
                .makeTCPRequestForLanScanner("127.0.0.1").toList().blockingGet().isEmpty());
    }
}
