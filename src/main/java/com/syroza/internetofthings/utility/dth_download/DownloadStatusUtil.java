/*
 * Builds an eleven-character status of '0' and '1' marks recording which kinds of data have been
 * downloaded. A given status of exactly eleven characters is updated in place. Any other status
 * restarts from all zeros, and each recognized flag name in the set turns its position to '1'.
 */
package com.syroza.internetofthings.utility.dth_download;

import java.util.HashSet;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadStatusUtil {

    public final String putDownloadStatus(
            String downloadStatus,
            HashSet<String> downloadFlagList
    ) {
        Intrinsics.checkNotNullParameter(downloadStatus, "downloadStatus");
        Intrinsics.checkNotNullParameter(downloadFlagList, "downloadFlagList");
        // A status of any other length, including an empty one, is dropped so that setCharAt below
        // never runs past the end; for example "0101" becomes "00000000000".
        StringBuilder downloadStatusBuilder = downloadStatus.length() == 11
                ? new StringBuilder(downloadStatus)
                : new StringBuilder("00000000000");
        // Each known flag marks its own position in the status string
        for (String flag: downloadFlagList) {
            // Unknown names leave idx at -1 and are skipped. Positions 9 and 10 are never set here
            // and keep what the given status had. Example: {"profile", "roomData"} on all zeros
            // gives "01001000000".
            int idx = -1;
            switch(flag) {
                case "deviceIdStatus": idx = 0; break;
                case "profile": idx = 1; break;
                case "master": idx = 2; break;
                case "appliancesData": idx = 3; break;
                case "roomData": idx = 4; break;
                case "sceneData": idx = 5; break;
                case "scheduleData": idx = 6; break;
                case "locationRuleData": idx = 7; break;
                case "guestData": idx = 8; break;
            }
            if (idx != -1) downloadStatusBuilder.setCharAt(idx, '1');
        }
        String finalDownloadStatus = downloadStatusBuilder.toString();
        Intrinsics.checkNotNullExpressionValue(finalDownloadStatus, "downloadStatusBuilder.toString()");
        return finalDownloadStatus;
    }
}
