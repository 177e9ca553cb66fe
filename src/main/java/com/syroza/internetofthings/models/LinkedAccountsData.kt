/*
 * Describes one linked account by its linking ID, email and password-required flag.
 */
package com.syroza.internetofthings.models

/**
 * The flag is an Int defaulting to 0, while the other fields default to empty strings.
 */
data class LinkedAccountsData(
    var linkingId: String = "",
    var email: String = "",
    var passwordRequiredFlag: Int = 0
)
