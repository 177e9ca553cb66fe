package com.syroza.internetofthings.home;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A module on 127.0.0.1 for one test: records every message the app writes to it and answers each
 * with the given reply. The app reaches it through the master row's IP (127.0.0.1) and the
 * module.port setting.
 */
final class FakeModule implements AutoCloseable {
    final List<String> received = new CopyOnWriteArrayList<>();
    private final ServerSocket server;
    private final String reply;

    FakeModule(String reply) throws IOException {
        this.reply = reply;
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        System.setProperty("iot.module.port", String.valueOf(server.getLocalPort()));
        Thread thread = new Thread(this::serve);
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(300);
                // Some requests come in two writes on one connection (an IR header, then the
                // code), each waiting for a reply.
                while (true) {
                    String message = readMessage(socket.getInputStream());
                    if (message.isEmpty()) break;
                    received.add(message);
                    OutputStream out = socket.getOutputStream();
                    out.write(reply.getBytes());
                    out.flush();
                }
            } catch (IOException closed) {
            }
        }
    }

    /** The app writes its message and then waits for the reply, so a pause ends the message. */
    private static String readMessage(InputStream input) throws IOException {
        StringBuilder bytes = new StringBuilder();
        int waited = 0;
        while (true) {
            try {
                int b = input.read();
                if (b < 0) break;
                bytes.append((char) b);
            } catch (SocketTimeoutException pause) {
                waited += 300;
                if (bytes.length() > 0 || waited >= 2000) break;
            }
        }
        return bytes.toString();
    }

    @Override
    public void close() throws IOException {
        System.clearProperty("iot.module.port");
        server.close();
    }
}
