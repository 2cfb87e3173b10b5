/*
 * Static wrappers that forward straight to native methods; the static initializer loads the native
 * library when the class initializes, so every call depends on that load succeeding.
 */
package com.fennotro.imagetextmodule.utils;

import android.content.Context;

public class JniUtils {
    static {
        System.loadLibrary("native-lib-imagetext");
    }

    public static byte[] decryptResByName(Context context, String assetName) {
        return decryptResByNameJNI(context, assetName);
    }

    public static byte[] encodeBytes(byte[] bytes) {
        return encodeBytesJNI(bytes);
    }

    private static native byte[] decryptResByNameJNI(Context context, String assetName);

    private static native byte[] encodeBytesJNI(byte[] bytes);
}
