/*
 * Handles the install-service screen. It checks whether the service app is installed at the
 * required version string, sends the user to a store page or to the forum, and leaves the screen
 * once the check passes. All work goes through the shared services in
 * MainActivity.globalResources.
 */
package com.talterel.android.facecameraapp.installservice;

import android.content.ActivityNotFoundException;
import android.net.Uri;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.globalresources.ActivityWrapperService;
import com.talterel.android.facecameraapp.globalresources.MyLog;

public class InstallServiceController {

    public void backButtonPressed() {
        MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.mainMenu);
    }

    /**
     * Acts only when the version check fails. It logs, then tries the market: scheme, and falls
     * back to the web testing page if goToLink throws ActivityNotFoundException, as happens when
     * no app handles that scheme.
     */
    public void googlePlayStoreClicked() {
        ActivityWrapperService.AppID serviceAppID = ActivityWrapperService.AppID.TALTEREL_SERVICE;
        if (!MainActivity.globalResources.activityWrapperService.checkIfAppInstalledWithCorrectVersion(serviceAppID, "2.0.0.a")) {
            MyLog.error(serviceAppID.toString() + " is not currently installed.");
            try {
                MainActivity.globalResources.activityWrapperService.goToLink(Uri.parse("market://details?id=" + serviceAppID.toString()));
            } catch (ActivityNotFoundException anfe) {
                MainActivity.globalResources.activityWrapperService.goToLink(Uri.parse("https://play.google.com/apps/testing/" + serviceAppID.toString()));
            }
        }
    }

    public void goToForumClicked() {
        MainActivity.globalResources.activityWrapperService.goToForum();
    }

    /**
     * Does nothing while the check fails, so the screen stays up. Once the check passes, the
     * always-show setting picks the tutorial video container over the main menu.
     */
    public void serviceInstalledBackToMainMenu() {
        ActivityWrapperService.AppID serviceAppID = ActivityWrapperService.AppID.TALTEREL_SERVICE;
        if (MainActivity.globalResources.activityWrapperService.checkIfAppInstalledWithCorrectVersion(serviceAppID, "2.0.0.a")) {
            if (MainActivity.globalResources.settingService.getAlwaysShowTutorialVideo()) {
                MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.tutorialVideo);
            } else {
                MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.mainMenu);
            }
        }
    }
}
