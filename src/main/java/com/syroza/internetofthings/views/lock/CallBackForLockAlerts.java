/*
 * Contract for showing a lock alert from a title, message and button text.
 */
package com.syroza.internetofthings.views.lock;

public interface CallBackForLockAlerts {
    public void displayLockAlerts(String title, String Message, String buttonText);
}
