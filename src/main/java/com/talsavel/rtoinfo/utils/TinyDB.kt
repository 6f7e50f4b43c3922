package com.talsavel.rtoinfo.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.talsavel.rtoinfo.models.GSMoreApp

/**
 * Keeps lists in the app's SharedPreferences as JSON.
 */
class TinyDB(context: Context) {

    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    private val gson = Gson()

    fun putListObject(key: String, list: ArrayList<GSMoreApp>) {
        preferences.edit().putString(key, gson.toJson(list)).apply()
    }

    /**
     * The list stored under key, or an empty list when nothing is stored.
     */
    fun <T> getListObject(key: String, mClass: Class<T>): ArrayList<T> {
        val list = ArrayList<T>()
        val json = preferences.getString(key, null) ?: return list
        for (element in gson.fromJson(json, JsonArray::class.java)) {
            list.add(gson.fromJson(element, mClass))
        }
        return list
    }
}
