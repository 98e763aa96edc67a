/*
 * Wraps one shared DeviceCamera for the app. initialize builds the camera from the activity held
 * by the global activity wrapper service and registers this object as its observer. After that,
 * open, startPreview, stopPreview and close pass straight through to the camera. State changes
 * from the camera are cached in deviceCameraState and relayed to an optional listener, while
 * camera errors are only logged. getCameraFOV separately derives a field of view in radians from
 * the Camera2 characteristics of the first system camera whose facing fits the configured camera
 * ID. initialize must run before any method that touches the camera.
 */
package com.talterel.android.facecameraapp.globalresources;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.util.SizeF;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.library.AutoFitTextureView;
import com.talterel.android.library.DeviceCamera;
import com.talterel.android.library.DeviceCameraClosedState;
import com.talterel.android.library.DeviceCameraError;
import com.talterel.android.library.DeviceCameraObserver;
import com.talterel.android.library.DeviceCameraSettings;
import com.talterel.android.library.DeviceCameraState;

public class DeviceCameraService implements DeviceCameraObserver{

    /**
     * Selects which sensor dimension getCameraFOV uses: the width for HORIZONTAL and the height
     * for VERTICAL.
     */
    public enum FOV_Type{
        HORIZONTAL,
        VERTICAL
    };

    /**
     * Static, so every instance of this service shares one camera. It stays null until initialize
     * runs, and each later initialize call replaces it.
     */
    private static DeviceCamera deviceCamera;

    /**
     * Starts as closed and is overwritten by each onUpdate from the camera, so it holds the most
     * recently reported state.
     */
    private DeviceCameraState deviceCameraState = new DeviceCameraClosedState();

    private DeviceCameraUpdateListener deviceCameraUpdateListener;

    public DeviceCamera getDeviceCamera() {
        return deviceCamera;
    }

    public DeviceCameraState getDeviceCameraState() {
        return deviceCameraState;
    }

    public void initialize(){

        deviceCamera = new DeviceCamera(MainActivity.globalResources.activityWrapperService.getActivity());

        if(deviceCamera == null) MyLog.error("DepthCamera construction failed");

        // Without this registration onUpdate and onError are never called, so deviceCameraState
        // would stay closed and the listener would receive nothing.
        deviceCamera.registerObserver(this);
    }

    /**
     * Returns the field of view (rad) of the first camera that matches the configured camera ID,
     * or a default value if none matches.
     */
    public float getCameraFOV(FOV_Type fovType){

        // Fallback in radians, returned for either FOV type when the id list cannot be read, when
        // no camera matches, or when the configured ID is neither FRONT nor BACK.
        float vfov = 1.1f;

        CameraManager cm = MainActivity.globalResources.activityWrapperService.getCameraManager();

        // Starting with an empty array means a failed id query leaves the loop below with nothing
        // to check, so the fallback is returned.
        String[] cids = new String[0];
        try {
            cids = cm.getCameraIdList();
        } catch (CameraAccessException e) {
            MyLog.logStackTrace(e.getStackTrace());
        }

        DeviceCameraSettings.CameraID cameraID = deviceCamera.getDeviceCameraSettings().getCameraID();

        for (String cid : cids) {
            try {
                CameraCharacteristics cc = cm.getCameraCharacteristics(cid);
                SizeF sensorSize = cc.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                float[] focalLengths = cc.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                Integer lensFacing = cc.get(CameraCharacteristics.LENS_FACING);

                // Cameras that report no focal lengths are skipped, and the first listed focal
                // length is the only one used.
                if (focalLengths != null && focalLengths.length > 0) {

                    if (cameraID == DeviceCameraSettings.CameraID.FRONT) {

                        // Only cameras reporting back facing are excluded, so a camera with
                        // unknown or external facing also matches FRONT.
                        if (lensFacing != null && lensFacing == CameraMetadata.LENS_FACING_BACK) continue;

                        if (fovType.equals(FOV_Type.HORIZONTAL)) {
                            // Gives the full angle of the pinhole model, 2·atan(size / (2·f)); for
                            // example, a 4.0 mm wide sensor at a 3.0 mm focal length gives
                            // 2·atan(0.667) ≈ 1.176 rad.
                            return (float) (Math.atan(sensorSize.getWidth() / (2.0f * focalLengths[0])) * 2.0);
                        }else if(fovType.equals(FOV_Type.VERTICAL)){
                            return (float) (Math.atan(sensorSize.getHeight() / (2.0f * focalLengths[0])) * 2.0);
                        }

                        continue;
                    }

                    if (cameraID == DeviceCameraSettings.CameraID.BACK) {

                        // Mirrors the FRONT case: only front-facing cameras are excluded, so
                        // unknown or external facing also matches BACK.
                        if (lensFacing != null && lensFacing == CameraMetadata.LENS_FACING_FRONT) continue;

                        if (fovType.equals(FOV_Type.HORIZONTAL)) {
                            return (float) (Math.atan(sensorSize.getWidth() / (2.0f * focalLengths[0])) * 2.0);
                        }else if(fovType.equals(FOV_Type.VERTICAL)){
                            return (float) (Math.atan(sensorSize.getHeight() / (2.0f * focalLengths[0])) * 2.0);
                        }
                    }
                }

            } catch (CameraAccessException e) {
                MyLog.logStackTrace(e.getStackTrace());
            }
        }

        return vfov;
    }

    //================================== public methods ========================================

    public void open(AutoFitTextureView deviceTextureView) {
        // Requires initialize to have run, because deviceCamera is dereferenced directly; the same
        // holds for close, startPreview and stopPreview.
        deviceCamera.openSync(deviceTextureView);
    }

    public void close() {
        deviceCamera.closeSync();
    }

    public void setDeviceCameraUpdateListener(DeviceCameraUpdateListener deviceCameraUpdateListener){
        this.deviceCameraUpdateListener = deviceCameraUpdateListener;
    }

    public void startPreview(){
        deviceCamera.startPreview();
    }

    public void stopPreview(){
        deviceCamera.stopPreview();
    }

    //================================== private methods (helpers) ======================================

    private void reportUpdate(DeviceCameraState deviceCameraState){ if(deviceCameraUpdateListener != null) deviceCameraUpdateListener.onUpdate(deviceCameraState); }

    //================================== overrides (DeviceCameraObserver) ======================================

    @Override
    public void onUpdate(DeviceCameraState deviceCameraState) {
        // The state is stored before the listener is notified, so a listener calling
        // getDeviceCameraState sees the new value.
        this.deviceCameraState = deviceCameraState;
        reportUpdate(deviceCameraState);
    }

    @Override
    public void onError(DeviceCameraError deviceCameraError) {
        // Errors are only logged here; this class never calls the listener's onError.
        MyLog.error("DeviceCamera: " + deviceCameraError.errorCode.toString() + "  error message: " + deviceCameraError.debugMessage);
    }

    //================================== nested classes/interfaces ====================================

    public interface DeviceCameraUpdateListener{
        /**
         * Receives each state relayed from onUpdate, after it has been cached.
         */
        void onUpdate(DeviceCameraState deviceCameraState);

        void onError(DeviceCameraError deviceCameraError);
    }
}
