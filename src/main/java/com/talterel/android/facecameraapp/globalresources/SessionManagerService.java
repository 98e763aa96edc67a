/*
 * Drives a face-scan session by steering four services reached through
 * MainActivity.globalResources: the depth camera, the device camera, the head scanner and the head
 * processor. Every state update or error from those services ends in update(). update() first
 * advances the shared currentUserGoal from the observed states on the calling thread, then posts a
 * pass to a background HandlerThread that issues the commands that move the services toward that
 * goal. Each command changes a service state, whose callback calls update() again, so a session
 * advances one step per callback. Once processing is done, the export, rename and upload methods
 * write the resulting mesh into per-session folders.
 */
package com.talterel.android.facecameraapp.globalresources;

import android.os.Handler;
import android.os.HandlerThread;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.library.DepthCameraError;
import com.talterel.android.library.DepthCameraState;
import com.talterel.android.library.DeviceCameraSettings;
import com.talterel.android.library.DeviceCameraState;
import com.talterel.android.library.HeadMesh;
import com.talterel.android.library.HeadProcessorError;
import com.talterel.android.library.HeadProcessorInactiveState;
import com.talterel.android.library.HeadProcessorProcessingState;
import com.talterel.android.library.HeadProcessorSettings;
import com.talterel.android.library.HeadProcessorState;
import com.talterel.android.library.HeadScannerError;
import com.talterel.android.library.HeadScannerInactiveState;
import com.talterel.android.library.HeadScannerState;

import java.io.File;
import java.util.ArrayList;

/**
 * One goal at a time is kept in currentUserGoal. updateGoal and checkGoalForAction both read it,
 * and both compare it against fresh service states on every pass.
 */
public class SessionManagerService {

    /**
     * May be null. Every call site checks for null before notifying, so a missing listener only
     * silences the callbacks.
     */
    private SessionManagerServiceListener sessionManagerServiceListener;

    /**
     * The session starts idle. The TRACK_FACE, PROCESS_DATA and close branches act only after the
     * goal is set to one of them.
     */
    private UserGoal currentUserGoal = UserGoal.WAITING_FOR_USER_START;

    /**
     * Reads without taking the lock that setCurrentUserGoal and the compare-and-set in
     * checkGoalForAction use.
     */
    public UserGoal getCurrentUserGoal() {
        return currentUserGoal;
    }

    /**
     * Synchronized on this, the same monitor that the PROCESS_DATA branch locks for its
     * conditional switch to PROCESSING_DATA. A close set here therefore cannot be overwritten
     * halfway through that switch.
     */
    public synchronized void setCurrentUserGoal(UserGoal currentUserGoal) {
        this.currentUserGoal = currentUserGoal;
    }

    /**
     * The PROCESS_DATA branch, startTrackFace and uploadToNetworkDrive dereference this without a
     * null check, so it must be set before those run. renameOutputFolderName does check for null.
     */
    public SessionManagerData sessionManagerData;

    /**
     * A single thread runs every posted goal pass in post order, so two passes never issue
     * commands at the same time.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundThreadHandler;


    public void setSessionManagerData(SessionManagerData sessionManagerData) {
        this.sessionManagerData = sessionManagerData;
    }


    public void setSessionManagerServiceListener(SessionManagerServiceListener sessionManagerServiceListener) {
        if (sessionManagerServiceListener == null) {
            MyLog.error("setSessionManagerServiceListener");
        }
        this.sessionManagerServiceListener = sessionManagerServiceListener;
    }

    public SessionManagerServiceListener getSessionManagerServiceListener() {
        return sessionManagerServiceListener;
    }

    /**
     * update() posts to the handler created here, so this must run before the first update(). It
     * also routes scanner and processor callbacks into this class. The depth and device camera
     * handlers are public methods that are not registered here.
     */
    public void initialize() {
        backgroundThread = new HandlerThread("TalteRelFaceCameraApp-Background");
        backgroundThread.start();
        // The handler is bound to the background thread's looper, so runnables posted to it run on
        // that thread and not on the caller's.
        backgroundThreadHandler = new Handler(backgroundThread.getLooper());
        MainActivity.globalResources.headScannerService.setHeadScannerUpdateListener(new HeadScannerService.HeadScannerUpdateListener() {
            @Override
            public void onUpdate(HeadScannerState headScannerState) {
                onHeadScannerUpdate(headScannerState);
            }

            @Override
            public void onError(HeadScannerError headScannerError) {
                onHeadScannerError(headScannerError);
            }
        });
        MainActivity.globalResources.headProcessorService.setHeadProcessorServiceListener(new HeadProcessorService.HeadProcessorServiceListener() {
            @Override
            public void onUpdate(HeadProcessorState headProcessorState) {
                onHeadProcessorUpdate(headProcessorState);
            }

            @Override
            public void onError(HeadProcessorError headProcessorError) {
                onHeadProcessorError(headProcessorError);
            }
        });
    }

