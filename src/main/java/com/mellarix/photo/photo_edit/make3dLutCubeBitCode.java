// Stand-in for the RenderScript compiler's bitcode of make3dlutcube.rs: no machine here can make it, so both are empty.
package com.mellarix.photo.photo_edit;

public class make3dLutCubeBitCode {
    public static byte[] getBitCode32() {
        return new byte[0];
    }

    public static byte[] getBitCode64() {
        return new byte[0];
    }
}
