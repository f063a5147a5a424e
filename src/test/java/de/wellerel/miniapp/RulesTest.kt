/*
 * Checks GameRules and the GameState JSON format directly, with fixed millisecond times and no UI.
 * GameRules are passed the current time and a berry roll, and optionally a result id. The fixture
 * running spans 1_000 to 61_000, one minute. save() builds the text of a save from JSON fragments,
 * so each load test varies one part while the default player keeps the rest valid.
 */
package de.wellerel.miniapp

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith

/** The game rules and the saved JSON that every job rests on. */
@RunWith(AndroidJUnit4::class)
class RulesTest {
    private val player = PlayerState(name = "Alrik")
    private val running = GameState(player, ActiveActivity(startedAt = 1_000, endsAt = 61_000))

    @Test
    fun onlyOneActivityOrUnclaimedResultAtATime() {
        val idle = GameState(player)
        // Starting at 5_000 gives endsAt 5_000 + 60_000 = 65_000.
        assertEquals(ActiveActivity(startedAt = 5_000, endsAt = 65_000), GameRules.startGathering(idle, 5_000).activeActivity)
        // assertSame shows that a refused start returns the very same state, not a changed copy.
        assertSame(running, GameRules.startGathering(running, 5_000))
        val waiting = idle.copy(pendingResult = ActivityResult("old", 2))
        assertSame(waiting, GameRules.startGathering(waiting, 5_000))
    }

    @Test
    fun resolvesOnlyWhenDueOnlyWhileRunningAndNeverOverAnUnclaimedResult() {
        // At 60_999, one ms before endsAt, nothing happens; at 61_000 the activity counts as due.
        assertSame(running, GameRules.resolveDueActivity(running, 60_999, 2))
        // A status other than the default is never resolved, even when due.
        val stopped = running.copy(activeActivity = running.activeActivity!!.copy(status = "DONE"))
        assertSame(stopped, GameRules.resolveDueActivity(stopped, 61_000, 2))
        val waiting = running.copy(pendingResult = ActivityResult("old", 2))
        assertSame(waiting, GameRules.resolveDueActivity(waiting, 61_000, 2))

        // Resolving moves the activity into pendingResult with the rolled 2 berries, and adds them
        // and one gathering point to the player; id "a" gives text variant 1.
        val resolved = GameRules.resolveDueActivity(running, 61_000, 2, "a")
        assertNull(resolved.activeActivity)
        assertEquals(ActivityResult("a", berries = 2, gatheringIncrease = 1, textVariant = 1), resolved.pendingResult)
        assertEquals(player.copy(berries = 2, gathering = 1), resolved.player)
    }

    @Test
    fun theRewardIsClampedToOneToFourBerries() {
        // A roll of 7 is cut to 4, and a roll of 0 is raised to 1.
        assertEquals(4, GameRules.resolveDueActivity(running, 61_000, 7).pendingResult!!.berries)
        assertEquals(1, GameRules.resolveDueActivity(running, 61_000, 0).pendingResult!!.berries)
    }

    @Test
    fun aNegativeIdHashStillPicksOneOfTheThreeTexts() {
        // This id's hash is Int.MIN_VALUE: masked to 0, where a plain remainder would give -2.
        val result = GameRules.resolveDueActivity(running, 61_000, 2, "polygenelubricants").pendingResult!!
        assertEquals(0, result.textVariant)
    }

    @Test
    fun aSaveRoundTrips() {
        val state = GameState(
            player.copy(gold = 3, gathering = 4, berries = 7, attributes = Attributes(strength = 9, presence = 1)),
            ActiveActivity(startedAt = 1_000, endsAt = 61_000),
            ActivityResult("r", berries = 3, textVariant = 2),
            SkinId.PEACH,
            SurfaceEffect.AURORA,
        )
        // Every field has a non-default value, so a lost or misread field would break the
        // equality.
        assertEquals(state, GameState.fromJsonString(state.toJsonString()))
    }

    @Test
    fun aBlankNameRejectsTheSaveAndABlankIdOnlyTheResult() {
        // A blank name, or no player at all, rejects the whole save.
        assertNull(GameState.fromJsonString(save(player = """{"name": "  "}""")))
        assertNull(GameState.fromJsonString("""{"skin": "peach"}"""))

        // An empty id drops only the pending result, and the player still loads.
        val loaded = GameState.fromJsonString(save(result = """{"id": "", "berries": 2}"""))!!
        assertNull(loaded.pendingResult)
        assertEquals(PlayerState(name = "Alrik"), loaded.player)
    }

    @Test
    fun missingFieldsFallBackToTheirDefaults() {
        val loaded = GameState.fromJsonString(save(player = """{"name": "Alrik", "attributes": {"strength": 8}}"""))!!
        assertEquals(PlayerState(name = "Alrik", attributes = Attributes(strength = 8)), loaded.player)
        // The 1..4 clamp also holds when loading, so 9 becomes 4.
        assertEquals(4, ActivityResult.fromJson(JSONObject("""{"id": "r", "berries": 9}"""))!!.berries)
    }

    @Test
    fun theEndTimeIsCappedAtOneMinuteAndABrokenActivityIsDropped() {
        // endsAt 301_000 is 300 s after the start; loading caps it to startedAt + 60_000 = 61_000.
        val capped = GameState.fromJsonString(save(activity = """{"startedAt": 1000, "endsAt": 301000}"""))!!
        assertEquals(ActiveActivity(startedAt = 1_000, endsAt = 61_000), capped.activeActivity)
        // A zero start, or an end before the start, makes fromJson return null.
        assertNull(ActiveActivity.fromJson(JSONObject("""{"startedAt": 0, "endsAt": 1000}""")))
        assertNull(ActiveActivity.fromJson(JSONObject("""{"startedAt": 5000, "endsAt": 4000}""")))
    }

    @Test
    fun anUnknownSkinOrEffectFallsBackToTheDefault() {
        // Unknown names load as MARA_ROSE and NONE instead of failing the load.
        val loaded = GameState.fromJsonString(save(extra = """"skin": "neon", "surfaceEffect": "sparkle""""))!!
        assertEquals(SkinId.MARA_ROSE, loaded.skin)
        assertEquals(SurfaceEffect.NONE, loaded.surfaceEffect)
    }

    @Test
    fun aCorruptOrBlankSaveCountsAsNone() {
        // Null, empty, blank, truncated JSON and a top-level array all load as no save.
        listOf(null, "", "   ", "{\"player\": {\"name\": \"Alrik\"", "[1, 2]").forEach {
            assertNull(GameState.fromJsonString(it))
        }
    }

    /**
     * Joins the present entries with ", " inside braces; extra is raw key-value text inserted
     * unchanged.
     */
    private fun save(
        player: String = """{"name": "Alrik"}""",
        activity: String? = null,
        result: String? = null,
        extra: String? = null,
    ) = listOfNotNull(
        """"player": $player""",
        activity?.let { """"activeActivity": $it""" },
        result?.let { """"pendingResult": $it""" },
        extra,
    ).joinToString(", ", "{", "}")
}
