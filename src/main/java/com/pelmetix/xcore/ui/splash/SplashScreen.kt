/*
 * Shows a splash logo that pulses twice, then grows while fading out. One LaunchedEffect drives
 * two Animatable values, and the Column reads them in its scale and alpha modifiers, so every
 * animation frame redraws the logo. The image comes from the branding logoUrl when one is set,
 * otherwise from the bundled drawable.
 */
package com.pelmetix.xcore.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.pelmetix.xcore.R
import com.pelmetix.xcore.ui.theme.LocalBranding
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun SplashScreen() {
    val branding = LocalBranding.current
    // remember keeps each Animatable across recompositions. Starting at 1f draws the logo at
    // natural size until the effect begins.
    val scale = remember { Animatable(1f) }
    val alpha = remember { Animatable(1f) }

    // Keyed on Unit, so the timeline runs once while the screen stays in composition and is
    // cancelled if it leaves. Each animateTo suspends until it finishes, so steps run in order:
    // 400 + 150 + 400 + 300 + 500 = 1750 ms in total.
    LaunchedEffect(Unit) {
        // Heartbeat / Pulse Effect (Surging)
        // Beat 1
        scale.animateTo(1.75f, animationSpec = tween(200, easing = FastOutSlowInEasing))
        // Settles at 1.25f rather than 1f, so the logo stays enlarged between beats and into the
        // exit.
        scale.animateTo(1.25f, animationSpec = tween(200, easing = FastOutSlowInEasing))
        
        delay(150)
        
        // Beat 2
        scale.animateTo(1.75f, animationSpec = tween(200, easing = FastOutSlowInEasing))
        scale.animateTo(1.25f, animationSpec = tween(200, easing = FastOutSlowInEasing))
        
        delay(300)
        
        // Exit Animation: Expand and fade out
        coroutineScope {
            // The two launches run at the same time, and coroutineScope returns only when both
            // end. Over the same 500 ms, scale goes from 1.25f to 4f while alpha drops from 1 to
            // 0.
            launch {
                scale.animateTo(4f, animationSpec = tween(500, easing = FastOutSlowInEasing))
            }
            launch {
                alpha.animateTo(0f, animationSpec = tween(500, easing = LinearEasing))
            }
        }
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier
                    .scale(scale.value)
                    .alpha(alpha.value), // Apply fade
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A null, empty or whitespace-only URL falls back to the bundled image.
                if (!branding.logoUrl.isNullOrBlank()) {
                    // The bundled drawable serves as both placeholder and error image, so loading
                    // and failed loads look like the unbranded case.
                    AsyncImage(
                        model = branding.logoUrl,
                        contentDescription = branding.clientName ?: "Logo",
                        modifier = Modifier
                            .fillMaxWidth(0.6f)
                            .padding(horizontal = 32.dp),
                        placeholder = painterResource(R.drawable.logo_xcore),
                        error = painterResource(R.drawable.logo_xcore),
                        contentScale = ContentScale.Fit
                    )
                } else {
                    Image(
                        painter = painterResource(R.drawable.logo_xcore),
                        contentDescription = "XCore",
                        modifier = Modifier
                            .fillMaxWidth(0.6f)
                            .padding(horizontal = 32.dp),
                        contentScale = ContentScale.Fit
                    )
                }
            }
        }
    }
}
