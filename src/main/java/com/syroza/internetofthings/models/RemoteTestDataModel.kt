/*
 * Carries one remote test record as ten mutable strings, compared and copied by all ten through
 * the data class.
 */
package com.syroza.internetofthings.models

/**
 * Each field defaults to empty text and may be null; numeric values stay as text.
 */
data class RemoteTestDataModel( var testDataAppType: String? = "",
                               var testDataBrand:String?="",
                                var testDataCodeSet:String?="",
                                var testDataFunction:String?="",
                                var testDataFanStatus:String?="",
                                var testDataTempStatus:String?="",
                                var testDataRawDataLength:String?="",
                                var testDataRawData:String?="",
                                var testDataFrequency:String?="",
                               var testDataType:String?="")
