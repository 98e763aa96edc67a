/*
 * Callbacks reporting device-camera state changes and errors.
 */
package com.talterel.android.library;

public interface DeviceCameraObserver {
    void onUpdate(DeviceCameraState state);
    void onError(DeviceCameraError b3DError);
}
