/*
 * Covers the Sketchfab flow of a started app against a local SketchfabStandIn server, whose
 * address reaches the app through the system property sketchfab.server. The test plays the browser
 * with browse, turning the server's 302 reply into the intent the app receives. It plays the
 * system with runServicesUntil, which runs each started SketchfabService intent. Progress is read
 * from the sample session's Info.yml through sketchfabUploadProgress, where the tests expect
 * uploaded, completed, or empty after a refused upload.
 */
package com.talterel.android.facecameraapp.globalresources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talterel.android.facecameraapp.Host;
import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;
import com.talterel.android.facecameraapp.modelviewer.ModelViewerContainerMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import sketchfab.SketchfabStandIn;

/**
 * Sketchfab: login and logout, upload and its processing, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SketchfabServiceTest {
    /**
     * The sample session that the splash copies into the output folder; every test shares and
     * uploads it.
     */
    private static final String SAMPLE = "2017.01.23.12.37.39_TalteRel";

    private SketchfabStandIn server;
    private MainActivity activity;
    private final File sample = new File(GlobalResources.outputFolder, SAMPLE);

    @Before
    public void start() throws Exception {
        // The server is given the app's own scheme for redirecting back after login, and the
        // property is set before the app is started.
        server = new SketchfabStandIn("com.talterel.android.facecameraapp://sketchfab");
        System.setProperty("sketchfab.server", server.address());
        activity = Host.start();
    }

    @After
    public void stop() {
        // Clearing the property and stopping the server after each test gives the next test a
        // fresh server and address.
        System.clearProperty("sketchfab.server");
        server.stop();
    }

    /**
     * Plays the browser: opens the page the app asked for, follows no redirect, and hands a
     * redirect to the app as the system would.
     */
    private void browse(Intent opened) throws Exception {
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // getResponseCode sends the request; only a 302 is handed on as a new intent to the latest
        // activity, and any other status gives the app nothing.
        HttpURLConnection page = (HttpURLConnection) new URL(opened.getData().toString()).openConnection();
        page.setInstanceFollowRedirects(false);
        if (page.getResponseCode() == 302)
            Host.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))));
        page.disconnect();
    }

    private void login() throws Exception {
        // Login starts from the settings screen's button; the activity it starts is the server's
        // login page, opened by browse.
        activity.switchContainers(MainActivity.ContainerType.setting);
        activity.findViewById(R.id.sketchfabLoginButton).performClick();
        browse(Host.nextStartedActivity());
    }

    private void shareToSketchfab() {
        // Opens the model viewer on the sample session and lets the looper run, so the share
        // button exists before it is clicked.
        activity.switchContainers(MainActivity.ContainerType.modelViewer, new ModelViewerContainerMessage(sample.getPath()));
        Host.pass(10);
        activity.findViewById(R.id.shareButton).performClick();
        // The share choice is a customized dialog from the popup service; its Sketchfab button
        // leads to the login check or to the upload.
        MainActivity.globalResources.popupService.getCustomizedDialog().findViewById(R.id.sketchfabButton).performClick();
    }

    /**
     * Plays the system's part for the IntentService: each started intent is handled, until the
     * condition holds.
     */
    private void runServicesUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 3000 rounds of 10 ms, about 30 s of real and looper time. Each round takes at most
        // one started service intent and runs it synchronously on this thread through
        // handleIntent, then lets posted callbacks run. The final assert fails the test if the
        // condition never held.
        for (int wait = 0; wait < 3000 && !condition.getAsBoolean(); wait++) {
            Intent started = shadowOf(Host.application()).getNextStartedService();
            if (started != null)
                Robolectric.buildIntentService(SketchfabService.class, started).create().handleIntent();
            Host.pass(10);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private String info(String key) {
        // The service's callbacks rewrite the file on other threads; a read in between finds none.
        Map<String, Object> values = new DiskService().readYmlFile(new File(sample, "Info.yml"));
        // A null map means the file was caught mid-rewrite; null is returned, so conditions simply
        // try again on the next round.
        Object value = values == null ? null : values.get(key);
        return value == null ? null : value.toString();
    }

    private String shownPopup() {
        return shadowOf(MainActivity.globalResources.popupService.getAlertDialog()).getMessage().toString();
    }

    @Test
    public void loginStoresTheTokenAndLogoutRemovesIt() throws Exception {
        // Without a token, sharing must show the invalid_auth popup instead of uploading.
        shareToSketchfab();
        assertEquals(activity.getString(R.string.invalid_auth), shownPopup());

        login();
        assertTrue(MainActivity.globalResources.sketchfabService.checkLoggedIn());
        // The token is kept in the shared preferences MyPrefsFile under the key Bearer.
        assertTrue(activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("Bearer", "").length() > 0);

        activity.findViewById(R.id.sketchfabLogoutButton).performClick();
        // Logout must open the server's /logout page; after browse has handed back whatever the
        // server answers, checkLoggedIn must be false.
        Intent logout = Host.nextStartedActivity();
        assertEquals(server.address() + "/logout", logout.getData().toString());
        browse(logout);
        assertFalse(MainActivity.globalResources.sketchfabService.checkLoggedIn());
    }

    @Test
    public void uploadEndsCompletedWithTheLinkAndItCanBeShared() throws Exception {
        login();
        shareToSketchfab();
        // The upload and its processing run as service intents, so runServicesUntil has to drive
        // them until completed is written.
        runServicesUntil(() -> "completed".equals(info("sketchfabUploadProgress")));

        // The first model stored on the server gives the uid that must appear in the sketchfabUrl
        // saved in Info.yml.
        SketchfabStandIn.Model model = server.models.values().iterator().next();
        String uid = server.models.keySet().iterator().next();
        assertEquals(server.address() + "/models/" + uid, info("sketchfabUrl"));
        assertEquals(activity.getString(R.string.sketchfab_model_name), model.fields.get("name"));
        // The upload must have sent an orientation option containing 345 and settings with a
        // shading entry.
        assertTrue(model.options.get("orientation").contains("345"));
        assertTrue(model.settings.contains("\"shading\""));

        // Once the upload is completed, sharing again shows the link-options dialog instead of
        // uploading; the second option mails the link and session name through an intent aimed at
        // a fixed package.
        shareToSketchfab();
        Host.waitFor(() -> MainActivity.globalResources.popupService.getSketchfabDialog() != null
                && MainActivity.globalResources.popupService.getSketchfabDialog().isShowing());
        AlertDialog options = MainActivity.globalResources.popupService.getSketchfabDialog();
        options.findViewById(R.id.sketchfabOptionButton2).performClick();
        Intent email = Host.nextStartedActivity();
        assertEquals("com.google.android.gm", email.getPackage());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(server.address() + "/models/" + uid));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("TalteRel"));
        assertEquals(activity.getString(R.string.email_title), email.getStringExtra(Intent.EXTRA_SUBJECT));

        shareToSketchfab();
        // A new share builds a new dialog, so the wait is for one different from the first; its
        // third option copies the link to the clipboard.
        Host.waitFor(() -> MainActivity.globalResources.popupService.getSketchfabDialog() != options);
        MainActivity.globalResources.popupService.getSketchfabDialog().findViewById(R.id.sketchfabOptionButton3).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals(server.address() + "/models/" + uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void refusedTokenAtTheUploadAsksToLogInAndFails() throws Exception {
        login();
        // The logout is called on the server directly, without the app seeing it, so the app still
        // holds a token that the server now refuses.
        new URL(server.address() + "/logout").openStream().close();
        shareToSketchfab();
        runServicesUntil(() -> MainActivity.globalResources.popupService.getAlertDialog() != null
                && activity.getString(R.string.upload_failed).equals(shownPopup()));
        // A refused upload must leave the progress empty, must have shown invalid_auth among the
        // dialogs before upload_failed, and must store no model.
        assertEquals("", info("sketchfabUploadProgress"));
        assertTrue(ShadowAlertDialog.getShownDialogs().stream().anyMatch(shown -> shown instanceof AlertDialog
                && activity.getString(R.string.invalid_auth).equals(shadowOf((AlertDialog) shown).getMessage().toString())));
        assertTrue(server.models.isEmpty());
    }

    @Test
    public void refusedTokenAtTheOptionsKeepsItUploaded() throws Exception {
        login();
        shareToSketchfab();
        // Waits until the upload is recorded or the model exists, then revokes the token, so the
        // following options request is refused.
        runServicesUntil(() -> "uploaded".equals(info("sketchfabUploadProgress")) || !server.models.isEmpty());
        new URL(server.address() + "/logout").openStream().close();
        runServicesUntil(() -> MainActivity.globalResources.popupService.getAlertDialog() != null
                && activity.getString(R.string.invalid_auth).equals(shownPopup()));
        // The refusal must keep the progress at uploaded, with no options stored on the model.
        assertEquals("uploaded", info("sketchfabUploadProgress"));
        assertTrue(server.models.values().iterator().next().options.isEmpty());
    }

    @Test
    public void failedProcessingSaysSoAndKeepsItUploaded() throws Exception {
        // The sample's SD zip is replaced by one holding only a ply header. Processing must then
        // end with upload_failed while the progress stays uploaded.
        File zip = new File(sample, "Output_sd/head3d.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("head3d.ply"));
            out.write("ply\n".getBytes());
        }
        login();
        shareToSketchfab();
        runServicesUntil(() -> MainActivity.globalResources.popupService.getAlertDialog() != null
                && activity.getString(R.string.upload_failed).equals(shownPopup()));
        assertEquals("uploaded", info("sketchfabUploadProgress"));
    }
}
