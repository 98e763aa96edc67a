/*
 * Turns setting-screen actions into calls on the shared services in MainActivity.globalResources
 * and keeps no state of its own. Most methods pass one value straight to a settingService setter.
 * Calibration restore goes to depthCameraService, and login and logout go to sketchfabService. The
 * back action updates the setting info before switching to the main menu container.
 */
package com.talterel.android.facecameraapp.setting;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.globalresources.SettingService;
import com.talterel.android.library.DepthCameraError;

public class SettingController {

    public SettingController() {
    }

    public void nameBoxPressed(boolean state) {
        MainActivity.globalResources.settingService.setAskForNameAfterScan(state);
    }

    public void emailBoxPressed(boolean state) {
        MainActivity.globalResources.settingService.setAskForEmailAfterScan(state);
    }

    public void scanningModeChanged(SettingService.ScanningMode mode) {
        MainActivity.globalResources.settingService.setScanningMode(mode);
    }

    public void cameraChoiceChanged(SettingService.CameraChoice camera) {
        MainActivity.globalResources.settingService.setCameraChoice(camera);
    }

    /**
     * Reloads settings from the user settings file. The displayer calls this before reading any
     * getter, so the controls are filled from the reloaded values.
     */
    public void readSettingPressed() {
        MainActivity.globalResources.settingService.readUserSettingsYmlFile();
    }

    public void screenLightOnChecked(boolean state) {
        MainActivity.globalResources.settingService.setScreenLightOn(state);

    }

    public void calibrationOnChecked(boolean state) {
        MainActivity.globalResources.settingService.setCalibrationOn(state);
    }

    /**
     * Passes the depth camera's DepthCameraError result back unchanged for the caller to inspect.
     */
    public DepthCameraError restoreFactoryCalibData() {
        return MainActivity.globalResources.depthCameraService.restoreFactoryCalibData();
    }

    public void ringLightAttachChecked(boolean state) {
        MainActivity.globalResources.settingService.setRingLightAttached(state);
    }

    /**
     * The three process flags are set separately. Keeping only one of them on is up to the caller,
     * and the radio group listener does this by clearing the other two.
     */
    public void processLDPressed(boolean state) {
        MainActivity.globalResources.settingService.setProcessLD(state);
    }

    public void processSDPressed(boolean state) {
        MainActivity.globalResources.settingService.setProcessSD(state);
    }

    public void processHDPressed(boolean state) {
        MainActivity.globalResources.settingService.setProcessHD(state);
    }

    /**
     * updateSettingInfo runs before switchContainers, so the main menu container is entered only
     * after the update.
     */
    public void backButtonPressed() {
        MainActivity.globalResources.settingService.updateSettingInfo();
        MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.mainMenu);
    }

    public void byColorBoxPressed(boolean state) {
        MainActivity.globalResources.settingService.setEnhanceByColor(state);
    }

    public void byLandmarksBoxPressed(boolean state) {
        MainActivity.globalResources.settingService.setEnhanceByLandmarks(state);
    }

    /**
     * The value is passed through unchecked; the seek bar that calls this limits it to the bar's
     * range.
     */
    public void smoothingChangedTo(int smoothness) {
        MainActivity.globalResources.settingService.setSmoothness(smoothness);
    }

    /**
     * This and logoutPressed are package-private, so only callers in the setting package, such as
     * the displayer, can reach them.
     */
    void loginPressed() {
        MainActivity.globalResources.sketchfabService.login();
    }

    void logoutPressed() {
        MainActivity.globalResources.sketchfabService.logout();
    }
}
