/*
 * Gathers the device details the app reports: addresses, model, system version, screen size, app
 * version and navigation bar height. The address methods catch lookup failures and return a fixed
 * fallback instead of throwing.
 */
package com.daldatra.dldl_01.xyoffical.m014.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build

import java.net.Inet4Address
import java.net.NetworkInterface

/** What the app reports of the device. */
object PhoneUtils {
    /** The MAC address of wlan0, or "02:00:00:00:00:00" where Android hides it. */
    fun getLocalMacAddress(context: Context): String {
        try {
            val wlan = NetworkInterface.getByName("wlan0")?.hardwareAddress
            // Each byte becomes two upper-case hex digits, joined by colons: bytes 0x0A then 0x1B
            // give "0A:1B".
            if (wlan != null && wlan.isNotEmpty()) return wlan.joinToString(":") { String.format("%02X", it) }
        } catch (e: Exception) {
        }
        return "02:00:00:00:00:00"
    }

    /** The Wi-Fi IPv4 address, else the first IPv4 address that is not loopback, else "". */
    @SuppressLint("WifiManagerLeak")
    fun getIpAddress(context: Context): String {
        val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val ip = wifi?.connectionInfo?.ipAddress ?: 0
        // ipAddress holds the first octet in its low byte, so 0x0100A8C0 gives 192.168.0.1. Zero
        // means there is no Wi-Fi address, so the interfaces are searched instead.
        if (ip != 0) return "${ip and 0xFF}.${ip shr 8 and 0xFF}.${ip shr 16 and 0xFF}.${ip shr 24 and 0xFF}"
        try {
            for (address in NetworkInterface.getNetworkInterfaces().toList().flatMap { it.inetAddresses.toList() }) {
                // Interfaces are checked in the order the system lists them; the first IPv4
                // address that is not loopback wins.
                if (!address.isLoopbackAddress && address is Inet4Address) return address.hostAddress ?: ""
            }
        } catch (e: Exception) {
        }
        return ""
    }

    fun getPhoneModel(): String = Build.MODEL

    fun getPhoneManufacturer(): String = Build.MANUFACTURER

    fun getSystemVersion(): String = Build.VERSION.RELEASE

    /** "width*height" of the display in pixels. */
    fun displayScreenResolution(context: Context): String {
        val metrics = context.resources.displayMetrics
        return "${metrics.widthPixels}*${metrics.heightPixels}"
    }

    /**
     * versionName may be null when the manifest sets none.
     */
    fun getVersionName(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName

    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    /** The height of the navigation bar in pixels, 0 where there is none. */
    fun getNavigationBarHeight(activity: Activity): Int {
        val res = activity.resources
        // getIdentifier gives 0 when the platform has no such resource.
        val id = res.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}
