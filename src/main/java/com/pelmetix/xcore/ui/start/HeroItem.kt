/*
 * Hero entries are only a wrapped movie or series, so a `when` over them needs just two branches.
 */
package com.pelmetix.xcore.ui.start

import com.pelmetix.xcore.data.model.XtreamMovie
import com.pelmetix.xcore.data.model.XtreamSeries

sealed class HeroItem {
    data class Movie(val movie: XtreamMovie) : HeroItem()
    data class Series(val series: XtreamSeries) : HeroItem()
}
