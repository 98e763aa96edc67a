package com.talterel.android.facecameraapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Environment;
import android.os.Looper;
import android.util.SizeF;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.talterel.android.facecameraapp.globalresources.DiskService;
import com.talterel.android.facecameraapp.globalresources.GlobalResources;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for a run of the app: the user's answer to the permission dialog, the
 * companion service app, and time passing.
 */
public class Host {
    /** The last launch, for its lifecycle. */
    public static ActivityController<MainActivity> controller;

    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String SERVICE_PACKAGE = "com.TalteRel.Bellus3Dservice";

    /**
     * The app's folders are fixed when its classes load, so each run starts by emptying them.
     */
    public static void clearStorage() {
        new DiskService().deleteFileOrDirectory(GlobalResources.faceCameraFolder);
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantPermissions() {
        shadowOf(application()).grantPermissions(PERMISSIONS);
    }

    public static void installService(String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = SERVICE_PACKAGE;
        info.versionName = versionName;
        shadowOf(application().getPackageManager()).installPackage(info);
    }

    /**
     * Starts MainActivity as the launcher does, after the system has created the app's content
     * providers.
     */
    public static ActivityController<MainActivity> launch() {
        try {
            PackageInfo info = application().getPackageManager().getPackageInfo(application().getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
            for (ProviderInfo provider : info.providers)
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller;
    }

    public static void pass(long milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    /**
     * The user taps the link in a text view.
     */
    public static void tapLink(TextView textView, int index) {
        Spanned text = (Spanned) textView.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[index].onClick(textView);
    }

    public static Intent nextStartedActivity() {
        return shadowOf(application()).getNextStartedActivity();
    }

    /**
     * The phone's hardware: a back and a front camera, and storage with 8 GB free.
     */
    public static void installDevice() {
        CameraManager manager = application().getSystemService(CameraManager.class);
        int[] facings = {CameraMetadata.LENS_FACING_BACK, CameraMetadata.LENS_FACING_FRONT};
        for (int id = 0; id < facings.length; id++) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
            shadow.set(CameraCharacteristics.LENS_FACING, facings[id]);
            shadow.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(4.8f, 3.6f));
            shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {4.0f});
            shadowOf(manager).addCamera(String.valueOf(id), characteristics);
        }
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2 * 1024 * 1024, 2 * 1024 * 1024, 2 * 1024 * 1024);
    }

    /**
     * Lets time pass, on the main thread and on the others, until the condition holds (10 s at most).
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int wait = 0; wait < 1000 && !condition.getAsBoolean(); wait++) {
            pass(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        pass(10);
        if (!condition.getAsBoolean())
            throw new AssertionError("condition not reached in time");
    }

    /**
     * The usual start: permissions granted, the service app at the right version, the splash over.
     */
    public static MainActivity start() {
        return start(() -> { });
    }

    /**
     * The usual start, on storage as an earlier run of the app left it.
     */
    public static MainActivity start(Runnable earlierRun) {
        clearStorage();
        earlierRun.run();
        installDevice();
        grantPermissions();
        installService("2.0.0.a");
        MainActivity activity = launch().get();
        pass(3100);
        return activity;
    }
}
