/*
 * Wires the model viewer together. The constructor casts the incoming message to
 * ModelViewerContainerMessage and builds the controller and displayer from it. afterViewSet passes
 * the message path to the displayer, runs the displayer's setup, then loads the head mesh into it
 * and logs how long that load took. The lifecycle callbacks do nothing.
 */
package com.talterel.android.facecameraapp.modelviewer;

import com.talterel.android.facecameraapp.Container;
import com.talterel.android.facecameraapp.ContainerMessage;
import com.talterel.android.facecameraapp.globalresources.MyLog;

/**
 * The ModelViewerContainer serves as the wrapper of all objects living inside of it. It calls their methods when a need arises.
 */

public class ModelViewerContainer  implements Container {

    ModelViewerController controller;
    ModelViewerDisplayer displayer;
    ModelViewerContainerMessage message;

    public ModelViewerContainer(ContainerMessage containerMessage) {
        // The cast throws ClassCastException if a different ContainerMessage type is passed.
        this.message = (ModelViewerContainerMessage)containerMessage;
        if (message.headMesh == null) {
            MyLog.error("head mesh is null");
        }
        controller = new ModelViewerController(message);
        displayer = new ModelViewerDisplayer(controller);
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
        String sessionDirectory = message.getContainerMessage();
        displayer.setDataSetPath(sessionDirectory);

        displayer.afterViewSet();

        long startTime = System.nanoTime();
        if (message.headMesh == null) {
            MyLog.error("head mesh is null");
        }
        displayer.loadHeadModel(message.headMesh);
        long endTime = System.nanoTime();

        long methodDuration = endTime - startTime;
        // Nanoseconds are divided by 1e9 to give seconds, so 2,500,000,000 ns is logged as 2.5.
        MyLog.error("loadHeadModel takes "+ Double.toString(methodDuration/1e9) + " seconds");
    }
}
