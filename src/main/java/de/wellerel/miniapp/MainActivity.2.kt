package de.wellerel.miniapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.text.take

// Attribute section of the new-game screen: the name field, the remaining-points line
// and one allocator row per attribute, followed by the reset button.

@Composable
fun BoxScope.NewGameAttributesSection(colors: AppPalette, name: MutableState<String>, remaining: Int, values: SnapshotStateMap<String, Int>) {
    Column(
        modifier = Modifier.padding(18.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Landstreicher", color = colors.accent, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        // take(24) also truncates pasted text, keeping the first 24 characters.
        OutlinedTextField(
            value = name.value,
            onValueChange = { name.value = it.take(24) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Name") },
            singleLine = true
        )
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text("Grundattribute", color = colors.text, fontWeight = FontWeight.SemiBold)
            // Accent colour signals that all points are spent.
            Text("$remaining Punkte frei", color = if (remaining == 0) colors.accent else colors.muted)
        }
        // A key missing from values shows and increments from 5. Increase is allowed only while
        // remaining > 0; remaining comes from the caller, so it must drop as values rise.
        attributeDefinitions.forEach { attribute ->
            AttributeAllocatorRow(
                label = attribute.label,
                value = values[attribute.key] ?: 5,
                canIncrease = remaining > 0,
                onIncrease = { values[attribute.key] = (values[attribute.key] ?: 5) + 1 }
            )
        }
        // Writes 5 for every defined key, which also fills any missing ones.
        OutlinedButton(onClick = { attributeDefinitions.forEach { values[it.key] = 5 } }, modifier = Modifier.fillMaxWidth()) {
            Text("Zurücksetzen")
        }
    }
}

/**
 * getValue throws NoSuchElementException for a missing key, unlike the rows' fallback of 5, so all
 * seven keys must be in values before this runs. Arguments are positional and must follow the
 * Attributes constructor order.
 */
private fun NewGameAttributesCreate(onCreate: (String, Attributes) -> Unit, values: SnapshotStateMap<String, Int>, name: MutableState<String>) {
    onCreate(
        name.value,
        Attributes(
            values.getValue("strength"),
            values.getValue("dexterity"),
            values.getValue("toughness"),
            values.getValue("perception"),
            values.getValue("intellect"),
            values.getValue("willpower"),
            values.getValue("presence")
        )
    )
}
