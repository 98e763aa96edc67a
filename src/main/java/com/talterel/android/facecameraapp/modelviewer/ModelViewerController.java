/*
 * Handles model viewer actions around a head mesh. On a background thread it exports and releases
 * the mesh handed over in the message. For resolution changes and format exports, it reads the
 * saved head3d.b3d from the message path into loadedHeadMesh the first time one is needed.
 * loadedHeadMesh is shared state: readB3DFile and setResolution fill it, export3DFile needs it set
 * beforehand, and backButtonPressed disposes it before returning to the head browser. readInfo
 * reads a name, an email and a Sketchfab URL from Info.yml in the same directory.
 */
package com.talterel.android.facecameraapp.modelviewer;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;
import com.talterel.android.facecameraapp.globalresources.MyLog;
import com.talterel.android.library.HeadMesh;
import com.talterel.android.library.HeadProcessorSessionDataError;
import com.talterel.android.library.HeadProcessorSettings;

import java.io.File;
import java.util.Map;

/**
 * The frontend of the view holds this class and calls methods from this class in response to user events. (such as button clicks)
 */

public class ModelViewerController {

    /**
     * The path from message.getContainerMessage() serves as the session directory for reading,
     * exporting and Info.yml.
     */
    ModelViewerContainerMessage message;
    /**
     * Null until readB3DFile or setResolution runs; while it is null, export3DFile only logs an
     * error.
     */
    HeadMesh loadedHeadMesh;

    public ModelViewerController(ModelViewerContainerMessage containerMessage) {
        this.message = containerMessage;
        MyLog.log(message.getContainerMessage());
    }


    public void afterViewSet() {
        //open a thread export current session
        new Thread(new Runnable(){
            @Override
            public void run() {
                String sessionDirectory = message.getContainerMessage();
                HeadMesh headMeshInMemory = message.headMesh;
                if (headMeshInMemory != null) {
                    // Export comes before dispose because it still reads the mesh; the upload
                    // starts only after the export call has returned.
                    MainActivity.globalResources.sessionManagerService.export(sessionDirectory, headMeshInMemory);
                    headMeshInMemory.dispose();
                    message.headMesh.dispose();
                    MyLog.log("headmesh in memory dispose");
                    MainActivity.globalResources.sessionManagerService.uploadToNetworkDrive();
                } else {
                    MyLog.error("headmesh is null");
                }
            }
        }).start();

    }

