/*
 * Sets up the install-service screen after its layout is inflated. The back button gets an
 * enlarged touch area and is disabled while the service version check fails. Two instruction
 * strings each get a clickable, colored word that calls the controller, and the header margin
 * follows the ring-light setting. onResume hands control to the controller, which may switch away
 * once the service is installed.
 */
package com.talterel.android.facecameraapp.installservice;

import android.graphics.Color;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;
import com.talterel.android.facecameraapp.globalresources.ActivityWrapperService;
import com.talterel.android.facecameraapp.globalresources.MyLog;

public class InstallServiceDisplayer {

    private InstallServiceController controller;

    private ImageButton backButton;
    private RelativeLayout installServiceHeaderLayout;

    public InstallServiceDisplayer(InstallServiceController controller) {
        this.controller = controller;
    }

    public int getLayoutResID() { return R.layout.installservice; }

    public void afterViewSet() {
        MyLog.error("afterviewset");
        backButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.installServiceBackButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                controller.backButtonPressed();
            }
        });
        setBackButtonArea();

        // disable the back button if the version of the service app is not correct.
        ActivityWrapperService.AppID serviceAppID = ActivityWrapperService.AppID.TALTEREL_SERVICE;
        // Uses the same version check as the controller. This class never re-enables the button,
        // so the controller's resume check is the way off this screen.
        if (!MainActivity.globalResources.activityWrapperService.checkIfAppInstalledWithCorrectVersion(serviceAppID, "2.0.0.a")) {
            disableBackButton();
        }


        String forumInstallString = MainActivity.globalResources.activityWrapperService.getString(R.string.forum_install_text);
        String developerForum = MainActivity.globalResources.activityWrapperService.getString(R.string.developer);
        // The clickable range is found by searching the forum text for the developer word, so both
        // resources must stay consistent in each language for the word to be found.
        int indexDeveloper = forumInstallString.indexOf(developerForum);
        SpannableString b3d2InstallSpannableString = new SpannableString(forumInstallString);
        ClickableSpan forumSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                controller.goToForumClicked();
            }
        };
        // The click span and the color span cover the same range. For example, index 10 and a
        // 9-character word cover characters 10 to 18.
        b3d2InstallSpannableString.setSpan(forumSpan, indexDeveloper, indexDeveloper + developerForum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        b3d2InstallSpannableString.setSpan(new ForegroundColorSpan(MainActivity.globalResources.activityWrapperService.getColor(R.color.bellus_dark_pink)), indexDeveloper, indexDeveloper + developerForum.length(), 0);
        final TextView b3d2TextView = MainActivity.globalResources.activityWrapperService.findViewById(R.id.forumInstallText);
        b3d2TextView.setText(b3d2InstallSpannableString);
        b3d2TextView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the tint that LinkMovementMethod draws behind a tapped
        // link.
        b3d2TextView.setHighlightColor(Color.TRANSPARENT);


        String googlePlayStoreInstallText = MainActivity.globalResources.activityWrapperService.getString(R.string.google_play_store_install_text);
        // The version is appended before the search, so the span index is measured in the full
        // displayed string.
        googlePlayStoreInstallText += " 2.0.0.a";
        String googlePlayStore = MainActivity.globalResources.activityWrapperService.getString(R.string.google);
        int indexGoogle = googlePlayStoreInstallText.indexOf(googlePlayStore);
        SpannableString b3d3InstallSpannableString = new SpannableString(googlePlayStoreInstallText);
        ClickableSpan googlePlayStoreSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                controller.googlePlayStoreClicked();
            }
        };
        b3d3InstallSpannableString.setSpan(googlePlayStoreSpan, indexGoogle, indexGoogle + googlePlayStore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        b3d3InstallSpannableString.setSpan(new ForegroundColorSpan(MainActivity.globalResources.activityWrapperService.getColor(R.color.bellus_dark_pink)), indexGoogle, indexGoogle + googlePlayStore.length(), 0);
        final TextView b3d3TextView = MainActivity.globalResources.activityWrapperService.findViewById(R.id.googlePlayStoreInstallText);
        b3d3TextView.setText(b3d3InstallSpannableString);
        b3d3TextView.setMovementMethod(LinkMovementMethod.getInstance());
        b3d3TextView.setHighlightColor(Color.TRANSPARENT);

        installServiceHeaderLayout = MainActivity.globalResources.activityWrapperService.findViewById(R.id.installServiceHeaderLayout);
        updateMarginForRingLight();
    }

    /**
     * Called through the container on each resume, such as after returning from the store.
     */
    void onResume() {
        controller.serviceInstalledBackToMainMenu();
    }

    private void disableBackButton() {
        // Runs on the UI thread through activityWrapperService. It disables clicks and tints the
        // icon gray.
        MainActivity.globalResources.activityWrapperService.runOnUiThread(new Runnable() {
            public void run() {
                backButton.setEnabled(false);
                backButton.setColorFilter(MainActivity.globalResources.activityWrapperService.getColor(R.color.bellus_gray));
            }
        });
    }
    /**
     * Posted to the parent so the hit rect is read after layout. The rect is then expanded by 300
     * pixels on each side and installed as the parent's TouchDelegate.
     */
    private void setBackButtonArea() {
        final View parent = (View) backButton.getParent();
        parent.post(new Runnable() {
            public void run() {
                Rect rect = new Rect();
                backButton.getHitRect(rect);
                rect.top -= 300;    // increase top hit area
                rect.left -= 300;   // increase left hit area
                rect.bottom += 300; // increase bottom hit area
                rect.right += 300;  // increase right hit area
                parent.setTouchDelegate(new TouchDelegate(rect, backButton));
            }
        });
    }

    /**
     * The top margin is 95 dp with the ring light attached and 36 dp otherwise, multiplied by
     * density and truncated. For example, 36 dp at density 3.0 gives 108 px. The cast requires the
     * header to sit inside a RelativeLayout.
     */
    private void updateMarginForRingLight() {
        int marginDp;
        if (MainActivity.globalResources.settingService.getRingLightAttached()) {
            marginDp = 95;
        } else {
            marginDp = 36;
        }
        float density = MainActivity.globalResources.activityWrapperService.getDisplayMetricsDensity();
        int margin = (int)(marginDp * density); // convert dp to pixels
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)installServiceHeaderLayout.getLayoutParams();
        lp.topMargin = margin;
        installServiceHeaderLayout.setLayoutParams(lp);
    }
}
