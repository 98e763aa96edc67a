/*
 * Pairs an InstallServiceController with an InstallServiceDisplayer. Unlike the help screen,
 * onResume is forwarded, so each return to the app rechecks the service install and may leave this
 * screen. Pause and exit do nothing.
 */
package com.talterel.android.facecameraapp.installservice;

import com.talterel.android.facecameraapp.Container;

public class InstallServiceContainer implements Container {

    InstallServiceController controller;
    InstallServiceDisplayer displayer;

    public InstallServiceContainer() {
        controller = new InstallServiceController();
        displayer = new InstallServiceDisplayer(controller);
    }

    public int getLayoutResID() {
        return displayer.getLayoutResID();
    }

    public void afterViewSet() { displayer.afterViewSet(); }

    public void onResume() {
        displayer.onResume();
    }
    public void onPause() {
    }

    public void onExit() {
    }
}