    /**
     * Only a service that is currently INACTIVE has its inactive state reset. A running scanner or
     * processor is left as it is.
     */
    public void resetNewScanState() {
        if (MainActivity.globalResources.headScannerService.getHeadScannerState().getStateType().equals(HeadScannerState.StateType.INACTIVE)) {
            MainActivity.globalResources.headScannerService.resetHeadScannerInactiveState();
        }
        if (MainActivity.globalResources.headProcessorService.getHeadProcessorState().getStateType().equals(HeadProcessorState.StateType.INACTIVE)) {
            MainActivity.globalResources.headProcessorService.resetHeadProcessorInactiveState();
        }
    }

    /**
     * Only asks the scanner to start scanning. The goal is not changed here, and the next scanner
     * update drives update().
     */
    public void startCapture() {
        MainActivity.globalResources.headScannerService.startScanning();
    }

    /**
     * Pausing closes the session unless the depth camera is CONNECTING or the processor is
     * PROCESSING. In those cases the goal is left unchanged, so an in-progress processing run
     * keeps going across a pause.
     */
    public void onPause() {
        MyLog.error("onPause");
        if (!MainActivity.globalResources.depthCameraService.getDepthCameraState().getStateType().equals(DepthCameraState.StateType.CONNECTING) &&
                !MainActivity.globalResources.headProcessorService.getHeadProcessorState().getStateType().equals(HeadProcessorState.StateType.PROCESSING)) {
            setCurrentUserGoal(UserGoal.CLOSE_SESSION);
            update();
        }
    }

    /**
     * Re-runs both steps with whatever goal was current before the pause.
     */
    public void onResume() {
        MyLog.error("onResume");
        update();
    }

    /**
     * The order matters: the goal is advanced first, so the posted pass acts on the new goal. The
     * pass reads currentUserGoal when it runs, so it sees any change made after posting as well.
     */
    public void update() {
        updateGoal();
        checkGoalForAction();
    }

    /**
     * Runs synchronously on the caller's thread and only changes the goal, never the services.
     * SCAN_FACE becomes PROCESS_DATA when the scanner is inactive with complete data, and
     * CLOSE_SESSION when it is inactive without. PROCESS_DATA becomes PROCESSING_DATA once the
     * processor is PROCESSING. PROCESSING_DATA becomes CLOSE_SESSION_PROCESSING_DONE on completed
     * processing. CLOSE_SESSION becomes WAITING_FOR_USER_START once everything is stopped. Every
     * other goal is kept.
     */
    private void updateGoal() {
        HeadScannerState.StateType headScannerStateType = MainActivity.globalResources.headScannerService.getHeadScannerState().getStateType();
        HeadProcessorState.StateType headProcessorStateType = MainActivity.globalResources.headProcessorService.getHeadProcessorState().getStateType();
        DeviceCameraState.StateType deviceCameraStateType = MainActivity.globalResources.deviceCameraService.getDeviceCameraState().getStateType();
        DepthCameraState.StateType depthCameraStateType = MainActivity.globalResources.depthCameraService.getDepthCameraState().getStateType();

        if (currentUserGoal.equals(UserGoal.SCAN_FACE)) {

            if (headScannerStateType.equals(HeadScannerState.StateType.INACTIVE)) {

                // The cast relies on an INACTIVE scanner state being a HeadScannerInactiveState.
                // The same rule applies to the processor casts below.
                HeadScannerInactiveState state = (HeadScannerInactiveState) MainActivity.globalResources.headScannerService.getHeadScannerState();

                if (state.sessionDataCompleted) {
                    setCurrentUserGoal(UserGoal.PROCESS_DATA);
                } else {
                    setCurrentUserGoal(UserGoal.CLOSE_SESSION);
                }
            }

        } else if (currentUserGoal.equals(UserGoal.PROCESS_DATA)) {

            if (headProcessorStateType.equals(HeadProcessorState.StateType.PROCESSING)) {

                setCurrentUserGoal(UserGoal.PROCESSING_DATA);

            }

        } else if (currentUserGoal.equals(UserGoal.PROCESSING_DATA)) {

            // If processing stops without completing, the goal stays at PROCESSING_DATA here.
            // onHeadProcessorUpdate sets CLOSE_SESSION for that case before calling update().
            if (headProcessorStateType.equals(HeadProcessorState.StateType.INACTIVE)) {

                HeadProcessorInactiveState state = (HeadProcessorInactiveState) MainActivity.globalResources.headProcessorService.getHeadProcessorState();

                if (state.processingCompleted) {
                    setCurrentUserGoal(UserGoal.CLOSE_SESSION_PROCESSING_DONE);
                }
            }

        } else if (currentUserGoal.equals(UserGoal.CLOSE_SESSION)) {

            // The session counts as closed with the depth camera still OPEN or CONNECTED rather
            // than disconnected. The next TRACK_FACE pass can then reach OPEN without calling
            // connect().
            if (headScannerStateType.equals(HeadScannerState.StateType.INACTIVE) && headProcessorStateType.equals(HeadProcessorState.StateType.INACTIVE)
                    && deviceCameraStateType.equals(DeviceCameraState.StateType.CLOSED) && (depthCameraStateType.equals(DepthCameraState.StateType.OPEN) || depthCameraStateType.equals(DepthCameraState.StateType.CONNECTED))) {
                setCurrentUserGoal(UserGoal.WAITING_FOR_USER_START);
            }
        }
    }

