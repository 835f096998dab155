package com.zalretro.passenger.util.shared

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.network.b.FileDownloader
import com.zalretro.passenger.config.AppSettings
import com.zalretro.passenger.config.DebugConfig
import com.zalretro.passenger.util.BitmapCache
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.PhotoUtils
import io.a.b.b_2
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.TimeoutException

/**
 * Helper class for handling disk caching of user profile bitmap images.
 */
object ImageCache {

    /**
     * Listener interface for callbacks when image caching events are fired.
     */
    interface LoadListener {
        fun onLoaded(url: String, bitmap: Bitmap)
        fun onError(url: String)
    }

    /**
     * Helper for cache keys, cache files and listener callbacks.
     */
    private class CacheHelper {

        /**
         * Computes a hash for a key.
         *
         * @param key the key to get the hash for.
         * @return hash for the key.
         */
        fun hashKey(key: String): String {
            // The result is both the memory-cache key and the cache file name, so one URL
            // addresses the same entry in both stores.
            return b_2.a(key)
        }

        /**
         * Provides a `File` object for the bitmap for the given URL.
         *
         * @param context the application context.
         * @param url     the URL of the bitmap.
         * @return `File` object for the bitmap.
         */
        fun getCacheFile(context: Context, url: String): File {
            // The file sits directly in the app cache directory. If that file is gone,
            // loadFromDisk returns null and the caller downloads again.
            return File(context.cacheDir, hashKey(url))
        }

        @Throws(IOException::class)
        fun createCacheFile(context: Context, url: String): Boolean {
            val file = getCacheFile(context, url)
            // Returns false and leaves the file alone when it already exists. Returns true only
            // when a new empty file was created.
            return !file.exists() && file.createNewFile()
        }

        fun loadFromDisk(context: Context, url: String): Bitmap? {
            var bitmap: Bitmap? = null
            val file = getCacheFile(context, url)

            if (file.exists()) {
                // Disk hits are decoded sampled to the profile photo size in both dimensions.
                val reqSize = AppSettings.profilePhotoSize(context)
                bitmap = PhotoUtils.decodeSampledBitmap(file, reqSize, reqSize)
            }

            // Null when no cache file exists, which sends loadBitmap on to a download.
            return bitmap
        }

        // Hands the bitmap to the listener on the main thread.
        fun saveInBackground(url: String, bitmap: Bitmap, listener: ImageCache.LoadListener?) {
            MainThreadHelper.runOnMainThread {
                listener?.onLoaded(
                    url,
                    bitmap
                )
            }
        }
    }

    /**
     * Thread executor for the background tasks.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Helper for cache keys, cache files and listener callbacks.
     */
    private val helper = CacheHelper()

    /**
     * In memory cache of the bitmaps that have been loaded.
     */
    private val memoryCache = BitmapCache.createBitmapCache(0.025f)

    /**
     * Attempts to load the user profile image in the background.
     *
     * @param context  the application context.
     * @param url      the URL of the user profile image.
     * @param listener listener for when image loading events happen.
     */
    fun loadBitmap(context: Context, url: String, listener: ImageCache.LoadListener?) {
        val key = helper.hashKey(url)
        // The memory cache is checked on the calling thread. Only disk and network work go to the
        // executor.
        val bitmap = memoryCache.get(key)

        if (bitmap != null) {
            helper.saveInBackground(url, bitmap, listener)
        } else {
            // Single-thread executor: disk loads for all URLs run one at a time, in submission
            // order.
            executor.execute {
                val bitmap = helper.loadFromDisk(context, url)

                if (bitmap != null) {
                    putInMemory(url, bitmap)
                    helper.saveInBackground(url, bitmap, listener)
                } else {
                    downloadBitmap(context, url, listener)
                }
            }
        }
    }

    private fun putInMemory(url: String, bitmap: Bitmap) {
        memoryCache.put(helper.hashKey(url), bitmap)
    }

    /**
     * Attempts to download the user profile image from the given URL.
     *
     * @param context  the application context.
     * @param url      the URL of the user profile image.
     * @param listener listener for when image loading events happen.
     */
    private fun downloadBitmap(
        context: Context,
        url: String,
        listener: ImageCache.LoadListener?
    ) {
        // The download writes straight to the cache file, so a later loadFromDisk finds it without
        // a separate save step.
        val filename = helper.getCacheFile(context, url).absolutePath

        FileDownloader.download(url, filename, object : FileDownloader.Callback {
            override fun onComplete(exception: Exception?, result: File?) {
                if (exception != null) {
                    // Timeouts are never logged as errors. Other failures are logged only when
                    // debug is enabled.
                    val debug = exception !is TimeoutException && DebugConfig.isDebugEnabled()
                    Logger.holder.errorIf(debug, "Failed to download bitmap URL [%s]", exception, url)
                    listener?.onError(url)
                } else {
                    storeBitmap(context, url, listener, BitmapFactory.decodeFile(filename))
                }
            }
        })
    }

    private fun storeBitmap(
            context: Context,
            url: String,
            listener: ImageCache.LoadListener?,
            bitmap: Bitmap?) {

        if (bitmap != null) {
            putInMemory(url, bitmap)
            // The listener is notified before the cache-file step, so an IOException there can
            // follow onLoaded with onError for the same URL.
            helper.saveInBackground(url, bitmap, listener)

            try {
                helper.createCacheFile(context, url)
            } catch (e1: IOException) {
                Logger.holder.error("Failed to save bitmap to cache.", e1)
                listener?.onError(url)
            }
        } else {
            // Null here means the downloaded file could not be decoded.
            listener?.onError(url)
        }
    }
}
