/*
 * Enumerates surface effects, each with a stored key and a German label; fromStored resolves a
 * saved key, defaulting to NONE for null or unmatched input.
 */
package de.wellerel.miniapp

enum class SurfaceEffect(val stored: String, val label: String) {
    NONE("none", "Kein Effekt"),
    METALLIC("metallic", "Metallic"),
    METALLIC_BORDER("metallic_border", "Metallic-Rahmen"),
    PEARL("pearl", "Perlmutt"),
    SOFT_GLOW("soft_glow", "Fl\u00e4chen-Glow"),
    BORDER_GLOW("border_glow", "Rand-Glow"),
    HOLO_FOIL("holo_foil", "Holografische Folie"),
    AURORA("aurora", "Aurora"),
    LIQUID_LIGHT("liquid_light", "Fl\u00fcssiglicht"),
    PRISMATIC_BORDER("prismatic_border", "Prisma-Rand"),
    FROSTED_GLASS("frosted_glass", "Frosted Glass");

    companion object {
        fun fromStored(value: String?): SurfaceEffect {
            // Matching is exact, so "metallic " with a trailing space yields NONE.
            return entries.firstOrNull { it.stored == value } ?: NONE
        }
    }
}
