package com.mellarix.photo.edit.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File

object PathUtil {

    /**
     * A file uri gives its own path. Any other uri is copied byte for byte to a cache file, so the
     * EXIF data stays; a failure throws.
     */
    @JvmStatic
    fun getPath(context: Context, uri: Uri?): String {
        requireNotNull(uri)
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path!!

        val file = File(context.cacheDir, "picked_image")
        context.contentResolver.openInputStream(uri)!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file.absolutePath
    }
}
