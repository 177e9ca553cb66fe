package com.syroza.internetofthings.models

/**
 * Java callers may omit trailing arguments; omitted names become "NA", numbers 0.
 */
data class ShortCutButtonModel @JvmOverloads constructor(
    var buttonName: String = "NA",
    var buttonNameToSave: String = "NA",
    var btnResourceId: Int = 0,
    var btnTag: Int = 0,
    var btnPosition: Int = 0
)
