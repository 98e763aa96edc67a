/*
 * Turns tutorial screen actions into app-wide effects through the shared
 * MainActivity.globalResources services. Both navigation handlers call updateSettingInfo before
 * switching containers: back returns to help, while scan face first sets the user goal to
 * TRACK_FACE and then opens the head scanner. The checkbox handler only stores the always-show
 * preference.
 */
package com.talterel.android.facecameraapp.tutorialvideo;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.globalresources.SessionManagerService;

public class TutorialVideoController
{

    public void backButtonPressed() {
        MainActivity.globalResources.settingService.updateSettingInfo();
        MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.help);
    }

    public void scanFaceButtonPressed() {
        MainActivity.globalResources.settingService.updateSettingInfo();
        MainActivity.globalResources.sessionManagerService.setCurrentUserGoal(SessionManagerService.UserGoal.TRACK_FACE);
        MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.headScanner);
    }

    public void alwaysShowPressed(boolean newAlwaysShowValue) {
        MainActivity.globalResources.settingService.setAlwaysShowTutorialVideo(newAlwaysShowValue);
    }

}
