/*
 * Tracks whether the device can reach the internet through one static flag shared by the whole
 * process. Creating an instance clears the flag and starts an AsyncTask, which tries a TCP connect
 * off the main thread. On the main thread, the task then stores the result through Companion.
 * Callers read Companion.isInternetAvailable(), which stays false until that task finishes.
 */
package com.syroza.internetofthings.utility;

import android.os.AsyncTask;
import android.util.Log;

import kotlin.Unit;

import java.net.InetSocketAddress;
import java.net.Socket;

public final class CheckInternetConnection {
    public static final Companion Companion = new Companion();
    /**
     * Static, so every instance and Companion share one value, and the last check to finish sets
     * it.
     */
    private static boolean isInternetAvailable = false;

    public CheckInternetConnection() {
        isInternetAvailable = false;
        new InternetCheckTask(this).execute(new Unit[0]);
    }

    // Probes reachability by opening a TCP connection to a public DNS server.
    public final boolean checkOnlineState() {
        boolean online;
        try {
            Socket sock = new Socket();
            // Host and port come from HostSettings with fallbacks. A connect within 1000 ms counts
            // as online; any exception, including a port string that fails to parse, counts as
            // offline.
            sock.connect(new InetSocketAddress(HostSettings.get("internet", "8.8.8.8"), Integer.parseInt(HostSettings.get("internet.port", "53"))), 1000);
            sock.close();
            online = true;
        } catch (Exception e) {
            e.printStackTrace();
            online = false;
        }
        return online;
    }

    public static final class InternetCheckTask extends AsyncTask<Unit, Unit, Boolean> {
        public final CheckInternetConnection checker;

        public InternetCheckTask(CheckInternetConnection checkInternetConnection) {
            this.checker = checkInternetConnection;
        }

        @Override
        public Boolean doInBackground(Unit... params) {
            boolean isOnline;
            try {
                isOnline = this.checker.checkOnlineState();
            } catch (Exception e) {
                e.printStackTrace();
                isOnline = false;
            }
            return isOnline;
        }

        @Override
        public void onPostExecute(Boolean object) {
            Companion companion = CheckInternetConnection.Companion;
            // Runs on the main thread once doInBackground returns, replacing the false value set
            // by the constructor.
            companion.setInternetAvailable(object);
            Log.d("net==", "result in async task == " + object);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final boolean isInternetAvailable() {
            return CheckInternetConnection.isInternetAvailable;
        }

        public final void setInternetAvailable(boolean isAvailable) {
            CheckInternetConnection.isInternetAvailable = isAvailable;
        }
    }
}
