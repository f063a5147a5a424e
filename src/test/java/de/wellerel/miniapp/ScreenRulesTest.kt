/*
 * Tests two screen rules through the running MainActivity. The first is the new-game form: five
 * points to spend, attributes between 1 and 10, and a non-blank name needed to start. The second
 * is the Home countdown, which rounds the remaining time up to whole seconds. FreshStart runs
 * first, so each test starts without a save.
 */
package de.wellerel.miniapp

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystem
import org.robolectric.shadows.ShadowSystemClock

/** The new-game form's point budget and the countdown on the Home button. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h800dp")
class ScreenRulesTest {
    @get:Rule(order = 0)
    val fresh = FreshStart()

    @get:Rule(order = 1)
    val compose: AppRule = createAndroidComposeRule<MainActivity>()

    @Test
    fun theFormSpendsFivePointsBetweenOneAndTenAndNeedsANameAndNoneLeft() {
        compose.waitForText("Zum ersten Wurf")
        // Raise and lower buttons are indexed by attribute in form order, so index 1 is the second
        // attribute.
        val raise = compose.onAllNodesWithContentDescription("Attribut erhöhen")
        val lower = compose.onAllNodesWithContentDescription("Attribut senken")
        // A name made only of spaces counts as no name.
        compose.onNodeWithText("Charaktername").performTextInput("   ")
        // All five points go to the first attribute, so none are left and raise[1] is disabled,
        // yet the blank name still blocks starting.
        compose.tapButton("Attribut erhöhen", 0, times = 5)
        compose.onNodeWithText("Noch zu vergeben: 0").assertExists()
        raise[1].assertIsNotEnabled()
        compose.onNodeWithText("Zum ersten Wurf").assertIsNotEnabled()
        compose.onNodeWithText("Charaktername").performTextReplacement("Alrik")
        compose.onNodeWithText("Zum ersten Wurf").assertIsEnabled()

        // Lowering the second attribute four times takes it from 5 to 1 and returns 4 points;
        // lower[1] stops at 1, raise[0] stops at 10, and unspent points block starting.
        compose.tapButton("Attribut senken", 1, times = 4)
        compose.onNodeWithText("Noch zu vergeben: 4").assertExists()
        lower[1].assertIsNotEnabled()
        raise[0].assertIsNotEnabled()
        raise[1].assertIsEnabled()
        compose.onNodeWithText("Zum ersten Wurf").assertIsNotEnabled()
    }

    @Test
    fun theCountdownRoundsUpToWholeSeconds() {
        compose.createCharacter()
        compose.tap("Im Wald sammeln · 1 Minute")
        compose.waitForText("Du sammelst im Wald · 01:00")
        compose.mainClock.autoAdvance = false
        val endsAt = readSave()!!.activeActivity!!.endsAt
        // Sets the wall clock to 58_500 ms before endsAt; one compose second later the tick shows
        // 58.5 s rounded up to 00:59.
        ShadowSystemClock.advanceBy(Duration.ofMillis(endsAt - 58_500 - ShadowSystem.currentTimeMillis()))

        compose.mainClock.advanceTimeBy(1_000)
        compose.mainClock.advanceTimeByFrame()
        compose.waitForText("Du sammelst im Wald · 00:59")
    }
}
