/*
 * Checks FileOperation under Robolectric: moveFile must leave the source gone and the target
 * holding all three written bytes, and isImageFile and getMimeType must give the right answers for
 * paths that contain spaces or dotted folder names.
 */
package com.mellarix.photo.photo_edit.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {

    @Test
    public void moveLeavesOnlyTheTargetAndTypesComeFromTheFileName() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File from = new File(dir, "from.txt"), to = new File(dir, "to.txt");
        Files.write(from.toPath(), new byte[]{1, 2, 3});
        FileOperation.moveFile(from, to);
        assertFalse(from.exists());
        assertEquals(3, to.length());

        assertTrue(FileOperation.isImageFile("/storage/DCIM/my photo.jpg"));
        // The dotted folder a.b must not be read as the extension; the assertion expects the type
        // from the final .png.
        assertEquals("image/png", FileOperation.getMimeType("/sdcard/a.b/shot 1.png"));
    }
}
