/*
 * Models one running task as start and end times in epoch milliseconds, plus type and status
 * strings, and converts it to and from a JSONObject for storage. Reading it back clamps the end
 * time and rejects entries with missing or inverted times.
 */
package de.wellerel.miniapp

import org.json.JSONObject

/**
 * Beschreibung einer laufenden Tätigkeit (Waldsammeln).
 * Endzeit und Status werden als JSON gespeichert.
 */
data class ActiveActivity(
    val type: String = "FOREST_GATHERING",
    val startedAt: Long,
    val endsAt: Long,
    val status: String = "RUNNING"
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("type", type)
        put("startedAt", startedAt)
        put("endsAt", endsAt)
        put("status", status)
    }

    companion object {
        fun fromJson(json: JSONObject?): ActiveActivity? {
            if (json == null) return null
            val activity = ActiveActivity(
                type = json.optString("type", "FOREST_GATHERING"),
                startedAt = json.optLong("startedAt", 0L),
                // Die Dauer ist auf höchstens eine Minute begrenzt.
                endsAt = json.optLong("endsAt", 0L)
                    .coerceAtMost(json.optLong("startedAt", 0L) + ACTIVITY_DURATION_MS),
                status = json.optString("status", "RUNNING")
            )
            // A missing startedAt defaults to 0 and is rejected here. The clamp can only lower
            // endsAt, so startedAt 1000 with endsAt 900 still yields null.
            return activity.takeIf { it.startedAt > 0L && it.endsAt >= it.startedAt }
        }
    }
}
