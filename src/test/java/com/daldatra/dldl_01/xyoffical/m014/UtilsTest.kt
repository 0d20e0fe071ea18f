/*
 * Checks small utilities under Robolectric: NetworkUtils' common request params and its
 * reachability probe, and what MiitOaidHelper manages to load. isNetOnline is probed against a
 * LocalServer that answers 200 only for .apk paths, and against a port just freed so that nothing
 * listens there.
 */
package com.daldatra.dldl_01.xyoffical.m014

import com.daldatra.dldl_01.xyoffical.m014.network.NetworkUtils
import com.daldatra.dldl_01.xyoffical.m014.utils.MiitOaidHelper
import com.daldatra.dldl_01.xyoffical.m014.utils.mmkvUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun requestCommonParamsTurnEqualsIntoColons() {
        val params = NetworkUtils.getRequestCommonParams(app)
        // The params must read as brace-opened text using colons and never =, containing
        // version:1.0.0 by default.
        assertTrue(params, params.startsWith("{") && params.contains("version:1.0.0") && !params.contains("="))
        // A stored localversion must replace the default version in the map.
        mmkvUtils.setString(ConstantValue.localversion, "2.3.4")
        assertEquals("2.3.4", NetworkUtils.getRequestCommonParamsMap(app)["version"])
    }

    @Test
    fun isNetOnlineOnlyFor200() {
        LocalServer(ByteArray(10)).use { server ->
            assertTrue(NetworkUtils.isNetOnline(server.base + "/a.apk"))
            assertFalse(NetworkUtils.isNetOnline(server.base + "/a.txt"))
        }
        // Opening and then closing a socket yields a port with nothing listening on it.
        val closedPort = ServerSocket(0).use { it.localPort }
        assertFalse(NetworkUtils.isNetOnline("http://127.0.0.1:$closedPort/a.apk"))
    }

    @Test
    fun oaidHelperLoadsWhatItCan() {
        val helper = MiitOaidHelper()
        // With no certificate asset found the PEM text comes back empty, and loading the library
        // returns this message instead of throwing.
        assertEquals("", helper.loadPemFromAssetFile(app, helper.ASSET_FILE_NAME_CERT))
        assertEquals("Arch: Not x86", helper.loadLibrary("msaoaidsec"))
    }
}
