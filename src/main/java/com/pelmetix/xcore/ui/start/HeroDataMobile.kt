package com.pelmetix.xcore.ui.start

/**
 * The onClick lambda also takes part in equals.
 */
data class HeroDataMobile(
    val title: String,
    val imageUrl: String?,
    val badge: String,
    val onClick: () -> Unit
)
