package com.syroza.internetofthings.automation;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A module on this machine: it takes the app's TCP connections on ip:port, keeps every message
 * (what arrived before the line went quiet) and answers as a module does: a bare wrapped verb (a
 * ping) with its MAC, the schedule dialogue after "sche" (time, then one appliance code per
 * schedule, then "quit"), otherwise "SERIAL.ok".
 */
final class FakeModule implements Closeable {
    final String ip;
    final List<String> received = new CopyOnWriteArrayList<>();
    private final String serial;
    private final String mac;
    private final boolean scheduleDialogue;
    private final ServerSocket server;

    FakeModule(String ip, int port, String serial, String mac, boolean scheduleDialogue) throws IOException {
        this.ip = ip;
        this.serial = serial;
        this.mac = mac;
        this.scheduleDialogue = scheduleDialogue;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(ip, port));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    talk(socket);
                } catch (IOException ignored) {
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private void talk(Socket socket) throws IOException {
        socket.setSoTimeout(150);
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        byte[] buffer = new byte[8192];
        StringBuilder message = new StringBuilder();
        int schedules = -1;
        int codes = 0;
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            int n;
            try {
                n = in.read(buffer);
            } catch (SocketTimeoutException e) {
                n = 0;
            }
            if (n < 0) break;
            if (n > 0) {
                message.append(new String(buffer, 0, n, StandardCharsets.ISO_8859_1));
                continue;
            }
            if (message.length() == 0) continue;
            String text = message.toString();
            message.setLength(0);
            received.add(text);
            String reply;
            if (scheduleDialogue && schedules < 0 && text.trim().length() <= 24) {
                reply = mac;
            } else if (scheduleDialogue && schedules < 0) {
                String payload = text.length() > 24 ? text.substring(24).replaceFirst("^[\\r\\n]+", "").replaceFirst("^#%", "") : "";
                schedules = payload.length() >= 2 && Character.isDigit(payload.charAt(0)) && Character.isDigit(payload.charAt(1))
                        ? Integer.parseInt(payload.substring(0, 2)) : 0;
                reply = schedules > 0 ? "waitingforscheduletime" : "quit";
            } else if (scheduleDialogue) {
                reply = codes >= schedules ? "quit" : "waitingforscheduleno=" + (++codes);
            } else {
                reply = serial + ".ok";
            }
            out.write(("%" + reply + "\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
