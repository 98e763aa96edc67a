/*
 * Sets up the tutorial video screen once its layout is in place. afterViewSet finds views through
 * the activity wrapper, attaches a full-width media controller, loads the bundled raw video and
 * seeks according to the message. It then starts playback and connects the checkbox, the scan
 * button and the back button to the controller. This object listens for the back button only, and
 * the other two controls use their own listeners. A non-null message hides the checkbox and the
 * scan button, and the header's top margin depends on whether a ring light is attached.
 */
package com.talterel.android.facecameraapp.tutorialvideo;

import android.graphics.Rect;
import android.net.Uri;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;

public class TutorialVideoDisplayer implements View.OnClickListener {

    TutorialVideoController controller;

    private RelativeLayout tutorialHeaderLayout;
    private Button scanFaceButton;
    private CheckBox showCheckbox;

    private ImageButton backButton;

    public TutorialVideoDisplayer(TutorialVideoController controller) {
        this.controller = controller;
    }

    /**
     * The container reports this layout for inflation, and afterViewSet must run only after it is
     * set, since every view lookup depends on it.
     */
    public int getResID() {
        return R.layout.tutorialvideo;
    }

    public void afterViewSet(final TutorialVideoContainerMessage msg) {

        backButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.backTutorialVideoButton);
        backButton.setOnClickListener(this);
        setButtonHitArea(backButton);

        tutorialHeaderLayout = MainActivity.globalResources.activityWrapperService.findViewById(R.id.tutorialVideoHeaderLayout);
        VideoView videoView = MainActivity.globalResources.activityWrapperService.findViewById(R.id.videoView);

        MediaController mediaController = new MediaController(MainActivity.globalResources.activityWrapperService.getActivity());
        mediaController.setAnchorView(videoView);
        ViewGroup.LayoutParams mediaControllerParams = mediaController.getLayoutParams();
        // Stretches the controller bar across the full width; the params object is changed in
        // place and then applied again.
        mediaControllerParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
        mediaController.setLayoutParams(mediaControllerParams);
        videoView.setMediaController(mediaController);


        //  Start the video at the point matching the requested topic

        videoView.setVideoURI(Uri.parse("android.resource://" + MainActivity.globalResources.activityWrapperService.getContext().getPackageName() + "/" + R.raw.stockholm_lab_swapped));

        // No message, or "attachTalteRelCamera", plays from the beginning; unknown keys also fall
        // through and play from the start.
        if (msg == null || msg.getContainerMessage().equals("attachBellus3DCamera")) {
        } else if (msg.getContainerMessage().equals("scanWithAPhone")) {
            // 22000 ms is 22 seconds into the video.
            videoView.seekTo(22000);
        } else if (msg.getContainerMessage().equals("scanWithATablet")) {
            final int startTimeInMs = 62500;
            // 62500 ms is 62.5 seconds into the video.
            videoView.seekTo(startTimeInMs);
        }

        // Playback starts in every case, from zero when no seek branch matched.
        videoView.start();

        showCheckbox = MainActivity.globalResources.activityWrapperService.findViewById(R.id.alwaysPlayVideoTutorialCheckbox);
        // Shows the stored preference so the first click toggles from the saved state; each click
        // then writes the new checked state back through the controller.
        showCheckbox.setChecked(MainActivity.globalResources.settingService.getAlwaysShowTutorialVideo());
        showCheckbox.setOnClickListener(new CheckBox.OnClickListener() {
            public void onClick(View v) {
                // Perform action on clicks, depending on whether it's now checked
                if (((CheckBox) v).isChecked()) {
                    controller.alwaysShowPressed(true);
                } else {
                    controller.alwaysShowPressed(false);
                }
            }
        });

        scanFaceButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.scanFaceTutorialButton);
        scanFaceButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                controller.scanFaceButtonPressed();
            }
        });



        if (msg!=null) {
            // The visibility change is posted to the UI thread through the wrapper. Only the
            // presence of a message matters here, so any message, even an unmatched key, hides
            // both controls.
            MainActivity.globalResources.activityWrapperService.runOnUiThread(new Runnable() {
                public void run() {
                    showCheckbox.setVisibility(View.GONE);
                    scanFaceButton.setVisibility(View.GONE);
                }
            });
        }


        // Runs last because it needs tutorialHeaderLayout, which is assigned earlier in this
        // method.
        updateMarginForRingLight();
    }

    // Enlarges the touchable area of the button by 300 pixels on each side
    private void setButtonHitArea(final View button)
    {
        final View parent = (View) button.getParent();
        parent.post( new Runnable() {
            // Post in the parent's message queue to make sure the parent
            // lays out its children before we call getHitRect()
            public void run() {
                final Rect r = new Rect();
                button.getHitRect(r);
                // The hit rect is in the parent's coordinates, which is what TouchDelegate
                // expects; a 40x40 button becomes a 640x640 touch area.
                r.top -= 300;
                r.left -= 300;
                r.bottom += 300;
                r.right += 300;
                parent.setTouchDelegate( new TouchDelegate( r , button));
            }
        });
    }

    private void updateMarginForRingLight() {
        int marginInDPSquareDisplay = 36;
        int marginInDPRound = 95;
        int marginDataInDP = marginInDPSquareDisplay;
        if (MainActivity.globalResources.settingService.getRingLightAttached()) {
            marginDataInDP = marginInDPRound;
        }

        // Converts dp to pixels: without a ring light, 36 dp at density 2.0 gives 72 px; with one,
        // 95 dp at density 1.5 gives 142.5, which the int cast truncates to 142.
        float marginInPixels = marginDataInDP * MainActivity.globalResources.activityWrapperService.getDisplayMetricsDensity();
        RelativeLayout.LayoutParams lrparams = (RelativeLayout.LayoutParams) tutorialHeaderLayout.getLayoutParams();
        lrparams.topMargin = (int) marginInPixels;
        tutorialHeaderLayout.setLayoutParams(lrparams);
    }

    public void onClick(View v) {
        // Only the back button is registered with this listener, so only its id is handled and any
        // other id falls through with no action.
        switch (v.getId()) {
            case R.id.backTutorialVideoButton:
                controller.backButtonPressed();
                break;
        }
    }

}
