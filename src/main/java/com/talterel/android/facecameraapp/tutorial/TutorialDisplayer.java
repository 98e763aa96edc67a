/*
 * Sets up the tutorial screen once its layout is in place. It binds the back button and widens its
 * touch area, and scales the tutorial image so its intrinsic width fills the device width. It
 * moves the header down by a margin that depends on whether a ring light is attached. Clicks
 * arrive in onClick, which forwards the back button to the controller.
 */
package com.talterel.android.facecameraapp.tutorial;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;

public class TutorialDisplayer implements View.OnClickListener {

    private TutorialController controller;
    private ImageButton backButton;
    private ImageView tutorialImage;
    private Matrix imageMatrix;
    private RelativeLayout tutorialHeaderLayout;

    public TutorialDisplayer(TutorialController controller) {
        this.controller = controller;
    }

    public int getResID() {
        return R.layout.tutorial;
    }

    public void afterViewSet() {
        backButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.backTutorialButton);
        backButton.setOnClickListener(this);
        setButtonHitArea(backButton);

        tutorialImage = MainActivity.globalResources.activityWrapperService.findViewById(R.id.tutorialImage);
        imageMatrix = tutorialImage.getImageMatrix();
        // A 540 px wide drawable on a 1080 px screen gives a ratio of 2.0, applied to both axes to
        // keep the aspect ratio. The float width keeps fractional ratios.
        float width = tutorialImage.getDrawable().getIntrinsicWidth();
        int screenWidth = MainActivity.globalResources.deviceWidth;
        float scaleRatio = screenWidth/width;
        imageMatrix.postScale(scaleRatio, scaleRatio);
        tutorialImage.setImageMatrix(imageMatrix);

        tutorialHeaderLayout = MainActivity.globalResources.activityWrapperService.findViewById(R.id.tutorialHeaderLayout);

        updateMarginForRingLight();

    }

    /**
     * Extends the tappable area by 300 px on every side through a TouchDelegate on the parent, so
     * a hit rect of 0,0,100,100 becomes -300,-300,400,400. A parent holds one delegate, so a later
     * call for a sibling would replace this one.
     */
    private void setButtonHitArea(final View button) {
        final View parent = (View) button.getParent();
        parent.post( new Runnable() {
            // Post in the parent's message queue to make sure the parent
            // lays out its children before we call getHitRect()
            public void run() {
                Rect rect = new Rect();
                button.getHitRect(rect);
                int touchAreaSize = 300;
                rect.top -= touchAreaSize;
                rect.left -= touchAreaSize;
                rect.bottom += touchAreaSize;
                rect.right += touchAreaSize;
                parent.setTouchDelegate(new TouchDelegate(rect, button));
            }
        });
    }

    private void updateMarginForRingLight() {
        int topMarginDp;
        if (MainActivity.globalResources.settingService.getRingLightAttached()) {
            topMarginDp = 95;
        } else {
            topMarginDp = 36;
        }

        float scale =  MainActivity.globalResources.activityWrapperService.getDisplayMetricsDensity();
        // Converts dp to px, so 95 dp at density 2.0 gives 190 px; the cast truncates any
        // fraction.
        int topMarginPx = (int)(topMarginDp * scale);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tutorialHeaderLayout.getLayoutParams();
        lp.topMargin = topMarginPx;
        tutorialHeaderLayout.setLayoutParams(lp);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backTutorialButton:
                controller.backButtonPressed();
                break;
            default:
                break;
        }
    }
}
