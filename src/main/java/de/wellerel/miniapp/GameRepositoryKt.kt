package de.wellerel.miniapp

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * One store per process under this file name; every repository instance shares it through this
 * delegate.
 */
internal val Context.gameDataStore by preferencesDataStore(name = "wellerel_save")
