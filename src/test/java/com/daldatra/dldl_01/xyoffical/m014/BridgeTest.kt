/*
 * Robolectric tests that call the bridge as the page would and check the answers: the JavaScript
 * the activity sends back, the requested permissions, toasts, SDK logs and started activities.
 * Each test launches MainActivity and drives its handler by idling the main looper, since the
 * bridge's replies are posted there.
 */
package com.daldatra.dldl_01.xyoffical.m014

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.provider.Settings

import com.alipay.sdk.app.PayTask
import com.daldatra.dldl_01.xyoffical.m014.utils.FileUtils
import com.daldatra.dldl_01.xyoffical.m014.utils.mmkvUtils
import com.mob.secverify.SecVerify
import com.mob.secverify.VerifyResult

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

import java.io.File

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    private val activity = launch().get()
    /**
     * Built on the activity's own handler, so replies reach the activity under test.
     */
    private val bridge = RedJavascriptInterface(activity, MainActivity.handle)

    private fun idle() = shadowOf(activity.mainLooper).idle()

    @Test
    fun requestPermissionAsksForTheMissingOnes() {
        shadowOf(activity.application as Application).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        bridge.requestPermission()
        idle()
        // With phone state already granted, only the two missing storage permissions are expected
        // in the request.
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        // the return from the permission settings page
        val settings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        activity.startActivityForResult(settings, 1025)
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null)
        // A return from settings with request code 1025 checks the permissions again; the status
        // turns true only once both storage permissions are granted.
        assertFalse(MainActivity.isPermissionStatus)
        shadowOf(activity.application as Application).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        activity.startActivityForResult(settings, 1025)
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null)
        assertTrue(MainActivity.isPermissionStatus)
    }

    @Test
    fun exitAppFirstPressToasts() {
        bridge.exitApp()
        idle()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun clearCacheEmptiesTheCache() {
        // 2048 bytes in the cache are reported as 2.00KB (2048 / 1024); after clearing, the next
        // report is 0B.
        File(activity.cacheDir, "page.bin").writeBytes(ByteArray(2048))
        finishPage()
        assertEquals("javascript:sendCacheTotalToJs({\"cacheSize\":\"2.00KB\"})", RecordingWebView.js("sendCacheTotalToJs").last())
        bridge.clearCache()
        idle()
        // The completion JavaScript is expected exactly once, carrying 1.
        assertEquals(listOf("javascript:sendClearCacheCompleteToJs(1)"), RecordingWebView.js("sendClearCacheCompleteToJs"))
        finishPage()
        assertEquals("javascript:sendCacheTotalToJs({\"cacheSize\":\"0B\"})", RecordingWebView.js("sendCacheTotalToJs").last())
    }

    @Test
    fun secondCheckLoginAnswersThePage() {
        bridge.secondCheckLogin()
        idle()
        // With no canned answer, the verify ends on the other-login path.
        assertEquals(1, RecordingWebView.js("sendSecondCheckOtherLoginToJs").size)

        SecVerify.testAnswer = VerifyResult("op/1", "tok en", "CMCC")
        bridge.secondCheckLogin()
        idle()
        SecVerify.testAnswer = null
        // The values are form-encoded before they reach the page: "/" becomes %2F and a space
        // becomes +.
        assertEquals(listOf("javascript:sendSecondCheckLoginToJs({\"opToken\":\"op%2F1\",\"token\":\"tok+en\",\"operator\":\"CMCC\"})"),
            RecordingWebView.js("sendSecondCheckLoginToJs"))
    }

    @Test
    fun aliPayReportsUnpaidOrPaid() {
        bridge.aliPay("order=1")
        waitFor { RecordingWebView.js("sendAliAppPayFailedToJs").isNotEmpty() }
        // payForTest switches PayTask between unpaid and paid; it is set back to unpaid so other
        // tests start from there.
        PayTask.payForTest(true)
        bridge.aliPay("order=2")
        waitFor { RecordingWebView.js("sendAliAppPaySuccessToJs").isNotEmpty() }
        PayTask.payForTest(false)
    }

    @Test
    fun reportsGoToTheAdTypesSdk() {
        fun report(adType: String): List<String> {
            ShadowLog.clear()
            mmkvUtils.setString("adType", adType)
            bridge.registerReport("13800000000", "1")
            bridge.payReport("6")
            idle()
            // Only logs with the two SDK tags count, and the log is cleared first, so each ad type
            // is judged on its own.
            return ShadowLog.getLogs().filter { it.tag == "GameReportHelper" || it.tag == "TurboAgent" }.map { it.tag + ": " + it.msg }
        }
        // Ad type 2 reports to GameReportHelper, 3 reports to TurboAgent, and 0 reports to
        // neither.
        assertEquals(listOf("GameReportHelper: register wechat true",
            "GameReportHelper: purchase gift flower 001 1 wechat ¥ true 6"), report("2"))
        assertEquals(listOf("TurboAgent: register", "TurboAgent: pay 6.0", "TurboAgent: order payed 6.0"), report("3"))
        assertEquals(emptyList<String>(), report("0"))
    }

    @Test
    fun updateAppDownloadsAndInstallsTheNewVersion() {
        val body = ByteArray(150_000) { it.toByte() }
        LocalServer(body).use { server ->
            shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
            bridge.updateApp(server.base + "/m014-2.apk")
            idle()
            assertEquals(server.base + "/m014-2.apk", mmkvUtils.getString(ConstantValue.packageUrl))
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            dialog.findViewById<android.view.View>(R.id.update_gamebox_confirm).performClick()
            waitFor { !dialog.isShowing }
            // The installer is started with a content URI whose last segment is the file name.
            assertEquals("m014-2.apk", shadowOf(activity).nextStartedActivity.data!!.lastPathSegment)
            // The file in the download folder must hold exactly the served bytes.
            assertArrayEquals(body, File(FileUtils.getCacheFile(activity), "m014-2.apk").readBytes())
        }
    }
}
