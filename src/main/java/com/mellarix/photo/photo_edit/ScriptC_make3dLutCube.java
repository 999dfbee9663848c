/*
 * Binds the RenderScript script loaded as make3dlutcube. Five int settings are mirrored here
 * (RED_DIM, GREEN_DIM, BLUE_DIM, w, h), along with an int array named pixels and an invokable
 * function make that takes an output allocation. Setters send their values to the script and cache
 * them, and getters return only the cache. The static block decides whether the process is 64-bit,
 * which sets the packed size of the argument passed to make.
 */
package com.mellarix.photo.photo_edit;

import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

import java.lang.reflect.Field;

public class ScriptC_make3dLutCube extends ScriptC {
    private static final String __rs_resource_name = "make3dlutcube";
    // Constructor
    public  ScriptC_make3dLutCube(RenderScript rs) {
        super(rs,
            __rs_resource_name,
            make3dLutCubeBitCode.getBitCode32(),
            make3dLutCubeBitCode.getBitCode64());
        // GREEN_DIM, BLUE_DIM, w and h get Java-side copies only, and no setVar sends them.
        // RED_DIM's 64 comes from its field initializer instead.
        __I32 = Element.I32(rs);
        mExportVar_GREEN_DIM = 64;
        mExportVar_BLUE_DIM = 64;
        mExportVar_w = 512;
        mExportVar_h = 512;
    }

    private Element __I32;
    private FieldPacker __rs_fp_I32;
    /**
     * Index of the RED_DIM variable in the script; setVar and createFieldID address the variable
     * by this number.
     */
    private final static int mExportVarIdx_RED_DIM = 0;
    private int mExportVar_RED_DIM = 64;
    public synchronized void set_RED_DIM(int v) {
        setVar(mExportVarIdx_RED_DIM, v);
        mExportVar_RED_DIM = v;
    }

    public int get_RED_DIM() {
        return mExportVar_RED_DIM;
    }

    public Script.FieldID getFieldID_RED_DIM() {
        return createFieldID(mExportVarIdx_RED_DIM, null);
    }

    private final static int mExportVarIdx_GREEN_DIM = 1;
    private int mExportVar_GREEN_DIM;
    public synchronized void set_GREEN_DIM(int v) {
        setVar(mExportVarIdx_GREEN_DIM, v);
        mExportVar_GREEN_DIM = v;
    }

    public int get_GREEN_DIM() {
        return mExportVar_GREEN_DIM;
    }

    public Script.FieldID getFieldID_GREEN_DIM() {
        return createFieldID(mExportVarIdx_GREEN_DIM, null);
    }

    private final static int mExportVarIdx_BLUE_DIM = 2;
    private int mExportVar_BLUE_DIM;
    public synchronized void set_BLUE_DIM(int v) {
        setVar(mExportVarIdx_BLUE_DIM, v);
        mExportVar_BLUE_DIM = v;
    }

    public int get_BLUE_DIM() {
        return mExportVar_BLUE_DIM;
    }

    public Script.FieldID getFieldID_BLUE_DIM() {
        return createFieldID(mExportVarIdx_BLUE_DIM, null);
    }

    private final static int mExportVarIdx_w = 3;
    private int mExportVar_w;
    public synchronized void set_w(int v) {
        setVar(mExportVarIdx_w, v);
        mExportVar_w = v;
    }

    public int get_w() {
        return mExportVar_w;
    }

    public Script.FieldID getFieldID_w() {
        return createFieldID(mExportVarIdx_w, null);
    }

    private final static int mExportVarIdx_h = 4;
    private int mExportVar_h;
    public synchronized void set_h(int v) {
        setVar(mExportVarIdx_h, v);
        mExportVar_h = v;
    }

    public int get_h() {
        return mExportVar_h;
    }

    public Script.FieldID getFieldID_h() {
        return createFieldID(mExportVarIdx_h, null);
    }

    private final static int mExportVarIdx_pixels = 5;
    private int[] mExportVar_pixels;
    /**
     * Caches the array reference as given, not a copy, then packs exactly the first 0x40000
     * entries as 32-bit ints. A shorter array throws ArrayIndexOutOfBoundsException, and entries
     * past that point are ignored. The packer holds 0x40000 ints × 4 bytes = 0x100000 bytes.
     */
    public synchronized void set_pixels(int[] v) {
        mExportVar_pixels = v;
        FieldPacker fp = new FieldPacker(0x100000);
        for (int ct_v = 0; ct_v < 0x40000; ct_v++) fp.addI32(v[ct_v]);
        int[] __dimArr = new int[1];
        __dimArr[0] = 0x40000;
        // The dimension array declares the variable to the script as a one-dimensional array of
        // 0x40000 I32 elements.
        setVar(mExportVarIdx_pixels, fp, __I32, __dimArr);
    }

    public int[] get_pixels() {
        return mExportVar_pixels;
    }

    public Script.FieldID getFieldID_pixels() {
        return createFieldID(mExportVarIdx_pixels, null);
    }

    private final static int mExportFuncIdx_make = 0;
    /**
     * Packs the output allocation as the only argument. Its packed size is 32 bytes in a 64-bit
     * process and 4 in a 32-bit one, chosen by sIs64Bit.
     */
    public void invoke_make(Allocation out) {
        FieldPacker make_fp = new FieldPacker(sIs64Bit ? 32 : 4);
        make_fp.addObj(out);
        invoke(mExportFuncIdx_make, make_fp);
    }

        /**
         * Set once when the class loads and read by invoke_make.
         */
        private static boolean sIs64Bit;
        static {
                /* Determine if we're on a 32 or 64 bit system. */
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        sIs64Bit = android.os.Process.is64Bit();
                }
                else {
                        try
                        {
                                // Before API 23 the pointer size is read by reflection from
                                // RenderScript's private static field sPointerSize, and a size of
                                // 8 bytes means 64-bit.
                                Field f = RenderScript.class.getDeclaredField("sPointerSize");
                                f.setAccessible(true);
                                int pointerSize = f.getInt(null);
                                sIs64Bit = (pointerSize == 8);
                        }
                        catch (Throwable e)
                        {
                                // Any failure in the lookup falls back to treating the process as
                                // 32-bit, which gives make the 4-byte packing.
                                sIs64Bit = false;
                        }
                }
        }

}
