package de.wellerel.miniapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

// Three berries of fading alpha and a stem, placed relative to the canvas size.
private fun DrawScope.berryIcon(accent: Color) {
    // Scaling by the shorter side keeps the berries round and inside non-square canvases. On a
    // 100×60 canvas the radius is 10.2.
    val radius = size.minDimension * 0.17f
    // The lower berries sit 0.24 of the width apart, which is less than two radii on a square
    // canvas (24 vs 34 at size 100), so they overlap.
    drawCircle(accent, radius, Offset(size.width * 0.38f, size.height * 0.58f))
    drawCircle(accent.copy(alpha = 0.82f), radius, Offset(size.width * 0.62f, size.height * 0.58f))
    drawCircle(accent.copy(alpha = 0.68f), radius, Offset(size.width * 0.5f, size.height * 0.38f))
    // The stem starts at 0.24 of the height, inside the top berry, whose top edge lies at 0.21 on
    // a square canvas.
    drawLine(
        accent.copy(alpha = 0.7f),
        Offset(size.width * 0.5f, size.height * 0.24f),
        Offset(size.width * 0.64f, size.height * 0.08f),
        strokeWidth = 3f
    )
}

@Composable
private fun CharacterScreen(game: GameState) {
    val p = game.player
    // The order of this list sets the order of the attribute rows below.
    val rows = listOf(
        "Stärke" to p.attributes.strength,
        "Geschick" to p.attributes.dexterity,
        "Zähigkeit" to p.attributes.toughness,
        "Wahrnehmung" to p.attributes.perception,
        "Verstand" to p.attributes.intellect,
        "Willenskraft" to p.attributes.willpower,
        "Auftreten" to p.attributes.presence
    )
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(18.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item { ScreenTitle(p.name, "Landstreicher · Stufe ${p.level}") }
        item {
            EffectSurface(
                effect = game.surfaceEffect,
                modifier = Modifier.fillMaxWidth()
            ) {
                Column(
                    modifier = Modifier.padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    LabeledValue("LP", "${p.hp}/${p.maxHp}")
                    LabeledValue("Gold", p.gold.toString())
                    LabeledValue("Nahrung", "${p.food}/${p.maxFood}")
                    LabeledValue("Sammeln", p.gathering.toString())
                }
            }
        }
        item {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                // The preview keeps a fixed 350×532 dp size whatever the screen width.
                DllsatzPreview(
                    modifier = Modifier
                        .width(350.dp)
                        .height(532.dp)
                )
            }
        }
        item {
            // Both cards take the same game.surfaceEffect, so they render alike.
            EffectSurface(
                effect = game.surfaceEffect,
                modifier = Modifier.fillMaxWidth()
            ) {
                Column(
                    modifier = Modifier.padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    rows.forEach { (name, value) -> LabeledValue(name, value.toString()) }
                }
            }
        }
    }
}
