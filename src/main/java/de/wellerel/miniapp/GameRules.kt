/*
 * Pure state transitions for a timed gathering activity. startGathering opens an activity, and
 * resolveDueActivity closes it once its end time has passed, crediting berries and leaving a
 * pendingResult. Each returns the input unchanged when its preconditions fail. While pendingResult
 * is set, no new gathering can start.
 */
package de.wellerel.miniapp

import java.util.UUID

object GameRules {
    fun startGathering(state: GameState, now: Long): GameState {
        // Example: now = 1000 gives endsAt = 61000.
        if (state.activeActivity != null || state.pendingResult != null) return state
        return state.copy(
            activeActivity = ActiveActivity(
                startedAt = now,
                endsAt = now + ACTIVITY_DURATION_MS
            )
        )
    }

    /**
     * Unless a resultId is passed, a random UUID is used, which makes textVariant differ from call
     * to call.
     */
    fun resolveDueActivity(
        state: GameState,
        now: Long,
        berryReward: Int,
        resultId: String = UUID.randomUUID().toString()
    ): GameState {
        val activity = state.activeActivity ?: return state
        // now equal to endsAt already counts as due.
        if (activity.status != "RUNNING" || now < activity.endsAt || state.pendingResult != null) return state

        // Clamps any caller value: 7 becomes 4 and 0 becomes 1.
        val berries = berryReward.coerceIn(1, 4)
        val updatedPlayer = state.player.copy(
            berries = state.player.berries + berries,
            gathering = state.player.gathering + 1
        )
        return state.copy(
            player = updatedPlayer,
            activeActivity = null,
            pendingResult = ActivityResult(
                id = resultId,
                berries = berries,
                // non-negative hash of the result id, picks one of three variants
                textVariant = (resultId.hashCode() and 0x7fffffff) % 3
            )
        )
    }
}
