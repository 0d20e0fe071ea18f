/*
 * Obtains the device OAID through MdidSdkHelper and passes it to an AppIdsUpdater callback.
 * loadLibrary is meant to run first: it loads the native library and sets isArchSupport, which
 * initOaid uses to decide whether to compare SDK versions. initOaid loads the certificate from
 * assets once and initialises the SDK with this object as listener. On failure codes it calls
 * onSupport itself with an empty supplier, so the updater still receives a value. The companion
 * keeps one shared instance, so these fields persist across calls.
 */
package com.daldatra.dldl_01.xyoffical.m014.utils

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.bun.miitmdid.pojo.IdSupplierImpl
import com.daldatra.dldl_01.xyoffical.m014.AppApplication

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class MiitOaidHelper : IIdentifierListener {

    var startTimeMillis:Long = 0
    var mAppIdsUpdater: AppIdsUpdater? = null

    //该版本需与安卓sdk版本一致
    val HELPER_VERSION_CODE = 20230516
    var endTimeMillis:Long = 0

    /**
     * Set only by a successful InitCert, so a failed certificate load is retried on the next
     * initOaid call.
     */
    private var isCertInit = false
    private var isArchSupport = false


    var isSDKLogOn = true
    val ASSET_FILE_NAME_CERT = "com.wlpk.yx.cert.pem"

   companion object{
       val instance = MiitOaidHelper()
   }


    fun initOaid(context: Context, mAppIdsUpdater: AppIdsUpdater) {
        this.mAppIdsUpdater = mAppIdsUpdater
        try {
            if (isArchSupport) {
                if (MdidSdkHelper.SDK_VERSION_CODE != HELPER_VERSION_CODE) {
                    Log.w(AppApplication.TAGLOG, "SDK version not match.")
                }
            }
            if (!isCertInit) {
                try {
                    //记录开始时间，用于记录耗时
                    startTimeMillis = System.nanoTime()
                    isCertInit = MdidSdkHelper.InitCert(context, loadPemFromAssetFile(context, ASSET_FILE_NAME_CERT))
                } catch (e: Error) {
                    e.printStackTrace()
                }
                if (!isCertInit) {
                    Log.w(AppApplication.TAGLOG, "getDeviceIds: cert init failed")
                }
            }

            try {
                MdidSdkHelper.setGlobalTimeout(5000L)
            } catch (e: Error) {
                e.printStackTrace()
            }

            // Passes this object as the IIdentifierListener, so the SDK can deliver its result
            // through onSupport.
            val errCode = MdidSdkHelper.InitSdk(context, true, true, true, true, this)

            endTimeMillis = System.nanoTime()
            //注意，endTimeMillis和startTimeMillis只是为了记录初始化花费了多少时间
            val idSupplier = IdSupplierImpl()
            // Codes logged as failures call onSupport with a fresh IdSupplierImpl so the updater
            // is still called; the delayed-result code leaves the callback to the SDK, and
            // unlisted codes do nothing here.
            when (errCode) {
                1008616 -> {
                    Log.e(AppApplication.TAGLOG, "cert not init or check not pass")
                    onSupport(idSupplier)
                }
                1008612 -> {
                    Log.e(AppApplication.TAGLOG, "device not supported")
                    onSupport(idSupplier)
                }
                1008613 -> {
                    Log.e(AppApplication.TAGLOG, "failed to load config file")
                    onSupport(idSupplier)
                }
                1008611 -> {
                    Log.e(AppApplication.TAGLOG, "manufacturer not supported")
                    onSupport(idSupplier)
                }
                1008614 -> Log.e(AppApplication.TAGLOG, "result delay (async)")
                1008615 -> {
                    Log.e(AppApplication.TAGLOG, "sdk call error")
                    onSupport(idSupplier)
                }
                1008610 -> Log.e(AppApplication.TAGLOG, "result ok (sync)")

            }


        } catch (e: Throwable) {
            e.printStackTrace()
            Log.e(AppApplication.TAGLOG, "initOaid other error" + e.message)
            // Any throwable reaching here, including a NullPointerException from a null asset
            // name, ends with the same fixed id string that onSupport sends when no OAID is found.
            mAppIdsUpdater.onIdsAvalid("00000000-0000-0000-0000-000000000000")

        } finally {
            Log.d(AppApplication.TAGLOG, "Time Consume:${endTimeMillis - startTimeMillis}")
        }
    }


    /**
     * 加载动态库so
     */
    fun loadLibrary(lib: String?) : String {
        try {
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java, String::class.java)
            // Reads the system property through reflection; any failure here, including
            // System.loadLibrary throwing, is swallowed, and isArchSupport keeps its prior value,
            // which is false on the first call.
            val cpuabi = get.invoke(c, "ro.product.cpu.abi", "") as String
            if (cpuabi.contains("x86")) {
                isArchSupport = false
            } else {
                System.loadLibrary("msaoaidsec")
                isArchSupport = true
            }
        } catch (e: Throwable) {
            // 读取失败时保留当前的 isArchSupport
        }

        // The returned text reflects only isArchSupport, so a failed property read on the first
        // call also returns the x86 text.
        if (!isArchSupport) {
            return "Arch: x86\n"
        }
        return "Arch: Not x86"
    }

    /**
     * 加载证书，如果不加载可能无法获取到OAID
     */
    fun loadPemFromAssetFile(context: Context, assetFileName: String?): String {


        return try {
            val inputStream = context.assets.open(assetFileName!!)
            val reader = BufferedReader(InputStreamReader(inputStream))
            var line: String?
            val buffer = StringBuilder()
            reader.use {
                // Each line is appended with a trailing newline, so a non-empty file yields text
                // ending in "\n"; use closes the reader and the asset stream.
                while (reader.readLine().also { line = it } != null) {
                    buffer.append(line).append('\n')
                }
            }
            buffer.toString()
        } catch (e: IOException) {
            Log.e(AppApplication.TAGLOG, "loadPemFromAssetFile failed")
            return ""
        }


    }


    override fun onSupport(idSupplier: IdSupplier?) {

        if (idSupplier == null) {
            Log.e(AppApplication.TAGLOG, "oaid is empty")
            mAppIdsUpdater?.onIdsAvalid("00000000-0000-0000-0000-000000000000")
            return
        }
        // With no updater registered, a non-null supplier is ignored; an empty or null oaid is
        // replaced by the fixed fallback id.
        if (this.mAppIdsUpdater != null) {
            val oaid = idSupplier.oaid
            if (!TextUtils.isEmpty(oaid)) {
                mAppIdsUpdater?.onIdsAvalid(oaid)
            } else {
                Log.e(AppApplication.TAGLOG, "oaid is empty")
                mAppIdsUpdater?.onIdsAvalid("00000000-0000-0000-0000-000000000000")
            }
        }

    }


}
