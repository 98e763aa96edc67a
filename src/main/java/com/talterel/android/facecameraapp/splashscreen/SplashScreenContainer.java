/*
 * Wires the splash screen by building one controller and a displayer bound to it, and reports the
 * displayer's layout. On afterViewSet it runs the controller's startup before the displayer's
 * popup; pause, resume and exit do nothing.
 */
package com.talterel.android.facecameraapp.splashscreen;

import com.talterel.android.facecameraapp.Container;

public class SplashScreenContainer implements Container {

    SplashScreenController controller;
    SplashScreenDisplayer displayer;

    public SplashScreenContainer() {
        controller = new SplashScreenController();
        displayer = new SplashScreenDisplayer(controller);
    }

    @Override
    public int getLayoutResID() {
        return displayer.getLayoutResID();
    }

    @Override
    public void afterViewSet() {
        controller.afterViewSet();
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
