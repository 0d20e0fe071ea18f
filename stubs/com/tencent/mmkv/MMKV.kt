/*
 * Stand-in for MMKV (com.tencent.mmkv), whose native library cannot load here: a small key-value
 * store that keeps its values across restarts in the app's SharedPreferences.
 */
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val preferences: SharedPreferences) {
    fun encode(key: String, value: String?): Boolean = preferences.edit().putString(key, value).commit()

    fun decodeString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    companion object {
        private var defaultInstance: MMKV? = null

        @JvmStatic
        fun initialize(context: Context) {
            defaultInstance = MMKV(context.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
        }

        /** The default store, or null before initialize. */
        @JvmStatic
        fun defaultMMKV(): MMKV? = defaultInstance
    }
}
