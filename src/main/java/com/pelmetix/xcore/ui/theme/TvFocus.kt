/*
 * Modifier extensions that make D-pad focus visible. tvFocusable tracks whether the element or any
 * child has focus and draws a 2dp primary border and a 5% enlargement while it does.
 * tvFocusableWith also attaches a FocusRequester, so a caller can move focus there from code.
 */
package com.pelmetix.xcore.ui.theme

import androidx.compose.foundation.border
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/**
 * Focus ring and slight scale while the element (or a child) has focus, for D-pad navigation.
 * Focusability itself comes from the clickable/focusable that follows in the chain.
 */
fun Modifier.tvFocusable(shape: Shape): Modifier = composed {
    // composed gives each modified element its own remembered flag, so items sharing the modifier
    // do not share focus state.
    var focused by remember { mutableStateOf(false) }
    val ring = MaterialTheme.colorScheme.primary
    this
        .onFocusChanged { focused = it.hasFocus }
        .scale(if (focused) 1.05f else 1f)
        .border(2.dp, if (focused) ring else Color.Transparent, shape)
}

/**
 * The requester comes first so that requestFocus reaches the focusable that follows tvFocusable in
 * the chain.
 */
fun Modifier.tvFocusableWith(focusRequester: FocusRequester, shape: Shape): Modifier =
    focusRequester(focusRequester).tvFocusable(shape)
