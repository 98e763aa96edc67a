/*
 * Wires the help layout after it is inflated. Each button gets a listener that calls one
 * HelpController method, the checkbox is seeded from the tutorial-video setting and writes back to
 * it, and a clickable registration link is built from a string resource. It also enlarges the back
 * button's touch area, sets the header's top margin from the ring-light setting, and fills the
 * version and device fields. afterViewSet must run only after the layout from getLayoutResID is
 * set, since every view is looked up through activityWrapperService.findViewById.
 */
package com.talterel.android.facecameraapp.help;

import android.graphics.Rect;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;

public class HelpDisplayer {

    private HelpController controller;

    /**
     * Read from resources when the displayer is constructed, so globalResources must already be
     * set up by then. It serves both as the visible link text and as the base of the built URL.
     */
    final String CAMERA_REGISTRATION_BASE_URL = MainActivity.globalResources.activityWrapperService.getString(R.string.camera_registration_url);

    /**
     * Query parameter names appended by buildCameraRegistrationURL.
     */
    final String NAME_PARAM = "name";
    final String SERIAL_PARAM = "serial";

    /**
     * Kept as fields because setBackButtonArea and updateMarginForRingLight use them after
     * afterViewSet assigns them.
     */
    private ImageButton backButton;
    private RelativeLayout helpHeaderLayout;

    public HelpDisplayer(HelpController controller) {
        this.controller = controller;
    }

    public int getLayoutResID() {
        return R.layout.help;
    }

    public void afterViewSet() {
        backButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.helpBackButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                controller.backButtonPressed();
            }
        });
        setBackButtonArea();

        Button usageGuideButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.usageGuideButton);
        usageGuideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.usageButtonPressed();
            }
        });

        Button videoTutorialsButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.videoTutorialButton);
        videoTutorialsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.videoTutorialButtonPressed();
            }
        });

        Button attachTalteRelCameraButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.attachTalteRelCameraButton);
        attachTalteRelCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.attachTalteRelCameraButtonPressed();
            }
        });

        Button scanWithAPhoneButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.scanWithAPhoneButton);
        scanWithAPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.scanWithAPhoneButtonPressed();
            }
        });

        Button scanWithATabletButton = MainActivity.globalResources.activityWrapperService.findViewById(R.id.scanWithATabletButton);
        scanWithATabletButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.scanWithATabletButtonPressed();
            }
        });

        CheckBox showCheckbox = MainActivity.globalResources.activityWrapperService.findViewById(R.id.alwaysPlayVideoCheckbox);
        // The checked state mirrors the stored setting each time the screen is set up, so a new
        // screen shows the last saved choice.
        showCheckbox.setChecked(MainActivity.globalResources.settingService.getAlwaysShowTutorialVideo());
        showCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // store the current checked state of the checkbox
                if (((CheckBox) view).isChecked()) {
                    controller.alwaysShowPressed(true);
                } else {
                    controller.alwaysShowPressed(false);
                }
            }
        });

        TextView urlCameraRegistrationTextView = MainActivity.globalResources.activityWrapperService.findViewById(R.id.urlCameraRegistration);
        SpannableString urlCameraRegistrationSpannableString = new SpannableString(CAMERA_REGISTRATION_BASE_URL);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // The URL is rebuilt on every tap, so the device name and id are read fresh each
                // time.
                controller.registerCameraClicked(buildCameraRegistrationURL());
            }
        };
        // The span runs from 0 to the full length, so the whole shown base URL is clickable,
        // although a tap opens the URL with parameters rather than the shown text.
        urlCameraRegistrationSpannableString.setSpan(span, 0, CAMERA_REGISTRATION_BASE_URL.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        urlCameraRegistrationTextView.setText(urlCameraRegistrationSpannableString);
        // LinkMovementMethod routes touches on the TextView to the ClickableSpan. Without it the
        // text still draws, but taps do nothing.
        urlCameraRegistrationTextView.setMovementMethod(LinkMovementMethod.getInstance());

        helpHeaderLayout = MainActivity.globalResources.activityWrapperService.findViewById(R.id.helpHeaderLayout);
        updateMarginForRingLight();

        TextView versionTextView = MainActivity.globalResources.activityWrapperService.findViewById(R.id.appVersion);
        // These values are read once here and are not refreshed while the screen stays shown.
        versionTextView.setText(controller.getB3DAppVersionPressed());

        TextView serviceVersionTextView = MainActivity.globalResources.activityWrapperService.findViewById(R.id.serviceAppVersion);
        serviceVersionTextView.setText(controller.getB3DServiceAppVersionPressed());

        TextView deviceIDTextView = MainActivity.globalResources.activityWrapperService.findViewById(R.id.deviceId);
        deviceIDTextView.setText(controller.getDeviceIdPressed());

        TextView deviceNameTextView = MainActivity.globalResources.activityWrapperService.findViewById(R.id.deviceName);
        deviceNameTextView.setText(controller.getDeviceNamePressed());
    }
    /**
     * Parses the base URL and appends name and serial as encoded query parameters. For example,
     * base B with name N and id 12 gives B?name=N&serial=12.
     */
    private Uri buildCameraRegistrationURL() {
        return Uri.parse(CAMERA_REGISTRATION_BASE_URL)
                .buildUpon()
                .appendQueryParameter(NAME_PARAM, controller.getDeviceNamePressed())
                .appendQueryParameter(SERIAL_PARAM, controller.getDeviceIdPressed())
                .build();
    }


    private void setBackButtonArea() {
        final View parent = (View) backButton.getParent();
        // Posted to the parent so it runs after layout. Before layout, getHitRect would give an
        // empty rect at the origin.
        parent.post(new Runnable() {
            public void run() {
                Rect rect = new Rect();
                backButton.getHitRect(rect);
                // Grows the hit rect by 300 pixels on each side, so a 100x100 button becomes
                // 700x700. A parent holds one TouchDelegate, so this replaces any earlier one.
                rect.top -= 300;    // increase top hit area
                rect.left -= 300;   // increase left hit area
                rect.bottom += 300; // increase bottom hit area
                rect.right += 300;  // increase right hit area
                parent.setTouchDelegate(new TouchDelegate(rect, backButton));
            }
        });
    }
    /**
     * Chooses a top margin of 95 dp with the ring light attached and 36 dp otherwise, scales it by
     * display density and truncates it. For example, 95 dp at density 2.0 gives 190 px, and 36 dp
     * at 2.625 gives 94 px. The cast requires the header to sit inside a RelativeLayout.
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
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)helpHeaderLayout.getLayoutParams();
        lp.topMargin = margin;
        // Setting the params back requests a new layout, so the margin takes effect.
        helpHeaderLayout.setLayoutParams(lp);
    }
}
