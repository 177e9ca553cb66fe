/*
 * Probes a device for the LAN scanner. It opens a socket to the host and port given to the
 * constructor and writes "ping". If the reply starts with '%', it emits a LanScannerModel whose
 * mac id is the rest of that line and whose address is the ip argument. Every exception is
 * swallowed and the stream then completes, so a subscriber sees either one model or none.
 */
package com.syroza.internetofthings.tcp;

import android.util.Log;

import com.syroza.internetofthings.models.LanScannerModel;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;

import io.reactivex.Observable;

public final class TCPHelperForLanScanner {
    private final String _serverIp;
    private final int _port;
    private final int _timeOut;

    public final Observable<LanScannerModel> makeTCPRequestForLanScanner(String ip) {
        return Observable.create(emitter -> {
            Socket socket = null;
            try {
                // The connection goes to _serverIp; the ip parameter only labels the result. This
                // constructor connects before setSoTimeout runs, so the timeout bounds only the
                // read and not the connect.
                socket = new Socket(_serverIp, _port);

                try {
                    socket.setSoTimeout(_timeOut);
                } catch (Exception ignored) {
                }
                while(!socket.isConnected()) {
                }
                (new DataOutputStream(socket.getOutputStream())).writeBytes("ping");
                StringBuilder out = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // a reply starting with '%' carries the scanner's mac id
                if (reader.read() == 37) {
                    out.append(reader.readLine());
                    String response = out.toString();
                    System.out.println(response);
                    response = out.toString();
                    Log.e("newlan", "response==" + response);
                    LanScannerModel model = new LanScannerModel();
                    String macId = out.toString();
                    model.setLanScannerMacId(macId);
                    model.setLanScannerIpAddress(ip);
                    emitter.onNext(model);
                }
            } catch (Exception ignored) {

            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            // Completion is signalled after either a successful emission or a failure, and onNext
            // is called at most once.
            emitter.onComplete();
        });
    }

    public TCPHelperForLanScanner(String _serverIp, int _port, int _timeOut) {
        this._serverIp = _serverIp;
        this._port = _port;
        this._timeOut = _timeOut;
    }
}
