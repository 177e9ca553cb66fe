/*
 * Mutable holder of five text fields, each defaulting to an empty string.
 */
package com.syroza.internetofthings.models

data class MetaModel(
    var start_date: String = "",
    var end_date : String = "",
    var start_time: String = "",
    var end_time: String = "",
    var guide_categories: String = ""
)
