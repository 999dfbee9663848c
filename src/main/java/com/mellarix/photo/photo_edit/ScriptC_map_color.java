/*
 * The constructor loads the script and creates the element types that the setter and the kernel
 * check against. set_colorArray fills the lookup table that the kernel reads. forEach_mapColor
 * checks that both allocations hold four-byte pixels of the same shape, then runs the kernel over
 * the whole of ain, writing into aout.
 */
package com.mellarix.photo.photo_edit;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;
import android.renderscript.Type;

/**
 * Java binding for the map_color script: a gradient map. The mapColor kernel takes each pixel's
 * luminance L to (A, R, G, B) = colorArray[L], [256 + L], [512 + L], [768 + L].
 */
public class ScriptC_map_color extends ScriptC {
    private static final String __rs_resource_name = "map_color";
    // Constructor
    public  ScriptC_map_color(RenderScript rs) {
        // Loads the script by resource name, passing both 32-bit and 64-bit bitcode.
        super(rs,
            __rs_resource_name,
            map_colorBitCode.getBitCode32(),
            map_colorBitCode.getBitCode64());
        __I32 = Element.I32(rs);
        __U8_4 = Element.U8_4(rs);
    }

    private Element __I32;
    private Element __U8_4;
    private final static int mExportVarIdx_colorArray = 0;
    /**
     * Java-side copy of the last array set.
     */
    private int[] mExportVar_colorArray;
    /**
     * Always packs exactly 1024 ints, four planes of 256.
     */
    public synchronized void set_colorArray(int[] v) {
        mExportVar_colorArray = v;
        // 4096 bytes is 1024 ints at 4 bytes each.
        FieldPacker fp = new FieldPacker(4096);
        // An array shorter than 1024 throws ArrayIndexOutOfBoundsException; entries past 1024 are
        // ignored.
        for (int ct_v = 0; ct_v < 1024; ct_v++) fp.addI32(v[ct_v]);
        int[] __dimArr = new int[1];
        __dimArr[0] = 1024;
        // The dimension tells the runtime the packed data is a 1024-element int array.
        setVar(mExportVarIdx_colorArray, fp, __I32, __dimArr);
    }

    private final static int mExportForEachIdx_mapColor = 1;
    public void forEach_mapColor(Allocation ain, Allocation aout) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // The output must match the input in count and in every dimension, including faces and
        // mipmaps.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Null launch options run the kernel over every cell.
        forEach(mExportForEachIdx_mapColor, ain, aout, null);
    }

}
