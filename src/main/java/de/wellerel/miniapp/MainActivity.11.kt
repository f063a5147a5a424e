package de.wellerel.miniapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private fun LazyListScope.settingsDescriptionItem(colors: AppPalette) {
    item {
        Text(
            text = "Farben und Material sind unabhängig voneinander. Helle Skins verwenden dunkle Schrift, dunkle Skins helle Schrift.",
            color = colors.muted,
            fontSize = 14.sp,
            lineHeight = 20.sp
        )
    }
}

/**
 * The confirmation flag is owned by the caller, so an open prompt stays open across recompositions
 * of this item for as long as the caller keeps that state.
 */
private fun LazyListScope.settingsDeleteItem(
    colors: AppPalette,
    game: GameState,
    confirmDelete: MutableState<Boolean>,
    onDeleteSave: () -> Unit
) {
    item {
        Spacer(Modifier.height(14.dp))
        // The delete button is replaced by an inline confirmation until it is confirmed or cancelled.
        if (!confirmDelete.value) {
            OutlinedButton(
                onClick = { confirmDelete.value = true },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = colors.danger)
            ) { Text("Speicher löschen") }
        } else {
            EffectSurface(
                game.surfaceEffect,
                Modifier.fillMaxWidth(),
                color = colors.raised
            ) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("Spielstand wirklich löschen?", color = colors.text, fontWeight = FontWeight.SemiBold)
                    Text("Charakter, Inventar und Fortschritt werden dauerhaft entfernt.", color = colors.muted, fontSize = 14.sp)
                    // Equal weights split the row evenly, so cancel and delete are the same width.
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Cancelling only clears the flag and deletes nothing, which brings back
                        // the single outlined delete button.
                        OutlinedButton(onClick = { confirmDelete.value = false }, modifier = Modifier.weight(1f)) { Text("Abbrechen") }
                        // Confirming only calls onDeleteSave and leaves confirmDelete set, so
                        // closing the prompt afterwards is up to the caller.
                        Button(
                            onClick = onDeleteSave,
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(containerColor = colors.danger, contentColor = Color.White)
                        ) { Text("Löschen") }
                    }
                }
            }
        }
    }
}

/**
 * This reads its colour from WellerelTheme instead of taking an AppPalette parameter like the
 * list items above.
 */
@Composable
private fun SettingHeading(text: String) {
    Text(text, color = WellerelTheme.colors.muted, fontSize = 13.sp, letterSpacing = 1.1.sp)
}
