/*
 * Exercises the head scanner screen end to end under Robolectric: from the main menu through
 * tracking, capture, processing and the name and email form, to the saved folder and the viewer.
 * Setup starts the activity through Host and shows the main menu. openScanner and capture then
 * drive the screen by clicks, and capture waits until the action button is enabled. The scanner
 * and processor objects are read by reflection from private fields of the global services, so
 * tests can check their states and make them report errors. Results are checked on disk through
 * DiskService and in the shared global settings and popup service.
 */
package com.talterel.android.facecameraapp.headscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talterel.android.facecameraapp.Host;
import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;
import com.talterel.android.facecameraapp.globalresources.DiskService;
import com.talterel.android.facecameraapp.globalresources.GlobalResources;
import com.talterel.android.library.DepthCameraState;
import com.talterel.android.library.DeviceCameraState;
import com.talterel.android.library.HeadProcessor;
import com.talterel.android.library.HeadProcessorError;
import com.talterel.android.library.HeadProcessorSettings;
import com.talterel.android.library.HeadProcessorState;
import com.talterel.android.library.HeadScanner;
import com.talterel.android.library.HeadScannerError;
import com.talterel.android.library.HeadScannerSettings;
import com.talterel.android.library.HeadScannerState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.Map;

/**
 * Scanning: tracking, capture, processing, the name form, leaving and errors.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadScannerTest {
    private MainActivity activity;
    /**
     * One DiskService reads Info.yml and the user settings and deletes the sample folder.
     */
    private final DiskService disk = new DiskService();

    @Before
    public void start() {
        activity = Host.start();
        activity.switchContainers(MainActivity.ContainerType.mainMenu);
    }

    private void openScanner() {
        activity.findViewById(R.id.headScannerButton).performClick();
    }

    private void capture() {
        // The action button is clicked only once it is enabled; waitFor holds until then.
        Host.waitFor(() -> activity.findViewById(R.id.actionButton).isEnabled());
        activity.findViewById(R.id.actionButton).performClick();
    }

    private HeadScanner scanner() {
        // The field is read by name, so renaming headScanner in the service breaks this helper at
        // run time, not at compile time.
        return ReflectionHelpers.getField(MainActivity.globalResources.headScannerService, "headScanner");
    }

    private HeadProcessor processor() {
        return ReflectionHelpers.getField(MainActivity.globalResources.headProcessorService, "headProcessor");
    }

    private Map<String, Object> info(String folder) {
        // Reads the name and email that the form wrote to the session folder's Info.yml.
        return disk.readYmlFile(new File(GlobalResources.outputFolder, folder + "/Info.yml"));
    }

    private String sessionFolder() {
        // The new session is the first folder name not starting with 2017, so the 2017 sample must
        // be the only other folder; with none left the index throws
        // ArrayIndexOutOfBoundsException, and with two the pick depends on list order.
        return GlobalResources.outputFolder.list((dir, name) -> !name.startsWith("2017"))[0];
    }

    @Test
    public void scanIsTrackedCapturedProcessedAndSaved() {
        // The settings are set before the scanner opens; later checks read them back from the
        // scanner and processor settings.
        MainActivity.globalResources.settingService.setCalibrationOn(true);
        MainActivity.globalResources.settingService.setProcessHD(true);
        MainActivity.globalResources.settingService.setSmoothness(4);
        MainActivity.globalResources.settingService.setAskForEmailAfterScan(true);
        openScanner();
        capture();
        // Capture without the face-and-neck button runs in SCANNING_270.
        assertEquals(HeadScannerSettings.ScanningMode.SCANNING_270, MainActivity.globalResources.headScannerSettings.getScanningMode());

        Host.waitFor(() -> activity.findViewById(R.id.emailLayout).getVisibility() == View.VISIBLE);
        ((EditText) activity.findViewById(R.id.nameEditText)).setText("Ann Lee");
        ((EditText) activity.findViewById(R.id.email_address)).setText("ann@example.org");
        activity.findViewById(R.id.saveButton).performClick();
        // The HD .stl is the file the test waits for to know saving has finished; sessionFolder is
        // called inside the condition, so the folder is looked up on each check.
        Host.waitFor(() -> new File(GlobalResources.outputFolder, sessionFolder() + "/Output_hd/head3d.stl").exists());

        String folder = sessionFolder();
        // The folder name is a six-part timestamp followed by the name with its space removed, so
        // Ann Lee gives _AnnLee.
        assertTrue(folder.matches("\\d{4}\\.\\d\\d\\.\\d\\d\\.\\d\\d\\.\\d\\d\\.\\d\\d_AnnLee"));
        assertEquals("Ann Lee", info(folder).get("name"));
        assertEquals("ann@example.org", info(folder).get("email"));
        // head3d.b3d lies at the top of the folder, while the meshes, landmarks and first image go
        // under Output_hd because HD processing was on.
        assertTrue(new File(GlobalResources.outputFolder, folder + "/head3d.b3d").exists());
        for (String name : new String[] {"head3d.obj", "faceLandmarks.obj", "faceLandmarks.obj.yml", "C_00001.jpg"})
            assertTrue(name, new File(GlobalResources.outputFolder, folder + "/Output_hd/" + name).exists());
        assertNotNull(activity.findViewById(R.id.gl_surface_view));
        // The processor takes HD and smoothness 4 from the setting service, and calibration reads
        // false again after the scan.
        assertEquals(HeadProcessorSettings.MeshResolution.HD, MainActivity.globalResources.headProcessorSettings.getMeshResolution());
        assertEquals(4, MainActivity.globalResources.headProcessorSettings.getMeshSmoothness());
        assertEquals(false, MainActivity.globalResources.settingService.getCalibrationOn());

        activity.switchContainers(MainActivity.ContainerType.headBrowser);
        Host.pass(100);
        RecyclerView list = activity.findViewById(R.id.dataRecyclerView);
        // The new head is row 0 in the browser, ahead of the 2017 sample.
        assertEquals("Ann Lee", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.nameTextView)).getText().toString());
    }

    @Test
    public void faceAndNeckIsSavedAndScanned() {
        openScanner();
        // The face-and-neck choice is written at once to userSettings.yml in the app folder as
        // FACE+NECK, before capture.
        activity.findViewById(R.id.scanFrontalExtButton).performClick();
        assertEquals("FACE+NECK", disk.readYmlFile(new File(GlobalResources.appFolder, "userSettings.yml")).get("scanningMode"));
        capture();
        // The choice reaches the scanner settings as SCANNING_270_EXT; this test only waits until
        // processing starts.
        assertEquals(HeadScannerSettings.ScanningMode.SCANNING_270_EXT, MainActivity.globalResources.headScannerSettings.getScanningMode());
        Host.waitFor(() -> MainActivity.globalResources.headProcessorService.getHeadProcessorState().getStateType() == HeadProcessorState.StateType.PROCESSING);
    }

    @Test
    public void cancelWritesEmptyInfoAndUsePreviousFillsTheForm() {
        openScanner();
        capture();
        Host.waitFor(() -> activity.findViewById(R.id.emailLayout).getVisibility() == View.VISIBLE);
        // Ticking the box fills the form from the earlier scan, the sample named TalteRel; it is
        // unticked again before cancelling.
        activity.findViewById(R.id.usePreviousCheckbox).performClick();
        assertEquals("TalteRel", ((EditText) activity.findViewById(R.id.nameEditText)).getText().toString());
        activity.findViewById(R.id.usePreviousCheckbox).performClick();
        // Cancel still writes Info.yml, with an empty name, and opens the viewer.
        activity.findViewById(R.id.cancelInfoButton).performClick();
        Host.waitFor(() -> activity.findViewById(R.id.gl_surface_view) != null);
        assertEquals("", info(sessionFolder()).get("name"));
    }

    @Test
    public void usePreviousWithNoEarlierScanLeavesTheFormEmpty() {
        // With the sample deleted there is no earlier scan, so ticking the box leaves the name
        // empty.
        disk.deleteFileOrDirectory(new File(GlobalResources.outputFolder, "2017.01.23.12.37.39_TalteRel"));
        openScanner();
        capture();
        Host.waitFor(() -> activity.findViewById(R.id.emailLayout).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.usePreviousCheckbox).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.nameEditText)).getText().toString());
    }

    @Test
    public void backWhileTrackingTearsDown() {
        openScanner();
        Host.waitFor(() -> activity.findViewById(R.id.actionButton).isEnabled());
        // Back during tracking closes the device camera and returns to the menu; the scanner
        // becomes inactive while the depth camera stays open.
        activity.findViewById(R.id.scannerBackButton).performClick();
        Host.waitFor(() -> MainActivity.globalResources.deviceCameraService.getDeviceCamera().getCurrentStateType() == DeviceCameraState.StateType.CLOSED);
        assertNotNull(activity.findViewById(R.id.headScannerButton));
        assertEquals(HeadScannerState.StateType.INACTIVE, scanner().getCurrentStateType());
        assertEquals(DepthCameraState.StateType.OPEN, MainActivity.globalResources.depthCameraService.getDepthCamera().getCurrentStateType());
    }

    @Test
    public void backWhileProcessingAsksAndYesCancels() {
        openScanner();
        capture();
        Host.waitFor(() -> MainActivity.globalResources.headProcessorService.getHeadProcessorState().getStateType() == HeadProcessorState.StateType.PROCESSING);
        // During processing, back asks first through the popup service's dialog instead of
        // leaving.
        activity.findViewById(R.id.scannerBackButton).performClick();
        Host.pass(10);
        AlertDialog question = MainActivity.globalResources.popupService.getAlertDialog();
        assertTrue(question.isShowing());
        // Yes cancels processing; the processor is left inactive and the menu is shown.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> activity.findViewById(R.id.headScannerButton) != null);
        assertEquals(HeadProcessorState.StateType.INACTIVE, processor().getCurrentStateType());
    }

    @Test
    public void pauseWhileTrackingTearsDownAndResumeStaysOnTheScanner() {
        openScanner();
        Host.waitFor(() -> activity.findViewById(R.id.actionButton).isEnabled());
        // Pausing through the activity controller closes the device camera and leaves the scanner
        // inactive, as back does; resuming keeps the scanner screen with its back button enabled.
        Host.controller.pause();
        Host.waitFor(() -> MainActivity.globalResources.deviceCameraService.getDeviceCamera().getCurrentStateType() == DeviceCameraState.StateType.CLOSED);
        assertEquals(HeadScannerState.StateType.INACTIVE, scanner().getCurrentStateType());

        Host.controller.resume();
        Host.pass(100);
        assertNotNull(activity.findViewById(R.id.actionButton));
        assertTrue(activity.findViewById(R.id.scannerBackButton).isEnabled());
    }

    @Test
    public void errorsTakeTheirBranch() {
        openScanner();
        Host.waitFor(() -> activity.findViewById(R.id.actionButton).isEnabled());
        // Camera disconnection and recalibration failure each show their own toast text.
        report(scanner(), HeadScannerError.class, HeadScannerError.ErrorCode.DEPTHCAMERA_DISCONNECTED);
        assertEquals(activity.getString(R.string.b3d_camera_disconnected), ShadowToast.getTextOfLatestToast());
        report(processor(), HeadProcessorError.class, HeadProcessorError.ErrorCode.RECALIBRATION_ERROR);
        assertEquals(activity.getString(R.string.calibration_failed), ShadowToast.getTextOfLatestToast());

        // An authentication error from the scanner or the processor shows the invalid-app dialog;
        // its negative button leads back to the menu, so the scanner is opened again for the next
        // case.
        report(scanner(), HeadScannerError.class, HeadScannerError.ErrorCode.AUTHENTICATION_ERROR);
        AlertDialog invalid = MainActivity.globalResources.popupService.getAlertDialog();
        assertEquals(activity.getString(R.string.app_invalid_text), shadowOf(invalid).getMessage().toString());
        invalid.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.waitFor(() -> activity.findViewById(R.id.headScannerButton) != null);

        openScanner();
        report(processor(), HeadProcessorError.class, HeadProcessorError.ErrorCode.AUTHENTICATION_ERROR);
        assertEquals(activity.getString(R.string.app_invalid_text), shadowOf(MainActivity.globalResources.popupService.getAlertDialog()).getMessage().toString());
        MainActivity.globalResources.popupService.getAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.waitFor(() -> activity.findViewById(R.id.headScannerButton) != null);

        openScanner();
        // A face tracking timeout returns to the menu without any dialog button being pressed.
        report(scanner(), HeadScannerError.class, HeadScannerError.ErrorCode.FACE_TRACKING_TIMEOUT);
        Host.waitFor(() -> activity.findViewById(R.id.headScannerButton) != null);
    }

    /**
     * Builds an error of the given class through its (code, String) constructor with the message
     * test, then calls the source's reportErrorToAllObservers with it, so the error reaches the
     * app's observers as the source's own report would. The constructor is looked up with
     * code.getClass() as its first parameter type.
     */
    private static <E extends Enum<E>> void report(Object source, Class<?> errorClass, E code) {
        Object error = ReflectionHelpers.callConstructor(errorClass, ClassParameter.from(code.getClass(), code), ClassParameter.from(String.class, "test"));
        ReflectionHelpers.callInstanceMethod(source, "reportErrorToAllObservers", ClassParameter.from(errorClass, error));
        Host.pass(50);
    }

    @Test
    public void tooLittleStorageSaysMemoryFull() {
        // Registers external storage with 1000 blocks, of which 10 are free and 10 available, so
        // opening the scanner shows the memory full dialog.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 10, 10);
        openScanner();
        assertEquals(activity.getString(R.string.memory_full), shadowOf(MainActivity.globalResources.popupService.getAlertDialog()).getMessage().toString());
    }
}
