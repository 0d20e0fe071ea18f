/*
 * Robolectric tests of the app's start. They rewrite the APK's install code, run onCreate again,
 * and check what it stores, registers and logs. Each check reads its results back through
 * mmkvUtils, the Room database, the shadow application or the log.
 */
package com.daldatra.dldl_01.xyoffical.m014

import android.os.Looper

import androidx.startup.InitializationProvider

import com.daldatra.dldl_01.xyoffical.m014.down.NetStatusReceiver
import com.daldatra.dldl_01.xyoffical.m014.room.AppDataBase
import com.daldatra.dldl_01.xyoffical.m014.utils.CHANNEL_PREFIX
import com.daldatra.dldl_01.xyoffical.m014.utils.mmkvUtils
import com.mob.secverify.SecVerify
import com.mob.secverify.VerifyResult

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication() as AppApplication

    /** Restarts the app with the install code packed into its APK. */
    private fun startWithInstallCode(code: String) {
        // A zip with one empty entry named by the prefix and the code is enough for getPackApkLid.
        // Pointing sourceDir at it and running onCreate again makes the app read the code anew.
        val apk = File.createTempFile("app", ".apk")
        ZipOutputStream(FileOutputStream(apk)).use { it.putNextEntry(ZipEntry(CHANNEL_PREFIX + code)) }
        app.applicationInfo.sourceDir = apk.path
        app.onCreate()
    }

    @Test
    fun installCodeIsStoredUnderItsKeys() {
        startWithInstallCode("17&2.0.1&55&com.game.box&2&ad9&AdName&ch3")
        val stored = listOf("lid", ConstantValue.localversion, "gid", "packageId", "adType", "adAppId", "adAppName", "adChannel")
            .map { mmkvUtils.getString(it) }
        // The code's '&'-separated fields are expected under the eight keys, in order.
        assertEquals(listOf("17", "2.0.1", "55", "com.game.box", "2", "ad9", "AdName", "ch3"), stored)
        assertEquals("2", app.adType)

        startWithInstallCode("99")
        // A one-field code is expected to set lid to "0" and to leave gid as the run before stored
        // it.
        assertEquals("0", mmkvUtils.getString("lid"))
        assertEquals("55", mmkvUtils.getString("gid"))
    }

    @Test
    fun startOpensItsParts() {
        // Opening the writable database makes Room build the table now, so a schema problem fails
        // the test here.
        AppDataBase.getDatabase(app).openHelper.writableDatabase
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver is NetStatusReceiver })
        assertEquals("00000000-0000-0000-0000-000000000000", mmkvUtils.getString(ConstantValue.oaid))
        // uiSettings is polled for, because it may be set after onCreate returns.
        waitFor { SecVerify.uiSettings != null }
        assertEquals(R.drawable.xy_download_check_status, SecVerify.uiSettings!!.values["checkboxImgId"])
        assertFalse(AppApplication.isSuccessVerify)

        // With a canned answer, the repeated start is expected to record a passed verify. The
        // answer is cleared afterwards so other tests get the default.
        SecVerify.testAnswer = VerifyResult("op", "token", "CMCC")
        app.onCreate()
        assertTrue(AppApplication.isSuccessVerify)
        SecVerify.testAnswer = null
    }

    @Test
    fun checkObserverLogsForegroundAndBackground() {
        // Registering the startup provider runs the app's initializers as a real start would.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.daldatra.dldl_01.xyoffical.m014.androidx-startup")
        val controller = launch()
        assertTrue(ShadowLog.getLogsForTag(AppApplication.TAGLOG).any { it.msg.startsWith("前台") })
        controller.pause().stop()
        // Running the looper for a second lets a background event that is delivered with a delay
        // arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(ShadowLog.getLogsForTag(AppApplication.TAGLOG).any { it.msg.startsWith("后台") })
    }
}
