/*
 * Java front end for a native face-matching engine. The constructor creates the native counterpart
 * and then starts one background HandlerThread. startVerifying, loadModelFiles, setModelDirNames,
 * setPathToSaveFrames and stop are queued on that thread and run there one at a time, in the order
 * they were posted, and each returns to the caller at once. setDepthCamera and setFaceIDSetting
 * call native code directly on the caller's thread. Registered observers are held in a plain list
 * and receive state and error reports through the two report methods.
 */
package com.talterel.android.library;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class FaceID {
    /**
     * Not assigned anywhere in the Java code shown.
     */
    private long nativeHandle;
    private List<FaceIDObserver> mObservers = new ArrayList<FaceIDObserver>();
    private static final String TAG = "FaceID";
    private Context mActivityContext;
    /**
     * Bound to faceIDThread's looper, so every runnable posted through it runs on that single
     * thread.
     */
    private Handler mFaceIDHandler;
    private HandlerThread faceIDThread;

    private boolean mInitHasBeenCalled;

    private boolean mIsInitializing = false;

    public enum FaceIDSetting {
        MODE,
        THRESHOLD,
        TIMEOUT;
    }

    private native boolean FaceIDJNI();
    private native void setDepthCameraJNI(DepthCamera depthCamera);
    private native boolean startVerifyingJNI();
    private native boolean loadModelFilesJNI(String models_arg);
    private native void setModelDirNamesJNI(String[] modelDirNames);
    private native boolean setPathToSaveFramesJNI(String path_to_save_frames);
    private native boolean stopJNI();
    private native void setFaceIDSettingJNI(int faceIDSetting, double propVal);

    public FaceID()
    {
        if(!FaceIDJNI())
        {
            Log.e(TAG, "Native FaceID Constructor failed.");
            // Thrown before startBackgroundThreads, so a failed instance never starts a thread.
            throw new RuntimeException("FaceID constructor failed. B3DSettings not initialized?");
        }

        startBackgroundThreads();
    }

    public void setDepthCamera(DepthCamera depthCamera)
    {
        // Passes the camera's impl field to native code, not the DepthCamera itself.
        setDepthCameraJNI(depthCamera.impl);
    }

    public void startVerifying() {
        Log.d(TAG, "startVerifying() called in java");
        // Posting makes this asynchronous, and the native boolean result is discarded. Tasks
        // posted earlier, such as loadModelFiles, finish first.
        mFaceIDHandler.post(new Runnable(){
            @Override
            public void run() {
                startVerifyingJNI();
            }
        });
    }

    public void loadModelFiles(final String models_arg) {
        Log.d(TAG, "loadModelFiles()java called");
        mFaceIDHandler.post(new Runnable(){
            @Override
            public void run() {
                loadModelFilesJNI(models_arg);
            }
        });
    }

    public void setModelDirNames(final String[] modelDirNames) {
        Log.d(TAG, "Set Model Dir Names Called in Java");
        mFaceIDHandler.post(new Runnable(){
            @Override
            public void run() {
                setModelDirNamesJNI(modelDirNames);
            }
        });
    }

    public void setPathToSaveFrames(final String path) {
        Log.d(TAG, "setPathToSaveFrames()java called");
        mFaceIDHandler.post(new Runnable(){
            @Override
            public void run() {
                setPathToSaveFramesJNI(path);
            }
        });
    }

    public void stop() {
        Log.d(TAG, "stop() called");
        mFaceIDHandler.post(new Runnable(){
            @Override
            public void run() {
                stopJNI();
            }
        });
    }

    /**
     * Sends ordinal() to native code: MODE is 0, THRESHOLD is 1 and TIMEOUT is 2. Reordering the
     * enum changes which setting native code receives.
     */
    public void setFaceIDSetting(FaceIDSetting propId, double propVal) {
        setFaceIDSettingJNI(propId.ordinal(),propVal);
    }

    public void registerObserver(FaceIDObserver observer) {
        // Duplicates are allowed, and a twice-registered observer gets every report twice.
        mObservers.add(observer);
    }

    public void unregisterObserver(FaceIDObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * Runs on whichever thread calls it. The list is not synchronized, so changing it during a
     * report can break the iteration.
     */
    void reportUpdateToAllObservers(FaceIDState currentState) {
        for (FaceIDObserver observer : mObservers) {
            observer.onUpdate(currentState);
        }
    }
    void reportErrorToAllObservers(FaceIDError b3dError) {
        for (FaceIDObserver observer : mObservers) {
            observer.onError(b3dError);
        }
    }

    private void startBackgroundThreads() {
        // Called from the FaceID constructor.
        faceIDThread = new HandlerThread("scannerJava");
        faceIDThread.start();
        // getLooper waits until the started thread has created its looper, which is why start()
        // must come first.
        mFaceIDHandler = new Handler(faceIDThread.getLooper());
    }
}
