package de.wellerel.miniapp

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.ceil

@Composable
private fun CompactStat(label: String, value: String) {
    val colors = WellerelTheme.colors
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = colors.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Text(label, color = colors.muted, fontSize = 12.sp)
    }
}

@Composable
private fun ActionButton(text: String, enabled: Boolean, effect: SurfaceEffect, onClick: () -> Unit) {
    val colors = WellerelTheme.colors
    // The clip comes before clickable, so the press ripple stays inside the rounded corners. With
    // enabled false, taps are ignored, but the button is still drawn.
    EffectSurface(
        effect = effect,
        modifier = Modifier
            .fillMaxWidth()
            .height(68.dp)
            .clip(RoundedCornerShape(25.dp))
            .clickable(enabled = enabled, onClick = onClick),
        tint = colors.raised,
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 18.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            // The muted text colour is the only visual sign that the button is disabled.
            Text(
                text,
                color = if (enabled) colors.text else colors.muted,
                fontFamily = FontFamily.Serif,
                fontSize = 17.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
            )
        }
    }
}

// Formats a duration as mm:ss, rounding up to whole seconds and never going below zero.
private fun formatRemaining(milliseconds: Long): String {
    // Worked example: 61500 ms becomes 61.5, rounded up to 62 s, giving "01:02"; 1 ms already
    // shows "00:01".
    val seconds = ceil(milliseconds / 1000.0).toLong().coerceAtLeast(0)
    // Minutes are not capped at 59, so 3600 s gives "60:00", and past 99 minutes the field grows
    // beyond two digits.
    return "%02d:%02d".format(seconds / 60, seconds % 60)
}
