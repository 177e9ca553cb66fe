package com.syroza.internetofthings.database

import com.syroza.internetofthings.models.ChannelData

/**
 * Customized comparator to sort the data based on their dth-channel-number
 */
class DthChannelDisplayBrandComparator<T> : Comparator<ChannelData> {
    /**
     * Parsed as Int, so "9" sorts before "10". A non-numeric channel number throws
     * NumberFormatException.
     */
    override fun compare(a: ChannelData, b: ChannelData) = compareValues(a.dthChannelNumber.toInt() ,b.dthChannelNumber.toInt())
}
