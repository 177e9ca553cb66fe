/*
 * A Serializable pairing of an appliance id with its favourite-button text.
 */
package com.syroza.internetofthings.models

import java.io.Serializable

/**
 * applianceId may stay null, and favButtons starts as "NA".
 */
data class RemoteFavouriteButtonModel(
    var applianceId: String?  = null,
    var favButtons: String = "NA"
): Serializable
