/*
 * Starts loading with no game; now defaults to construction-time milliseconds.
 */
package de.wellerel.miniapp

data class AppUiState(
    val loading: Boolean = true,
    val game: GameState? = null,
    val now: Long = System.currentTimeMillis()
)
