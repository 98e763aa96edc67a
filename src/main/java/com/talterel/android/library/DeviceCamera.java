/*
 * A camera wrapper that does its camera work on its own background thread. The constructor starts
 * a HandlerThread, and camera open callbacks, session callbacks and the frame listener all run
 * there, while the public methods run on the caller's thread. openSync blocks the caller on a
 * semaphore that the open callbacks release. Every state change goes through setState, which calls
 * the observers right away on the thread that made the change. The volatile mStreaming flag is the
 * only link between the caller's startStream/stopStream and frame delivery on the camera thread.
 * The expected order is openSync, startPreview, startStream, stopStream, then stopPreview or
 * closeSync.
 */
package com.talterel.android.library;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The phone's own camera, through camera2. openSync opens the camera chosen in the settings,
 * startPreview shows it on the preview view, and between startStream and stopStream each JPEG
 * frame goes to the stream listeners. State changes and errors go to the observers.
 */
public class DeviceCamera {
    private static final String TAG = "DeviceCamera";
    /**
     * openSync waits at most 2.5 s for the open callback; after that, success depends only on
     * whether mCameraDevice was set.
     */
    private static final int OPEN_TIMEOUT_MS = 2500;
    /**
     * The JPEG reader and the preview buffer both use 640x480, so frames and preview share one
     * size.
     */
    private static final int FRAME_WIDTH = 640;
    private static final int FRAME_HEIGHT = 480;

    private final CameraManager mCameraManager;
    private final Handler mCameraHandler;
    /**
     * Starts with zero permits, so tryAcquire in openSync blocks until onOpened, onDisconnected or
     * onError releases one.
     */
    private final Semaphore mOpenLock = new Semaphore(0);

    private DeviceCameraSettings mSettings;
    /**
     * Starts CLOSED, so openSync is the only call that passes its state check on a new instance.
     */
    private DeviceCameraState mState = new DeviceCameraClosedState();
    private final List<DeviceCameraObserver> mObservers = new ArrayList<>();
    private final List<DeviceCameraStreamListener> mStreamListeners = new ArrayList<>();

    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCaptureSession;
    private ImageReader mFrameReader;
    private AutoFitTextureView mTextureView;
    /**
     * Volatile because startStream/stopStream write it on the caller's thread while mFrameListener
     * reads it on the camera handler thread.
     */
    private volatile boolean mStreaming = false;
    /**
     * Reset by startStream and pre-incremented per frame, so the first frame of each stream gets
     * ID 1.
     */
    private long mFrameID = 0;

    public DeviceCamera(Context context) {
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mCameraHandler = new Handler(thread.getLooper());
        mSettings = new DeviceCameraSettings();
    }

    public void registerObserver(DeviceCameraObserver observer) { mObservers.add(observer); }

    public void registerStreamListener(DeviceCameraStreamListener listener) { mStreamListeners.add(listener); }

    public DeviceCameraSettings getDeviceCameraSettings() { return mSettings; }

    /**
     * Takes effect the next time the camera is opened.
     */
    public void setDeviceCameraSettings(DeviceCameraSettings settings) { mSettings = settings; }

    public DeviceCameraState.StateType getCurrentStateType() { return mState.getStateType(); }

