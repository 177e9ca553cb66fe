/*
 * Callback fired when the sync service stops, flagging whether it stopped as a logout.
 */
package com.syroza.internetofthings.service;

public interface DataSyncServiceCompletedResultListener {
    public void onDataSyncServiceCompleted(boolean isLogout);
}
