/*
 * Drives one Camera2 device for the depth-camera library: it opens the device through
 * CameraManager, builds a capture session with a preview surface and two ImageReaders, and submits
 * repeating requests either for on-screen preview only or for streaming raw sensor frames. Each
 * raw frame is copied, throttled to at most mCaptureFPS kept frames per second, and handed to
 * native code through onFrameJNI on a separate preprocessing thread. The shared mCurrentStateType
 * field gates every public call; updateCameraState also pushes the state to native code, while
 * reportUpdateSync only notifies observers. A preview TextureView must be set and the device
 * opened before streaming or preview can start, and a single-permit semaphore pairs each open
 * request with the callback that ends it.
 */
package com.talterel.android.library;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Device, session, readers and counters are plain fields read and written from the caller's
 * thread, the camera handler thread and the preprocessing thread. openSync and startStreamSync
 * poll a field that a callback sets until it changes or a timeout passes; the Sync methods return
 * a DepthCameraError, while startStream, stopStream, startPreview and stopPreview report errors to
 * observers instead.
 */
class DepthCamera_SPRD extends DepthCameraImpl {

    private final static String TAG = "DepthCameraSPRD";

    /**
     * Set only by mStateCallback.onOpened and cleared by close, closeSync and the disconnect and
     * error callbacks; openSync treats it becoming non-null as the sign that opening finished.
     */
    private CameraDevice mCameraDevice;
    /**
     * Set in onConfigured of a session request; stopStream keeps it for reuse, while
     * stopStreamSync, stopStreamOld, close and closeSync close it and set it to null, which makes
     * the next start build readers and a new session.
     */
    private CameraCaptureSession mCaptureSession;
    private Surface mPreviewSurface;
    /**
     * Every public entry point checks this first, and it is written only through updateCameraState
     * or reportUpdateSync, both of which also notify observers.
     */
    private DepthCameraState.StateType mCurrentStateType;
    private Context mActivityContext;
    private TextureView mPreviewTextureView;
    /**
     * Preview progress kept apart from mCurrentStateType, so a preview can run while the camera
     * state is OPEN or STREAMING.
     */
    private PreviewStatus mPreviewStatus;

    /**
     * Looper of the camera thread: receives Camera2 device callbacks and the open and start work
     * that open and startStreamSync post.
     */
    private Handler mDepthCameraSPRDHandler;
    /**
     * One permit: taken before openCamera and released by the device callbacks, or by the catch
     * blocks when openCamera throws; close and closeSync hold it while tearing down the device.
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);
    /**
     * RAW_SENSOR reader whose images feed framesAvailableListener; its surface is a target of
     * stream requests.
     */
    private ImageReader mCaptureReader;
    /**
     * JPEG reader listed among the session outputs; no listener is set on it in this class.
     */
    private ImageReader mPreviewReader;

    private static final float TARGET_CAPTURE_FRAME_TIME = 0.0f;
    private Size mCameraFrameSize;
    /**
     * Rebuilt by runPreviewSession and runCaptureSession; unlockFocus resubmits whichever request
     * was built last.
     */
    private CaptureRequest.Builder mPreviewRequestBuilder;
    private long mStreamStartTime;
    private long mCaptureStartTime;
    private long mFrameTime;
    private static final long SENSOR_EXPOSURE_TIME = 33333333L;
    private String mCameraIdString;
    private CaptureRequest.Builder mCaptureRequestBuilder;
    private Range<Integer> mFPSRange;
    /**
     * Upper bound, in kept frames per second, that framesAvailableListener enforces on frames
     * passed to native code.
     */
    private double mCaptureFPS;
    /**
     * Counts every image the raw reader delivers, kept or dropped; startStreamSync waits for it to
     * leave zero.
     */
    private long mTotalFramesStreamed;
    /**
     * Counts only frames passed on to native code; the throttle divides it by the time since the
     * stream started.
     */
    private long mTotalFramesCaptured;
    private int mFrameCount = 0;
    private boolean mStopStreamCalled;
    /**
     * Sent with every frame to native code; startStreamSync clears it and resetFrameTime sets it.
     */
    private boolean mIsValid;
    private boolean mIsReporting;
    private long nativeHandle;
    private CaptureRequest.Builder captureRequestBuilder;

    /**
     * Chooses what the session's onConfigured callback starts: PREVIEW runs runPreviewSession,
     * STREAM runs runCaptureSession.
     */
    enum CaptureSessionMode {
        PREVIEW,
        STREAM
    }

    /**
     * STARTING and STOPPING let a stopPreview that arrives before the session is ready be carried
     * out by runPreviewSession once its repeating request is in place.
     */
    enum PreviewStatus {
        STOPPED,
        STARTING,
        ONGOING,
        STOPPING
    }

    /**
     * Looper of the preprocessing thread, where every onFrameJNI call runs so native work does not
     * hold up the reader callback.
     */
    private Handler mPreprocessingHandler;

    /**
     * Starts in CONNECTED with preview stopped and both frame counters at zero; the handlers are
     * created last, by startBackgroundThreads, so they exist before any public method can post to
     * them.
     */
    DepthCamera_SPRD(Context applicationContext) {
        Log.d(TAG, "Creating SPRD DepthCamera");
        // Passes the ordinal of DEVICE_SPRD, so the value native code receives depends on the
        // declaration order of DeviceType.
        DepthCameraJNI(DeviceType.DEVICE_SPRD.ordinal(), this);

        mCurrentStateType = DepthCameraState.StateType.CONNECTED;
        mPreviewStatus = PreviewStatus.STOPPED;
        mActivityContext = applicationContext;
        mFrameTime = 0;

        mFPSRange = new Range<Integer>(30, 30);
        mCaptureFPS = 5;
        mTotalFramesStreamed = 0;
        mTotalFramesCaptured = 0;
        mStopStreamCalled = false;

        mIsValid = false;
        mIsReporting = true;

        startBackgroundThreads();
    }

    @Override
    public void connect() {

    }

    public void disconnect() {

    }


    /**
     * Does no device work; it sets the state to CONNECTED from whatever state it was in and
     * reports success.
     */
    @Override
    public DepthCameraError connectSync() {
        String methodName = "DepthCamera.connectSync()";
        Log.d(TAG, methodName + " called");
        updateCameraState(DepthCameraState.StateType.CONNECTED);
        return new DepthCameraError();
    }

