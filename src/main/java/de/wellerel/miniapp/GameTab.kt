/*
 * Five tabs, each carrying a German display label.
 */
package de.wellerel.miniapp

enum class GameTab(val label: String) {
    HOME("Zuhause"),
    VILLAGE("Dorf"),
    MAP("Karte"),
    INVENTORY("Inventar"),
    CHARACTER("Charakter")
}
