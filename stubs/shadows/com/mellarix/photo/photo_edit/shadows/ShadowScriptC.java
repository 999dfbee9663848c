// Stand-in for the device's RenderScript runtime under Robolectric: a ScriptC is made without loading its bitcode.
package com.mellarix.photo.photo_edit.shadows;

import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(ScriptC.class)
public class ShadowScriptC extends ShadowScript {
    @Implementation
    protected void __constructor__(RenderScript rs, String resName, byte[] bitcode32, byte[] bitcode64) {
        ReflectionHelpers.setField(realScript, "mID", 1L);
    }
}
