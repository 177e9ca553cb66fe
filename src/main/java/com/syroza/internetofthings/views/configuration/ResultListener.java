package com.syroza.internetofthings.views.configuration;

/**
 * Callback that hands back one result string, named cameraResult.
 */
public interface ResultListener {
        void lanScannerResult(String cameraResult);
}
