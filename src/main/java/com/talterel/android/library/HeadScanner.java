/*
 * Java front end of a native head scanner. Commands that change the scanner's state (start
 * tracking, start scanning, stop) are posted to a dedicated handler thread and run there in order.
 * Settings, session data and state queries call native code directly on the caller's thread.
 * Frames from an optional device camera are queued onto a second thread and written as JPEG files
 * under the directory set by startCaptureDeviceCamera. Registered observers receive state updates
 * and errors through the two report methods, and dispose releases native resources and ends both
 * threads.
 */
package com.talterel.android.library;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class HeadScanner {

    private long nativeHandle;

    private static final String TAG = "HeadScanner";

    /**
     * Added to every device camera frame timestamp when file names are built; it is set from the
     * device model in setDeviceCamera and is 0 before that.
     */
    private long cCamTimeStampOffset = 0;

    private HandlerThread scannerThread;
    private Handler mScannerHandler;
    private HandlerThread mDiskSaverThread;
    private Handler mDiskSaverHandler;
    private DepthCameraImpl mDepthCamera;

    private List<HeadScannerObserver> mObservers = new ArrayList<>();

    /**
     * Sequence number used in file names; it is reset to 0 when capture starts, so the first saved
     * frame gets 001.
     */
    private int mCFrameCounter;
    /**
     * Null until startCaptureDeviceCamera runs; frames that arrive before then are logged and
     * dropped.
     */
    private String mCCamOutputDirectory;

    private DeviceCamera mDeviceCamera = null;

    private DeviceCameraObserver deviceCameraObserver;

    /**
     * The background threads start only after native construction succeeds, so a failed
     * construction leaves no threads running.
     */
    public HeadScanner(){
        if(!HeadScannerJNI()) {
            Log.e(TAG, "Native HeadScanner Constructor failed.");
            throw new RuntimeException("HeadScanner constructor failed. B3DSettings not initialized?");
        }

        startBackgroundThreads();
    }

    private native boolean HeadScannerJNI();
    private native void disposeJNI();

    private native void setHeadScannerSettingsJNI(HeadScannerSettings headScannerSettings);
    private native HeadScannerSettings getHeadScannerSettingsJNI();

    private native void startTrackingJNI();
    private native void startScanningJNI();
    private native void stopJNI();

    private native HeadScannerSessionData getSessionDataJNI();
    private native void clearSessionDataCompletedJNI();

    private native HeadScannerState.StateType getCurrentStateTypeJNI();

    public void setHeadScannerSettings(HeadScannerSettings headScannerSettings) {
        setHeadScannerSettingsJNI(headScannerSettings);
    }

    public HeadScannerSettings getHeadScannerSettings() {
        return getHeadScannerSettingsJNI();
    }

    public void clearSessionDataCompleted() {
        clearSessionDataCompletedJNI();
    }

    public void startTracking() {
        Log.d(TAG, "startTracking() called");
        // Runs on the scanner thread, so tracking, scanning and stop commands execute one at a
        // time in the order they were posted and never block the caller.
        mScannerHandler.post(new Runnable() {
            @Override
            public void run() {
                startTrackingJNI();
            }
        });
    }

    public void startScanning() {
        mScannerHandler.post(new Runnable() {
            @Override
            public void run() {
                startScanningJNI();
            }
        });
    }

    /**
     * Function to stop current capture session.
     */
    public void stop() {
        Log.d(TAG, "stop() called");
        mScannerHandler.post(new Runnable() {
            @Override
            public void run() {
                stopJNI();
            }
        });
    }

    public HeadScannerSessionData getSessionData() {
        return getSessionDataJNI();
    }

    public HeadScannerState.StateType getCurrentStateType() {
        return getCurrentStateTypeJNI();
    }

    /**
     * Native state is released before the threads quit. quitSafely still runs messages that are
     * already due, and after that the loopers stop accepting new ones, so later posts are not run.
     */
    void dispose() {
        disposeJNI();
        scannerThread.quitSafely();
        mDiskSaverThread.quitSafely();
    }

    private native void setDepthCameraJNI(DepthCamera depthCamera);
    public void setDepthCamera(DepthCamera inputDepthCamera) {
        // A null camera is only logged; any camera set earlier stays in place.
        if (inputDepthCamera == null) {
            Log.e(TAG, "Invalid input for DepthCamera (null)");
        } else {
            mDepthCamera = inputDepthCamera.impl;
            setDepthCameraJNI(inputDepthCamera.impl);
        }
    }

    // Per-model timestamp offset applied to device camera frame file names
    private long findDeviceCameraOffset() {
        // Exact, case-sensitive match on the device model; any model not listed gets 0, which
        // leaves timestamps unchanged in file names.
        switch (Build.MODEL)
        {
            case "XT1650":
                return -95;
            case "FRD-L04":
                return 190;
            case "BTV-W09":
                return 246;
            case "SHT-W09":
                return 270;
            case "SM-G955U":
                return -205;
            case "SM-N950U1":
                return -90;
            case "SM-T820":
                return -60;
            case "CMR-W09":
                return 150;
            default:
                return 0;
        }
    }

    private native void setDeviceCameraJNI(DeviceCamera deviceCamera);
    public void setDeviceCamera(DeviceCamera deviceCamera) {
        if (deviceCamera == null) {
            Log.w(TAG, "Invalid input for DeviceCamera (null)");
        } else {
            mDeviceCamera = deviceCamera;
            setDeviceCameraJNI(deviceCamera);
            // The offset is recomputed on each call, although it depends only on the device model.
            cCamTimeStampOffset = findDeviceCameraOffset();
            // Frames are handed to the file IO thread so disk writes never run on the camera's
            // callback thread; frames whose frameID is 2 are skipped and never written.
            mDeviceCamera.registerStreamListener(new DeviceCameraStreamListener() {
                @Override
                public void onFrame(final DeviceCameraFrame frameData) {
                    mDiskSaverHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (frameData.frameID != 2) {
                                saveFrameData(frameData);
                            }
                        }
                    });
                }
            });
        }
    }

    private void createDirectory(File directory) {
        if (!directory.exists()) {
            // A failed mkdirs is only logged; the FileOutputStream that follows then fails with an
            // IOException, which saveFrameData catches.
            if (!directory.mkdirs()) {
                Log.e(TAG, "failed making directory: " + directory.getAbsolutePath());
            }
        }
    }

    private void saveFrameData(DeviceCameraFrame frameData) {
        // Frames without image bytes are ignored and do not advance the counter.
        if (frameData.frameImage != null) {
            if(mCCamOutputDirectory == null) {
                Log.e(TAG, "mCCamOutputDirectory is not set yet (nullptr)");
                return;
            }

            mCFrameCounter += 1;
            // Example: counter 1, timestamp 1000, offset -95 and frameID 7 give
            // C_001_000905_00007.jpg. The widths are minimums, so larger values widen the name
            // instead of being cut.
            String filename = String.format(Locale.US, "C_%03d_%06d_%05d.jpg", mCFrameCounter, frameData.timestamp + cCamTimeStampOffset, frameData.frameID);
            // Checked on every frame, which recreates the directory if it was removed during
            // capture.
            createDirectory(new File(mCCamOutputDirectory));
            File outFile = new File(mCCamOutputDirectory, filename);

            FileOutputStream output = null;
            try {
                output = new FileOutputStream(outFile);
                output.write(frameData.frameImage);
                // Dropping the byte array after a successful write lets it be collected; if the
                // write fails, the frame keeps its bytes.
                frameData.frameImage = null;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != output) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Set a session directory for camera frames to be written.
     * Directory will be created under Camera sub-directory.
     * @param sessionDirectory
     */
    private void startCaptureDeviceCamera(String sessionDirectory) {
        Log.e(TAG, "DEBUG - startCaptureDeviceCamera: " + sessionDirectory);
        // A device camera takes priority, and the depth camera path writes no files here. Example:
        // session directory /data/s1 puts frames under /data/s1/Camera/C.
        if (mDeviceCamera != null) {
            mCCamOutputDirectory = sessionDirectory + "/Camera/C";
            mCFrameCounter = 0;
            mDeviceCamera.startStream();
        } else if (mDepthCamera != null) {
            Log.e(TAG, "Start built-in DepthCamera for RGB capturing: " + mDepthCamera.getDeviceName());
            // resetFrameTime is called only for the device name SPRD; other depth cameras are left
            // as they are.
            if (mDepthCamera.getDeviceName().equals("SPRD")) {
                mDepthCamera.resetFrameTime();
            }
        } else {
            Log.e(TAG, "Both DepthCamera and DeviceCamera are null pointers");
        }
    }

    private void stopDeviceCamera() {
        Log.d(TAG, "stopDeviceCamera() called");
        if (mDeviceCamera == null) {
            Log.d(TAG, "DeviceCamera is null");
        } else {
            mDeviceCamera.stopStream();
        }
    }

    /**
     * Duplicates are allowed, so an observer added twice is notified twice; unregister removes one
     * occurrence per call.
     */
    public void registerObserver(HeadScannerObserver observer) { mObservers.add(observer); }
    public void unregisterObserver(HeadScannerObserver observer) { mObservers.remove(observer); }

    /**
     * Calls each observer synchronously on the caller's thread, in registration order.
     */
    void reportUpdateToAllObservers(HeadScannerState state) {
        Iterator<HeadScannerObserver> observers = mObservers.iterator();
        while (observers.hasNext()) {
            HeadScannerObserver o = observers.next();
            o.onUpdate(state);
        }
    }

    void reportErrorToAllObservers(HeadScannerError error) {
        Iterator<HeadScannerObserver> observers = mObservers.iterator();
        while (observers.hasNext()) {
            HeadScannerObserver o = observers.next();
            o.onError(error);
        }
    }

    // packaging back ground threads in here
    private void startBackgroundThreads() {
        scannerThread = new HandlerThread("ScannerJava");
        scannerThread.start();
        // getLooper waits until the thread has started its looper, so start must come first.
        mScannerHandler = new Handler(scannerThread.getLooper());

        mDiskSaverThread = new HandlerThread("ScannerFileIO");
        mDiskSaverThread.start();
        // A separate thread for file writes keeps slow disk IO from delaying scanner commands.
        mDiskSaverHandler = new Handler(mDiskSaverThread.getLooper());
    }
}
