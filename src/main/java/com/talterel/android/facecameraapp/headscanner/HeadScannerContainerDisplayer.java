/*
 * Drives the head-scan screen. afterViewSet looks up and wires the views, then sizes the status
 * bar, oval and guide video around the camera preview; it must run before the display methods,
 * since they use the view fields it assigns. State and error callbacks from the scanner, processor
 * and depth camera then repaint the screen, mostly through updateDisplay, which re-reads the user
 * goal and current states from the global services and sets status text, buttons, white-screen
 * lighting, video styling, sounds and vibration. Nearly every view change is posted to the UI
 * thread, and sessionManagerData.userInfoLayoutVisible decides whether the name/email form may
 * appear.
 */
package com.talterel.android.facecameraapp.headscanner;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Vibrator;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;
import com.talterel.android.facecameraapp.globalresources.MyLog;
import com.talterel.android.facecameraapp.globalresources.SessionManagerData;
import com.talterel.android.facecameraapp.globalresources.SessionManagerService;
import com.talterel.android.facecameraapp.globalresources.SettingService;
import com.talterel.android.library.DepthCameraError;
import com.talterel.android.library.DepthCameraState;
import com.talterel.android.library.DeviceCameraSettings;
import com.talterel.android.library.HeadProcessorError;
import com.talterel.android.library.HeadProcessorProcessingState;
import com.talterel.android.library.HeadProcessorState;
import com.talterel.android.library.HeadScannerError;
import com.talterel.android.library.HeadScannerInactiveState;
import com.talterel.android.library.HeadScannerScanningState;
import com.talterel.android.library.HeadScannerState;
import com.talterel.android.library.HeadScannerTrackingState;

import java.text.NumberFormat;

/**
 * User actions are forwarded to the controller, and for capture also set the session goal;
 * otherwise the class only reflects states and errors back onto the views.
 */
public class HeadScannerContainerDisplayer {
    /**
     * Byte count passed to the free-space check in checkMemory: 3000 × 1024 × 1024 = 3145728000.
     */
    private static final long SIZE_NEEDED_FOR_SCANNING = 3145728000L;  // 3000 MB
    private static final float COUNTDOWN_ENABLED_OFFSET = 3.5f;
    private static final float COUNTDOWN_DISABLED_OFFSET = 3.7f;
    private static final float MIDDLE_RANGE = 0.15f;
    /**
     * Playback length in milliseconds used for DEGREE270 in place of the clip's own duration;
     * setPlayBackSpeed divides it by the scan time.
     */
    private static final int MESH_VIDEO_REAL_TIME_180 = 6000;
    /**
     * Added to the clip's duration for modes other than DEGREE270; at zero the duration is used
     * unchanged.
     */
    private static final int MESH_VIDEO_REAL_TIME_OFFSET = 0;
    /**
     * Milliseconds of video to stretch over the scan. It is reset in onPrepared each time the clip
     * is prepared, so the scan mode at that moment decides it.
     */
    private int meshVideoRealLength = MESH_VIDEO_REAL_TIME_180;

    private boolean countDownEnabled;
    /**
     * Playback position in milliseconds, saved by onPauseVideoView and sought back to by
     * onResumeVideoView.
     */
    private int stopPosition = 0;
    /**
     * Starts true, so the first onResumeVideoView seeks and resumes. It also gates
     * setVideoAlphaValue, which only fades the video while this is false; setVideoTransparent
     * clears it.
     */
    private boolean animationPaused = true;
    private boolean keepTurningCalled = false;


    /**
     * Created in afterViewSet; vibrate() uses it for the edge-reached sound events.
     */
    Vibrator vibrator;


    ////////////////////////////////////////////////////////
    // Display Elements
    ////////////////////////////////////////////////////////
    SessionManagerData sessionManagerData;

    RelativeLayout backButtonLayout;
    ImageButton backButton;
    Button scanFrontalButton;
    Button scanFrontalExtButton;
    ImageView arrowImage;
    ImageButton startCaptureButton;
    RelativeLayout whiteScreenLayout;
    RelativeLayout captureButtonLayout;
    RelativeLayout statusLayout;
    LinearLayout scanModeLayout;
    LinearLayout bottomLayout;
    TextView statusOutput;
    TextView timeLeftTextView;

    /**
     * Overlay over the camera preview; it is given the oval's top and bottom positions and
     * repainted with each scanner state.
     */
    ScannerCanvas scannerCanvas;

    /**
     * Name/email form; whether it may be shown is tracked by
     * sessionManagerData.userInfoLayoutVisible rather than by the form itself.
     */
    UserInfoForm userInfoForm;

    /**
     * Guide video used with the front camera during scanning; its playback speed is matched to the
     * total scan time.
     */
    VideoView meshVideoView;

    HeadScannerContainerController controller;

    /**
     * Only stores references; view lookups wait for afterViewSet, so no display method may be
     * called before it.
     */
    public HeadScannerContainerDisplayer(HeadScannerContainerController controller, SessionManagerData sessionManagerData) {
        this.sessionManagerData = sessionManagerData;
        this.controller = controller;
    }

    public int getLayoutResID() {
        return R.layout.headscanner;
    }

