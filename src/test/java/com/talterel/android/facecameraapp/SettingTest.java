/*
 * Drives the settings screen of a fully started app through its controls and its dialogs. It
 * checks both the YAML file that leaving the screen writes and the controls shown when the screen
 * is opened again. Each test begins from Host.start, which empties storage and lets the splash
 * finish, and then switches straight to the settings container. The helpers click, answer and
 * reopen each let main-looper time pass or go back and forward through the menu. That way a save
 * has happened before saved() reads the file from disk.
 */
package com.talterel.android.facecameraapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talterel.android.facecameraapp.globalresources.GlobalResources;
import com.talterel.android.facecameraapp.globalresources.DiskService;
import com.talterel.android.library.ShadowDepthCameraImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

/**
 * The settings screen: each control, Back saving them, the back-camera confirmation, smoothness
 * and the factory calibration.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * The activity from the latest start; dialogs and services are reached through the static
     * MainActivity.globalResources rather than through this field.
     */
    private MainActivity activity;

    @Before
    public void openSettings() {
        // Host.start leaves the app past its 3.1 s splash with permissions and the service app in
        // place, so the settings container can be switched to directly.
        activity = Host.start();
        activity.switchContainers(MainActivity.ContainerType.setting);
    }

    /**
     * Lets 10 ms of main-looper time pass after the click, so work the click posts to the looper
     * has run before the next assertion.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        Host.pass(10);
    }

    /**
     * Settings Back is what saves, so leaving the screen writes userSettings.yml; returning
     * through the main menu's setting button rebuilds the controls from the saved values.
     */
    private void reopen() {
        click(R.id.settingsBackButton);
        activity.findViewById(R.id.settingButton).performClick();
    }

    /**
     * Presses a button of the latest alert dialog held by the popup service, for example
     * AlertDialog.BUTTON_POSITIVE for Yes or BUTTON_NEGATIVE for No, then lets the looper run.
     */
    private void answer(int button) {
        MainActivity.globalResources.popupService.getAlertDialog().getButton(button).performClick();
        Host.pass(10);
    }

    /**
     * Reads straight from disk, so the asserts see what was persisted and not what the controls
     * currently show.
     */
    private Map<String, Object> saved() {
        return new DiskService().readYmlFile(new File(GlobalResources.appFolder, "userSettings.yml"));
    }

    /**
     * The listener comes from the Robolectric shadow because SeekBar.setProgress fires only
     * onProgressChanged; the tests call the tracking callbacks themselves to stand for a touch.
     */
    private SeekBar.OnSeekBarChangeListener smoothingListener() {
        return shadowOf((SeekBar) activity.findViewById(R.id.smoothingSeekBar)).getOnSeekBarChangeListener();
    }

    @Test
    public void eachControlIsSavedByBackAndShownOnReopening() {
        // The header's top margin is recorded first, because the clicks below must leave it
        // larger.
        int headerMargin = ((RelativeLayout.LayoutParams) activity.findViewById(R.id.settingsHeaderLayout).getLayoutParams()).topMargin;
        // Each control is clicked once, so every one flips from its default. The asserts below
        // show those defaults: name, colour and landmarks start ticked, email, calibration and
        // ring light start unticked, and HD replaces SD.
        for (int id : new int[] {R.id.nameCheckBox, R.id.emailCheckBox, R.id.hdRadioButton, R.id.cameraCalibrationCheckBox,
                R.id.ringLightCheckbox, R.id.byColorCheckbox, R.id.byLandmarksCheckbox})
            click(id);
        assertTrue(((RelativeLayout.LayoutParams) activity.findViewById(R.id.settingsHeaderLayout).getLayoutParams()).topMargin > headerMargin);
        SeekBar seekBar = activity.findViewById(R.id.smoothingSeekBar);
        // The progress is set to 15, which differs from the default of 10 seen in
        // tapOnSmoothnessBarWithoutDragKeepsTheValue, so a save of the new value can be told apart
        // from the default.
        seekBar.setProgress(15);
        smoothingListener().onStopTrackingTouch(seekBar);
        assertEquals("15", ((TextView) activity.findViewById(R.id.smoothingBarTextView)).getText().toString());

        reopen();

        Map<String, Object> saved = saved();
        // Values come back typed from YAML: Booleans for the checkboxes and an Integer for
        // meshSmoothness, which is why 15 is compared as an int.
        assertEquals(false, saved.get("name"));
        assertEquals(true, saved.get("email"));
        assertEquals(true, saved.get("processHD"));
        assertEquals(false, saved.get("processSD"));
        assertEquals(true, saved.get("calibrationOn"));
        assertEquals(true, saved.get("ringLightAttachChecked"));
        assertEquals(false, saved.get("enhanceByColor"));
        assertEquals(false, saved.get("enhanceByLandmarks"));
        assertEquals(15, saved.get("meshSmoothness"));
        assertFalse(((CheckBox) activity.findViewById(R.id.nameCheckBox)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.emailCheckBox)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.hdRadioButton)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.cameraCalibrationCheckBox)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.ringLightCheckbox)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.byColorCheckbox)).isChecked());
        assertEquals(15, ((SeekBar) activity.findViewById(R.id.smoothingSeekBar)).getProgress());
    }

    @Test
    public void backCameraAsksAndOnlyYesSwitchesItAndTheNeck() {
        // Choosing the back camera asks for confirmation first; answering No must leave the front
        // camera ticked and the back camera unticked.
        click(R.id.backCameraCheckBox);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(((CheckBox) activity.findViewById(R.id.frontCameraCheckBox)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.backCameraCheckBox)).isChecked());

        // Answering Yes switches the camera and also sets the scanning mode to FACE+NECK; both are
        // saved by Back.
        click(R.id.backCameraCheckBox);
        answer(AlertDialog.BUTTON_POSITIVE);
        reopen();
        assertEquals("Back Camera", saved().get("cameraChoice"));
        assertEquals("FACE+NECK", saved().get("scanningMode"));
        assertTrue(((CheckBox) activity.findViewById(R.id.backCameraCheckBox)).isChecked());

        // The front camera is chosen again without answering any dialog, and the saved choice must
        // follow.
        click(R.id.frontCameraCheckBox);
        reopen();
        assertEquals("Front Camera", saved().get("cameraChoice"));
    }

    @Test
    public void tapOnSmoothnessBarWithoutDragKeepsTheValue() {
        SeekBar seekBar = activity.findViewById(R.id.smoothingSeekBar);
        // A start and a stop with no progress change in between stand for a tap; the saved
        // smoothness must stay at its default of 10.
        smoothingListener().onStartTrackingTouch(seekBar);
        smoothingListener().onStopTrackingTouch(seekBar);
        reopen();
        assertEquals(10, saved().get("meshSmoothness"));
    }

    @Test
    public void factoryCalibrationIsRestoredOnYes() {
        // The restore button must be enabled on a fresh start. After Yes, ShadowDepthCameraImpl
        // must count exactly one calibration restore on the depth camera held by the depth-camera
        // service.
        View restore = activity.findViewById(R.id.calibrationRestoreButton);
        assertTrue(restore.isEnabled());
        restore.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, ShadowDepthCameraImpl.getCalibrationRestores(MainActivity.globalResources.depthCameraService.getDepthCamera()));
    }
}
