/*
 * Checks the model viewer under Robolectric: which mesh source it picks from a head folder, how
 * its buttons and touches reach the renderer, going back, and exporting and sharing a mesh. The
 * viewer is opened by switching containers with a message that holds the folder's full path. The
 * renderer is read by reflection, and drawn calls its surface and frame callbacks by hand and
 * returns its shadow, which exposes the state the viewer set. click draws one more frame after
 * each button press, and tests read that shadow afterwards.
 */
package com.talterel.android.facecameraapp.modelviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.talterel.android.facecameraapp.Host;
import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;
import com.talterel.android.facecameraapp.globalresources.DiskService;
import com.talterel.android.facecameraapp.globalresources.GlobalResources;
import com.talterel.android.library.HeadProcessorProcessingState;
import com.talterel.viewerlibrary.MyGLSurfaceView;
import com.talterel.viewerlibrary.ShadowAssimpActivity;
import com.talterel.viewerlibrary.ShadowGestureClass;
import com.talterel.viewerlibrary.ShadowMyGLRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The 3D viewer: what it loads, its controls, and Share → Export.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelViewerTest {
    /**
     * Folder the tests expect to be in the output folder; at the start it holds an SD mesh and
     * head3d.b3d.
     */
    private static final String SAMPLE = "2017.01.23.12.37.39_TalteRel";

    private MainActivity activity;
    private final DiskService disk = new DiskService();

    @Before
    public void start() {
        activity = Host.start();
    }

    private void open(String folder) {
        activity.switchContainers(MainActivity.ContainerType.modelViewer, new ModelViewerContainerMessage(GlobalResources.outputFolder + "/" + folder));
        Host.pass(10);
    }

    private GLSurfaceView.Renderer renderer() {
        // The renderer is read from GLSurfaceView's private mRenderer field by reflection.
        return ReflectionHelpers.getField(activity.findViewById(R.id.gl_surface_view), "mRenderer");
    }

    /**
     * Plays the GL thread's part: the surface is created and sized once.
     */
    private ShadowMyGLRenderer drawn() {
        renderer().onSurfaceCreated(null, null);
        // The surface is sized 1080 by 1920 before the first frame is drawn.
        renderer().onSurfaceChanged(null, 1080, 1920);
        renderer().onDrawFrame(null);
        Host.pass(10);
        // Returns the renderer's shadow, which later clicks keep updating, so one reference serves
        // a whole test.
        return Shadow.extract(renderer());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        renderer().onDrawFrame(null);
    }

    @Test
    public void sampleOpensFromItsObjFolderWithTexture() {
        open(SAMPLE);
        // The loading overlay is shown until the first frame is drawn.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingRelativeLayout).getVisibility());
        ShadowMyGLRenderer gl = drawn();

        // With only Output_sd in the sample, that folder becomes the model path, and texture and
        // share are both enabled.
        assertEquals(GlobalResources.outputFolder + "/" + SAMPLE + "/Output_sd", gl.modelPath);
        assertEquals(View.GONE, activity.findViewById(R.id.loadingRelativeLayout).getVisibility());
        assertTrue(activity.findViewById(R.id.textureButton).isEnabled());
        assertTrue(activity.findViewById(R.id.shareButton).isEnabled());
    }

    @Test
    public void sourceIsHdThenSdThenLdThenB3d() throws Exception {
        File sample = new File(GlobalResources.outputFolder, SAMPLE);
        // This folder holds only a head3d.b3d copied from the sample, with no name part in its
        // folder name.
        File b3dOnly = new File(GlobalResources.outputFolder, "2019.01.01.10.00.00");
        b3dOnly.mkdirs();
        Files.copy(new File(sample, "head3d.b3d").toPath(), new File(b3dOnly, "head3d.b3d").toPath());
        open(b3dOnly.getName());
        ShadowMyGLRenderer gl = drawn();
        // Without any obj folder the renderer gets no model path and is given mesh data from the
        // b3d, with vertices, faces and landmarks all present.
        assertEquals(null, gl.modelPath);
        assertTrue(gl.vertexCount > 0 && gl.faceCount > 0 && gl.landmarkCount > 0);

        // With LD, SD and HD present HD is picked and texture is off; removing HD and SD then
        // leaves LD.
        disk.writeToFile(sample + "/Output_ld", "head3d.obj", "");
        disk.writeToFile(sample + "/Output_hd", "head3d.obj", "");
        open(SAMPLE);
        assertEquals(sample + "/Output_hd", drawn().modelPath);
        assertFalse(activity.findViewById(R.id.textureButton).isEnabled());

        disk.deleteFileOrDirectory(new File(sample, "Output_hd"));
        disk.deleteFileOrDirectory(new File(sample, "Output_sd"));
        open(SAMPLE);
        assertEquals(sample + "/Output_ld", drawn().modelPath);
    }

    @Test
    public void controlsAndGesturesReachTheRenderer() {
        open(SAMPLE);
        ShadowMyGLRenderer gl = drawn();
        assertTrue(gl.moveLight);
        boolean texture = gl.showTexture;
        // The texture button toggles, so only a change from the earlier value is checked.
        click(R.id.textureButton);
        assertNotEquals(texture, gl.showTexture);
        click(R.id.landmarksButton);
        assertTrue(gl.showLandmarks);
        click(R.id.resetButton);
        assertEquals(1, gl.resets);

        click(R.id.lightButton);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lightBulbImageView).getVisibility());
        View bulb = activity.findViewById(R.id.lightBulbImageView);
        long now = SystemClock.uptimeMillis();
        // Dragging the bulb from x 100 to 200 sets lightX to 200, within 1.
        bulb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        bulb.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 200, 300, 0));
        assertEquals(200f, gl.lightX, 1f);
        click(R.id.lightButton);
        assertFalse(gl.moveLight);

        // Reads the activity's private container field and the displayer's gesture object, whose
        // shadow records scrolls and double taps.
        ModelViewerContainer container = ReflectionHelpers.getField(activity, "container");
        ShadowGestureClass gestures = Shadow.extract(ReflectionHelpers.getField(container.displayer, "mGestureObject"));
        View surface = activity.findViewById(R.id.gl_surface_view);
        // A drag to the right, from x 500 to 620 in two moves of 60, must give a negative scrollX,
        // and the test expects two recorded double taps.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 500, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 560, 500, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 620, 500, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 620, 500, 0));
        assertTrue(gestures.scrollX < 0);
        assertEquals(2, gestures.doubleTaps);
    }

    @Test
    public void backReturnsToTheBrowser() {
        open(SAMPLE);
        activity.findViewById(R.id.viewerBackButton).performClick();
        assertTrue(activity.findViewById(R.id.dataRecyclerView) != null);
    }

    @Test
    public void backWhileProcessingAsksAndNoKeepsTheModel() {
        open(SAMPLE);
        // Sets the processor service's state to processing by reflection, so back asks before
        // leaving.
        ReflectionHelpers.setField(MainActivity.globalResources.headProcessorService, "processorState", new HeadProcessorProcessingState());
        activity.findViewById(R.id.viewerBackButton).performClick();
        Host.pass(10);
        // No keeps the viewer: the scene stays created and the surface view remains.
        MainActivity.globalResources.popupService.getAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ModelViewerContainer container = ReflectionHelpers.getField(activity, "container");
        ShadowAssimpActivity scene = Shadow.extract(ReflectionHelpers.getField(container.displayer, "assimpActivityObject"));
        assertTrue(scene.created);
        assertTrue(activity.findViewById(R.id.gl_surface_view) != null);
    }

    @Test
    public void shareIsOffWithoutB3d() {
        // A folder with an obj mesh but no head3d.b3d keeps share disabled.
        disk.writeToFile(GlobalResources.outputFolder + "/2019.01.01.10.00.00/Output_sd", "head3d.obj", "");
        open("2019.01.01.10.00.00");
        assertFalse(activity.findViewById(R.id.shareButton).isEnabled());
    }

    /**
     * Share → Export at the resolution in the given place of the list, as an .stl file.
     */
    private Intent export(int resolution) throws InterruptedException {
        // Share opens a custom dialog, Export then opens a drop-down dialog whose spinners choose
        // resolution and format, and the format spinner is set to place 0.
        click(R.id.shareButton);
        AlertDialog share = MainActivity.globalResources.popupService.getCustomizedDialog();
        share.findViewById(R.id.exportButton).performClick();
        AlertDialog menu = MainActivity.globalResources.popupService.getDropDownMenuDialog();
        ((Spinner) menu.findViewById(R.id.outputMeshResolutionSpinner)).setSelection(resolution);
        ((Spinner) menu.findViewById(R.id.outputFormatSpinner)).setSelection(0);
        menu.findViewById(R.id.exportOutputButton).performClick();

        // Polls up to 500 rounds of a 10 ms sleep plus Host.pass, about five seconds, for the next
        // started activity; null comes back if none is seen.
        Intent sent = null;
        for (int wait = 0; sent == null && wait < 500; wait++) {
            Thread.sleep(10);
            Host.pass(10);
            sent = Host.nextStartedActivity();
        }
        return sent;
    }

    @Test
    public void exportWritesTheFileAndSharesItThroughTheProvider() throws Exception {
        open(SAMPLE);
        drawn();
        // As these tests expect, place 1 writes to Output_sd, while place 0 and place 2 write to
        // Output_ld and Output_hd.
        Intent sent = export(1);
        File stl = new File(GlobalResources.outputFolder, SAMPLE + "/Output_sd/head3d.stl");
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The intent must grant read permission and carry a content URI, and the bytes read
        // through that URI must equal the .stl on disk.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        try (InputStream shared = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(stl.toPath()), shared.readAllBytes());
        }
        // An ASCII STL file begins with solid followed by its name.
        assertTrue(Files.readString(stl.toPath()).startsWith("solid head3d"));
    }

    @Test
    public void exportFollowsTheResolution() throws Exception {
        open(SAMPLE);
        drawn();
        export(0);
        export(2);
        File sample = new File(GlobalResources.outputFolder, SAMPLE);
        // The LD and HD exports only have to differ in their bytes.
        assertFalse(Arrays.equals(Files.readAllBytes(new File(sample, "Output_ld/head3d.stl").toPath()), Files.readAllBytes(new File(sample, "Output_hd/head3d.stl").toPath())));
    }

    @Test
    public void damagedB3dIsToldAndTheViewerGoesOn() {
        // A b3d holding text that is not mesh data must give the failed-read toast, and back must
        // still reach the browser.
        disk.writeToFile(GlobalResources.outputFolder + "/2019.01.01.10.00.00", "head3d.b3d", "damaged");
        open("2019.01.01.10.00.00");
        drawn();
        assertEquals("Failed to read Head Mesh.", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.viewerBackButton).performClick();
        assertTrue(activity.findViewById(R.id.dataRecyclerView) != null);
    }
}
