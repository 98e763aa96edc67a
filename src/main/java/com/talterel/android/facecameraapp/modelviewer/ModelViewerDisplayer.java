/*
 * Builds and wires the head model viewer screen: it looks up the layout's views, attaches click
 * and touch handlers that flip rendering flags on the MyGLSurfaceView, and sends back, export and
 * Sketchfab actions to the ModelViewerController. The expected call order is setDataSetPath, then
 * afterViewSet once the layout from getLayoutResID is in place, then loadHeadModel. afterViewSet
 * creates the gesture object and the AssimpActivity, and it registers the handlers. loadHeadModel
 * picks a model source: a non-empty in-memory mesh first, then OBJ output folders from HD to LD,
 * then the head3d.b3d file. Sharing exports a file through the controller on a background thread
 * and then hands it to an ACTION_SEND intent or to the Sketchfab result dialog.
 */
package com.talterel.android.facecameraapp.modelviewer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;
import com.talterel.android.facecameraapp.globalresources.GlobalResources;
import com.talterel.android.facecameraapp.globalresources.MyLog;
import com.talterel.android.facecameraapp.globalresources.SketchfabService;
import com.talterel.android.library.HeadMesh;
import com.talterel.android.library.HeadProcessorSettings;
import com.talterel.android.library.HeadProcessorState;
import com.talterel.android.library.Polygons;
import com.talterel.viewerlibrary.AssimpActivity;
import com.talterel.viewerlibrary.GestureClass;
import com.talterel.viewerlibrary.MyGLSurfaceView;

import java.io.File;
import java.util.Map;

import static com.talterel.android.facecameraapp.MainActivity.globalResources;

/**
 * Holds view references and small pieces of UI state between afterViewSet and later calls such as
 * loadHeadModel and enableShareButton. Most handlers read the shared globalResources and the
 * mGLView field, which afterViewSet assigns inside a UI-thread runnable, so they depend on that
 * runnable having run.
 */
public class ModelViewerDisplayer {

    /**
     * Root folder of the current data set. The b3d file path, the Output_hd, Output_sd and
     * Output_ld folders, and the Sketchfab output path are all built from it, so it must be set
     * before afterViewSet and loadHeadModel.
     */
    private String dataSetPath;
    private ViewGroup mainLayout;
    private ImageButton backButton;
    private ImageButton textureButton;
    private ImageButton shareButton;
    private RelativeLayout viewerHeaderLayout;

    /**
     * Pixel size of the light bulb image, read from a dimension resource. It is used both for
     * clamping drags and for placing the bulb at start.
     */
    private float lightBulbImageLength;
    private ImageView lightBulbImageView;

    ModelViewerController controller;

    private GestureClass mGestureObject;
    private AssimpActivity assimpActivityObject;

    /**
     * Offset between the finger and the bulb's left and top margins, stored on ACTION_DOWN.
     * ACTION_MOVE keeps this offset so the image moves with the finger instead of jumping so its
     * corner sits under it.
     */
    private int xDelta;
    private int yDelta;
    /**
     * Header top margin in pixels, derived from a dp value in updateMarginForRingLight.
     */
    private int marginTop = 0;

    private MyGLSurfaceView mGLView = null;

    /**
     * Only the first light button press is special: it reveals the bulb without changing the
     * move-light flag, which setLightInitialPosition has already set to true.
     */
    private boolean firstLightUp = false;// whether the light button has been pressed once

    // dialog to popup when hit sketchfab button
    private AlertDialog sketchfabDialog;
    /**
     * Each time the share button is clicked, this field is replaced with the dialog that
     * popupService returns, so inner listeners dismiss the newest one.
     */
    private AlertDialog shareDialog;
    private AlertDialog dropDownMenuDialog;

    /**
     * Keeps the controller that receives back, resolution, export and upload requests from the
     * handlers set up later.
     */
    public ModelViewerDisplayer (ModelViewerController controller){
        this.controller = controller;
    }

