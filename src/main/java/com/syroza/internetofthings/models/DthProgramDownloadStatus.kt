package com.syroza.internetofthings.models

/**
 * Class for storing the program download status of Dth
 */
data class DthProgramDownloadStatus(
    var programDownloadDate: String? = null,
    var dayOneFlag: Int = 0,
    var dayTwoFlag: Int = 0,
    var dayThreeFlag: Int = 0
)
