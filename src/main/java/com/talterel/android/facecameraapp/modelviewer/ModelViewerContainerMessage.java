/*
 * Carries a path and, optionally, an in-memory HeadMesh to the model viewer; getContainerMessage
 * and setContainerMessage read and write the path.
 */
package com.talterel.android.facecameraapp.modelviewer;

import com.talterel.android.facecameraapp.ContainerMessage;
import com.talterel.android.library.HeadMesh;

/**
 * the data type used to transfer data between different containers
 */

public class ModelViewerContainerMessage implements ContainerMessage {

    String modelPath;
    HeadMesh headMesh;

    /**
     * With this constructor headMesh stays null, which ModelViewerContainer logs as an error.
     */
    public ModelViewerContainerMessage(String path) {
        this.modelPath = path;
    }

    public ModelViewerContainerMessage(String path, HeadMesh headMesh) {
        this.modelPath = path;
        this.headMesh = headMesh;
    }

    @Override
    public String getContainerMessage() {
        return modelPath;
    }

    @Override
    public void setContainerMessage(String message) {
        this.modelPath = message;
    }
}