    /**
     * Runs once after the layout is in place. Order matters: the back button layout must be found
     * before updateMarginForRingLight, and both mode buttons must exist before performClick,
     * because each click handler restyles the other button.
     */
    public void afterViewSet() {
        // Checked first so the low-space popup appears as the screen opens; the rest of the setup
        // continues either way.
        checkMemory();

        vibrator = MainActivity.globalResources.activityWrapperService.createVibrator();

        this.backButtonLayout = MainActivity.globalResources.activityWrapperService.findViewById(R.id.backButtonScannerLayout);
        this.backButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.scannerBackButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The processor state is read at click time: while processing, leaving asks for
                // confirmation, otherwise the back action is posted at once.
                HeadProcessorState headProcessorState = MainActivity.globalResources.headProcessorService.getHeadProcessorState();
                if (headProcessorState.getStateType() == HeadProcessorState.StateType.PROCESSING) {
                    // Only the Yes answer gets a listener; No is passed a null listener.
                    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The back action is posted to the UI thread before the dialog is
                            // cancelled.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    controller.backButtonPressed();
                                }
                            });
                            dialog.cancel();
                        }
                    };

                    MainActivity.globalResources.popupService.createPopup(MainActivity.globalResources.activityWrapperService.getString(R.string.cancel_processing),
                            MainActivity.globalResources.activityWrapperService.getString(R.string.no), null, // negative response
                            MainActivity.globalResources.activityWrapperService.getString(R.string.yes), positiveListener);

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            controller.backButtonPressed();
                        }
                    });

                }
            }
        });

        this.arrowImage = MainActivity.globalResources.activityWrapperService.findViewById(R.id.focalArrowImage);

        // Dark pink marks the selected mode button, plain pink the unselected one.
        final int darkPinkColor = MainActivity.globalResources.activityWrapperService.getColor(R.color.bellus_dark_pink);
        final int pinkColor = MainActivity.globalResources.activityWrapperService.getColor(R.color.bellus_pink);
        this.scanFrontalButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.scanFrontalHeadButton);
        scanFrontalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller is told first, then the styling follows: underline and dark pink
                // on this button, both cleared on the other, so only one mode looks selected.
                controller.scanningModeChanged(SettingService.ScanningMode.DEGREE270);

                // Underline the 270 button and make it dark pink
                scanFrontalButton.setPaintFlags(scanFrontalButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                scanFrontalButton.setTextColor(darkPinkColor);

                // Remove the underline from the extended button and make it pink
                scanFrontalExtButton.setPaintFlags( scanFrontalExtButton.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                scanFrontalExtButton.setTextColor(pinkColor);

                // Redraw the canvas to show the oval for the new mode
                if(scannerCanvas!=null) {
                    scannerCanvas.redraw();
                }
            }
        });


        this.scanFrontalExtButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.scanFrontalExtButton);
        scanFrontalExtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the 270 handler, selecting DEGREE270EXT and restyling the two buttons
                // the other way round.
                controller.scanningModeChanged(SettingService.ScanningMode.DEGREE270EXT);

                // Underline the extended button and make it dark pink
                scanFrontalExtButton.setPaintFlags(scanFrontalExtButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                scanFrontalExtButton.setTextColor(darkPinkColor);

                // Remove the underline from the 270 button and make it pink
                scanFrontalButton.setPaintFlags( scanFrontalButton.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                scanFrontalButton.setTextColor(pinkColor);

                // Redraw the canvas to show the oval for the new mode
                if(scannerCanvas!=null) {
                    scannerCanvas.redraw();
                }
            }
        });

        // Both mode buttons are enabled before the saved mode is applied through a normal click.
        enableScanFrontalButton();
        enableScanFrontalExtButton();

        // Restores the saved mode: DEGREE270EXT clicks the extended button, any other mode clicks
        // the 270 button, so controller.scanningModeChanged always receives one of the two.
        if(MainActivity.globalResources.settingService.getScanningMode().equals(SettingService.ScanningMode.DEGREE270EXT)){
            scanFrontalExtButton.performClick();
        }else{
            scanFrontalButton.performClick();
        }

        // The back button's touch area is widened after layout; see setBackButtonArea.
        setBackButtonArea();

        updateMarginForRingLight();

        //////////// Start Capture Button
        this.startCaptureButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.actionButton);
        // Starts disabled; in updateDisplay only the READY_TO_SCAN face position enables it.
        disableStartCaptureButton();
        startCaptureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The goal is set to SCAN_FACE before the controller is notified, so the next
                // updateDisplay takes the scanning branch. The mode buttons, the capture button
                // and the mode bar are then hidden for the scan.
                MainActivity.globalResources.sessionManagerService.setCurrentUserGoal(SessionManagerService.UserGoal.SCAN_FACE);
                controller.startCaptureButtonPressed();
                disableScanFrontalButton();
                disableScanFrontalExtButton();
                disableStartCaptureButton();
                hideStartCaptureButton();
                setScanModeLayoutVisibility(View.GONE);
            }
        });

        this.whiteScreenLayout = MainActivity.globalResources.activityWrapperService.findViewById(R.id.whiteScreenLayout);
        this.captureButtonLayout = MainActivity.globalResources.activityWrapperService.findViewById(R.id.captureButtonLayout);
        this.statusLayout = MainActivity.globalResources.activityWrapperService.findViewById(R.id.statusLayout);
        this.scanModeLayout = MainActivity.globalResources.activityWrapperService.findViewById(R.id.scanModeLayout);
        this.bottomLayout = MainActivity.globalResources.activityWrapperService.findViewById(R.id.bottomLayout);
        this.statusOutput = MainActivity.globalResources.activityWrapperService.findViewById(R.id.statusMessage);
        this.timeLeftTextView = MainActivity.globalResources.activityWrapperService.findViewById(R.id.timeLeftMessage);

        //////////// Set up camera preview
        sessionManagerData.cameraPreviewTextureView = MainActivity.globalResources.activityWrapperService.findViewById(R.id.texture);
        // Width to height of 3 to 4, a portrait preview; hideCameraPreview later hides this same
        // view through the session data field.
        sessionManagerData.cameraPreviewTextureView.setAspectRatio(3, 4);
        sessionManagerData.cameraPreviewTextureView.setVisibility(View.VISIBLE);
        ///////////

        ///////////Setup canvas, need to pass in all canvas-needed data
        scannerCanvas = MainActivity.globalResources.activityWrapperService.findViewById(R.id.myCanvas);
        // The canvas receives the session data it draws from before its size is set.
        scannerCanvas.setHeadScannerData(sessionManagerData);

        // after layout is set we need to adjust for black space
        int blackSpaceHalfHeight = scannerCanvas.setDeviceWidthHeight(MainActivity.globalResources.deviceWidth, MainActivity.globalResources.deviceHeight);

        ViewGroup.LayoutParams layoutParams = statusLayout.getLayoutParams();

        // Change height of statusMessage layout
        Rect bounds = new Rect();
        Paint textPaint = statusOutput.getPaint();
        String sampleText = "talterel";

        // Measures the first five characters of the sample in the status font; the bounds height
        // is used as the height of one status line.
        textPaint.getTextBounds(sampleText, 0, 5, bounds);
        int statusMessageHeight = bounds.height();

        // Get total layout height
        layoutParams.height = blackSpaceHalfHeight + statusMessageHeight + (int)MainActivity.globalResources.activityWrapperService.getDimension(R.dimen.activity_vertical_margin);
        statusLayout.setLayoutParams(layoutParams);


        //set oval top to start right after black bar/ status message
        int ovalTopPosition = layoutParams.height + (int)MainActivity.globalResources.activityWrapperService.getDimension(R.dimen.activity_vertical_margin);
        scannerCanvas.setOvalTopPosition(ovalTopPosition);


        /////////// Set up bottom layout
        //display ask name and email layout
        boolean isAskingName = MainActivity.globalResources.settingService.getAskForNameAfterScan();
        boolean isAskingEmail = MainActivity.globalResources.settingService.getAskForEmailAfterScan();
        userInfoForm = new UserInfoForm(isAskingName, isAskingEmail);
        if(!isAskingName && !isAskingEmail) {
            sessionManagerData.userInfoLayoutVisible = false;
        }

        // Cancel
        userInfoForm.setCancelInfoButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears and hides the form and drops the flag, then lets the controller
                // react to the processor state read at that moment.
                MainActivity.globalResources.activityWrapperService.hideKeyboard();

                userInfoForm.clearEditText();
                userInfoForm.setVisibility(View.GONE);
                sessionManagerData.userInfoLayoutVisible = false;

                onUpdateUserForm();

                HeadProcessorState headProcessorState = MainActivity.globalResources.headProcessorService.getHeadProcessorState();
                controller.cancelInfoButtonPressed(headProcessorState);
                // drawUIOnProcessingOn only enables the back button during BUILD_MESH while the
                // form is not showing, so closing the form enables it here.
                if (headProcessorState.getStateType().equals(HeadProcessorState.StateType.PROCESSING)) {
                    HeadProcessorProcessingState headProcessorProcessingState = (HeadProcessorProcessingState) headProcessorState;
                    if (headProcessorProcessingState.processingStage.equals(HeadProcessorProcessingState.ProcessingStage.BUILD_MESH)) {
                        enableBackButton();
                    }
                }
            }
        });

        // Save
        userInfoForm.setSaveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.globalResources.activityWrapperService.hideKeyboard();

                // The array returned by clearEditText is split into the controller's two
                // arguments, element 1 first and element 0 second.
                String[] nameEmail = userInfoForm.clearEditText();

                controller.saveEmailAndNameButtonPressed(nameEmail[1], nameEmail[0]);
                userInfoForm.setVisibility(View.GONE);
                sessionManagerData.userInfoLayoutVisible = false;

                onUpdateUserForm();

                HeadProcessorState headProcessorState = MainActivity.globalResources.headProcessorService.getHeadProcessorState();
                // Same back-button rule as the cancel path, applied after the controller has the
                // entered values.
                controller.saveInfoButtonPressed(headProcessorState);
                if (headProcessorState.getStateType().equals(HeadProcessorState.StateType.PROCESSING)) {
                    HeadProcessorProcessingState headProcessorProcessingState = (HeadProcessorProcessingState) headProcessorState;
                    if (headProcessorProcessingState.processingStage.equals(HeadProcessorProcessingState.ProcessingStage.BUILD_MESH)) {
                        enableBackButton();
                    }
                }
            }
        });

        // User Info Form's Check Box
        userInfoForm.setCheckboxOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform action on clicks, depending on whether it's now checked
                if (((CheckBox) v).isChecked()) {
                    userInfoForm.getPreviousInfo();
                } else {
                    userInfoForm.clearEditText();
                }
            }
        });

        // The video box is half the screen width, or two thirds when the status bar plus half the
        // computed video height still ends above the middle of the screen.
        RelativeLayout meshVideoLayout = MainActivity.globalResources.activityWrapperService.findViewById(R.id.meshVideoLayout);
        RelativeLayout.LayoutParams meshVideoLayoutParam = (RelativeLayout.LayoutParams) meshVideoLayout.getLayoutParams();
        meshVideoLayoutParam.width = MainActivity.globalResources.deviceWidth / 2;
        // Height is the half width scaled by 772/608. Example: 1080 px wide gives 540 / 608 × 772
        // ≈ 685; with a 192 px status bar, 192 + 342 = 534 < 960 on a 1920 px screen, so the width
        // becomes 1080 / 3 × 2 = 720 (integer division first).
        int height = (int) (MainActivity.globalResources.deviceWidth / 2.0 / 608.0 * 772.0);
        if ((layoutParams.height + height / 2) < MainActivity.globalResources.deviceHeight/2) {
            meshVideoLayoutParam.width = MainActivity.globalResources.deviceWidth / 3 * 2;
        }
        meshVideoLayout.setLayoutParams(meshVideoLayoutParam);

        meshVideoView = MainActivity.globalResources.activityWrapperService.findViewById(R.id.meshVideoView);
        // The controller is attached to the video but hidden further down, so no playback controls
        // are shown.
        MediaController meshMediaController = new MediaController(MainActivity.globalResources.activityWrapperService.getActivity());
        meshMediaController.setAnchorView(meshVideoView);
        meshVideoView.setMediaController(meshMediaController);
        // Builds an android.resource URI for the bundled raw clip from the app's own package name.
        String uriPath = "android.resource://" + MainActivity.globalResources.activityWrapperService.getContext().getPackageName() + "/" + R.raw.edgevideo;
        Uri uri = Uri.parse(uriPath);
        meshVideoView.setVideoURI(uri);
        // Runs each time the clip is prepared: it fixes the real length by mode, matches the speed
        // to the scan, requests full opacity and starts playback.
        meshVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
            @Override
            public void onPrepared(MediaPlayer mp) {
                // DEGREE270 uses the fixed 6000 ms length; any other mode uses the duration
                // reported by the player plus the offset.
                if(MainActivity.globalResources.settingService.getScanningMode().equals(SettingService.ScanningMode.DEGREE270)){
                    meshVideoRealLength = MESH_VIDEO_REAL_TIME_180;
                }else{
                    // Example: a 9000 ms clip in the extended mode gives a real length of 9000.
                    meshVideoRealLength = mp.getDuration() + MESH_VIDEO_REAL_TIME_OFFSET;
                }
                PlaybackParams playBackParams = new PlaybackParams();
                setPlayBackSpeed(playBackParams);
                mp.setPlaybackParams(playBackParams);
                // This fade only takes effect if animationPaused has already been cleared;
                // otherwise the request is dropped.
                setVideoAlphaValue(1);
                mp.start();
            }
        });
        meshVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });

        meshMediaController.setVisibility(View.GONE);

        // Applies the current depth camera state once, so the status line and back button match it
        // before any change arrives.
        DepthCameraState depthCameraState = MainActivity.globalResources.depthCameraService.getDepthCameraState();
        updateDisplayDepthCamera(depthCameraState.getStateType());

        // Shows the back button, status line and, depending on the goal, the canvas and capture
        // button, and hides the form.
        resetUiAll();
    }

    /**
     * Connecting, opening and starting disable the back button; stopping and disconnected enable
     * it. Disconnected also hides the video and repaints the canvas with the scanner's current
     * state. Any other state changes nothing here.
     */
    private void updateDisplayDepthCamera(DepthCameraState.StateType stateType) {
        if(stateType==DepthCameraState.StateType.CONNECTING ||
                stateType==DepthCameraState.StateType.OPENING ||
                stateType.equals(DepthCameraState.StateType.STARTING)){
            setStatusOutputText(MainActivity.globalResources.activityWrapperService.getString(R.string.b3d_camera_connecting));
            disableBackButton();
        }else if(stateType==DepthCameraState.StateType.STOPPING){
            setStatusOutputText(MainActivity.globalResources.activityWrapperService.getString(R.string.waiting));
            enableBackButton();
        }else if(stateType==DepthCameraState.StateType.DISCONNECTED){
            setStatusOutputText(MainActivity.globalResources.activityWrapperService.getString(R.string.b3d_camera_disconnected));
            enableBackButton();
            showMeshVideoView(false);
            scannerCanvas.updateScannerCanvas(MainActivity.globalResources.headScannerService.getHeadScannerState());
        }
    }

    // Match the video length to the total scan time
    private void setPlayBackSpeed(PlaybackParams playbackParams) {
        // Only entries from index 1 onward are summed into the scan time; index 0 is not counted.
        double[] scanParams = MainActivity.globalResources.headScannerSettings.getScanParameters();

        float totalScanTime = 0.0f;
        for (int i = 1; i < scanParams.length; ++i) {
            totalScanTime += scanParams[i];
        }
        // Scaled by 1000 to match meshVideoRealLength, which is in milliseconds like
        // mp.getDuration(). Example: a 6000 ms video over entries summing to 12 gives 6000 / 12000
        // = speed 0.5, so the video is stretched over the whole scan.
        totalScanTime *= 1000.f;
        playbackParams.setSpeed(meshVideoRealLength / totalScanTime);
    }

    /**
     * Central repaint, run on every scanner or processor state change and on resume. It reads the
     * scanner state, processor state and user goal live from the global services and branches on
     * the goal; nothing happens if either state is null, and goals not listed leave the screen
     * unchanged.
     */
    void updateDisplay() {
        HeadScannerState headScannerState = MainActivity.globalResources.headScannerService.getHeadScannerState();
        HeadProcessorState headProcessorState = MainActivity.globalResources.headProcessorService.getHeadProcessorState();
        SessionManagerService.UserGoal userGoal = MainActivity.globalResources.sessionManagerService.getCurrentUserGoal();

        if(headScannerState!=null && headProcessorState!=null) {
            HeadScannerState.StateType headScannerStateType = headScannerState.getStateType();
            HeadProcessorState.StateType headProcessorStateType = headProcessorState.getStateType();

            // Tracking aligns the face before capture: only READY_TO_SCAN enables the capture
            // button, every other position gives guidance and keeps it disabled.
            if (userGoal.equals(SessionManagerService.UserGoal.TRACK_FACE)) {
                resetUiAll();

                // An empty message hides the status line in setStatusOutputText, as happens for
                // FACE_NOT_FOUND.
                String statusMessage = "";
                switch (headScannerStateType) {
                    case INACTIVE:
                        disableStartCaptureButton();
                        hideTimeLeftTextView();
                        statusMessage = MainActivity.globalResources.activityWrapperService.getString(R.string.waiting);
                        break;
                    case TRACKING:
                        // Need to set this here
                        int captureButtonTopY = MainActivity.globalResources.deviceHeight - bottomLayout.getHeight() - (int)MainActivity.globalResources.activityWrapperService.getDimension(R.dimen.activity_vertical_margin_x2);
                        scannerCanvas.setOvalBottomPosition(captureButtonTopY);

                        HeadScannerTrackingState headScannerTrackingState = (HeadScannerTrackingState)headScannerState;
                        enableBackButton();
                        setScanModeLayoutVisibility(View.VISIBLE);
                        enableScanFrontalButton();
                        enableScanFrontalExtButton();
                        hideTimeLeftTextView();

                        switch (headScannerTrackingState.facePosition) {
                            case NOT_AVAILABLE:
                                statusMessage = MainActivity.globalResources.activityWrapperService.getString(R.string.camera_facing_preview);
                                disableStartCaptureButton();
                                break;
                            case FACE_NOT_FOUND:
                                statusMessage = "";
                                disableStartCaptureButton();
                                break;
                            case FACE_NOT_CENTERED:
                                statusMessage = MainActivity.globalResources.activityWrapperService.getString(R.string.move_to_center);
                                disableStartCaptureButton();
                                break;
                            case FACE_TOO_FAR:
                                statusMessage = MainActivity.globalResources.activityWrapperService.getString(R.string.move_closer);
                                disableStartCaptureButton();
                                break;
                            case FACE_TOO_CLOSE:
                                statusMessage = MainActivity.globalResources.activityWrapperService.getString(R.string.move_further);
                                disableStartCaptureButton();
                                break;
                            case FACE_NOT_FRONTAL:
                                statusMessage = MainActivity.globalResources.activityWrapperService.getString(R.string.turn_to_front);
                                disableStartCaptureButton();
                                break;
                            case READY_TO_SCAN:
                                statusMessage = MainActivity.globalResources.activityWrapperService.getString(R.string.ready_to_scan);
                                enableStartCaptureButton();
                                break;
                        }
                        break;
                }

                setStatusOutputText(statusMessage);
                scannerCanvas.updateScannerCanvas(headScannerState);

            } else if (userGoal.equals(SessionManagerService.UserGoal.SCAN_FACE)) {
                resetUiAll();

                String statusMessage = "";
                switch (headScannerStateType) {
                    case INACTIVE:
                        HeadScannerInactiveState headScannerInactiveState = (HeadScannerInactiveState)headScannerState;
                        disableStartCaptureButton();
                        hideTimeLeftTextView();
                        // sessionDataCompleted tells a finished scan apart from one that has not
                        // started.
                        if (headScannerInactiveState.sessionDataCompleted) { // end of scan
                            statusMessage = MainActivity.globalResources.activityWrapperService.getString(R.string.capture_completed);
                        } else {
                            statusMessage = MainActivity.globalResources.activityWrapperService.getString(R.string.waiting);
                        }
                        break;
                    case SCANNING:
                        hideStartCaptureButton();
                        // With the front camera the screen turns white and the guide video is
                        // shown; the back camera keeps the normal display.
                        if(MainActivity.globalResources.deviceCameraSettings.getCameraID().equals(DeviceCameraSettings.CameraID.FRONT)){
                            turnOnWhiteScreen();
                            showMeshVideoView(true);
                        }

                        HeadScannerScanningState headScannerScanningState = (HeadScannerScanningState)headScannerState;

                        float countDown = headScannerScanningState.countDown;
                        float scanningTimeLeft = headScannerScanningState.scanningTimeLeft;

                        // Time left is shown as whole seconds, rounded by NumberFormat in the
                        // default locale; zero or less hides it. Example: 12.6 shows as 13.
                        if ( scanningTimeLeft <= 0 ) {
                            hideTimeLeftTextView();
                        } else {
                            NumberFormat numberFormat = NumberFormat.getNumberInstance();
                            numberFormat.setMinimumFractionDigits(0);
                            numberFormat.setMaximumFractionDigits(0);

                            String str = numberFormat.format(scanningTimeLeft);
                            showTimeLeftTextView(MainActivity.globalResources.activityWrapperService.getString(R.string.time_left) + ": " + str + " " + MainActivity.globalResources.activityWrapperService.getString(R.string.second));
                        }

                        ////////////////////////////////////////
                        // First display the count down
                        ////////////////////////////////////////
                        if (countDown > 0f) {
                            if(MainActivity.globalResources.deviceCameraSettings.getCameraID().equals(DeviceCameraSettings.CameraID.FRONT)){
                                statusMessage = MainActivity.globalResources.activityWrapperService.getString(R.string.look_here);
                                setArrowVisibility(View.VISIBLE);
                            }else{
                                statusMessage = MainActivity.globalResources.activityWrapperService.getString(R.string.keep_head_in_oval);
                            }

                            // Set proper number like 321, if it is out of range, keep the instruction text
                            if ((int) countDown + 1 <= 3) {
                                // Example: countDown 2.4 shows 3 and 0.2 shows 1; 3.5 gives 4, so
                                // the instruction text stays.
                                statusMessage = Integer.toString((int) countDown + 1);
                            }

                        } else {
                            setArrowVisibility(View.GONE);
                            // targetProgress picks the instruction: with the back camera only the
                            // end values change the text, with the front camera each interval maps
                            // to a head direction.
                            float targetProgress = headScannerScanningState.targetProgress;

                            ////////////////////////////////////////////
                            // One full count down is done, start scanning
                            ////////////////////////////////////////////
                            if(MainActivity.globalResources.deviceCameraSettings.getCameraID().equals(DeviceCameraSettings.CameraID.BACK)){
                                statusMessage = MainActivity.globalResources.activityWrapperService.getString(R.string.move_camera_till_green);
                                if(sessionManagerData.captureAboutToStopStarted){
                                    statusMessage = MainActivity.globalResources.activityWrapperService.getString(R.string.capture_about_to_stop);
                                }
                                if((targetProgress == 4.0f && MainActivity.globalResources.settingService.getScanningMode().equals(SettingService.ScanningMode.DEGREE270)) || (targetProgress == 8.0f)){
                                    statusMessage = MainActivity.globalResources.activityWrapperService.getString(R.string.capture_completed);
                                }
                            }else{
                                // Front camera: 0 hides the video, (0,1] turns left and makes the
                                // video background transparent, (1,2] middle, (2,3] right, (3,4)
                                // middle. At exactly 4 DEGREE270 completes, other modes go on
                                // through up, middle, down and middle to 8. The ends are compared
                                // with ==, so completion shows only when 4.0 or 8.0 arrives
                                // exactly.
                                if (targetProgress == 0.0f) {

                                    statusMessage = MainActivity.globalResources.activityWrapperService.getString(R.string.look_here);

                                    setVideoVisibility(View.GONE);
                                } else if (targetProgress > 0.0f && targetProgress <= 1.0f) {

                                    setVideoTransparent();
                                    statusMessage = MainActivity.globalResources.activityWrapperService.getString(R.string.turn_left);
                                } else if (targetProgress > 1.0f && targetProgress <= 2.0f) {
                                    statusMessage = MainActivity.globalResources.activityWrapperService.getString(R.string.turn_head_middle);
                                } else if (targetProgress > 2.0f && targetProgress <= 3.0f) {
                                    statusMessage = MainActivity.globalResources.activityWrapperService.getString(R.string.turn_right);
                                } else if (targetProgress > 3.0f && targetProgress < 4.0f) {
                                    statusMessage = MainActivity.globalResources.activityWrapperService.getString(R.string.turn_head_middle);
                                } else if (targetProgress == 4.0f) {
                                    if (MainActivity.globalResources.settingService.getScanningMode().equals(SettingService.ScanningMode.DEGREE270)) {
                                        // Completion whitens the video background, as the end at 8
                                        // does.
                                        setVideoBackgroundWhite();
                                        statusMessage = MainActivity.globalResources.activityWrapperService.getString(R.string.capture_completed);
                                    } else {
                                        statusMessage = MainActivity.globalResources.activityWrapperService.getString(R.string.turn_up);
                                    }
                                } else if (targetProgress > 4.0f && targetProgress < 5.0f ) {
                                    statusMessage = MainActivity.globalResources.activityWrapperService.getString(R.string.turn_up);
                                } else if (targetProgress >= 5.0f && targetProgress < 6.0f) {
                                    statusMessage = MainActivity.globalResources.activityWrapperService.getString(R.string.turn_head_middle);
                                } else if (targetProgress >= 6.0f && targetProgress < 7.0f) {
                                    statusMessage = MainActivity.globalResources.activityWrapperService.getString(R.string.turn_down);
                                } else if (targetProgress >= 7.0f && targetProgress < 8.0f) {
                                    statusMessage = MainActivity.globalResources.activityWrapperService.getString(R.string.turn_head_middle);
                                } else if (targetProgress == 8.0f) {
                                    setVideoBackgroundWhite();
                                    statusMessage = MainActivity.globalResources.activityWrapperService.getString(R.string.capture_completed);
                                }
                            }
                        }
                        // Sounds follow the event, not the message. Counts, completion and the
                        // hold-still prompt always sound; turn prompts only on the front camera
                        // and the about-to-stop warning only on the back camera; edge-reached
                        // events vibrate with a beep.
                        switch (headScannerScanningState.soundEvent){
                            case One:
                                MainActivity.globalResources.soundService.playSound("one", 1);
                                break;
                            case Two:
                                MainActivity.globalResources.soundService.playSound("two", 1);
                                break;
                            case Three:
                                MainActivity.globalResources.soundService.playSound("three", 1);
                                break;
                            case TurnLeft:
                                if(MainActivity.globalResources.deviceCameraSettings.getCameraID().equals(DeviceCameraSettings.CameraID.FRONT)){
                                    MainActivity.globalResources.soundService.playSound("turnleft", 1);
                                }
                                break;
                            case TurnRight:
                                if(MainActivity.globalResources.deviceCameraSettings.getCameraID().equals(DeviceCameraSettings.CameraID.FRONT)){
                                    MainActivity.globalResources.soundService.playSound("turnright", 1);
                                }
                                break;
                            case TurnToTheMiddle:
                                if(MainActivity.globalResources.deviceCameraSettings.getCameraID().equals(DeviceCameraSettings.CameraID.FRONT)){
                                    MainActivity.globalResources.soundService.playSound("turntothemiddle", 1);
                                }
                                break;
                            case TurnUp:
                                if(MainActivity.globalResources.deviceCameraSettings.getCameraID().equals(DeviceCameraSettings.CameraID.FRONT)){
                                    MainActivity.globalResources.soundService.playSound("turnup", 1);
                                }
                                break;
                            case TurnDown:
                                if(MainActivity.globalResources.deviceCameraSettings.getCameraID().equals(DeviceCameraSettings.CameraID.FRONT)){
                                    MainActivity.globalResources.soundService.playSound("turndown", 1);
                                }
                                break;
                            case CaptureAboutToStop:
                                if(MainActivity.globalResources.deviceCameraSettings.getCameraID().equals(DeviceCameraSettings.CameraID.BACK)){
                                    MainActivity.globalResources.soundService.playSound("captureaboutostop", 1);
                                }
                                break;
                            case CaptureCompleted:
                                MainActivity.globalResources.soundService.playSound("capturecompleted", 1);
                                break;
                            case LeftmostReached:
                                vibrate();
                                break;
                            case RightmostReached:
                                vibrate();
                                break;
                            case BottommostReached:
                                vibrate();
                                break;
                            case TopmostReached:
                                vibrate();
                                break;
                            case HoldStill:
                                if(MainActivity.globalResources.deviceCameraSettings.getCameraID().equals(DeviceCameraSettings.CameraID.FRONT)) {
                                    MainActivity.globalResources.soundService.playSound("lookatthearrow", 1);
                                }else{
                                    MainActivity.globalResources.soundService.playSound("keepHeadInsideOval", 1);
                                }
                                break;
                        }
                        break;
                }

                setStatusOutputText(statusMessage);
                scannerCanvas.updateScannerCanvas(headScannerState);
            } else if (userGoal.equals(SessionManagerService.UserGoal.PROCESS_DATA) || userGoal.equals(SessionManagerService.UserGoal.PROCESSING_DATA)) {
                resetUiAll();

                hideCameraPreview();

                hideCanvas();

                showMeshVideoView(false);

                turnOffWhiteScreen();

                setScanModeLayoutVisibility(View.GONE);

                switch (headProcessorStateType) {
                    case PROCESSING:
                        HeadProcessorProcessingState headProcessorProcessingState = (HeadProcessorProcessingState)headProcessorState;
                        drawUIOnProcessingOn(headProcessorProcessingState);
                        break;
                    default:
                        break;
                }

                onUpdateUserForm();

            } else if (userGoal.equals(SessionManagerService.UserGoal.CLOSE_SESSION) || userGoal.equals(SessionManagerService.UserGoal.CLOSE_SESSION_PROCESSING_DONE)) {

                hideStartCaptureButton();
                hideCanvas();
                setArrowVisibility(View.GONE);
                if(userGoal.equals(SessionManagerService.UserGoal.CLOSE_SESSION_PROCESSING_DONE)){
                    setStatusOutputText(MainActivity.globalResources.activityWrapperService.getString(R.string.exporting));
                }

                if (sessionManagerData.userInfoLayoutVisible) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is checked again inside the posted task, because the form
                            // may be closed between posting and running.
                            if (sessionManagerData.userInfoLayoutVisible) {
                                userInfoForm.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                }

            } else if (userGoal.equals(SessionManagerService.UserGoal.SIMPLIFY_MESH_DONE)) {
                // The switch to the 3D viewer waits while the form is flagged visible; in that
                // case this update does nothing.
                if (!sessionManagerData.userInfoLayoutVisible) {
                    setStatusOutputText(MainActivity.globalResources.activityWrapperService.getString(R.string.exporting));
                    controller.switchTo3DViewer();
                }
            } else if (userGoal.equals(SessionManagerService.UserGoal.WAITING_FOR_USER_START)) {
                enableBackButton();
            }
        }
    }

    /**
     * Posted to the parent so getHitRect reads the laid-out position. The rect grows by 300 px on
     * each side and the parent passes touches inside it to the back button; a view holds one touch
     * delegate, so this replaces any earlier one.
     */
    private void setBackButtonArea() {

        final View parent = (View) backButton.getParent();
        // Enlarge the back button's hit area once the parent is laid out
        parent.post( new Runnable() {
            public void run() {
                final Rect rect = new Rect();
                backButton.getHitRect(rect);
                rect.top -= 300;    // increase top hit area
                rect.left -= 300;   // increase left hit area
                rect.bottom += 300; // increase bottom hit area
                rect.right += 300;  // increase right hit area
                parent.setTouchDelegate( new TouchDelegate(rect, backButton));
            }
        });

    }
    /**
     * The position is read after pausing so resume can seek back to it; setting the flag lets the
     * next onResumeVideoView act.
     */
    void onPauseVideoView() {
        animationPaused = true;
        meshVideoView.pause();
        stopPosition = meshVideoView.getCurrentPosition();
    }

    /**
     * Acts only after a pause, or before the first play since the flag starts true: it seeks to
     * the saved position and resumes.
     */
    void onResumeVideoView() {
        if (animationPaused) {
            animationPaused = false;
            meshVideoView.seekTo(stopPosition);
            meshVideoView.resume();
        }
    }


    /**
     * Posted to the UI thread because state and error callbacks call it as well.
     */
    private void showMeshVideoView(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    meshVideoView.setVisibility(View.VISIBLE);
                } else {
                    meshVideoView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Top margin of the back button area in dp, 95 with the ring light setting on and 36
     * otherwise, then scaled by density. The compound assignment truncates: 36 × 2.625 = 94.5
     * becomes 94 px.
     */
    private void updateMarginForRingLight() {
        int marginTop = 0;
        if(MainActivity.globalResources.settingService.getRingLightAttached()){
            marginTop = 95;
        }else{
            marginTop = 36;
        }

        float density = MainActivity.globalResources.activityWrapperService.getDisplayMetricsDensity();
        marginTop *= density;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)backButtonLayout.getLayoutParams();
        lp.topMargin = marginTop;
        backButtonLayout.setLayoutParams(lp);
    }

    /**
     * Warns with a single OK popup when free space is below the needed size; the screen keeps
     * opening either way.
     */
    private void checkMemory() {
        boolean isSufficientMemory = MainActivity.globalResources.diskService.checkFreeMemory(SIZE_NEEDED_FOR_SCANNING);

        if(!isSufficientMemory) {
            // Show popup text
            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            };

            MainActivity.globalResources.popupService.createPopup(MainActivity.globalResources.activityWrapperService.getString(R.string.memory_full),
                    null, null, MainActivity.globalResources.activityWrapperService.getString(R.string.ok), positiveListener);
        }
    }

    /**
     * Only connecting, opening, starting and disconnected are passed on; stopping and all other
     * states are ignored here, even though updateDisplayDepthCamera has a stopping case.
     */
    public void displayDepthCamera(DepthCameraState newState) {
        if(newState.getStateType().equals(DepthCameraState.StateType.CONNECTING) ||
                newState.getStateType().equals(DepthCameraState.StateType.OPENING) ||
                newState.getStateType().equals(DepthCameraState.StateType.STARTING) ||
                newState.getStateType().equals(DepthCameraState.StateType.DISCONNECTED)){
            updateDisplayDepthCamera(newState.getStateType());
        }
    }

    /**
     * The passed state is not read; updateDisplay fetches the current one from the service.
     */
    public void displayHeadScanner(HeadScannerState newState) {
        updateDisplay();
    }

    /**
     * As with the scanner, the argument is not read and the whole screen is repainted from the
     * services.
     */
    public void displayHeadProcessor(HeadProcessorState newState) {
        updateDisplay();
    }

    public void displayDepthCameraError(DepthCameraError depthCameraError) {
        // Codes equal to either of the two listed are only logged. The no-error code does nothing.
        // Any other error resets the UI, hides the preview and enables back; service-not-running
        // and connection-lost toast a disconnect, the internal library error toasts an unplug
        // hint, and every remaining code is logged and sends the user to the main menu.
        if(!depthCameraError.errorCode.equals(HeadProcessorError.ErrorCode.INVALID_STATE_ERROR ) &&
                !depthCameraError.errorCode.equals(HeadScannerError.ErrorCode.FILE_IO_ERROR)){
            if(depthCameraError.errorCode.equals(DepthCameraError.ErrorCode.B3D_NO_ERROR)){ // no_error

            }else {
                resetUiAll();
                hideCameraPreview();
                enableBackButton();
                if (depthCameraError.errorCode.equals(DepthCameraError.ErrorCode.SERVICE_NOT_RUNNING) || depthCameraError.errorCode.equals(DepthCameraError.ErrorCode.CONNECTION_LOST)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.globalResources.popupService.createToast(MainActivity.globalResources.activityWrapperService.getString(R.string.b3d_camera_disconnected));
                        }
                    });
                } else if (depthCameraError.errorCode.equals(DepthCameraError.ErrorCode.INTERNAL_LIBRARY_ERROR)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.globalResources.popupService.createToast(MainActivity.globalResources.activityWrapperService.getString(R.string.unplug_camera));
                        }
                    });
                }else {
                    MyLog.error(depthCameraError.errorCode.toString() + "   " + depthCameraError.debugMessage);
                    switchToMainMenu();
                }
            }
        }else{
            MyLog.error(depthCameraError.errorCode.toString() + depthCameraError.debugMessage);
        }
    }

    /**
     * One OK button, wired as the negative action, runs the back action and dismisses the dialog.
     * It is built on the UI thread because error callbacks call it.
     */
    private void popUpExpiredDialogue(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        controller.backButtonPressed();
                        dialog.dismiss();
                    }
                };

                MainActivity.globalResources.popupService.createPopup(MainActivity.globalResources.activityWrapperService.getString(R.string.app_invalid_text),
                        MainActivity.globalResources.activityWrapperService.getString(R.string.ok), negativeListener,null, null);
            }
        });
    }

    /**
     * The no-error code does nothing. The two listed state and session-data codes are only logged,
     * a camera disconnect toasts, an authentication error opens the expiry dialog, and anything
     * else is logged and returns to the main menu.
     */
    public void displayHeadScannerError(HeadScannerError headScannerError) {
        if (headScannerError.errorCode.equals(HeadScannerError.ErrorCode.B3D_NO_ERROR)) {
        } else {
            if (headScannerError.errorCode.equals(HeadProcessorError.ErrorCode.INVALID_STATE_ERROR) || headScannerError.errorCode.equals(HeadScannerError.ErrorCode.INVALID_SESSION_DATA_ERROR)) {
                MyLog.error(headScannerError.errorCode.toString() + headScannerError.debugMessage);
            } else if(headScannerError.errorCode.equals(HeadScannerError.ErrorCode.DEPTHCAMERA_DISCONNECTED)) {
                runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   MainActivity.globalResources.popupService.createToast(MainActivity.globalResources.activityWrapperService.getString(R.string.b3d_camera_disconnected));
                               }
                });
            }else if(headScannerError.errorCode.equals(HeadScannerError.ErrorCode.AUTHENTICATION_ERROR)) {
                popUpExpiredDialogue();
            }else {
                MyLog.error(headScannerError.errorCode.toString() + "   " + headScannerError.debugMessage);
                switchToMainMenu();
            }
        }
    }

    /**
     * Processor errors follow the same pattern: recalibration failure toasts, build-mesh failure
     * goes to the status line, authentication opens the expiry dialog, and other codes are logged
     * and return to the main menu.
     */
    public void displayHeadProcessorError(HeadProcessorError headProcessorError) {
        if (headProcessorError.errorCode.equals(HeadProcessorError.ErrorCode.B3D_NO_ERROR)) {
        } else {
            if(headProcessorError.errorCode.equals(HeadProcessorError.ErrorCode.INVALID_STATE_ERROR)){
                MyLog.error(headProcessorError.errorCode.toString() + headProcessorError.debugMessage);
            }else if (headProcessorError.errorCode.equals(HeadProcessorError.ErrorCode.RECALIBRATION_ERROR)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.globalResources.popupService.createToast(MainActivity.globalResources.activityWrapperService.getString(R.string.calibration_failed));
                    }
                });
            } else if (headProcessorError.errorCode.equals(HeadProcessorError.ErrorCode.BUILDMESH_ERROR)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setStatusOutputText(MainActivity.globalResources.activityWrapperService.getString(R.string.build_mesh_failed));
                    }
                });
            } else if(headProcessorError.errorCode.equals(HeadProcessorError.ErrorCode.AUTHENTICATION_ERROR)) {
                popUpExpiredDialogue();
            }else {
                MyLog.error(headProcessorError.errorCode.toString() + "   " + headProcessorError.debugMessage);
                switchToMainMenu();
            }
        }
    }

    /**
     * The container switch is posted to the UI thread because error callbacks trigger it.
     */
    private void switchToMainMenu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.mainMenu);
            }
        });
    }

    private void onUpdateUserForm(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userInfoForm.updateVisibility();
            }
        });
    }

    /**
     * Only the front camera uses the white screen and video, so only then are they reset; the
     * video position is saved for onResumeVideoView.
     */
    void onPause() {
        if(MainActivity.globalResources.deviceCameraSettings.getCameraID().equals(DeviceCameraSettings.CameraID.FRONT)){
            turnOffWhiteScreen();
            setVideoBackgroundWhite();
            onPauseVideoView();
            showMeshVideoView(false);
        }
    }

    void onResume() {
        // Repaints from the current states; video playback is only resumed through
        // onResumeVideoView.
        updateDisplay();
    }


    ///////////////////////////////////////////////
    // Helper functions
    ///////////////////////////////////////////////

    // Show the back button, status output and (outside processing) the canvas and capture button; hide the user info form
    private void resetUiAll() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                backButton.setVisibility(View.VISIBLE);

                // During PROCESS_DATA and PROCESSING_DATA the canvas and capture button are left
                // as they are, and the capture button is shown only for TRACK_FACE. The goal is
                // read when the task runs, not when it was posted.
                if (!MainActivity.globalResources.sessionManagerService.getCurrentUserGoal().equals(SessionManagerService.UserGoal.PROCESS_DATA) &&
                        !MainActivity.globalResources.sessionManagerService.getCurrentUserGoal().equals(SessionManagerService.UserGoal.PROCESSING_DATA)) {
                    if(MainActivity.globalResources.sessionManagerService.getCurrentUserGoal().equals(SessionManagerService.UserGoal.TRACK_FACE)) {
                        startCaptureButton.setVisibility(View.VISIBLE);
                    }

                    scannerCanvas.setVisibility(View.VISIBLE);
                }

                statusOutput.setVisibility(View.VISIBLE);
                userInfoForm.setVisibility(View.GONE);
            }
        });
    }

    private void hideCameraPreview() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sessionManagerData.cameraPreviewTextureView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Delegates to the activity wrapper, so all view updates in this class go through one
     * UI-thread path.
     */
    private void runOnUiThread(Runnable action) {
        MainActivity.globalResources.activityWrapperService.runOnUiThread(action);
    }

    /**
     * An empty string hides the status line; any other text shows it.
     */
    private void setStatusOutputText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusOutput.setText(text);

                if (text.length() > 0) {
                    statusOutput.setVisibility(View.VISIBLE);
                } else {
                    statusOutput.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A 100 ms vibration plus a beep, used for the edge-reached events.
     */
    private void vibrate(){
        vibrator.vibrate(100);
        MainActivity.globalResources.soundService.playSound("longbeep", 1);
    }

    private void hideCanvas() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scannerCanvas.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The enabled state and background drawable change together so the button's look matches
     * whether it can be pressed.
     */
    private void enableStartCaptureButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startCaptureButton.setEnabled(true);
                startCaptureButton.setBackgroundResource(R.drawable.captureon);
            }
        });
    }

    private void disableStartCaptureButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startCaptureButton.setEnabled(false);
                startCaptureButton.setBackgroundResource(R.drawable.captureoff);
            }
        });
    }

    /**
     * Hiding also disables the button, so a hidden button cannot fire.
     */
    private void hideStartCaptureButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startCaptureButton.setEnabled(false);
                startCaptureButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same empty-hides rule as the status line, applied to the time-left line.
     */
    private void showTimeLeftTextView(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timeLeftTextView.setText(text);

                if (text.length() > 0) {
                    timeLeftTextView.setVisibility(View.VISIBLE);
                } else {
                    timeLeftTextView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void hideTimeLeftTextView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timeLeftTextView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Mode buttons are shown when enabled and removed from layout when disabled, not just greyed
     * out.
     */
    private void enableScanFrontalButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scanFrontalButton.setEnabled(true);
                scanFrontalButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void disableScanFrontalButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scanFrontalButton.setEnabled(false);
                scanFrontalButton.setVisibility(View.GONE);
            }
        });
    }

    private void enableScanFrontalExtButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scanFrontalExtButton.setEnabled(true);
                scanFrontalExtButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void disableScanFrontalExtButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scanFrontalExtButton.setEnabled(false);
                scanFrontalExtButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A disabled back button is tinted grey and an enabled one pink, so its state is visible.
     */
    private void disableBackButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                backButton.setEnabled(false);
                backButton.setColorFilter(MainActivity.globalResources.activityWrapperService.getColor(R.color.bellus_gray));
            }
        });
    }

    private void enableBackButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                backButton.setEnabled(true);
                backButton.setColorFilter(MainActivity.globalResources.activityWrapperService.getColor(R.color.bellus_pink));
            }
        });
    }

    /**
     * White layout, white backgrounds and black status text; turnOffWhiteScreen puts back black,
     * the control background and white text.
     */
    private void turnOnWhiteScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                whiteScreenLayout.setVisibility(View.VISIBLE);
                captureButtonLayout.setBackgroundColor(Color.WHITE);
                statusLayout.setBackgroundColor(Color.WHITE);

                statusOutput.setTextColor(Color.BLACK);
            }
        });
    }

    private void turnOffWhiteScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                whiteScreenLayout.setVisibility(View.GONE);
                captureButtonLayout.setBackgroundColor(Color.BLACK);
                statusLayout.setBackgroundColor(MainActivity.globalResources.activityWrapperService.getColor(R.color.control_background));

                statusOutput.setTextColor(Color.WHITE);
            }
        });
    }

    /**
     * Fades only while animationPaused is false; the flag is read when the posted task runs, not
     * when it is posted.
     */
    private void setVideoAlphaValue(final int alpha) {
        MainActivity.globalResources.activityWrapperService.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!animationPaused) {
                    meshVideoView.animate().alpha(alpha);
                }
            }
        });
    }

    /**
     * Clears the paused flag on the calling thread so later setVideoAlphaValue calls take effect,
     * then posts the transparent background.
     */
    private void setVideoTransparent() {
        if (animationPaused) {
            animationPaused = false;
        }

        MainActivity.globalResources.activityWrapperService.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                meshVideoView.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    private void setVideoBackgroundWhite() {
        MainActivity.globalResources.activityWrapperService.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                meshVideoView.setBackgroundColor(Color.WHITE);
            }
        });
    }


    /**
     * Shows the arrow during the front-camera countdown; updateDisplay hides it once the countdown
     * ends.
     */
    private void setArrowVisibility(final int visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                arrowImage.setVisibility(visibility);
            }
        });
    }

    private void setVideoVisibility(final int visibility) {
        MainActivity.globalResources.activityWrapperService.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                meshVideoView.setVisibility(visibility);
            }
        });
    }

    /**
     * Hidden when capture starts and during processing; shown again by the tracking branch.
     */
    private void setScanModeLayoutVisibility(final int visibility) {
        MainActivity.globalResources.activityWrapperService.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scanModeLayout.setVisibility(visibility);
            }
        });
    }

    /**
     * RECALIBRATE_CAMERA disables back. BUILD_MESH shows a percentage once progress exceeds 1 and
     * then enables back unless the form is showing; at 1 or below it shows the start text and
     * disables back. Example: 42.7 shows 42%.
     */
    private void drawUIOnProcessingOn(HeadProcessorProcessingState state) {
        switch (state.processingStage) {
            case RECALIBRATE_CAMERA:
                setStatusOutputText(MainActivity.globalResources.activityWrapperService.getString(R.string.calibrating_camera));
                disableBackButton();
                break;
            case BUILD_MESH:
                float buildMeshProgress = state.progress;
                if (buildMeshProgress > 1.f) {
                    setStatusOutputText(MainActivity.globalResources.activityWrapperService.getString(R.string.processing) + " " + Integer.toString((int) buildMeshProgress) + "%");
                    if(!sessionManagerData.userInfoLayoutVisible){
                        enableBackButton();
                    }
                } else {
                    setStatusOutputText(MainActivity.globalResources.activityWrapperService.getString(R.string.start_processing));
                    disableBackButton();
                }
                break;
            default:
                break;
        }
        // Posted after the status update; the form is shown on every processing update while it is
        // flagged visible.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sessionManagerData.userInfoLayoutVisible) {
                    userInfoForm.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
