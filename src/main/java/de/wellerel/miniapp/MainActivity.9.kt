package de.wellerel.miniapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import kotlin.Pair

// Character stat rows inside the effect surface, separated by dividers.
@Composable
private fun BoxScope.CharacterScreen(rows: List<Pair<String, Int>>) {
    Column(
        modifier = Modifier.padding(horizontal = 18.dp, vertical = 8.dp),
    ) {
        rows.forEachIndexed { index, (label, value) ->
            LabeledValue(label, value.toString())
            // Dividers go only between rows, so none follows the last one. An empty list draws
            // nothing, and a single row gets no divider.
            if (index < rows.lastIndex) {
                HorizontalDivider(color = WellerelTheme.colors.line)
            }
        }
    }
}

@Composable
private fun LabeledValue(label: String, value: String) {
    val colors = WellerelTheme.colors
    // SpaceBetween pins the label to the left edge and the value to the right. Top alignment keeps
    // both on the first line when either one wraps.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, color = colors.muted, fontSize = 15.sp)
        Text(
            value,
            color = colors.text,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

@Composable
private fun PlaceholderScreen(title: String) {
    Column(Modifier.fillMaxSize().padding(18.dp)) {
        ScreenTitle(title, "Sp\u00e4terer Bereich")
        Spacer(Modifier.height(20.dp))
        EmptyState("Noch nicht verf\u00fcgbar")
    }
}

/**
 * The two Texts have no container of their own, so the caller's layout arranges them. In
 * PlaceholderScreen, the Column stacks them.
 */
@Composable
private fun ScreenTitle(title: String, subtitle: String) {
    val colors = WellerelTheme.colors
    Text(
        title,
        color = colors.text,
        fontSize = 25.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.Serif,
    )
    Text(subtitle, color = colors.muted, fontSize = 14.sp)
}
