/*
 * Robolectric tests that drive MainActivity and the camera classes through the Host helper. They
 * read the private fields mCameraDevice, mStreamListeners and mDepthCameraThread by reflection, so
 * renaming those fields breaks the tests. The phone-camera test feeds made-up frames straight to
 * the camera's stream listeners and checks what is written under
 * GlobalResources.captureDataFolder. The depth-camera tests check exact log messages, a disposed
 * camera's HandlerThread, and the errors an SPRD camera reports. The last test overwrites the
 * static Build.MANUFACTURER and puts the saved value back in a finally block, so later tests in
 * the same JVM see the real value.
 */
package com.talterel.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.HandlerThread;

import com.talterel.android.facecameraapp.Host;
import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;
import com.talterel.android.facecameraapp.globalresources.GlobalResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's camera, the depth camera's attach and detach, and the built-in SPRD depth camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CamerasTest {
    @Test
    public void phoneCameraOpensTheChosenOneAndStreamsFramesIntoTheSession() throws Exception {
        MainActivity activity = Host.start();
        activity.switchContainers(MainActivity.ContainerType.mainMenu);
        // Clicking the head scanner button is what leads to the camera opening here. The private
        // mCameraDevice field is read only after the state reaches OPEN.
        activity.findViewById(R.id.headScannerButton).performClick();
        DeviceCamera camera = MainActivity.globalResources.deviceCameraService.getDeviceCamera();
        Host.waitFor(() -> camera.getCurrentStateType() == DeviceCameraState.StateType.OPEN);
        CameraDevice device = ReflectionHelpers.getField(camera, "mCameraDevice");
        CameraManager manager = activity.getSystemService(CameraManager.class);
        // Checks that the device the app opened faces front, by looking up the characteristics for
        // that device's id in the CameraManager.
        assertEquals(CameraCharacteristics.LENS_FACING_FRONT, (int) manager.getCameraCharacteristics(device.getId()).get(CameraCharacteristics.LENS_FACING));

        // The action button is clicked only after it becomes enabled, and that click must move the
        // camera to STREAMING for the next wait to end.
        Host.waitFor(() -> activity.findViewById(R.id.actionButton).isEnabled());
        activity.findViewById(R.id.actionButton).performClick();
        Host.waitFor(() -> camera.getCurrentStateType() == DeviceCameraState.StateType.STREAMING);
        // The camera hands over three JPEG frames.
        List<DeviceCameraStreamListener> listeners = ReflectionHelpers.getField(camera, "mStreamListeners");
        // Ids 1 to 3 give timestamps 1001 to 1003. Each payload is the JPEG start-of-image marker
        // FF D8 followed by the id, so the three frames differ.
        for (long id = 1; id <= 3; id++) {
            DeviceCameraFrame frame = new DeviceCameraFrame();
            frame.frameImage = new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) id};
            frame.frameID = id;
            frame.timestamp = 1000 + id;
            // Calling every registered listener directly stands in for the camera's own delivery,
            // so no real capture is needed.
            for (DeviceCameraStreamListener listener : listeners)
                listener.onFrame(frame);
        }
        // The files are checked only once the camera has left STREAMING.
        Host.waitFor(() -> camera.getCurrentStateType() != DeviceCameraState.StateType.STREAMING);
        // The first entry of the capture data folder is taken as the session folder, and frames
        // are looked for in its Camera/C subfolder.
        File frames = new File(GlobalResources.captureDataFolder.listFiles()[0], "Camera/C");
        // Only frame 1's file is awaited by name. The count check below then requires it to be the
        // single file left.
        Host.waitFor(() -> new File(frames, "C_001_001001_00001.jpg").exists());
        // Frame 2 is never written, and the second image is removed before processing.
        assertEquals(1, frames.list().length);
    }

    @Test
    public void attachAndDetachReachTheDepthCamera() {
        // Host.launch returns a controller instead of a started activity, so the test can later
        // hand the activity a new intent.
        ActivityController<MainActivity> controller = Host.launch();
        Host.grantPermissions();
        // The depth camera service is initialised by hand after permissions are granted and before
        // any USB event is sent.
        MainActivity.globalResources.depthCameraService.initialize();
        Intent attach = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // The manifest must resolve ACTION_USB_DEVICE_ATTACHED to MainActivity. This checks the
        // class name of the first matching activity.
        assertEquals(MainActivity.class.getName(), Host.application().getPackageManager().queryIntentActivities(attach, 0).get(0).activityInfo.name);
        // Attach reaches the activity as a new intent, and detach goes out as an app-wide
        // broadcast.
        controller.newIntent(attach);
        Host.application().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        Host.pass(10);
        // The callbacks are proven only by their exact log text under the DepthCameraB3D3 tag, so
        // changing either message fails this test.
        assertTrue(ShadowLog.getLogsForTag("DepthCameraB3D3").stream().anyMatch(log -> log.msg.equals("onAttached called")));
        assertTrue(ShadowLog.getLogsForTag("DepthCameraB3D3").stream().anyMatch(log -> log.msg.equals("onDetached called")));
    }

    @Test
    public void disposedDepthCameraStopsItsThread() throws Exception {
        DepthCamera_B3D3 camera = new DepthCamera_B3D3(Host.application());
        // The thread is taken before dispose, so the test still holds it afterwards.
        HandlerThread thread = ReflectionHelpers.getField(camera, "mDepthCameraThread");
        camera.dispose();
        // join waits at most 1000 ms, and the thread must have ended within that time.
        thread.join(1000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void sprdCameraOpensAndRefusesAPreviewWithoutItsView() {
        // Robolectric's CameraManager lists no cameras until one is added, so this test registers
        // id 17 with default characteristics before the SPRD camera is created.
        shadowOf(Host.application().getSystemService(CameraManager.class)).addCamera("17", ShadowCameraCharacteristics.newCameraCharacteristics());
        DepthCamera_SPRD camera = new DepthCamera_SPRD(Host.application());
        List<DepthCameraError> errors = new ArrayList<>();
        // The observer keeps only errors. State is checked by polling instead of through onUpdate.
        camera.registerObserver(new DepthCameraObserver() {
            public void onUpdate(DepthCameraState state) {}
            public void onError(DepthCameraError error) { errors.add(error); }
        });
        camera.open();
        Host.waitFor(() -> camera.getCurrentStateType() == DepthCameraState.StateType.OPEN);
        // startPreview is called with no preview view set. If no error were reported,
        // errors.get(0) would throw rather than fail the assertion.
        camera.startPreview();
        assertEquals(DepthCameraError.ErrorCode.INVALID_INPUT, errors.get(0).errorCode);
    }

    @Test
    public void sprdPhonesUseTheBuiltInDepthCamera() {
        // The real manufacturer is saved so that the finally block can restore it.
        String manufacturer = Build.MANUFACTURER;
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "SPRD");
        try {
            CameraCharacteristics depth = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(Host.application().getSystemService(CameraManager.class)).addCamera("17", depth);
            MainActivity activity = Host.start();
            DepthCamera camera = MainActivity.globalResources.depthCameraService.getDepthCamera();
            // With MANUFACTURER set to SPRD, the depth camera service must hold a DepthCamera_SPRD
            // implementation.
            assertTrue(camera.impl instanceof DepthCamera_SPRD);
            activity.switchContainers(MainActivity.ContainerType.mainMenu);
            activity.findViewById(R.id.headScannerButton).performClick();
            // Robolectric's camera2 gives no frames, so the stream starts and then waits for them.
            Host.waitFor(() -> camera.getCurrentStateType() == DepthCameraState.StateType.STARTING);
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        }
    }
}
