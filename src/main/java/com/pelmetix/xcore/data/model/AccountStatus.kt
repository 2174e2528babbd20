/*
 * Maps a free-text status and an expiry in epoch seconds to one enum value: a null or blank status
 * counts as active, and an active account past its expiry becomes expired.
 */
package com.pelmetix.xcore.data.model

import kotlin.text.toLongOrNull

enum class AccountStatus {
    ACTIVE,
    EXPIRED,
    BANNED,
    DISABLED,
    UNKNOWN;

    companion object {
        fun evaluate(statusString: String?, expDateSeconds: String?): AccountStatus {
            var statusResult = when (statusString?.trim()?.lowercase()) {
                "active", null, "" -> ACTIVE
                "expired" -> EXPIRED
                "banned" -> BANNED
                "disabled" -> DISABLED
                else -> UNKNOWN
            }

            if (statusResult == ACTIVE && !expDateSeconds.isNullOrBlank()) {
                val expSec = expDateSeconds.toLongOrNull()
                // A zero, negative or non-numeric expiry is ignored, so the status stays as
                // parsed.
                if (expSec != null && expSec > 0) {
                    val currentSec = System.currentTimeMillis() / 1000
                    if (expSec < currentSec) {
                        statusResult = EXPIRED
                    }
                }
            }
            return statusResult
        }
    }
}
