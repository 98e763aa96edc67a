/*
 * Checks the app's first moments, applying Host's steps one at a time instead of through
 * Host.start so that each step can be seen on its own. It covers the permission request and its
 * answers, the splash's work on storage, which screen the splash hands over to, the
 * connection-issue dialog, the install-service screen and the crash logger. Every test starts with
 * emptied app storage, and writeEarlierRun adds the files an earlier run would have left, which
 * changes where the splash leads. Timing rests on Host.pass moving the main looper, and the splash
 * ends between 2.9 s and 3.1 s.
 */
package com.talterel.android.facecameraapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talterel.android.facecameraapp.globalresources.AndroidExceptionHandler;
import com.talterel.android.facecameraapp.globalresources.DiskService;
import com.talterel.android.facecameraapp.globalresources.GlobalResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Start of the app: permissions, splash, install-service screen, main menu, crash log.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Writes and reads app files through the same DiskService class the app itself uses.
     */
    private final DiskService disk = new DiskService();

    @Before
    public void setUp() {
        // Without this, files such as SaveVersion.txt or userSettings.yml left by one test would
        // change the migration and routing that the next test sees.
        Host.clearStorage();
    }

    /**
     * Writes a save version and settings as an earlier run would leave them. With the service at
     * 2.0.0.a, alwaysShow true leads to the video after the splash and false leads to the main
     * menu. The disconnection flag is false, so the connection-issue dialog is not shown.
     */
    private void writeEarlierRun(boolean alwaysShow) {
        disk.writeToFile(GlobalResources.appFolder.getAbsolutePath(), "SaveVersion.txt", "1.2.2.a");
        disk.writeToFile(GlobalResources.appFolder.getAbsolutePath(), "userSettings.yml", "alwaysShow: " + alwaysShow + "\nalwaysShowDisconnectionDialogueBox: false\n");
    }

    @Test
    public void launchShowsPermissionsAndInstallsCrashHandler() {
        // Even without granted permissions, launching must create the shared globalResources, show
        // the grant button and replace the default uncaught-exception handler.
        MainActivity activity = Host.launch().get();

        assertNotNull(MainActivity.globalResources);
        assertNotNull(activity.findViewById(R.id.grantPermissionButton));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AndroidExceptionHandler);
    }

    @Test
    public void deniedPermissionsStayAndGrantAsksAgain() {
        MainActivity activity = Host.launch().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        // All three permissions from Host.PERMISSIONS must be asked for in a single request.
        assertEquals(3, asked.length);

        // With all three denied, the grant screen stays and nothing is written to the app folder;
        // SaveVersion.txt appears only once the permissions are through.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(1, asked, denied);
        assertNotNull(activity.findViewById(R.id.grantPermissionButton));
        assertFalse(new File(GlobalResources.appFolder, "SaveVersion.txt").exists());

        // The grant button must issue a new request, not leave the earlier one as the latest.
        activity.findViewById(R.id.grantPermissionButton).performClick();
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());

        // The shadow grant comes first, so a check against the package manager agrees with the
        // result array of zeros, which is PackageManager.PERMISSION_GRANTED.
        Host.grantPermissions();
        activity.onRequestPermissionsResult(1, asked, new int[] {0, 0, 0});
        assertNull(activity.findViewById(R.id.grantPermissionButton));
        assertTrue(new File(GlobalResources.appFolder, "SaveVersion.txt").exists());
    }

    @Test
    public void splashMigratesInstallsCopiesSampleAndWaits() throws Exception {
        // On a fresh install with the right service version, the launch alone must write save
        // version 1.2.2.a and default settings with alwaysShow true, copy the SDK and the sample
        // session, and start the services, all before any time passes.
        Host.grantPermissions();
        Host.installService("2.0.0.a");
        MainActivity activity = Host.launch().get();

        assertEquals("1.2.2.a", Files.readString(new File(GlobalResources.appFolder, "SaveVersion.txt").toPath()));
        assertEquals(Boolean.TRUE, disk.readYmlFile(new File(GlobalResources.appFolder, "userSettings.yml")).get("alwaysShow"));
        assertTrue(new File(GlobalResources.faceCameraFolder, "SDK/sdkversion.txt").exists());
        assertTrue(new File(GlobalResources.outputFolder, "2017.01.23.12.37.39_TalteRel/Info.yml").exists());
        assertNotNull(MainActivity.globalResources.headScannerService);
        assertNotNull(MainActivity.globalResources.deviceCameraService.getDeviceCamera());
        assertEquals("en", MainActivity.globalResources.settingService.getLanguageCode());

        // The splash ends between 2.9 s and 3.1 s of looper time: at 2.9 s the video is not yet
        // shown, and 200 ms later it is.
        Host.pass(2900);
        assertNull(activity.findViewById(R.id.videoView));
        Host.pass(200);
        assertNotNull(activity.findViewById(R.id.videoView));
    }

    @Test
    public void sdkThatFailsToCopyIsNotMarkedInstalled() {
        // A directory is created where the file SDK/B3DSettings.yml would be copied, so the SDK
        // copy fails and sdkversion.txt must not be written.
        new File(GlobalResources.faceCameraFolder, "SDK/B3DSettings.yml").mkdirs();
        Host.grantPermissions();
        Host.launch();
        assertFalse(new File(GlobalResources.faceCameraFolder, "SDK/sdkversion.txt").exists());
    }

    @Test
    public void routingFollowsServiceVersionAndAlwaysShow() {
        // Each row gives the service version (null for not installed), alwaysShow, and a view that
        // must exist after the splash. No service or a different version leads to the install
        // text; 2.0.0.a leads to the video, or to the main menu when alwaysShow is false.
        Object[][] cases = {
                {null, true, R.id.forumInstallText},
                {"2.0.1.a", true, R.id.forumInstallText},
                {"2.0.0.a", true, R.id.videoView},
                {"2.0.0.a", false, R.id.headBrowserButton},
        };
        for (Object[] routing : cases) {
            // Storage is cleared and the service package removed on every row, so the previous
            // row's files and installed version do not carry over.
            Host.clearStorage();
            writeEarlierRun((Boolean) routing[1]);
            shadowOf(Host.application().getPackageManager()).removePackage(Host.SERVICE_PACKAGE);
            if (routing[0] != null)
                Host.installService((String) routing[0]);
            Host.grantPermissions();
            MainActivity activity = Host.launch().get();
            Host.pass(3100);
            assertNotNull(routing[0] + "/" + routing[1], activity.findViewById((Integer) routing[2]));
        }
    }

    @Test
    public void connectionIssueDialogAsksUntilTicked() {
        Host.grantPermissions();
        Host.launch();
        // With no earlier run, the connection-issue dialog is already showing right after launch,
        // before any looper time passes.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The dialog's first link must open the how_to_solve_url string resource through an
        // ACTION_VIEW intent.
        Host.tapLink((TextView) dialog.findViewById(R.id.connectionIssueTextView), 0);
        Intent link = Host.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Host.application().getString(R.string.how_to_solve_url), link.getData().toString());

        // Ticking the don't-ask box writes false to alwaysShowDisconnectionDialogueBox at once,
        // before OK is pressed.
        dialog.findViewById(R.id.donotAskCheckBox).performClick();
        assertEquals(Boolean.FALSE, disk.readYmlFile(new File(GlobalResources.appFolder, "userSettings.yml")).get("alwaysShowDisconnectionDialogueBox"));
        dialog.findViewById(R.id.okButton).performClick();
        assertFalse(dialog.isShowing());

        // After the reset, a second launch reads the saved flag and must show no dialog.
        ShadowDialog.reset();
        Host.launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void installServiceLinksOpenAndResumeGoesOnOnceInstalled() {
        // Without the service app installed, the splash ends on the install-service screen, and
        // that screen's Back button is disabled.
        Host.grantPermissions();
        ActivityController<MainActivity> controller = Host.launch();
        Host.pass(3100);
        MainActivity activity = controller.get();
        assertFalse(activity.findViewById(R.id.installServiceBackButton).isEnabled());

        // The first link opens the forum page, and the store link targets the service package
        // through a market URI.
        Host.tapLink((TextView) activity.findViewById(R.id.forumInstallText), 0);
        assertTrue(Host.nextStartedActivity().getData().toString().startsWith("http://forum.facecamera.example/"));
        Host.tapLink((TextView) activity.findViewById(R.id.googlePlayStoreInstallText), 0);
        assertEquals("market://details?id=" + Host.SERVICE_PACKAGE, Host.nextStartedActivity().getData().toString());

        // Each pause and resume checks the service again: while it is missing the install screen
        // stays, and once it is installed the app moves on to the video.
        controller.pause().resume();
        assertNotNull(activity.findViewById(R.id.forumInstallText));
        Host.installService("2.0.0.a");
        controller.pause().resume();
        assertNotNull(activity.findViewById(R.id.videoView));
    }

    @Test
    public void mainMenuOpensItsFourScreens() {
        // Each pair is a main-menu button and a view that only the screen it opens has.
        int[][] buttonAndScreen = {
                {R.id.headBrowserButton, R.id.dataRecyclerView},
                {R.id.headScannerButton, R.id.actionButton},
                {R.id.settingButton, R.id.nameCheckBox},
                {R.id.helpButton, R.id.usageGuideButton},
        };
        // alwaysShow false makes the splash end on the main menu. The menu is switched back to
        // before every button, so each click starts from the menu.
        MainActivity activity = Host.start(() -> writeEarlierRun(false));
        for (int[] pair : buttonAndScreen) {
            activity.switchContainers(MainActivity.ContainerType.mainMenu);
            activity.findViewById(pair[0]).performClick();
            Host.pass(100);
            assertNotNull(activity.findViewById(pair[1]));
        }
    }

    @Test
    public void uncaughtExceptionIsLoggedInAppFolderFirst() {
        final List<Throwable> handled = new ArrayList<>();
        // A handler set before launch takes the place of the platform's default; the app's handler
        // must write its log and then pass the exception on to it, so handled gets the same
        // throwable.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handled.add(e));
        Host.launch();

        // The handler is called directly instead of by throwing, so the test thread keeps running.
        RuntimeException crash = new RuntimeException("crash for the log");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertEquals(crash, handled.get(0));
        // The crash must yield exactly one file in the app folder whose name ends in _logInfo.txt,
        // and its first line must hold the exception's message.
        File[] logs = GlobalResources.appFolder.listFiles((dir, name) -> name.endsWith("_logInfo.txt"));
        assertEquals(1, logs.length);
        assertTrue(disk.readFile(logs[0]).get(0).contains("crash for the log"));
    }
}
