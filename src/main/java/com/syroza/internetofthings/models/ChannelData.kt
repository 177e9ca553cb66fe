/*
 * Holds one channel's details as strings, including its number and favourite status.
 */
package com.syroza.internetofthings.models

/**
 * Every field defaults to empty, so a no-argument constructor exists.
 */
data class ChannelData(
    var dthCategory: String = "",
    var dthChannelName: String = "",
    var dthChannelNumber: String = "",
    var dthDisplay: String = "",
    var subCategory: String = "",
    var dthBrand: String = "",
    var dthFavouriteStatus: String = ""
)
