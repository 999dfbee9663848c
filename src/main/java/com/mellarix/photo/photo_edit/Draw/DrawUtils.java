/*
 * Declares an empty class that has no members.
 */
package com.mellarix.photo.photo_edit.Draw;

public class DrawUtils {
}
