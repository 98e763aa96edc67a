/*
 * Handles tutorial actions; the back button returns to the help container through the shared
 * activity wrapper.
 */
package com.talterel.android.facecameraapp.tutorial;

import com.talterel.android.facecameraapp.MainActivity;

public class TutorialController {

    public void backButtonPressed() {
        MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.help);
    }

}