    /**
     * Each pass takes one snapshot of all four states at its start and acts on it. Its commands
     * change states, and the resulting callbacks post further passes. For example, TRACK_FACE with
     * the depth camera DISCONNECTED calls connect(). The CONNECTED update then leads to open(),
     * and the OPEN update leads to startTrackFace.
     */
    private void checkGoalForAction() {
        backgroundThreadHandler.post(new Runnable() {
            @Override
            public void run() {

                DepthCameraState.StateType depthCameraStateType = MainActivity.globalResources.depthCameraService.getDepthCameraState().getStateType();
                DeviceCameraState.StateType deviceCameraStateType = MainActivity.globalResources.deviceCameraService.getDeviceCameraState().getStateType();
                HeadScannerState headScannerState = MainActivity.globalResources.headScannerService.getHeadScannerState();
                HeadScannerState.StateType headScannerStateType = headScannerState.getStateType();
                HeadProcessorState headProcessorState = MainActivity.globalResources.headProcessorService.getHeadProcessorState();
                HeadProcessorState.StateType headProcessorStateType = headProcessorState.getStateType();

                // An expired scan stops only tracking and the depth stream. updateGoal has no
                // branch for this goal, so it stays until setCurrentUserGoal is called with
                // another value.
                if (currentUserGoal.equals(UserGoal.CLOSE_SESSION_EXPIRE)) {

                    if (headScannerStateType.equals(HeadScannerState.StateType.TRACKING)) {
                        MainActivity.globalResources.headScannerService.cancelSession();
                    }

                    if (depthCameraStateType.equals(DepthCameraState.StateType.STREAMING)) {
                        MainActivity.globalResources.depthCameraService.stopStream();
                    }

                } else if (currentUserGoal.equals(UserGoal.CLOSE_SESSION) || currentUserGoal.equals(UserGoal.CLOSE_SESSION_PROCESSING_DONE)) {

                    // Both close goals stop every running service. A scanner in either TRACKING or
                    // SCANNING has its session cancelled.
                    if (headScannerStateType.equals(HeadScannerState.StateType.TRACKING) || headScannerStateType.equals(HeadScannerState.StateType.SCANNING)) {
                        MainActivity.globalResources.headScannerService.cancelSession();
                    }

                    if (headProcessorStateType.equals(HeadProcessorState.StateType.PROCESSING)) {
                        MainActivity.globalResources.headProcessorService.cancelFaceProcessing();
                    }

                    // A preview is stopped whether the camera is STREAMING or OPEN. A camera that
                    // was STREAMING in the snapshot is not closed in this pass, but it can be
                    // closed on a later pass if it then reports OPEN.
                    if (deviceCameraStateType.equals(DeviceCameraState.StateType.STREAMING) || deviceCameraStateType.equals(DeviceCameraState.StateType.OPEN)) {
                        MainActivity.globalResources.deviceCameraService.stopPreview();
                    }

                    if (deviceCameraStateType.equals(DeviceCameraState.StateType.OPEN)) {
                        MainActivity.globalResources.deviceCameraService.close();
                    }

                    if (depthCameraStateType.equals(DepthCameraState.StateType.STREAMING)) {
                        MainActivity.globalResources.depthCameraService.stopStream();
                    }

                    // Runs on the background thread. The scanner's session data is cleared before
                    // the listener hears onProcessingDone, so the listener is called on this
                    // thread and not on the UI thread.
                    if (currentUserGoal.equals(UserGoal.CLOSE_SESSION_PROCESSING_DONE)) {
                        MainActivity.globalResources.headScannerService.clearCompletedSessionData();
                        if (sessionManagerServiceListener != null) {
                            sessionManagerServiceListener.onProcessingDone();
                        }
                    }

                    if (headProcessorStateType.equals(HeadProcessorState.StateType.INACTIVE) && deviceCameraStateType.equals(DeviceCameraState.StateType.OPEN) && sessionManagerServiceListener != null) {
                        MainActivity.globalResources.headScannerService.clearCompletedSessionData();
                    }

                } else if (currentUserGoal.equals(UserGoal.TRACK_FACE)) {

                    // The camera choice is copied into the shared settings and handed to the
                    // device camera on every TRACK_FACE pass, before any connect or open, so a
                    // changed choice applies the next time the camera opens.
                    if (MainActivity.globalResources.settingService.getCameraChoice().equals(SettingService.CameraChoice.FRONTCAMERA)) {
                        MainActivity.globalResources.deviceCameraSettings.setCameraID(DeviceCameraSettings.CameraID.FRONT);
                    } else {
                        MainActivity.globalResources.deviceCameraSettings.setCameraID(DeviceCameraSettings.CameraID.BACK);
                    }


                    MainActivity.globalResources.deviceCameraService.getDeviceCamera().setDeviceCameraSettings(MainActivity.globalResources.deviceCameraSettings);


                    // Moves the depth camera forward by one state per pass. In any state other
                    // than these three, this pass does nothing and waits for the next callback.
                    if (depthCameraStateType.equals(DepthCameraState.StateType.DISCONNECTED)) {
                        MainActivity.globalResources.depthCameraService.connect();
                    } else if (depthCameraStateType.equals(DepthCameraState.StateType.CONNECTED)) {
                        MainActivity.globalResources.depthCameraService.open();
                    } else if (depthCameraStateType.equals(DepthCameraState.StateType.OPEN)) {

                        startTrackFace(deviceCameraStateType, headScannerStateType);

                    }


                } else if (currentUserGoal.equals(UserGoal.PROCESS_DATA)) {

                    // Processing starts only from an inactive processor whose last run did not
                    // complete. Repeated passes with this goal therefore never start it twice.
                    if (headProcessorStateType.equals(HeadProcessorState.StateType.INACTIVE)) {

                        HeadProcessorInactiveState state = (HeadProcessorInactiveState) headProcessorState;

                        if (!state.processingCompleted) {

                            // Capture is halted before processing starts. The device preview is
                            // stopped only when the camera is OPEN.
                            if (deviceCameraStateType.equals(DeviceCameraState.StateType.OPEN)) {
                                MainActivity.globalResources.deviceCameraService.stopPreview();
                            }
                            if (depthCameraStateType.equals(DepthCameraState.StateType.STREAMING)) {
                                MainActivity.globalResources.depthCameraService.stopStream();
                            }

                            // The scanner's session ID is stored for the image removal below and
                            // for renameOutputFolderName.
                            sessionManagerData.sessionID = MainActivity.globalResources.headScannerService.getHeadScannerSessionData().getSessionId();

                            // Runs before startFaceProcessing, so the file is deleted by the time
                            // processing is started on the session data.
                            remove2ndImageFromCcamFolder(sessionManagerData.sessionID);


                            MainActivity.globalResources.headProcessorService.startFaceProcessing(MainActivity.globalResources.headScannerService.getHeadScannerSessionData(), MainActivity.globalResources.settingService.getHighestResolution());
                            // A close asked for meanwhile on another thread is kept.
                            synchronized (SessionManagerService.this) {
                                if (currentUserGoal.equals(UserGoal.PROCESS_DATA)) currentUserGoal = UserGoal.PROCESSING_DATA;
                            }

                        }

                    }

                } else if (currentUserGoal.equals(UserGoal.PROCESSING_DATA)) {

                    // Once processing reaches the BUILD_MESH stage, calibration is switched off
                    // and the settings are saved. On later passes the flag is already false, so
                    // this happens once per run.
                    if (headProcessorStateType.equals(HeadProcessorState.StateType.PROCESSING)) {

                        HeadProcessorProcessingState state = (HeadProcessorProcessingState) headProcessorState;

                        if (state.processingStage.equals(HeadProcessorProcessingState.ProcessingStage.BUILD_MESH)) {

                            if (MainActivity.globalResources.settingService.getCalibrationOn()) {
                                MainActivity.globalResources.settingService.setCalibrationOn(false);
                                MainActivity.globalResources.settingService.updateSettingInfo();
                            }

                        }

                    }


                } else if (currentUserGoal.equals(UserGoal.WAITING_FOR_USER_START)) {
                    // While idle, any leftover completed scan data is discarded.
                    if (headScannerStateType.equals(HeadScannerState.StateType.INACTIVE)) {
                        HeadScannerInactiveState state = (HeadScannerInactiveState) headScannerState;

                        if (state.sessionDataCompleted) {
                            MainActivity.globalResources.headScannerService.clearCompletedSessionData();
                        }

                    }
                }

            }
        });
    }

