package com.syroza.internetofthings.utility

// One entry of the dialling-code table in CountryCodeUtilKt: the code with its plus sign, and the
// place's name.
data class CountryCode(val code: String, val name: String)
