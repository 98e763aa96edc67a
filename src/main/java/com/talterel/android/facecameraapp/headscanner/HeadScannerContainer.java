/*
 * Builds the head-scanner screen by wiring one shared SessionManagerData into a controller and a
 * displayer, and hands that data object to the session manager service. Depth-camera states are
 * passed to both the displayer and the session manager. Device-camera states are passed only to
 * the session manager. The inScanPage flag on the shared data follows the page lifecycle. It is
 * set in afterViewSet and onResume and cleared in onExit and onPause, while pause and resume are
 * passed on to the controller first and then the displayer.
 */
package com.talterel.android.facecameraapp.headscanner;

import com.talterel.android.facecameraapp.Container;
import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.globalresources.DepthCameraService;
import com.talterel.android.facecameraapp.globalresources.DeviceCameraService;
import com.talterel.android.facecameraapp.globalresources.SessionManagerData;
import com.talterel.android.library.DepthCameraError;
import com.talterel.android.library.DepthCameraState;
import com.talterel.android.library.DeviceCameraError;
import com.talterel.android.library.DeviceCameraState;

public class HeadScannerContainer implements Container{

    // For storing probably helpful data
    SessionManagerData data = new SessionManagerData();
    // Event handler
    HeadScannerContainerController controller;
    // View stuffs
    HeadScannerContainerDisplayer displayer;

    public HeadScannerContainer(){
        // Connect data/controller/displayer objects
        MainActivity.globalResources.sessionManagerService.setSessionManagerData(data);
        controller = new HeadScannerContainerController(data);
        displayer = new HeadScannerContainerDisplayer(controller, data);
        // The displayer is built with the controller, so the controller gets its displayer through
        // this setter afterwards; its session listener calls into the displayer, so this must
        // happen before controller.afterViewSet.
        controller.setDisplayer(displayer);
    }

    public int getLayoutResID(){
        return displayer.getLayoutResID();
    }

    // setContentView(displayer.getLayoutResID()) should already have been called in MainActivity before running this
    public void afterViewSet(){

        // Get updates from DepthCameraService
        MainActivity.globalResources.depthCameraService.setDepthCameraUpdateListener(new DepthCameraService.DepthCameraUpdateListener() {
            @Override
            public void onUpdate(DepthCameraState depthCameraState) {
                // The displayer is drawn first, then the same state goes to the session manager,
                // so both see every depth frame in that order.
                displayer.displayDepthCamera(depthCameraState);
                MainActivity.globalResources.sessionManagerService.onDepthCameraUpdate(depthCameraState);

            }

            @Override
            public void onError(DepthCameraError depthCameraError) {
                displayer.displayDepthCameraError(depthCameraError);
                MainActivity.globalResources.sessionManagerService.onDepthCameraError(depthCameraError);

            }
        });

        // Get updates from DeviceCameraService
        MainActivity.globalResources.deviceCameraService.setDeviceCameraUpdateListener(new DeviceCameraService.DeviceCameraUpdateListener() {
            @Override
            public void onUpdate(DeviceCameraState deviceCameraState) {
                // Device-camera states are not displayed here; only the session manager receives
                // them.
                MainActivity.globalResources.sessionManagerService.onDeviceCameraUpdate(deviceCameraState);

            }

            @Override
            public void onError(DeviceCameraError deviceCameraError) {

            }
        });


        // The flag is raised before either part starts, and the displayer starts before the
        // controller, whose afterViewSet registers the session listener that calls into the
        // displayer.
        data.inScanPage = true;
        displayer.afterViewSet();
        controller.afterViewSet();
    }

    public void onExit(){
        data.inScanPage = false;

        // Unregister the callback when leaving scanner page
        MainActivity.globalResources.depthCameraService.setDepthCameraUpdateListener(null);
    }

    public void onPause(){
        data.inScanPage = false;
        // Pausing resets dotDownCounter to zero, and onResume does not restore it, so the count
        // starts over after every pause.
        data.dotDownCounter = 0;

        controller.onPause();
        displayer.onPause();
    }

    public void onResume(){
        data.inScanPage = true;

        controller.onResume();
        displayer.onResume();

    }

}
