/*
 * Exercises MainActivity end to end under Robolectric: what it loads into the WebView, the calls
 * it makes to the page, link routing, the splash countdown, keyboard height, file picking, the
 * back key and system broadcasts. Each test starts the activity with launch, which also clears
 * RecordingWebView's record, and reaches the WebView through the shared webView property. The
 * WebView's own events are played by calling its clients directly, and what the app tells the page
 * is read back as javascript: addresses.
 */
package com.daldatra.dldl_01.xyoffical.m014

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebSettings

import com.daldatra.dldl_01.xyoffical.m014.utils.mmkvUtils

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun opensOnlyWebAddresses() {
        val controller = launch(
            ConstantValue.gotoMainActivity to "https://game.test/index.html",
            ConstantValue.monthCard to "http://game.test/card",
            ConstantValue.invitationBox to "file:///sdcard/box.html"
        )
        // Only the http and https extras are loaded, in this order; the file: address given as
        // invitationBox is left out.
        assertEquals(listOf("https://game.test/index.html", "http://game.test/card"), RecordingWebView.urls)
        // Mixed content must be blocked, so an https page can't pull in http parts.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)
        // A later intent to the running activity loads its invitationBox address into the same
        // WebView.
        controller.newIntent(Intent().putExtra(ConstantValue.invitationBox, "https://game.test/box"))
        assertEquals("https://game.test/box", webView.url)
    }

    @Test
    fun pageFinishedSendsTheParamsAndStates() {
        // The stored lid must come back as a string in the params sent to the page.
        mmkvUtils.setString("lid", "17")
        launch(ConstantValue.gotoMainActivity to "https://game.test/index.html")
        // Finishing the page must send exactly four calls, in this order: params, navigation bar
        // height, cache total, verify state.
        finishPage()
        val calls = RecordingWebView.urls.filter { it.startsWith("javascript:") }
        assertEquals(4, calls.size)
        // Strips the call wrapper to leave the JSON argument:
        // javascript:sendRequestParamsCallback({...}) becomes {...}.
        val params = JSONObject(calls[0].removePrefix("javascript:sendRequestParamsCallback(").removeSuffix(")"))
        // Each key only has to be present, whatever its value; the key is the assertion message,
        // so a failure names the missing one.
        for (key in listOf("mac", "phone_ip", "phone_model", "phone_manufacturer", "phone_version", "phone_resolution",
                "versionName", "versionCode", "version", "subchannelnum", "lid", "package_id", "gid", "equmentid",
                "equmentidfv", "oaid", "imei", "channel")) assertTrue(key, params.has(key))
        assertEquals("17", params["lid"])
        assertEquals("2", params["channel"])
        assertTrue(calls[1].startsWith("javascript:sendNavigationBarHeightCallback("))
        // A fresh install has an empty cache, which must be reported as 0B.
        assertEquals("javascript:sendCacheTotalToJs({\"cacheSize\":\"0B\"})", calls[2])
        assertEquals("javascript:sendIsSuccessVerifyToJs(1)", calls[3])
    }

    @Test
    fun linksAreRouted() {
        val activity = launch(ConstantValue.gotoMainActivity to "https://game.test/index.html").get()
        val client = shadowOf(webView).webViewClient
        val started = shadowOf(activity)

        // alipays and weixin links must leave the WebView for an outside app through a VIEW
        // intent.
        client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startApp?appId=20000067")
        assertEquals("alipays", started.nextStartedActivity.data!!.scheme)
        client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1")
        assertEquals(Intent.ACTION_VIEW, started.nextStartedActivity.action)
        // This payment address stays in the WebView and is loaded with its own origin as the
        // Referer header.
        client.shouldOverrideUrlLoading(webView, "https://pay.ipaynow.cn/order")
        assertEquals("https://pay.ipaynow.cn", shadowOf(webView).lastAdditionalHttpHeaders["Referer"])

        val mob = "https://m.mob.com/"
        // A minimal browser entry, so the package manager can resolve a VIEW intent for the
        // address.
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser"; applicationInfo = ApplicationInfo() } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(mob)), browser)
        client.shouldOverrideUrlLoading(webView, mob)
        assertEquals(mob, started.nextStartedActivity.dataString)
        // A link on the page's own site stays in the WebView and starts no activity.
        client.shouldOverrideUrlLoading(webView, "https://game.test/next")
        assertEquals("https://game.test/next", webView.url)
        assertNull(started.nextStartedActivity)
        // another site opens outside the app, away from the bridge
        val other = "https://other.test/page"
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(other)), browser)
        client.shouldOverrideUrlLoading(webView, other)
        // The WebView keeps its last page while the other site is handed to the browser.
        assertEquals("https://game.test/next", webView.url)
        assertEquals(other, started.nextStartedActivity.dataString)
    }

    @Test
    fun splashCountsDownThenHides() {
        // A stored ad address makes the splash show at launch.
        mmkvUtils.setString(ConstantValue.adActivityData, "https://game.test/ad.png")
        // The binding is read from MainActivity's companion, not from the returned activity.
        val binding = launch().get().let { MainActivity.binding!! }
        val texts = arrayListOf(binding.tvJumpTime.text.toString())
        // Records every text the countdown sets after the first.
        binding.tvJumpTime.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) { texts.add(s.toString()) }
        })
        assertEquals(View.VISIBLE, binding.flSplash.visibility)
        waitFor { binding.flSplash.visibility == View.GONE }
        // Blanks and repeats are dropped, so the countdown must step 2s, 1s, 0s and then hide the
        // splash.
        assertEquals(listOf("2s 跳过", "1s 跳过", "0s 跳过"), texts.filter { it.isNotEmpty() }.distinct())
    }

    @Test
    fun splashIsHiddenWithoutAnAd() {
        // With no stored ad, the splash is already hidden right after launch.
        launch()
        assertEquals(View.GONE, MainActivity.binding!!.flSplash.visibility)
    }

    @Test
    fun keyboardClosingIsToldToThePage() {
        val activity = launch().get()
        val decor = activity.window.decorView
        // the keyboard covers the lower 300 px of the window (Robolectric's visible frame is the display)
        val display = shadowOf(ShadowDisplay.getDefaultDisplay())
        // Shrinking the display by 300 px and dispatching a layout must shrink the root to match,
        // so a 1000 px window gives a 700 px root.
        display.setHeight(decor.height - 300)
        decor.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(decor.height - 300, MainActivity.binding!!.root.layoutParams.height)
        // Restoring the full height must tell the page once, with sendDefaultToJs(1).
        display.setHeight(decor.height)
        decor.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(listOf("javascript:sendDefaultToJs(1)"), RecordingWebView.js("sendDefaultToJs"))
    }

    @Test
    fun fileChooserGetsThePickedFile() {
        val activity = launch().get()
        val chrome = shadowOf(webView).webChromeClient!!
        val picked = ArrayList<Array<Uri>?>()
        // Collects every value the page's callback receives, null included.
        val callback = ValueCallback<Array<Uri>> { picked.add(it) }

        // The first pick returns a content Uri, which must reach the callback as a one-element
        // array.
        chrome.onShowFileChooser(webView, callback, null)
        val chooser = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        // A cancelled second pick must still answer the callback, with null.
        chrome.onShowFileChooser(webView, callback, null)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)

        assertEquals(Uri.parse("content://media/1"), picked[0]!!.single())
        assertNull(picked[1])
    }

    @Test
    fun backKeyAsksThePageToGoBack() {
        val activity = launch().get()
        // The back key must produce exactly one noticeJsBackPreHtml call to the page.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(1, RecordingWebView.js("noticeJsBackPreHtml").size)
    }

    @Test
    fun broadcastsReachTheObservers() {
        launch()
        // The added and removed packages are named in package: Uris, and the logs must carry those
        // names.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game.box")))
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.game.old")))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Waits for the connectivity log, then checks that the install and uninstall logs were
        // written too.
        waitFor { ShadowLog.getLogsForTag(AppApplication.TAGLOG).any { it.msg == "networkStatustrue" } }
        val logs = ShadowLog.getLogsForTag(AppApplication.TAGLOG).map { it.msg }
        assertTrue(logs.contains("installComplete=com.game.box"))
        assertTrue(logs.contains("uninstallComplete=com.game.old"))
    }
}
