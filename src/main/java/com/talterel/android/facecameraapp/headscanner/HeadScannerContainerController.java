/*
 * Turns button presses on the head-scanner page into session manager calls and passes session
 * manager callbacks on to the displayer. It shares a SessionManagerData object with the container
 * and displayer, which carries the session ID, renamed folder name, user name and processed mesh
 * between steps. afterViewSet registers the listener, resets the scan state and runs one update.
 * When processing is done, the mesh is written to disk, the goal becomes SIMPLIFY_MESH_DONE and
 * the folder is renamed. The info buttons then move to the 3D viewer using that renamed folder.
 * setDisplayer must be called before afterViewSet, since every callback uses the displayer.
 */
package com.talterel.android.facecameraapp.headscanner;

import com.talterel.android.facecameraapp.ContainerMessage;
import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.globalresources.GlobalResources;
import com.talterel.android.facecameraapp.globalresources.MyLog;
import com.talterel.android.facecameraapp.globalresources.SessionManagerData;
import com.talterel.android.facecameraapp.globalresources.SessionManagerService;
import com.talterel.android.facecameraapp.globalresources.SettingService;
import com.talterel.android.facecameraapp.modelviewer.ModelViewerContainerMessage;
import com.talterel.android.library.HeadMesh;
import com.talterel.android.library.HeadProcessorError;
import com.talterel.android.library.HeadProcessorSessionData;
import com.talterel.android.library.HeadProcessorState;
import com.talterel.android.library.HeadScannerError;
import com.talterel.android.library.HeadScannerState;

import java.util.HashMap;
import java.util.Map;

public class HeadScannerContainerController {

    private HeadScannerContainerDisplayer displayer;
    private SessionManagerData sessionManagerData;


    public HeadScannerContainerController(SessionManagerData data){
        sessionManagerData = data;
    }

    void onPause(){
        MainActivity.globalResources.sessionManagerService.onPause();
    }

    void onResume(){
        MyLog.log("onResume");

        // A goal outside these four is replaced with TRACK_FACE on resume; for example
        // CLOSE_SESSION becomes TRACK_FACE, while PROCESSING_DATA is kept so a running job is not
        // restarted.
        if(!MainActivity.globalResources.sessionManagerService.getCurrentUserGoal().equals(SessionManagerService.UserGoal.WAITING_FOR_USER_START) &&
                !MainActivity.globalResources.sessionManagerService.getCurrentUserGoal().equals(SessionManagerService.UserGoal.PROCESS_DATA) &&
                !MainActivity.globalResources.sessionManagerService.getCurrentUserGoal().equals(SessionManagerService.UserGoal.PROCESSING_DATA) &&
                !MainActivity.globalResources.sessionManagerService.getCurrentUserGoal().equals(SessionManagerService.UserGoal.SIMPLIFY_MESH_DONE)){
            MainActivity.globalResources.sessionManagerService.setCurrentUserGoal(SessionManagerService.UserGoal.TRACK_FACE);

        }

        MainActivity.globalResources.sessionManagerService.onResume();
    }


    // Displayer instance
    public void setDisplayer(HeadScannerContainerDisplayer instance){
        displayer = instance;
    }

