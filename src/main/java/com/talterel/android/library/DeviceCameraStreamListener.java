/*
 * Callback that receives one DeviceCameraFrame per call.
 */
package com.talterel.android.library;

public interface DeviceCameraStreamListener {
    void onFrame(DeviceCameraFrame deviceCameraFrame);
}