    /**
     * Opens the camera and waits until it is open. The view shows the preview once it starts.
     */
    public DeviceCameraError openSync(AutoFitTextureView textureView) {
        // Any state other than CLOSED returns INVALID_STATE_ERROR, changes nothing and tells no
        // observer.
        if (mState.getStateType() != DeviceCameraState.StateType.CLOSED)
            return invalidState("openSync");

        mTextureView = textureView;
        setState(new DeviceCameraOpeningState());
        try {
            // The callbacks are posted to mCameraHandler's thread, so blocking the caller on the
            // next line does not hold them up.
            mCameraManager.openCamera(findCameraId(), mStateCallback, mCameraHandler);
            // The result of tryAcquire is ignored; the null check below decides success, both on
            // timeout and when the open callback reported a failure.
            mOpenLock.tryAcquire(OPEN_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (CameraAccessException | InterruptedException | IllegalArgumentException e) {
            Log.e(TAG, "openSync: " + e);
        } catch (SecurityException e) {
            return fail(DeviceCameraError.ErrorCode.PERMISSION_ERROR, "openSync: " + e.getMessage());
        }

        if (mCameraDevice == null)
            return fail(DeviceCameraError.ErrorCode.CAMERA_OPENING_ERROR, "openSync: the camera did not open");

        setState(new DeviceCameraOpenState());
        return new DeviceCameraError();
    }

    /**
     * Checks for the device, not the state type, so it works from OPEN, STREAMING or any other
     * state in which a device is held.
     */
    public DeviceCameraError closeSync() {
        if (mCameraDevice == null)
            return invalidState("closeSync");

        // Observers see CLOSING, then CLOSED; the streaming flag is cleared and the session and
        // reader are closed before the device itself.
        setState(new DeviceCameraClosingState());
        mStreaming = false;
        closeSession();
        mCameraDevice.close();
        mCameraDevice = null;
        setState(new DeviceCameraClosedState());
        return new DeviceCameraError();
    }

    /**
     * Runs the preview; the camera stays OPEN until startStream.
     */
    public DeviceCameraError startPreview() {
        if (mCameraDevice == null)
            return invalidState("startPreview");

        // Drops any earlier session and reader, so calling startPreview again replaces them
        // instead of adding to them.
        closeSession();
        // With two buffers and acquireLatestImage in the listener, older frames are dropped
        // instead of queuing.
        mFrameReader = ImageReader.newInstance(FRAME_WIDTH, FRAME_HEIGHT, ImageFormat.JPEG, 2);
        mFrameReader.setOnImageAvailableListener(mFrameListener, mCameraHandler);

        final List<Surface> surfaces = new ArrayList<>();
        // If the view has no SurfaceTexture yet, the session gets only the frame reader: frames
        // still arrive, but nothing is shown.
        SurfaceTexture texture = mTextureView == null ? null : mTextureView.getSurfaceTexture();
        if (texture != null) {
            texture.setDefaultBufferSize(FRAME_WIDTH, FRAME_HEIGHT);
            surfaces.add(new Surface(texture));
        }
        surfaces.add(mFrameReader.getSurface());

        try {
            // Configuration is asynchronous: startPreview returns success before onConfigured
            // runs, and later failures reach observers through reportError, not through this
            // method's return value.
            mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    mCaptureSession = session;
                    try {
                        CaptureRequest.Builder request = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        // Every surface is a target, so each repeated capture feeds both the
                        // preview and the frame reader.
                        for (Surface surface : surfaces)
                            request.addTarget(surface);
                        // Auto exposure is switched off only when the settings say so; otherwise
                        // the preview template's default stays.
                        if (!mSettings.getAutoExposureOn())
                            request.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_OFF);
                        session.setRepeatingRequest(request.build(), null, mCameraHandler);
                    } catch (CameraAccessException | IllegalStateException | NullPointerException e) {
                        reportError(new DeviceCameraError(DeviceCameraError.ErrorCode.CAMERA_PREVIEW_ERROR, e.toString()));
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    reportError(new DeviceCameraError(DeviceCameraError.ErrorCode.CAMERA_PREVIEW_ERROR, "capture session failed"));
                }
            }, mCameraHandler);
        } catch (CameraAccessException e) {
            return fail(DeviceCameraError.ErrorCode.CAMERA_PREVIEW_ERROR, e.toString());
        }

