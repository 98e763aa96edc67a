/*
 * Turns main-menu actions into calls on the shared services reached through
 * MainActivity.globalResources: most button presses ask the activity wrapper to switch to another
 * container, and readSettingPressed asks the setting service to read the user settings file.
 * MainMenuDisplayer calls readSettingPressed when its view is set and forwards each button click
 * here.
 */
package com.talterel.android.facecameraapp.mainmenu;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.globalresources.SessionManagerService;

/**
 * The frontend of the view holds this class and calls methods from this class in response to user events. (such as button clicks)
 */

public class MainMenuController {

    public void afterViewSet() {
        // MainMenuContainer calls this after the displayer has wired its buttons; the null
        // argument leaves the session manager with no listener while the menu is shown.
        MainActivity.globalResources.sessionManagerService.setSessionManagerServiceListener(null);
    }

    public void readSettingPressed() {
        MainActivity.globalResources.settingService.readUserSettingsYmlFile();

    }
    public void headBrowserButtonPressed() {
        MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.headBrowser);
    }

    public void headScannerButtonPressed() {
        // The goal is stored before the container switch, so it is already set by the time
        // switchContainers runs.
        MainActivity.globalResources.sessionManagerService.setCurrentUserGoal(SessionManagerService.UserGoal.TRACK_FACE);
        MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.headScanner);
    }

    public void settingButtonPressed() {
        MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.setting);
    }

    public void helpButtonPressed() {
        MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.help);
    }
}
