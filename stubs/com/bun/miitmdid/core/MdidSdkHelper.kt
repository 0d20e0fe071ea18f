/*
 * Stand-in for the MSA device-identifier SDK (com.bun.miitmdid): there is no identifier service
 * here, so InitSdk answers "device not supported" (1008612).
 */
package com.bun.miitmdid.core

import android.content.Context
import android.text.TextUtils

import com.bun.miitmdid.interfaces.IIdentifierListener

object MdidSdkHelper {
    const val SDK_VERSION_CODE = 20230516

    /** Accepts any certificate text that is not empty. */
    @JvmStatic
    fun InitCert(context: Context, cert: String?): Boolean = !TextUtils.isEmpty(cert)

    @JvmStatic
    fun setGlobalTimeout(timeout: Long) {}

    @JvmStatic
    fun InitSdk(context: Context, isSDKLogOn: Boolean, isGetOAID: Boolean, isGetVAID: Boolean,
                isGetAAID: Boolean, listener: IIdentifierListener?): Int = 1008612
}
