package com.syroza.internetofthings.models

/**
 * Model class for storing Dashboard data
 */
data class DashboardModel(
    var itemType: String = "NA",
    var itemText: String = "NA",
    var link: String = "NA",
    var image: String = "NA"
) {
}
