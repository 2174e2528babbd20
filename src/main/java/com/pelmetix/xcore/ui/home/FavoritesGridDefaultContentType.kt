package com.pelmetix.xcore.ui.home

// Content type used when the favorites grid declares none.
val FavoritesGridDefaultContentType: (Any?) -> Any? = { null }
