/*
 * Groups the username, password and dns strings into one data-class value.
 */
package com.pelmetix.xcore.data.local

data class SavedCredentials(
    val username: String,
    val password: String,
    val dns: String
)
