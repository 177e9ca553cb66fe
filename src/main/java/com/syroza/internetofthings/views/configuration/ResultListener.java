package com.syroza.internetofthings.views.configuration;

/**
 * Callback that hands back one result string.
 */
public interface ResultListener {
        void lanScannerResult(String result);
}