    public int getLayoutResID(){
        return R.layout.headviewer;
    }

    public void setDataSetPath(String s){
        dataSetPath = s;
    }

    /**
     * Must run after the layout is set, because every findViewById here expects the views of
     * R.layout.headviewer. The GL view lookup is posted to the UI thread, while the other handlers
     * are attached directly in this call.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void afterViewSet(){
        // create an GestureClass object
        MainActivity activity = globalResources.activityWrapperService.getActivity();
        // Created before the UI-thread runnable below, which hands its TwoFingerGestureListener to
        // the GL view and calls doubleTap on it once the model loads.
        mGestureObject = new GestureClass(activity);

        // load the obj GLSurfaceView in UI thread
        globalResources.activityWrapperService.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // find the GLSurfaceView which contains the renderer
                mGLView = globalResources.activityWrapperService.findViewById(R.id.gl_surface_view);
                mGLView.setOnTouchListener(mGestureObject.TwoFingerGestureListener);
                final RelativeLayout loadingRelativeLayout = globalResources.activityWrapperService.findViewById(R.id.loadingRelativeLayout);
                // When the model finishes loading, the loading overlay is hidden, the light is
                // placed at its starting spot, and the gesture object's doubleTap is called. These
                // view changes are posted to the UI thread.
                mGLView.setLoadModelListener(new MyGLSurfaceView.LoadModelListener() {
                    @Override
                    public void onModelLoaded() {
                        globalResources.activityWrapperService.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingRelativeLayout.setVisibility(View.GONE);
                                setLightInitialPosition();
                                mGestureObject.doubleTap();
                            }
                        });
                    }
                });
            }
        });

        mainLayout = globalResources.activityWrapperService.findViewById(R.id.newViewerLayout);

        backButton = globalResources.activityWrapperService.findViewById(R.id.viewerBackButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HeadProcessorState processorState = globalResources.headProcessorService.getHeadProcessorState();
                // During PROCESSING, leaving asks for confirmation first; only the positive
                // button, labelled with R.string.yes, leaves. In every other state it leaves right
                // away. In both paths the controller is told first and the native object is
                // deleted after that.
                if (processorState.getStateType() == HeadProcessorState.StateType.PROCESSING) {
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            controller.backButtonPressed();
                            assimpActivityObject.deleteObject();
                            dialog.cancel();
                        }
                    };
                    globalResources.popupService.createPopup(
                            globalResources.activityWrapperService.getString(R.string.cancel_hd_processing),
                            globalResources.activityWrapperService.getString(R.string.no),
                            null,
                            globalResources.activityWrapperService.getString(R.string.yes),
                            onClickListener);
                } else {
                    controller.backButtonPressed();
                    assimpActivityObject.deleteObject();
                }
            }
        });

        // Makes the back button easier to hit by giving its parent a larger touch area.
        setBackButtonArea();

        // add button to show texture or not
        textureButton = globalResources.activityWrapperService.findViewById(R.id.textureButton);
        textureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A toggle. A darker tint marks texture on and the lighter tint marks texture off.
                // adjustTextureButtonPerform uses performClick on this listener to set up the
                // starting state.
                if ( mGLView.getShowTexture()) {
                    mGLView.setShowTexture(false);
                    textureButton.setColorFilter(globalResources.activityWrapperService.getColor(R.color.bellus_pink));
                }
                else {
                    mGLView.setShowTexture(true);
                    textureButton.setColorFilter(globalResources.activityWrapperService.getColor(R.color.bellus_dark_pink));
                }
            }
        });

        AssetManager assetManager = globalResources.activityWrapperService.getActivity().getAssets();
        String pathToInternalDir = globalResources.activityWrapperService.getActivity().getFilesDir().getAbsolutePath();

        // scaling is because the object is originally at real live size, we need to scale it down because opengl is in [-1,1]
        float scaling = GlobalResources.VIRTUAL_SCREEN_HEIGHT / globalResources.deviceHeight * globalResources.deviceWidth;
        scaling /= GlobalResources.VIRTUAL_SCREEN_WIDTH;
        assimpActivityObject = new AssimpActivity(scaling);
        // The native object created here is the one deleted by the back button handlers.
        assimpActivityObject.createObject(assetManager, pathToInternalDir);

        lightBulbImageLength = globalResources.activityWrapperService.getDimension(R.dimen.scan_message_small_layout_height);

        lightBulbImageView = globalResources.activityWrapperService.findViewById(R.id.lightBulbImageView);
        // The bulb stays hidden until the light button is first pressed.
        lightBulbImageView.setVisibility(View.GONE);
        lightBulbImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // x,y of the touch event
                int xCoord = (int) event.getRawX();
                int yCoord = (int) event.getRawY();

                // keep the lightbulb inside the screen area
                if ( xCoord < lightBulbImageLength / 2.0f) {
                    xCoord = (int) lightBulbImageLength / 2;
                }
                else if (xCoord > globalResources.deviceWidth - lightBulbImageLength / 2.0f) {
                    xCoord = globalResources.deviceWidth - (int) lightBulbImageLength / 2;
                }
                if ( yCoord < lightBulbImageLength / 2.0f) {
                    yCoord = (int) lightBulbImageLength / 2;
                }
                else if (yCoord > globalResources.deviceHeight - lightBulbImageLength / 2.0f) {
                    yCoord = globalResources.deviceHeight - (int) lightBulbImageLength / 2;
                }

                // Only DOWN and MOVE change state. Other actions still invalidate the layout and
                // return true.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    // touch down code
                    case MotionEvent.ACTION_DOWN:
                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // Example: leftMargin 900 and a touch at 950 store xDelta 50. A later move
                        // to 800 then sets leftMargin to 750.
                        xDelta = xCoord - lParams.leftMargin;
                        yDelta = yCoord - lParams.topMargin;
                        break;
                    // touch drag with the ball
                    case MotionEvent.ACTION_MOVE:
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        layoutParams.leftMargin = xCoord - xDelta;
                        layoutParams.topMargin = yCoord - yDelta;
                        layoutParams.rightMargin = globalResources.deviceWidth - (int) (layoutParams.leftMargin - lightBulbImageLength);
                        layoutParams.bottomMargin = globalResources.deviceHeight - (int) (layoutParams.topMargin - lightBulbImageLength);
                        view.setLayoutParams(layoutParams);

                        // The clamped screen coordinates, not the image margins, set the light
                        // direction, so the light follows the finger even where the bulb is held
                        // back at the edges.
                        mGLView.setLightDirection(xCoord, yCoord);
                        break;
                }
                mainLayout.invalidate();
                // Returning true consumes ACTION_DOWN. Without that, Android would not deliver the
                // following MOVE events to this listener.
                return true;
            }
        });

        final ImageButton lightButton = globalResources.activityWrapperService.findViewById(R.id.lightButton);
        lightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles the light mode. The first press only shows the bulb and tints the button.
                // Later presses flip mGLView's move-light flag and show or hide the bulb to match.
                if (!firstLightUp){
                    firstLightUp = true;
                    lightButton.setColorFilter(globalResources.activityWrapperService.getColor(R.color.bellus_dark_pink));
                    lightBulbImageView.setVisibility(View.VISIBLE);
                } else if ( mGLView.getMoveLight() ) {
                    mGLView.setMoveLight(false);
                    lightButton.setColorFilter(globalResources.activityWrapperService.getColor(R.color.bellus_pink));
                    lightBulbImageView.setVisibility(View.GONE);
                }
                else {
                    mGLView.setMoveLight(true);
                    lightButton.setColorFilter(globalResources.activityWrapperService.getColor(R.color.bellus_dark_pink));
                    lightBulbImageView.setVisibility(View.VISIBLE);
                }
            }
        });

        final ImageButton landmarksButton = globalResources.activityWrapperService.findViewById(R.id.landmarksButton);
        landmarksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles landmark drawing, and the button tint follows the same dark-means-on
                // pattern as the texture button.
                if (mGLView.getShowLandmarks()) {
                    mGLView.setShowLandmarks(false);
                    landmarksButton.setColorFilter(globalResources.activityWrapperService.getColor(R.color.bellus_pink));
                } else {
                    mGLView.setShowLandmarks(true);
                    landmarksButton.setColorFilter(globalResources.activityWrapperService.getColor(R.color.bellus_dark_pink));

                }
            }
        });

        final ImageButton resetButton = globalResources.activityWrapperService.findViewById(R.id.resetButton);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGLView.resetModel();
            }
        });

        shareButton = globalResources.activityWrapperService.findViewById(R.id.shareButton);
        // The share button starts disabled and grey when head3d.b3d is missing. Its listener is
        // still attached below, so enableShareButton only needs to turn it back on.
        File b3dFile= new File(dataSetPath, "head3d.b3d");
        if (!b3dFile.exists()) {
            shareButton.setEnabled(false);
            shareButton.setColorFilter(globalResources.activityWrapperService.getColor(R.color.bellus_gray));
        }

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click builds a new share dialog from popupService and stores it, then wires
                // its two buttons.
                globalResources.popupService.createCustomizedDialogueBox(R.layout.share_dialogue_box);
                shareDialog = globalResources.popupService.getCustomizedDialog();
                Button exportButton = shareDialog.findViewById(R.id.exportButton);
                Button sketchfabButton = shareDialog.findViewById(R.id.sketchfabButton);

                exportButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        globalResources.popupService.createDropDownMenuDialogueBox(R.layout.drop_down_menu_dialogue_box);
                        dropDownMenuDialog = globalResources.popupService.getDropDownMenuDialog();

                        final Spinner outputResolutionSpinner = dropDownMenuDialog.findViewById(R.id.outputMeshResolutionSpinner);
                        final Spinner outputFormatSpinner = dropDownMenuDialog.findViewById(R.id.outputFormatSpinner);
                        Button exportOutputButton = dropDownMenuDialog.findViewById(R.id.exportOutputButton);

                        exportOutputButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dropDownMenuDialog.dismiss();
                                // convert resolution string to MeshResolution object
                                String meshResolution = outputResolutionSpinner.getSelectedItem().toString().substring(0, 2);
                                final String outputFolderPath = ModelViewerDisplayer.this.dataSetPath + "/Output_" + meshResolution.toLowerCase();
                                // set processor to export with right resolution
                                if ( meshResolution.equals("LD")) {
                                    controller.setResolution(HeadProcessorSettings.MeshResolution.LD);
                                } else if (meshResolution.equals("SD")) {
                                    controller.setResolution(HeadProcessorSettings.MeshResolution.SD);
                                }else { // high definition
                                    controller.setResolution(HeadProcessorSettings.MeshResolution.HD);
                                }

                                // export and share off the UI thread
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Uses the first four characters of the selected format
                                        // item. ".ply" becomes ".ply.zip", so the shared path
                                        // becomes, for example, Output_hd/head3d.ply.zip.
                                        String fileFormat = outputFormatSpinner.getSelectedItem().toString().substring(0, 4);
                                        if (fileFormat.toLowerCase().equals(".ply")) {
                                            fileFormat = ".ply.zip";
                                        }
                                        controller.export3DFile(outputFolderPath, fileFormat);

                                        // pop up a dialog for sharing the exported file
                                        Intent sendIntent = new Intent();
                                        sendIntent.setAction(Intent.ACTION_SEND);
                                        // Lets the receiving app read the content URI produced by
                                        // activityWrapperService.getURI.
                                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        String filePath = outputFolderPath + "/head3d" + fileFormat;
                                        File dir = new File(filePath);
                                        sendIntent.putExtra(Intent.EXTRA_STREAM, globalResources.activityWrapperService.getURI(dir));
                                        sendIntent.setType("application/" + fileFormat);
                                        globalResources.activityWrapperService.startActivity(sendIntent);
                                    }
                                }).start();
                            }
                        });
                    // Closes the share dialog once the resolution and format dialog has been
                    // created, leaving only that dialog on screen.
                    shareDialog.dismiss();
                    }
                });
                // The Sketchfab button is wired only when the network is available at the moment
                // the share dialog opens; otherwise it is shown grey and disabled.
                if (globalResources.activityWrapperService.isNetworkAvailable()) {
                    sketchfabButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // if user not logged in, show user not log in
                            if (globalResources.sketchfabService.checkLoggedIn()) {
                                // Sketchfab uploads always use SD and the "/Output_sd" folder with
                                // a ".zip" export, whatever was chosen for local export.
                                controller.setResolution(HeadProcessorSettings.MeshResolution.SD);
                                final String outputFolderPath = ModelViewerDisplayer.this.dataSetPath;
                                // export the model, then show the sketchfab dialog
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        controller.export3DFile(outputFolderPath + "/Output_sd", ".zip");
                                        // this is the thread for showing dialog to user on the ui thread
                                        globalResources.activityWrapperService.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String linkPath = globalResources.sketchfabService.getSketchfabLink(outputFolderPath);
                                                String status = globalResources.sketchfabService.getCurrentAction(outputFolderPath);
                                                String modelUid = globalResources.sketchfabService.getModelUid(linkPath);
                                                showSketchfabProgressDialog(status, outputFolderPath, modelUid);
                                            }
                                        });
                                    }
                                }).start();
                                // Runs on the UI thread right after the export thread starts, so
                                // the share dialog closes before the export finishes.
                                shareDialog.dismiss();

                            } else {
                                globalResources.sketchfabService.invalidLogin();
                            }
                        }
                    });
                } else {
                    sketchfabButton.setTextColor(globalResources.activityWrapperService.getColor(R.color.bellus_gray));
                    sketchfabButton.setEnabled(false);
                }

            }
        });

        // change the position of head title displayed
        viewerHeaderLayout = globalResources.activityWrapperService.findViewById(R.id.viewerHeaderLayout);
        // Runs last, once viewerHeaderLayout has been found.
        updateMarginForRingLight();
    }

    // function to display dialog using the sketchfab dialog file
    private void showSketchfabProgressDialog(final String status, final String path, final String modelUid) {
        globalResources.popupService.createSketchfabDialogueBox(R.layout.sketchfab_progress_dialogue);
        sketchfabDialog = globalResources.popupService.getSketchfabDialog();
        // The two states below swap which button emails the link and which copies it.
        Button button3 = sketchfabDialog.findViewById(R.id.sketchfabOptionButton3);
        Button button2 = sketchfabDialog.findViewById(R.id.sketchfabOptionButton2);
        Button button1 = sketchfabDialog.findViewById(R.id.sketchfabOptionButton1);
        TextView contentTextView = sketchfabDialog.findViewById(R.id.sketchfabDialogueMessage);
        switch (status) {
            case "uploaded" :
                contentTextView.setText(R.string.uploaded_success);
                button3.setText(R.string.email_link);
                button3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // send the model link by email to the address in Info.yml
                        String infoFilePath = path + "/Info.yml";
                        File file = new File(infoFilePath);
                        if (file.exists()) {
                            Map<String, Object> info = globalResources.diskService.readYmlFile(file);
                            String userName = "";
                            String userEmail = "";
                            if (info != null) {
                                for (String key : info.keySet()) {
                                    if (key.equals("name")) {
                                        userName = (String) info.get(key);
                                    } else if (key.equals("email")) {
                                        userEmail = (String) info.get(key);
                                    } else {
                                        MyLog.error("unrecognized key: " + key);
                                    }
                                }
                            }
                            // name cannot be empty
                            if (userName.equals("")) {
                                userName = globalResources.activityWrapperService.getString(R.string.customer);
                            }
                            // The link is the value SketchfabService.address returns for the
                            // models base, with the model uid appended.
                            String sketchfabUrl = SketchfabService.address("https://sketchfab.com/models/") + modelUid;
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            // Limits the send intent to the single package named here instead of
                            // showing a chooser.
                            intent.setPackage("com.google.android.gm");
                            // add to content body so customer can just click the link it's already there
                            String title = globalResources.activityWrapperService.getString(R.string.email_title);
                            String bodyText = globalResources.activityWrapperService.getString(R.string.email_body);
                            String dear = globalResources.activityWrapperService.getString(R.string.dear);
                            String team = globalResources.activityWrapperService.getString(R.string.talterel_team);
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{userEmail});
                            intent.putExtra(Intent.EXTRA_SUBJECT, title);
                            // The body reads as the greeting, the name and a colon, a blank line,
                            // the body text, the link on its own line, a blank line, and then the
                            // team signature.
                            intent.putExtra(Intent.EXTRA_TEXT, dear + " " + userName + ":\n\n" + bodyText + "\n" + sketchfabUrl + "\n\n" + team);
                            globalResources.activityWrapperService.startActivity(intent);
                        }
                        sketchfabDialog.dismiss();
                    }

                });
                button2.setText(R.string.copy_link);
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // copy the model link to the clipboard
                        String sketchfabUrl = SketchfabService.address("https://sketchfab.com/models/") + modelUid;
                        ClipboardManager clipboard = (ClipboardManager) globalResources.activityWrapperService.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The URL is used as both the clip label and its text.
                        ClipData clip = ClipData.newPlainText(sketchfabUrl, sketchfabUrl);
                        clipboard.setPrimaryClip(clip);
                        sketchfabDialog.dismiss();
                    }
                });
                button1.setText(R.string.sketchfab_re_upload);
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks the controller to upload the folder again and closes the dialog.
                        controller.uploadToSketchfabPressed(path);
                        sketchfabDialog.dismiss();
                    }
                });
                break;
            // Same actions as "uploaded", but button2 and button3 swap roles: here button2 emails
            // the link and button3 copies it.
            case "completed" :
                contentTextView.setText(R.string.uploaded_success);
                button2.setText(R.string.email_link);
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // send the model link by email to the address in Info.yml
                        String infoFilePath = path + "/Info.yml";
                        File file = new File(infoFilePath);
                        if (file.exists()) {
                            Map<String, Object> info = globalResources.diskService.readYmlFile(file);
                            String userName = "";
                            String userEmail = "";
                            if (info != null) {
                                for (String key : info.keySet()) {
                                    if (key.equals("name")) {
                                        userName = (String) info.get(key);
                                    } else if (key.equals("email")) {
                                        userEmail = (String) info.get(key);
                                    } else {
                                        MyLog.error("unrecognized key: " + key);
                                    }
                                }
                            }
                            String sketchfabUrl = SketchfabService.address("https://sketchfab.com/models/") + modelUid;
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.setPackage("com.google.android.gm");
                            // add to content body so customer can just click the link it's already there
                            String title = globalResources.activityWrapperService.getString(R.string.email_title);
                            String bodyText = globalResources.activityWrapperService.getString(R.string.email_body);
                            String dear = globalResources.activityWrapperService.getString(R.string.dear);
                            String team = globalResources.activityWrapperService.getString(R.string.talterel_team);
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{userEmail});
                            intent.putExtra(Intent.EXTRA_SUBJECT, title);
                            intent.putExtra(Intent.EXTRA_TEXT, dear + " " + userName + ":\n\n" + bodyText + "\n" + sketchfabUrl + "\n\n" + team);
                            globalResources.activityWrapperService.startActivity(intent);
                        }
                        sketchfabDialog.dismiss();
                    }
                });
                button3.setText(R.string.copy_link);
                button3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // copy the model link to the clipboard
                        String sketchfabUrl = SketchfabService.address("https://sketchfab.com/models/") + modelUid;
                        ClipboardManager clipboard = (ClipboardManager) globalResources.activityWrapperService.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(sketchfabUrl, sketchfabUrl);
                        clipboard.setPrimaryClip(clip);
                        sketchfabDialog.dismiss();
                    }
                });
                button1.setText(R.string.sketchfab_re_upload);
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controller.uploadToSketchfabPressed(path);
                        sketchfabDialog.dismiss();
                    }
                });
                break;
            default:
                controller.uploadToSketchfabPressed(path);
                sketchfabDialog.dismiss();
                break;
        }
    }

    /**
    * loads the in-memory head mesh into the GL surface view
    * */
    private void initializeGLSurfaceView(HeadMesh headMesh) {

        // A null mesh does nothing at all, and controller.afterViewSet is not called. A non-null
        // mesh always reaches controller.afterViewSet, even when it has no polygons.
        if (headMesh != null) {
            // set refinement level
            headMesh.setMeshResolution(globalResources.settingService.getHighestResolution());
            // get polygon to feed into actual gl activity
            MyLog.error("initializeGLSurfaceView get called");
            Polygons poly = headMesh.getMeshPolys();

            if (poly != null) {
                MyLog.error("load poly");
                // false selects the in-memory mesh path instead of loading OBJ files from a model
                // path.
                mGLView.setLoadObj(false);
                float[] landmarks = null;
                // get land mark position
                if (headMesh.getLandmarks() != null){
                    // Flattens the landmarks into x, y, z triples. Two landmarks give six floats,
                    // and the second one sits at indices 3 to 5. landmarks stays null when the
                    // mesh has none.
                    landmarks = new float[3 * headMesh.getLandmarks().landmarks3d.length];
                    for(int i = 0; i < headMesh.getLandmarks().landmarks3d.length; i++) {
                        landmarks[i * 3 + 0] = headMesh.getLandmarks().landmarks3d[i].x;
                        landmarks[i * 3 + 1] = headMesh.getLandmarks().landmarks3d[i].y;
                        landmarks[i * 3 + 2] = headMesh.getLandmarks().landmarks3d[i].z;
                    }
                }
                mGLView.initializeModelInMemory(poly.vertices, poly.faces, headMesh.getTextureMap(), landmarks);
            }
            controller.afterViewSet();
        }
    }

