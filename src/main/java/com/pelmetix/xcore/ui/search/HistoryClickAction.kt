/*
 * Each invoke calls onHistoryClick with the query captured at construction.
 */
package com.pelmetix.xcore.ui.search

class HistoryClickAction(private val onHistoryClick: (String) -> Unit, private val query: String) : Function0<Unit> { override fun invoke() = onHistoryClick(query) }
