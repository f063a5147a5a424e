package de.wellerel.miniapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun SettingsScreen(
    game: GameState, onDismiss: () -> Unit,
    onSelectSkin: (SkinId) -> Unit, onSelectEffect: (SurfaceEffect) -> Unit, onDeleteSave: () -> Unit,
) {
    // Held here rather than inside DeleteSaveRow, so the pending confirmation is not lost when
    // that lazy item scrolls off screen and leaves composition. It still resets to false whenever
    // this screen itself leaves composition.
    var confirmDelete by remember { mutableStateOf(false) }
    val colors = WellerelTheme.colors
    // The bar paddings keep the header and last row clear of the system status and navigation
    // bars.
    Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().padding(horizontal = 16.dp)) {
        Row(Modifier.fillMaxWidth().height(64.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Oberfläche", Modifier.weight(1f), color = colors.text, fontFamily = FontFamily.Serif, fontSize = 25.sp)
            TextButton(onDismiss) { Text("Fertig", color = WellerelTheme.colors.text, fontFamily = FontFamily.Serif) }
        }
        HorizontalDivider(color = colors.line)
        // The weight gives the list only the height left below the 64 dp header and divider, so it
        // scrolls instead of pushing past the screen.
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                Label(
                    "Stimmung",
                    colors,
                )
            }
            item {
                SkinHint(WellerelTheme.colors)
            }
            // Dark skins are listed first, the light ones follow under their own label.
            items(
                SkinId.entries
                    .filter { paletteFor(it).isDark },
            ) { skin -> AppearanceChoice(skin, game, onSelectSkin) }

            item { Label("Held in der Stube", WellerelTheme.colors) }

            // This filter is the exact complement of the dark one above, so every SkinId appears
            // exactly once across the two lists.
            items(
                SkinId.entries.filter { !paletteFor(it).isDark },
            ) { skin -> AppearanceChoice(skin, game, onSelectSkin) }

            item {
                Label(
                    "Effekt",
                    WellerelTheme.colors,
                )
            }
            // One row per SurfaceEffect entry in declaration order, so a new entry shows up here
            // without changes.
            items(
                SurfaceEffect.entries,
            ) { effect -> EffectChoice(effect, game, onSelectEffect) }

            item {
                DeleteSaveRow(
                    colors = colors,
                    game = game,
                    confirmDelete = confirmDelete,
                    onConfirmDeleteChange = { confirmDelete = it },
                    onDelete = onDeleteSave,
                )
            }
        }
    }
}