        return new DeviceCameraError();
    }

    /**
     * Always returns success; the state goes back to OPEN only while a device is still held.
     */
    public DeviceCameraError stopPreview() {
        mStreaming = false;
        closeSession();
        if (mCameraDevice != null)
            setState(new DeviceCameraOpenState());
        return new DeviceCameraError();
    }

    /**
     * Frames go to the stream listeners from now until stopStream.
     */
    public DeviceCameraError startStream() {
        // Needs an open device but not a running preview; without a session, no frames arrive even
        // though the state is STREAMING.
        if (mCameraDevice == null)
            return invalidState("startStream");

        mFrameID = 0;
        mStreaming = true;
        setState(new DeviceCameraStreamingState());
        return new DeviceCameraError();
    }

    /**
     * Observers see STOPPING and then OPEN within this one call; a frame that has already passed
     * the mStreaming check on the camera thread is still delivered.
     */
    public DeviceCameraError stopStream() {
        if (!mStreaming)
            return invalidState("stopStream");

        setState(new DeviceCameraStoppingState());
        mStreaming = false;
        setState(new DeviceCameraOpenState());
        return new DeviceCameraError();
    }

    //================================== helpers ========================================

    private String findCameraId() throws CameraAccessException {
        // Any setting other than FRONT maps to the back-facing lens.
        int facing = mSettings.getCameraID() == DeviceCameraSettings.CameraID.FRONT ? CameraMetadata.LENS_FACING_FRONT : CameraMetadata.LENS_FACING_BACK;
        String[] ids = mCameraManager.getCameraIdList();

        for (String id : ids) {
            // Characteristics may lack LENS_FACING, so null is skipped rather than unboxed.
            Integer lensFacing = mCameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (lensFacing != null && lensFacing == facing)
                return id;
        }

        Log.w(TAG, "No camera facing " + mSettings.getCameraID() + " in " + Arrays.toString(ids));
        // Falls back to the first camera; with no cameras it returns an empty id, which openCamera
        // rejects, so openSync ends in its did-not-open failure.
        return ids.length > 0 ? ids[0] : "";
    }

    /**
     * Nulls each reference after closing it, so a second call does nothing.
     */
    private void closeSession() {
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (mFrameReader != null) {
            mFrameReader.close();
            mFrameReader = null;
        }
    }

    private void setState(DeviceCameraState state) {
        mState = state;
        // Walks over a copy, so an observer that registers another observer during onUpdate does
        // not disturb the loop.
        for (DeviceCameraObserver observer : new ArrayList<>(mObservers))
            observer.onUpdate(state);
    }

    private void reportError(DeviceCameraError error) {
        Log.e(TAG, error.errorCode + ": " + error.debugMessage);
        for (DeviceCameraObserver observer : new ArrayList<>(mObservers))
            observer.onError(error);
    }

    /**
     * Unlike invalidState, this tells the observers; the state is reset to CLOSED only when no
     * device is held, so a preview failure leaves the state unchanged.
     */
    private DeviceCameraError fail(DeviceCameraError.ErrorCode code, String message) {
        DeviceCameraError error = new DeviceCameraError(code, message);
        reportError(error);
        if (mCameraDevice == null)
            setState(new DeviceCameraClosedState());
        return error;
    }

    private DeviceCameraError invalidState(String method) {
        return new DeviceCameraError(DeviceCameraError.ErrorCode.INVALID_STATE_ERROR, method + " called in state " + mState.getStateType());
    }

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            // The device is stored before the release, so openSync sees it once tryAcquire
            // returns.
            mCameraDevice = cameraDevice;
            mOpenLock.release();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            // Releases the lock so a waiting openSync stops early; mCameraDevice is not touched
            // here.
            cameraDevice.close();
            mOpenLock.release();
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
            cameraDevice.close();
            mOpenLock.release();
            // Observers get this error in addition to the failure openSync reports once it wakes.
            reportError(new DeviceCameraError(DeviceCameraError.ErrorCode.CAMERA_OPENING_ERROR, "camera error " + error));
        }
    };

    private final ImageReader.OnImageAvailableListener mFrameListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // Takes the newest image and skips older ones; null when none is ready.
            Image image = reader.acquireLatestImage();
            if (image == null)
                return;

            // When not streaming, the image is still acquired and closed, so the reader's two
            // buffers do not fill up and stall the capture.
            if (mStreaming) {
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                DeviceCameraFrame frame = new DeviceCameraFrame();
                // A JPEG Image has a single plane whose remaining bytes are the compressed frame;
                // they are copied so the Image can be closed afterwards.
                frame.frameImage = new byte[buffer.remaining()];
                buffer.get(frame.frameImage);
                frame.frameID = ++mFrameID;
                // Nanoseconds to milliseconds: 5,000,000,000 ns becomes 5000 ms.
                frame.timestamp = image.getTimestamp() / 1000000L;
                for (DeviceCameraStreamListener listener : mStreamListeners)
                    listener.onFrame(frame);
            }
            // Closed only after every listener returns, so a slow listener holds back the next
            // frame.
            image.close();
        }
    };
}
