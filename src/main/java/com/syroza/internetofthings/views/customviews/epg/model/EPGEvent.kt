/*
 * Describes one guide event by its start and end times plus title, synopsis, channel, link and
 * genre text.
 */
package com.syroza.internetofthings.views.customviews.epg.model

data class EPGEvent(
    val start: Long = 0,
    val end: Long = 0,
    val title: String = "",
    var synopsis: String = "",
    var channel: String = "",
    var url: String = "",
    var genre: String = ""
) {

    fun isCurrent(): Boolean {
        val now = System.currentTimeMillis()
        // Both bounds are inclusive and are compared with System.currentTimeMillis(), so start and
        // end must be epoch milliseconds.
        return now <= end && start <= now
    }
}
