/*
 * Binds the RenderScript script loaded under the name adjust_image and runs its adjust kernel over
 * allocations of four unsigned bytes per element (U8_4). Seven float settings are mirrored here:
 * exposure, brightness, contrast, saturation, temperature, highlights and shadows. Each setter
 * pushes its value into the script with setVar and caches it, while each getter returns only that
 * cached copy. forEach_adjust checks that the input and output allocations match in element type
 * and shape before launching the kernel.
 */
package com.mellarix.photo.photo_edit;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;
import android.renderscript.Type;

public class ScriptC_adjust_image extends ScriptC {
    /**
     * Name under which the script resource is loaded; the 32-bit and 64-bit bitcode come from
     * adjust_imageBitCode.
     */
    private static final String __rs_resource_name = "adjust_image";
    // Constructor
    public  ScriptC_adjust_image(RenderScript rs) {
        super(rs,
            __rs_resource_name,
            adjust_imageBitCode.getBitCode32(),
            adjust_imageBitCode.getBitCode64());
        // Only the Java-side copies are set here, and none is sent with setVar. A getter therefore
        // reports these defaults until its setter runs; exposure stays at Java's default of 0.
        __F32 = Element.F32(rs);
        mExportVar_brightness = 0.f;
        mExportVar_contrast = 1.f;
        mExportVar_saturation = 1.f;
        mExportVar_temperature = 0.f;
        mExportVar_highlights = 0.f;
        mExportVar_shadows = 0.f;
        // The element type that forEach_adjust requires of both allocations.
        __U8_4 = Element.U8_4(rs);
    }

    private Element __F32;
    private Element __U8_4;
    private FieldPacker __rs_fp_F32;
    /**
     * Index of the exposure variable in the script; setVar and createFieldID address the variable
     * by this number.
     */
    private final static int mExportVarIdx_exposure = 0;
    private float mExportVar_exposure;
    /**
     * Synchronized on this object, so concurrent setter calls do not interleave the script write
     * with the cache update; the getter is not synchronized.
     */
    public synchronized void set_exposure(float v) {
        setVar(mExportVarIdx_exposure, v);
        mExportVar_exposure = v;
    }

    public float get_exposure() {
        return mExportVar_exposure;
    }

    /**
     * Returns a handle that identifies this script variable, for use when building a script group.
     */
    public Script.FieldID getFieldID_exposure() {
        return createFieldID(mExportVarIdx_exposure, null);
    }

    private final static int mExportVarIdx_brightness = 1;
    private float mExportVar_brightness;
    public synchronized void set_brightness(float v) {
        setVar(mExportVarIdx_brightness, v);
        mExportVar_brightness = v;
    }

    public float get_brightness() {
        return mExportVar_brightness;
    }

    public Script.FieldID getFieldID_brightness() {
        return createFieldID(mExportVarIdx_brightness, null);
    }

    private final static int mExportVarIdx_contrast = 2;
    private float mExportVar_contrast;
    public synchronized void set_contrast(float v) {
        setVar(mExportVarIdx_contrast, v);
        mExportVar_contrast = v;
    }

    public float get_contrast() {
        return mExportVar_contrast;
    }

    public Script.FieldID getFieldID_contrast() {
        return createFieldID(mExportVarIdx_contrast, null);
    }

    private final static int mExportVarIdx_saturation = 3;
    private float mExportVar_saturation;
    public synchronized void set_saturation(float v) {
        setVar(mExportVarIdx_saturation, v);
        mExportVar_saturation = v;
    }

    public float get_saturation() {
        return mExportVar_saturation;
    }

    public Script.FieldID getFieldID_saturation() {
        return createFieldID(mExportVarIdx_saturation, null);
    }

    private final static int mExportVarIdx_temperature = 4;
    private float mExportVar_temperature;
    public synchronized void set_temperature(float v) {
        setVar(mExportVarIdx_temperature, v);
        mExportVar_temperature = v;
    }

    public float get_temperature() {
        return mExportVar_temperature;
    }

    public Script.FieldID getFieldID_temperature() {
        return createFieldID(mExportVarIdx_temperature, null);
    }

    private final static int mExportVarIdx_highlights = 5;
    private float mExportVar_highlights;
    public synchronized void set_highlights(float v) {
        setVar(mExportVarIdx_highlights, v);
        mExportVar_highlights = v;
    }

    public float get_highlights() {
        return mExportVar_highlights;
    }

    public Script.FieldID getFieldID_highlights() {
        return createFieldID(mExportVarIdx_highlights, null);
    }

    private final static int mExportVarIdx_shadows = 6;
    private float mExportVar_shadows;
    public synchronized void set_shadows(float v) {
        setVar(mExportVarIdx_shadows, v);
        mExportVar_shadows = v;
    }

    public float get_shadows() {
        return mExportVar_shadows;
    }

    public Script.FieldID getFieldID_shadows() {
        return createFieldID(mExportVarIdx_shadows, null);
    }

    /**
     * Index of the adjust kernel; getKernelID_adjust and forEach_adjust both launch by this
     * number.
     */
    private final static int mExportForEachIdx_adjust = 1;
    public Script.KernelID getKernelID_adjust() {
        return createKernelID(mExportForEachIdx_adjust, 59, null, null);
    }

    public void forEach_adjust(Allocation ain, Allocation aout) {
        // With null launch options the kernel runs over the whole allocation.
        forEach_adjust(ain, aout, null);
    }

    /**
     * Both allocations must have U8_4-compatible elements and identical count, X, Y, Z, faces and
     * mipmaps; otherwise an RSRuntimeException is thrown before launch.
     */
    public void forEach_adjust(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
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
        // Comparing each dimension as well as the count catches allocations of equal size but
        // different shape: 100 by 200 and 200 by 100 both count 20000 but differ in X.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // The null user-data argument means no extra packed data is sent with the launch.
        forEach(mExportForEachIdx_adjust, ain, aout, null, sc);
    }

}
