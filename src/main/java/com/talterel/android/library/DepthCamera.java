/*
 * Picks one depth-camera backend from the device's manufacturer string and forwards each public
 * call to it. The constructor builds a candidate list, takes its first entry and stores the
 * matching implementation in impl. Most wrappers check impl for null, then log and return a
 * default instead of forwarding. The plain connect, open and close return nothing, while their
 * Sync counterparts hand back a DepthCameraError.
 */
package com.talterel.android.library;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.TextureView;

import java.util.ArrayList;

public class DepthCamera {
    private static final String TAG = "DepthCamera";


    /**
     * The list is built in priority order: "SPRD" is added only when Build.MANUFACTURER equals it
     * exactly (case-sensitive), then "B3D3" is always added. So an SPRD phone yields [SPRD, B3D3],
     * any other yields [B3D3], and the list is never empty.
     */
    private static ArrayList<String> detectSupportedDevices() {
        ArrayList<String> supportedDevices = new ArrayList<>();

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        Log.d(TAG, "detectSupportedDevices: manu, model: " + manufacturer + ", " + model);

        if (manufacturer.equals("SPRD")) {
            supportedDevices.add("SPRD");
        }

        supportedDevices.add("B3D3");

        for (String deviceName : supportedDevices) {
            Log.d(TAG, "Supported devices: " + deviceName);
        }

        return supportedDevices;
    }

    /*package*/ DepthCameraImpl impl;

    /**
     * Only the first list entry is used. With manufacturer "SPRD", get(0) is "SPRD" and the
     * built-in implementation is chosen; every other device gets the B3D3 add-on.
     */
    public DepthCamera(Context context) {
        ArrayList<String> supportedDevices = detectSupportedDevices();

        // Target Depth Camera device
        String targetDepthCameraDevice = supportedDevices.get(0);

        // Construct implementation based on depth camera device
        switch(targetDepthCameraDevice) {
            case "B3D3":
                impl = new DepthCamera_B3D3(context);
                Log.i(TAG, "Using B3D3 add-on DepthCamera");
                break;
            case "SPRD":
                impl = new DepthCamera_SPRD(context);
                Log.i(TAG, "Using SPRD built-in DepthCamera");
                break;
            // Leaving impl null makes the null-checking wrappers log and return their defaults
            // instead of throwing.
            default: {
                impl = null;
                Log.e(TAG, "Unsupported DepthCamera Device: " + targetDepthCameraDevice);
                return;
            }
        }
    }

    /**
     * DepthCameraImpl runs this through super(). It skips device detection and leaves impl null,
     * so on a backend object any inherited wrapper the subclass does not override only logs the
     * null error.
     */
    DepthCamera() {}

    public void connect() {
        if (impl == null) {
            Log.e(TAG, "connect() error - implementation is null");
        } else {
            impl.connect();
        }
    }

    public void open() {
        if (impl == null) {
            Log.e(TAG, "open() error - implementation is null");
        } else {
            impl.open();
        }
    }

    public void close()  {
        if (impl == null) {
            Log.e(TAG, "close() error - implementation is null");
        } else {
            impl.close();
        }
    }

    /**
     * Returns null when there is no implementation, so callers must handle a null state type.
     */
    public DepthCameraState.StateType getCurrentStateType() {
        DepthCameraState.StateType stateType = null;
        if (impl == null) {
            Log.e(TAG, "getCurrentStateType() error - implementation is null");
        } else {
            stateType = impl.getCurrentStateType();
        }
        return stateType;
    }

    /**
     * Without an implementation this returns a freshly constructed DepthCameraError rather than
     * null; the other Sync wrappers below use the same fallback.
     */
    public DepthCameraError connectSync() {
        DepthCameraError depthError;
        if (impl == null) {
            Log.e(TAG, "connectSync() error - implementation is null");
            depthError = new DepthCameraError();
        } else {
            depthError = impl.connectSync();
        }
        return depthError;
    }

    public DepthCameraError openSync() {
        DepthCameraError depthError;
        if (impl == null) {
            Log.e(TAG, "open() error - implementation is null");
            depthError = new DepthCameraError();
        } else {
            depthError = impl.openSync();
        }
        return depthError;
    }

