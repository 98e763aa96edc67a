/*
 * Turns help-screen actions into calls on the shared services in MainActivity.globalResources.
 * Navigation buttons switch the active container, and the video buttons add a
 * TutorialVideoContainerMessage naming the chosen action. The checkbox writes a setting, and the
 * getters supply version and device text. It holds no state of its own.
 */
package com.talterel.android.facecameraapp.help;

import android.net.Uri;

import com.talterel.android.facecameraapp.ContainerMessage;
import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.globalresources.ActivityWrapperService;
import com.talterel.android.facecameraapp.tutorialvideo.TutorialVideoContainerMessage;

public class HelpController {

    /**
     * Calls updateSettingInfo before switching, so the settings update runs each time the screen
     * is left through the back button.
     */
    public void backButtonPressed() {
        MainActivity.globalResources.settingService.updateSettingInfo();
        MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.mainMenu);
    }

    public void usageButtonPressed() {
        MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.tutorial);
    }

    public void videoTutorialButtonPressed() {
        // Unlike the usage guide, the video buttons open the tutorial video container with a
        // message whose string names the pressed action.
        MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.tutorialVideo, new TutorialVideoContainerMessage("videoTutorialButtonPressed"));
    }

    public void attachTalteRelCameraButtonPressed() {
        final String functionName = "attachBellus3DCamera";
        ContainerMessage message = new TutorialVideoContainerMessage(functionName);
        MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.tutorialVideo, message);
    }

    public void scanWithAPhoneButtonPressed() {
        final String functionName = "scanWithAPhone";
        ContainerMessage message = new TutorialVideoContainerMessage(functionName);
        MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.tutorialVideo, message);
    }

    public void scanWithATabletButtonPressed() {
        final String functionName = "scanWithATablet";
        ContainerMessage message = new TutorialVideoContainerMessage(functionName);
        MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.tutorialVideo, message);
    }

    public void alwaysShowPressed(boolean value) {
        MainActivity.globalResources.settingService.setAlwaysShowTutorialVideo(value);
    }

    /**
     * Despite the Pressed suffix, these getters are not click handlers. HelpDisplayer reads them
     * once in afterViewSet to fill its text views, and buildCameraRegistrationURL reads the device
     * name and id again on each link tap.
     */
    public String getB3DAppVersionPressed() {
        return MainActivity.globalResources.settingService.getB3DAppVersion();
    }

    public String getB3DServiceAppVersionPressed() {
        return MainActivity.globalResources.activityWrapperService.getInstalledAppVersion(ActivityWrapperService.AppID.TALTEREL_SERVICE);
    }

    public String getDeviceIdPressed() {
        return MainActivity.globalResources.depthCameraService.getDeviceId();
    }

    public String getDeviceNamePressed() { return MainActivity.globalResources.depthCameraService.getDeviceName(); }

    /**
     * Opens the address built by HelpDisplayer, which already carries the device name and serial
     * as query parameters.
     */
    public void registerCameraClicked(Uri registerCameraURL) {
        MainActivity.globalResources.activityWrapperService.goToLink(registerCameraURL);
    }
}
