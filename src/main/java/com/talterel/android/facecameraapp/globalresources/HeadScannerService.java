/*
 * Manages the SDK head scanner. initialize wires it to the shared scanner settings, the configured
 * scanning mode, and the cameras owned by the depth and device camera services, then registers
 * this object as its observer. Callers start tracking, start a scan, cancel a session and clear
 * finished session data. Starting a scan first refreshes the scanning mode and countdown from the
 * user settings. Reported states and errors are kept for polling and relayed to an optional
 * listener. GlobalResources.initialize and both camera services' initialize methods must run
 * before initialize, because it reads their results.
 */
package com.talterel.android.facecameraapp.globalresources;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.library.HeadScanner;
import com.talterel.android.library.HeadScannerError;
import com.talterel.android.library.HeadScannerInactiveState;
import com.talterel.android.library.HeadScannerObserver;
import com.talterel.android.library.HeadScannerSessionData;
import com.talterel.android.library.HeadScannerSettings;
import com.talterel.android.library.HeadScannerState;

public class HeadScannerService implements HeadScannerObserver{

    private HeadScanner headScanner;
    /**
     * Latest state from onUpdate. It starts inactive, and resetHeadScannerInactiveState sets it
     * back without any scanner callback.
     */
    private HeadScannerState scannerState = new HeadScannerInactiveState();
    /**
     * The last error seen while a listener was registered; it is null until then and after
     * resetScannerError.
     */
    private HeadScannerError scannerError;
    private HeadScannerUpdateListener headScannerUpdateListener;

    public void setHeadScannerUpdateListener(HeadScannerUpdateListener headScannerUpdateListener){ this.headScannerUpdateListener = headScannerUpdateListener; }

    /**
     * Requires initialize first, since headScanner is dereferenced directly.
     */
    public HeadScannerSessionData getHeadScannerSessionData() { return headScanner.getSessionData(); }

    public void resetHeadScannerInactiveState(){ this.scannerState = new HeadScannerInactiveState(); }

    public HeadScannerState getHeadScannerState() {
        return this.scannerState;
    }

    public HeadScannerError getScannerError() {
        return this.scannerError;
    }

    public void resetScannerError(){
        this.scannerError = null;
    }

    public void initialize() {
        headScanner = new HeadScanner();
        headScanner.setHeadScannerSettings(MainActivity.globalResources.headScannerSettings);

        // set degree usage from settings
        setScanningMode(MainActivity.globalResources.settingService.getScanningMode());

        // The device camera comes from a static field in DeviceCameraService, so it is null unless
        // that service was initialized earlier.
        headScanner.setDepthCamera(MainActivity.globalResources.depthCameraService.getDepthCamera());
        headScanner.setDeviceCamera(MainActivity.globalResources.deviceCameraService.getDeviceCamera());

        headScanner.registerObserver(this);
    }

    public void startTracking(){ headScanner.startTracking(); }

    public void startScanning(){

        // The mode and countdown are reread from the settings on every scan, so changes made since
        // initialize take effect.
        setScanningMode(MainActivity.globalResources.settingService.getScanningMode());

        MainActivity.globalResources.headScannerSettings.setScanningCountdown(MainActivity.globalResources.settingService.getScanningCountdown());

        headScanner.setHeadScannerSettings(MainActivity.globalResources.headScannerSettings);

        headScanner.startScanning();
    }

    public void cancelSession() {
        headScanner.stop();
    }

    public void clearCompletedSessionData() {
        HeadScannerSessionData headScannerSessionData = headScanner.getSessionData();
        // With no session data there is nothing to clear, so a null result is skipped.
        if(headScannerSessionData != null) headScannerSessionData.clear();
    }

    //================================== helpers/utilities ========================================

    private void setScanningMode(SettingService.ScanningMode scanningMode){
        // Only the two known modes are mapped; any other value leaves the previously set scanner
        // mode unchanged.
        if(scanningMode.equals(SettingService.ScanningMode.DEGREE270)) MainActivity.globalResources.headScannerSettings.setScanningMode(HeadScannerSettings.ScanningMode.SCANNING_270);
        else if(scanningMode.equals(SettingService.ScanningMode.DEGREE270EXT)) MainActivity.globalResources.headScannerSettings.setScanningMode(HeadScannerSettings.ScanningMode.SCANNING_270_EXT);
    }

    //================================== overrides (HeadScannerObserver) ==========================

    @Override
    public void onUpdate(HeadScannerState headScannerState) {
        // Stored before notifying, so getHeadScannerState already returns the new state inside the
        // listener.
        scannerState = headScannerState;
        if(headScannerUpdateListener != null) headScannerUpdateListener.onUpdate(headScannerState);
    }

    @Override
    public void onError(HeadScannerError headScannerError) {
        // The error is recorded only when a listener is registered. Without one it is neither
        // stored nor forwarded, and getScannerError keeps its earlier value.
        if(headScannerUpdateListener != null) {
            scannerError = headScannerError;
            headScannerUpdateListener.onError(headScannerError);
        }
    }

    //================================== nested classes/interfaces ================================

    public interface HeadScannerUpdateListener{
        void onUpdate(HeadScannerState headScannerState);

        void onError(HeadScannerError headScannerError);
    }

}
