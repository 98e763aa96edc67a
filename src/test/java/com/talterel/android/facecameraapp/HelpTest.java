/*
 * Robolectric tests of the help screens. Before each test, MainActivity is started through Host
 * and switched to the help container; each test then checks what is shown and where the buttons
 * lead. Choices made on these screens are checked by reading userSettings.yml back with
 * DiskService.readYmlFile and comparing the stored alwaysShow value with Boolean false.
 */
package com.talterel.android.facecameraapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.talterel.android.facecameraapp.globalresources.DiskService;
import com.talterel.android.facecameraapp.globalresources.GlobalResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Help, the usage guide and the tutorial videos.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    private MainActivity activity;

    /**
     * Runs before every test, so each test begins on a freshly started help screen.
     */
    @Before
    public void openHelp() {
        activity = Host.start();
        activity.switchContainers(MainActivity.ContainerType.help);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void helpShowsVersionsAndCameraAndRegistersIt() {
        String deviceId = MainActivity.globalResources.depthCameraService.getDeviceId();
        // These literals are the app and service versions and the device name the test environment
        // is expected to report.
        assertEquals("2.0.2.a", text(R.id.appVersion));
        assertEquals("2.0.0.a", text(R.id.serviceAppVersion));
        assertEquals(deviceId, text(R.id.deviceId));
        assertEquals("B3D3", text(R.id.deviceName));

        TextView link = activity.findViewById(R.id.urlCameraRegistration);
        assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
        // Taps the link's first character; the opened intent is then compared with a URI built
        // from the registration address plus the name and serial parameters.
        Host.tapLink(link, 0);
        Intent opened = Host.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        Uri expected = Uri.parse(activity.getString(R.string.camera_registration_url)).buildUpon()
                .appendQueryParameter("name", "B3D3").appendQueryParameter("serial", deviceId).build();
        // Uri equality compares the encoded strings, so the order of the query parameters matters
        // here.
        assertEquals(expected, opened.getData());
    }

    @Test
    public void alwaysPlayVideoIsSavedOnBack() {
        activity.findViewById(R.id.alwaysPlayVideoCheckbox).performClick();
        activity.findViewById(R.id.helpBackButton).performClick();
        // One click must leave alwaysShow false, so the box is expected to start checked; the
        // value is saved only when Back is pressed.
        assertEquals(false, new DiskService().readYmlFile(new File(GlobalResources.appFolder, "userSettings.yml")).get("alwaysShow"));
        assertNotNull(activity.findViewById(R.id.headBrowserButton));
    }

    @Test
    public void usageGuideFillsTheWidthAndReturnsToHelp() {
        activity.findViewById(R.id.usageGuideButton).performClick();
        Host.pass(100);
        ImageView image = activity.findViewById(R.id.tutorialImage);
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // The X scale times the drawable's intrinsic width gives the drawn width, for example 2 ×
        // 540 = 1080; it must match deviceWidth to within 1 pixel.
        assertEquals(MainActivity.globalResources.deviceWidth, values[Matrix.MSCALE_X] * image.getDrawable().getIntrinsicWidth(), 1f);

        activity.findViewById(R.id.backTutorialButton).performClick();
        assertNotNull(activity.findViewById(R.id.usageGuideButton));
    }

    @Test
    public void eachVideoButtonStartsAtItsPlaceAndBackReturnsToHelp() {
        // Each button is paired with its expected start position in milliseconds; for example,
        // 22000 is 22 s into the video.
        int[][] buttonAndPosition = {
                {R.id.videoTutorialButton, 0},
                {R.id.attachTalteRelCameraButton, 0},
                {R.id.scanWithAPhoneButton, 22000},
                {R.id.scanWithATabletButton, 62500},
        };
        // All four buttons run on the same activity, so each pass must return to help before the
        // next button can be found.
        for (int[] pair : buttonAndPosition) {
            activity.findViewById(pair[0]).performClick();
            Host.pass(10);
            VideoView video = activity.findViewById(R.id.videoView);
            assertEquals(pair[1], video.getCurrentPosition());
            assertTrue(video.isPlaying());
            // Opened from help, the video hides the first-run checkbox and scan button; the last
            // test covers the case where they are shown.
            assertEquals(View.GONE, activity.findViewById(R.id.alwaysPlayVideoTutorialCheckbox).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.scanFaceTutorialButton).getVisibility());

            activity.findViewById(R.id.backTutorialVideoButton).performClick();
            assertNotNull(activity.findViewById(R.id.usageGuideButton));
        }
    }

    @Test
    public void firstRunVideoOffersAlwaysShowAndScan() {
        // Opens the video container directly, as on a first run, where the checkbox and scan
        // button are offered.
        activity.switchContainers(MainActivity.ContainerType.tutorialVideo);
        activity.findViewById(R.id.alwaysPlayVideoTutorialCheckbox).performClick();
        activity.findViewById(R.id.scanFaceTutorialButton).performClick();
        // The checkbox choice is saved when the scan button is pressed, and that button leads to
        // the screen that has actionButton.
        assertEquals(false, new DiskService().readYmlFile(new File(GlobalResources.appFolder, "userSettings.yml")).get("alwaysShow"));
        assertNotNull(activity.findViewById(R.id.actionButton));
    }
}