    /**
     * Blocks for up to about 5 s in total: up to 2500 ms waiting for the semaphore, then up to 50
     * polls of 50 ms for onOpened to set mCameraDevice. Only CONNECTED is accepted, and on success
     * the state is OPEN, set by onOpened rather than here.
     */
    @Override
    public DepthCameraError openSync() {
        String methodName = "DepthCamera.openSync()";

        if (mCurrentStateType != DepthCameraState.StateType.CONNECTED) {
            String errorMessage = methodName + " called at invalid state " + mCurrentStateType;
            Log.e(TAG, errorMessage);
            return new DepthCameraError(DepthCameraError.ErrorCode.INVALID_STATE_ERROR, errorMessage);
        }

        // Must be set before openCamera, since onOpened may run on the camera thread as soon as
        // the call is made and keeps the device only while the state is OPENING.
        updateCameraState(DepthCameraState.StateType.OPENING);

        int attemptsOpen = 0;
        final int maxAttemptsOpen = 50;
        final long msToSleep = 50; // msToSleep * maxAttemptsOpen = 2500 ms, as long as the lock wait

        try {
            CameraManager manager = (CameraManager) mActivityContext.getSystemService(Context.CAMERA_SERVICE);
            if (manager == null) {
                String errorMessage = methodName + " error - cannot get CameraManager";
                Log.e(TAG, errorMessage);
                updateCameraState(DepthCameraState.StateType.CONNECTED);
                return new DepthCameraError(DepthCameraError.ErrorCode.INTERNAL_LIBRARY_ERROR, errorMessage);
            }

            // The permit taken here is released by a device callback or by the catch blocks below;
            // an earlier open whose callback has not yet come makes this wait run out after 2500
            // ms.
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                String errorMessage = methodName + "  error - time out waiting to tryAcquire camera";
                Log.e(TAG, errorMessage);
                updateCameraState(DepthCameraState.StateType.CONNECTED);
                return new DepthCameraError(DepthCameraError.ErrorCode.INTERNAL_LIBRARY_ERROR, errorMessage);
            }

            mCameraIdString = "17";
            // Callbacks go to the camera thread, so this thread can sleep in the loop below while
            // onOpened runs there.
            manager.openCamera(mCameraIdString, mStateCallback, mDepthCameraSPRDHandler);

            // Ends as soon as onOpened stores the device; with no callback it runs all 50
            // attempts, about 2500 ms.
            while (mCameraDevice == null && attemptsOpen < maxAttemptsOpen) {
                attemptsOpen++;
                try {
                    Thread.sleep(msToSleep);
                    Log.d(TAG, "check open attempt: " + attemptsOpen);
                } catch (InterruptedException e) {
                    String errMsg = methodName + " error - Current thread is interrupted.";
                    Log.e(TAG, errMsg);
                    return new DepthCameraError(DepthCameraError.ErrorCode.INTERNAL_LIBRARY_ERROR, errMsg);
                }
            }

            Log.d(TAG, methodName + "Finished waiting openCamera() callback");

            // Not opened within the 2500 ms wait: the state returns to CONNECTED so that open can
            // be tried again, and onOpened closes a device that opens later.
            if (mCameraDevice == null) {
                updateCameraState(DepthCameraState.StateType.CONNECTED);
                String errorMessage = methodName + " error - CameraManager.openCamera() failed";
                Log.e(TAG, errorMessage);
                return new DepthCameraError(DepthCameraError.ErrorCode.INTERNAL_LIBRARY_ERROR, errorMessage);
            } else {
                // onOpened has moved the state to OPEN before handing over the device.
                Log.d(TAG, methodName + " successful");
                return new DepthCameraError();
            }

        } catch (CameraAccessException e) {
            // openCamera failed, so no callback will give back the permit.
            mCameraOpenCloseLock.release();
            updateCameraState(DepthCameraState.StateType.CONNECTED);
            String errMsg = methodName + " error - no permission to access camera";
            Log.e(TAG, errMsg);
            return new DepthCameraError(DepthCameraError.ErrorCode.INTERNAL_LIBRARY_ERROR, errMsg);
        } catch (SecurityException e) {
            mCameraOpenCloseLock.release();
            updateCameraState(DepthCameraState.StateType.CONNECTED);
            String errMsg = methodName + " error - no permission to access camera";
            Log.e(TAG, errMsg);
            return new DepthCameraError(DepthCameraError.ErrorCode.INTERNAL_LIBRARY_ERROR, errMsg);
        } catch (InterruptedException e) {
            updateCameraState(DepthCameraState.StateType.CONNECTED);
            String errMsg = methodName + " error - interrupted during tryAcquire camera.";
            Log.e(TAG, errMsg);
            return new DepthCameraError(DepthCameraError.ErrorCode.INTERNAL_LIBRARY_ERROR, errMsg);
        }
    }

    /**
     * Valid only from OPEN. Tears down synchronously under the semaphore: the device first, then
     * the session and both readers, each only if present; the finally block returns the state to
     * CONNECTED on both the success and the interrupt path.
     */
    @Override
    public DepthCameraError closeSync() {
        String methodName = "DepthCamera.closeSync()";

        if (mCurrentStateType != DepthCameraState.StateType.OPEN) {
            String errorMessage = methodName + " called at invalid state " + mCurrentStateType;
            Log.e(TAG, errorMessage);
            return new DepthCameraError(DepthCameraError.ErrorCode.INVALID_STATE_ERROR, errorMessage);
        }

        updateCameraState(DepthCameraState.StateType.CLOSING);

        try {
            // Waits for any open still in progress, since its callback releases the permit only
            // when it fires.
            mCameraOpenCloseLock.acquire();
            if (null != mCameraDevice) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            // The session and readers belong to the closed device; the next start builds new ones.
            if (null != mCaptureSession) {
                mCaptureSession.close();
                mCaptureSession = null;
            }
            if (null != mCaptureReader) {
                mCaptureReader.close();
                mCaptureReader = null;
            }
            if (null != mPreviewReader) {
                mPreviewReader.close();
                mPreviewReader = null;
            }
            return new DepthCameraError();
        } catch (InterruptedException e) {
            e.printStackTrace();
            String errorMsg = methodName + " error - camera lock acquire was interrupted.";
            return new DepthCameraError(DepthCameraError.ErrorCode.INTERNAL_LIBRARY_ERROR, errorMsg);
        } finally {
            mCameraOpenCloseLock.release();
            updateCameraState(DepthCameraState.StateType.CONNECTED);
        }
    }

    /**
     * Asynchronous counterpart of openSync: it moves to OPENING and posts the openCamera call to
     * the camera thread, returning before the device opens. The state becomes OPEN only when
     * onOpened runs, and exceptions raised in the posted task surface on the camera thread, not to
     * the caller.
     */
    @Override
    public void open() {
        if (mCurrentStateType != DepthCameraState.StateType.CONNECTED) {
            Log.e(TAG, "open called at invalid state");
            return;
        }

        updateCameraState(DepthCameraState.StateType.OPENING);

        mDepthCameraSPRDHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    CameraManager manager = (CameraManager) mActivityContext.getSystemService(Context.CAMERA_SERVICE);
                    if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                        throw new RuntimeException("Time out waiting to lock camera opening.");
                    }
                    mCameraIdString = "17";
                    manager.openCamera(mCameraIdString, mStateCallback, mDepthCameraSPRDHandler);
                } catch (InterruptedException e) {
                    throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
                } catch (SecurityException e) {
                    // openCamera failed, so no callback will give back the permit.
                    mCameraOpenCloseLock.release();
                    updateCameraState(DepthCameraState.StateType.CONNECTED);
                    Log.e(TAG, "open() error - camera permission not granted");
                } catch (CameraAccessException | NullPointerException e) {
                    mCameraOpenCloseLock.release();
                    updateCameraState(DepthCameraState.StateType.CONNECTED);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same teardown as closeSync but with no return value; an interrupt while waiting for the
     * permit is rethrown as a RuntimeException after the finally block has restored CONNECTED.
     */
    @Override
    public void close() {
        if (mCurrentStateType != DepthCameraState.StateType.OPEN) {
            Log.e(TAG, "close called at invalid state");
            return;
        }

        updateCameraState(DepthCameraState.StateType.CLOSING);

        try {
            mCameraOpenCloseLock.acquire();
            if (null != mCameraDevice) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            if (null != mCaptureSession) {
                mCaptureSession.close();
                mCaptureSession = null;
            }
            if (null != mCaptureReader) {
                mCaptureReader.close();
                mCaptureReader = null;
            }
            if (null != mPreviewReader) {
                mPreviewReader.close();
                mPreviewReader = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            mCameraOpenCloseLock.release();
            updateCameraState(DepthCameraState.StateType.CONNECTED);
        }
    }

    @Override
    public void setPreviewTarget(TextureView viewL, TextureView viewR, TextureView viewM) {

    }

    /**
     * A null view is reported to observers and leaves any earlier view in place; a view whose
     * surface is not yet available is still stored, and allocateCameraBuffers waits for its
     * surface later through a SurfaceTextureListener.
     */
    @Override
    public void setPreviewTexture(TextureView previewTextureView) {
        String methodName = "DepthCamera.setPreviewTexture()";
        Log.d(TAG, methodName + " called");

        if (previewTextureView == null) {
            String errorMessage = methodName + " error - Input TextureView is null";
            reportErrorToAllObservers(new DepthCameraError(DepthCameraError.ErrorCode.INVALID_INPUT, errorMessage));
        } else {
            if (!previewTextureView.isAvailable()) {
                Log.w(TAG, methodName + " - input TextureView not available yet");
            }

            mPreviewTextureView = previewTextureView;
        }
    }

    /**
     * Non-blocking start: valid from OPEN only, and a no-op while already STREAMING. It reports
     * STARTING through reportUpdateSync, which does not inform native code, then starts building
     * or reusing the session on the calling thread; STREAMING is reported later by
     * runCaptureSession.
     */
    @Override
    public void startStream() {
        Log.d(TAG, "DepthCamera.startStream() called");

        if (mCurrentStateType == DepthCameraState.StateType.STREAMING) {
            Log.w(TAG, "DepthCamera.startStream() DepthCamera is already STREAMING. no-op.");
            return;
        }

        if (mCurrentStateType != DepthCameraState.StateType.OPEN) {
            String errorMessage =
                    "DepthCamera.startStream() error - DepthCamera is in invalid state: " +
                            mCurrentStateType;
            reportErrorToAllObservers(
                    new DepthCameraError(DepthCameraError.ErrorCode.INVALID_STATE_ERROR, errorMessage));
            return;
        }

        if (mPreviewTextureView == null) {
            String errorMessage = "DepthCamera.startStream() error - Input TextureView is null";
            reportErrorToAllObservers(new DepthCameraError(DepthCameraError.ErrorCode.INVALID_INPUT, errorMessage));
            return;
        }

        reportUpdateSync(DepthCameraState.StateType.STARTING);

        // Both clocks restart here: mStreamStartTime is the base for the throttle and
        // mCaptureStartTime for frame timestamps, until resetFrameTime moves the latter.
        mStreamStartTime = System.currentTimeMillis();
        mCaptureStartTime = System.currentTimeMillis();
        mTotalFramesStreamed = 0;
        mTotalFramesCaptured = 0;

        // stopStream closes the readers but keeps the session, so both are rebuilt then.
        if (null == mCaptureSession || null == mCaptureReader) {
            allocateCameraBuffers(CaptureSessionMode.STREAM);
        } else {
            runCaptureSession();
        }

    }

    /**
     * A stop asked for while STARTING only records STOPPING, which runCaptureSession acts on once
     * its request is in place by calling back here. From STREAMING or STOPPING it stops the
     * repeating request, aborts pending captures and closes both readers but keeps the session.
     */
    @Override
    public void stopStream() {
        Log.d(TAG, "DepthCamera.stopStream() called");

        if (mCurrentStateType == DepthCameraState.StateType.OPEN) {
            Log.w(TAG, "DepthCamera.stopStream() capture stream already stopped");
            return;
        }

        // Example: startStream then stopStream before onConfigured; the state becomes STOPPING,
        // runCaptureSession later submits its request, sees STOPPING and calls stopStream, which
        // now passes the check below and stops the stream.
        if (mCurrentStateType == DepthCameraState.StateType.STARTING) {
            Log.d(TAG, "DepthCamera.stopStream() is stopping capture stream");
            reportUpdateSync(DepthCameraState.StateType.STOPPING);
            return;
        }

        if (mCurrentStateType != DepthCameraState.StateType.STOPPING &&
                mCurrentStateType != DepthCameraState.StateType.STREAMING) {
            String errorMessage =
                    "DepthCamera.stopStream() error - DepthCamera is in invalid state: " +
                            mCurrentStateType;
            reportErrorToAllObservers(
                    new DepthCameraError(DepthCameraError.ErrorCode.INVALID_STATE_ERROR, errorMessage));
            return;
        }

        // Report FPS info
        double totalStreamTime = (System.currentTimeMillis() - mCaptureStartTime) / 1000.0;
        // Rates use mCaptureStartTime, so after resetFrameTime they cover only the time since that
        // call.
        String FPSInfoString
                = String.format(Locale.US, " capture FPS: %.2f, Stream FPS: %.2f, Total time passed: %.2f",
                mTotalFramesCaptured / totalStreamTime,
                mTotalFramesStreamed / totalStreamTime,
                totalStreamTime);
        Log.i(TAG, FPSInfoString);

        if (mCaptureSession != null) {
            try {
                // Both run before the readers close, so the session stops sending to their
                // surfaces before those surfaces go away.
                mCaptureSession.stopRepeating();
                mCaptureSession.abortCaptures();

                if (mCaptureReader != null) {
                    mCaptureReader.close();
                    mCaptureReader = null;
                }

                if (mPreviewReader != null) {
                    mPreviewReader.close();
                    mPreviewReader = null;
                }

                // Reported through reportUpdateSync, so observers see OPEN but native code is not
                // told here.
                reportUpdateSync(DepthCameraState.StateType.OPEN);
                Log.d(TAG, "DepthCamera.stopStream() successful");

                // A running preview lost its repeating request to stopRepeating above; unlockFocus
                // resubmits the request held in mPreviewRequestBuilder.
                if (mPreviewStatus == PreviewStatus.ONGOING) {
                    unlockFocus();
                }
            } catch (CameraAccessException e) {
                String errMsg = "DepthCamera.stopStream() error - no permission to access camera";
                reportErrorToAllObservers(new DepthCameraError(DepthCameraError.ErrorCode.PERMISSION_ERROR, errMsg));
                return;
            }
        }
    }

    /**
     * Blocking start: posts session setup to the camera thread, then polls mTotalFramesStreamed
     * every 50 ms for up to 30 tries. The first raw image counts as success and moves the state to
     * STREAMING; no image within about 1500 ms moves it back to OPEN.
     */
    @Override
    public DepthCameraError startStreamSync() {
        String methodName = "DepthCamera.startStreamSync()";

        // Nothing to do if already STARTING or STREAMING
        if (mCurrentStateType == DepthCameraState.StateType.STREAMING ||
                mCurrentStateType == DepthCameraState.StateType.STARTING) {
            Log.w(TAG, methodName + " DepthCamera is already STARTING or STREAMING. no-op.");
            return new DepthCameraError();
        }

        // Streaming can only start from OPEN
        if (mCurrentStateType != DepthCameraState.StateType.OPEN) {
            String errorMessage = methodName + " called at invalid state " + mCurrentStateType;
            Log.e(TAG, errorMessage);
            return new DepthCameraError(DepthCameraError.ErrorCode.INVALID_STATE_ERROR, errorMessage);
        }

        if (mPreviewTextureView == null) {
            String errorMessage = methodName + " error - Input TextureView is null";
            Log.e(TAG, methodName + " error - currently cannot stream without preview texture");
            return new DepthCameraError(DepthCameraError.ErrorCode.INVALID_INPUT, errorMessage);
        }

        // Set with updateCameraState so native code sees STARTING too; runCaptureSession later
        // reports STREAMING on the camera thread through reportUpdateSync, and the state set after
        // the wait below replaces it.
        updateCameraState(DepthCameraState.StateType.STARTING);

        mStreamStartTime = System.currentTimeMillis();

        mCaptureStartTime = System.currentTimeMillis();
        mTotalFramesStreamed = 0;
        mTotalFramesCaptured = 0;
        // Frames sent before resetFrameTime is called carry false for this flag.
        mIsValid = false;

        // Posting runs allocateCameraBuffers on the camera thread, so when the view is already
        // available the reader listener and session callbacks, registered there with null
        // handlers, run on that thread's looper while this thread sleeps.
        mDepthCameraSPRDHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null == mCaptureSession || null == mCaptureReader) {
                    allocateCameraBuffers(CaptureSessionMode.STREAM);
                } else {
                    runCaptureSession();
                }
            }
        });

        int attemptsStart = 0;
        final int maxAttemptsStart = 30;
        final long msToSleep = 50; // msToSleep * maxAttemptsStart = 1500 ms
        while (mTotalFramesStreamed == 0 && attemptsStart < maxAttemptsStart) {
            attemptsStart++;
            try {
                Thread.sleep(msToSleep);
                Log.d(TAG, "check stream attempt: " + attemptsStart);
            } catch (InterruptedException e) {
                String errMsg = methodName + " error - Current thread is interrupted.";
                Log.e(TAG, errMsg);
                return new DepthCameraError(DepthCameraError.ErrorCode.INTERNAL_LIBRARY_ERROR, errMsg);
            }
        }

        Log.d(TAG, methodName + "Finished waiting startStream() callback");

        // Success means at least one image arrived, whether or not the throttle kept it.
        if (mTotalFramesStreamed > 0) {
            updateCameraState(DepthCameraState.StateType.STREAMING);
            Log.d(TAG, methodName + " successful");
            return new DepthCameraError();
        } else {
            updateCameraState(DepthCameraState.StateType.OPEN);
            String errorMessage = methodName + " failed - attempt to stream timed out";
            Log.e(TAG, errorMessage);
            return new DepthCameraError(DepthCameraError.ErrorCode.INTERNAL_LIBRARY_ERROR, errorMessage);
        }

    }

    /**
     * Valid only from STREAMING, and a no-op from OPEN. Stops and aborts the repeating request,
     * then closes the session under the semaphore; the readers stay open here and are replaced by
     * allocateCameraBuffers when the next start finds the session null. A camera or interrupt
     * failure sets the state to CONNECTED.
     */
    @Override
    public DepthCameraError stopStreamSync() {
        String methodName = "DepthCamera.stopStreamSync()";

        if (mCurrentStateType == DepthCameraState.StateType.OPEN) {
            Log.w(TAG, methodName + " DepthCamera is already OPEN. no-op.");
            return new DepthCameraError();
        }

        if (mCurrentStateType != DepthCameraState.StateType.STREAMING) {
            mStopStreamCalled = true;
            String errorMsg = methodName + " called at invalid state: " + mCurrentStateType;
            Log.e(TAG, errorMsg);
            return new DepthCameraError(DepthCameraError.ErrorCode.INVALID_STATE_ERROR, errorMsg);
        }

        updateCameraState(DepthCameraState.StateType.STOPPING);

        try {
            Log.d(TAG, "Stop repeating");
            mCaptureSession.stopRepeating();
            mCaptureSession.abortCaptures();

            // Taken only after the capture calls, so a pending open or close finishes before the
            // session is released.
            mCameraOpenCloseLock.acquire();

            if (mCaptureSession != null) {
                mCaptureSession.close();
                mCaptureSession = null;
            }

            // Measured from mStreamStartTime, which resetFrameTime does not move, unlike the
            // figure in stopStream. Example: 150 frames streamed over 10 s logs a stream FPS of
            // 15.00.
            double totalStreamTime = (System.currentTimeMillis() - mStreamStartTime) / 1000.0;
            String FPSInfoString
                    = String.format(Locale.US, "Actual capture FPS: %.2f, Stream FPS: %.2f, Total time passed: %.2f",
                    mTotalFramesCaptured / totalStreamTime,
                    mTotalFramesStreamed / totalStreamTime,
                    totalStreamTime);
            Log.e(TAG, FPSInfoString);

            mStopStreamCalled = false;
            updateCameraState(DepthCameraState.StateType.OPEN);
        } catch (CameraAccessException | InterruptedException e) {
            updateCameraState(DepthCameraState.StateType.CONNECTED);
            e.printStackTrace();
            return new DepthCameraError(DepthCameraError.ErrorCode.INTERNAL_LIBRARY_ERROR, methodName + " error - " + e);
        } finally {
            mCameraOpenCloseLock.release();
        }

        return new DepthCameraError();
    }

    /**
     * Like stopStreamSync, but it also closes both readers and returns no result; from any state
     * but STREAMING it only logs and returns.
     */
    public void stopStreamOld() {
        if (mCurrentStateType != DepthCameraState.StateType.STREAMING) {
            Log.e(TAG, "startStream called at invalid state: " + mCurrentStateType);
            mStopStreamCalled = true;
            return;
        }

        updateCameraState(DepthCameraState.StateType.STOPPING);

        try {
            Log.e(TAG, "Stop repeating");
            mCaptureSession.stopRepeating();
            mCaptureSession.abortCaptures();

            mCameraOpenCloseLock.acquire();

            if (mCaptureSession != null) {
                mCaptureSession.close();
                mCaptureSession = null;
            }

            if (mCaptureReader != null) {
                mCaptureReader.close();
                mCaptureReader = null;
            }

            if (mPreviewReader != null) {
                mPreviewReader.close();
                mPreviewReader = null;
            }

            double totalStreamTime = (System.currentTimeMillis() - mStreamStartTime) / 1000.0;
            String FPSInfoString
                    = String.format(Locale.US, "Actual capture FPS: %.2f, Stream FPS: %.2f, Total time passed: %.2f",
                    mTotalFramesCaptured / totalStreamTime,
                    mTotalFramesStreamed / totalStreamTime,
                    totalStreamTime);
            Log.e(TAG, FPSInfoString);

            mStopStreamCalled = false;
            updateCameraState(DepthCameraState.StateType.OPEN);
        } catch (CameraAccessException | InterruptedException e) {
            updateCameraState(DepthCameraState.StateType.CONNECTED);
            e.printStackTrace();
        } finally {
            mCameraOpenCloseLock.release();
        }
    }

    @Override
    public DepthCameraError restoreFactoryCalibrationData() {
        return null;
    }

    /**
     * Restarts the timestamp base for later frames and marks them valid for native code.
     */
    @Override
    public void resetFrameTime() {
        mCaptureStartTime = System.currentTimeMillis();
        mIsValid = true;
    }

    /**
     * Both identifiers come from native code through this instance.
     */
    @Override
    public String getDeviceID() {
        return getDeviceIDJNI(this);
    }

    @Override
    public String getDeviceName() {
        return getDeviceNameJNI(this);
    }

    /**
     * Allowed while OPEN or STREAMING. Without a session it allocates buffers and lets
     * onConfigured start the preview; with one it calls runPreviewSession at once, whose repeating
     * request replaces any request already running, including a stream's.
     */
    @Override
    public void startPreview() {

        if (mCurrentStateType != DepthCameraState.StateType.OPEN &&
                mCurrentStateType != DepthCameraState.StateType.STREAMING) {
            String errorMessage =
                    "DepthCamera.startPreview() error - DepthCamera is in invalid state: " +
                            mCurrentStateType;
            reportErrorToAllObservers(
                    new DepthCameraError(DepthCameraError.ErrorCode.INVALID_STATE_ERROR, errorMessage));
            return;
        }

        if (mPreviewTextureView == null) {
            String errorMessage = "DepthCamera.startPreview() error - Input TextureView is null";
            reportErrorToAllObservers(new DepthCameraError(DepthCameraError.ErrorCode.INVALID_INPUT, errorMessage));
            return;
        }

        // STARTING lets stopPreview defer its work until runPreviewSession has submitted the
        // request.
        mPreviewStatus = PreviewStatus.STARTING;

        if (null == mCaptureSession) {
            allocateCameraBuffers(CaptureSessionMode.PREVIEW);
        } else {
            runPreviewSession();
        }
    }

    /**
     * Called while STARTING it only marks STOPPING; otherwise it stops the repeating request,
     * marks STOPPED and calls stopStream, which closes the readers when streaming and only logs
     * when the state is OPEN. With no session the status is left unchanged.
     */
    @Override
    public void stopPreview() {
        String methodName = "DepthCamera.stopPreview()";
        Log.d(TAG, methodName + " called");

        if (mPreviewStatus == PreviewStatus.STOPPED) {
            Log.w(TAG, methodName + " preview already stopped");
            return;
        }

        if (mPreviewStatus == PreviewStatus.STARTING) {
            mPreviewStatus = PreviewStatus.STOPPING;
            Log.d(TAG, methodName + " stopping preview");
            return;
        }

        if (mCaptureSession != null) {
            try {
                // Stop the preview repeating request only
                mCaptureSession.stopRepeating();

                // Change the status
                mPreviewStatus = PreviewStatus.STOPPED;

                // Example: preview started while OPEN; stopStream sees OPEN, logs that the stream
                // is already stopped and returns, so the readers and session survive.
                stopStream();

                Log.d(TAG, methodName + " successful");

            } catch (CameraAccessException e) {
                String errMsg = methodName + " error - no permission to access camera";
                reportErrorToAllObservers(new DepthCameraError(DepthCameraError.ErrorCode.PERMISSION_ERROR, errMsg));
            }
        }
    }


    /**
     * Replaces both readers, closing any previous ones, then creates the session now if the
     * preview view has a surface, or else once the view reports one. The mode is carried through
     * to onConfigured to choose which request starts. Requires mPreviewTextureView to be set and
     * mCameraDevice to be open.
     */
    private void allocateCameraBuffers(final CaptureSessionMode captureMode)
    {
        Log.d(TAG,"DepthCamera.allocateCameraBuffers() called");

        if (mCaptureReader != null) {
            mCaptureReader.close();
        }

        // maxImages is 1, so each image must be closed before the next can be acquired;
        // framesAvailableListener closes every image it acquires on both its keep and its drop
        // path.
        mCaptureReader = ImageReader.newInstance(2048,
                1536,
                ImageFormat.RAW_SENSOR, 1);

        // A null handler means the listener runs on the looper of the thread calling this method.
        mCaptureReader.setOnImageAvailableListener(framesAvailableListener, null);


        if (mPreviewReader != null) {
            mPreviewReader.close();
        }

        mPreviewReader = ImageReader.newInstance(4160, 3120, ImageFormat.JPEG, 1);


        if (mPreviewTextureView.isAvailable()) {
            Log.d(TAG, "DepthCamera.allocateCameraBuffers() previewTextureView.isAvailable");
            createCameraCaptureSession(captureMode);
        } else {
            Log.d(TAG, "DepthCamera.allocateCameraBuffers() previewTextureView not Available");
            // Installed on the view in place of any listener set before; it starts the session
            // when the surface appears and stops preview when the surface goes away.
            TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    Log.d(TAG, "DepthCamera.allocateCameraBuffers()onSurfaceTextureAvailable()");
                    createCameraCaptureSession(captureMode);
                }

                @Override
                public void onSurfaceTextureSizeChanged(
                        SurfaceTexture surfaceTexture, int width, int height) { }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

                    Log.e(TAG, "onSurfaceTextureDestroyed");

                    stopPreview();

                    mPreviewTextureView = null;
                    // Returning true lets the view release the SurfaceTexture; the view reference
                    // is dropped, so later starts fail their null check until setPreviewTexture is
                    // called again.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    Log.e(TAG, "onSurfaceTextureUpdated");

                }
            };

            mPreviewTextureView.setSurfaceTextureListener(surfaceTextureListener);
        }

    }

    /**
     * Makes the session with three outputs, the preview surface and both reader surfaces, because
     * a request may only target surfaces the session was created with. A missing SurfaceTexture or
     * a failed configuration is reported to observers and the state falls back to OPEN.
     */
    private void createCameraCaptureSession(final CaptureSessionMode captureMode)
    {
        Log.d(TAG, "DepthCamera.createCameraCaptureSession() called");

        SurfaceTexture surfaceTexture = mPreviewTextureView.getSurfaceTexture();
        if (surfaceTexture == null) {
            String errMessage =
                    "DepthCamera.createCameraCaptureSession() " +
                    "error - previewTextureView invalid (SurfaceTexture null)";
            reportErrorToAllObservers(new DepthCameraError(DepthCameraError.ErrorCode.INVALID_INPUT, errMessage));
            reportUpdateSync(DepthCameraState.StateType.OPEN);
            return;
        }
        final int previewWidth = 1440;
        final int previewHeight = 1080;
        // Set before wrapping it in a Surface, so the preview stream is configured at 1440 by 1080
        // whatever the view's own size.
        surfaceTexture.setDefaultBufferSize(previewWidth, previewHeight);
        mPreviewSurface = new Surface(surfaceTexture);

        try {
            mCameraDevice.createCaptureSession(
                       Arrays.asList( mPreviewSurface, mPreviewReader.getSurface(), mCaptureReader.getSurface() ),
                        new CameraCaptureSession.StateCallback() {
                            @Override
                            public void onConfigured(@NonNull CameraCaptureSession captureSession) {
                                Log.d(TAG, "mCameraDevice.createCaptureSession onConfigured() - CaptureSession created");

                                // Stored before the request starts, so runPreviewSession and
                                // runCaptureSession find it.
                                mCaptureSession = captureSession;
                                switch (captureMode) {
                                    case PREVIEW:
                                        runPreviewSession();
                                        break;
                                    case STREAM:
                                        runCaptureSession();
                                        break;
                                }
                            }

                            @Override
                            public void onConfigureFailed(@NonNull CameraCaptureSession captureSession) {
                                reportErrorToAllObservers(
                                        new DepthCameraError(
                                                DepthCameraError.ErrorCode.INTERNAL_LIBRARY_ERROR,
                                                "DepthCamera.createCameraCaptureSession() onConfigureFailed()"));
                                // Through reportUpdateSync, so native code keeps the state it last
                                // received.
                                reportUpdateSync(DepthCameraState.StateType.OPEN);
                            }
                        },
                        null);
            } catch (CameraAccessException e) {
            String errMsg = "DepthCamera.createCameraCaptureSession()" + "error - no permission to access camera";
            reportErrorToAllObservers(new DepthCameraError(DepthCameraError.ErrorCode.PERMISSION_ERROR, errMsg));
        }
    }

    /**
     * Submits a preview-only request, with autofocus off and auto white balance, that replaces
     * whatever repeating request the session had, so raw frames stop reaching mCaptureReader. It
     * then finishes a stop asked for while STARTING, or marks the preview ONGOING.
     */
    private void runPreviewSession() {
        String methodName = "DepthCamera.runPreviewSession()";

        try {
            // Set default capture request builder with TEMPLATE_PREVIEW
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            // Make preview activate self
            mPreviewRequestBuilder.addTarget(mPreviewSurface);

            // Disable auto focus, enable auto white balance
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_AUTO);

            // Build repeating request
            CaptureRequest previewRequest = mPreviewRequestBuilder.build();
            mCaptureSession.setRepeatingRequest(previewRequest, null, null);

            // Example: startPreview then stopPreview before onConfigured; the status is STOPPING,
            // so this call stops the request just submitted.
            if (mPreviewStatus == PreviewStatus.STOPPING) {
                Log.d(TAG, methodName + " Preview stopping");
                stopPreview();
            } else {
                mPreviewStatus = PreviewStatus.ONGOING;
                Log.d(TAG, methodName + " Preview ongoing");
            }

        } catch (CameraAccessException e) {
            String errMsg = methodName + "error - no permission to access camera";
            reportErrorToAllObservers(new DepthCameraError(DepthCameraError.ErrorCode.PERMISSION_ERROR, errMsg));
            reportUpdateSync(DepthCameraState.StateType.OPEN);
        }
    }


    /**
     * Runs once per raw image: counts it, copies plane 0 into a byte array, drops it when the rate
     * of kept frames is above mCaptureFPS, and otherwise posts the copy with its number and
     * timestamp to the preprocessing thread.
     */
    private ImageReader.OnImageAvailableListener framesAvailableListener = new ImageReader.OnImageAvailableListener() {

        String methodName = "framesAvailableListener.onImageAvailable()";

        @Override
        public void onImageAvailable(ImageReader reader) {

            try {
                // Returns null when no new image is queued; with maxImages 1 the previous image
                // must already be closed.
                final Image image = reader.acquireNextImage();

                if (image == null) {
                    Log.w(TAG, methodName + " image is null");
                    return;
                }

                if (mTotalFramesStreamed == 0) {
                    Log.e(TAG, "STREAMING started !!!!");
                }
                // Dropped frames are counted too, so the numbers sent on can skip: if images 3 and
                // 4 are dropped, native code receives 1, 2 and 5.
                mTotalFramesStreamed++;

                // The copy is taken before the image closes, because the buffer belongs to the
                // image and is not valid after close; RAW_SENSOR images have a single plane.
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                final byte[] byteData = new byte[buffer.remaining()];
                buffer.get(byteData);

                // Check frame rate. If it exceeds the max frame rate we are targeting,
                // throw out the frame and return.
                double totalTimeElapsed = (System.currentTimeMillis() - mStreamStartTime) / 1000.0;
                // Worked numbers with mCaptureFPS 5: 2 s in with 10 kept frames gives 5.0, not
                // above 5, so the frame is kept; at 2.1 s with 11 kept it gives about 5.24 and the
                // frame is dropped. At zero elapsed time 0 / 0.0 is NaN, which compares false, so
                // the first frame is kept.
                double currentCaptureFPS = mTotalFramesCaptured / totalTimeElapsed;

                if (currentCaptureFPS > mCaptureFPS) {
                    image.close();
                    return;
                }

                mTotalFramesCaptured++;
                image.close();

                // Milliseconds since mCaptureStartTime, taken on arrival rather than when native
                // code runs.
                final long currentTimeStamp = System.currentTimeMillis() - mCaptureStartTime;
                // The frame number too is taken now, as the counter goes on while this waits.
                final long frameNumber = mTotalFramesStreamed;

                // The byte array is a fresh copy per frame, so the posted task owns it while the
                // listener goes on to the next image.
                mPreprocessingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // mIsValid is read when the task runs, not when the frame arrived, so a
                        // resetFrameTime in between already marks this frame valid.
                        onFrameJNI(byteData, frameNumber, currentTimeStamp, mIsValid, DepthCamera_SPRD.this);
                    }
                });

            } catch (Exception e) {
                Log.e(TAG, methodName + " exception !!!");
            }
        }
    };

    /**
     * Submits a request targeting both the preview surface and the raw reader, which replaces any
     * repeating request, then reports STREAMING, or calls stopStream if a stop was asked for while
     * starting. mCaptureReader must be open, which startStream and startStreamSync ensure by
     * allocating when it is null.
     */
    private void runCaptureSession() {
        String methodName = "DepthCamera.runCaptureSession()";

        try {
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewRequestBuilder.addTarget(mPreviewSurface);
            mPreviewRequestBuilder.addTarget(mCaptureReader.getSurface());

            // Build repeating request
            CaptureRequest previewRequest = mPreviewRequestBuilder.build();
            mCaptureSession.setRepeatingRequest(previewRequest, null, null);

            // A stop asked for while starting is carried out now; otherwise the stream runs.
            if (mCurrentStateType == DepthCameraState.StateType.STOPPING) {
                stopStream();
            } else {
                reportUpdateSync(DepthCameraState.StateType.STREAMING);
            }

        } catch (CameraAccessException e) {
            String errMsg = methodName + "error - no permission to access camera";
            reportErrorToAllObservers(new DepthCameraError(DepthCameraError.ErrorCode.PERMISSION_ERROR, errMsg));
            reportUpdateSync(DepthCameraState.StateType.OPEN);
        }
    }

    private void lockFocus() {

        Log.d(TAG, "lockFocus() called");

        try {
            // Set default capture request builder with TEMPLATE_PREVIEW
            mCaptureRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            mCaptureRequestBuilder.addTarget(mPreviewSurface);

            mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, mFPSRange);
            mCaptureRequestBuilder.set(CaptureRequest.SENSOR_FRAME_DURATION, mFrameTime);
            mCaptureRequestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, SENSOR_EXPOSURE_TIME);

            // Trigger an autofocus scan
            mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CameraMetadata.CONTROL_AF_TRIGGER_START);

            CameraCaptureSession.CaptureCallback captureCallback =
                    new CameraCaptureSession.CaptureCallback() {

                        @Override
                        public void onCaptureCompleted(CameraCaptureSession session,
                                                       CaptureRequest request,
                                                       TotalCaptureResult result) {

                            runPrecaptureSequence();

                        }

                    };

            mCaptureSession.capture(mCaptureRequestBuilder.build(), captureCallback, mDepthCameraSPRDHandler);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void runPrecaptureSequence() {

        Log.d(TAG, "DepthCamera.runPrecaptureSequence() called");

        CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {


            @Override
            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {

                try {
                    Log.d(TAG, "mCaptureReader getMaxImages " + mCaptureReader.getMaxImages());
                    mCaptureReader.acquireLatestImage();

                    final CaptureRequest.Builder captureBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);

                    captureBuilder.addTarget(mPreviewSurface);
                    captureBuilder.addTarget(mCaptureReader.getSurface());

                    captureBuilder.set(CaptureRequest.CONTROL_AE_LOCK, true);

                    mCaptureSession.stopRepeating();
                    CaptureRequest previewRequest = captureBuilder.build();
                    mCaptureSession.setRepeatingRequest(previewRequest, null, null);


                } catch (CameraAccessException e) {
                    String errMsg = "DepthCamera.runPrecaptureSequence()" + "error - no permission to access camera";
                    reportErrorToAllObservers(new DepthCameraError(DepthCameraError.ErrorCode.PERMISSION_ERROR, errMsg));
                    reportUpdateSync(DepthCameraState.StateType.OPEN);
                }
            }
        };

        try {

            captureRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);

            mCaptureSession.capture(captureRequestBuilder.build(), captureCallback, mDepthCameraSPRDHandler);



        } catch (CameraAccessException e) {

            String errMsg = "DepthCamera.runPrecaptureSequence()" + "error - no permission to access camera";
            reportErrorToAllObservers(new DepthCameraError(DepthCameraError.ErrorCode.PERMISSION_ERROR, errMsg));
            reportUpdateSync(DepthCameraState.StateType.OPEN);
        }
    }

    @Override
    public void onAttached(Intent readyMessage) {

    }

    @Override
    public void onDetached(Intent readyMessage) {

    }

    /**
     * Device callbacks arrive on the camera thread, the handler given to openCamera; each of the
     * three releases the semaphore.
     */
    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            // Released first so a close or closeSync waiting on the semaphore can go on even when
            // the device is closed just below.
            mCameraOpenCloseLock.release();
            // An open given up on meanwhile is closed again.
            if (mCurrentStateType != DepthCameraState.StateType.OPENING) {
                cameraDevice.close();
                return;
            }
            // OPEN is reported before the device is handed over, which is what openSync waits for.
            updateCameraState(DepthCameraState.StateType.OPEN);
            mCameraDevice = cameraDevice;
            Log.d(TAG, "open() succeeded.");

        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            mCameraOpenCloseLock.release();
            cameraDevice.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int errorVal) {
            // During openSync an error leaves mCameraDevice null, so its poll runs to the 2500 ms
            // limit and it returns an error with the state back at CONNECTED.
            mCameraOpenCloseLock.release();
            cameraDevice.close();
            mCameraDevice = null;
            Log.e(TAG, "open() error - from Android Camera API: "+errorVal);
        }
    };

    private void createCameraPreviewSession() {
        String methodName = "createCameraPreviewSession()";

        if (mCameraDevice == null) {
            Log.e(TAG, methodName + " error - mCameraDevice is null");
            return;
        }

        if (mPreviewTextureView == null) {
            Log.e(TAG, methodName + " error - mPreviewTextureView is null");
            return;
        }

        if (mPreviewTextureView.isAvailable()) {
            Log.d(TAG, "mPreviewTextureView.isAvailable");
            createCaptureSessions();
        } else {
            Log.d(TAG, "mPreviewTextureView not Available yet");

            TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(
                        SurfaceTexture surfaceTexture, int width, int height) {
                    Log.d(TAG, "onSurfaceTextureAvailable()");

                    createCaptureSessions();
                }

                @Override
                public void onSurfaceTextureSizeChanged(
                        SurfaceTexture surfaceTexture, int width, int height) { }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    Log.d(TAG, "onSurfaceTextureDestroyed");

                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
            };

            mPreviewTextureView.setSurfaceTextureListener(surfaceTextureListener);
        }

    }

    private void createCaptureSessions() {
        Log.d(TAG, "createCaptureSessions() called");

        try {
            mCameraDevice.createCaptureSession(
                    Arrays.asList(mPreviewSurface, mPreviewReader.getSurface(), mCaptureReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {

                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                            mCaptureSession = cameraCaptureSession;

                            try {

                                // Set default capture request builder with TEMPLATE_PREVIEW
                                mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

                                // Make preview activate self
                                mPreviewRequestBuilder.addTarget(mPreviewSurface);
                                mPreviewRequestBuilder.addTarget(mCaptureReader.getSurface());
                                mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, null);

                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {

                        }
                    }, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private static class CompareSizesByArea implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    private void unlockFocus() {

        String methodName = "unlockFocus()";
        Log.d(TAG, methodName + " called");

        try {
            mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public DepthCameraState.StateType getCurrentStateType() {
        return mCurrentStateType;
    }


    /**
     * Sets the state and notifies observers when mIsReporting is set, but does not call
     * setCurrentStateTypeJNI; the non-blocking paths and session callbacks use it. DISCONNECTED,
     * CONNECTING and DISCONNECTING are stored but only logged.
     */
    private void reportUpdateSync(DepthCameraState.StateType currentStateType) {
        mCurrentStateType = currentStateType;

        if (!mIsReporting) {
            return;
        }

        switch (mCurrentStateType) {
            case CONNECTED:
                reportUpdateToAllObservers(new DepthCameraConnectedState());
                break;
            case OPENING:
                reportUpdateToAllObservers(new DepthCameraOpeningState());
                break;
            case CLOSING:
                reportUpdateToAllObservers(new DepthCameraClosingState());
                break;
            case OPEN:
                reportUpdateToAllObservers(new DepthCameraOpenState());
                break;
            case STARTING:
                reportUpdateToAllObservers(new DepthCameraStartingState());
                break;
            case STOPPING:
                reportUpdateToAllObservers(new DepthCameraStoppingState());
                break;
            case STREAMING:
                reportUpdateToAllObservers(new DepthCameraStreamingState());
                break;
            default:
                Log.e(TAG, "reportUpdateSync() error - " + mCurrentStateType);
                break;
        }
    }

    /**
     * Sets the state, sends its ordinal to native code and notifies observers whatever
     * mIsReporting holds. A type missing from the switch is stored, but neither native code nor
     * observers hear of it.
     */
    private void updateCameraState(DepthCameraState.StateType updatedStateType) {
        mCurrentStateType = updatedStateType;

        DepthCameraState currentDepthCameraState;

        switch (mCurrentStateType) {
            case CONNECTED:
                currentDepthCameraState = new DepthCameraConnectedState();
                break;
            case OPENING:
                currentDepthCameraState = new DepthCameraOpeningState();
                break;
            case CLOSING:
                currentDepthCameraState = new DepthCameraClosingState();
                break;
            case OPEN:
                currentDepthCameraState = new DepthCameraOpenState();
                break;
            case STARTING:
                currentDepthCameraState = new DepthCameraStartingState();
                break;
            case STOPPING:
                currentDepthCameraState = new DepthCameraStoppingState();
                break;
            case STREAMING:
                currentDepthCameraState = new DepthCameraStreamingState();
                break;
            case DISCONNECTED:
                currentDepthCameraState = new DepthCameraDisconnectedState();
                break;
            case CONNECTING:
                currentDepthCameraState = new DepthCameraConnectingState();
                break;
            case DISCONNECTING:
                currentDepthCameraState = new DepthCameraDisconnectingState();
                break;
            default:
                Log.e(TAG, "States not currently supported for APP developers: " + mCurrentStateType);
                return;
        }

        // The ordinal ties native code to the declaration order of StateType; reordering that enum
        // changes the values sent.
        setCurrentStateTypeJNI(mCurrentStateType.ordinal(), this);
        reportUpdateToAllObservers(currentDepthCameraState);
    }


    // Starts the camera callback thread and the frame preprocessing thread
    private void startBackgroundThreads() {
        // Receives device callbacks and the tasks that open and startStreamSync post; created from
        // the constructor, before any public method runs.
        HandlerThread cameraThread = new HandlerThread("DCamSPRD-Thread");
        cameraThread.start();
        mDepthCameraSPRDHandler = new Handler(cameraThread.getLooper());

        // A separate thread so a slow onFrameJNI does not block camera callbacks; frames are
        // processed in the order they were posted.
        HandlerThread preprocessThread = new HandlerThread("DCamSPRD-Preprocess-Thread");
        preprocessThread.start();
        mPreprocessingHandler = new Handler(preprocessThread.getLooper());
    }
}
