package com.pelmetix.xcore.ui.home

// Content type used when a channel row declares none.
val ChannelRowDefaultContentType: (Any?) -> Any? = { null }
