/*
 * Builds a dark Material 3 color scheme from values in C and supplies it to the wrapped content
 * through MaterialTheme.
 */
package com.zalrotec.scoreboard.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun ScoreboardTheme(content: @Composable () -> Unit) {
    // Roles not listed keep darkColorScheme defaults; the surfaceContainer tiers reuse surface and
    // surface2, so containers match plain surfaces.
    val scheme = darkColorScheme(
        primary = C.green,
        onPrimary = Color.White,
        secondary = C.gold,
        background = C.bg,
        onBackground = C.ink,
        surface = C.surface,
        onSurface = C.ink,
        surfaceVariant = C.surface2,
        onSurfaceVariant = C.ink3,
        error = C.red,
        outline = C.border,
        surfaceContainer = C.surface,
        surfaceContainerHigh = C.surface2,
    )
    // Typography and shapes stay at MaterialTheme defaults; only colors are overridden here.
    MaterialTheme(colorScheme = scheme, content = content)
}
