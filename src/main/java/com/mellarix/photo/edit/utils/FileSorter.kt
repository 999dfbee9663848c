package com.mellarix.photo.edit.utils

import java.io.File

object FileSorter {

    /**
     * Sorts in place, newest first by the time each file was last written.
     */
    @JvmStatic
    fun sort(files: Array<File>) {
        files.sortByDescending { it.lastModified() }
    }
}
