/*
 * Reads and writes single values in one private SharedPreferences file named by PREFS_NAME,
 * reopening it by name on every call. Writes go through apply, so the new value is visible to the
 * getters at once while the disk write happens in the background. Reading a key with a getter of a
 * different type than it was stored with throws a ClassCastException.
 */
package com.TortaRen.ChinaAlbanianNews.util

import android.content.Context
import android.content.SharedPreferences

object SharedPrefsHelper {

    /**
     * Renaming this points every getter at a different file and leaves the old values unread.
     */
    const val PREFS_NAME = "Hola"

    /**
     * This returns the object itself, so calls through instance and direct calls are the same.
     */
    val instance: SharedPrefsHelper
        get() = this

    fun putInt(context: Context, key: String, value: Int) {
        val pref: SharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        pref.edit().putInt(key, value).apply()
    }

    fun getInt(context: Context, key: String): Int {
        val pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key returns 0, which cannot be told apart from a stored 0. getIntWithDefault
        // lets the caller pick a sentinel.
        return pref.getInt(key, 0)
    }

    fun getIntWithDefault(context: Context, key: String, defaultValue: Int): Int {
        val pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return pref.getInt(key, defaultValue)
    }

    fun putString(context: Context, key: String, value: String) {
        val pref: SharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        pref.edit().putString(key, value).apply()
    }

    fun getString(context: Context, key: String): String? {
        val pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key returns the empty default rather than null.
        return pref.getString(key, "")
    }

    fun putBoolean(context: Context, key: String, value: Boolean) {
        val pref: SharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        pref.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(context: Context, key: String, default: Boolean): Boolean {
        val pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return pref.getBoolean(key, default)
    }

    fun putLong(context: Context, key: String, value: Long) {
        val pref: SharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        pref.edit().putLong(key, value).apply()
    }

    fun getLong(context: Context, key: String): Long {
        val pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return pref.getLong(key, 0)
    }

    fun remove(context: Context, key: String) {
        val pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // After removal, each getter returns its default for that key.
        pref.edit().remove(key).apply()
    }

}
