/*
 * Wraps MMKV for strings and builds the device ids on top of it. Each id is read from the store
 * first, and it is looked up or made only when the stored value is empty. A made UUID is kept, so
 * it stays the same across calls until the store is cleared.
 */
package com.daldatra.dldl_01.xyoffical.m014.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils

import com.daldatra.dldl_01.xyoffical.m014.ConstantValue
import com.tencent.mmkv.MMKV

import java.util.UUID

/** The app's key-value store (the default MMKV); null until MMKV is initialized. */
val mmkvInstance: MMKV?
    get() = MMKV.defaultMMKV()

object mmkvUtils {
    fun setString(key: String, value: String?) {
        // Does nothing while MMKV is not initialized.
        mmkvInstance?.encode(key, value)
    }

    /** The stored value, or "" when there is none. */
    fun getString(key: String): String = mmkvInstance?.decodeString(key, "") ?: ""

    /** The device id: Android's id, or a made one; stored once found. */
    fun getEqumentid(context: Context): String = stored(ConstantValue.equmentid) {
        // Falls back to a random UUID when the platform gives no Android id.
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?: UUID.randomUUID().toString()
    }

    /** An id of this installation, made once. */
    fun getIdfv(): String = stored(ConstantValue.equmentidfv) { UUID.randomUUID().toString() }

    /** The IMEI where the app may read it, else "" (and nothing is stored). */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getImei(context: Context): String = stored(ConstantValue.imei) {
        try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).imei ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    private fun stored(key: String, find: () -> String): String {
        var value = getString(key)
        if (TextUtils.isEmpty(value)) {
            value = find()
            // Only a non-empty value is stored, so an empty IMEI is looked up again on the next
            // call.
            if (!TextUtils.isEmpty(value)) setString(key, value)
        }
        return value
    }
}
