/*
 * Callbacks for taps on an event, a channel, the reset button and the day control, with positions
 * into the channel list and that channel's events.
 */
package com.syroza.internetofthings.views.customviews.epg.util;

import com.syroza.internetofthings.views.customviews.epg.model.EPGChannel;
import com.syroza.internetofthings.views.customviews.epg.model.EPGEvent;

public interface EPGClickListener {
    public void onEventClicked(int channelPosition, int eventPosition, EPGEvent event);

    public void onChannelClicked(int channelPosition, EPGChannel channel);

    public void onResetButtonClicked();

    public void onDayClicked();
}
