/*
 * Callbacks a UI implements for connection codes, list refreshes and subscription events.
 */
package com.syroza.internetofthings.utility;

public interface CallbackForUI {
    void connectionStatus(int connectionCode);

    void refreshList(String path, String data);

    void subscribeStatus();
}
