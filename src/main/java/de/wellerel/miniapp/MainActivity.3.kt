package de.wellerel.miniapp

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

@Composable
private fun AttributeAllocatorRow(
    label: String,
    value: Int,
    canIncrease: Boolean,
    onIncrease: () -> Unit,
) {
    val colors = WellerelTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 takes the spare width, pushing the value and button to the right edge.
        Text(text = label, modifier = Modifier.weight(1f), color = colors.text, fontSize = 15.sp)
        Text(
            text = value.toString(),
            color = colors.text,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.width(12.dp))
        Button(
            onClick = onIncrease,
            enabled = canIncrease,
            modifier = Modifier.size(44.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = colors.accentStrong,
                contentColor = colors.accentInk,
            ),
            contentPadding = ButtonDefaults.ContentPadding,
        ) { Text("+", fontSize = 18.sp, fontWeight = FontWeight.Bold) }
    }
}

@Composable
fun GameApp(
    uiState: AppUiState,
    onStartGathering: () -> Unit,
    onTick: () -> Unit,
    onDismissResult: () -> Unit,
    onSelectSkin: (SkinId) -> Unit,
    onSelectEffect: (SurfaceEffect) -> Unit,
    onDeleteSave: () -> Unit,
) {
    // Throws IllegalArgumentException when game is null, so this must only be composed once a game
    // is loaded.
    val game = requireNotNull(uiState.game)
    var selectedTab by remember { mutableStateOf(GameTab.HOME) }
    var showSettings by remember { mutableStateOf(false) }
    // Drive the simulation only while an activity is in progress. The loop restarts when
    // the activity's endsAt changes and stops itself once nothing is active.
    val activityEndsAt = game.activeActivity?.endsAt
    // A change of endsAt cancels the running coroutine before a new one starts, so only one tick
    // loop exists at a time; onTick fires at once, then every second.
    LaunchedEffect(activityEndsAt) {
        while (game.activeActivity != null) {
            onTick()
            delay(1_000L)
        }
    }
    // When a result arrives, switch back to the home tab.
    val pendingResult = game.pendingResult
    // Also runs on first composition, so a result already pending at launch selects HOME.
    LaunchedEffect(pendingResult) {
        if (game.pendingResult != null) selectedTab = GameTab.HOME
    }
    if (showSettings) {
        SettingsScreen(
            uiState = game,
            onBack = { showSettings = false },
            onSelectSkin = onSelectSkin,
            onSelectEffect = onSelectEffect,
            onDeleteSave = onDeleteSave,
        )
        // The two effects above are registered before this return, so the one-second tick keeps
        // running while settings are shown.
        return
    }
    Scaffold(
        topBar = {
            GameHeader(
                handle = game.username,
                levelNumber = "LVL ${game.level}",
                onOpenSettings = { showSettings = true },
            )
        },
        bottomBar = { GameBottomBar(selected = selectedTab, onSelect = { selectedTab = it }) },
        containerColor = Color.Transparent,
    ) { padding ->
        if (uiState.identityError != null && uiState.questionsError != null) {
            MessageScreen("Could not load the game state.")
        } else {
            when (selectedTab) {
                // An active activity wins over a pending result; a result with no activity shows
                // only a loading mark beneath the popup.
                GameTab.HOME -> if (game.activeActivity != null) ActivityScreen(game, padding)
                    else if (game.pendingResult != null) Box(
                        Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) { LoadingMark(color = WellerelTheme.colors.accentInk) }
                    else GatherScreen(game, onStartGathering, padding)
                GameTab.HUB -> if (uiState.questionsLoaded) HubScreen(game, padding)
                    else LoadingHub(padding)
                GameTab.WIKI -> if (uiState.questionsLoaded) WikiScreen(game, padding)
                    else LoadingWiki(padding)
                GameTab.BOARDS -> LeaderboardScreen(game, padding)
            }
        }
        // Drawn after the tab content, so the popup overlays whichever tab is showing.
        game.pendingResult?.let { ResultPopup(it, onDismissResult) }
    }
}
