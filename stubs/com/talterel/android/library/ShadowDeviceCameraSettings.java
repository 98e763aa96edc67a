// Stand-in for the native SDK library b3dJNI: keeps DeviceCameraSettings' values in Java.
package com.talterel.android.library;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DeviceCameraSettings.class)
public class ShadowDeviceCameraSettings {
    private DeviceCameraSettings.CameraID cameraID;
    private int captureFPS;
    private boolean autoExposureOn;
    private int sensorSensitivity;
    private int exposureCompensation;

    @Implementation
    protected boolean DeviceCameraSettingsJNI() { return true; }

    @Implementation
    protected B3DSettingsError loadSettingsFromFile() { return new B3DSettingsError(); }

    @Implementation
    protected void setCameraID(DeviceCameraSettings.CameraID id) { cameraID = id; }

    @Implementation
    protected DeviceCameraSettings.CameraID getCameraID() { return cameraID; }

    @Implementation
    protected void setCaptureFPS(int fps) { captureFPS = fps; }

    @Implementation
    protected int getCaptureFPS() { return captureFPS; }

    @Implementation
    protected void setAutoExposureOn(boolean value) { autoExposureOn = value; }

    @Implementation
    protected boolean getAutoExposureOn() { return autoExposureOn; }

    @Implementation
    protected void setSensorSensitivity(int value) { sensorSensitivity = value; }

    @Implementation
    protected int getSensorSensitivity() { return sensorSensitivity; }

    @Implementation
    protected void setExposureCompensation(int value) { exposureCompensation = value; }

    @Implementation
    protected int getExposureCompensation() { return exposureCompensation; }
}
