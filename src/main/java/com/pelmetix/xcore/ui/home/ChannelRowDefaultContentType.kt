package com.pelmetix.xcore.ui.home

// Content type used when a channel row declares none.
private val ChannelRowDefaultContentType: (Any?) -> Any? = { null }
