/*
 * Backend for the B3D3 add-on that hands each operation to native code, either on the caller's
 * thread or on a dedicated camera thread. The constructor registers the instance natively, then
 * starts that thread. Connect, open, close and stream start/stop are queued on it in call order,
 * and the results of the first three go to observers. The Sync, state, ID, name and calibration
 * calls go straight to native code. dispose ends the thread once queued work has run.
 */
package com.talterel.android.library;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

// mDepthCameraHandler runs on the camera thread; asynchronous camera actions
// (connect, open, close, start/stop stream) are posted to it.

class DepthCamera_B3D3 extends DepthCameraImpl {
    private static final String TAG = "DepthCameraB3D3";

    private long nativeHandle;
    private Handler mDepthCameraHandler;
    // Thread handler states
    private HandlerThread mDepthCameraThread;


    /**
     * super() runs DepthCamera's no-arg constructor, so this object's own impl stays null. The
     * thread must exist before any asynchronous call, because those methods post to
     * mDepthCameraHandler directly.
     */
    DepthCamera_B3D3(Context context) {
        super();

        DepthCameraJNI(DeviceType.DEVICE_B3D3.ordinal(), this);

        startBackgroundThreads();
    }

    @Override
    public void resetFrameTime() {
        // Left blank intentionally
    }


    /**
     * State is read from native code on every call; nothing is cached in Java.
     */
    @Override
    public DepthCameraState.StateType getCurrentStateType() {
        return getCurrentStateTypeJNI(this);
    }

    /**
     * The Sync methods run the native call on the calling thread and return its error directly,
     * without reporting to observers.
     */
    @Override
    public DepthCameraError connectSync() { return connectSyncJNI(this); }

    @Override
    public DepthCameraError openSync() { return openSyncJNI(this); }

    @Override
    public DepthCameraError closeSync() {
        return closeSyncJNI(this);
    }

    @Override
    public DepthCameraError startStreamSync() {
        return startStreamSyncJNI(this);
    }

    @Override
    public DepthCameraError stopStreamSync() {
        return stopStreamSyncJNI(this);
    }

    @Override
    public void connect() {
        Log.d(TAG, "DepthCamera_B3D3.connect() called");

        mDepthCameraHandler.post(new Runnable() {
            @Override
            public void run() {
                // The result is passed on with no check of its code, so observers must inspect
                // each DepthCameraError themselves.
                DepthCameraError depthError = connectSyncJNI(DepthCamera_B3D3.this);
                reportErrorToAllObservers(depthError);
            }
        });
    }

    @Override
    public void open() {
        Log.d(TAG, "DepthCamera_B3D3.open() called");

        mDepthCameraHandler.post(new Runnable() {
            @Override
            public void run() {
                DepthCameraError depthError = openSyncJNI(DepthCamera_B3D3.this);
                reportErrorToAllObservers(depthError);
            }
        });
    }

    /**
     * Close the camera device.
     * Reports the resulting error to observers.
     */
    @Override
    public void close() {
        Log.d(TAG, "DepthCamera_B3D3.close() called");

        mDepthCameraHandler.post(new Runnable() {
            @Override
            public void run() {
                DepthCameraError depthError = closeSyncJNI(DepthCamera_B3D3.this);
                reportErrorToAllObservers(depthError);
            }
        });
    }

    /**
     * quitSafely lets messages already queued run, then stops the looper. Later posts are dropped,
     * so no asynchronous call works after this.
     */
    void dispose() {
        mDepthCameraThread.quitSafely();
    }


    void disconnect() {

    }

    @Override
    public String getDeviceID() {
        return getDeviceIDJNI(this);
    }

    @Override
    public String getDeviceName() {
        return getDeviceNameJNI(this);
    }

    /**
     * Queued like connect, but the native call returns nothing, so no result is reported from
     * here.
     */
    @Override
    public void startStream() {
        mDepthCameraHandler.post(new Runnable() {
            @Override
            public void run() {
                startStreamJNI(DepthCamera_B3D3.this);
            }
        });
    }

    @Override
    public DepthCameraError restoreFactoryCalibrationData() {
        return restoreFactoryCalibrationDataJNI(this);
    }

    @Override
    public void stopStream() {
        mDepthCameraHandler.post(new Runnable() {
            @Override
            public void run() {
                stopStreamJNI(DepthCamera_B3D3.this);
            }
        });
    }

    @Override
    public void setPreviewTarget(TextureView colorLeftView, TextureView colorRightView, TextureView colorMiddleView) {
        Log.d(TAG, "setPreviewTarget() called");

        // Any exception, from the checks, a Surface constructor or the native call, is only
        // logged; the method returns normally and observers are not told.
        try {
            if (colorLeftView == null || colorRightView == null || colorMiddleView == null) {
                throw new Exception("TextureView L / R / M is null");
            }
            // isAvailable is false until each view's SurfaceTexture exists, so calling too early
            // fails here.
            if (!colorLeftView.isAvailable() || !colorRightView.isAvailable() || !colorMiddleView.isAvailable()) {
                throw new Exception("TextureView L / R / M not available");
            }
            Surface surfaceLeft = new Surface(colorLeftView.getSurfaceTexture());
            Surface surfaceRight = new Surface(colorRightView.getSurfaceTexture());
            Surface surfaceMiddle = new Surface(colorMiddleView.getSurfaceTexture());
            setPreviewTargetJNI(surfaceLeft, surfaceRight, surfaceMiddle, this);
        } catch (Exception ex) {
            Log.e(TAG, "setPreviewTarget failed - " + ex.getMessage());
            return;
        }

    }

    private void startBackgroundThreads() {

        mDepthCameraThread = new HandlerThread("depthcameraJava");
        mDepthCameraThread.start();
        // getLooper waits until the new thread has prepared its looper, so the handler is bound to
        // a live queue.
        mDepthCameraHandler = new Handler(mDepthCameraThread.getLooper());

    }


    /**
     * Only logs at error level; the Intent is ignored.
     */
    @Override
    public void onAttached(Intent intent) {
        Log.e(TAG, "onAttached called");
    }

    @Override
    public void onDetached(Intent intent) {
        Log.e(TAG, "onDetached called");
    }
}