    public DepthCameraError closeSync() {
        DepthCameraError depthError;
        if (impl == null) {
            Log.e(TAG, "closeSync() error - implementation is null");
            depthError = new DepthCameraError();
        } else {
            depthError = impl.closeSync();
        }
        return depthError;
    }

    public DepthCameraError startStreamSync() {
        DepthCameraError depthError;
        if (impl == null) {
            Log.e(TAG, "startStreamSync() error - implementation is null");
            depthError = new DepthCameraError();
        } else {
            depthError = impl.startStreamSync();
        }
        return depthError;
    }

    public DepthCameraError stopStreamSync() {
        DepthCameraError depthError;
        if (impl == null) {
            Log.e(TAG, "stopStreamSync() error - implementation is null");
            depthError = new DepthCameraError();
        } else {
            depthError = impl.stopStreamSync();
        }
        return depthError;
    }

    /**
     * Unlike the Sync wrappers, the no-implementation case here returns null, so check the result
     * before reading it.
     */
    public DepthCameraError restoreFactoryCalibrationData() {
        DepthCameraError depthError = null;
        if (impl == null) {
            Log.e(TAG, "restoreFactoryCalibrationData() error - implementation is null");
        } else {
            depthError = impl.restoreFactoryCalibrationData();
        }
        return depthError;
    }

    /**
     * Returns an empty string rather than null when there is no implementation; getDeviceName does
     * the same.
     */
    public String getDeviceID() {
        String deviceID = "";
        if (impl == null) {
            Log.e(TAG, "getDeviceID() error - implementation is null");
        } else {
            deviceID = impl.getDeviceID();
        }
        return deviceID;
    }

    public String getDeviceName()  {
        String name = "";
        if (impl == null) {
            Log.e(TAG, "getDeviceName() error - implementation is null");
        } else {
            name = impl.getDeviceName();
        }
        return name;
    }

    /**
     * These deprecated hooks pass the attach or detach Intent through; the B3D3 backend only logs
     * it.
     */
    @Deprecated
    public void onAttached(Intent intent) {
        if (impl == null) {
            Log.e(TAG, "onAttached() error - implementation is null");
        } else {
            impl.onAttached(intent);
        }
    }

    @Deprecated
    public void onDetached(Intent intent) {
        if (impl == null) {
            Log.e(TAG, "onDetached() error - implementation is null");
        } else {
            impl.onDetached(intent);
        }
    }

    /**
     * Observers are stored by the implementation; with impl null the observer is dropped after
     * logging and will never be notified.
     */
    public void registerObserver(DepthCameraObserver observer) {
        if (impl == null) {
            Log.e(TAG, "registerObserver() error - implementation is null");
        } else {
            impl.registerObserver(observer);
        }
    }

    public void unregisterObserver(DepthCameraObserver observer) {
        if (impl == null) {
            Log.e(TAG, "unregisterObserver() error - implementation is null");
        } else {
            impl.unregisterObserver(observer);
        }
    }

    public void setPreviewTexture(TextureView colorView) {
        if (impl == null) {
            Log.e(TAG, "setPreviewTexture() error - implementation is null");
        } else {
            impl.setPreviewTexture(colorView);
        }
    }

    public void startPreview() {
        if (impl == null) {
            Log.e(TAG, "startPreview() error - implementation is null");
        } else {
            impl.startPreview();
        }
    }

    public void stopPreview() {
        if (impl == null) {
            Log.e(TAG, "stopPreview() error - implementation is null");
        } else {
            impl.stopPreview();
        }
    }

    /**
     * startStream, stopStream and setPreviewTarget use impl without a null check, so they require
     * the constructor to have set it; with impl null they throw NullPointerException instead of
     * logging.
     */
    public void startStream() {
        impl.startStream();
    }

    public void stopStream() {
        impl.stopStream();
    }

    public void setPreviewTarget(TextureView colorViewL, TextureView colorViewR, TextureView colorViewM) {
        impl.setPreviewTarget(colorViewL, colorViewR, colorViewM);
    }
}
