/*
 * Handles the end-of-task alarm off the main thread. It reads the stored game state, resolves a
 * due task through the repository and posts the completion notification, or re-arms the alarm if
 * it fired early. goAsync keeps the broadcast alive until the coroutine finishes.
 */
package de.wellerel.miniapp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ActivityAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val pendingResult = goAsync()
        val appContext = context.applicationContext

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val repository = GameRepository(appContext)
                val before = repository.read()
                // With no active task, a stored pendingResult alone still triggers the
                // notification before the coroutine returns.
                val activity = before?.activeActivity ?: run {
                    if (before?.pendingResult != null) {
                        ActivityNotifications.showGatheringFinished(appContext)
                    }
                    return@launch
                }

                val now = System.currentTimeMillis()
                if (now >= activity.endsAt) {
                    val resolved = repository.loadResolved(now)
                    if (resolved?.pendingResult != null) {
                        ActivityNotifications.showGatheringFinished(appContext)
                    }
                } else {
                    // Falls der Wecker früher als erwartet ankommt, sicher neu setzen.
                    ActivityNotifications.schedule(appContext, activity.endsAt)
                }
            } finally {
                // Runs in finally, so the broadcast is released on the early return and when
                // reading or resolving throws.
                pendingResult.finish()
            }
        }
    }
}
