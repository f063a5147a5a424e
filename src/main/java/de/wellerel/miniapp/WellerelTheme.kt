/*
 * Exposes the current AppPalette from LocalAppPalette, readable only in composable code.
 */
package de.wellerel.miniapp

import androidx.compose.runtime.Composable

object WellerelTheme {
    val colors: AppPalette
        @Composable get() = LocalAppPalette.current
}
