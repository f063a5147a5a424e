/*
 * Works against the real DataStore through GameRepository, a real GameViewModel, and the alarm
 * receiver reached by firing shadow alarms. FreshStart clears the save before each test. The
 * fixture running is due at 61_000, so the times passed to loadResolved choose between resolving
 * and leaving the save alone.
 */
package de.wellerel.miniapp

import android.app.NotificationManager
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystem

/** Loading and resolving the save, the view model's name rule and the alarm receiver's branches. */
@RunWith(AndroidJUnit4::class)
class StorageTest {
    @get:Rule
    val fresh = FreshStart()

    private val repository = GameRepository(app)
    /**
     * The same key that the repository stores its JSON under, so the tests can write raw text
     * around it.
     */
    private val key = stringPreferencesKey("game_state_json")
    private val running = GameState(PlayerState(name = "Alrik"), ActiveActivity(startedAt = 1_000, endsAt = 61_000))

    @Test
    fun loadResolvedResolvesADueActivityOnce() = runBlocking {
        repository.save(running)
        val first = repository.loadResolved(61_000)!!
        assertNull(first.activeActivity)
        assertNotNull(first.pendingResult)
        assertEquals(first, repository.read())
        assertEquals(first, repository.loadResolved(70_000))
    }

    @Test
    fun loadResolvedWritesNothingWhileNothingChanges() = runBlocking {
        // Loaded, this end time is capped to one minute; written back, the stored text would change.
        val raw = """{"player": {"name": "Alrik"}, "activeActivity": {"startedAt": 1000, "endsAt": 301000}}"""
        app.gameDataStore.edit { it[key] = raw }
        // At 30_000 nothing is due, so the cap applies only in memory and the stored text stays as
        // written.
        assertEquals(61_000L, repository.loadResolved(30_000)!!.activeActivity!!.endsAt)
        assertEquals(raw, app.gameDataStore.data.first()[key])
    }

    @Test
    fun aBlankNameMakesNoGameAndANameIsTrimmed() {
        val viewModel = GameViewModel(app)
        // createGame is called only after loading has finished.
        eventually { !viewModel.uiState.value.loading }
        viewModel.createGame("   ", Attributes())
        // An edit queued behind any save that the blank name could have started.
        val queued = viewModel.viewModelScope.launch { repository.update { it } }
        // The queued edit finishes after any save the blank name could have started, so the null
        // check below cannot run too early.
        eventually { queued.isCompleted }
        assertNull(readSave())
        assertNull(viewModel.uiState.value.game)

        viewModel.createGame("  Alrik ", Attributes())
        eventually { readSave() != null }
        assertEquals("Alrik", readSave()!!.player.name)
    }

    @Test
    fun anEarlyAlarmIsSetAgainAndALateOneStillNotifies() {
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        val now = ShadowSystem.currentTimeMillis()
        runBlocking { repository.save(running.copy(activeActivity = ActiveActivity(startedAt = now, endsAt = now + 60_000))) }
        ActivityNotifications.schedule(app, now + 60_000)
        alarms.fireAlarm(alarms.peekNextScheduledAlarm())
        eventually { alarms.peekNextScheduledAlarm() != null }
        assertEquals(now + 60_000, alarms.peekNextScheduledAlarm()!!.triggerAtTime)
        assertNotNull(readSave()!!.activeActivity)

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertTrue(notifications.allNotifications.isEmpty())
        runBlocking { repository.save(GameState(running.player, pendingResult = ActivityResult("r", 2))) }
        alarms.fireAlarm(alarms.peekNextScheduledAlarm())
        eventually { notifications.allNotifications.isNotEmpty() }
    }
}
