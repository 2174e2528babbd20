/*
 * Passes a genre row's category id and name to the category-click callback when it is invoked
 * without arguments.
 */
package com.pelmetix.xcore.ui.series

internal class SeriesGenreCategoryClick(
    private val onCategoryClick: (String, String) -> Unit,
    private val row: SeriesGenreRow
) : Function0<Unit> {
    override fun invoke() {
        this.onCategoryClick.invoke(this.row.categoryId, this.row.categoryName)
    }
}
