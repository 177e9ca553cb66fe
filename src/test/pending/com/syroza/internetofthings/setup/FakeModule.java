// Not compiled yet: this test reaches DatabaseManager, HomeActivity and the other classes that are
// still on the exclude lists. Move it to src/test/java/com/syroza/internetofthings/setup/ when
// those compile, with the setup part's files it drives.
package com.syroza.internetofthings.setup;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A module in hotspot mode for the tests: a ServerSocket on 127.0.0.1 that answers the plain
 * requests the configuration screens send ("%" + answer + newline, as tcp/TCPHelper reads it) and
 * records every message it gets.
 */
final class FakeModule implements AutoCloseable {
    static final String MAC = "5C:CF:7F:10:36:00";
    static final String SERIAL = "zlfm10003600";
    static final String TYPE = "LI03DL00FA01PM00WR00WL00ML00CM00SS00RG00LK00RL00";

    final List<String> received = new CopyOnWriteArrayList<>();
    private final ServerSocket server;
    volatile String configReply = "savingdevicename";

    FakeModule() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "fake-module");
        thread.setDaemon(true);
        thread.start();
    }

    int port() {
        return server.getLocalPort();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(300);
                InputStream in = socket.getInputStream();
                StringBuilder message = new StringBuilder();
                byte[] buffer = new byte[4096];
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        message.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                    }
                } catch (SocketTimeoutException endOfMessage) {
                    // the app sends no terminator: a pause ends the message
                }
                String request = message.toString();
                received.add(request);
                String answer;
                if (request.equals("requestmacid")) {
                    answer = MAC;
                } else if (request.equals("requestserialnumber")) {
                    answer = SERIAL;
                } else if (request.equals("mcad")) {
                    answer = TYPE;
                } else {
                    answer = configReply;
                }
                OutputStream out = socket.getOutputStream();
                out.write(("%" + answer + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException closed) {
                return;
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
