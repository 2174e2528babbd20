/*
 * Each invoke calls onHistoryRemove with the query captured at construction.
 */
package com.pelmetix.xcore.ui.search

class HistoryRemoveAction(private val onHistoryRemove: (String) -> Unit, private val query: String) : Function0<Unit> { override fun invoke() = onHistoryRemove(query) }
