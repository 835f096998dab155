/*
 * Compresses a photo file off the main thread and reports the result back on the main thread.
 * compressPhoto marks the controller busy with registerActivity and runs
 * PhotoUtils.processFullImage on a new plain Thread. Every caught outcome goes through
 * dispatchResult, which posts to the main thread, unregisters the activity and then calls
 * onCompressed or onCompressionFailed. No network request is sent, despite the request-controller
 * base.
 */
package com.zalretro.passenger.controller.account

import android.content.Context
import android.support.annotation.AnyThread
import android.support.annotation.MainThread
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.EmptyRequest
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.PhotoUtils
import java.io.File
import java.io.IOException

class PhotoCompressionController @MainThread constructor(
    context: Context,
    val listener: CompressionListener?
) : BaseRequestController<EmptyRequest, EmptyRequest.ResponseData>(
    context
) {

    interface CompressionListener {
        @MainThread
        fun onCompressed(compressed: PhotoUtils.PhotoResult?)

        @MainThread
        fun onCompressionFailed(exception: Throwable?)
    }

    @MainThread
    fun compressPhoto(file: File?) {
        // A null file returns at once without any callback, and with a null listener no thread is
        // started.
        if (file != null) {
            registerActivity()
            if (listener != null) {
                object : Thread() {
                    override fun run() {
                        try {
                            val result: PhotoUtils.PhotoResult =
                                PhotoUtils.instance.processFullImage(context!!, file)
                            dispatchResult(true, result, null)
                        } catch (e: OutOfMemoryError) {
                            Logger.logHolder.log("Unable to compress photo.", e)
                            dispatchResult(false, null, e)
                        } catch (e: IOException) {
                            Logger.logHolder.log("Unable to compress photo.", e)
                            dispatchResult(false, null, e)
                        }
                    }
                }.start()
            }
        }
    }

    @AnyThread
    private fun dispatchResult(success: Boolean, result: PhotoUtils.PhotoResult?, e: Throwable?) {
        // The listener methods are marked @MainThread, so results produced on the worker thread
        // are posted rather than called directly.
        MainThreadHelper.postToMainThread {
            unregisterActivity()
            if (success) {
                listener?.onCompressed(result)
            } else {
                listener?.onCompressionFailed(e)
            }
        }
    }
}
