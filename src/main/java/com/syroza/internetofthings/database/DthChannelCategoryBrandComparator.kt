package com.syroza.internetofthings.database

import com.syroza.internetofthings.models.ChannelData

/**
 * Customized comparator to sort the data based on their dth-channel-number
 */
class DthChannelCategoryBrandComparator<T> : Comparator<ChannelData> {
    /**
     * Parsed as Int, so "9" sorts before "10". A non-numeric channel number throws
     * NumberFormatException.
     */
    override fun compare(first: ChannelData, second: ChannelData) = compareValues(first.dthChannelNumber.toInt() ,second.dthChannelNumber.toInt())
}
