/*
 * Keeps the auth token, refresh token and expiry in one private SharedPreferences file. Every
 * access calls getSharedPrefs again instead of holding an instance, so subclasses using
 * getSharedPrefs read and write the same file.
 */
package com.rentaren.common.util

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import javax.inject.Inject

/**
 * Stores the OAuth tokens in the app's private SharedPreferences; subclasses add their own keys
 * through getSharedPrefs().
 */
open class PreferenceHelper @Inject constructor(private val context: Context) {

    companion object {
        /**
         * Tokens stored under this file name are only found while it stays the same.
         */
        const val PREF_FILE_NAME = "rentaren_preferences"
        const val PREF_KEY_AUTH_TOKEN = "auth_token"
        const val PREF_KEY_REFRESH_TOKEN = "refresh_token"
        const val PREF_KEY_EXPIRES_IN = "expires_in"
    }

    fun getSharedPrefs(): SharedPreferences =
        context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)

    /**
     * A missing key reads back as an empty string, so callers cannot tell an unset token from a
     * stored empty one.
     */
    var authToken: String
        get() = getSharedPrefs().getString(PREF_KEY_AUTH_TOKEN, "") ?: ""
        set(value) = getSharedPrefs().edit {
            putString(PREF_KEY_AUTH_TOKEN, value)
        }

    var refreshToken: String
        get() = getSharedPrefs().getString(PREF_KEY_REFRESH_TOKEN, "") ?: ""
        set(value) = getSharedPrefs().edit {
            putString(PREF_KEY_REFRESH_TOKEN, value)
        }

    /**
     * Absolute expiry time in milliseconds; -1 when unknown.
     */
    var expiresIn: Long
        get() = getSharedPrefs().getLong(PREF_KEY_EXPIRES_IN, -1L)
        set(value) = getSharedPrefs().edit {
            putLong(PREF_KEY_EXPIRES_IN, value)
        }
}