    /**
     * Called only with the depth camera OPEN. Any stream error other than INVALID_STATE_ERROR
     * stops the device preview and aborts. INVALID_STATE_ERROR is only logged, and the device
     * camera and tracking are still started.
     */
    private void startTrackFace(DeviceCameraState.StateType deviceCameraStateType, HeadScannerState.StateType headScannerStateType) {
        // A built-in depth camera streams only into a preview view: it gets the scanner's.
        MainActivity.globalResources.depthCameraService.getDepthCamera().setPreviewTexture(sessionManagerData.cameraPreviewTextureView);
        DepthCameraError err = MainActivity.globalResources.depthCameraService.startStream();
        if (err.errorCode != DepthCameraError.ErrorCode.B3D_NO_ERROR) {
            if (err.errorCode != DepthCameraError.ErrorCode.INVALID_STATE_ERROR) {
                MainActivity.globalResources.deviceCameraService.stopPreview();
                return;
            } else {
                MyLog.error(err.errorCode.toString() + err.debugMessage);
            }
        }

        // The device camera is closed if it was OPEN in the snapshot and is then reopened below
        // with the session's preview view.
        if (deviceCameraStateType.equals(DeviceCameraState.StateType.OPEN)) {
            MainActivity.globalResources.deviceCameraService.close();
        }

        // The goal is re-read here. If a close was requested during startup, nothing more is
        // started, and stopping the running depth stream is left to the CLOSE_SESSION branch of a
        // later pass.
        if (currentUserGoal.equals(UserGoal.CLOSE_SESSION)) {
            MyLog.error("currentUserGoal = CLOSE_SESSION");
            return;
        } else {

            // Uses the live state rather than the snapshot, so the close() just above is taken
            // into account.
            if (MainActivity.globalResources.deviceCameraService.getDeviceCamera().getCurrentStateType().equals(DeviceCameraState.StateType.CLOSED)) {
                MainActivity.globalResources.deviceCameraService.open(sessionManagerData.cameraPreviewTextureView);
                MainActivity.globalResources.deviceCameraService.startPreview();

            } else if (deviceCameraStateType.equals(DeviceCameraState.StateType.STARTING)) {
                MainActivity.globalResources.deviceCameraService.startPreview();
            }

            // Tracking is started only from an inactive scanner, so a scanner already tracking or
            // scanning is left alone.
            if (headScannerStateType.equals(HeadScannerState.StateType.INACTIVE)) {
                MainActivity.globalResources.headScannerService.startTracking();
            }

        }

    }

