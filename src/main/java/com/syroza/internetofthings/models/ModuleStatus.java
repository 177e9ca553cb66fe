/*
 * Mutable holder that pairs an appliance id and a serial number with a status response string. All
 * three fields start null and the setters accept null, so callers must handle null from any
 * getter.
 */
package com.syroza.internetofthings.models;

public final class ModuleStatus {
    private String applianceId;
    private String serialNumber;
    private String statusResponse;

    public final String getApplianceId() {
        return this.applianceId;
    }

    public final String getSerialNumber() {
        return this.serialNumber;
    }

    public final String getStatusResponse() {
        return this.statusResponse;
    }

    public final void setApplianceId(String applianceId) {
        this.applianceId = applianceId;
    }

    public final void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public final void setStatusResponse(String statusResponse) {
        this.statusResponse = statusResponse;
    }
}
