package de.wellerel.miniapp

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Declaration order sets the left-to-right order of the bottom bar, and each label is the text
 * shown for that tab.
 */
enum class GameTab(val label: String) {
    Map("Karte"),
    Village("Dorf"),
    Gathering("Sammeln"),
    Character("Hero"),
    Skills("Skills"),
}

@Composable
private fun BottomNavigation(selected: GameTab, onSelect: (GameTab) -> Unit, colors: AppPalette) {
    // Background and border come before navigationBarsPadding, so the dark fill reaches under the
    // system navigation bar while the tabs sit above it.
    EffectSurface(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xF80B1111))
            .border(1.dp, colors.line)
            .navigationBarsPadding()
            .padding(horizontal = 8.dp, vertical = 6.dp),
    ) {
        Row(modifier = Modifier.fillMaxSize().padding(horizontal = 5.dp), verticalAlignment = Alignment.CenterVertically) {
            // Every entry gets an equal weight(1f) share of the width, so each added tab narrows
            // all the others.
            GameTab.entries.forEach { tab ->
                val active = tab == selected
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .padding(vertical = 6.dp)
                        .clip(RoundedCornerShape(17.dp))
                        .background(if (active) colors.raised else Color.Transparent)
                        .clickable { onSelect(tab) },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        tab.label,
                        maxLines = 1,
                        overflow = TextOverflow.Clip,
                        color = if (active) colors.text else colors.muted,
                        fontFamily = FontFamily.Serif,
                        fontSize = 12.sp,
                    )
                }
            }
        }
    }
}

@Composable
private fun HomeScreen(
    game: GameState,
    now: Long,
    onStartGathering: () -> Unit,
    onAcceptResult: () -> Unit,
    onOpenVillage: () -> Unit,
    onOpenMap: () -> Unit,
    onOpenCharacter: () -> Unit,
) {
    val colors = WellerelTheme.colors
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The status entry is always first, with or without the action entries below it.
        item { HomeStatusItem(game = game, onAcceptResult = onAcceptResult) }
        // The action entries are only offered while no result is waiting to be accepted
        if (game.pendingResult == null) {
            item { HomeActionsItem(game = game, onStartGathering = onStartGathering, onOpenVillage = onOpenVillage, onOpenMap = onOpenMap, onOpenCharacter = onOpenCharacter, colors = colors, now = now) }
        }
    }
}

/**
 * Values may be null, so get() returning null does not show whether a key is missing.
 */
val svgIconCache = mutableStateMapOf<String, ImageBitmap?>()
