/*
 * Stand-in for the code-scanner camera library (com.budiyev.android:code-scanner), which no
 * registry this project reaches serves. It has the calls the app makes and no camera behind them:
 * startPreview opens nothing, and a code is decoded only when a test hands the decode callback a
 * result, as the camera would.
 */
package com.budiyev.android.codescanner;

import android.content.Context;

public final class CodeScanner {
    private DecodeCallback decodeCallback;
    private ErrorCallback errorCallback;
    private boolean previewActive;

    public CodeScanner(Context context, CodeScannerView scannerView) {
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public DecodeCallback getDecodeCallback() {
        return decodeCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public ErrorCallback getErrorCallback() {
        return errorCallback;
    }

    public void startPreview() {
        previewActive = true;
    }

    public void releaseResources() {
        previewActive = false;
    }

    public boolean isPreviewActive() {
        return previewActive;
    }
}
