/*
 * Builds the app's storage paths and does recursive file work. Each new creation gets its own
 * time-named folder under Creations in the app-specific external files directory, holding a single
 * image.png. getNewCreationFile chains getCreationsDir and getNewCreationDir, creating the folders
 * as it goes. Other helpers delete, copy and measure files or folder trees.
 */
package com.mellarix.photo.edit.utils

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel

class FileOperation {

    companion object {

        @JvmStatic
        fun getTempCameraImageFile(context: Context): File {
            // The name is fixed, so every call returns the same cache file and a new capture
            // overwrites the last one.
            return File(context.externalCacheDir, "temporary_camera_image.png")
        }

        @JvmStatic
        fun getNonVisiblePersistentDir(context: Context): File? {
            // Passing null gives the root of the app-specific external files directory; the
            // nullable return covers storage being unavailable.
            return context.getExternalFilesDir(null)
        }

        @JvmStatic
        fun getCreationsDir(context: Context): File {
            val dir = File(getNonVisiblePersistentDir(context), "Creations")
            if (!dir.exists()) {
                dir.mkdirs()
            }
            return dir
        }

        @JvmStatic
        fun getNewCreationDir(context: Context): File {
            // Named creation_ plus the current millisecond count, so two calls in the same
            // millisecond share one folder.
            val dir = File(getCreationsDir(context), "creation_" + System.currentTimeMillis())
            if (!dir.exists())
                dir.mkdirs()
            return dir
        }

        @JvmStatic
        fun getCreationImageName() = "image.png"

        @JvmStatic
        fun getNewCreationFile(context: Context): File {
            return File(getNewCreationDir(context), getCreationImageName())
        }

        @JvmStatic
        fun deleteFileOrDirectory(fileOrDirectory: File) {
            // Children are removed first because File.delete only removes empty directories.
            if (fileOrDirectory.isDirectory)
                for (child in fileOrDirectory.listFiles())
                    deleteFileOrDirectory(child)

            fileOrDirectory.delete()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun copyFile(sourceFile: File, destFile: File) {
            // A missing source is skipped without error, while an existing destination is
            // truncated and overwritten by FileOutputStream.
            if (!sourceFile.exists())
                return

            var source: FileChannel? = FileInputStream(sourceFile).channel
            var destination: FileChannel? = null
            try {
                destination = FileOutputStream(destFile).channel
                if (destination != null && source != null)
                    // Copies the whole source, from position 0 for its full size, in one
                    // transferFrom call.
                    destination.transferFrom(source, 0, source.size())
            } finally {
                if (source != null)
                    source.close()
                if (destination != null)
                    destination.close()
            }
        }

        /**
         * Returns a file's length, or the summed lengths of all nested files for a directory, and
         * 0 for null or a path that is neither.
         */
        @JvmStatic
        fun getFolderOrFileSize(file: File?): Long {
            var size = 0L
            if (file != null)
                if (file.isFile)
                    size = file.length()
                else if (file.isDirectory)
                    file.listFiles()
                            .forEach {
                                size += getFolderOrFileSize(it)
                            }
            return size
        }
    }
}
