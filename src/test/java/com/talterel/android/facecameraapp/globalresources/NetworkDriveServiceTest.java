/*
 * Runs a full scan with copying to a network drive turned on, and checks the result on an SMB
 * share served by a local Samba. A shell script starts that server before the class and stops it
 * afterwards. The settings are written as files through Host.start's earlier-run hook, before the
 * app launches. The test then uses Host.waitFor, which lets both real time and looper time pass.
 * Success is judged by a toast and by byte-equal files on the share, and failure by the message of
 * the popup.
 */
package com.talterel.android.facecameraapp.globalresources;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.talterel.android.facecameraapp.Host;
import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * A fresh scan copied to an SMB share of Debian's Samba, started on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDriveServiceTest {
    /**
     * The server keeps its state under target/samba, and the test reads the share's files directly
     * from its share subfolder.
     */
    private static final File SAMBA = new File("target/samba");
    private static final File SHARE = new File(SAMBA, "share");

    /**
     * The script receives the command and the state folder, with its output shown in the test log;
     * a non-zero exit fails at once.
     */
    private static void samba(String command) throws Exception {
        Process process = new ProcessBuilder("bash", "src/test/samba/samba.sh", command, SAMBA.getPath()).inheritIO().start();
        assertEquals(0, process.waitFor());
    }

    @BeforeClass
    public static void startSamba() throws Exception {
        samba("start");
    }

    @AfterClass
    public static void stopSamba() throws Exception {
        samba("stop");
    }

    /**
     * Settings as a user leaves them by hand: copying on, and the share with its credentials.
     */
    private MainActivity scan(String password) {
        // Host.start runs this after clearing storage and before the launch, so the app starts
        // from these files. alwaysShow false makes the splash end on the main menu, where the
        // scanner button is.
        MainActivity activity = Host.start(() -> {
            DiskService disk = new DiskService();
            String app = GlobalResources.appFolder.getPath();
            disk.writeToFile(app, "SaveVersion.txt", "1.2.2.a");
            disk.writeToFile(app, "userSettings.yml", "uploadToNetworkDrive: true\nalwaysShow: false\nalwaysShowDisconnectionDialogueBox: false\nname: false\n");
            disk.writeToFile(app, "networkSettings.yml", "NetworkDrivePath: smb://localhost/facecamera/\nNetworkDriveUsername: facecamera\nNetworkDrivePassword: " + password + "\n");
        });
        activity.findViewById(R.id.headScannerButton).performClick();
        // The scanner's action button is not yet enabled right after the screen opens, so waitFor
        // lets time pass until it is.
        Host.waitFor(() -> activity.findViewById(R.id.actionButton).isEnabled());
        activity.findViewById(R.id.actionButton).performClick();
        return activity;
    }

    @Test
    public void freshScanIsCopiedToTheShare() throws Exception {
        scan("facecamera");
        Host.waitFor(() -> activity().getString(R.string.copy_to_network_succeeded).equals(ShadowToast.getTextOfLatestToast()));

        // The new session is the only output folder whose name lacks the sample session's prefix,
        // which is how it is found.
        String session = GlobalResources.outputFolder.list((dir, name) -> !name.startsWith("2017"))[0];
        Path local = new File(GlobalResources.outputFolder, session).toPath();
        Path copied = new File(SHARE, session).toPath();
        // Every regular file under the session must exist on the share at the same relative path
        // with the same bytes; head3d.b3d is checked on its own as well.
        try (Stream<Path> files = Files.walk(local)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
                assertArrayEquals(file.toString(), Files.readAllBytes(file), Files.readAllBytes(copied.resolve(local.relativize(file))));
        }
        assertTrue(Files.exists(copied.resolve("head3d.b3d")));
    }

    @Test
    public void wrongPasswordSaysTheCopyFailed() {
        scan("wrong");
        // A wrong password must end in an alert whose message is copy_to_network_failed; the null
        // check covers the time before any dialog exists.
        Host.waitFor(() -> MainActivity.globalResources.popupService.getAlertDialog() != null
                && activity().getString(R.string.copy_to_network_failed).equals(shadowOf(MainActivity.globalResources.popupService.getAlertDialog()).getMessage().toString()));
    }

    /**
     * Read through Host.controller, so the lambdas always use the activity of the latest launch.
     */
    private static MainActivity activity() {
        return Host.controller.get();
    }
}
