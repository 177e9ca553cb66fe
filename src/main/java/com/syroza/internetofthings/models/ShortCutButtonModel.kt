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
) {
    // Java callers also pass Kotlin's defaults mask and marker; bit 16 leaves btnPosition at 0.
    constructor(buttonName: String, buttonNameToSave: String, btnResourceId: Int, btnTag: Int, btnPosition: Int, mask: Int, marker: Nothing?) :
            this(buttonName, buttonNameToSave, btnResourceId, btnTag, if (mask and 16 != 0) 0 else btnPosition)
}
