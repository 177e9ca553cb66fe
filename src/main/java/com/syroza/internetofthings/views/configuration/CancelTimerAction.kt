/*
 * Wraps a PingCountDownTimer in a no-argument function that cancels the timer when invoked.
 */
package com.syroza.internetofthings.views.configuration

class CancelTimerAction(val timer: ConfigurationPartThree.PingCountDownTimer) :
    () -> Unit {

    override fun invoke() {
        cancelTimer()
    }

    fun cancelTimer() {
        timer.cancel()
    }
}
