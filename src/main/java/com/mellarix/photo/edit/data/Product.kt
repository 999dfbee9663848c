/*
 * Holds a product's name, title, link and integer image id.
 */
package com.mellarix.photo.edit.data

data class Product(val name: String, val title: String, val link: String, val imageId: Int)
