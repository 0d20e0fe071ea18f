/*
 * Runs the app's single WebView screen and connects it to native features. Pages call
 * RedJavascriptInterface, which shares the companion's main-thread Handler. The Handler answers
 * each message by running a javascript: callback on the WebView held in the companion's binding.
 * onCreate and onNewIntent read up to three start URLs from the intent extras, keep only
 * http/https ones, add their hosts to appHosts and load them. shouldOverrideUrlLoading then keeps
 * those hosts inside the WebView and hands payment schemes and other sites to outside apps. Each
 * finished page receives the request parameters, navigation bar height, cache size and
 * verification flag, while a splash countdown, a package-change receiver, a camera/gallery chooser
 * and an update download complete the screen.
 */
package com.daldatra.dldl_01.xyoffical.m014

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Process
import android.provider.MediaStore
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.daldatra.dldl_01.xyoffical.m014.AppApplication.Companion.TAGLOG
import com.daldatra.dldl_01.xyoffical.m014.databinding.ActivityMainBinding
import com.daldatra.dldl_01.xyoffical.m014.down.DownInstallManager
import com.daldatra.dldl_01.xyoffical.m014.down.DownloadAppBroadcast
import com.daldatra.dldl_01.xyoffical.m014.network.NetworkUtils
import com.daldatra.dldl_01.xyoffical.m014.room.DLApkInfo
import com.daldatra.dldl_01.xyoffical.m014.room.DLApkViewModel
import com.daldatra.dldl_01.xyoffical.m014.utils.DataCleanManager
import com.daldatra.dldl_01.xyoffical.m014.utils.FileUtils
import com.daldatra.dldl_01.xyoffical.m014.utils.JacksonUtl
import com.daldatra.dldl_01.xyoffical.m014.utils.INSTALLDOWNCOMPLETETOJS
import com.daldatra.dldl_01.xyoffical.m014.utils.UNINSTALLDOWNCOMPLETETOJS
import com.daldatra.dldl_01.xyoffical.m014.utils.NETWORKSTATUS
import com.daldatra.dldl_01.xyoffical.m014.utils.getNetworkStatus
import com.daldatra.dldl_01.xyoffical.m014.utils.mmkvInstance
import com.daldatra.dldl_01.xyoffical.m014.utils.PhoneUtils
import com.daldatra.dldl_01.xyoffical.m014.utils.SharePreferenceManager
import com.daldatra.dldl_01.xyoffical.m014.utils.SoftKeyboardStatedWatcher
import com.daldatra.dldl_01.xyoffical.m014.utils.mmkvUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.kwai.monitor.log.TurboAgent
import com.bytedance.applog.game.GameReportHelper

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer

import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import org.json.JSONObject

import per.goweii.anydialog.AnyDialog

import rxhttp.wrapper.entity.Progress
import rxhttp.wrapper.param.RxHttp

class MainActivity : BaseActivity() {

    /**
     * Request code that onShowFileChooser passes to startActivityForResult; onActivityResult
     * matches it to answer mFilePathCallback.
     */
    val INPUT_FILE_REQUEST_CODE = 1
    private val mutableLiveData = MutableLiveData<String>()
    /**
     * shouldOverrideUrlLoading tests exact string equality against this list first, so these URLs
     * always open outside the WebView, even when their host is in appHosts.
     */
    private var MobUrl = arrayListOf(
        "http://www.mob.com/",
        "http://www.mob.com/about/policy",
        "https://m.mob.com/"
    )

