package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

// Compose lambdas hoisted to avoid recreating them on every recomposition.
@Suppress("FunctionName", "UNCHECKED_CAST")
internal object ComposableSingletonsSeriesScreenMobile {
    /**
     * The first argument is the lambda's key and must stay unique in this object. False marks the
     * lambda untracked, which holds because it captures no outer state. The cast restores the
     * RowScope receiver type that callers expect.
     */
    internal val `lambda$-253754590` = composableLambdaInstance(
        -253754590,
        false,
        @Composable { _: RowScope ->
            Text("TENTAR NOVAMENTE", letterSpacing = 1.sp)
        },
    ) as @Composable RowScope.() -> Unit
    /**
     * An empty box fills the image area while loading, so the area keeps its size and nothing is
     * drawn.
     */
    internal val `lambda$2130506353` = composableLambdaInstance(
        2130506353,
        false,
        @Composable { _: SubcomposeAsyncImageScope, _: AsyncImagePainter.State.Loading ->
            Box(Modifier.fillMaxSize())
        },
    ) as @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit
    internal val `lambda$1296017531` = composableLambdaInstance(
        1296017531,
        false,
        @Composable { _: SubcomposeAsyncImageScope, _: AsyncImagePainter.State.Error ->
            Box(Modifier.fillMaxSize())
        },
    ) as @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit
    /**
     * This has no receiver, so it fits a plain () -> Unit slot. The colour is read from the theme
     * during composition.
     */
    internal val `lambda$1862906317` = composableLambdaInstance(
        1862906317,
        false,
        @Composable {
            Text(
                "Remover de Continue Assistindo?",
                color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.Bold,
            )
        },
    ) as @Composable () -> Unit
    internal val `lambda$731014497` = composableLambdaInstance(
        731014497,
        false,
        @Composable { _: RowScope ->
            Text("REMOVER", fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
        },
    ) as @Composable RowScope.() -> Unit
    internal val `lambda$1498189362` = composableLambdaInstance(
        1498189362,
        false,
        @Composable { _: RowScope ->
            Text(
                "CANCELAR",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                letterSpacing = 1.sp,
            )
        },
    ) as @Composable RowScope.() -> Unit
    /**
     * This is the same empty placeholder under its own key. Identical bodies still need distinct
     * keys to keep separate composition identity.
     */
    internal val `lambda$-487039295` = composableLambdaInstance(
        -487039295,
        false,
        @Composable { _: SubcomposeAsyncImageScope, _: AsyncImagePainter.State.Loading ->
            Box(Modifier.fillMaxSize())
        },
    ) as @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit
    internal val `lambda$-1860882040` = composableLambdaInstance(
        -1860882040,
        false,
        @Composable { _: SubcomposeAsyncImageScope, _: AsyncImagePainter.State.Loading ->
            Box(Modifier.fillMaxSize())
        },
    ) as @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit
}
