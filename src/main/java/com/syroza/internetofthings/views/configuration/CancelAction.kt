/*
 * Wraps a ping countdown timer as a no-argument function that cancels it when invoked.
 */
package com.syroza.internetofthings.views.configuration

class CancelAction(private val timer: BluetoothConfigurationActivityPartTwo.PingCountdownTimer) : () -> Unit {
    override fun invoke() {
        timer.cancel()
    }
}