    /**
     * Maps the highest resolution setting to a subfolder. For example, "/s/abc" with SD gives
     * "/s/abc/Output_sd". A resolution other than LD, SD or HD returns "".
     */
    private String getOutputFolderPath(String sessionDirectory) {
        String outputFolderPath = "";
        HeadProcessorSettings.MeshResolution meshResolution = MainActivity.globalResources.settingService.getHighestResolution();

        if (meshResolution.equals(HeadProcessorSettings.MeshResolution.LD)) {
            outputFolderPath = sessionDirectory + "/Output_ld";
        } else if (meshResolution.equals(HeadProcessorSettings.MeshResolution.SD)) {
            outputFolderPath = sessionDirectory + "/Output_sd";
        } else if (meshResolution.equals(HeadProcessorSettings.MeshResolution.HD)) {
            outputFolderPath = sessionDirectory + "/Output_hd";

        }
        return outputFolderPath;
    }

    /**
     * Creates the session directory if needed, then writes the mesh to head3d.b3d inside it. A
     * null mesh only logs.
     */
    public void writeB3DFile(String sessionDirectory, HeadMesh headMeshInMemory) {
        File b3dFileFolder = new File(sessionDirectory);
        if (!b3dFileFolder.exists()) {
            MyLog.log("create b3dFileFolder: " + b3dFileFolder.getAbsolutePath() + " doesn't exist.");
            b3dFileFolder.mkdirs();
        }

        String b3dFileFullPath = sessionDirectory + "/head3d.b3d";
        if (headMeshInMemory != null) {
            headMeshInMemory.write(b3dFileFullPath);
            MyLog.log("headMesh write b3d file done");
        } else {
            MyLog.error("headMeshInMemory is null");
        }
    }


