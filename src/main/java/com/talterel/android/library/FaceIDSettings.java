/*
 * Creates native FaceID settings on construction and loads them from a file natively.
 */
package com.talterel.android.library;

class FaceIDSettings {
    private long nativeHandle;
    private static final String TAG = "FaceIDSettings";

    private native boolean FaceIDSettingsJNI();
    public native B3DSettingsError loadSettingsFromFile();

    public FaceIDSettings() {
        FaceIDSettingsJNI();
    }
}
