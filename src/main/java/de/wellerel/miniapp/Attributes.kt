/*
 * Holds seven character attributes, each defaulting to 5, and converts them to and from a
 * JSONObject under fixed key names; from passes form maps through fromJson, so both paths share
 * one set of defaults.
 */
package de.wellerel.miniapp

import org.json.JSONObject

data class Attributes(
    val strength: Int = 5,
    val dexterity: Int = 5,
    val toughness: Int = 5,
    val perception: Int = 5,
    val intellect: Int = 5,
    val willpower: Int = 5,
    val presence: Int = 5
) {
    /**
     * Keys here must match those read in fromJson, or a saved value would reload as 5.
     */
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("strength", strength)
            put("dexterity", dexterity)
            put("toughness", toughness)
            put("perception", perception)
            put("intellect", intellect)
            put("willpower", willpower)
            put("presence", presence)
        }
    }

    companion object {
        /**
         * A null object or any missing or non-numeric key gives 5, so fromJson(null) equals
         * Attributes().
         */
        fun fromJson(json: JSONObject?): Attributes {
            return Attributes(
                strength = json?.optInt("strength", 5) ?: 5,
                dexterity = json?.optInt("dexterity", 5) ?: 5,
                toughness = json?.optInt("toughness", 5) ?: 5,
                perception = json?.optInt("perception", 5) ?: 5,
                intellect = json?.optInt("intellect", 5) ?: 5,
                willpower = json?.optInt("willpower", 5) ?: 5,
                presence = json?.optInt("presence", 5) ?: 5
            )
        }

        /**
         * Takes the new-game form's values by the same keys as fromJson; a missing key falls back
         * to 5.
         */
        fun from(values: Map<String, Int>): Attributes = fromJson(JSONObject(values))
    }
}
