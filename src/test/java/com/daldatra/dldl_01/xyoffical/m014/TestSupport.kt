/*
 * Shared test helpers: a WebView shadow that records every address loaded, a launcher for
 * MainActivity, a wait that pumps the main looper, and a local HTTP server for downloads. launch
 * resets RecordingWebView's list and FileProvider's cache before each start, so one test's records
 * and folders don't leak into the next. Tests reach the app through webView and finishPage, and
 * block on results with waitFor, because background work reports on the main looper.
 */
package com.daldatra.dldl_01.xyoffical.m014

import android.content.Intent
import android.os.Looper
import android.webkit.WebView

import androidx.core.content.FileProvider

import com.sun.net.httpserver.HttpServer

import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers

import java.net.InetSocketAddress
import java.util.concurrent.Executors

/** Records every address the app loads into its WebView (a page or a javascript: call to the page). */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    @Implementation
    override fun loadUrl(url: String?) {
        // url!! throws on a null address instead of recording it.
        urls.add(url!!)
        // Passing it on lets ShadowWebView keep its usual record of the address.
        super.loadUrl(url)
    }

    companion object {
        /**
         * Static, so it lives across tests until launch clears it; synchronized so that adds from
         * other threads and reads by the test don't race.
         */
        val urls: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

        /**
         * Matches on the call prefix: js("sendDefaultToJs") keeps javascript:sendDefaultToJs(1)
         * but not javascript:sendDefaultToJsX(1).
         */
        fun js(function: String): List<String> = urls.filter { it.startsWith("javascript:$function(") }
    }
}

fun launch(vararg extras: Pair<String, String>): ActivityController<MainActivity> {
    RecordingWebView.urls.clear()
    // FileProvider keeps the roots of the first test's folders for the JVM's life
    ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
    extras.forEach { intent.putExtra(it.first, it.second) }
    // setup() takes the activity through create, start, resume and visible before returning.
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

/**
 * Read from MainActivity's companion binding; throws if binding is null.
 */
val webView: WebView get() = MainActivity.binding!!.activitymainWebview

/** The page load finishing, as the WebView would report it to the app. */
fun finishPage() {
    // Calls the app's WebViewClient directly, because Robolectric's WebView loads nothing and
    // never finishes a page on its own.
    shadowOf(webView).webViewClient.onPageFinished(webView, webView.url)
}

/** Runs the main looper until the condition holds (background work reports there), for up to 20 s. */
fun waitFor(condition: () -> Boolean) {
    // 1000 rounds of about 20 ms make the 20 s limit; the condition is checked after each idle, so
    // it can pass on the first round without sleeping.
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    fail("timed out")
}

/** A local HTTP server for *.apk paths: Range requests, and a pause after each 4 KB when slow. */
class LocalServer(private val body: ByteArray, var slow: Boolean = false) : AutoCloseable {
    /**
     * Port 0 lets the system pick a free port, which base reads back; only the loopback address is
     * bound.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val base: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            exchange.use {
                if (!it.requestURI.path.endsWith(".apk")) {
                    it.sendResponseHeaders(404, -1)
                    return@use
                }
                // Only the form bytes=N- is read: bytes=20480- gives 20480, and no header gives 0.
                val from = it.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.removeSuffix("-")?.toInt() ?: 0
                // 206 with the rest for a range, otherwise 200 with everything; the length is
                // body.size - from, so 300000 - 20480 = 279520.
                it.sendResponseHeaders(if (from > 0) 206 else 200, (body.size - from).toLong())
                // Pieces of 4 KB let slow mode pause between them; the last piece is shorter, and
                // 300,000 bytes end with 992.
                for (i in from until body.size step 4096) {
                    it.responseBody.write(body, i, minOf(4096, body.size - i))
                    // slow is read again for each piece, so a test can change it while a transfer
                    // is running.
                    if (slow) Thread.sleep(30)
                }
            }
        }
        // A thread per exchange lets several downloads, such as g1 and g2, be served at the same
        // time.
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    /**
     * A delay of 0 stops the server without waiting for exchanges still in progress.
     */
    override fun close() = server.stop(0)
}
