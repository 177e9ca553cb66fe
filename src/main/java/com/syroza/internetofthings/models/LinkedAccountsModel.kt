/*
 * Pairs a device and email with a linked account's email, password and nickname, each defaulting
 * to empty.
 */
package com.syroza.internetofthings.models

data class LinkedAccountsModel(var deviceId: String = "",
                               var email: String = "",
                               var linkedEmail: String = "",
                               var linkedPassword: String = "",
                               var linkedNickName: String = "")
