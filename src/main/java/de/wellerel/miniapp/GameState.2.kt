package de.wellerel.miniapp

/**
 * Each activity lasts one minute: 60,000 milliseconds.
 */
const val ACTIVITY_DURATION_MS = 60_000L
