/*
 * Holds account, contact, address and location settings as one mutable record, with every field
 * defaulted so an empty profile can be built and filled later.
 */
package com.syroza.internetofthings.models

import java.io.Serializable

data class Profile @JvmOverloads constructor(
    var email:String = "",
    var password:String = "",
    var mobileNumber:String = "",
    var latitude:String = "0.0",
    var longitude:String = "0.0",
    var locationRadius:String = "0",
    var homeLocation:String = "NA",
    var city:String = "",
    var state:String = "",
    var currentDeviceId:String = "",
    var addressPartOne:String = "",
    var addressPartTwo:String = "",
    var pincode :String = "",
    var appForceLocal:Int = 0,
    var appForceIot:Int = 0,
    var name:String = "NA",
    var rollId:Int = 0,
    var countryCode:String = "+91",
    var flagStatus:String = "NA"
): Serializable
