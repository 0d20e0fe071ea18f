/*
 * Stand-in for RxHttp's download progress (rxhttp.wrapper.entity.Progress).
 */
package rxhttp.wrapper.entity

/** currentSize of totalSize bytes (totalSize -1 when unknown); progress in percent. */
class Progress(val currentSize: Long, val totalSize: Long) {
    val progress: Int
        get() = if (totalSize > 0) (currentSize * 100 / totalSize).toInt() else 0
}
