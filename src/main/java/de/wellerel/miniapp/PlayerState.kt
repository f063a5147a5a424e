/*
 * Holds one player's stats as an immutable value and converts it to and from org.json objects.
 * toJson writes every field under its own property name, and fromJson reads those same keys back,
 * so the two round-trip. Absent or non-numeric keys fall back to the constructor defaults.
 */
package de.wellerel.miniapp

import org.json.JSONObject

data class PlayerState(
    val name: String,
    val playerClass: String = "Landstreicher",
    val level: Int = 1,
    val hp: Int = 100,
    val maxHp: Int = 100,
    val gold: Int = 10,
    val food: Int = 2,
    val maxFood: Int = 5,
    val gathering: Int = 0,
    val berries: Int = 0,
    val attributes: Attributes = Attributes()
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("name", name)
        put("playerClass", playerClass)
        put("level", level)
        put("hp", hp)
        put("maxHp", maxHp)
        put("gold", gold)
        put("food", food)
        put("maxFood", maxFood)
        put("gathering", gathering)
        put("berries", berries)
        put("attributes", attributes.toJson())
    }

    companion object {
        fun fromJson(json: JSONObject): PlayerState? {
            // optString gives an empty string for a missing key, so a missing or whitespace-only
            // name returns null; a name like "  Ada " is stored trimmed as "Ada".
            val name = json.optString("name").trim()
            if (name.isEmpty()) return null

            // Each fallback repeats its constructor default, so a record without "maxFood" loads
            // with 5; playerClass is not trimmed.
            return PlayerState(
                name = name,
                playerClass = json.optString("playerClass", "Landstreicher"),
                level = json.optInt("level", 1),
                hp = json.optInt("hp", 100),
                maxHp = json.optInt("maxHp", 100),
                gold = json.optInt("gold", 10),
                food = json.optInt("food", 2),
                maxFood = json.optInt("maxFood", 5),
                gathering = json.optInt("gathering", 0),
                berries = json.optInt("berries", 0),
                attributes = Attributes.fromJson(json.optJSONObject("attributes"))
            )
        }
    }
}
