/*
 * Defines two reusable composable lambdas that draw Material icons: a search icon left at Icon's
 * default size and tint, and a person icon fixed at 28 dp and tinted OnBackground.
 */
package com.pelmetix.xcore.ui.main

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelmetix.xcore.ui.theme.OnBackground

object ComposableSingletonsMainScreenMobile {
    @JvmField
    val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = "Buscar",
        )
    }

    /**
     * Size and tint are set explicitly, so this icon does not follow the surrounding
     * LocalContentColor the way searchIcon does.
     */
    @JvmField
    val accountIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Person,
            contentDescription = "Conta",
            modifier = Modifier.size(28.dp),
            tint = OnBackground,
        )
    }
}
