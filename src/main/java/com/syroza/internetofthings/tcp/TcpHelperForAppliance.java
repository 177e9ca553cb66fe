/*
 * Runs a two-message exchange with an appliance over a plain TCP socket and reports the outcome as
 * an RxJava Observable. Each subscription opens its own socket to the configured address. It sends
 * the length message and expects a reply that opens with '%', then sends the data message. When
 * the second reply also opens with '%', it records the current time as the module's last TCP
 * response in the database and emits one ModuleStatus carrying the given appliance id and serial
 * number. Failures go to the emitter as errors, and the socket is closed in the finally block.
 */
package com.syroza.internetofthings.tcp;

import android.util.Log;

import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.ModuleStatus;
import com.syroza.internetofthings.models.ResponseTimeModel;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.Charset;

import io.reactivex.Observable;

public final class TcpHelperForAppliance {
    private final int _port;
    private final String _serverIp;
    private final int _timeOut;

    public TcpHelperForAppliance(String _serverIp, int _port, int _timeOut) {
        this._serverIp = _serverIp;
        this._port = _port;
        this._timeOut = _timeOut;
    }

    public final Observable<ModuleStatus> makeTCPRequestForAppliances(final String rawDataLength, final String rawData, final String appId, final String serialNum,
                                                                      DatabaseManager dbManager) {
        // The Observable is cold: nothing connects until someone subscribes, and each subscriber
        // gets a fresh connection on whatever scheduler it subscribes on, because the socket calls
        // block.
        return Observable.create(emitter -> {
            Socket socket = null;
            try {
                socket = new Socket(_serverIp, _port);
                try {
                    // The timeout is in milliseconds; once it is set, a silent appliance makes
                    // read() throw SocketTimeoutException, which ends in onError.
                    socket.setSoTimeout(_timeOut);
                } catch (Exception ignored) {
                }
                Log.d("sceneReq==", "creating socket connection");
                while (!socket.isConnected()) {
                }
                Log.d("sceneReq==", "socket connection created");
                DataOutputStream stream = new DataOutputStream(socket.getOutputStream());
                Log.d("sceneReq==", "Message 1==" + rawDataLength);
                // writeBytes sends only the low byte of each char, so the length message has to be
                // single-byte text.
                stream.writeBytes(rawDataLength);
                StringBuilder response = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // a valid reply starts with '%'
                if (37 != reader.read()) {
                    throw new Exception("Message not in correct form");
                }
                // The '%' was already consumed by read(), so only the rest of the line is kept,
                // without its line terminator; readLine gives null at end of stream.
                response.append(reader.readLine());
                System.out.println(response.toString());
                Log.d("sceneReq==", "response out ==" + response);
                if (response.toString() != null) {
                    Charset charset = Charset.forName("UTF-8");
                    // The payload is encoded as UTF-8 and written byte by byte, so non-ASCII
                    // characters keep their multi-byte form, unlike the first message.
                    byte[] bytes = rawData.getBytes(charset);
                    for (byte b : bytes) {
                        stream.writeByte(b);
                    }
                    Log.d("sceneReq==", "Message 2==" + rawData);
                    StringBuilder response2 = new StringBuilder();
                    BufferedReader reader2 = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // If the second reply does not begin with '%', nothing is emitted and the
                    // stream completes empty instead of failing.
                    if (37 == reader2.read()) {
                        StringBuilder secondResponse = response2.append(reader2.readLine());
                        System.out.println(response.toString());
                        Log.d("sceneReq==", "response out2 ==" + secondResponse);
                        ModuleStatus status = new ModuleStatus();
                        status.setApplianceId(appId);
                        status.setSerialNumber(serialNum);
                        ResponseTimeModel model = new ResponseTimeModel();
                        model.setMSerialNumber(serialNum);
                        // The time is stored as a decimal string of epoch milliseconds, keyed by
                        // serial number and tagged with the method "tcp".
                        model.setMLastResponseMili(String.valueOf(System.currentTimeMillis()));
                        model.setMLastResponseMethod("tcp");
                        dbManager.upsertModuleResponseTime(model);
                        emitter.onNext(status);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // The disposed check avoids calling onError for a subscriber that is gone, which
                // RxJava would otherwise pass to its global error handler.
                if (!emitter.isDisposed()) {
                    emitter.onError(ex.fillInStackTrace());
                }
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            // This ends the stream after a success or an empty result; after onError the emitter
            // is already terminated and this call has no effect.
            emitter.onComplete();
        });
    }

}
