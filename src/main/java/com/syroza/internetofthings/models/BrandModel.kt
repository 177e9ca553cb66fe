/*
 * Pairs an appliance name with a brand name; Java callers may pass none, the first, or both.
 */
package com.syroza.internetofthings.models

data class BrandModel @JvmOverloads constructor(
    var applianceName: String = "",
    var brandName: String = ""
)
