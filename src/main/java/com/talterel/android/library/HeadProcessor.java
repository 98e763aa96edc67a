/*
 * Java front end for a native mesh-processing engine. startProcessing and cancelProcessing are
 * queued on one dedicated HandlerThread and run there in posting order. The getters, the setters
 * and clearProcessingCompleted call native code directly on the caller's thread. State changes and
 * errors reach the HeadProcessorObserver instances in mObservers through the two report methods.
 * dispose frees the native side and shuts the thread down.
 */
package com.talterel.android.library;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HeadProcessor {
    /**
     * Not assigned anywhere in the Java code shown.
     */
    private long nativeHandle;
    private static final String TAG = "HeadProcessor";

    /**
     * Plain, unsynchronized list. Duplicates are allowed, and remove drops only the first match.
     */
    private List<HeadProcessorObserver> mObservers = new ArrayList<>();
    private Handler processingHandler;
    private HandlerThread processingThread;

    private native boolean HeadProcessorJNI();
    private native void registerObserverJNI(HeadProcessorObserver observerState);
    private native void disposeJNI();
    private native void startProcessingJNI(HeadScannerSessionData sessionData);
    private native void cancelProcessingJNI();
    private native void setHeadProcessorSettingsJNI(HeadProcessorSettings settings);
    private native void clearProcessingCompletedJNI();

    private native HeadProcessorSettings getHeadProcessorSettingsJNI();
    private native HeadProcessorState.StateType getCurrentStateTypeJNI();
    private native HeadProcessorSessionData getSessionDataJNI();

    public HeadProcessor() {
        if (!HeadProcessorJNI()){
            // A native failure is only logged: construction still finishes and the background
            // thread still starts.
            Log.e(TAG,"Native HeadProcessor Constructor failed.");
        }

        startBackgroundThreads();
    }

    public void registerObserver(HeadProcessorObserver observer) {
        mObservers.add(observer);
    }

    public void unregisterObserver(HeadProcessorObserver observer) {
        mObservers.remove(observer);
    }

    void reportUpdateToAllObservers(HeadProcessorState currentState) {
        for (HeadProcessorObserver observer : mObservers) {
            observer.onUpdate(currentState);
        }
    }

    void reportErrorToAllObservers(HeadProcessorError b3dError) {
        for (HeadProcessorObserver observer : mObservers) {
            observer.onError(b3dError);
        }
    }

    public void startProcessing(final HeadScannerSessionData sessionData) {
        // Returns at once; the session data is captured by the runnable and processed on
        // processingThread.
        processingHandler.post(new Runnable() {
            public void run() {
                startProcessingJNI(sessionData);
            }
        });
    }

    public void cancelProcessing() {
        // Queued on the same thread, so it runs only after every earlier posted task has returned.
        processingHandler.post(new Runnable() {
            public void run() {
                cancelProcessingJNI();
            }
        });
    }

    void dispose() {
        disposeJNI();
        // quitSafely lets messages already due finish, then stops the looper. Later posts to
        // processingHandler are not run.
        processingThread.quitSafely();
    }

    public HeadProcessorState.StateType getCurrentStateType() {
        // Queried synchronously on the caller's thread, not through processingHandler.
        return getCurrentStateTypeJNI();
    }

    public HeadProcessorSessionData getSessionData() {
        return getSessionDataJNI();
    }

    public void setHeadProcessorSettings(HeadProcessorSettings settings) {
        setHeadProcessorSettingsJNI(settings);
    }

    public HeadProcessorSettings getHeadProcessorSettings() {
        return getHeadProcessorSettingsJNI();
    }

    /**
     * Runs immediately on the caller's thread, not queued behind processing tasks.
     */
    public void clearProcessingCompleted() {
        clearProcessingCompletedJNI();
    }

    private void startBackgroundThreads() {
        // Called from the HeadProcessor constructor.
        processingThread = new HandlerThread("processorJava");
        processingThread.start();
        processingHandler = new Handler(processingThread.getLooper());
    }
}
