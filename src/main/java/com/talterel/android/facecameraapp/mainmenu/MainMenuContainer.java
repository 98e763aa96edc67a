package com.talterel.android.facecameraapp.mainmenu;

import com.talterel.android.facecameraapp.Container;

/**
 * The MainMenuContainer serves as the wrapper of all objects living inside of it. It calls their methods when a need arises.
 */

public class MainMenuContainer implements Container {

    MainMenuController controller;
    MainMenuDisplayer displayer;


    /**
     * The displayer keeps a reference to the controller, so the controller is built first.
     */
    public MainMenuContainer() {
        controller = new MainMenuController();
        displayer = new MainMenuDisplayer(controller);
    }
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onExit() {

    }

    @Override
    public int getLayoutResID() {
        return displayer.getLayoutResID();
    }

    @Override
    public void afterViewSet() {
        // The displayer wires its buttons before the controller clears the session listener.
        displayer.afterViewSet();
        controller.afterViewSet();
    }



}
