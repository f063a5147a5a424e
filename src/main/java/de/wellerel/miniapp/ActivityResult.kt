/*
 * Holds the display data for a finished task and converts it to and from a JSONObject. Reading it
 * back clamps the berry count and drops entries without an id.
 */
package de.wellerel.miniapp

import org.json.JSONObject

/**
 * Anzeigedaten für die Auswertung einer abgeschlossenen Tätigkeit.
 */
data class ActivityResult(
    val id: String,
    val berries: Int,
    val gatheringIncrease: Int = 1,
    val textVariant: Int = 0
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("berries", berries)
        put("gatheringIncrease", gatheringIncrease)
        put("textVariant", textVariant)
    }

    companion object {
        fun fromJson(json: JSONObject?): ActivityResult? {
            if (json == null) return null
            val result = ActivityResult(
                id = json.optString("id"),
                berries = json.optInt("berries", 1).coerceIn(1, 4),
                gatheringIncrease = json.optInt("gatheringIncrease", 1),
                textVariant = json.optInt("textVariant", 0)
            )
            // A missing id becomes an empty string and is rejected. Berries are clamped to 1..4,
            // so 7 becomes 4 and 0 becomes 1.
            return result.takeIf { it.id.isNotBlank() }
        }
    }
}
