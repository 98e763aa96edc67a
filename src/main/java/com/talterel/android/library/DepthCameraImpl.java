/*
 * Shared base for device-specific depth-camera backends. It keeps the observer list, fans state
 * and error reports out to it, and declares the native entry points. It extends DepthCamera so a
 * backend can stand in for the public API. Methods redeclared abstract here must be implemented by
 * each backend; the rest fall back to DepthCamera's null-checking wrappers.
 */
package com.talterel.android.library;

import android.content.Intent;
import android.view.Surface;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

abstract class DepthCameraImpl extends DepthCamera {
    private static final String TAG = "DepthCameraImpl";

    /**
     * Backends pass ordinal() to DepthCameraJNI, so DEVICE_B3D3 is sent as 0 and DEVICE_SPRD as 1.
     * Reordering these constants changes the numbers native code receives.
     */
    enum DeviceType {
        DEVICE_B3D3,
        DEVICE_SPRD
    };

    /**
     * Duplicates are kept: an observer registered twice is notified twice, and each unregister
     * removes only one copy.
     */
    private List<DepthCameraObserver> mObservers = new ArrayList<>();

    DepthCameraImpl() {
    }

    /*
        Observer related
     */
    @Override
    public void registerObserver(DepthCameraObserver observer) {
        mObservers.add(observer);
    }

    @Override
    public void unregisterObserver(DepthCameraObserver observer) {
        mObservers.remove(observer);
    }

    void reportUpdateToAllObservers(DepthCameraState currentState) {
        for (DepthCameraObserver observer: mObservers) {
            observer.onUpdate(currentState);
        }
    }

    /**
     * Every observer receives the same error object in registration order. In the B3D3 backend
     * this runs on the camera thread.
     */
    void reportErrorToAllObservers(DepthCameraError depthCameraError) {
        for (DepthCameraObserver observer: mObservers) {
            observer.onError(depthCameraError);
        }
    }

    /*
        Methods from DepthCamera
     */
    @Override
    public abstract void connect();

    @Override
    public abstract void open();

    @Override
    public abstract void close();

    @Override
    public abstract DepthCameraError openSync();

    public abstract void resetFrameTime();

    @Override
    public abstract DepthCameraError restoreFactoryCalibrationData();

    @Override
    public abstract void setPreviewTarget(TextureView colorViewL, TextureView colorViewR, TextureView colorViewM);

    @Override
    public abstract void startStream();

    @Override
    public abstract void stopStream();

    // subclasses must override these
    @Override
    public abstract String getDeviceID();

    @Override
    public abstract String getDeviceName();

    @Override
    public abstract void onAttached(Intent intent);

    @Override
    public abstract void onDetached(Intent intent);

    /**
     * Each native entry point takes the backend instance as obj. The Sync natives return a
     * DepthCameraError and the plain ones return nothing, which is why B3D3's asynchronous
     * connect, open and close call the Sync natives.
     */
    static native void DepthCameraJNI(int deviceType, DepthCameraImpl obj);
    static native void startStreamJNI(DepthCameraImpl obj);
    static native void stopStreamJNI(DepthCameraImpl obj);
    static native void setPreviewTargetJNI(Surface colorViewL, Surface colorViewR, Surface colorViewM, DepthCameraImpl obj);
    static native DepthCameraError restoreFactoryCalibrationDataJNI(DepthCameraImpl obj);

    static native void connectJNI(DepthCameraImpl obj);
    static native DepthCameraState.StateType getCurrentStateTypeJNI(DepthCameraImpl obj);
    static native void setCurrentStateTypeJNI(int stateType, DepthCameraImpl obj);
    static native void onFrameJNI(byte[] frameImage,
                                          long frameID,
                                          long timestamp,
                                          boolean isValid,
                                          DepthCameraImpl obj);
    static native String getDeviceNameJNI(DepthCameraImpl obj);

    static native String getDeviceIDJNI(DepthCameraImpl obj);

    static native void openJNI(DepthCameraImpl obj);
    static native void closeJNI(DepthCameraImpl obj);

    static native DepthCameraError connectSyncJNI(DepthCameraImpl obj);
    static native DepthCameraError openSyncJNI(DepthCameraImpl obj);
    static native DepthCameraError closeSyncJNI(DepthCameraImpl obj);
    static native DepthCameraError startStreamSyncJNI(DepthCameraImpl obj);
    static native DepthCameraError stopStreamSyncJNI(DepthCameraImpl obj);

}
