/*
 * Turns the page's calls into work in the app and answers through handler messages. Calls that
 * touch the download records are posted to the handler, so they run on one thread together with
 * the work DownInstallManager posts itself. Blocking calls and SDK calls run on their own thread
 * or in callbacks, and only their outcome is sent as a message. The context must be the hosting
 * MainActivity for aliPay and updateApp, because both cast it.
 */
package com.daldatra.dldl_01.xyoffical.m014

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.webkit.JavascriptInterface

import com.alipay.sdk.app.PayTask
import com.daldatra.dldl_01.xyoffical.m014.down.DownInstallManager
import com.daldatra.dldl_01.xyoffical.m014.utils.DataCleanManager
import com.daldatra.dldl_01.xyoffical.m014.utils.mmkvUtils
import com.mob.secverify.SecVerify
import com.mob.secverify.VerifyCallback
import com.mob.secverify.VerifyException
import com.mob.secverify.VerifyResult

import per.goweii.anydialog.AnyDialog

/**
 * The page's bridge ("WebViewJs"). Each method sends the handler of MainActivity the message that
 * answers the page. The WebView calls these on a thread of its own, so work on the app's state is
 * posted to the handler's (main) thread.
 */
class RedJavascriptInterface(private val context: Context, private val handler: Handler) {

    @JavascriptInterface
    fun downloadApk(id: String, url: String) {
        // Not posted here: DownInstallManager.downloadApk runs its check on an IO coroutine and
        // posts the record work itself.
        DownInstallManager.downloadApk(context, handler, id, url)
    }

    @JavascriptInterface
    fun suspendDownloadApk(id: String) {
        // Posted, so that the task map and the record list are changed on the handler's thread, as
        // in downloadApk.
        handler.post { DownInstallManager.suspendDownloadApk(handler, id) }
    }

    @JavascriptInterface
    fun continueDownloadApk(id: String) {
        handler.post { DownInstallManager.continueDownloadApk(context, handler, id) }
    }

    @JavascriptInterface
    fun deleteDownloadApk(id: String) {
        handler.post { DownInstallManager.deleteDownloadApk(handler, id) }
    }

    @JavascriptInterface
    fun requestPermission() {
        handler.obtainMessage(ConstantValue.requestPermissionMessage, context).sendToTarget()
    }

    @JavascriptInterface
    fun exitApp() {
        handler.obtainMessage(ConstantValue.exitAppMessage, context).sendToTarget()
    }

    @JavascriptInterface
    fun clearCache() {
        // The delete runs on the bridge's thread and finishes before the message goes out, so the
        // page hears of completion only after every file is gone.
        DataCleanManager.clearAllCache(context)
        handler.sendEmptyMessage(ConstantValue.clearCacheCompleteMessage)
    }

    @JavascriptInterface
    fun secondCheckLogin() {
        // Each outcome becomes one message. A failure gets the same reply as a choice of another
        // login, so the page cannot tell the two apart.
        SecVerify.verify(object : VerifyCallback {
            override fun onUserCanceled() {
                handler.sendEmptyMessage(ConstantValue.cancelLoginMessage)
            }

            override fun onOtherLogin() {
                handler.sendEmptyMessage(ConstantValue.otherLoginMessage)
            }

            override fun onComplete(result: VerifyResult) {
                val data = Bundle()
                data.putString("opToken", result.opToken)
                data.putString("token", result.token)
                data.putString("operator", result.operator)
                // The three values travel together in one Bundle as the message object.
                handler.obtainMessage(ConstantValue.loginCompleteMessage, data).sendToTarget()
            }

            override fun onFailure(e: VerifyException) {
                handler.sendEmptyMessage(ConstantValue.otherLoginMessage)
            }
        })
    }

    @JavascriptInterface
    fun aliPay(orderInfo: String) {
        Thread {
            // payV2 blocks until the pay flow ends, so it runs on a new thread. Its result map
            // goes out as the message object, which PayResult reads.
            val result = PayTask(context as Activity).payV2(orderInfo, true)
            handler.obtainMessage(ConstantValue.aliPayResultMessage, result).sendToTarget()
        }.start()
    }

    @JavascriptInterface
    fun registerReport(phoneNumber: String, type: String) {
        val data = Bundle()
        data.putString("phoneNumeber", phoneNumber)
        data.putString("registertype", type)
        handler.obtainMessage(ConstantValue.registerReportMessage, data).sendToTarget()
    }

    @JavascriptInterface
    fun payReport(price: String) {
        handler.obtainMessage(ConstantValue.payReportMessage, price).sendToTarget()
    }

    @JavascriptInterface
    fun updateApp(packageUrl: String) {
        // Stored before the dialog shows, so the address is already in MMKV when confirm is
        // pressed.
        mmkvUtils.setString(ConstantValue.packageUrl, packageUrl)
        handler.post {
            // Built on the handler's thread, because dialogs must be created on the main thread;
            // confirm hands the dialog to MainActivity.startUpdateApk.
            val dialog = AnyDialog(context as Activity).contentView(R.layout.dialog_update_app)
            dialog.show()
            dialog.find(R.id.update_gamebox_confirm)?.setOnClickListener { (context as MainActivity).startUpdateApk(dialog) }
        }
    }
}
