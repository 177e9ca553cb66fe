/* Stand-in for the code-scanner library (see CodeScanner): called when the camera fails. */
package com.budiyev.android.codescanner;

public interface ErrorCallback {
    void onError(Throwable thrown);
}
