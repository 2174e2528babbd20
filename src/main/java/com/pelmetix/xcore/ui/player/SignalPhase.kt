package com.pelmetix.xcore.ui.player

/**
 * Visible only inside this file.
 */
private enum class SignalPhase {
    PLAYING,
    COUNTDOWN,
    RETRYING,
    FAILED_AGAIN
}