    /**
     * The mesh takes the highest resolution setting before export. The OBJ, landmarks YAML,
     * frontal JPEG and STL files then all go into that resolution's output folder.
     */
    public void export(String sessionDirectory, HeadMesh headMeshInMemory) {
        String outputFolderPath = getOutputFolderPath(sessionDirectory);
        MyLog.error("export get called: obj path is " + outputFolderPath);
        HeadProcessorSettings.MeshResolution meshResolution = MainActivity.globalResources.settingService.getHighestResolution();

        if (headMeshInMemory != null) {
            headMeshInMemory.setMeshResolution(meshResolution);
            MyLog.error("headmeshinmemory resolution: " + headMeshInMemory.getMeshResolution().toString());
            headMeshInMemory.exportMesh(outputFolderPath, "head3d.obj");
            headMeshInMemory.writeLandmarks(outputFolderPath, "faceLandmarks.obj.yml", true, "faceLandmarks.obj");
            MainActivity.globalResources.diskService.writeBitMap(outputFolderPath, "C_00001.jpg", headMeshInMemory.getFrontalImage());
            headMeshInMemory.exportMesh(outputFolderPath, "head3d.stl");
            MyLog.log("headMesh export done");
        } else {
            MyLog.error("headMeshInMemory is null");
        }
    }

    /**
     * Works as a cache. If head3d.zip already exists in the resolution folder, its path is
     * returned without rewriting. Each resolution has its own folder, so changing from SD to HD
     * writes a new zip in Output_hd. Returns "" when there is no zip and no mesh.
     */
    public String exportZip(String sessionDirectory, HeadMesh headMeshInMemory) {

        String outputFolderPath = getOutputFolderPath(sessionDirectory);
        MyLog.error("exportZip get called: obj path is " + outputFolderPath);
        HeadProcessorSettings.MeshResolution meshResolution = MainActivity.globalResources.settingService.getHighestResolution();

        String zipFilePathName;

        // The path is fixed before export, so the absolute path returned below is the file that
        // exportMesh writes.
        File zipFile = new File(outputFolderPath, "head3d.zip");

        if (!zipFile.exists() && headMeshInMemory != null) {
            File resFile = new File(outputFolderPath);
            resFile.mkdirs();
            headMeshInMemory.setMeshResolution(meshResolution);
            headMeshInMemory.exportMesh(outputFolderPath, "head3d.zip");
            MyLog.log("headMesh export zip done");
            zipFilePathName = zipFile.getAbsolutePath();
        } else if (zipFile.exists()) {
            zipFilePathName = zipFile.getAbsolutePath();
        } else {
            MyLog.error("headMeshInMemory is null");
            zipFilePathName = "";
        }
        return zipFilePathName;
    }

