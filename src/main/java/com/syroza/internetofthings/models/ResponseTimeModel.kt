/*
 * Stores the last response time, method and version for a serial number.
 */
package com.syroza.internetofthings.models

/**
 * Unset fields default to "NA" and 0.
 */
data class ResponseTimeModel @JvmOverloads constructor( var mSerialNumber: String? = "NA",
                                var mLastResponseMili: String? = "NA",
                                var mLastResponseMethod: String? = "NA",
                                var mVersion:Int=0)
