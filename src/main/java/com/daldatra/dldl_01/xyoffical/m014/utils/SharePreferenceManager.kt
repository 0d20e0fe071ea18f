/*
 * Stores each list as one JSON string under its key in the "share_data" preferences; each write
 * replaces the whole list.
 */
package com.daldatra.dldl_01.xyoffical.m014.utils

import android.content.Context
import android.content.SharedPreferences

import com.daldatra.dldl_01.xyoffical.m014.AppApplication

/** Lists kept as JSON in the app's SharedPreferences, so that they come back after a restart. */
class SharePreferenceManager private constructor(context: Context) {
    private val preferences: SharedPreferences = context.getSharedPreferences("share_data", Context.MODE_PRIVATE)

    fun <T> setDataList(key: String, list: List<T>) {
        // apply writes to disk in the background, but reads in this process see the new value at
        // once.
        preferences.edit().putString(key, JacksonUtl.obj2json(list)).apply()
    }

    fun <T> getDataList(key: String, cls: Class<T>): ArrayList<T>? {
        // A missing key gives null, not an empty list.
        val json = preferences.getString(key, null) ?: return null
        val mapper = JacksonUtl.objectMapper
        return mapper.readValue(json, mapper.typeFactory.constructCollectionType(ArrayList::class.java, cls))
    }

    companion object {
        /**
         * Makes a new wrapper on each call over the same named preferences.
         */
        fun getInstance(): SharePreferenceManager = SharePreferenceManager(AppApplication.context)
    }
}
