/*
 * Holds a week's number, day count, month and year, plus a mutable units total.
 */
package com.syroza.internetofthings.models

data class Week(
    var weekNo: Int,
    var daysCount: Int,
    var month: Int,
    var year: Int
){
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it.
     */
    var units :Float = 0.0F

}
