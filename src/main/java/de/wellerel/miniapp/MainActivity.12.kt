package de.wellerel.miniapp

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun ThemeChoice(skin: SkinId, selected: Boolean, onClick: () -> Unit) {
    val colors = WellerelTheme.colors
    val preview = paletteFor(skin)
    // Clip comes before background and clickable so both the fill and the ripple follow the
    // rounded corners. Padding comes after clickable, so the padded area is tappable too.
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(14.dp)).background(
                if (selected) colors.raised else Color.Transparent,
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Canvas(Modifier.size(30.dp)) {
            drawCircle(preview.appStart)
            // Accent dot has a radius of a quarter of the shorter side and sits toward the lower
            // right. On the 30dp canvas that is a 7.5dp radius centred at (21dp, 21dp), so it
            // overlaps the base circle's edge.
            drawCircle(preview.accent, size.minDimension * 0.25f, Offset(size.width * 0.7f, size.height * 0.7f))
            // Ring uses the default full radius, drawn over both fills. Stroke widths are raw
            // pixels, not dp.
            drawCircle(
                if (selected) {
                    colors.accent
                } else {
                    colors.line
                },
                style = Stroke(if (selected) 3.5f else 2f),
            )
        }
        Spacer(Modifier.width(12.dp))
        // Weight takes the free width, pushing the "AKTIV" tag to the end.
        Text(skin.label, Modifier.weight(1f), color = colors.text, fontSize = 15.sp)
        if (selected) {
            Text(
                text = "AKTIV",
                color = colors.accent,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

@Composable
private fun EffectChoice(effect: SurfaceEffect, selected: Boolean, onClick: () -> Unit) {
    val colors = WellerelTheme.colors
    // Exhaustive `when` over the enum, so a new SurfaceEffect will not compile until it gets a
    // description here.
    val description = when (effect) {
        SurfaceEffect.NONE -> "Ruhige, unveränderte Flächen"
        SurfaceEffect.METALLIC -> "Langsam wanderndes Metalllicht"
        SurfaceEffect.METALLIC_BORDER -> "Mehrfarbig reflektierender Metallrand"
        SurfaceEffect.PEARL -> "Sanft wechselnder Perlmuttschimmer"
        SurfaceEffect.SOFT_GLOW -> "Theme-Fläche pulsiert bis in weißes Licht"
        SurfaceEffect.BORDER_GLOW -> "Theme-Rand atmet von Akzentfarbe bis Weiß"
        SurfaceEffect.HOLO_FOIL -> "Spektrale Folie mit wanderndem Holo-Licht"
        SurfaceEffect.AURORA -> "Fließende Lichtbänder in Cyan und Violett"
        SurfaceEffect.LIQUID_LIGHT -> "Bewegte Lichtbrechung wie auf Wasser"
        SurfaceEffect.PRISMATIC_BORDER -> "Wanderndes Spektrum entlang des ganzen Randes"
        SurfaceEffect.FROSTED_GLASS -> "Transluzente, vereiste Glasfläche"
    }
    EffectSurface(
        effect = effect,
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp))
            .clickable(onClick = onClick),
        background = if (selected) colors.raised else colors.surface
    ) {
        Row(
            Modifier.fillMaxWidth().heightIn(min = 72.dp).padding(16.dp, 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                Text(effect.label, color = colors.text, fontWeight = FontWeight.SemiBold)
                Text(description, color = colors.muted, fontSize = 12.sp)
            }
            if (selected) Text("AN", color = colors.accent, fontWeight = FontWeight.Bold)
        }
    }
}