    /**
     * Switches the GL view to OBJ loading from the folder. The texture file name is taken from
     * head3d.obj.mtl when that file exists, and from head3d.mtl otherwise.
     */
    private void adjustTextureButtonPerform(File folder) {
        // load the model from the obj files in the given folder
        mGLView.setLoadObj(true);
        mGLView.setModelPath(folder.getAbsolutePath());
        File objMtlFile = new File(folder, "head3d.mtl");
        File mobileLoadObjFile = new File(folder, "head3d.obj.mtl");
        File textureFile;
        if (mobileLoadObjFile.exists()) {
            textureFile = new File(folder, globalResources.diskService.extractTextureFileName(mobileLoadObjFile));
        } else {
            textureFile = new File(folder, globalResources.diskService.extractTextureFileName(objMtlFile));
        }
        // if cannot find texture for the model then disable texture button from turning on
        if(!textureFile.exists()) {
            // initialized show texture variable
            mGLView.setShowTexture(true);
            textureButton.setEnabled(false);
        }
        // make the texture adjust and initialize show texture
        textureButton.performClick();
    }

    /**
     * Sources are tried in a fixed order and only the first match is loaded: a non-null, non-empty
     * in-memory mesh, then the head3d.obj files in Output_hd, Output_sd and Output_ld, and last
     * head3d.b3d read through the controller. If none exists, nothing is loaded.
     */
    public void loadHeadModel(HeadMesh headMesh){


        File b3dFile = new File(dataSetPath, "head3d.b3d");
        final File hdSubFolder =  new File(dataSetPath, "Output_hd");
        final File sdSubFolder= new File(dataSetPath, "Output_sd");
        final File ldSubFolder = new File(dataSetPath, "Output_ld");

        File hdObjFile = new File(hdSubFolder, "head3d.obj");
        File sdObjFile = new File(sdSubFolder, "head3d.obj");
        File ldObjFile = new File(ldSubFolder, "head3d.obj");

        if (headMesh != null && !headMesh.isEmpty()) {
            initializeGLSurfaceView(headMesh);
        } else if (hdObjFile.exists()) {
            adjustTextureButtonPerform(hdSubFolder);
        } else if(sdObjFile.exists()) {
            adjustTextureButtonPerform(sdSubFolder);
        } else if (ldObjFile.exists()) {
            adjustTextureButtonPerform(ldSubFolder);
        } else if (b3dFile.exists()){
            // no *.obj file exists, read the .b3d file instead
            initializeGLSurfaceView(controller.readB3DFile(b3dFile));
        }

    }

