/*
 * Hosts one swappable screen container at a time and routes Android lifecycle, intent and
 * permission callbacks to it and to the shared GlobalResources instance kept in a static field.
 * onCreate builds that instance, installs the crash handler, starts on the permissions container,
 * and on wide enough screens enters sticky immersive mode. switchContainers calls onExit on the
 * current container, creates the next one, sets its layout and then calls afterViewSet, so a
 * container's views exist before its setup runs. The static globalResources field is read by the
 * Detacher receiver and by services such as DepthCameraService, so it must be set before they run.
 */
package com.talterel.android.facecameraapp;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.talterel.android.facecameraapp.globalresources.AndroidExceptionHandler;
import com.talterel.android.facecameraapp.globalresources.GlobalResources;
import com.talterel.android.facecameraapp.globalresources.MyLog;
import com.talterel.android.facecameraapp.headbrowser.HeadBrowserContainer;
import com.talterel.android.facecameraapp.headscanner.HeadScannerContainer;
import com.talterel.android.facecameraapp.help.HelpContainer;
import com.talterel.android.facecameraapp.installservice.InstallServiceContainer;
import com.talterel.android.facecameraapp.languagelocalization.LocalizationActivity;
import com.talterel.android.facecameraapp.mainmenu.MainMenuContainer;
import com.talterel.android.facecameraapp.modelviewer.ModelViewerContainer;
import com.talterel.android.facecameraapp.permissions.PermissionsContainer;
import com.talterel.android.facecameraapp.setting.SettingContainer;
import com.talterel.android.facecameraapp.splashscreen.SplashScreenContainer;
import com.talterel.android.facecameraapp.tutorial.TutorialContainer;
import com.talterel.android.facecameraapp.tutorialvideo.TutorialVideoContainer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends LocalizationActivity {
    /**
     * Forwards a detach broadcast to the depth camera service. It reads the static
     * globalResources, so it depends on onCreate having already run in this process.
     */
    public static class Detacher extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            globalResources.depthCameraService.detachCamera(intent);
        }
    }

    /**
     * Shared service hub read statically by services and receivers. It is assigned a fresh
     * instance each time onCreate runs.
     */
    public static GlobalResources globalResources;

    /**
     * The screen currently shown. It is null only until the first switchContainers call in
     * onCreate, and each switch replaces it.
     */
    private Container container;

    /**
     * Screens that switchContainers can show. Each constant maps to exactly one container class in
     * its switch.
     */
    public enum ContainerType {
        permissions,
        splashScreen,
        mainMenu,
        headScanner,
        headBrowser,
        modelViewer,
        setting,
        help,
        tutorial,
        installService,
        tutorialVideo
    }

    /**
     * Each new intent is first offered to the depth camera service as an attach event. If the
     * intent also carries a data URI, that URI goes to the access-token setter, so one intent can
     * do both.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        globalResources.depthCameraService.attachCamera(intent);

        Uri data = intent.getData();

        if (null != data) {
            globalResources.sketchfabService.setAccessToken(data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MyLog.log("onResume");

        // Cleared before the container and the camera resume, so their code sees the activity as
        // active. DepthCameraService.onUpdate checks this flag before deciding to close the
        // camera.
        globalResources.onPause = false;

        if(container != null)
            container.onResume();

        // The camera service reopens the camera here only when it is connected and the session
        // goal is scanning or tracking a face.
        if(globalResources.depthCameraService != null)
            globalResources.depthCameraService.onResume();

        // The launch intent's data URI is only logged here. The access token is taken from intents
        // in onNewIntent.
        Intent intent = getIntent();

        if (null != intent) {
            Uri uri = intent.getData();

            if (null != uri) {
                Log.d("TAG", uri.toString());

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        MyLog.log("onPause");

        // Set before the camera pauses, so a state update arriving during the close still sees the
        // paused flag.
        globalResources.onPause = true;

        // The camera pauses before the container does. It closes only when it is open and the head
        // scanner is inactive.
        if(globalResources.depthCameraService != null)
            globalResources.depthCameraService.onPause();

        if(container != null)
            container.onPause();

        // Called last, so messages logged by the camera service and the container while pausing
        // come before it.
        MyLog.updateLogFile();
    }

    @Override
    protected void onStop() {
        super.onStop();

        MyLog.log("onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyLog.log("onDestroy");
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //generate new file name for the log with the current timestamp
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String format = s.format(new Date());
        MyLog.setLogFile(format);
        //crash handler for uncaught exceptions

        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof AndroidExceptionHandler))//global singleton crash handler, set only if it isn't installed yet.
            Thread.setDefaultUncaughtExceptionHandler(new AndroidExceptionHandler());

        // Full display size in pixels. It must be read before GlobalResources is built, because
        // that constructor receives the width and height and isLongScreen later divides them.
        DisplayMetrics metrics = new DisplayMetrics();

        WindowManager windowmanager = ((WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE));
        windowmanager.getDefaultDisplay().getMetrics(metrics);

        int deviceWidth = metrics.widthPixels;
        int deviceHeight = metrics.heightPixels;
        //screen always on as long as APP is running
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Built before switchContainers, because containers and services reach each other through
        // this static field.
        globalResources = new GlobalResources(this, deviceWidth, deviceHeight);
        MyLog.setCreateNewTextFile(true);
        // Startup always begins on the permissions screen. onRequestPermissionsResult moves on to
        // the splash screen once all permissions are granted.
        switchContainers(ContainerType.permissions);
        globalResources.monitorResources();
        //get current android version

        globalResources.currentApiVersion = Build.VERSION.SDK_INT;

        // Immersive mode applies only on KITKAT or newer and when the aspect ratio reaches the
        // virtual screen ratio. currentApiVersion must be assigned just above this check.
        if (globalResources.currentApiVersion >= Build.VERSION_CODES.KITKAT && isLongScreen()) {
            // Remember that you should never show the action bar if the
            // status bar is hidden, so hide that too if necessary.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
            );

            // Re-applies the same flags whenever the FULLSCREEN bit is cleared, for example after
            // the user swipes the system bars back in, so the bars hide again.
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        );
                    }
                }
            });
        }
    }

    /**
     * Shorthand for switching to a container that needs no message.
     */
    public void switchContainers(ContainerType containerType) {
        switchContainers(containerType, null);
    }

    /**
     * The old container exits before the new one is built, so only one is active at a time. Only
     * the modelViewer and tutorialVideo cases pass the message on; the other cases ignore it.
     */
    public void switchContainers(ContainerType containerType, ContainerMessage containerMessage) {
        if (container != null)
            container.onExit();

        // Each case creates its container and sets its layout before the afterViewSet call below.
        switch (containerType) {
            case permissions:
                container = new PermissionsContainer();
                setContentView(container.getLayoutResID());
                break;
            case splashScreen:
                container = new SplashScreenContainer();
                setContentView(container.getLayoutResID());
                break;
            case mainMenu:
                container = new MainMenuContainer();
                setContentView(container.getLayoutResID());
                break;
            case headScanner:
                container = new HeadScannerContainer();
                setContentView(container.getLayoutResID());
                break;
            case headBrowser:
                container = new HeadBrowserContainer();
                setContentView(container.getLayoutResID());
                break;
            case modelViewer:
                container = new ModelViewerContainer(containerMessage);
                setContentView(container.getLayoutResID());
                break;
            case setting:
                container = new SettingContainer();
                setContentView(container.getLayoutResID());
                break;
            case help:
                container = new HelpContainer();
                setContentView(container.getLayoutResID());
                break;
            case tutorial:
                container = new TutorialContainer();
                setContentView(container.getLayoutResID());
                break;
            case installService:
                container = new InstallServiceContainer();
                setContentView(container.getLayoutResID());
                break;
            case tutorialVideo:
                container = new TutorialVideoContainer(containerMessage);
                setContentView(container.getLayoutResID());
                break;
        }

        // Runs after setContentView so the new container can look up its views. The container is
        // non-null here because each of the eleven enum constants has a case.
        container.afterViewSet();
    }

    /**
     * Not calling super keeps the back button from finishing the activity.
     */
    @Override
    public void onBackPressed() {
        //do nothing
        //only to override in pressing "back" button in the phone.
    }

    /**
     * Results go to the permissions service first. The screen advances to the splash screen only
     * if that service now reports all permissions granted; otherwise the permissions container
     * stays.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        globalResources.permissionsService.requestPermissionsResultAction(requestCode, permissions, grantResults);
        if (globalResources.permissionsService.getAllPermissionGranted())
            switchContainers(ContainerType.splashScreen);
    }

    /**
     * Re-applies the immersive flags each time the window regains focus, under the same API and
     * aspect ratio conditions as onCreate, because other windows can bring the bars back.
     */
    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (globalResources.currentApiVersion >= Build.VERSION_CODES.KITKAT && hasFocus && isLongScreen()) {
            // Remember that you should never show the action bar if the
            // status bar is hidden, so hide that too if necessary.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN    // hide status bar
            );
        }
    }

    /**
     * The 1.0 factor makes the division floating point, so 1080 by 1920 gives 0.5625 rather than
     * 0. That value is then compared against the virtual screen ratio.
     */
    private boolean isLongScreen() {
        //calculates if the screen aspect ratio (width / height) is at least 1600:2560

        //calculate screen resolution
        double deviceAspectRatio = globalResources.deviceWidth * 1.0 / globalResources.deviceHeight;
        double squareAspectRatio = GlobalResources.VIRTUAL_SCREEN_WIDTH / GlobalResources.VIRTUAL_SCREEN_HEIGHT;
        // True when the device is at least as wide, relative to its height, as the virtual screen.
        return (deviceAspectRatio >= squareAspectRatio);
    }
}
