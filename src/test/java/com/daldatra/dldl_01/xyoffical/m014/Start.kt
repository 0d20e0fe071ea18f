/*
 * A manual runner, not a check: it asserts nothing and only prints. It sets up the androidx
 * startup provider first, as a real process start would, and then launches MainActivity with the
 * -Durl address. It then reports the page as finished and drains the main looper, so that calls
 * sent to the page late are printed as well.
 */
package com.daldatra.dldl_01.xyoffical.m014

import android.os.Looper

import androidx.startup.InitializationProvider

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app under Robolectric with the page address of -Durl, plays the WebView's part of
 * finishing the page load, and prints every call the app makes to the page.
 * Run: mvn -q test -Dtest=Start -Durl=https://example.com/index.html
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.daldatra.dldl_01.xyoffical.m014.androidx-startup")
        launch(ConstantValue.gotoMainActivity to System.getProperty("url", "https://example.com/index.html"))
        println("page: " + webView.url)
        finishPage()
        shadowOf(Looper.getMainLooper()).idle()
        RecordingWebView.urls.filter { it.startsWith("javascript:") }.forEach { println(it) }
    }
}
