/*
 * Holds seven string fields that describe one TCP/IoT message for an appliance, and keeps every
 * field non-null. Each overload with fewer arguments passes a bit mask to the mask constructor.
 * That constructor swaps each omitted argument for an empty string and calls the seven-argument
 * constructor, which checks every value for null before storing it. The setters keep the same
 * rule, so no getter here can return null.
 */
package com.syroza.internetofthings.models;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ApplianceTcpIotMsgModel {
    private String iotMessage;
    private String tcpRawData;
    private String tcpRawDataLength;
    private String function;
    private String tcpMsg;
    private String acStatus;
    private String buttonAction;

    public ApplianceTcpIotMsgModel() {
        // Mask 127 sets all seven low bits, so every field starts as an empty string.
        this(null, null, null, null, null, null, null, 127, null);
    }

    public ApplianceTcpIotMsgModel(String iotMessage) {
        // Mask 126 is 127 without bit 1, so only iotMessage comes from the caller and the other
        // six fields become empty. A null iotMessage still throws in the seven-argument
        // constructor.
        this(iotMessage, null, null, null, null, null, null, 126, null);
    }

    public ApplianceTcpIotMsgModel(String iotMessage, String tcpRawData) {
        // Each further overload clears one more low bit. Mask 124 (4 + 8 + 16 + 32 + 64) keeps the
        // first two arguments and empties the last five.
        this(iotMessage, tcpRawData, null, null, null, null, null, 124, null);
    }

    public ApplianceTcpIotMsgModel(String iotMessage, String tcpRawData, String tcpRawDataLength) {
        this(iotMessage, tcpRawData, tcpRawDataLength, null, null, null, null, 120, null);
    }

    public ApplianceTcpIotMsgModel(String iotMessage, String tcpRawData, String tcpRawDataLength, String function) {
        this(iotMessage, tcpRawData, tcpRawDataLength, function, null, null, null, 112, null);
    }

    public ApplianceTcpIotMsgModel(String iotMessage, String tcpRawData, String tcpRawDataLength, String function, String tcpMsg) {
        this(iotMessage, tcpRawData, tcpRawDataLength, function, tcpMsg, null, null, 96, null);
    }

    public ApplianceTcpIotMsgModel(String iotMessage, String tcpRawData, String tcpRawDataLength, String function, String tcpMsg, String acStatus) {
        // Mask 64 leaves only the buttonAction bit set, so only buttonAction defaults to an empty
        // string.
        this(iotMessage, tcpRawData, tcpRawDataLength, function, tcpMsg, acStatus, null, 64, null);
    }

    public ApplianceTcpIotMsgModel(String iotMessage, String tcpRawData, String tcpRawDataLength, String function, String tcpMsg, String acStatus, String buttonAction) {
        super();
        // Each check throws on null before any field is assigned, so a failed call leaves no
        // half-filled object behind.
        Intrinsics.checkNotNullParameter(iotMessage, "iotMessage");
        Intrinsics.checkNotNullParameter(tcpRawData, "tcpRawData");
        Intrinsics.checkNotNullParameter(tcpRawDataLength, "tcpRawDataLength");
        Intrinsics.checkNotNullParameter(function, "function");
        Intrinsics.checkNotNullParameter(tcpMsg, "tcpMsg");
        Intrinsics.checkNotNullParameter(acStatus, "acStatus");
        Intrinsics.checkNotNullParameter(buttonAction, "buttonAction");
        this.iotMessage = iotMessage;
        this.tcpRawData = tcpRawData;
        this.tcpRawDataLength = tcpRawDataLength;
        this.function = function;
        this.tcpMsg = tcpMsg;
        this.acStatus = acStatus;
        this.buttonAction = buttonAction;
    }

    // Each set bit in mask replaces the matching argument with an empty string.
    public ApplianceTcpIotMsgModel(String iotMessage, String tcpRawData, String tcpRawDataLength, String function, String tcpMsg, String acStatus, String buttonAction, int mask, DefaultConstructorMarker marker) {
        // Only the mask bits matter; the marker is not read. Example: mask 5 (1 + 4) empties
        // iotMessage and tcpRawDataLength and passes the other five arguments through unchanged.
        this((mask & 1) != 0 ? "" : iotMessage,
                (mask & 2) != 0 ? "" : tcpRawData,
                (mask & 4) != 0 ? "" : tcpRawDataLength,
                (mask & 8) != 0 ? "" : function,
                (mask & 16) != 0 ? "" : tcpMsg,
                (mask & 32) != 0 ? "" : acStatus,
                (mask & 64) != 0 ? "" : buttonAction);
    }

    public String getAcStatus() {
        return this.acStatus;
    }

    public String getButtonAction() {
        return this.buttonAction;
    }

    public String getFunction() {
        return this.function;
    }

    public String getIotMessage() {
        return this.iotMessage;
    }

    public String getTcpMsg() {
        return this.tcpMsg;
    }

    public String getTcpRawData() {
        return this.tcpRawData;
    }

    public String getTcpRawDataLength() {
        return this.tcpRawDataLength;
    }

    public void setAcStatus(String acStatus) {
        // Like the constructor, every setter rejects null, so the non-null rule holds for the
        // object's whole life.
        Intrinsics.checkNotNullParameter(acStatus, "<set-?>");
        this.acStatus = acStatus;
    }

    public void setButtonAction(String buttonAction) {
        Intrinsics.checkNotNullParameter(buttonAction, "<set-?>");
        this.buttonAction = buttonAction;
    }

    public void setFunction(String function) {
        Intrinsics.checkNotNullParameter(function, "<set-?>");
        this.function = function;
    }

    public void setIotMessage(String iotMessage) {
        Intrinsics.checkNotNullParameter(iotMessage, "<set-?>");
        this.iotMessage = iotMessage;
    }

    public void setTcpMsg(String tcpMsg) {
        Intrinsics.checkNotNullParameter(tcpMsg, "<set-?>");
        this.tcpMsg = tcpMsg;
    }

    public void setTcpRawData(String tcpRawData) {
        Intrinsics.checkNotNullParameter(tcpRawData, "<set-?>");
        this.tcpRawData = tcpRawData;
    }

    public void setTcpRawDataLength(String tcpRawDataLength) {
        Intrinsics.checkNotNullParameter(tcpRawDataLength, "<set-?>");
        this.tcpRawDataLength = tcpRawDataLength;
    }
}
