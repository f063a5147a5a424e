package de.wellerel.miniapp

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The start, not a test: launches the real MainActivity under Robolectric, waits for its first
 * screen and prints the texts it shows. Run it with the README's start command.
 */
@RunWith(AndroidJUnit4::class)
class StartApp {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val texts = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)
        // Waits up to 10 s for the first composed text.
        compose.waitUntil(10_000) { compose.onAllNodes(texts).fetchSemanticsNodes().isNotEmpty() }
        // The unmerged tree gives each text node separately instead of merged into its parent.
        compose.onAllNodes(texts, useUnmergedTree = true).fetchSemanticsNodes().forEach { node ->
            println(node.config[SemanticsProperties.Text].joinToString(" "))
        }
    }
}
