/*
 * Offers two no-argument methods whose bodies are empty, so calls change nothing.
 */
package com.syroza.internetofthings.utility;

public final class DateCalulationForZemoteAppUpdate {

    public final void checkDateToDownloadVersionData() {
    }

    public final void updateDateForNextVersionDataDownload() {
    }
}
