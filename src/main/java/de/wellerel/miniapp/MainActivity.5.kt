package de.wellerel.miniapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun StatusCard(game: GameState) {
    val colors = WellerelTheme.colors
    EffectSurface(
        game.surfaceEffect,
        Modifier.fillMaxWidth(),
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Bottom,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                ) {
                    Text(
                        game.player.name,
                        color = colors.text,
                        fontSize = 21.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        "Landstreicher · Stufe ${game.player.level}",
                        color = colors.muted,
                        fontSize = 14.sp,
                    )
                }
                // Only whether an activity is active matters here; its value is unused, and the
                // badge is left out when it is null.
                game.activeActivity?.let {
                    Text(
                        "AM SAMMELN",
                        color = colors.accent,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            HorizontalDivider(color = colors.line)
            // SpaceBetween keeps the first and last stats flush with the card edges and spreads
            // the rest evenly.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // LP and Nahrung are shown as current/max values without clamping.
                CompactStat("LP", "${game.player.hp}/${game.player.maxHp}")
                CompactStat("Gold", game.player.gold.toString())
                CompactStat("Nahrung", "${game.player.food}/${game.player.maxFood}")
                CompactStat("Sammeln", game.player.gathering.toString())
            }
        }
    }
}
