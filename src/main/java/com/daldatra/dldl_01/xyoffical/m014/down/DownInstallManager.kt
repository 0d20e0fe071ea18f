/*
 * Runs each page download as an RxHttp task keyed by the page's id, and hands finished packages to
 * the system installer. Work that reads or changes the record list and the task map arrives on the
 * handler's thread. Every change to a record is followed by save, which rewrites the
 * SharedPreferences copy at once and queues the Room write. A finished download goes straight to
 * installApk, which may first send the user to the settings page that allows installs from this
 * app.
 */
package com.daldatra.dldl_01.xyoffical.m014.down

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.Settings

import androidx.core.content.FileProvider

import com.daldatra.dldl_01.xyoffical.m014.AppApplication
import com.daldatra.dldl_01.xyoffical.m014.ConstantValue
import com.daldatra.dldl_01.xyoffical.m014.MainActivity
import com.daldatra.dldl_01.xyoffical.m014.network.NetworkUtils
import com.daldatra.dldl_01.xyoffical.m014.room.AppDataBase
import com.daldatra.dldl_01.xyoffical.m014.room.DLApkInfo
import com.daldatra.dldl_01.xyoffical.m014.utils.FileUtils
import com.daldatra.dldl_01.xyoffical.m014.utils.SharePreferenceManager
import com.jeremyliao.liveeventbus.LiveEventBus

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

import rxhttp.wrapper.param.RxHttp

import java.io.File
import java.util.concurrent.Executors

/**
 * Game downloads for the page, and installs. Each download is answered through the handler's
 * ConstantValue messages; progress comes as "id=current=total".
 * The records stay in step in MainActivity.downloadApkInfolist, SharePreferenceManager ("dataInfo")
 * and the Room table.
 */
object DownInstallManager {
    /**
     * Running downloads by id. An entry is removed on suspend, delete, completion or failure, so a
     * missing key means nothing is running for that id.
     */
    private val tasks = HashMap<String, Disposable>()
    // one writer, so that the table sees the records' changes in the order they were made
    private val dbWriter = Executors.newSingleThreadExecutor()

    fun installApk(context: Context, file: File) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.packageManager.canRequestPackageInstalls()) {
            // MainActivity keeps the file and installs it when the settings return with result 111
            LiveEventBus.get("test", File::class.java).post(file)
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.packageName))
            (context as Activity).startActivityForResult(intent, 111)
            return
        }
        // The authority must match the FileProvider declared for the app. The read grant lets the
        // installer open the content URI, and NEW_TASK lets a non-activity context start it.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun downloadApk(context: Context, handler: Handler, id: String, url: String) {
        GlobalScope.launch(Dispatchers.IO) {
            if (!NetworkUtils.isNetOnline(url)) {
                handler.obtainMessage(ConstantValue.deleteDownloadMessage, "下载地址无法访问: $url").sendToTarget()
                return@launch
            }
            handler.post {
                // A new id gets its file under getCacheFile, named after the id: id "g1" goes to
                // apk/g1.apk.
                val info = find(id) ?: DLApkInfo(id, url, File(FileUtils.getCacheFile(context), "$id.apk").path)
                    .also { MainActivity.downloadApkInfolist.add(it) }
                // A known id keeps its file and its sizes but takes the latest address.
                info.url = url
                save(info)
                start(context, handler, info)
            }
        }
    }

    fun suspendDownloadApk(handler: Handler, id: String) {
        tasks.remove(id)?.dispose()
        // Saved after the dispose, so the sizes reached so far are what gets stored.
        find(id)?.let { save(it) }
        handler.obtainMessage(ConstantValue.suspendDownloadMessage, idJson(id)).sendToTarget()
    }

    fun continueDownloadApk(context: Context, handler: Handler, id: String) {
        val info = find(id)
        if (info == null) {
            handler.obtainMessage(ConstantValue.deleteDownloadMessage, "没有这个下载: $id").sendToTarget()
            return
        }
        // A second continue while the task is running starts nothing; the page gets a reply either
        // way.
        if (!tasks.containsKey(id)) start(context, handler, info)
        handler.obtainMessage(ConstantValue.continueDownloadMessage, idJson(id)).sendToTarget()
    }

    fun deleteDownloadApk(handler: Handler, id: String) {
        tasks.remove(id)?.dispose()
        find(id)?.let {
            // The record, the partial file, the stored list and the table row are removed in that
            // order; an unknown id only gets the reply.
            MainActivity.downloadApkInfolist.remove(it)
            File(it.path).delete()
            SharePreferenceManager.getInstance().setDataList("dataInfo", MainActivity.downloadApkInfolist)
            dbWriter.execute { AppDataBase.getDatabase(AppApplication.context).dlApkDao().delete(id) }
        }
        handler.obtainMessage(ConstantValue.deleteDownloadMessage, "已删除下载: $id").sendToTarget()
    }

    private fun start(context: Context, handler: Handler, info: DLApkInfo) {
        // An append download keeps what is already in the file, so a continued download goes on
        // from there. Progress callbacks run on the main thread.
        tasks[info.id] = RxHttp.get(info.url)
            .asAppendDownload(info.path, AndroidSchedulers.mainThread()) {
                info.currentSize = it.currentSize
                info.totalSize = it.totalSize
                // Progress text: id g1 at 512 of 2048 bytes gives "g1=512=2048".
                handler.obtainMessage(ConstantValue.downloadProgressMessage, "${info.id}=${it.currentSize}=${it.totalSize}").sendToTarget()
            }
            .subscribe({ path ->
                tasks.remove(info.id)
                // The record stays in the list after completion; only the task entry is dropped,
                // and then the final sizes are saved.
                save(info)
                handler.obtainMessage(ConstantValue.downloadCompleteMessage, idJson(info.id)).sendToTarget()
                installApk(context, File(path))
            }, { e ->
                tasks.remove(info.id)
                handler.obtainMessage(ConstantValue.deleteDownloadMessage, "下载失败: ${e.message}").sendToTarget()
            })
    }

    private fun save(info: DLApkInfo) {
        SharePreferenceManager.getInstance().setDataList("dataInfo", MainActivity.downloadApkInfolist)
        // A copy, because the progress callback keeps changing info while the queued write waits.
        val record = info.copy()
        dbWriter.execute { AppDataBase.getDatabase(AppApplication.context).dlApkDao().insert(record) }
    }

    private fun find(id: String): DLApkInfo? = MainActivity.downloadApkInfolist.find { it.id == id }

    /**
     * The reply for suspend, continue and complete, e.g. {"id":"g1"}.
     */
    private fun idJson(id: String): String = JSONObject().put("id", id).toString()
}