    public void backButtonPressed() {

        // Only a mesh read through readB3DFile is disposed here; the message's mesh is handled by
        // the thread started in afterViewSet.
        if (loadedHeadMesh != null) {
            loadedHeadMesh.dispose();
            MyLog.log("headmesh read dispose");
        }

        MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.headBrowser);


    }

    void uploadToSketchfabPressed(String infoFilePath) {
        MainActivity.globalResources.sketchfabService.startBackgroundService("upload", infoFilePath, "");
    }
	
	
    public HeadMesh readB3DFile(File b3DFile) {
        MyLog.log("Test headMesh.read");
        HeadMesh headMeshTemp = new HeadMesh();
        // Assigned before reading, so loadedHeadMesh is set even when the read fails, and
        // backButtonPressed will still dispose it.
        loadedHeadMesh = headMeshTemp;

        HeadProcessorSessionDataError error = headMeshTemp.read(b3DFile.getAbsolutePath());
        // A read error only shows a toast; the mesh object is still returned and kept.
        if (!error.errorCode.equals(HeadProcessorSessionDataError.ErrorCode.B3D_NO_ERROR)) {
            MainActivity.globalResources.popupService.createToast("Failed to read Head Mesh.");
        }
        return headMeshTemp;
    }
	
	
    public void setResolution(HeadProcessorSettings.MeshResolution resolution) {
        // The file name is fixed: for a message path sessionDir, this reads sessionDir/head3d.b3d.
        File b3dFile = new File(message.getContainerMessage(), "head3d.b3d");

        // The file is read only the first time; later calls reuse the loaded mesh and only change
        // its resolution.
        if (loadedHeadMesh == null) {
            loadedHeadMesh = readB3DFile(b3dFile);
        }

        loadedHeadMesh.setMeshResolution(resolution);
    }
	
    /**
     * Exports the loaded head mesh into the output folder in the given format (.stl, .zip or .ply.zip),
     * unless the file already exists there.
     */
    public void export3DFile(String outputFolderPath, String format) {
		
        if (loadedHeadMesh == null) {
            MyLog.error("HeadMeshRead is null");
        } else {

            File outputFolder = new File(outputFolderPath);
            if(!outputFolder.exists()) {
                outputFolder.mkdirs();
            }
            MyLog.log("export head3d in format: " + format);

            // Format matching ignores case, so ".STL" and ".stl" both select head3d.stl; each
            // branch skips the export when the target file already exists, so an earlier export is
            // left in place.
            if (format.toLowerCase().equals(".stl")) {
                File stlFile = new File(outputFolderPath, "head3d.stl");
                if(!stlFile.exists()) {
                    MainActivity.globalResources.popupService.createToast(MainActivity.globalResources.activityWrapperService.getString(R.string.exporting));

                    // The timing covers only exportMesh, not the toast, and is logged in seconds.
                    long startTime = System.nanoTime();
                    loadedHeadMesh.exportMesh(outputFolderPath, "head3d.stl");
                    long endTime = System.nanoTime();
                    long methodDuration = endTime - startTime;
                    MyLog.log("output stl takes "+ Double.toString(methodDuration/1e9) + " seconds");
                }

            } else if (format.toLowerCase().equals(".zip")) {
                File zipFile = new File(outputFolderPath, "head3d.zip");
                if (!zipFile.exists()) {
                    MainActivity.globalResources.popupService.createToast(MainActivity.globalResources.activityWrapperService.getString(R.string.exporting));

                    long startTime = System.nanoTime();
                    loadedHeadMesh.exportMesh(outputFolderPath, "head3d.zip");
                    long endTime = System.nanoTime();
                    long methodDuration = endTime - startTime;
                    MyLog.log("output zip takes "+ Double.toString(methodDuration/1e9) + " seconds");
                }

            } else if (format.toLowerCase().equals(".ply.zip")) {
                File plyFile = new File(outputFolderPath, "head3d.ply.zip");
                if (!plyFile.exists()) {
                    MainActivity.globalResources.popupService.createToast(MainActivity.globalResources.activityWrapperService.getString(R.string.exporting));

                    long startTime = System.nanoTime();
                    loadedHeadMesh.exportMesh(outputFolderPath, "head3d.ply.zip");
                    long endTime = System.nanoTime();
                    long methodDuration = endTime - startTime;
                    MyLog.log("output ply takes "+ Double.toString(methodDuration/1e9) + " seconds");
                }


            } else {
                // An unsupported format is only logged; the "output done" line below is still
                // written.
                MyLog.error("Format " + format + " is not supported.");
            }
            MyLog.log("head mesh output done");
        }
    }

    public String[] readInfo() {
        String infoFilePath = message.getContainerMessage();
        MyLog.error("infoFilePath: "+infoFilePath);

        // Info.yml sits directly in the message path, for example sessionDir/Info.yml.
        File infoFile = new File(infoFilePath + "/Info.yml");
        Map<String, Object> values = null;
        if (infoFile.exists()) {
            values = MainActivity.globalResources.diskService.readYmlFile(infoFile);
        }

        // These empty defaults are returned when the file is missing, when readYmlFile returns
        // null, or when a key is absent.
        String name = "";
        String email = "";
        String sketchfabUrl = "";

        if (values != null) {
            // Matching values are cast to String; any other key is only logged.
            for (String key: values.keySet()) {
                if (key.equals("name")) {
                    name = (String)values.get(key);
                } else if (key.equals("email")) {
                    email = (String)values.get(key);
                } else if (key.equals("sketchfabUrl")) {
                    sketchfabUrl = (String)values.get(key);
                } else {
                    MyLog.error("unrecognized key: " + key);
                }
            }
        }
        // The order is fixed: index 0 is the name, 1 the email, 2 the Sketchfab URL.
        return new String[] {name, email, sketchfabUrl};
    }
}
