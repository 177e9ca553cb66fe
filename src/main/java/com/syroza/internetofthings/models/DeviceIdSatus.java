/*
 * Plain mutable holder for a device's id, nickname, type, flag status and token. No constructor is
 * declared, so the default one leaves all five fields null. No setter checks its argument, so null
 * can be stored again at any time, and each getter returns whatever was last set.
 */
package com.syroza.internetofthings.models;

public final class DeviceIdSatus {
    private String deviceId;
    private String deviceNickName;
    private String deviceType;
    private String flagStatus;
    private String token;

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final String getDeviceNickName() {
        return this.deviceNickName;
    }

    public final String getDeviceType() {
        return this.deviceType;
    }

    public final String getFlagStatus() {
        return this.flagStatus;
    }

    public final String getToken() {
        return this.token;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final void setDeviceNickName(String deviceNickName) {
        this.deviceNickName = deviceNickName;
    }

    public final void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public final void setFlagStatus(String flagStatus) {
        this.flagStatus = flagStatus;
    }

    public final void setToken(String token) {
        this.token = token;
    }
}
