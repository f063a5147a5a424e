/*
 * Wraps the platform alarm and notification services for a task's lifecycle. schedule and cancel
 * share one broadcast PendingIntent aimed at ActivityAlarmReceiver, and showGatheringFinished
 * posts a notification that reopens MainActivity. The alarm intent always has the same request
 * code, action and target, so each schedule call replaces any earlier alarm and cancel removes it.
 * The channel is created on every post, so callers need not create it first.
 */
package de.wellerel.miniapp

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

object ActivityNotifications {
    const val CHANNEL_ID = "activity_results"
    const val ACTION_OPEN_RESULT = "de.wellerel.miniapp.OPEN_RESULT"
    const val ACTION_FINISH_ACTIVITY = "de.wellerel.miniapp.FINISH_ACTIVITY"

    private const val ALARM_REQUEST = 4101
    private const val NOTIFICATION_ID = 4102

    /**
     * Safe to call repeatedly, because the platform keeps an existing channel with the same ID
     * rather than adding a second one.
     */
    fun createChannel(context: Context) {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Abgeschlossene Tätigkeiten",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "Benachrichtigt dich, wenn eine Tätigkeit abgeschlossen ist."
        }
        context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }

    fun schedule(context: Context, endsAt: Long) {
        val alarmManager = context.getSystemService(AlarmManager::class.java)
        val pendingIntent = alarmIntent(context)

        // Moderne Android-Versionen dürfen exakte Alarme einschränken.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            try {
                // RTC_WAKEUP compares endsAt with wall-clock time and wakes the device, and the
                // alarm is allowed to fire during Doze.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, endsAt, pendingIntent)
                return
            } catch (_: SecurityException) {
                // Fällt zurück auf einen ungenauen, aber erlaubten Alarm.
            }
        }
        // Reached when exact alarms are not permitted or were refused. Delivery may then come
        // later than endsAt, which the receiver tolerates by checking the time again.
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, endsAt, pendingIntent)
    }

    fun cancel(context: Context) {
        context.getSystemService(AlarmManager::class.java).cancel(alarmIntent(context))
    }

    fun showGatheringFinished(context: Context) {
        createChannel(context)
        // From Android 13 on, posting needs the runtime POST_NOTIFICATIONS permission. Without it
        // the method returns silently and nothing is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        val intent = Intent(context, MainActivity::class.java).apply {
            action = ACTION_OPEN_RESULT
            // With SINGLE_TOP, an already running MainActivity at the top receives this intent
            // instead of a new instance being stacked.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val pendingIntent = PendingIntent.getActivity(
            context,
            NOTIFICATION_ID,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val text = "Du bist aus dem Wald zurück. Tippe hier, um deine Auswertung anzusehen."
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("Sammeln abgeschlossen")
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()

        // Reusing NOTIFICATION_ID means a later completion replaces the earlier notification
        // instead of adding another.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
    }

    private fun alarmIntent(context: Context): PendingIntent {
        val intent = Intent(context, ActivityAlarmReceiver::class.java).apply {
            action = ACTION_FINISH_ACTIVITY
        }
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code and refreshes its
        // extras. FLAG_IMMUTABLE is required when targeting Android 12 or newer.
        return PendingIntent.getBroadcast(
            context,
            ALARM_REQUEST,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
