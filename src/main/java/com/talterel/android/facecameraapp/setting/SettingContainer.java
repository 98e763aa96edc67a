/*
 * Setting screen container. It builds the controller first and passes it to the displayer. When
 * the layout is set, the displayer wires the screen's views. On each resume, the logout button's
 * enabled state is refreshed from the current login status.
 */
package com.talterel.android.facecameraapp.setting;

import com.talterel.android.facecameraapp.Container;

/**
 * Setting screen
 */
public class SettingContainer implements Container {

    SettingController controller;
    SettingDisplayer displayer;

    public SettingContainer() {
        // The controller must exist before the displayer, because the displayer keeps it for all
        // its listeners.
        controller = new SettingController();
        displayer = new SettingDisplayer(controller);
    }

    @Override
    public int getLayoutResID() {
        return displayer.getLayoutResID();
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
        displayer.setLogoutEnabled();
    }

    @Override
    public void onExit() {

    }
}
