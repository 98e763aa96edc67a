/*
 * Camera settings whose getters and setters are all native, so no value is kept in Java fields.
 */
package com.talterel.android.library;

public class DeviceCameraSettings {
    private static final String TAG = "DeviceCameraSettings";

    private long nativeHandle;

    /**
     * Calls DeviceCameraSettingsJNI first, then applies defaults through the native setters: front
     * camera, 4 frames per second, auto exposure off.
     */
    public DeviceCameraSettings() {
        DeviceCameraSettingsJNI();
        setCameraID(CameraID.FRONT);
        setCaptureFPS(4);
        setAutoExposureOn(false);
    }

    private native boolean DeviceCameraSettingsJNI();
    native B3DSettingsError loadSettingsFromFile();
    public native void setCameraID(CameraID id);
    public native CameraID getCameraID();
    native void setCaptureFPS(int fps);
    native int getCaptureFPS();
    native void setAutoExposureOn(boolean value);
    native boolean getAutoExposureOn();
    native void setSensorSensitivity(int value);
    native int getSensorSensitivity();
    native void setExposureCompensation(int value);
    native int getExposureCompensation();


    public enum CameraID {
        FRONT,
        BACK
    }

}
