/*
 * Holds the game's UI state in a StateFlow and sends user actions to the repository, launching one
 * coroutine per action. Each action loads, saves, updates or clears the stored GameState, then
 * replaces or copies the AppUiState with the result. When a loaded or started state has an active
 * activity, a notification is scheduled for its end time. tick() advances the clock and, once that
 * end time passes, triggers a reload that resolves the activity.
 */
package de.wellerel.miniapp

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class GameViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = GameRepository(application)
    private val appContext = application.applicationContext
    /**
     * Starts as a default AppUiState until the reload launched from init replaces it.
     */
    private val _uiState = MutableStateFlow(AppUiState())
    val uiState: StateFlow<AppUiState> = _uiState.asStateFlow()

    init {
        reload()
    }

    fun reload() {
        viewModelScope.launch {
            val now = System.currentTimeMillis()
            val state = repository.loadResolved(now)
            state?.activeActivity?.let { ActivityNotifications.schedule(appContext, it.endsAt) }
            // Builds a fresh AppUiState rather than copying, stamped with the same time that was
            // used to resolve the state.
            _uiState.value = AppUiState(false, state, now)
        }
    }

    fun createGame(name: String, attributes: Attributes) {
        // Trimmed, then capped at 24 characters, so a 30-character name keeps its first 24; a name
        // that is blank after trimming returns without saving anything.
        val cleanName = name.trim().take(24)
        if (cleanName.isBlank()) return
        viewModelScope.launch {
            val state = GameState(PlayerState(name = cleanName, attributes = attributes))
            repository.save(state)
            _uiState.value = AppUiState(false, state)
        }
    }

    fun startGathering() {
        viewModelScope.launch {
            val now = System.currentTimeMillis()
            val updated = repository.update { GameRules.startGathering(it, now) }
            updated?.activeActivity?.let { ActivityNotifications.schedule(appContext, it.endsAt) }
            // A null result from update is stored as is, which sets game in the UI state to null.
            _uiState.value = _uiState.value.copy(game = updated, now = now)
        }
    }

    fun tick() {
        val now = System.currentTimeMillis()
        val current = _uiState.value.game
        // Refreshes now on every call, even when no activity has ended.
        _uiState.value = _uiState.value.copy(now = now)
        // Once the running activity has ended, reload so the repository resolves it
        if (current?.activeActivity != null && now >= current.activeActivity.endsAt) {
            viewModelScope.launch {
                val resolved = repository.loadResolved(now)
                // Cancels the notification only if resolving has cleared the active activity.
                if (resolved?.activeActivity == null) ActivityNotifications.cancel(appContext)
                _uiState.value = _uiState.value.copy(game = resolved, now = now)
            }
        }
    }

    fun dismissResult() {
        viewModelScope.launch {
            val updated = repository.update { it.copy(pendingResult = null) }
            _uiState.value = _uiState.value.copy(game = updated)
        }
    }

    fun selectSkin(skin: SkinId) {
        viewModelScope.launch {
            val updated = repository.update { it.copy(skin = skin) }
            _uiState.value = _uiState.value.copy(game = updated)
        }
    }

    fun selectEffect(effect: SurfaceEffect) {
        viewModelScope.launch {
            val updated = repository.update { it.copy(surfaceEffect = effect) }
            _uiState.value = _uiState.value.copy(game = updated)
        }
    }

    fun deleteSave() {
        viewModelScope.launch {
            // Cancels any scheduled notification before storage is cleared, so none fires for the
            // deleted game.
            ActivityNotifications.cancel(appContext)
            repository.clear()
            _uiState.value = AppUiState(false, null)
        }
    }
}
