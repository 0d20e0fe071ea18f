/*
 * Sets up process-wide state when the app starts. Android calls attachBaseContext before onCreate,
 * so MMKV and the global RxJava error handler are ready before any of onCreate's writes. onCreate
 * stores the application as the static context and splits the install code into fields that it
 * saves through mmkvUtils. It then touches the database, observes the process lifecycle, builds
 * the one-tap login UI settings off the main thread, registers a connectivity receiver, and starts
 * the OAID lookup and SecVerify pre-verification. The results of the asynchronous steps arrive
 * later in callbacks that write to MMKV or to the static isSuccessVerify flag.
 */
package com.daldatra.dldl_01.xyoffical.m014

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.hjq.permissions.XXPermissions
import com.daldatra.dldl_01.xyoffical.m014.down.NetStatusReceiver
import com.daldatra.dldl_01.xyoffical.m014.room.AppDataBase
import com.daldatra.dldl_01.xyoffical.m014.utils.AppIdsUpdater
import com.daldatra.dldl_01.xyoffical.m014.utils.CHANNEL_PREFIX
import com.daldatra.dldl_01.xyoffical.m014.utils.MiitOaidHelper
import com.daldatra.dldl_01.xyoffical.m014.utils.getPackApkLid
import com.daldatra.dldl_01.xyoffical.m014.utils.mmkvUtils
import com.mob.secverify.PreVerifyCallback
import com.mob.secverify.SecVerify
import com.mob.secverify.VerifyException
import com.mob.secverify.datatype.UiSettings
import com.tencent.mmkv.MMKV

