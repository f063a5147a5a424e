/*
 * Drives MainActivity through the Compose test rule under Robolectric, with one test for each
 * player-facing job. The jobs are the new-game form, Home and its tabs, gathering with its
 * countdown, the alarm and its notification, the inventory, the character sheet, the placeholders,
 * the settings and deleting the save. Each test checks the screen, the persisted save through
 * readSave, and Robolectric's shadow AlarmManager and NotificationManager. ShadowSystemClock moves
 * the wall time that an activity's endsAt is compared with, while compose.mainClock drives the
 * UI's own frames and ticking, so the gathering tests advance both.
 */
package de.wellerel.miniapp

import android.Manifest
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock

/** One test for each job of the app, driven through MainActivity as a player would. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h800dp")
class JobsTest {
    /**
     * Order 0 makes FreshStart run before the compose rule launches MainActivity, so the activity
     * never loads an earlier test's save.
     */
    @get:Rule(order = 0)
    val fresh = FreshStart()

    /**
     * Typed as AppRule so that the extension helpers in the support file apply to it.
     */
    @get:Rule(order = 1)
    val compose: AppRule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsTheNewGameFormWithoutASave() {
        // Without a save the app opens on the new-game form, and its submit text shows that the
        // first screen has been composed.
        compose.waitForText("Zum ersten Wurf")
        compose.onNodeWithText("Neuer Spielstand").assertExists()
    }

    @Test
    fun newCharacterIsSavedWithItsCutNameAndHomeShows() {
        compose.waitForText("Zum ersten Wurf")
        compose.onNodeWithText("Charaktername").performTextInput("  Alrik vom langen Waldweg am Fluss")
        // A name alone does not enable the button while points are still unspent.
        compose.onNodeWithText("Zum ersten Wurf").assertIsNotEnabled()
        // Index 2 is the third raise button, and five taps spend the whole budget, giving
        // Attributes(toughness = 10) with the constructor's defaults for the rest.
        compose.tapButton("Attribut erhöhen", 2, times = 5)
        compose.onNodeWithText("Zum ersten Wurf").performScrollTo().performClick()
        compose.waitForText("Anpassen")

        compose.onNodeWithText("Alrik vom langen Waldweg").assertExists()
        // Reading the repository proves that the character was persisted and not only shown.
        val player = readSave()!!.player
        assertEquals("Alrik vom langen Waldweg", player.name)
        assertEquals(Attributes(toughness = 10), player.attributes)
    }

    @Test
    fun homeShowsHeaderStatusAndActionsAndTheBottomBarSwitchesTabs() {
        compose.createCharacter()
        // onNodeWithText matches whole node texts, so each value must stand as its own text on
        // Home.
        listOf("Wellerel", "Anpassen", "Alrik", "Landstreicher · Stufe 1", "100/100", "10", "2/5", "0")
            .forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("Im Wald sammeln · 1 Minute").assertExists()
        // At 400x800dp the lower actions may not be composed yet, so the list is scrolled before
        // they are asserted.
        compose.scrollTo("Charakter ansehen")
        listOf("Ins Dorf gehen", "Karte ansehen").forEach { compose.onNodeWithText(it).assertExists() }

        // Each tab is tapped by its bottom-bar label and checked by a text that only that tab
        // shows; going back to Zuhause proves that Home returns.
        compose.onNodeWithText("Inventar").performClick()
        compose.onNodeWithText("Gesammelte Gegenstände").assertExists()
        compose.onNodeWithText("Charakter").performClick()
        compose.onNodeWithText("LP").assertExists()
        compose.onNodeWithText("Dorf").performClick()
        compose.onNodeWithText("Späterer Bereich").assertExists()
        compose.onNodeWithText("Zuhause").performClick()
        compose.onNodeWithText("Im Wald sammeln · 1 Minute").assertExists()
    }

    @Test
    fun gatheringCountsDownResolvesAndIsAccepted() {
        compose.createCharacter()
        compose.tap("Im Wald sammeln · 1 Minute")
        // A running gathering shows up in three places: the countdown starts at 01:00, the save
        // holds an activeActivity, and an alarm is scheduled for its end.
        compose.waitForText("Du sammelst im Wald · 01:00")
        assertNotNull(readSave()!!.activeActivity)
        assertNotNull(alarms.peekNextScheduledAlarm())

        finishGathering()
        compose.onNodeWithText("Sammeln abgeschlossen").assertExists()
        compose.onNodeWithText("Sammeln +1").assertExists()
        // Once the gathering resolves in the foreground, no alarm is left scheduled.
        assertNull(alarms.peekNextScheduledAlarm())
        val berries = readSave()!!.player.berries
        // The reward varies but is clamped to 1..4, so the test reads the saved amount and expects
        // the screen to show the same number.
        assertTrue(berries in 1..4)
        compose.onNodeWithText("${berries}× Waldbeeren").assertExists()

        // Accepting clears pendingResult and brings back the start button, while the gathering
        // point gained on resolution stays.
        compose.tap("Akzeptieren")
        compose.waitForText("Im Wald sammeln · 1 Minute")
        assertNull(readSave()!!.pendingResult)
        assertEquals(1, readSave()!!.player.gathering)
    }

    @Test
    fun theAlarmFinishesGatheringInTheBackgroundAndTheNotificationShowsTheResult() {
        // Grants the notification permission so that the app may post the result.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        compose.createCharacter()
        compose.tap("Im Wald sammeln · 1 Minute")
        compose.waitForText("Du sammelst im Wald · 01:00")
        // The app's own one-second tick stands still, so only the alarm can finish the gathering.
        compose.mainClock.autoAdvance = false

        // 61 s takes the wall clock past the one-minute endsAt, and firing the alarm by hand
        // delivers its PendingIntent.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61))
        alarms.fireAlarm(alarms.peekNextScheduledAlarm())
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // eventually idles the main looper until the receiver's background work has posted.
        eventually { notifications.allNotifications.isNotEmpty() }
        val notification = notifications.allNotifications.single()
        assertEquals("Sammeln abgeschlossen", shadowOf(notification).contentTitle)
        // The save already holds the result, resolved without the UI's tick.
        assertNotNull(readSave()!!.pendingResult)

        // The notification's content intent is delivered through onNewIntent, as a tap would while
        // the activity is running.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(ActivityNotifications.ACTION_OPEN_RESULT, tap.action)
        compose.runOnUiThread {
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(compose.activity, tap)
        }
        val viewModel = ViewModelProvider(compose.activity)[GameViewModel::class.java]
        // Waits for the view model to hold the result; with autoAdvance off, one frame then has to
        // be pushed so the screen recomposes.
        eventually { viewModel.uiState.value.game?.pendingResult != null }
        compose.mainClock.advanceTimeByFrame()
        compose.waitForText("Akzeptieren")
    }

    @Test
    fun inventoryShowsNothingCollectedThenTheBerries() {
        compose.createCharacter()
        compose.onNodeWithText("Inventar").performClick()
        compose.onNodeWithText("Noch nichts gesammelt.").assertExists()

        compose.onNodeWithText("Zuhause").performClick()
        compose.tap("Im Wald sammeln · 1 Minute")
        finishGathering()
        compose.tap("Akzeptieren")
        compose.onNodeWithText("Inventar").performClick()
        compose.onNodeWithText("Waldbeeren").assertExists()
        // On the inventory the amount stands as its own text, prefixed with ×.
        compose.onNodeWithText("×${readSave()!!.player.berries}").assertExists()
    }

    @Test
    fun characterShowsStatsPictureAndAttributes() {
        compose.createCharacter()
        compose.tap("Charakter ansehen")
        compose.waitForText("Landstreicher · Stufe 1")
        listOf("Alrik", "LP", "100/100", "Gold", "Nahrung", "2/5", "Sammeln")
            .forEach { compose.onNodeWithText(it).assertExists() }
        // The picture is found by its content description, not by any text.
        compose.onNodeWithContentDescription("Landstreicher").assertExists()
        compose.scrollTo("Auftreten")
        listOf("Stärke", "Geschick", "Zähigkeit", "Wahrnehmung", "Verstand", "Willenskraft")
            .forEach { compose.onNodeWithText(it).assertExists() }
        // The count covers every node on the screen whose whole text is 5, not just the attribute
        // rows.
        compose.onAllNodesWithText("5").assertCountEquals(6)
    }

    @Test
    fun villageAndMapShowTheLaterAreaPlaceholder() {
        compose.createCharacter()
        compose.tap("Ins Dorf gehen")
        // One of the two nodes is the Dorf tab in the bottom bar.
        compose.onAllNodesWithText("Dorf").assertCountEquals(2)
        compose.onNodeWithText("Späterer Bereich").assertExists()
        compose.onNodeWithText("Zuhause").performClick()
        compose.tap("Karte ansehen")
        compose.onAllNodesWithText("Karte").assertCountEquals(2)
        compose.onNodeWithText("Noch nicht verfügbar").assertExists()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun settingsRecolourTheAppSaveSkinAndEffectAndFertigGoesBack() {
        compose.createCharacter()
        // With the default skin the left edge has little red; choosing Pfirsich must push it above
        // 200.
        assertTrue(Color.red(cornerPixel()) < 60)
        compose.onNodeWithText("Anpassen").performClick()
        compose.tap("Pfirsich")
        compose.tap("Prisma-Rand")
        // The choices are written asynchronously, so the test waits for the later one (the effect)
        // before checking the skin.
        eventually { readSave()!!.surfaceEffect == SurfaceEffect.PRISMATIC_BORDER }
        assertEquals(SkinId.PEACH, readSave()!!.skin)

        compose.onNodeWithText("Fertig").performClick()
        compose.onNodeWithText("Im Wald sammeln · 1 Minute").assertExists()
        assertTrue(Color.red(cornerPixel()) > 200)
    }

    @Test
    fun deletingTheSaveAsksFirstThenClearsItAndShowsTheNewGameForm() {
        compose.createCharacter()
        compose.tap("Im Wald sammeln · 1 Minute")
        // Substring match, because the countdown part of the text keeps changing.
        compose.waitForText("Du sammelst im Wald", substring = true)
        assertNotNull(alarms.peekNextScheduledAlarm())
        compose.onNodeWithText("Anpassen").performClick()
        compose.tap("Speicher löschen")
        // Cancelling first proves that the dialog deletes nothing; the second attempt confirms the
        // deletion.
        compose.tap("Abbrechen")
        compose.tap("Speicher löschen")
        compose.tap("Löschen")

        compose.waitForText("Zum ersten Wurf")
        assertNull(readSave())
        // Deleting the save also leaves no alarm scheduled.
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun theGameSurvivesARestartAndADueGatheringResolvesOnLoad() {
        compose.createCharacter()
        compose.tap("Im Wald sammeln · 1 Minute")
        compose.waitForText("Du sammelst im Wald", substring = true)
        // The activity is destroyed while gathering, and the wall clock then passes endsAt with no
        // UI running, so only loading on the next start can resolve it.
        compose.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61))

        // A fresh launch must show the resolved result at once; use closes the scenario
        // afterwards.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Akzeptieren")
            assertNull(readSave()!!.activeActivity)
            assertEquals(1, readSave()!!.player.gathering)
        }
    }

    /**
     * Advances the wall clock 61 s, past the one-minute end, then the compose clock by one second
     * so the screen's tick runs and shows the result.
     */
    private fun finishGathering() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61))
        compose.mainClock.advanceTimeBy(1_000)
        compose.waitForText("Akzeptieren")
    }

    /**
     * waitForIdle lets recomposition finish first; the decor view is then drawn into an ARGB
     * bitmap and sampled at x = 1, halfway down, on the left edge.
     */
    private fun cornerPixel(): Int {
        compose.waitForIdle()
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap.getPixel(1, view.height / 2)
    }
}
