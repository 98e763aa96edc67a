/*
 * Puts the tutorial video screen into the app's container framework by building a controller and a
 * displayer bound to it. Layout and post-inflation setup go to the displayer, and the pause,
 * resume and exit hooks do nothing.
 */
package com.talterel.android.facecameraapp.tutorialvideo;

import com.talterel.android.facecameraapp.Container;
import com.talterel.android.facecameraapp.ContainerMessage;

public class TutorialVideoContainer implements Container {

    TutorialVideoDisplayer displayer;
    TutorialVideoController controller;
    TutorialVideoContainerMessage message;

    public TutorialVideoContainer(ContainerMessage msg) {
        controller = new TutorialVideoController();
        displayer = new TutorialVideoDisplayer(controller);
        // The cast fails for any other ContainerMessage type, and null passes through; the
        // displayer plays from the start when it gets null.
        message = (TutorialVideoContainerMessage)msg;
    }

    public int getLayoutResID() {
        return displayer.getResID();
    }

    public void afterViewSet() {
        displayer.afterViewSet(message);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onExit() {
    }

}
