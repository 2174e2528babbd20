/*
 * Keeps the fixed composable pieces of the mobile series screen on one internal object: labels for
 * the retry, remove and cancel buttons, a dialog title, and empty placeholders for posters and
 * continue-watching images. Callers pass these vals straight into button content slots and into
 * the loading and error slots of SubcomposeAsyncImage.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

// Compose lambdas hoisted to avoid recreating them on every recomposition.
@Suppress("FunctionName", "UNCHECKED_CAST")
internal object ComposableSingletonsSeriesScreenMobile {
    /**
     * The lambda captures no outer state, so one instance serves every caller.
     */
    internal val retryButtonLabel : @Composable RowScope.() -> Unit = {
            Text("TENTAR NOVAMENTE", letterSpacing = 1.sp)
    }
    /**
     * An empty box fills the image area while loading, so the area keeps its size and nothing is
     * drawn.
     */
    internal val posterLoadingPlaceholder : @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = { _ ->
            Box(Modifier.fillMaxSize())
    }
    /**
     * On error the image area stays full size and blank, so a failed continue-watching image looks
     * the same as one still loading.
     */
    internal val continueWatchingImageErrorPlaceholder : @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = { _ ->
            Box(Modifier.fillMaxSize())
    }
    /**
     * This has no receiver, so it fits a plain () -> Unit slot. The colour is read from the theme
     * during composition.
     */
    internal val removeDialogTitle : @Composable () -> Unit = {
            Text(
                "Remover de Continue Assistindo?",
                color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.Bold,
            )
    }
    /**
     * This bold label is the confirm action that pairs with removeDialogTitle. It sets no colour,
     * so the enclosing button's content colour applies.
     */
    internal val removeButtonLabel : @Composable RowScope.() -> Unit = {
            Text("REMOVER", fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
    }
    /**
     * Unlike the remove label, this one takes onSurfaceVariant from the theme and is not bold,
     * which keeps the cancel action visually quieter.
     */
    internal val cancelButtonLabel : @Composable RowScope.() -> Unit = {
            Text(
                "CANCELAR",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                letterSpacing = 1.sp,
            )
    }
    /**
     * This is the same empty placeholder under its own key. Identical bodies still need distinct
     * keys to keep separate composition identity.
     */
    internal val continueWatchingImageLoadingPlaceholder : @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = { _ ->
            Box(Modifier.fillMaxSize())
    }
    /**
     * This is one more empty loading box, with the same body as the poster and continue-watching
     * placeholders.
     */
    internal val imageLoadingPlaceholder : @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = { _ ->
            Box(Modifier.fillMaxSize())
    }
}
