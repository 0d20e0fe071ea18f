/*
 * Stand-in for RxHttp (rxhttp.wrapper.param.RxHttp): a real HTTP GET download that appends to the
 * bytes already on disk (asking the server for the rest with a Range header), reports progress and
 * emits the file's path, all on the given scheduler. Disposing stops the transfer.
 */
package rxhttp.wrapper.param

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import rxhttp.wrapper.entity.Progress

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class RxHttp private constructor(private val url: String) {

    fun asAppendDownload(destPath: String, scheduler: Scheduler, progressConsumer: Consumer<Progress>): Observable<String> =
        Observable.create<Any> { emitter ->
            // one transfer at a time into a file, so that a resumed one starts after the stopped one ends
            synchronized(destPath.intern()) {
                val file = File(destPath)
                var offset = file.length()
                val connection = URL(url).openConnection() as HttpURLConnection
                if (offset > 0) connection.setRequestProperty("Range", "bytes=$offset-")
                try {
                    val code = connection.responseCode
                    if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) throw IOException("HTTP $code")
                    if (code == HttpURLConnection.HTTP_OK) offset = 0
                    val length = connection.contentLengthLong
                    val total = if (length < 0) -1 else offset + length
                    file.parentFile?.mkdirs()
                    connection.inputStream.use { input ->
                        FileOutputStream(file, offset > 0).use { output ->
                            val buffer = ByteArray(8192)
                            var current = offset
                            while (!emitter.isDisposed) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                current += read
                                // A Progress is sent after every buffer read, even when the
                                // percent has not changed, whereas RxHttp reports only when the
                                // percent rises.
                                emitter.onNext(Progress(current, total))
                            }
                        }
                    }
                } finally {
                    connection.disconnect()
                }
                emitter.onNext(destPath)
                emitter.onComplete()
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(scheduler)
            .doOnNext { if (it is Progress) progressConsumer.accept(it) }
            .filter { it is String }
            .map { it as String }

    companion object {
        /**
         * This returns RxHttp itself, with no methods for headers or query parameters; the real
         * RxHttp.get returns a RxHttpNoBodyParam builder.
         */
        @JvmStatic
        fun get(url: String): RxHttp = RxHttp(url)
    }
}
