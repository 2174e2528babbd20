/*
 * Bundles a genre row's category id and name into a no-argument click callback.
 */
package com.pelmetix.xcore.ui.movies

internal class CategoryClick(
    private val onCategoryClick: (categoryId: String, categoryName: String) -> Unit,
    private val row: GenreRow,
) : () -> Unit {
    override fun invoke() {
        onCategoryClick(row.categoryId, row.categoryName)
    }
}
