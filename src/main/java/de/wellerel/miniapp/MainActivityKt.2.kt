@file:JvmName("MainActivityKt")

package de.wellerel.miniapp

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.ranges.coerceAtLeast

// The two lazy item bodies of the home screen:
// the status or gathering result block under the cutout, and the column of action buttons.

@Composable
private fun LazyItemScope.HomeScreenResultItem(game: GameState, onAcceptResult: () -> Unit) {
    // Taller box when a gathering result card has to fit below the cutout
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(if (game.pendingResult == null) 390.dp else 530.dp),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The cutout takes 350 dp from the top, leaving 40 dp of the outer box below it (390 −
        // 350) for the status card, or 180 dp (530 − 350) for the result card.
        Image(
            painter = painterResource(R.drawable.landstreicher_cutout),
            contentDescription = "Landstreicher",
            modifier = Modifier
                .height(350.dp)
                .fillMaxWidth(0.94f),
            contentScale = ContentScale.Fit,
        )
        // A pending result replaces the status card until it is accepted.
        if (game.pendingResult == null) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth(),
            ) {
                StatusCard(game)
            }
        } else {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth(),
            ) {
                GatheringResultCard(game.pendingResult, game.surfaceEffect, onAcceptResult)
            }
        }
    }
}

@Composable
private fun LazyItemScope.HomeScreenActionsItem(
    game: GameState,
    onStartGathering: () -> Unit,
    onOpenVillage: () -> Unit,
    onOpenMap: () -> Unit,
    onOpenCharacter: () -> Unit,
    colors: AppPalette,
    now: Long,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        val activeActivity = game.activeActivity
        // Clamped at zero so an activity past its end time shows no negative countdown; null while
        // nothing is running, e.g. endsAt 1000 and now 1500 give 0.
        val remaining = activeActivity?.let { (it.endsAt - now).coerceAtLeast(0L) }
        // The gathering button is enabled only when no activity runs, and its label switches to
        // the remaining time meanwhile.
        ActionButton(
            if (remaining != null) "Du sammelst im Wald \u00b7 " + formatRemaining(remaining)
            else "Im Wald sammeln \u00b7 1 Minute",
            activeActivity == null,
            game.surfaceEffect,
            onStartGathering,
        )
        ActionButton("Ins Dorf gehen", true, game.surfaceEffect, onOpenVillage)
        ActionButton("Karte ansehen", true, game.surfaceEffect, onOpenMap)
        ActionButton("Charakter ansehen", true, game.surfaceEffect, onOpenCharacter)
        // Shown only while gathering is in progress.
        if (activeActivity != null) {
            Text(
                text = "Du sammelst im Wald. Du kannst die App schlie\u00dfen und sp\u00e4ter zur\u00fcckkehren.",
                color = colors.muted,
                fontSize = 14.sp,
            )
        }
    }
}
