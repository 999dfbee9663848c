/*
 * Pairs a creation's directory with the path of its image.
 */
package com.mellarix.photo.edit.data

import java.io.File

data class Memory(val creationDir: File, val imagePath: String)
