/*
 * Stores one GameState as a JSON string under a single preferences key and hands it back to
 * callers. loadResolved and update parse, change and write the state inside one DataStore edit
 * block, so the read and the write-back happen together. read only takes a snapshot, and save
 * overwrites without reading. On load, loadResolved draws a random berry reward and finishes any
 * due activity through GameRules.
 */
package de.wellerel.miniapp

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import kotlin.random.Random

internal val Context.gameDataStore by preferencesDataStore(name = "wellerel_save")

class GameRepository(private val context: Context) {

    private val saveKey = stringPreferencesKey("game_state_json")

    // Returns null when nothing is stored or the JSON cannot be parsed.
    suspend fun loadResolved(now: Long): GameState? {
        var loaded: GameState? = null
        context.gameDataStore.edit { preferences ->
            val current = GameState.fromJsonString(preferences[saveKey])
            val resolved = current?.let { resolveIfDue(it, now) }
            // Data-class equality decides this, so the state is written back only when resolution
            // actually changed it.
            if (resolved != null && resolved != current) {
                preferences[saveKey] = resolved.toJsonString()
            }
            loaded = resolved
        }
        return loaded
    }

    suspend fun read(): GameState? {
        val preferences = context.gameDataStore.data.first()
        return GameState.fromJsonString(preferences[saveKey])
    }

    suspend fun save(state: GameState) {
        context.gameDataStore.edit { it[saveKey] = state.toJsonString() }
    }

    suspend fun update(transform: (GameState) -> GameState): GameState? {
        var updated: GameState? = null
        context.gameDataStore.edit { preferences ->
            val current = GameState.fromJsonString(preferences[saveKey]) ?: return@edit
            val next = transform(current)
            updated = next
            preferences[saveKey] = next.toJsonString()
        }
        return updated
    }

    suspend fun clear() {
        context.gameDataStore.edit { it.clear() }
    }

    private fun resolveIfDue(state: GameState, now: Long): GameState {
        // The upper bound is exclusive, so the reward is 1 to 4, the same range GameRules clamps
        // to.
        val reward = Random.nextInt(1, 5)
        return GameRules.resolveDueActivity(state, now, reward)
    }
}
