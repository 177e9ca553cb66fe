/*
 * Holds a month's name, year, list of Week entries, and float totals for bill and energy used.
 */
package com.syroza.internetofthings.models

import java.util.ArrayList

data class Month(
        var monthName: String? = null,
        var monthYear:Int=0,
        var weekData: ArrayList<Week> = ArrayList(),
        var totalBill:Float =  0F,
        var energyUsed:Float = 0F
)
