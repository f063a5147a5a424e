package de.wellerel.miniapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The fixed 150 dp height keeps the placeholder the same size whatever the text length, with the
 * text centered inside it.
 */
@Composable
private fun EmptyState(text: String) {
    val colors = WellerelTheme.colors
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(150.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = colors.muted, fontSize = 15.sp)
    }
}

/**
 * Shows the result of a finished gathering run. onAccept is called only from the button at the
 * bottom.
 */
@Composable
private fun GatheringResultCard(
    result: ActivityResult,
    effect: SurfaceEffect,
    onAccept: () -> Unit,
) {
    val colors = WellerelTheme.colors
    // With three variants and the clamping below, a textVariant of 7 shows the third text and -2
    // shows the first.
    val messageVariants = listOf(
        "Du bist durch den Wald gegangen und hast zwischen den Sträuchern ein paar reife Waldbeeren gefunden. Dabei ist nichts weiter passiert.",
        "Du hast unter feuchtem Laub und dichtem Geäst einen kleinen Bestand reifer Waldbeeren entdeckt. Der Wald blieb ruhig und du konntest ungestört sammeln.",
        "Am Rand eines stillen Waldpfads hast du einige dunkle Waldbeeren gesammelt. Auf deinem Weg ist dir nichts Ungewöhnliches begegnet.",
    )
    // Variante nach textVariant wählen, auf gültige Indizes begrenzt
    val successMessage = messageVariants[result.textVariant.coerceIn(messageVariants.indices)]
    EffectSurface(effect, modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                "Sammeln abgeschlossen",
                color = colors.text,
                fontSize = 24.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontFamily.Serif,
            )
            Text(
                successMessage,
                color = colors.text,
                fontSize = 16.sp,
                lineHeight = 24.sp,
            )
            Text(
                "Du hast dazugelernt und bist etwas besser im Sammeln geworden.",
                color = colors.text,
                fontSize = 16.sp,
                lineHeight = 24.sp,
            )
            HorizontalDivider(color = colors.line)
            Text(
                "GEFUNDENE GEGENSTÄNDE",
                color = colors.muted,
                fontSize = 12.sp,
                letterSpacing = 1.2.sp,
            )
            // The count is printed exactly as given, so zero berries still appears as "0×
            // Waldbeeren".
            Text(
                "${result.berries}× Waldbeeren",
                color = colors.text,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                "VERBESSERTE FÄHIGKEITEN",
                color = colors.muted,
                fontSize = 12.sp,
                letterSpacing = 1.2.sp,
            )
            Text(
                "Sammeln +${result.gatheringIncrease}",
                color = colors.text,
                fontWeight = FontWeight.SemiBold,
            )
            // The button is always enabled and uses the same effect as the surrounding surface.
            ActionButton("Akzeptieren", enabled = true, effect = effect, onClick = onAccept)
        }
    }
}
