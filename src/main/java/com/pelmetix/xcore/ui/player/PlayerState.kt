package com.pelmetix.xcore.ui.player

import com.pelmetix.xcore.data.model.ChannelEpg

/** State for the Player screen. */
data class PlayerState(
    val streamUrl: String? = null,
    val error: String? = null,
    val isLoading: Boolean = false,
    val channelEpg: ChannelEpg? = null,
    val tickCount: Long = 0L,
    /** Name of the channel currently playing. */
    val channelName: String = "",
    /** Index of the channel currently playing within [totalChannels]. */
    val channelIndex: Int = 0,
    /** Total number of channels. */
    val totalChannels: Int = 0,
    /** Whether the channel switch overlay is visible. */
    val showSwitchOverlay: Boolean = false
)
