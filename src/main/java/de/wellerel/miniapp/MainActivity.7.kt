package de.wellerel.miniapp

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun InventoryScreen(game: GameState) {
    val colors = WellerelTheme.colors
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(18.dp)
    ) {
        ScreenTitle("Inventar", "Gesammelte Gegenstände")
        Spacer(Modifier.height(18.dp))
        // Only a count of exactly zero shows the empty state; any other value, including one below
        // zero, shows the berry row with that count.
        if (game.player.berries == 0) {
            EmptyState("Noch nichts gesammelt.")
        } else {
            EffectSurface(effect = game.surfaceEffect, modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    BerryIcon()
                    Spacer(Modifier.width(14.dp))
                    // The weight takes up the leftover width, which keeps the count pinned to the
                    // right edge.
                    Column(Modifier.weight(1f)) {
                        Text("Waldbeeren", color = colors.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                        Text("Nahrung / Sammelgut", color = colors.muted, fontSize = 13.sp)
                    }
                    Text("×${game.player.berries}", color = colors.accent, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

@Composable
private fun BerryIcon() {
    val accent = WellerelTheme.colors.accent
    Canvas(Modifier.size(34.dp)) {
        // The radius is 18% of the shorter side. At 34dp that is about 6.1dp, so the lowest berry
        // (centre y 0.74 × 34 ≈ 25.2dp) still ends inside the canvas at about 31.3dp.
        val r = size.minDimension * 0.18f
        drawCircle(accent, radius = r, center = Offset(size.width * 0.35f, size.height * 0.58f))
        drawCircle(accent, radius = r, center = Offset(size.width * 0.63f, size.height * 0.45f))
        drawCircle(accent, radius = r, center = Offset(size.width * 0.70f, size.height * 0.74f))
        // The stem is drawn last so it sits on top of the berries. Its stroke width is in pixels,
        // so it does not scale with screen density.
        drawLine(Color(0xFF7EE787), Offset(size.width * 0.59f, size.height * 0.28f), Offset(size.width * 0.72f, size.height * 0.18f), strokeWidth = 3.5f, cap = StrokeCap.Round)
    }
}
