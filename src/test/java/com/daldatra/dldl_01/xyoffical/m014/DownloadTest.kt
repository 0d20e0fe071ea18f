/*
 * Drives the app's download bridge against a local HTTP server and checks what reaches the page,
 * the cache folder, the shared preferences and the Room table. Each test serves a fixed
 * 300,000-byte body from LocalServer, launches MainActivity and calls RedJavascriptInterface the
 * way page script would. Background work reports on the main looper, so every check goes through
 * waitFor, which idles that looper. Results are read back from the javascript: calls that
 * RecordingWebView captured.
 */
package com.daldatra.dldl_01.xyoffical.m014

import android.app.Activity
import android.content.Intent
import android.provider.Settings

import com.daldatra.dldl_01.xyoffical.m014.room.AppDataBase
import com.daldatra.dldl_01.xyoffical.m014.room.DLApkInfo
import com.daldatra.dldl_01.xyoffical.m014.utils.FileUtils
import com.daldatra.dldl_01.xyoffical.m014.utils.SharePreferenceManager

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.io.File
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    /**
     * Random(7) gives the same bytes on every run, so downloaded files can be compared with body
     * byte for byte; 300,000 bytes is 74 pieces of 4 KB from LocalServer, which gives slow mode
     * time to pause partway.
     */
    private val body = Random(7).nextBytes(300_000)
    private val server = LocalServer(body)
    private val activity = launch().get()
    private val bridge = RedJavascriptInterface(activity, MainActivity.handle)

    init {
        MainActivity.downloadApkInfolist.clear() // the companion outlives the test before
    }

    @After
    fun stop() = server.close()

    /**
     * Where a download is expected to land: the cache folder plus the id and .apk, so g1 gives
     * g1.apk.
     */
    private fun file(id: String) = File(FileUtils.getCacheFile(activity), "$id.apk")

    /**
     * True only once the page has been sent this exact completion call; a call carrying extra
     * fields would not match.
     */
    private fun completed(id: String) = RecordingWebView.js("sendDownloadCompleteToJs").contains("javascript:sendDownloadCompleteToJs({\"id\":\"$id\"})")

    /**
     * getAll gives LiveData, so the list is read by observing it and pumping the looper until the
     * first value arrives; only the ids are kept.
     */
    private fun records() = AppDataBase.getDatabase(activity).dlApkDao().getAll().let { live ->
        var list: List<DLApkInfo>? = null
        live.observeForever { list = it }
        waitFor { list != null }
        list!!.map { it.id }
    }

    @Test
    fun twoDownloadsReportProgressCompleteAndInstall() {
        // Without this grant, installing goes through the unknown-sources settings screen instead
        // of the installer, as the last test shows.
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        bridge.downloadApk("g1", server.base + "/g1.apk")
        bridge.downloadApk("g2", server.base + "/g2.apk")
        waitFor { completed("g1") && completed("g2") }

        // At least one progress call must report g2 at its full 300000 of 300000 bytes, with the
        // key names exactly as the page receives them.
        assertTrue(RecordingWebView.js("sendDownloadProgressToJs").any { it.contains("\"id\":\"g2\",\"currentSize\":\"300000\",\"TotolSize\":\"300000\"") })
        // The two installs may start in either order, so they are compared as a set of file names.
        val installs = listOf(shadowOf(activity).nextStartedActivity, shadowOf(activity).nextStartedActivity)
        assertEquals(setOf("g1.apk", "g2.apk"), installs.map { it.data!!.lastPathSegment }.toSet())
        assertEquals(Intent.ACTION_VIEW, installs[0].action)
        assertArrayEquals(body, file("g1").readBytes())
        // The download list is kept in shared preferences under dataInfo; the Room rows are
        // written in the background, hence the wait below.
        assertEquals(setOf("g1", "g2"), SharePreferenceManager.getInstance().getDataList("dataInfo", DLApkInfo::class.java)!!.map { it.id }.toSet())
        waitFor { records().containsAll(listOf("g1", "g2")) }
    }

    @Test
    fun pausedDownloadContinuesToAnIdenticalFile() {
        server.slow = true
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        bridge.downloadApk("g1", server.base + "/g1.apk")
        // More than 20,000 bytes means about five 4 KB pieces have landed, while the slow transfer
        // still has over two seconds to go.
        waitFor { file("g1").length() > 20_000 }
        bridge.suspendDownloadApk("g1")
        waitFor { RecordingWebView.js("sendsuspendDownloadApkToJs").isNotEmpty() }
        // The file must not grow over 300 ms once the pause is confirmed; the first sleep lets
        // bytes already in flight settle before the size is taken.
        Thread.sleep(300)
        val pausedAt = file("g1").length()
        Thread.sleep(300)
        assertEquals(pausedAt, file("g1").length())
        assertTrue(pausedAt < body.size)

        server.slow = false
        // LocalServer honours a Range header, so a download that asks for the rest gets exactly
        // the missing bytes; either way the file must end identical to body.
        bridge.continueDownloadApk("g1")
        waitFor { completed("g1") }
        // Exactly one continue call is expected, so a repeated notification fails here.
        assertEquals(listOf("javascript:sendcontinueDownloadApkToJs({\"id\":\"g1\"})"), RecordingWebView.js("sendcontinueDownloadApkToJs"))
        assertArrayEquals(body, file("g1").readBytes())
    }

    @Test
    fun deleteRemovesFileAndRecord() {
        server.slow = true
        bridge.downloadApk("g1", server.base + "/g1.apk")
        // Delete is sent while the slow transfer is still writing.
        waitFor { file("g1").length() > 0 }
        bridge.deleteDownloadApk("g1")
        waitFor { RecordingWebView.js("sendDeleteDownloadApkToJs").isNotEmpty() }
        // Gives the transfer's thread time to stop before the file, list and preferences are
        // checked.
        Thread.sleep(200)
        assertFalse(file("g1").exists())
        assertTrue(MainActivity.downloadApkInfolist.isEmpty())
        assertTrue(SharePreferenceManager.getInstance().getDataList("dataInfo", DLApkInfo::class.java)!!.isEmpty())
        waitFor { "g1" !in records() }
    }

    @Test
    fun unreachableAddressNeverStarts() {
        // LocalServer answers 404 to any path that does not end in .apk, so this download can't
        // begin.
        bridge.downloadApk("g1", server.base + "/missing")
        waitFor { RecordingWebView.js("sendDeleteDownloadApkToJs").isNotEmpty() }
        // The failure reaches the page through the delete call, carrying an errorMeg field.
        assertTrue(RecordingWebView.js("sendDeleteDownloadApkToJs")[0].contains("errorMeg"))
        assertFalse(file("g1").exists())
        assertTrue(MainActivity.downloadApkInfolist.isEmpty())
    }

    @Test
    fun installWaitsForThePermissionToInstall() {
        // Writes the file straight into the cache folder, so installApk runs without a download.
        val apk = File(FileUtils.getCacheFile(activity), "g9.apk").apply { writeBytes(body) }
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(false)
        com.daldatra.dldl_01.xyoffical.m014.down.DownInstallManager.installApk(activity, apk)
        // Without the permission, installApk must open the unknown-sources settings for a result
        // with request code 111.
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.action)
        assertEquals(111, settings.requestCode)

        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        // Granting the permission and returning from settings must start the install of that same
        // file.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null)
        assertEquals("g9.apk", shadowOf(activity).nextStartedActivity.data!!.lastPathSegment)
    }
}
