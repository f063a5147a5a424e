package de.wellerel.miniapp

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Content of one effect choice card, drawn inside its surface box.
@Composable
private fun BoxScope.EffectChoiceContent(selected: Boolean, colors: AppPalette, effect: SurfaceEffect, description: String) {
    // Vertical centering lines the badge up with the two-line text block.
    Row(Modifier.fillMaxWidth().padding(15.dp), verticalAlignment = Alignment.CenterVertically) {
        // Weight 1 gives the text column all width left over, pushing the badge to the right edge.
        Column(Modifier.weight(1f)) {
            Text(effect.label, color = colors.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text(description, color = colors.muted, fontSize = 12.sp)
        }
        // The badge appears only when selected, so unselected cards give the full row width to the
        // text.
        if (selected) Text("AKTIV", color = colors.accent, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}
