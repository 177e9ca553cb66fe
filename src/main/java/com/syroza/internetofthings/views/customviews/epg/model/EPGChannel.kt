/*
 * Holds a channel's display name and its channel number, kept as text.
 */
package com.syroza.internetofthings.views.customviews.epg.model

data class EPGChannel(
    val name: String,
    val channelNumber: String
)