    public void afterViewSet(){
        MainActivity.globalResources.sessionManagerService.setSessionManagerServiceListener(new SessionManagerService.SessionManagerServiceListener() {
            @Override
            public void onHeadScannerUpdate(HeadScannerState headScannerState) {
                displayer.displayHeadScanner(headScannerState);
            }

            @Override
            public void onHeadScannerError(HeadScannerError headScannerError) {
                displayer.displayHeadScannerError(headScannerError);
            }

            @Override
            public void onHeadProcessorUpdate(HeadProcessorState headProcessorState) {
                displayer.displayHeadProcessor(headProcessorState);
            }

            @Override
            public void onHeadProcessorError(HeadProcessorError headProcessorError) {
                displayer.displayHeadProcessorError(headProcessorError);
            }

            @Override
            public void onProcessingDone() {
                // A missing session or mesh sends the user back to the main menu. Otherwise the
                // steps run in order: save the mesh file, set the goal, rename the folder, update
                // and redraw.
                HeadProcessorSessionData sessionData = MainActivity.globalResources.headProcessorService.getHeadProcessorSessionData();

                if(sessionData==null || sessionData.getHeadMesh()==null){
                    MyLog.error("Head Mesh is null");

                    switchToMainMenu();

                }
                else{
                    // Get correct resolution for model before displaying or saving to disk
                    sessionData.getHeadMesh().setMeshResolution(MainActivity.globalResources.settingService.getHighestResolution());

                    // Stored on the shared data so the save step below and switchTo3DViewer read
                    // the same session object.
                    sessionManagerData.headProcessorSessionData = sessionData;

                    // Save b3d file, on this thread, so it is in the folder before the rename below
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Get model location
                            String outputFolderFullPath = GlobalResources.outputFolder.getAbsolutePath() + "/" + sessionManagerData.sessionID;

                            // Get head mesh location
                            HeadMesh headMeshInMemory = sessionManagerData.headProcessorSessionData.getHeadMesh();

                            // The file is written into the folder named by sessionID, before the
                            // rename below changes it.
                            if(headMeshInMemory != null) {
                                // Save head mesh
                                MainActivity.globalResources.sessionManagerService.writeB3DFile(outputFolderFullPath, headMeshInMemory);
                            }
                            else{
                                MyLog.error("headMeshInMemory is null");
                            }
                        }
                    })).run();



                    // List of triangle indices
                    sessionManagerData.headProcessorSessionData.getHeadMesh().getMeshPolys();

                    // Calling run() on a Thread runs the Runnable in the caller, so the write
                    // above has finished here. The goal is set before the rename and update so
                    // update sees SIMPLIFY_MESH_DONE, which the info buttons also require.
                    MainActivity.globalResources.sessionManagerService.setCurrentUserGoal(SessionManagerService.UserGoal.SIMPLIFY_MESH_DONE);

                    // rename the sessions folder
                    MainActivity.globalResources.sessionManagerService.renameOutputFolderName();

                    // Finish any pending session manager service stuff
                    MainActivity.globalResources.sessionManagerService.update();

                    // Update display
                    displayer.updateDisplay();
                }
            }
        });

        // Clears any earlier scan state before the first update, so each entry to the page starts
        // a new scan.
        MainActivity.globalResources.sessionManagerService.resetNewScanState();
        MainActivity.globalResources.sessionManagerService.update();


    }

    void scanningModeChanged(SettingService.ScanningMode choice){
        // Update state stuff
        MainActivity.globalResources.settingService.setScanningMode(choice);

        // The chosen mode is stored first, then the setting info is refreshed so it reflects the
        // new mode.
        MainActivity.globalResources.settingService.updateSettingInfo();


    }

    public void startCaptureButtonPressed(){

        MainActivity.globalResources.sessionManagerService.startCapture();

    }



    public void backButtonPressed(){
        // The goal is set and update runs so the session manager acts on CLOSE_SESSION before the
        // container switch leaves this page; the switch is called directly here rather than posted
        // to the UI thread.
        MainActivity.globalResources.sessionManagerService.setCurrentUserGoal(SessionManagerService.UserGoal.CLOSE_SESSION);

        MainActivity.globalResources.sessionManagerService.update();

        MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.mainMenu);
    }

    /**
     * Info.yml is written with keys "name" and "email", the same keys UserInfoForm.getPreviousInfo
     * reads back. It goes into the folder named by sessionID, not the renamed folder name.
     */
    public void saveEmailAndNameButtonPressed(String email, String name){
        Map<String, Object> infoData = new HashMap<>();

        sessionManagerData.userName = name;
        infoData.put("name", name);

        infoData.put("email", email);

        String infoPath = GlobalResources.outputFolder.getAbsolutePath() + "/" + sessionManagerData.sessionID;
        MainActivity.globalResources.diskService.writeYmlFile(infoPath, "Info.yml", infoData);
    }

    /**
     * Cancel overwrites Info.yml with empty name and email. It moves on only if the processor is
     * INACTIVE, the info layout is hidden and the goal is SIMPLIFY_MESH_DONE; otherwise the press
     * has no further effect.
     */
    public void cancelInfoButtonPressed(HeadProcessorState headProcessorState){
        saveEmailAndNameButtonPressed("", "");

        // Test for one last condition before switching: since there's nothing involving the info-entry layout after, need to make sure not already switched
        if (headProcessorState.getStateType()== HeadProcessorState.StateType.INACTIVE && !(sessionManagerData.userInfoLayoutVisible) && MainActivity.globalResources.sessionManagerService.getCurrentUserGoal().equals(SessionManagerService.UserGoal.SIMPLIFY_MESH_DONE))
            switchTo3DViewer();
    }

    /**
     * Unlike cancel, this writes nothing itself and only applies the same three-part check before
     * switching.
     */
    public void saveInfoButtonPressed(HeadProcessorState headProcessorState){
        // The invisible buttons could still be pressed and need to disable them
        if (headProcessorState.getStateType()== HeadProcessorState.StateType.INACTIVE && !(sessionManagerData.userInfoLayoutVisible) && MainActivity.globalResources.sessionManagerService.getCurrentUserGoal().equals(SessionManagerService.UserGoal.SIMPLIFY_MESH_DONE))
            switchTo3DViewer();

    }

    /**
     * The listener is cleared first so no later session callbacks reach this page's displayer. The
     * switch is posted with runOnUiThread because this runs from the onProcessingDone callback.
     */
    private void switchToMainMenu(){

        // Remove callback; switching back to main menu even though head mesh is null somehow
        MainActivity.globalResources.sessionManagerService.setSessionManagerServiceListener(null);

        // Move to mainMenu container
        MainActivity.globalResources.activityWrapperService.runOnUiThread(new Runnable() {
            public void run()
            {
                MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.mainMenu);
            }
        });

    }

    /**
     * The viewer is pointed at renamedOutputFolderName, the folder after the rename in
     * onProcessingDone, not at the sessionID folder.
     */
    public void switchTo3DViewer(){

        // Remove callback; leaving to 3dviewer container
        MainActivity.globalResources.sessionManagerService.setSessionManagerServiceListener(null);

        // Move to 3dviewer
        MainActivity.globalResources.activityWrapperService.runOnUiThread(new Runnable() {
            public void run()
            {
                // Get model location
                String outputFolderFullPath = GlobalResources.outputFolder.getAbsolutePath() + "/" + sessionManagerData.renamedOutputFolderName;
                ContainerMessage containerMessage;
                // With no session data, only an error is logged and the container is not switched.
                if(sessionManagerData.headProcessorSessionData==null){
                    MyLog.error("sessionManagerData.headProcessorSessionData is null");
                }
                else {
                    containerMessage = new ModelViewerContainerMessage(outputFolderFullPath, sessionManagerData.headProcessorSessionData.getHeadMesh());
                    MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.modelViewer, containerMessage);
                }
            }
        });

    }

}
