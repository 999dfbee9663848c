/*
 * set_vibrance writes the script global and mirrors it in a Java field. invoke_prepareVibrance
 * calls a script function by its export index. forEach_applyVibrance checks that both allocations
 * hold four-byte pixels of the same shape, then launches the kernel over every cell of ain,
 * writing into aout.
 */
package com.mellarix.photo.photo_edit;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;
import android.renderscript.Type;

/**
 * Java binding for the vibrance script. prepareVibrance derives the kernel's factors from the
 * vibrance global, so it runs after set_vibrance and before applyVibrance.
 */
public class ScriptC_vibrance extends ScriptC {
    private static final String __rs_resource_name = "vibrance";
    // Constructor
    public  ScriptC_vibrance(RenderScript rs) {
        super(rs,
            __rs_resource_name,
            vibranceBitCode.getBitCode32(),
            vibranceBitCode.getBitCode64());
        // Only the Java mirror starts at 0 here; the script global is not written until
        // set_vibrance is called.
        mExportVar_vibrance = 0.f;
        __U8_4 = Element.U8_4(rs);
    }

    private Element __U8_4;
    private final static int mExportVarIdx_vibrance = 0;
    private float mExportVar_vibrance;
    public synchronized void set_vibrance(float v) {
        // The script global is written first and the mirror after it.
        setVar(mExportVarIdx_vibrance, v);
        mExportVar_vibrance = v;
    }

    private final static int mExportFuncIdx_prepareVibrance = 0;
    public void invoke_prepareVibrance() {
        invoke(mExportFuncIdx_prepareVibrance);
    }

    private final static int mExportForEachIdx_applyVibrance = 1;
    public void forEach_applyVibrance(Allocation ain, Allocation aout) {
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
        // The input and output must agree in count and in every dimension.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Null launch options cover the whole allocation.
        forEach(mExportForEachIdx_applyVibrance, ain, aout, null);
    }

}
