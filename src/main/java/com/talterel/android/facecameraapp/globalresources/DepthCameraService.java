/*
 * Owns the depth camera, a static shared across instances, and relays its state updates and errors
 * to a single listener. It keeps the latest state from the camera's observer callback. That state
 * decides whether to open the camera on resume (when connected and the session goal is scanning or
 * tracking) and whether to close it on pause (when open and the head scanner is inactive).
 * initialize must run before open, close, connect, the stream calls or the device queries, since
 * these call the camera without a null check. Updates arriving while the activity is paused close
 * an open camera under the same scanner condition.
 */
package com.talterel.android.facecameraapp.globalresources;

import android.content.Intent;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.library.DepthCamera;
import com.talterel.android.library.DepthCameraDisconnectedState;
import com.talterel.android.library.DepthCameraError;
import com.talterel.android.library.DepthCameraObserver;
import com.talterel.android.library.DepthCameraState;
import com.talterel.android.library.HeadScannerState;

public class DepthCameraService implements DepthCameraObserver {
    /**
     * Receives each state change after the service has stored it, and each camera error.
     */
    public interface DepthCameraUpdateListener {
        void onUpdate(DepthCameraState depthCameraState);

        void onError(DepthCameraError depthCameraError);
    }

    /**
     * Static, so every service instance shares the camera built by the most recent initialize
     * call.
     */
    private static DepthCamera depthCamera;
    /**
     * Holds one listener only. Setting another replaces it, and null stops the reports.
     */
    private DepthCameraUpdateListener depthCameraUpdateListener;
    /**
     * Starts as disconnected until the camera reports otherwise through onUpdate.
     */
    private DepthCameraState depthCameraState = new DepthCameraDisconnectedState();

    public void attachCamera(Intent intent) {
        if (depthCamera != null)
            depthCamera.onAttached(intent);
    }


    public void detachCamera(Intent intent) {
        if (depthCamera != null)
            depthCamera.onDetached(intent);
    }

    public DepthCamera getDepthCamera() {
        return depthCamera;
    }

    public DepthCameraState getDepthCameraState() {
        return depthCameraState;
    }

    public void setDepthCameraUpdateListener(DepthCameraUpdateListener updateListener) {
        depthCameraUpdateListener = updateListener;
    }

    /**
     * Closes only an open camera, and only while the head scanner is inactive, so a scan in
     * progress keeps the camera open through a pause.
     */
    public void onPause() {
        if (depthCameraState.getStateType() == DepthCameraState.StateType.OPEN &&
                MainActivity.globalResources.headScannerService.getHeadScannerState().getStateType().equals(HeadScannerState.StateType.INACTIVE))
            close();
    }

    /**
     * Reopens only from CONNECTED, so a camera that is already open or is disconnected is left
     * alone.
     */
    public void onResume() {
        if (depthCameraState.getStateType() == DepthCameraState.StateType.CONNECTED &&
                (MainActivity.globalResources.sessionManagerService.getCurrentUserGoal().equals(SessionManagerService.UserGoal.SCAN_FACE)
                        || MainActivity.globalResources.sessionManagerService.getCurrentUserGoal().equals(SessionManagerService.UserGoal.TRACK_FACE)))
            open();
    }

    /**
     * Registers this service as the observer so that onUpdate and onError arrive. Calling it again
     * replaces the static camera with a new one.
     */
    public void initialize() {
        //initiate new depth camera manager
        depthCamera = new DepthCamera(MainActivity.globalResources.activityWrapperService.getActivity());
        if (depthCamera == null)
            MyLog.error("DepthCamera construction failed");

        //add depth camera observer
        depthCamera.registerObserver(this);
    }

    public void open() {
        MyLog.log("open called from android.");
        depthCamera.openSync();
    }

    public void close() {
        MyLog.log("close called from android.");
        depthCamera.closeSync();
    }

    public void connect() {
        MyLog.log("connect called from android.");
        depthCamera.connectSync();
    }

    /**
     * Returns the library's error result so callers can tell whether streaming started.
     */
    public DepthCameraError startStream() {
        MyLog.log("startStream called from android.");
        return depthCamera.startStreamSync();
    }

    public void stopStream() {
        MyLog.log("stopStream called from android.");
        depthCamera.stopStreamSync();
    }

    public DepthCameraError restoreFactoryCalibData() {
        return depthCamera.restoreFactoryCalibrationData();
    }

    public String getDeviceId() {
        return depthCamera.getDeviceID();
    }

    public String getDeviceName() {
        return depthCamera.getDeviceName();
    }

    private void reportUpdate(DepthCameraState depthCameraState) {
        if (depthCameraUpdateListener != null)
            depthCameraUpdateListener.onUpdate(depthCameraState);
    }

    /**
     * The state is stored before the pause check and before the listener runs, so
     * getDepthCameraState already returns the new state inside the listener. Closing here covers a
     * camera that finishes opening after onPause has run.
     */
    @Override
    public void onUpdate(DepthCameraState depthCameraState) {
        this.depthCameraState = depthCameraState;
        if (MainActivity.globalResources.onPause && depthCameraState.getStateType().equals(DepthCameraState.StateType.OPEN) &&
                MainActivity.globalResources.headScannerService.getHeadScannerState().getStateType().equals(HeadScannerState.StateType.INACTIVE)) {
            close();
        }
        reportUpdate(depthCameraState);
    }

    @Override
    public void onError(DepthCameraError depthCameraError) {
        if (depthCameraUpdateListener != null)
            depthCameraUpdateListener.onError(depthCameraError);
    }
}
