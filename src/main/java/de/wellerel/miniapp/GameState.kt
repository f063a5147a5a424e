/*
 * Converts GameState to and from the JSON string that GameRepository stores. Each nested type
 * writes and reads its own JSON object, and skin and surface effect are kept as their stored
 * strings. Parsing returns null for blank input, malformed JSON, or a player that is missing or
 * rejected. Any exception also yields null, so a corrupt save reads the same as having no save.
 */
package de.wellerel.miniapp

import org.json.JSONObject

data class GameState(
    val player: PlayerState,
    val activeActivity: ActiveActivity? = null,
    val pendingResult: ActivityResult? = null,
    val skin: SkinId = SkinId.MARA_ROSE,
    val surfaceEffect: SurfaceEffect = SurfaceEffect.NONE
) {
    fun toJsonString(): String = JSONObject().apply {
        put("schemaVersion", 1)
        put("player", player.toJson())
        // Null sections are left out entirely. On read, optJSONObject gives null for an absent
        // key, and that null is passed to fromJson.
        activeActivity?.let { put("activeActivity", it.toJson()) }
        pendingResult?.let { put("pendingResult", it.toJson()) }
        put("skin", skin.stored)
        put("surfaceEffect", surfaceEffect.stored)
    }.toString()

    companion object {
        fun fromJsonString(raw: String?): GameState? {
            if (raw.isNullOrBlank()) return null
            return try {
                val json = JSONObject(raw)
                val playerJson = json.optJSONObject("player") ?: return null
                val player = PlayerState.fromJson(playerJson) ?: return null
                GameState(
                    player = player,
                    activeActivity = ActiveActivity.fromJson(json.optJSONObject("activeActivity")),
                    pendingResult = ActivityResult.fromJson(json.optJSONObject("pendingResult")),
                    skin = SkinId.fromStored(json.optString("skin")),
                    surfaceEffect = SurfaceEffect.fromStored(json.optString("surfaceEffect"))
                )
            } catch (exception: Exception) {
                null
            }
        }
    }
}

/**
 * One minute, added to the start time to get endsAt.
 */
const val ACTIVITY_DURATION_MS = 60_000L
