/*
 * Static file helpers used for copying, moving and deleting files and directory trees, summing
 * their sizes, writing a Bitmap as PNG or JPEG, and reading extensions and MIME types from a path.
 * The copy and move methods stream bytes through FileChannels. Delete and size recurse depth-first
 * through directories. The MIME helpers look only at the file name.
 */
package com.mellarix.photo.photo_edit.Utils;

import android.graphics.Bitmap;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileOperation {

    public static void copyFile(String inputPath, String outputPath)
            throws IOException {

        copyFile(new File(inputPath), new File(outputPath));

    }

    /**
     * A missing source returns quietly without throwing. An existing destination is truncated and
     * overwritten, because FileOutputStream opens it for writing from the start.
     */
    public static void copyFile(File in, File out) throws IOException {
        if (!in.exists())
            return;

        // The input is opened before the try. If opening the output then throws, the finally block
        // still closes the input channel.
        FileChannel inChannel = new FileInputStream(in).getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(out).getChannel();
            if (outChannel != null && inChannel != null)
                outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * Same steps as copyFile, then the source is deleted. A missing source also returns silently
     * here.
     */
    public static void moveFile(File in, File out) throws IOException {
        if (!in.exists())
            return;

        FileChannel inChannel = new FileInputStream(in).getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(out).getChannel();
            if (outChannel != null && inChannel != null)
                outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
        // Runs only after both channels are closed, so the source is no longer held open when it
        // is deleted. The delete result is not checked.
        in.delete();
    }

    /**
     * Removes children before their parent, because File.delete only removes a directory once it
     * is empty.
     */
    public static void deleteFileOrDirectory(File file) {
        if (file.isDirectory()) {
            for (File f : file.listFiles())
                deleteFileOrDirectory(f);
        }
        file.delete();
    }

    /**
     * Clears the directory but keeps it in place. A plain file or a missing path leaves everything
     * unchanged.
     */
    public static void deleteAllContentsOfDirectory(File file) {
        if (!file.isDirectory())
            return;
        for (File f : file.listFiles())
            deleteFileOrDirectory(f);
    }

    /**
     * Adds up file lengths through every nested directory. Null, or a path that is neither a file
     * nor a directory, gives 0.
     */
    public static long getFolderOrFileSize(File dir) {
        long size = 0;
        if (dir != null) {
            if (dir.isFile()) {
                size = dir.length();
            } else if (dir.isDirectory()) {
                for (File file : dir.listFiles()) {
                    size += getFolderOrFileSize(file);
                }
            }
        }
        return size;
    }

    /**
     * The stream is closed in finally, so the file handle is released even when compress throws.
     */
    public static void saveImageToFile(Bitmap bitmap, File file,
                                       boolean isTransparent, int quality) throws IOException {

        FileOutputStream fos = new FileOutputStream(file);
        try {
            // PNG keeps the alpha channel and gets a fixed 100. The quality argument reaches only
            // the JPEG branch, which has no alpha.
            if (isTransparent)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            else
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);

            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * The result keeps the dot, so "photo.jpg" gives ".jpg". A path with no dot, or null, gives
     * null.
     */
    public static String getFileExtension(String filepath) {
        String extension = null;
        if (filepath != null && filepath.lastIndexOf('.') != -1)
            extension = filepath.substring(filepath.lastIndexOf('.'));
        return extension;
    }

    /**
     * Cuts only at the last dot, so "a.tar.gz" becomes "a.tar". A name without a dot comes back
     * unchanged.
     */
    public static String stripExtensionFromFileName(String fileName) {
        if (fileName == null) return null;
        int index = fileName.lastIndexOf(".");
        if (index == -1) return fileName;
        return fileName.substring(0, index);
    }

    /**
     * Checks only the MIME prefix, so "image/jpeg" and "image/png" both count.
     */
    public static boolean isImageFile(String filePath) {
        String mimeType = getMimeType(filePath);
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isVideoFile(String filePath) {
        String mimeType = getMimeType(filePath);
        return mimeType != null && mimeType.startsWith("video");
    }

    /**
     * The type comes from the extension of the file name alone and the file contents are never
     * read. An extension with no mapping gives null.
     */
    public static String getMimeType(String filePath) {
        String type = null;
        String fileName = new File(filePath).getName();
        // With no dot, lastIndexOf gives -1, the +1 makes it 0, and the whole file name is used as
        // the extension for the lookup.
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    extension);
        }
        return type;
    }

}
