/*
 * Pairs an app id with a favourites string, both defaulting to empty.
 */
package com.syroza.internetofthings.models

data class ShortCutButtonModelDyDb(
    var appId: String = "",

    var favBtnString: String = ""
) {}
