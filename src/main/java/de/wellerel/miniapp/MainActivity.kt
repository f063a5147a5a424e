package de.wellerel.miniapp

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * This is the starting value of each attribute. Changing it also changes the baseline that
 * spentExtra subtracts.
 */
private const val BasePoints = 5

/**
 * The list order sets the row order on screen. The keys are the map keys that are handed to
 * Attributes.from.
 */
private val attributeDefinitions = listOf(
    AttributeDefinition("strength", "Stärke"),
    AttributeDefinition("dexterity", "Geschick"),
    AttributeDefinition("toughness", "Zähigkeit"),
    AttributeDefinition("perception", "Wahrnehmung"),
    AttributeDefinition("intellect", "Verstand"),
    AttributeDefinition("willpower", "Willenskraft"),
    AttributeDefinition("presence", "Auftreten")
)

@Composable
private fun LoadingScreen() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(color = WellerelTheme.colors.accent)
    }
}

@Composable
private fun NewGameScreen(onCreate: (String, Attributes) -> Unit) {
    val colors = WellerelTheme.colors
    var name by remember { mutableStateOf("") }
    // Every key is seeded with BasePoints before the first frame, so the `?: BasePoints` fallbacks
    // apply only to keys missing from the map. The map survives recomposition, but it is reset if
    // this screen leaves the composition.
    val values = remember {
        mutableStateMapOf<String, Int>().apply {
            attributeDefinitions.forEach { put(it.key, BasePoints) }
        }
    }
    // The extra points are measured against the starting total of seven attributes at BasePoints
    // each, 35. For example, raising one attribute to 7 and lowering another to 4 gives a sum of
    // 36, so spentExtra is 1 and remaining is 4. Lowering an attribute below BasePoints gives
    // points back, so remaining can go above 5.
    val spentExtra = values.values.sum() - (attributeDefinitions.size * BasePoints)
    // The budget of 5 has to match the number in the heading text below.
    val remaining = 5 - spentExtra

    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "WELLEREL",
            color = colors.text,
            fontSize = 26.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = FontFamily.Serif,
            letterSpacing = 2.4.sp
        )
        Text(
            text = "Neuer Spielstand",
            color = colors.muted,
            fontSize = 15.sp
        )
        Spacer(Modifier.height(12.dp))
        Image(
            painter = painterResource(R.drawable.landstreicher_cutout),
            contentDescription = "Gezeichneter Landstreicher",
            contentScale = ContentScale.Fit,
            modifier = Modifier
                .height(210.dp)
                .fillMaxWidth(0.72f)
        )
        EffectSurface(
            effect = SurfaceEffect.NONE,
            modifier = Modifier.fillMaxWidth(),
        ) {
            androidx.compose.material3.OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                label = { androidx.compose.material3.Text("Charaktername") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(18.dp))
            // The number in this heading is fixed text and does not follow the budget on its own.
            Text(
                text = "5 Zusatzpunkte verteilen",
                color = if (remaining == 0) colors.success else colors.accent,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = "Noch zu vergeben: $remaining",
                color = colors.muted,
                fontSize = 14.sp,
                modifier = Modifier.padding(top = 4.dp, bottom = 12.dp)
            )
            attributeDefinitions.forEach { definition ->
                androidx.compose.foundation.layout.Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = definition.label,
                        color = colors.text,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.weight(1f)
                    )
                    // The floor is 1. The button is disabled there, and coerceAtLeast guards the
                    // value as well.
                    PixelIconButton(
                        colors = colors,
                        icon = PixelIcon.Minus,
                        contentDescription = "Attribut senken",
                        size = 40,
                        iconSize = 30,
                        enabled = values[definition.key] != 1,
                        cornerRadius = 18.dp,
                        onClick = {
                            values[definition.key] =
                                ((values[definition.key] ?: BasePoints) - 1).coerceAtLeast(1)
                        }
                    )
                    Text(
                        text = (values[definition.key] ?: BasePoints).toString(),
                        color = colors.accent,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .width(44.dp)
                            .padding(horizontal = 8.dp),
                        textAlign = TextAlign.Center
                    )
                    // Raising stops when the budget is used up or the value reaches the cap of 10.
                    PixelIconButton(
                        colors = colors,
                        icon = PixelIcon.Plus,
                        contentDescription = "Attribut erhöhen",
                        size = 40,
                        iconSize = 30,
                        enabled = remaining > 0 && values[definition.key] != 10,
                        cornerRadius = 18.dp,
                        onClick = {
                            values[definition.key] =
                                ((values[definition.key] ?: BasePoints) + 1).coerceAtMost(10)
                        }
                    )
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        // Creating the character needs a name that is not blank after trimming and exactly zero
        // remaining points. The name is passed on untrimmed.
        Button(
            onClick = { onCreate(name, Attributes.from(values)) },
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp),
            enabled = name.trim().isNotEmpty() && remaining == 0,
            colors = ButtonDefaults.buttonColors(
                containerColor = colors.accent,
                contentColor = colors.accentInk
            )
        ) {
            Text(
                text = "Zum ersten Wurf",
                fontWeight = FontWeight.Bold
            )
        }
    }
}
