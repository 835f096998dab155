/*
 * Handles profile photos from capture to upload size. startPhotoIntent launches the camera or the
 * gallery and gives the host activity the callback and, for the camera, the output file, since the
 * result comes back to the activity. storeIntentImage copies a gallery pick into a cache file,
 * processFullImage shrinks a photo and writes it again as a JPEG, and cropToSquare cuts the center
 * square out of a bitmap. Every file created here is a temp file in the app's cache directory.
 */
package com.zalretro.passenger.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import com.zalretro.common.view.base.BaseActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Profile photos: taking or picking one (the host activity, an app `BaseActivity`, receives the result and
 * has it compressed), reading it back at a reduced size, and cropping it square.
 */
object PhotoUtils {
    /**
     * The request codes are how the host tells a camera result from a gallery result.
     */
    private const val REQUEST_CAMERA = 1281
    private const val REQUEST_GALLERY = 1282
    private const val MAX_PHOTO_SIZE = 1024

    enum class PhotoSource { CAMERA, GALLERY }

    class PhotoResult(val file: File, val bitmap: Bitmap?)

    interface PhotoCallback {
        fun onPhotoProcessed(result: PhotoResult)
    }

    val instance: PhotoUtils
        get() = this

    @Throws(IOException::class)
    fun startPhotoIntent(source: PhotoSource, activity: BaseActivity, callback: PhotoCallback) {
        // The given activity must also be the passenger app's BaseActivity, which keeps the
        // callback and photo file.
        val host = activity as com.zalretro.passenger.ui.activity.base.BaseActivity
        host.setCallback(callback)
        if (source == PhotoSource.CAMERA) {
            val file = createImageFile(activity)
            host.setPhotoFile(file)
            // The camera app writes through a FileProvider URI under the package name plus
            // ".fileprovider"; the write grant below is what lets it do so.
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            activity.startActivityForResult(intent, REQUEST_CAMERA)
        } else {
            activity.startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_GALLERY)
        }
    }

    @Throws(IOException::class)
    fun createImageFile(context: Context): File = File.createTempFile("photo_", ".jpg", context.cacheDir)

    /** Copies the image picked in the gallery to a file of the app. */
    fun storeIntentImage(context: Context, data: Intent): File? {
        // An intent with no data gives null, as does a URI the resolver cannot open.
        val uri = data.data ?: return null
        return try {
            val file = createImageFile(context)
            // copyTo returns a byte count, so the elvis return is taken only when no input stream
            // was opened.
            context.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(file).use { input.copyTo(it) }
            } ?: return null
            file
        } catch (e: IOException) {
            Logger.log("Unable to store the picked image.", e)
            null
        }
    }

    /** Writes the photo again as a JPEG no larger than [MAX_PHOTO_SIZE] pixels a side. */
    @Throws(IOException::class)
    fun processFullImage(context: Context, file: File): PhotoResult {
        // An image that cannot be decoded becomes an IOException, so callers handle every failure
        // in one place.
        val bitmap = decodeSampledBitmap(file, MAX_PHOTO_SIZE, MAX_PHOTO_SIZE) ?: throw IOException("Unreadable image $file")
        // Never scales up: a 2000 by 1500 decoded image gets scale 1024 / 2000 = 0.512 and becomes
        // 1024 by 768, while an 800 by 600 one keeps scale 1.
        val scale = minOf(1f, MAX_PHOTO_SIZE.toFloat() / maxOf(bitmap.width, bitmap.height))
        val scaled = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
        val output = createImageFile(context)
        // JPEG quality is 85; the returned result holds both the new file and the scaled bitmap.
        FileOutputStream(output).use { scaled.compress(Bitmap.CompressFormat.JPEG, 85, it) }
        return PhotoResult(output, scaled)
    }

    /** Decodes the image, skipping pixels so that it stays at least the requested size. */
    fun decodeSampledBitmap(file: File, reqWidth: Int, reqHeight: Int): Bitmap? {
        // The first pass reads only the size, without allocating pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        var sampleSize = 1
        // Doubles the sample size while the next halving still stays at or above both requested
        // sides: 4000 by 3000 with 1024 requested stops at 2 (2000 by 1500), because a size of 4
        // would give a width of 1000.
        while (bounds.outWidth / (sampleSize * 2) >= reqWidth && bounds.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2
        }
        return BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
    }

    fun cropToSquare(bitmap: Bitmap): Bitmap {
        val size = minOf(bitmap.width, bitmap.height)
        // Centers the square on the longer side: 1024 by 768 gives a 768 square starting at x 128,
        // y 0.
        return Bitmap.createBitmap(bitmap, (bitmap.width - size) / 2, (bitmap.height - size) / 2, size, size)
    }
}
