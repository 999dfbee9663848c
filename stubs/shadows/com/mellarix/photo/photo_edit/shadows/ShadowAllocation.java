// Stand-in for the device's RenderScript runtime under Robolectric: an Allocation made from a Bitmap keeps that Bitmap.
package com.mellarix.photo.photo_edit.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

@Implements(Allocation.class)
public class ShadowAllocation {
    Bitmap bitmap;

    @Implementation
    protected static Allocation createFromBitmap(RenderScript rs, Bitmap b, Allocation.MipmapControl mips, int usage) {
        Allocation allocation = reflector(AllocationReflector.class).createFromBitmap(rs, b, mips, usage);
        ((ShadowAllocation) Shadow.extract(allocation)).bitmap = b;
        return allocation;
    }

    @Implementation
    protected void copyTo(Bitmap b) {
        // Copies from the Bitmap the allocation was made from, and skips when that Bitmap is the
        // target, rather than reading allocation memory as on a device.
        if (bitmap != b) copyPixels(bitmap, b);
    }

    static void copyPixels(Bitmap from, Bitmap to) {
        int w = to.getWidth();
        int h = to.getHeight();
        int[] pixels = new int[w * h];
        from.getPixels(pixels, 0, w, 0, 0, w, h);
        to.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    @ForType(Allocation.class)
    interface AllocationReflector {
        @Static
        @Direct
        Allocation createFromBitmap(RenderScript rs, Bitmap b, Allocation.MipmapControl mips, int usage);
    }
}
