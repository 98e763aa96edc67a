/*
 * Holds the app-wide services, settings objects, storage locations and file-name constants that
 * the rest of the app reaches through MainActivity.globalResources. The constructor builds every
 * service but initializes none of them. initialize then creates the three SDK settings objects,
 * which the service initialize methods read from this shared instance, so it must run first. The
 * services also depend on each other through that same static reference. For example, the head
 * scanner service fetches its cameras from the depth and device camera services, so those must be
 * initialized before it. monitorResources starts a repeating native-heap log.
 */
package com.talterel.android.facecameraapp.globalresources;

import android.os.Debug;
import android.os.Environment;
import android.os.Handler;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.library.DeviceCameraSettings;
import com.talterel.android.library.HeadProcessorSettings;
import com.talterel.android.library.HeadScannerSettings;

import java.io.File;
import java.util.Locale;

public class GlobalResources {

    //============================ file/folder names ==================================

    public static final File EXTERNAL_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory();
    /**
     * Mutable static paths under external storage. The processor service creates outputFolder and
     * passes its absolute path to the processor settings, and MyLog copies appFolder into its own
     * field once, when its class loads.
     */
    public static File faceCameraFolder = new File(EXTERNAL_STORAGE_DIRECTORY, "Bellus3d/FaceCamera/");
    public static File appFolder        = new File(EXTERNAL_STORAGE_DIRECTORY, "Bellus3d/FaceCamera/App/");
    public static File outputFolder     = new File(EXTERNAL_STORAGE_DIRECTORY, "Bellus3d/FaceCamera/Output/");
    public static File captureDataFolder= new File(EXTERNAL_STORAGE_DIRECTORY, "Bellus3d/FaceCamera/SDK/CaptureData/");

    public static final String OUTPUT_HD_FOLDER_NAME = "Output_hd";
    public static final String OUTPUT_SD_FOLDER_NAME = "Output_sd";
    public static final String OUTPUT_LD_FOLDER_NAME = "Output_ld";


    public static final String ZIP_FILE_EXT = ".zip";
    public static final String OBJ_FILE_EXT = ".obj";
    public static final String PLY_FILE_EXT = ".ply";
    public static final String PLY_ZIP_FILE_EXT = ".ply.zip";
    public static final String STL_FILE_EXT = ".stl";
    public static final String MTL_FILE_EXT = ".mtl";
    public static final String JPG_FILE_EXT = ".jpg";
    public static final String B3D_FILE_EXT = ".b3d";

    public static final String FILE_NAME = "head3d";
    public static final String INFO_FILE_NAME = "Info.yml";
    public static final String FACELANDMARKS_OBJ_FILE_NAME = "faceLandmarks.obj";
    public static final String FACELANDMARKS_YML_FILE_NAME = "faceLandmarks.obj.yml";
    public static final String CCAM_FRONTAL_IMAGE_FILE_NAME = "C_00001.jpg";

    //==== service dependancies ====

    public DiskService diskService;
    public SettingService settingService;
    public PermissionsService permissionsService;
    public SoundService soundService;

    public NetworkDriveService networkDriveService;
    public DepthCameraService depthCameraService;
    public DeviceCameraService deviceCameraService;
    public HeadScannerService headScannerService;
    public HeadProcessorService headProcessorService;
    public SketchfabService sketchfabService;
    public PopupService popupService;
    public ActivityWrapperService activityWrapperService;
    public SessionManagerService sessionManagerService;
    public VersionManager versionManager;

    //==== TalteRel SDK ====
    public HeadScannerSettings headScannerSettings;
    /**
     * These stay null until initialize runs. The services change these shared instances and pass
     * them to the SDK objects again before each scan or processing run.
     */
    public HeadProcessorSettings headProcessorSettings;
    public DeviceCameraSettings deviceCameraSettings;

    //==== misc ====
    public int currentApiVersion; // android version
    public int deviceWidth; // device width in pixels
    public int deviceHeight; // device height in pixels
    public boolean onPause; // whether the app is in the on pause mode (i.e. not in foreground)

    public static final String MOST_UP_TO_DATE_SERVICE_VERSION_NAME = "2.0.0.a";

    public static final float VIRTUAL_SCREEN_WIDTH = 1600.0f;
    public static final float VIRTUAL_SCREEN_HEIGHT = 2560.0f;
    public static final float VIRTUAL_CAMERA_FOV = 0.85269547f; // rad

    /**
     * Creates each service in a fresh, uninitialized form; none of their initialize methods is
     * called here.
     */
    public GlobalResources(MainActivity activity, int deviceWidth, int deviceHeight) {

        diskService = new DiskService();
        settingService = new SettingService();

        permissionsService = new PermissionsService(activity);
        soundService = new SoundService(activity);

        networkDriveService = new NetworkDriveService();
        depthCameraService = new DepthCameraService();
        deviceCameraService = new DeviceCameraService();
        headScannerService = new HeadScannerService();
        headProcessorService = new HeadProcessorService();
        sketchfabService = new SketchfabService();
        popupService = new PopupService(activity);
        activityWrapperService = new ActivityWrapperService(activity);
        sessionManagerService = new SessionManagerService();
        versionManager = new VersionManager();

        this.deviceWidth = deviceWidth; //set device width in pixels
        this.deviceHeight = deviceHeight; //set device height in pixels
        this.onPause = false;
    }

    /**
     * Must run before the head processor and head scanner services initialize, because their
     * initialize methods dereference these settings immediately.
     */
    public void initialize() {
        headScannerSettings = new HeadScannerSettings();
        headProcessorSettings = new HeadProcessorSettings();
        deviceCameraSettings = new DeviceCameraSettings();
    }

    /**
     * Logs native memory usage every second
     */
    public void monitorResources(){

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread, and the logging runs on that thread.
        final Handler h = new Handler();
        Runnable monitorRoutine = new Runnable() {
            @Override
            public void run() {
                // Converts bytes to mebibytes (1048576 = 1024·1024), so 52428800 bytes is logged
                // as 50.00 MB.
                double memNativeHeapMB = Debug.getNativeHeapAllocatedSize() / 1048576.0;

                String msg = String.format(Locale.US, "Native Memory Usage: %.2f MB", memNativeHeapMB);
                // Goes through MyLog.error, which writes to logcat at error level or adds the
                // message to the buffered file log, depending on MyLog's switches.
                MyLog.error(msg);

                // Reposting itself on each run keeps the one-second cycle going for as long as the
                // handler's looper runs; nothing here removes the callback.
                h.postDelayed(this, 1000);
            }
        };
        // The first reading comes one second after the call, not immediately.
        h.postDelayed(monitorRoutine,1000);
    }
}
