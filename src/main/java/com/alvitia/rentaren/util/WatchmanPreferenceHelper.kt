/*
 * Keeps the first-entry flag and the user profile in shared preferences, with the profile stored
 * as a JSON string through Gson.
 */
package com.alvitia.rentaren.util

import android.content.Context
import androidx.core.content.edit
import com.google.gson.Gson
import com.alvitia.rentaren.vo.user.User
import com.rentaren.common.util.PreferenceHelper
import javax.inject.Inject

class WatchmanPreferenceHelper @Inject constructor(context: Context) :
    PreferenceHelper(context) {

    companion object {
        const val PREF_KEY_FIRST_ENTRY = "isFirstEntry"
        const val PREF_KEY_USER = "user_profile"
    }

    /**
     * Reads false until something stores a value.
     */
    var firstEntryDone: Boolean
        get() = getSharedPrefs().getBoolean(PREF_KEY_FIRST_ENTRY,false)
        set(status) = getSharedPrefs().edit {
            putBoolean(PREF_KEY_FIRST_ENTRY, status)
        }

    /**
     * When nothing is stored, the getter parses "{}" and returns an empty User rather than null.
     * Assigning null stores Gson's "null" text, and reading that text back gives null.
     */
    var user : User?
        get() = Gson().fromJson(
            getSharedPrefs().getString(PREF_KEY_USER, "{}"),
            User::class.java
        )
        set(value) = getSharedPrefs().edit {
            putString(PREF_KEY_USER, Gson().toJson(value))
        }

}
