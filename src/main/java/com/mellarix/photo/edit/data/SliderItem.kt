/*
 * Holds one slider entry's link and its integer image id.
 */
package com.mellarix.photo.edit.data

data class SliderItem(val link: String, val imageId: Int)
