/*
 * Holds one comma-separated parameter string, with a preset default when none is given.
 */
package com.syroza.internetofthings.models

data class ZdpReported(
    var cyParam: String="0,40,12,12,50,10,5,0"
)