    /**
     * Static state shared by every MainActivity instance and by callers that post to handle: the
     * Handler, the current binding, the download list and the permission flag.
     */
    companion object {
        // Created once in the companion init on the main looper, so every branch of the callback
        // may touch views directly. Messages are dispatched on msg.what, and msg.obj must have the
        // type that branch casts to.
        var handle: Handler
        // Time of the last "press again to exit" prompt, in milliseconds; read and updated only by
        // the exitAppMessage branch.
        var exitTime: Long = 0
        // Assigned in onCreate. Every JavaScript callback goes through it, so messages reach
        // whichever MainActivity inflated last, and messages handled while it is null are dropped
        // by the safe calls.
        var binding: ActivityMainBinding? = null
        // One object reused by sendDownloadProgress; each call overwrites its three keys, so the
        // page always gets the latest id and sizes.
        var jsonObject: JSONObject = JSONObject()
        // Loaded from SharePreferenceManager under key "dataInfo" when the companion initializes;
        // it falls back to an empty list when nothing is stored.
        @JvmStatic
        var downloadApkInfolist: ArrayList<DLApkInfo> = SharePreferenceManager.getInstance()
            .getDataList("dataInfo", DLApkInfo::class.java) ?: ArrayList()
        // Set only in onActivityResult after an XXPermissions request returns. It is true when
        // both storage permissions are granted, false when they are not, and left unchanged when
        // CALL_PHONE is granted.
        var isPermissionStatus = false
        // Expects obj in the form "id=current=total". For example, "7=1024=4096" sends id "7",
        // currentSize "1024" and TotolSize "4096"; a string with fewer than three '='-separated
        // parts throws at get.
        internal fun sendDownloadProgress(obj: String?) {
            val resources: List<String>? = obj?.split("=")
            jsonObject.put("id", resources?.get(0))
            jsonObject.put("currentSize", resources?.get(1))
            jsonObject.put("TotolSize", resources?.get(2))
            // JSONObject.toString produces an object literal, which is a valid JavaScript
            // expression, so the page function receives a plain object.
            binding?.activitymainWebview?.loadUrl("javascript:sendDownloadProgressToJs(${jsonObject})")
        }

        init {
            handle = Handler(Looper.getMainLooper(), object : Handler.Callback {
                override fun handleMessage(msg: Message): Boolean {
                    when (msg.what) {
                        // 下载进度
                        ConstantValue.downloadProgressMessage -> {
                            sendDownloadProgress(msg.obj as String)
                        }
                        // 申请权限
                        ConstantValue.requestPermissionMessage -> {
                            // msg.obj must be the Activity that asks. The three permissions are
                            // requested together, and the outcome is only logged here;
                            // isPermissionStatus is updated in onActivityResult instead.
                            XXPermissions.with(msg.obj as Activity)
                                // 申请多个权限
                                .permission(Manifest.permission.READ_PHONE_STATE)
                                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                .request(object : OnPermissionCallback {
                                    override fun onGranted(
                                        permissions: MutableList<String>,
                                        allGranted: Boolean
                                    ) {
                                        Log.e(TAGLOG, "permission obtain successful!!")
                                    }

                                    override fun onDenied(
                                        permissions: MutableList<String>,
                                        doNotAskAgain: Boolean
                                    ) {
                                        // A denial is logged only while the system may still ask
                                        // again; a permanent denial is silent.
                                        if (!doNotAskAgain) {
                                            Log.e(TAGLOG, "权限请求失败")
                                        }
                                    }
                                })
                        }
                        // 暂停下载
                        ConstantValue.suspendDownloadMessage -> {
                            Log.e(TAGLOG, "sendsuspendDownloadApkToJs${msg.obj.toString()}")
                            // msg.obj is spliced into the script unquoted, so the sender must
                            // supply text that is already a valid JavaScript argument, such as a
                            // number or a JSON literal.
                            binding?.activitymainWebview?.loadUrl("javascript:sendsuspendDownloadApkToJs(${msg.obj as String})")
                        }
                        // 删除下载
                        ConstantValue.deleteDownloadMessage -> {
                            Log.e(TAGLOG, msg.obj as String)
                            // This local object shadows the companion jsonObject, so delete
                            // messages leave the progress fields untouched. Wrapping the text as
                            // errorMeg lets JSON escape it before it enters the script.
                            val jsonObject = JSONObject()
                            jsonObject.put("errorMeg", msg.obj as String)
                            binding?.activitymainWebview?.loadUrl("javascript:sendDeleteDownloadApkToJs(${jsonObject.toString()})")
                        }
                        // 再按一次退出
                        ConstantValue.exitAppMessage -> {
                            val activity = msg.obj as Activity
                            // Two presses within 2000 ms exit. Presses at t=0 and t=1500 ms finish
                            // the activity and end the process; presses at t=0 and t=2500 ms each
                            // show the toast and reset exitTime.
                            if (System.currentTimeMillis() - exitTime > 2000) {
                                Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT)
                                    .show()
                                exitTime = System.currentTimeMillis()
                            } else {
                                Log.e(TAGLOG, "onActivityDestroyed sucess")
                                activity.finish()
                                System.exit(0)
                                Process.killProcess(Process.myPid())
                            }
                        }
                        // 继续下载
                        ConstantValue.continueDownloadMessage -> {
                            Log.e(TAGLOG, "sendcontinueDownloadApkToJs${msg.obj.toString()}")
                            binding?.activitymainWebview?.loadUrl("javascript:sendcontinueDownloadApkToJs(${msg.obj as String})")
                        }
                        // 下载完成
                        ConstantValue.downloadCompleteMessage -> {
                            // Like suspend and continue, the sender's string goes into the script
                            // unquoted.
                            binding?.activitymainWebview?.loadUrl("javascript:sendDownloadCompleteToJs(${msg.obj as String})")
                        }
                        // 缓存清理完成
                        ConstantValue.clearCacheCompleteMessage -> {
                            // Always reports 1; the page gets no cache size here, only the
                            // completion signal.
                            binding?.activitymainWebview?.loadUrl("javascript:sendClearCacheCompleteToJs(1)")
                        }
                        ConstantValue.cancelLoginMessage -> {
                            //取消登录
                            binding?.activitymainWebview?.loadUrl("javascript:sendSecondCheckCancelLoginToJs()")
                        }
                        ConstantValue.otherLoginMessage -> {
                            binding?.activitymainWebview?.loadUrl("javascript:sendSecondCheckOtherLoginToJs()")
                        }
                        // 秒验登录成功
                        ConstantValue.loginCompleteMessage -> {
                            // The Bundle must carry opToken, token and operator. Each is
                            // URL-encoded as UTF-8 before it goes into the JSON handed to
                            // sendSecondCheckLoginToJs.
                            val data = msg.obj as Bundle
                            val opToken = data.getString("opToken")
                            val token = data.getString("token")
                            val operator = data.getString("operator")
                            val tokenJson = JSONObject()
                            tokenJson.put("opToken",URLEncoder.encode(opToken, "utf-8"))
                            tokenJson.put("token",URLEncoder.encode(token, "utf-8"))
                            tokenJson.put("operator",URLEncoder.encode(operator, "utf-8"))
                            Log.e("SecVerify", "onComplete token 9000")
                            binding?.activitymainWebview?.loadUrl("javascript:sendSecondCheckLoginToJs(${tokenJson.toString()})")
                        }
                        // 支付宝支付结果
                        ConstantValue.aliPayResultMessage -> {
                            // msg.obj is cast unchecked to a string map and parsed by PayResult.
                            // Only a resultStatus equal to "9000" calls the success function; any
                            // other value, including null, calls the failure function.
                            val resultMap = msg.obj as MutableMap<String, String>
                            val payResult = PayResult(resultMap)
                            val resultInfo = payResult.result
                            val resultStatus = payResult.resultStatus
                            // 判断resultStatus 为9000则代表支付成功
                            if (TextUtils.equals(resultStatus, "9000")) {
                                Log.e(TAGLOG, "支付成功")
                                binding?.activitymainWebview?.loadUrl("javascript:sendAliAppPaySuccessToJs()")
                            } else {
                                Log.e(TAGLOG, "支付失败")
                                binding?.activitymainWebview?.loadUrl("javascript:sendAliAppPayFailedToJs()")
                            }
                        }
                        // 注册上报
                        ConstantValue.registerReportMessage -> {
                            val data = msg.obj as Bundle
                            val phoneNum = data.getString("phoneNumeber")
                            val type = data.getString("registertype")
                            // The stored adType picks the reporting SDK: "2" uses
                            // GameReportHelper, "3" uses TurboAgent, and any other or missing
                            // value reports nothing.
                            when (mmkvUtils.getString("adType")) {
                                "2" -> {
                                    // With adType "2", only registertype "1" or "2" sends an
                                    // event, and both send the same one; with adType "3", the type
                                    // is not checked.
                                    if (TextUtils.equals("1", type)) {
                                        Log.e(TAGLOG,"toutiao register upload")
                                        GameReportHelper.onEventRegister("wechat", true)
                                    }else if(TextUtils.equals("2",type)) {
                                        Log.e(TAGLOG,"toutiao register upload")
                                        GameReportHelper.onEventRegister("wechat", true)

                                    }
                                }
                                "3" -> {
                                    Log.e(TAGLOG, "kuaishou pay upload")
                                    TurboAgent.onRegister()
                                }
                            }
                        }
                        // 支付上报
                        ConstantValue.payReportMessage -> {
                            val price = msg.obj as String
                            when (mmkvUtils.getString("adType")) {
                                "2" -> {
                                    Log.e(TAGLOG, "toutiao pay upload")
                                    GameReportHelper.onEventPurchase("gift","flower","001",1,"wechat","¥",true,price.toInt())
                                }
                                "3" -> {
                                    Log.e(TAGLOG, "kuaishou pay upload")
                                    TurboAgent.onPay(price.toDouble())
                                    TurboAgent.onOrderPayed(price.toDouble())
                                }
                            }
                        }
                    }
                    // Returning false lets Handler.handleMessage run after this callback; nothing
                    // overrides it here.
                    return false
                }

            })
        }
    }

    /**
     * Set by createImageFile to a plain path, then given a "file:" prefix in onShowFileChooser.
     * onActivityResult parses it as the photo URI when the chooser result has no data string.
     */
    lateinit var mCameraPhotoPath: String


    /**
     * Pending callback from the WebView's file chooser. It must receive exactly one value and then
     * be cleared; a new chooser first answers the old one with null.
     */
    var mFilePathCallback: ValueCallback<Array<Uri>>? = null


    /**
     * Common request parameters built once in onCreate and sent to the page as JSON on every
     * onPageFinished.
     */
    var mapParams: HashMap<String, String>? = null

    /**
     * Last File posted on the LiveEventBus "test" channel; onActivityResult installs it when
     * request 111 returns RESULT_OK.
     */
    var file: File? = null

    // 启动时给出的网址所在的网站, 只有它们在 WebView 中打开
    private val appHosts = HashSet<String?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val extras = intent.extras
        // Each start URL stays null unless its extra is present and isWebUrl accepts its scheme.
        var mainPath: String ?= null
        var MonthCardPath: String ?= null
        var invitationBoxPath: String ?= null
        extras?.let {
            mainPath = extras?.getString(ConstantValue.gotoMainActivity)?.takeIf { isWebUrl(it) }
            MonthCardPath = extras?.getString(ConstantValue.monthCard)?.takeIf { isWebUrl(it) }
            invitationBoxPath = extras?.getString(ConstantValue.invitationBox)?.takeIf { isWebUrl(it) }
        }
        Log.e(TAGLOG,"mainPath=${mainPath}")
        Log.e(TAGLOG,"MonthCardPath=${MonthCardPath}")
        Log.e(TAGLOG,"invitationBoxPath=${invitationBoxPath}")
        // Hosts are recorded before the loads below, so link clicks and redirects within these
        // sites pass the appHosts check in shouldOverrideUrlLoading.
        listOfNotNull(mainPath, MonthCardPath, invitationBoxPath).mapTo(appHosts) { Uri.parse(it).host }
        // The companion binding must be set before initWebView and before any Handler message,
        // since both reach the WebView only through it.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        AndroidBug5497.assistActivity(this)

        // Settings and clients are installed before any loadUrl below, so the first page already
        // has the JavaScript bridge.
        initWebView(this)


        val softKeyboardStateWatcher = SoftKeyboardStatedWatcher(binding?.root, this)
        softKeyboardStateWatcher.addSoftKeyboardStateListener(object :
            SoftKeyboardStatedWatcher.SoftKeyboardStateListener {
            override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {
                //键盘显示处理
            }

            // When the keyboard closes, the page is told by sendDefaultToJs(1); an opened keyboard
            // sends nothing.
            override fun onSoftKeyboardClosed() {
                //键盘隐藏处理
                binding?.activitymainWebview?.loadUrl("javascript:sendDefaultToJs(1)")

            }
        })

        // Assumes getRequestCommonParamsMap returns a map; the entries below add the ids stored in
        // mmkv.
        mapParams = NetworkUtils.getRequestCommonParamsMap(this)
        mapParams!!.put("subchannelnum", mmkvUtils.getString(ConstantValue.subchannelnum))
        mapParams!!.put("lid", mmkvUtils.getString("lid"))
        mapParams!!.put("package_id", mmkvUtils.getString("packageId"))
        mapParams!!.put("gid", mmkvUtils.getString("gid"))
        mapParams!!.put("equmentid", mmkvUtils.getEqumentid(applicationContext))
        mapParams!!.put("equmentidfv", mmkvUtils.getIdfv())
        mapParams!!.put("oaid", mmkvUtils.getString(ConstantValue.oaid))
        mapParams!!.put("imei", mmkvUtils.getImei(applicationContext))
        // When several extras are present, all three loads run in this order, and each starts a
        // new navigation, so the last present URL is the one that stays.
        if(mainPath != null){
            binding?.activitymainWebview?.loadUrl(mainPath!!)
        }
        if(MonthCardPath != null){
            binding?.activitymainWebview?.loadUrl(MonthCardPath!!)
        }
        if(invitationBoxPath != null){
            binding?.activitymainWebview?.loadUrl(invitationBoxPath!!)
        }



        // A stored adActivityData value is loaded into ivSplash with Glide. The WebView is kept
        // INVISIBLE underneath until onProgressChanged or onPageFinished shows it again.
        val adLogo = mmkvUtils.getString(ConstantValue.adActivityData)
        if (TextUtils.isEmpty(adLogo)) {
            binding?.flSplash?.visibility = View.GONE
        } else {
            binding?.activitymainWebview?.visibility = View.INVISIBLE
            val request = Glide.with(this).load(adLogo)
            request.into(binding?.ivSplash)
            // intervalRange(0, time, 0, 1 s) emits 0, 1 and 2 one second apart, so with time = 3
            // the label reads "2s", "1s", "0s". Completion after the last emission hides the
            // splash, and onDestroy disposes the subscription.
            mdDisposable = Observable.intervalRange(0, time, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { aLong -> binding?.tvJumpTime?.text = "${time - aLong!! - 1}s 跳过" }
                .doOnComplete {
                    binding?.flSplash?.visibility = View.GONE
                }.subscribe()
        }

        // The observers below are tied to this activity's lifecycle; install, uninstall and
        // network events are only logged.
        val liveDataFile = LiveEventBus.get<File>("test", File::class.java)
        liveDataFile.observe(this, object : Observer<File> {

            override fun onChanged(t: File?) {
                file = t
            }

        })

        val installCompleteToWebView =
            LiveEventBus
                .get<String>(INSTALLDOWNCOMPLETETOJS, String::class.java)
        installCompleteToWebView.observe(this, object : Observer<String> {
            override fun onChanged(message: String?) {
                Log.e(TAGLOG, "installComplete=$message")
            }
        })

        val uninstallCompleteToWebView =
            LiveEventBus.get<String>(UNINSTALLDOWNCOMPLETETOJS, String::class.java)
        uninstallCompleteToWebView.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                Log.e(TAGLOG, "uninstallComplete=$t")
            }

        })

        val networkStatus = LiveEventBus.get<String>(NETWORKSTATUS, String::class.java)
        networkStatus.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                Log.e(TAGLOG, "networkStatus$t")
            }

        })

        // The receiver registered here is unregistered in onDestroy.
        registerSDCardListener()

        // The skip label posts "loading" and reloads the start URLs captured from onCreate. It
        // does not hide the splash; the countdown still does that.
        binding?.tvJumpTime?.setOnClickListener(View.OnClickListener {
            LiveEventBus.get<String>("loading").post("start loading")
            if (!TextUtils.isEmpty(mainPath)) {
                binding?.activitymainWebview?.loadUrl(mainPath!!)
            }
            if (!TextUtils.isEmpty(MonthCardPath)) {
                binding?.activitymainWebview?.loadUrl(MonthCardPath!!)
            }
            if (!TextUtils.isEmpty(invitationBoxPath)) {
                binding?.activitymainWebview?.loadUrl(invitationBoxPath!!)
            }
        })
        // NewInstanceFactory builds a new DLApkViewModel that is not kept across configuration
        // changes; both observers only log the list size.
        val apkInfoViewModel =
            ViewModelProvider.NewInstanceFactory().create(DLApkViewModel::class.java)
        apkInfoViewModel.allApkInfo?.observe(this, object : Observer<List<DLApkInfo>> {
            override fun onChanged(list: List<DLApkInfo>?) {
                Log.e(TAGLOG, "allApkInfo size=${list?.size}")
            }
        })
        apkInfoViewModel.allApkInfo?.observe(this, object : Observer<List<DLApkInfo>> {
            override fun onChanged(list: List<DLApkInfo>?) {
                Log.e(TAGLOG, "allApkInfo changed=${list?.size}")
            }
        })


    }


    /**
     * Configures zoom, caching, storage, the JavaScript bridge and both clients. It reads the
     * WebView through the companion binding, so onCreate calls it right after inflating.
     */
    private fun initWebView(mainActivity: MainActivity) {
        val settings = binding?.activitymainWebview?.settings
        val userAgent = settings?.userAgentString
        settings?.setTextZoom(100)
        settings?.setSupportZoom(true)
        settings?.setBuiltInZoomControls(true)
        settings?.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        settings?.setLoadWithOverviewMode(true)
        settings?.setUseWideViewPort(true)
        //设定默认编码为utf-8
        settings?.setDefaultTextEncodingName("utf-8")
        //自动加载图片
        settings?.setLoadsImagesAutomatically(true)
        //设置缓存模式各个cache模式方式，以合理利用缓存
        if (getNetworkStatus(mainActivity)) {
            settings?.setCacheMode(WebSettings.LOAD_DEFAULT)
        } else {
            settings?.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
        }

        settings?.setDomStorageEnabled(true)//开启DOM储存模块
        settings?.setDatabaseEnabled(true)
        settings?.setAppCacheEnabled(true)
        settings?.setAllowFileAccess(true)

        //设置缓存大小
        settings?.setAppCacheMaxSize(1024 * 1024 * 800.toLong())
        settings?.setJavaScriptEnabled(true)
        // Exposes RedJavascriptInterface to page scripts as window.WebViewJs. It shares the
        // companion handle, so page calls come back through handleMessage on the main thread.
        binding?.activitymainWebview?.addJavascriptInterface(
            RedJavascriptInterface(this, handle),
            "WebViewJs"
        )
        // Pages loaded from file URLs cannot read other files or other origins.
        settings?.setAllowFileAccessFromFileURLs(false);
        settings?.setAllowUniversalAccessFromFileURLs(false);
        settings?.setMediaPlaybackRequiresUserGesture(false);
        // One directory under the app's files dir serves as both app cache and database path.
        val cacheDirPath = mainActivity.getFilesDir().getAbsolutePath() + "/webcache"
        Log.e(TAGLOG, "cacheDirPath=" + cacheDirPath)
        //添加缓存目录
        settings?.setAppCachePath(cacheDirPath)

        settings?.setDatabasePath(cacheDirPath)
        val display = mainActivity.getWindowManager().getDefaultDisplay();
        val metrics = DisplayMetrics()
        display.getMetrics(metrics);
        val densityDpi = metrics.densityDpi;
        // Low, medium and high densities map to CLOSE, MEDIUM and FAR; every other density keeps
        // the default zoom.
        if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            settings?.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            settings?.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            settings?.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
        settings?.setSupportMultipleWindows(false); //是否支持多窗口
        settings?.setJavaScriptCanOpenWindowsAutomatically(true)
        settings?.setNeedInitialFocus(false)

        binding?.activitymainWebview?.setHorizontalScrollBarEnabled(false)//水平不显示小竖条
        binding?.activitymainWebview?.setVerticalScrollBarEnabled(false) //垂直不显示小横条

        // An HTTPS page never loads HTTP subresources.
        settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW;

        binding?.activitymainWebview?.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The progress bar stays hidden in both branches. Only at 100 is the WebView made
                // visible, which undoes the INVISIBLE set for the splash.
                if (newProgress == 100) {
                    binding?.activitymainProgressbar?.visibility = View.GONE;//加载完网页进度条消失
                    binding?.activitymainWebview?.visibility = View.VISIBLE;
                } else {
                    binding?.activitymainProgressbar?.visibility = View.GONE;
                    binding?.activitymainProgressbar?.progress = newProgress;//设置进度值
                }

            }

            // Returns a blank 1×1 bitmap as the poster for videos that have none.
            override fun getDefaultVideoPoster(): Bitmap? {
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: WebChromeClient.FileChooserParams?
            ): Boolean {
                Log.e(TAGLOG, "onShowFileChooser")
                // An unanswered earlier request is completed with null first, so that chooser does
                // not stay pending.
                if (mFilePathCallback != null) {
                    mFilePathCallback!!.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera intent gets an output file only if some app can handle
                // ACTION_IMAGE_CAPTURE.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    try {
                        val file: File? = createImageFile();
                        // At this point mCameraPhotoPath holds the plain path set by
                        // createImageFile; the next lines replace it with the "file:" form used
                        // later as the result URI.
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);

                        if (file != null) {
                            mCameraPhotoPath = "file:" + file.getAbsolutePath();
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        }
                    } catch (e: Exception) {
                        // Error occurred while creating the File
                        e.printStackTrace();
                    }
                }

                var contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
                contentSelectionIntent.setType("image/*")

                // The camera intent is offered next to the gallery picker as an extra choice in
                // the system chooser.
                val intentArray = arrayOf(takePictureIntent)

                var chooserIntent = Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

                // Returning true means this activity owns filePathCallback and must answer it in
                // onActivityResult.
                return true;
            }
        })
        binding?.activitymainWebview?.setWebViewClient(object : WebViewClient() {
            // 防止加载本站网页时调起系统浏览器
            override fun shouldOverrideUrlLoading(webview: WebView?, url: String?): Boolean {
                if (parseScheme(url!!)) {
                    try {
                        if (url.startsWith("alipays://platformapi/startApp")
                            || url.startsWith("alipays://platformapi/startapp")
                        ) {
                            // The URL is parsed as an intent URI; the BROWSABLE category is added
                            // and any component it names is cleared, so it resolves like a link
                            // click.
                            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            intent.component = null
                            startActivity(intent)
                        } else {
                            webview?.loadUrl(url)
                            return true
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if(url.contains("weixin://wap/pay")){
                    try{
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                        return true
                    }catch (e : Exception){
                        e.printStackTrace()
                    }
                        return true
                }else if(url.contains("https://pay.ipaynow.cn")
                    || url.contains("https://wx.tenpay.com")
                    || url.contains("http://pay.ipaynow.cn")
                    || url.contains("http://wx.tenpay.com")){
                    // 带 Referer 请求头加载支付页面
                    try{
                        // Payment pages on these hosts stay in the WebView but are loaded with a
                        // fixed Referer header.
                        val header = hashMapOf<String, String>()
                        header["Referer"] = "https://pay.ipaynow.cn"
                        webview?.loadUrl(url,header)
                        return true
                    }catch (e : Exception){
                        e.printStackTrace()
                    }
                        return true
                } else if(url.contains("syn-callback")){
                    // A URL containing "syn-callback" is only logged; the method then returns
                    // true, so the navigation is dropped.
                    Log.e(TAGLOG,"syn-callback")
                }else {
                    // 其他网站用浏览器打开, 不在带 WebViewJs 的页面中加载
                    if (MobUrl.contains(url) || !(isWebUrl(url) && appHosts.contains(Uri.parse(url).host))) {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(url)
                        if (intent.resolveActivity(packageManager) != null) { // 防止没有安装的情况

                            intent.resolveActivity(packageManager)
                            startActivity(intent)
                        }
                    } else {
                        if (webview != null) {
                            webview?.loadUrl(url)
                        }
                    }
                }
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                binding?.activitymainProgressbar?.visibility = View.GONE;
            }

            // Runs after every page load. It sends the page, in order, the request parameters,
            // navigation bar height, cache size and verification flag, and for URLs containing
            // "index" it calls updateApk.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.e(TAGLOG, "webview=${view?.url.toString()}")
                binding?.activitymainProgressbar?.visibility = View.GONE;
                binding?.activitymainWebview?.visibility = View.VISIBLE
                // mapParams becomes a JSON string through JacksonUtl and is parsed back so channel
                // can be set to "2", replacing any channel already present.
                val params = JSONObject(JacksonUtl.obj2json(mapParams))
                params.put("channel","2")
                Log.e(TAGLOG, "jsonObject=${params.toString()}")
                val loadRequestParamsResult = binding?.activitymainWebview?.loadUrl("javascript:sendRequestParamsCallback(${params})")

                Log.e(TAGLOG, "sendRequestParamsCallback=${loadRequestParamsResult}")
                binding?.activitymainWebview?.loadUrl("javascript:sendNavigationBarHeightCallback(${PhoneUtils.getNavigationBarHeight(this@MainActivity)})")
                Log.e(TAGLOG, "getNavigationBarHeightDifference=${PhoneUtils.getNavigationBarHeight(this@MainActivity)}")
                val cacheJson = JSONObject()
                cacheJson.put("cacheSize", DataCleanManager.getTotalCacheSize(this@MainActivity))
                binding?.activitymainWebview?.loadUrl("javascript:sendCacheTotalToJs($cacheJson)")
                // The flag is inverted for the page: 0 means verified, 1 means not verified.
                if (AppApplication.isSuccessVerify) {
                    Log.e("SecVerify", "isSuccessVerify true")
                    binding?.activitymainWebview?.loadUrl("javascript:sendIsSuccessVerifyToJs(0)")
                } else {
                    Log.e("SecVerify", "isSuccessVerify false")
                    binding?.activitymainWebview?.loadUrl("javascript:sendIsSuccessVerifyToJs(1)")
                }
                // The match is a substring test on the whole URL, so "index" in a path or query
                // also triggers it.
                if (view?.url.toString().contains("index")) {
                    updateApk()
                }

                //获取屏幕宽度、高度
                val wm: WindowManager = getWindowManager()
                val width: Int = wm.getDefaultDisplay().getWidth()
                val height: Int = wm.getDefaultDisplay().getHeight()
                Log.e(TAGLOG, "width = $width,height = $height")
                Log.e(TAGLOG,"height=${binding?.activitymainWebview?.height}")

            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // 证书校验失败时不继续加载
                handler?.cancel();
            }
        });


    }

    /**
     * Always uses the same tmp.png at the external storage root, so each photo replaces the
     * previous one. A failed createNewFile is logged and the File is still returned.
     */
    fun createImageFile(): File {
        val imageFile = File(Environment.getExternalStorageDirectory(), "tmp.png");
        mCameraPhotoPath = imageFile.absolutePath;
        if (!imageFile.exists()) {
            try {
                imageFile.createNewFile();
            } catch (e: IOException) {
                e.printStackTrace();
            }
        }
        return imageFile;
    }

    private var installAppBroadcast: DownloadAppBroadcast? = null

    /**
     * Package broadcasts carry a package: data URI, so the filter needs the "package" scheme to
     * match the added, removed, replaced and fully-removed actions.
     */
    private fun registerSDCardListener() {
        val intentFilter = IntentFilter();
        intentFilter.addDataScheme("package")
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED)
        intentFilter.priority = 1000
        installAppBroadcast = DownloadAppBroadcast()
        registerReceiver(installAppBroadcast, intentFilter)
    }


    /**
     * Dispatches on request code: 111 installs the file from the "test" channel, the XXPermissions
     * code updates isPermissionStatus, and INPUT_FILE_REQUEST_CODE answers the WebView chooser.
     * Any exception, including one from super, is logged and swallowed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.e(TAGLOG, "-----------------------")
        Log.e(TAGLOG, "-----------------------requestCode" + requestCode)
        Log.e(TAGLOG, "-----------------------resultCode" + resultCode)
        Log.e(TAGLOG, "-----------------------data" + data)
        try {

            if (resultCode == RESULT_OK && requestCode == 111) {
                file?.let { DownInstallManager.installApk(this, it) }
            } else if (requestCode == XXPermissions.REQUEST_CODE) {
                if (XXPermissions.isGranted(
                        this@MainActivity,
                        Manifest.permission.CALL_PHONE
                    )
                ) {
                    Log.e(TAGLOG, "同意了拨打电话权限")
                } else if (XXPermissions.isGranted(
                        this@MainActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) && XXPermissions.isGranted(
                        this@MainActivity,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                ) {
                    Log.e(TAGLOG, "同意了存储权限")
                    isPermissionStatus = true

                } else {
                    isPermissionStatus = false
                }
            } else if (resultCode == RESULT_OK && requestCode == 10001) {
            } else if (requestCode == INPUT_FILE_REQUEST_CODE) {
                if (mFilePathCallback == null) {

                } else {
                    if (resultCode == Activity.RESULT_OK) {
                        Log.e(TAGLOG, "============")
                        var results: Array<Uri>? = null
                        // A gallery pick returns its URI as the data string. A camera capture with
                        // EXTRA_OUTPUT may return no data, so the result falls back to
                        // mCameraPhotoPath, e.g. "file:/storage/emulated/0/tmp.png".
                        if (data != null) {
                            var dataString: String? = data.getDataString()
                            if (dataString != null)
                                results = arrayOf(Uri.parse(dataString))
                            else
                                results = arrayOf(Uri.parse(mCameraPhotoPath))
                        } else {
                            results = arrayOf(Uri.parse(mCameraPhotoPath))
                        }

                        mFilePathCallback?.onReceiveValue(results)
                        mFilePathCallback = null

                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        // Cancelling answers null, so the page's file input can open the chooser
                        // again.
                        mFilePathCallback?.onReceiveValue(null);
                        mFilePathCallback = null;
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, data)

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }


    override fun onBackPressed() {
        super.onBackPressed()

    }

    // 重写back键,web回退
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is not passed to super.onKeyDown; the page's noticeJsBackPreHtml function decides
        // what back does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e(TAGLOG, "onKeyDown")
            binding?.activitymainWebview?.loadUrl("javascript:noticeJsBackPreHtml()")
            return false
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * Unregisters the package receiver, destroys the WebView and stops the splash countdown; the
     * companion binding still points at this destroyed view until another onCreate replaces it.
     */
    override fun onDestroy() {
        super.onDestroy()
        installAppBroadcast?.let { unregisterReceiver(it) }
        binding?.activitymainWebview?.destroy()
        mdDisposable?.dispose()
    }

    /**
     * Plain substring test, so a URL with "alipay" anywhere, even in a query parameter, matches.
     */
    private fun parseScheme(url: String): Boolean {
        return url.contains("alipay") || url.contains("alipays")
    }

    /**
     * The scheme comparison ignores case. A URL with no scheme gives null, and the nullable equals
     * returns false for it.
     */
    private fun isWebUrl(url: String): Boolean {
        val scheme = Uri.parse(url).scheme
        return scheme.equals("http", true) || scheme.equals("https", true)
    }


    /**
     * Posts a task to the shared main-thread handler that logs 1000 ms later.
     */
    private fun updateApk() {
        //检测更新
        handle.postDelayed(Runnable {
            Log.e(TAGLOG, "updateApk")
        }, 1000)
    }


    /**
     * Downloads the package URL stored in mmkv and installs it. The confirm button is disabled
     * meanwhile and re-enabled only on success; both success and failure dismiss the dialog.
     */
    internal fun startUpdateApk(dialog: AnyDialog) {
        Toast.makeText(this, "准备开始下载", Toast.LENGTH_LONG).show()
        val confirmTx = dialog.find(R.id.update_gamebox_confirm)
        confirmTx?.isEnabled = false
        val packageUrl =
            mmkvInstance?.decodeString(ConstantValue.packageUrl, "")
        val bar =
            dialog.find(R.id.update_gamebox_progressbar) as ContentLoadingProgressBar?
        val url = packageUrl!!
        val index = url.lastIndexOf("/")
        var fileName = url.substring(index)
        val appFile = File(FileUtils.getCacheFile(this), fileName)
        // Deleting any old copy makes the append-download start from byte zero.
        if (appFile.exists()) {
            appFile.delete()
        }
        val destPath = FileUtils.getCacheFile(this).toString() + fileName
        RxHttp.get(packageUrl)
            .asAppendDownload(destPath, AndroidSchedulers.mainThread(), Consumer<Progress> {
                bar?.visibility = View.VISIBLE
                bar?.max = 100
                bar?.progress = it.progress
                if (it.progress == 100) {
                    bar?.visibility = View.GONE
                }
            })
            .doFinally(Action {
            })
            .subscribe(object : Consumer<String> {
                override fun accept(s: String) {
                    DownInstallManager.installApk(
                        this@MainActivity,
                        File(FileUtils.getCacheFile(this@MainActivity), fileName)
                    )
                    confirmTx?.isEnabled = true
                    dialog.dismiss()

                }
            }, object : Consumer<Throwable> {
                override fun accept(s: Throwable) {
                    Log.e(TAGLOG, "downloadfailed=${s.message}")
                    Toast.makeText(
                        this@MainActivity,
                        "下载失败,请联系客服人员处理",
                        Toast.LENGTH_LONG
                    ).show()
                    dialog.dismiss()
                }

            });
    }

    /**
     * Splash countdown subscription; disposed in onDestroy.
     */
    var mdDisposable: Disposable? = null
    /**
     * Splash length in seconds, used for both the intervalRange count and the label arithmetic.
     */
    private val time = 3L


    /**
     * Handles the same three extras as onCreate on the existing WebView without showing the splash
     * again. New hosts are added to the hosts already in appHosts.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val extras = intent?.extras
        val mainPath = extras?.getString(ConstantValue.gotoMainActivity)?.takeIf { isWebUrl(it) }
        val MonthCardPath = extras?.getString(ConstantValue.monthCard)?.takeIf { isWebUrl(it) }
        val invitationBoxPath = extras?.getString(ConstantValue.invitationBox)?.takeIf { isWebUrl(it) }
        Log.e(TAGLOG,"mainPath=${mainPath}")
        Log.e(TAGLOG,"MonthCardPath=${MonthCardPath}")
        Log.e(TAGLOG,"invitationBoxPath=${invitationBoxPath}")
        listOfNotNull(mainPath, MonthCardPath, invitationBoxPath).mapTo(appHosts) { Uri.parse(it).host }
        if(mainPath != null){
            binding?.activitymainWebview?.loadUrl(mainPath)
        }
        if(MonthCardPath != null){
            binding?.activitymainWebview?.loadUrl(MonthCardPath)
        }
        if(invitationBoxPath != null){
            binding?.activitymainWebview?.loadUrl(invitationBoxPath)
        }

    }

    /**
     * Only logs the orientation and, in landscape, the display size; the layout is not changed
     * here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val orientation = resources.configuration.orientation
        when(orientation){
            Configuration.ORIENTATION_PORTRAIT -> Log.e(TAGLOG,"onConfigurationChanged= portrait")
            Configuration.ORIENTATION_LANDSCAPE -> {
                Log.e(TAGLOG,"onConfigurationChanged= landscape")
                //获取屏幕宽度、高度
                val wm: WindowManager = getWindowManager()
                val width: Int = wm.getDefaultDisplay().getWidth()
                val height: Int = wm.getDefaultDisplay().getHeight()
                Log.e(TAGLOG, "width = $width,height = $height")
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }


}
