/*
 * Wires the tutorial screen by creating the controller and a displayer bound to it. It takes the
 * layout from the displayer and lets only the displayer act once the view is set; pause, resume
 * and exit do nothing.
 */
package com.talterel.android.facecameraapp.tutorial;

import com.talterel.android.facecameraapp.Container;

public class TutorialContainer implements Container {

    TutorialController controller;
    TutorialDisplayer displayer;

    public TutorialContainer() {
        controller = new TutorialController();
        displayer = new TutorialDisplayer(controller);
    }

    @Override
    public int getLayoutResID() {
        return displayer.getResID();
    }

    @Override
    public void afterViewSet() {
        displayer.afterViewSet();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onExit() {

    }

}
