/*
 * Sends an appliance command to a module over TCP on Schedulers.io() and reports the outcome on
 * the Android main thread through one listener. The module's IP address is looked up by serial
 * number from the database. The port is read from the HostSettings key "module.port" (default
 * "50505"), and 8000 is passed as the helper's timeout. sendTcpMessage reports "tcpAccept2" or
 * "tcpException2", and sendTCPRequestForApp reports "tcpAccept3" or "tcpException3".
 * setOnTcpResponseListener must be called before results arrive, because the callbacks call the
 * listener directly.
 */
package com.syroza.internetofthings.tcp;

import android.annotation.SuppressLint;
import android.util.Log;

import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.models.ApplianceData;
import com.syroza.internetofthings.models.ApplianceTcpIotMsgModel;
import com.syroza.internetofthings.models.ModuleStatus;
import com.syroza.internetofthings.models.RoomRequestModel;
import com.syroza.internetofthings.utility.HostSettings;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class SendMessageUsingTcp {
    /**
     * Only one listener is kept, and each call to the setter replaces the previous one.
     */
    private SendMessageUsingTcp.OnTcpResponseListener mOnTcpResponseListener;

    @SuppressLint({"CheckResult"})
    public final void sendTcpMessage(DatabaseManager db, ApplianceData appData, RoomRequestModel roomReqModel) {
        ArrayList<Observable<ModuleStatus>> executionList = new ArrayList<>();

        String ipAddress = db.getIpAddressFromSerialNumber(appData.getSerialNumber());
        // A non-numeric "module.port" setting makes parseInt throw before any request is made.
        TCPHelper tcpHelper = new TCPHelper(ipAddress, Integer.parseInt(HostSettings.get("module.port", "50505")), 8000);
        executionList.add(tcpHelper.makeTcpRequestToGetResponse(roomReqModel.getAppMsgModel().getTcpMsg(), appData.getSerialNumber(), db, appData.getApplianceId())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()));

        // The list holds a single observable, so the merge only forwards that request's items and
        // its error.
        Observable.merge(executionList)
                .subscribe((moduleStatus) -> {
                    Log.e("in sendTcpMessage()", "mac =" + moduleStatus.getSerialNumber() + " status =" + moduleStatus.getStatusResponse());
                    // The accept event is reported for every emitted status, whatever its status
                    // response contains.
                    mOnTcpResponseListener.onTcpResponse(appData.getSerialNumber(), "tcpAccept2");
                }, (e) -> {
                    e.printStackTrace();
                    mOnTcpResponseListener.onTcpResponse(appData.getSerialNumber(), "tcpException2");
                });
    }

    @SuppressLint({"CheckResult"})
    public final void sendTCPRequestForApp(DatabaseManager db, ApplianceData appData, RoomRequestModel roomReqModel) {
        boolean hasRawData;
        boolean hasRawDataLength;

        ApplianceTcpIotMsgModel appMsgModel = roomReqModel.getAppMsgModel();

        // A request is sent only when both the raw data and its length string are non-empty.
        // Otherwise the method does nothing and the listener is never called.
        if (appMsgModel.getTcpRawData().length() > 0)
            hasRawData = true;
        else
            hasRawData = false;

        if (hasRawData) {
            if (appMsgModel.getTcpRawDataLength().length() > 0)
                hasRawDataLength = true;
            else
                hasRawDataLength = false;

            if (hasRawDataLength) {
                String tcpRawDataLength = appMsgModel.getTcpRawDataLength();
                String tcpRawData = appMsgModel.getTcpRawData();
                String applianceId = appData.getApplianceId();
                String hubMacId = appData.getSerialNumber();

                String ipAddress = db.getIpAddressFromSerialNumber(appData.getSerialNumber());
                TcpHelperForAppliance tcpHelperForAppliance = new TcpHelperForAppliance(ipAddress, Integer.parseInt(HostSettings.get("module.port", "50505")), 8000);

                tcpHelperForAppliance.makeTCPRequestForAppliances(tcpRawDataLength, tcpRawData, applianceId, hubMacId, db)
                        .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe((status) -> {
                            Log.e("in sendTcpMessage()", "mac =" + status.getSerialNumber() + " status =" + status.getStatusResponse());
                            mOnTcpResponseListener.onTcpResponse(appData.getSerialNumber(), "tcpAccept3");
                        }, (e) -> {
                            e.printStackTrace();
                            mOnTcpResponseListener.onTcpResponse(appData.getSerialNumber(), "tcpException3");
                        });
            }
        }
    }

    public final void setOnTcpResponseListener(SendMessageUsingTcp.OnTcpResponseListener listener) {
        mOnTcpResponseListener = listener;
    }

    public interface OnTcpResponseListener {
        void onTcpResponse(String serialNumber, String responseEvent);
    }
}
