/*
 * Pairs a HelpController with a HelpDisplayer that forwards clicks to it, taking the layout id and
 * post-inflation setup from the displayer, while resume, pause and exit do nothing.
 */
package com.talterel.android.facecameraapp.help;

import com.talterel.android.facecameraapp.Container;

public class HelpContainer implements Container {

    HelpController controller;
    HelpDisplayer displayer;

    public HelpContainer() {
        controller = new HelpController();
        displayer = new HelpDisplayer(controller);
    }

    public int getLayoutResID() {
        return displayer.getLayoutResID();
    }

    public void afterViewSet() {
        displayer.afterViewSet();
    }

    public void onResume() {
    }

    public void onPause() {
    }
    public void onExit() {
    }
}
