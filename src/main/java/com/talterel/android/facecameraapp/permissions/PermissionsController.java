/*
 * Asks the shared permissionsService to check for permissions and request them. When it reports
 * them granted, the activity switches to the splash screen container. The same check runs when the
 * view is set and again on every button retry.
 */
package com.talterel.android.facecameraapp.permissions;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.globalresources.PermissionsService;

public class PermissionsController {

    public PermissionsController() {
    }

    public void afterViewSet() {
        checkPermissions();
    }

    public void checkPermissions() {
        MainActivity.globalResources.permissionsService.checkAndRequestPermissions(new PermissionsService.PermissionsGrantedCallback() {
            @Override
            public void onPermissionsGranted() {
                MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.splashScreen);
            }
        });
    }
}
