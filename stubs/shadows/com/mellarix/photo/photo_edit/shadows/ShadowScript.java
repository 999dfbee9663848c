// Stand-in for the device's RenderScript runtime under Robolectric: every kernel hands its input through unchanged.
package com.mellarix.photo.photo_edit.shadows;

import android.renderscript.Allocation;
import android.renderscript.FieldPacker;
import android.renderscript.Script;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@Implements(Script.class)
public class ShadowScript {
    @RealObject
    protected Script realScript;

    /** An intrinsic given no input allocation here reads the one its setInput kept. */
    @Implementation
    protected void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, Script.LaunchOptions sc) {
        Allocation in = ain != null ? ain : ReflectionHelpers.getField(realScript, "mInput");
        ShadowAllocation.copyPixels(((ShadowAllocation) Shadow.extract(in)).bitmap,
                ((ShadowAllocation) Shadow.extract(aout)).bitmap);
    }
}
