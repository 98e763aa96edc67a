/*
 * Container for the permission step. It builds one controller and hands that same instance to the
 * displayer. On afterViewSet it wires the grant button first, then has the controller run its
 * first permission check.
 */
package com.talterel.android.facecameraapp.permissions;

import com.talterel.android.facecameraapp.Container;

public class PermissionsContainer implements Container {
    PermissionsController controller = new PermissionsController();
    PermissionsDisplayer displayer = new PermissionsDisplayer(controller);

    @Override
    public int getLayoutResID() {
        return displayer.getLayoutResID();
    }

    @Override
    public void afterViewSet() {
        // The button is wired before the first check runs, so a retry is possible as soon as that
        // check starts.
        displayer.afterViewSet();
        controller.afterViewSet();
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
