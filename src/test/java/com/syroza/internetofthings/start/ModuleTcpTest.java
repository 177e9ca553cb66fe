package com.syroza.internetofthings.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syroza.internetofthings.models.LanScannerModel;
import com.syroza.internetofthings.tcp.TCPHelperForLanScanner;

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

/** The TCP helpers that every module command uses, against a module played by a local socket. */
@RunWith(RobolectricTestRunner.class)
public class ModuleTcpTest {
    private ServerSocket server;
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
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                s.setSoTimeout(3000);
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                for (String reply : replies) {
                    // the helpers write byte by byte: take what arrives within a short pause
                    StringBuilder message = new StringBuilder();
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
                Thread.sleep(200);
            } catch (Exception ignored) {
            }
        });
        t.start();
        return t;
    }

    @Test
    public void lanScannerPingGivesTheModuleMacAndNothingWhenNoModuleAnswers() throws Exception {
        module("%5C:CF:7F:12:34:56\n");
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
