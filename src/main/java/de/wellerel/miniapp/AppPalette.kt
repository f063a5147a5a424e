/*
 * Groups a theme's colors with a dark flag; as a data class, palettes with equal values compare
 * equal and copy with changes.
 */
package de.wellerel.miniapp

import androidx.compose.ui.graphics.Color

data class AppPalette(
    val isDark: Boolean,
    val appStart: Color,
    val appEnd: Color,
    val surface: Color,
    val raised: Color,
    val header: Color,
    val line: Color,
    val text: Color,
    val muted: Color,
    val accent: Color,
    val accentStrong: Color,
    val accentInk: Color,
    val success: Color,
    val danger: Color
)
