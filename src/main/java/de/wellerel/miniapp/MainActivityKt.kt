package de.wellerel.miniapp

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay

@Composable
private fun AppHeader(effect: SurfaceEffect, onOpenSettings: () -> Unit) {
    val colors = WellerelTheme.colors
    // Seeded with the current time so the clock shows before the effect's first tick. "HH:mm" is
    // 24-hour with leading zeros, for example 09:05.
    var clock by remember { mutableStateOf(LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"))) }
    // Refreshes the header clock every 30 seconds.
    LaunchedEffect(Unit) {
        while (true) {
            clock = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"))
            // With a 30-second wait, a minute change can show up to 30 seconds late. The loop ends
            // when the header leaves composition, because delay is where the coroutine is
            // cancelled.
            delay(30_000)
        }
    }
    // The status bar inset is applied before height, so the row is that inset plus 68dp. The
    // vertical padding leaves 52dp for the content.
    Row(
        Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(68.dp)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // This text and the settings text both take weight 1f, so they get equal widths and the
        // title stays centred.
        Text(
            clock,
            Modifier.weight(1f),
            color = colors.text,
            fontSize = 16.sp,
            fontFamily = FontFamily.Serif,
        )
        EffectSurface(effect, radius = 22.dp, background = colors.raised) {
            Text(
                "Wellerel",
                Modifier.padding(horizontal = 26.dp, vertical = 9.dp),
                color = colors.text,
                fontSize = 18.sp,
                fontFamily = FontFamily.Serif,
                letterSpacing = 1.1.sp,
            )
        }
        Text(
            "Anpassen",
            Modifier
                .weight(1f)
                .clickable(onClick = onOpenSettings),
            color = colors.muted,
            fontSize = 14.sp,
            fontFamily = FontFamily.Serif,
            textAlign = TextAlign.End,
        )
    }
}

@Composable
private fun BottomNavigation(
    effect: SurfaceEffect,
    selected: GameTab,
    onSelect: (GameTab) -> Unit,
) {
    val colors = WellerelTheme.colors
    Box(
        Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        EffectSurface(
            effect,
            modifier = Modifier
                .fillMaxWidth()
                .height(66.dp),
            radius = 24.dp,
            background = colors.header,
        ) {
            NavigationTabs(selected, colors, onSelect)
        }
    }
}
