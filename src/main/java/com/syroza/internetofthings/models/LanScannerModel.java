/*
 * Serializable holder for one LAN scan result: an IP address and a MAC id. Both fields start null
 * from the no-argument constructor. The setters reject null, so once a field is set it cannot be
 * cleared back to null.
 */
package com.syroza.internetofthings.models;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class LanScannerModel implements Serializable {
    private String lanScannerIpAddress;
    private String lanScannerMacId;

    public LanScannerModel() {
    }

    public String getLanScannerIpAddress() {
        return lanScannerIpAddress;
    }

    public void setLanScannerIpAddress(String lanScannerIpAddress) {
        Intrinsics.checkNotNullParameter(lanScannerIpAddress, "lanScannerIpAddress");
        this.lanScannerIpAddress = lanScannerIpAddress;
    }

    public String getLanScannerMacId() {
        return lanScannerMacId;
    }

    public void setLanScannerMacId(String lanScannerMacId) {
        Intrinsics.checkNotNullParameter(lanScannerMacId, "lanScannerMacId");
        this.lanScannerMacId = lanScannerMacId;
    }
}
