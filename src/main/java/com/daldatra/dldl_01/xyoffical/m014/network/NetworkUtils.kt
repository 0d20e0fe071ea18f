/*
 * Collects device and app details as request parameters, either as a map or as one flattened
 * string, and checks whether a URL answers with HTTP 200. Both builders fill the same nine keys,
 * so a key added to one belongs in the other too. The URL check keeps its URL, connection and
 * response code in object fields that every call shares.
 */
package com.daldatra.dldl_01.xyoffical.m014.network

import android.content.Context
import android.util.Log

import com.daldatra.dldl_01.xyoffical.m014.AppApplication
import com.daldatra.dldl_01.xyoffical.m014.ConstantValue
import com.daldatra.dldl_01.xyoffical.m014.utils.PhoneUtils
import com.daldatra.dldl_01.xyoffical.m014.utils.mmkvInstance

import java.net.HttpURLConnection
import java.net.URL

object NetworkUtils {
    private var url: URL? = null
    private var con: HttpURLConnection? = null
    private var state = -1


    fun getRequestCommonParams(context: Context): String {
        val maps =HashMap<String,String>()
        maps["mac"] = PhoneUtils.getLocalMacAddress(context)
        maps["phone_ip"] = PhoneUtils.getIpAddress(context)
        maps["phone_model"] = PhoneUtils.getPhoneModel()
        maps["phone_manufacturer"] = PhoneUtils.getPhoneManufacturer()
        maps["phone_version"] = PhoneUtils.getSystemVersion()
        maps["phone_resolution"] = PhoneUtils.displayScreenResolution(context)
        maps["versionName"] =PhoneUtils.getVersionName(context).toString()
        maps["versionCode"] =PhoneUtils.getVersionCode(context).toString()
        // Falls back to "1.0.0" when the key is missing; if mmkvInstance is null, toString on the
        // null result gives the text "null".
        maps["version"] =mmkvInstance?.decodeString(ConstantValue.localversion,"1.0.0").toString()
        // HashMap.toString gives text like "{mac=aa, phone_ip=bb}" in hash order, not insertion
        // order; replacing every "=" turns it into "{mac:aa, phone_ip:bb}" and also changes any
        // "=" inside a value.
        var devicepara = maps.toString()
        devicepara=devicepara.replace("=",":")
        return devicepara
    }

    fun getRequestCommonParamsMap(context: Context): HashMap<String,String> {
        val maps =HashMap<String,String>()
        maps["mac"] = PhoneUtils.getLocalMacAddress(context)
        maps["phone_ip"] = PhoneUtils.getIpAddress(context)
        maps["phone_model"] = PhoneUtils.getPhoneModel()
        maps["phone_manufacturer"] = PhoneUtils.getPhoneManufacturer()
        maps["phone_version"] = PhoneUtils.getSystemVersion()
        maps["phone_resolution"] = PhoneUtils.displayScreenResolution(context)
        maps["versionName"] =PhoneUtils.getVersionName(context).toString()
        maps["versionCode"] =PhoneUtils.getVersionCode(context).toString()
        maps["version"] =mmkvInstance?.decodeString(ConstantValue.localversion,"1.0.0").toString()
        return maps
    }

    /**
     * 检测URL是否可连接，最多尝试 2 次，响应码为 200 时视为可用
     */
    fun isNetOnline(downloadApkUrl:String): Boolean {
        var i=0
        var flag = true
        // Only a thrown exception advances i, so at most two attempts are made; any response code
        // ends the loop, and flag is true only for 200.
        while (i < 2) {
            try {
                url = URL(downloadApkUrl)
                con = url?.openConnection() as HttpURLConnection
                state = con!!.getResponseCode()
                Log.e(AppApplication.TAGLOG, "state=$state")
                flag = state == HttpURLConnection.HTTP_OK
                break
            } catch (ex: Exception) {
                Log.e(AppApplication.TAGLOG, "state=state=" )
                i++
                flag = false
            } finally {
                // Runs on every attempt, including the one that ends with break.
                con?.disconnect()
            }

        }
        return flag
    }
}