import io.reactivex.rxjava3.plugins.RxJavaPlugins

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AppApplication : Application() {
    private val checkObserver = CheckObserver()

    companion object {
        // @JvmStatic lets Java code read these as plain static members of AppApplication.
        @JvmStatic
        var TAGLOG: String = "applog"
        // Set only in onCreate, so reading context before onCreate runs throws a
        // NullPointerException through the !! operator.
        var _context: Context? = null
        // Starts false and is written only by the pre-verification callbacks, so it stays false
        // until one of them fires.
        @JvmStatic
        public  var isSuccessVerify = false
        // 应用上下文
        val context get() = _context!!
    }

    /**
     * Each of these stays "0" when the install code has no '&'; otherwise it is overwritten from
     * fields 4 to 7 of the split.
     */
    var adType:String = "0"
    var adAppId: String = "0"
    var adChannel: String = "0"
    var adAppName: String = "0"
    override fun onCreate() {
        super.onCreate()
        _context=this
        // Loads the native library at the very start of onCreate, before any of the SDK calls
        // below.
        System.loadLibrary("msaoaidsec")
        val dlInstallCode = getPackApkLid(CHANNEL_PREFIX)
        // Without an '&', only lid is stored, as "0". With one, fields are read by position and at
        // least eight are needed, or get throws. For example, "a&b&c&d&e&f&g&h" stores lid a,
        // localversion b, gid c, packageId d, adType e, adAppId f, adAppName g and adChannel h.
        if (dlInstallCode.contains("&")) {
            val splits = dlInstallCode.split("&")
            mmkvUtils.setString("lid",splits.get(0));
            val localversion=splits.get(1);
            val selfpackageId=splits.get(2);
            val selfpackageName=splits.get(3);
            adType=splits.get(4);
            adAppId=splits.get(5);
            adAppName=splits.get(6);
            adChannel=splits.get(7);
            mmkvUtils.setString("adType",adType);
            mmkvUtils.setString("adAppId",adAppId);
            mmkvUtils.setString("adChannel",adChannel);
            mmkvUtils.setString("adAppName",adAppName);
            mmkvUtils.setString("gid",selfpackageId);
            mmkvUtils.setString("packageId",selfpackageName);
            mmkvUtils.setString(ConstantValue.localversion,localversion)
        } else {
            mmkvUtils.setString("lid","0")
        }
        // Called only for its side effect, because the returned value is discarded.
        AppDataBase.getDatabase(context)
        // The observer is attached to the process lifecycle, so its callbacks follow the whole app
        // going to background or foreground, not single activities.
        ProcessLifecycleOwner.get().lifecycle.addObserver(checkObserver)
        // Runs in GlobalScope on the IO dispatcher and is not awaited, so onCreate goes on at once
        // and the settings may be applied after pre-verification starts.
        GlobalScope.launch(Dispatchers.IO) {
            UiSettings.Builder().apply {
                // 沉浸式主题
                setImmersiveTheme(true)
                // 全面屏模式
                setFullScreen(true)
                // 切换账号控件顶部y坐标偏移
                setSwitchAccOffsetBottomY(150)

                // 隐私条款颜色
                setAgreementColorId(R.color.common_color_suspend_start)
                // 隐私条款起始前文字描述
                setAgreementTextStart(R.string.secondcheck_login_agree)
                // 移动协议名称
                setAgreementCmccText(R.string.secondcheck_cmcc_text)
                // 联通协议名称
                setAgreementCuccText(R.string.secondcheck_cucc_text)
                // 电信协议名称
                setAgreementCtccText(R.string.secondcheck_ctcc_text)
                // 自定义协议名称
                setCusAgreementNameId1(R.string.secondcheck_privacy_policy)
                // 自定义协议颜色
                setCusAgreementColor1(R.color.common_color_suspend_start)
                // 自定义协议地址
                setCusAgreementUrl1("http://privacy.example/storage/box/dist/index.html#/PrivacyDetail?backHide=1&channel=2")

                // 勾选框图片资源id
                setCheckboxImgId(R.drawable.xy_download_check_status)
                // 导航栏关闭图片资源id
                setNavCloseImgId(R.drawable.xy_back)

                // 切换其他登录方式文字
                setSwitchAccText(R.string.secondcheck_other_login)

                // 登录按钮文字
                setLoginBtnTextId(R.string.secondcheck_one_click_login)
                // 登录按钮图片资源id
                setLoginBtnImgId(R.drawable.download_manager_deleteselect_bg)
            }.let { SecVerify.setUiSettings(it.build()) }
        }
        registerNetBroadCastReceiver()
        XXPermissions.setScopedStorage(true)
        // The OAID arrives asynchronously and is saved under ConstantValue.oaid only when the
        // callback fires.
        MiitOaidHelper.instance.initOaid(this, object : AppIdsUpdater {
            override fun onIdsAvalid(ids: String) = mmkvUtils.setString(ConstantValue.oaid, ids)
        })
        // Each callback overwrites the flag, so it holds the latest pre-verification outcome.
        SecVerify.preVerify(object : PreVerifyCallback {
            override fun onComplete() { isSuccessVerify = true }
            override fun onFailure(e: VerifyException) { isSuccessVerify = false }
        })
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Initialized here because attachBaseContext runs before onCreate, so MMKV is ready for
        // onCreate's writes.
        MMKV.initialize(this)
        Log.e(TAGLOG, "debug" + BuildConfig.DEBUG)
        // 设置 RxJava 全局异常捕获
        setRxJavaErrorHandler()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
    override fun onTerminate() {
        super.onTerminate()
        Log.e(TAGLOG, "Application onTerminate=")
    }
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
    }
    class CheckObserver : LifecycleObserver {
        /**
         * Stays 0 until the first ON_STOP, so the check in onAppForegrounded does nothing on the
         * first ON_START after launch.
         */
        private var time = 0L
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onAppBackgrounded() {//后台
            time = System.currentTimeMillis();
            Log.e(TAGLOG, "后台 " + time)
        }
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onAppForegrounded() {//前台
            Log.e(TAGLOG, "前台 "+time);
            // Example: backgrounded at 1,000,000 ms and foregrounded at 1,012,000 ms gives 12,000,
            // which is above 10,000, so "check" is logged. A return after 5,000 ms logs nothing.
            if (time > 1L) {
                val timer = System.currentTimeMillis() - time;
                if (timer > 10000) {
                    Log.d(TAGLOG, "check=======")
                }
            }
        }
    }

    /**
     * Each call registers a new NetStatusReceiver instance for CONNECTIVITY_ACTION on the
     * application context.
     */
    fun registerNetBroadCastReceiver() {
        val intentFilter = IntentFilter()
        val netReceiver = NetStatusReceiver()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(netReceiver, intentFilter)
    }

    private fun setRxJavaErrorHandler() {
        // Errors sent to RxJava's global handler are logged here instead of going to the default
        // handling, which passes them on as uncaught exceptions.
        RxJavaPlugins.setErrorHandler { Log.e(TAGLOG, "RxJava error", it) }
    }
}
