/*
 * Lists the selectable colour skins, each pairing a stored key with a German display label.
 * fromStored maps a saved key back to its entry and falls back to MARA_ROSE for null or unknown
 * keys, so stale settings still resolve.
 */
package de.wellerel.miniapp

enum class SkinId(val stored: String, val label: String) {
    /**
     * Stored "gothic_rose" differs from the constant name; fromStored matches only the stored
     * string, so renaming a constant keeps old values readable but changing a stored string
     * orphans them.
     */
    MARA_ROSE("gothic_rose", "Dunkel"),
    OLED_BLACK("oled_black", "OLED Schwarz"),
    MIDNIGHT_BLUE("midnight_blue", "Mitternachtsblau"),
    BURGUNDY("burgundy", "Burgunder"),
    FOREST("forest", "Wald"),
    WARM_AMBER("warm_amber", "Warm"),
    MIDNIGHT_VIOLET("midnight_violet", "Mitternachtsviolett"),

    LIGHT("light", "Hell"),
    BLUSH("blush", "Blush"),
    PASTEL_BLUE("pastel_blue", "Pastellblau"),
    LIGHT_LAVENDER("light_lavender", "Helles Lavendel"),
    ROSE_CREAM("rose_cream", "Rosencreme"),
    PEACH("peach", "Pfirsich"),
    PASTEL_SAGE("pastel_sage", "Pastellsalbei"),
    PEARL("pearl", "Perle"),
    PASTEL_TURQUOISE("pastel_turquoise", "Pastellt\u00fcrkis"),
    DUSTY_ROSE("dusty_rose", "Altrosa"),
    VANILLA("vanilla", "Vanille"),
    CHAMPAGNE_GOLD("champagne_gold", "Champagner / Gold");

    companion object {
        fun fromStored(value: String?): SkinId {
            // Matching is exact and case-sensitive: "Forest" yields MARA_ROSE.
            return entries.firstOrNull { it.stored == value } ?: MARA_ROSE
        }
    }
}
