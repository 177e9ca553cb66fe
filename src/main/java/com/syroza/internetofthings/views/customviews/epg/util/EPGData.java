package com.syroza.internetofthings.views.customviews.epg.util;

import com.syroza.internetofthings.views.customviews.epg.model.EPGChannel;
import com.syroza.internetofthings.views.customviews.epg.model.EPGEvent;

import java.util.List;

/**
 * Read access to the EPG table: channels by position, and each channel's events addressed by its
 * channel position plus an event position.
 */
public interface EPGData {
    /**
     * Check if data contain any item
     */
    public boolean hasData();

    /**
     * Return number of items displayed in the EPG table.
     *
     * @return size of items
     */
    public int getChannelCount();

    /**
     * Return channel object on specified position.
     *
     * @return channel object
     */
    public EPGChannel getChannel(int position);

    /**
     * Return list of events for specified channel.
     *
     * @return list of events for specified channel
     */
    public List<EPGEvent> getEvents(int channelPosition);

    /**
     * Return single event at specified channel position on specified position in the channel's list of events.
     *
     * @return event
     */
    public EPGEvent getEvent(int channelPosition, int eventPosition);
}
