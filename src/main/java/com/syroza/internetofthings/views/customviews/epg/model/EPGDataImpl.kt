/*
 * Serves channel and event lookups by position from a snapshot of one map, so channel i's events
 * are always at index i of the parallel events list.
 */
package com.syroza.internetofthings.views.customviews.epg.model

import com.syroza.internetofthings.views.customviews.epg.util.EPGData

/**
 * EPGData over a map of channels to their events, in the map's order.
 */
class EPGDataImpl(data: Map<EPGChannel, List<EPGEvent>>) : EPGData {

    /**
     * Both lists are copied from the same map, so keys and values line up by index; a position out
     * of range throws IndexOutOfBoundsException.
     */
    private val channels: List<EPGChannel> = ArrayList(data.keys)
    private val events: List<List<EPGEvent>> = ArrayList(data.values)

    override fun hasData(): Boolean = channels.isNotEmpty()

    override fun getChannelCount(): Int = channels.size

    override fun getChannel(position: Int): EPGChannel = channels[position]

    override fun getEvents(channelPosition: Int): List<EPGEvent> = events[channelPosition]

    override fun getEvent(channelPosition: Int, eventPosition: Int): EPGEvent =
        events[channelPosition][eventPosition]
}
