/*
 * Adapts a per-item content-type function into one indexed by list position.
 */
package com.pelmetix.xcore.ui.movies

class LoadedContentContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType(items[index])
}
