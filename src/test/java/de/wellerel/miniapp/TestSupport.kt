package de.wellerel.miniapp

import android.app.AlarmManager
import android.app.Application
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowLooper

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

val app: Application get() = ApplicationProvider.getApplicationContext()

val alarms: ShadowAlarmManager get() = shadowOf(app.getSystemService(AlarmManager::class.java))

fun readSave(): GameState? = runBlocking { GameRepository(app).read() }

/**
 * Runs before MainActivity starts: the DataStore and the view-model factory are process-wide, so
 * the save of an earlier test is cleared and the factory forgets that test's Application.
 */
class FreshStart : ExternalResource() {
    override fun before() {
        // Clears the factory's static instance by reflection so that the next test builds one for
        // its own Application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }
            .set(null, null)
        runBlocking { GameRepository(app).clear() }
    }
}

/** Waits for work outside Compose: the main looper runs the app's coroutines and broadcasts. */
fun eventually(condition: () -> Boolean) {
    // Counts real sleeps: this package's own clock is Robolectric's and stands still.
    repeat(1_000) {
        ShadowLooper.idleMainLooper()
        if (condition()) return
        Thread.sleep(10)
    }
    // 1 000 rounds of 10 ms each make the 10 s.
    throw AssertionError("condition still not met after 10 s")
}

fun AppRule.waitForText(text: String, substring: Boolean = false) {
    // Fails after 10 s of waiting without the text.
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
}

/** Scrolls the screen's list or form until the text is composed and on screen. */
fun AppRule.scrollTo(text: String, substring: Boolean = false) {
    // Lazy lists do not compose off-screen items, so they could not be found by text without this
    // scroll.
    onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring))
}

fun AppRule.tap(text: String, substring: Boolean = false) {
    scrollTo(text, substring)
    // The second scroll brings the composed node fully into view before the click.
    onNodeWithText(text, substring).performScrollTo().performClick()
}

fun AppRule.tapButton(description: String, index: Int, times: Int = 1) {
    // The index selects the attribute row, in the form's order.
    repeat(times) { onAllNodesWithContentDescription(description)[index].performScrollTo().performClick() }
}

/** Makes a character on the new-game form (all 5 points on Stärke) and waits for Home. */
fun AppRule.createCharacter(name: String = "Alrik") {
    waitForText("Zum ersten Wurf")
    onNodeWithText("Charaktername").performTextInput(name)
    // Row 0 is Stärke: 5 + 5 = 10.
    tapButton("Attribut erhöhen", 0, times = 5)
    onNodeWithText("Zum ersten Wurf").performScrollTo().performClick()
    waitForText("Anpassen")
}