    /**
     * Reverses the disabled grey state that afterViewSet sets when head3d.b3d is missing.
     */
    void enableShareButton() {
        shareButton.setEnabled(true);
        shareButton.setColorFilter(globalResources.activityWrapperService.getColor(R.color.bellus_pink));
    }

    private void setBackButtonArea() {

        final View parent = (View) backButton.getParent();  // button: the view you want to enlarge hit area
        // Posted to the parent so it runs after layout, when getHitRect returns the button's real
        // bounds; before layout the rectangle would be empty.
        parent.post( new Runnable() {
            public void run() {
                final Rect r = new Rect();
                backButton.getHitRect(r);
                // Grows the hit area by 300 px on each side. A 48×48 button at (20,20) gets a hit
                // rectangle from (-280,-280) to (368,368). The delegate replaces any earlier touch
                // delegate on the parent.
                int offset = 300;
                r.top -= offset;
                r.left -= offset;
                r.bottom += offset;
                r.right += offset;
                parent.setTouchDelegate( new TouchDelegate( r , backButton));
            }
        });

    }

    private void setLightInitialPosition() {
        // set the initial light position attached to the right of the screen
        // keep track of the left margin of picture so that it does not leave the visible area
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lightBulbImageView.getLayoutParams();
        // Puts the bulb against the right edge of the screen. With a width of 1080 and a length of
        // 100, leftMargin is 980.
        layoutParams.leftMargin = globalResources.deviceWidth - (int) lightBulbImageLength;
        lightBulbImageView.setLayoutParams(layoutParams);

        float xAxisRight = globalResources.activityWrapperService.getDimension(R.dimen.activity_horizontal_margin_x2);
        float yAxisTop = globalResources.activityWrapperService.getDimension(R.dimen.viewer_header_layout_height);
        float xCenter = xAxisRight + lightBulbImageLength / 2.0f;
        float yCenter = yAxisTop + lightBulbImageLength / 2.0f;

        // final accommodation with the layout size and margin.
        float initialDirectionX = globalResources.deviceWidth - xCenter;
        float initialDirectionY = yCenter;

        // Enables light moving here, which is why the first light button press only needs to
        // reveal the bulb.
        mGLView.setMoveLight(true);
        mGLView.setLightDirection(initialDirectionX, initialDirectionY);
    }

    private void updateMarginForRingLight() {
        // Picks a top margin in dp: a larger one when the ring light is attached and a smaller one
        // otherwise.
        if (globalResources.settingService.getRingLightAttached()){
            marginTop = 95;
        }
        else {
            marginTop = 36;
        }
        // find the conversion factor depending on different density pixel
        float density = globalResources.activityWrapperService.getDisplayMetricsDensity();

        // Converts dp to pixels by the display density and truncates the result. At density 2.75,
        // 95 dp gives 261 px and 36 dp gives 99 px.
        marginTop = (int) (marginTop * density);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewerHeaderLayout.getLayoutParams();
        lp.topMargin = marginTop;
        viewerHeaderLayout.setLayoutParams(lp);
    }
}