    /**
     * Acts only when the data and its renamedOutputFolderName are already non-null, and otherwise
     * returns "". Spaces and slashes are stripped from the user name so the result is a single
     * path segment. For example, session "s1" with user "Ann Lee" gives "s1_AnnLee". A name that
     * is empty after stripping gives just "s1".
     */
    public String renameOutputFolderName() {
        String renamedOutputFolderName = "";
        if (sessionManagerData != null && sessionManagerData.renamedOutputFolderName != null) {
            String userNameAfterErase = sessionManagerData.userName.replaceAll(" ", "");
            userNameAfterErase = userNameAfterErase.replaceAll("/", "");
            if (userNameAfterErase.equals("")) {
                sessionManagerData.renamedOutputFolderName = sessionManagerData.sessionID;
            } else {
                sessionManagerData.renamedOutputFolderName = sessionManagerData.sessionID + "_" + userNameAfterErase;
            }
            MainActivity.globalResources.diskService.renameFolder(GlobalResources.outputFolder, sessionManagerData.sessionID, sessionManagerData.renamedOutputFolderName);

            renamedOutputFolderName = sessionManagerData.renamedOutputFolderName;
        }
        return renamedOutputFolderName;
    }

    /**
     * Copies the folder named by the last renameOutputFolderName, and only when the upload setting
     * is on.
     */
    public void uploadToNetworkDrive() {
        if (MainActivity.globalResources.settingService.getUploadToNetworkDrive()) {
            MainActivity.globalResources.networkDriveService.copyFiles(GlobalResources.outputFolder.getAbsolutePath() + "/" + sessionManagerData.renamedOutputFolderName, "");
        }
    }

    /**
     * A disconnect closes the session unless the goal is PROCESS_DATA or PROCESSING_DATA, so
     * processing carries on without the depth camera. update() runs in every case.
     */
    public void onDepthCameraUpdate(DepthCameraState depthCameraState) {

        if (depthCameraState.getStateType().equals(DepthCameraState.StateType.DISCONNECTED)) {
            if (currentUserGoal != UserGoal.PROCESS_DATA && currentUserGoal != UserGoal.PROCESSING_DATA) {
                setCurrentUserGoal(UserGoal.CLOSE_SESSION);
            }
        }

        update();
    }

    /**
     * Device camera changes do not alter the goal directly. They only re-run goal evaluation and
     * the action pass.
     */
    public void onDeviceCameraUpdate(DeviceCameraState deviceCameraState) {

        update();
    }

    /**
     * A processor that goes inactive without completing ends the session. The listener is notified
     * after update(), when the new goal is already set but the posted actions may not have run
     * yet.
     */
    public void onHeadProcessorUpdate(HeadProcessorState headProcessorState) {

        if (headProcessorState.getStateType().equals(HeadProcessorState.StateType.INACTIVE)) {

            HeadProcessorInactiveState state = (HeadProcessorInactiveState) headProcessorState;

            if (!state.processingCompleted) {
                setCurrentUserGoal(UserGoal.CLOSE_SESSION);
            }
        }

        update();
        if (sessionManagerServiceListener != null) {
            sessionManagerServiceListener.onHeadProcessorUpdate(headProcessorState);
        }

    }

    /**
     * The scanner's goal transitions happen in updateGoal. For example, an inactive scanner with
     * complete data moves SCAN_FACE to PROCESS_DATA.
     */
    public void onHeadScannerUpdate(HeadScannerState headScannerState) {

        update();
        if (sessionManagerServiceListener != null) {
            sessionManagerServiceListener.onHeadScannerUpdate(headScannerState);
        }
    }

    /**
     * Only CONNECTION_LOST and INTERNAL_LIBRARY_ERROR close the session. Other depth camera errors
     * are only logged, and the listener is not told about any of them.
     */
    public void onDepthCameraError(DepthCameraError errMsg) {

        MyLog.error(errMsg.errorCode.toString() + "   " + errMsg.debugMessage);

        if (errMsg.errorCode.equals(DepthCameraError.ErrorCode.CONNECTION_LOST) || errMsg.errorCode.equals(DepthCameraError.ErrorCode.INTERNAL_LIBRARY_ERROR)) {
            closeSession();
        }

    }

