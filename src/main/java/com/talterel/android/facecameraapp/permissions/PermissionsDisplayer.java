/*
 * Supplies the permissions layout. After that layout is set, it looks up the grant button and
 * sends every click to the shared controller's checkPermissions, so each click starts another
 * check and request.
 */
package com.talterel.android.facecameraapp.permissions;

import android.view.View;
import android.widget.Button;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;

public class PermissionsDisplayer {
    PermissionsController controller;

    public PermissionsDisplayer(PermissionsController controller) {
        // This is the same controller instance the container holds, so button clicks and the first
        // check share it.
        this.controller = controller;
    }

    public int getLayoutResID() {
        return R.layout.permissions;
    }

    public void afterViewSet() {
        Button grantPermissionButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.grantPermissionButton);
        grantPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.checkPermissions();
            }
        });
    }

}