    /**
     * Tracking timeout, detection failure and depth disconnect close the session, while an
     * authentication error expires it. The listener is notified after the goal change for every
     * scanner error.
     */
    public void onHeadScannerError(HeadScannerError errMsg) {
        MyLog.error(errMsg.errorCode.toString() + "   " + errMsg.debugMessage);

        if (errMsg.errorCode.equals(HeadScannerError.ErrorCode.FACE_TRACKING_TIMEOUT) || errMsg.errorCode.equals(HeadScannerError.ErrorCode.FACE_DETECTION_ERROR) || errMsg.errorCode.equals(HeadScannerError.ErrorCode.DEPTHCAMERA_DISCONNECTED)) {
            closeSession();
        } else if (errMsg.errorCode.equals(HeadScannerError.ErrorCode.AUTHENTICATION_ERROR)) {
            expireScan();
        }

        if (sessionManagerServiceListener != null) {
            sessionManagerServiceListener.onHeadScannerError(errMsg);
        }

    }

    /**
     * INTERNAL_LIBRARY_ERROR and BUILDMESH_ERROR close the session, and AUTHENTICATION_ERROR
     * expires it. Unlike the other error handlers, this one does not log.
     */
    public void onHeadProcessorError(HeadProcessorError errMsg) {
        if (errMsg.errorCode.equals(HeadProcessorError.ErrorCode.INTERNAL_LIBRARY_ERROR) || errMsg.errorCode.equals(HeadProcessorError.ErrorCode.BUILDMESH_ERROR)) {
            closeSession();
        } else if (errMsg.errorCode.equals(HeadProcessorError.ErrorCode.AUTHENTICATION_ERROR)) {
            expireScan();
        }

        if (sessionManagerServiceListener != null) {
            sessionManagerServiceListener.onHeadProcessorError(errMsg);
        }
    }

    /**
     * Forces a full close. updateGoal then moves CLOSE_SESSION to WAITING_FOR_USER_START once
     * every service reports stopped.
     */
    private void closeSession() {
        MyLog.log("close session get called");
        setCurrentUserGoal(UserGoal.CLOSE_SESSION);
        update();
    }

    /**
     * Uses the lighter expire path, which leaves the device camera and the processor untouched.
     */
    private void expireScan() {
        setCurrentUserGoal(UserGoal.CLOSE_SESSION_EXPIRE);
        update();
    }

    /**
     * Looks in <captureDataFolder>/<sessionID>/Camera/C/. Only the entry at index 1 of
     * readDirectory's listing is examined, and it is deleted only if its name starts with "C_002".
     * A listing of one entry or none leaves the folder untouched.
     */
    private void remove2ndImageFromCcamFolder(String sessionID) {
        File captureDataFolder = GlobalResources.captureDataFolder;
        String cCamPathAfterSessionID = "/Camera/C/";
        String cCamFolderPath = sessionID + cCamPathAfterSessionID;
        File cCamFolder = new File(captureDataFolder, cCamFolderPath);
        MyLog.error("sessionID: " + sessionID);
        MyLog.error(cCamFolder.getAbsolutePath());


        ArrayList<File> fileList = MainActivity.globalResources.diskService.readDirectory(cCamFolder.getAbsolutePath(), false, true);
        if (fileList.size() > 1) {
            String secondImageName = "C_002";
            File secondFile = fileList.get(1);
            if (secondFile.getName().startsWith(secondImageName)) {
                MyLog.error(secondFile.getAbsolutePath());
                MainActivity.globalResources.diskService.deleteFileOrDirectory(secondFile);
            }
        }
    }

    /**
     * The update and error callbacks are forwarded on the thread that delivered them to this
     * class. onProcessingDone is called from the background thread.
     */
    public interface SessionManagerServiceListener {

        void onHeadScannerUpdate(HeadScannerState headScannerState);

        void onHeadProcessorUpdate(HeadProcessorState headProcessorState);

        void onHeadScannerError(HeadScannerError errMsg);

        void onHeadProcessorError(HeadProcessorError errMsg);

        void onProcessingDone();
    }


    /**
     * The goals this class steers toward. updateGoal handles transitions out of SCAN_FACE,
     * PROCESS_DATA, PROCESSING_DATA and CLOSE_SESSION, and checkGoalForAction issues commands for
     * the others it names.
     */
    public enum UserGoal {
        TRACK_FACE, SCAN_FACE, PROCESS_DATA, PROCESSING_DATA, CLOSE_SESSION, CLOSE_SESSION_PROCESSING_DONE, SIMPLIFY_MESH_DONE, WAITING_FOR_USER_START, CLOSE_SESSION_EXPIRE
    }


}
