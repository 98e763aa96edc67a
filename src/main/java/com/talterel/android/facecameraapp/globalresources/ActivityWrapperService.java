/*
 * Wraps the single MainActivity so services can reach views, system services, resources, package
 * information and screen switching without touching the activity directly. Most calls forward
 * straight to the activity or to its application context. Localized strings and dimensions come
 * from a separate resources field that this class assigns only in setLocale, so setLocale must run
 * before getString or getDimension. Installed-app checks and version lookups go through
 * PackageManager and report a missing package by logging its stack trace instead of throwing.
 */
package com.talterel.android.facecameraapp.globalresources;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.talterel.android.facecameraapp.ContainerMessage;
import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.languagelocalization.LanguageSetting;

import java.io.File;
import java.util.Locale;

public class ActivityWrapperService {
    MainActivity activity;

    /**
     * Resources for the chosen language. Within this class it is assigned only by setLocale.
     */
    Resources resources;

    /**
     * Package names of the external apps that the lookups check. toString returns the raw package
     * name, which the PackageManager calls rely on.
     */
    public enum AppID {
        TALTEREL_SERVICE("com.TalteRel.Bellus3Dservice"),
        GMAIL("com.google.android.gm"),
        OUTLOOK("com.microsoft.office.outlook");

        private final String appID;

        AppID(String appID) {
            this.appID = appID;
        }

        /**
         * Exact, case-sensitive comparison with the stored package name.
         */
        public boolean equalsID(String otherID) {
            return appID.equals(otherID);
        }

        public String toString() {
            return this.appID;
        }
    }

    public ActivityWrapperService(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The generic return lets callers assign the result to any View subtype without a cast. A
     * mismatched type fails with ClassCastException at the assignment.
     */
    public <T extends View> T findViewById(int id) {
        return activity.findViewById(id);
    }

    public void switchContainers(MainActivity.ContainerType containerType) {
        activity.switchContainers(containerType);
    }

    public void switchContainers(MainActivity.ContainerType containerType, ContainerMessage containerMessage) {
        activity.switchContainers(containerType, containerMessage);
    }

    public void runOnUiThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    /**
     * Density factor, for example 2.0 where one dp spans two pixels. Multiply dp values by it to
     * get pixels.
     */
    public float getDisplayMetricsDensity() {
        return getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Returns false both when there is no active network and when the active one is not connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Colors are read from the application context rather than the localized resources field, so
     * this works before setLocale.
     */
    public int getColor(int colorId) {
        return getContext().getResources().getColor(colorId);
    }

    public float getDimension(int dimensionID) {
        return resources.getDimension(dimensionID);
    }

    public String getString(int stringID) {
        return resources.getString(stringID);
    }

    /**
     * The authority is the package name plus ".provider". It must match a FileProvider declared in
     * the manifest, or getUriForFile throws IllegalArgumentException.
     */
    public Uri getURI(File file) {
        return FileProvider.getUriForFile(activity.getApplicationContext(), activity.getPackageName() + ".provider",file);
    }

    /**
     * Returns the application context, not the activity itself.
     */
    public Context getContext() {
        return activity.getApplicationContext();
    }

    public MainActivity getActivity() {
        return activity;
    }

    public CameraManager getCameraManager() {
        return (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * Saves the chosen language first. The new configuration then takes its locale from the
     * settings service's language code rather than from localeID directly.
     */
    public void setLocale(String localeID) {
        LanguageSetting.setLanguage(getContext(), new Locale(localeID));

        final Configuration configuration = new Configuration(getContext().getResources()
                .getConfiguration());
        configuration.setLocale(new Locale(MainActivity.globalResources.settingService.getLanguageCode()));

        // Later getString and getDimension calls read from these localized resources.
        resources = getContext().createConfigurationContext(configuration).getResources();
    }

    /**
     * The keyboard is hidden through the focused view's window token, so nothing happens when no
     * view has focus.
     */
    public void hideKeyboard() {

        // Check if no view has focus:
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * An empty version string makes any installed version count.
     */
    public boolean checkIfAppInstalled(AppID appID) {
        return checkIfAppInstalledWithCorrectVersion(appID, "");
    }

    /**
     * Returns true when the package exists and its versionName equals configVersion, or when
     * configVersion is empty. For example, installed 1.2 with configVersion 1.3 logs an error and
     * returns false. A missing package also returns false.
     */
    public boolean checkIfAppInstalledWithCorrectVersion(AppID appID, String configVersion) {
        boolean installed = false;

        PackageManager pm = activity.getPackageManager();

        String version = "";
        try {
            PackageInfo info = pm.getPackageInfo(appID.toString(), PackageManager.GET_ACTIVITIES);
            version = info.versionName;
            if (version.equals(configVersion) || configVersion.equals(""))
                installed = true;
            else
                MyLog.error(appID.toString() + "version should be " + configVersion + ", current is: " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.logStackTrace(e.getStackTrace());
        }

        return installed;
    }

    /**
     * Returns an empty string when the package is not installed.
     */
    public String getInstalledAppVersion(AppID appID) {
        PackageManager pm = activity.getPackageManager();

        String version = "";
        try {
            PackageInfo info = pm.getPackageInfo(appID.toString(), PackageManager.GET_ACTIVITIES);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.logStackTrace(e.getStackTrace());
        }

        return version;
    }

    /**
     * Opens the address in whatever app handles ACTION_VIEW for it.
     */
    public void goToLink(Uri address) {
        Intent intent = new Intent(Intent.ACTION_VIEW, address);
        activity.startActivity(intent);
    }

    /**
     * Opens a fixed forum page through goToLink.
     */
    public void goToForum() {
        Uri address = Uri.parse("http://forum.facecamera.example/discussion/132/test-download-depth-service-for-face-camera-app-v0-5-and-above-support#Item_1");

        goToLink(address);
    }

    /**
     * Walks the running services and returns true at the first one whose package matches, logging
     * each package name it passes. Integer.MAX_VALUE asks for as many services as the system will
     * report.
     */
    public boolean isServiceRunning(String packageName) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            MyLog.error(service.service.getPackageName());
            if (service.service.getPackageName().equals(packageName))
                return true;
        }

        return false;
    }

    public ProgressBar createProgressBar() {
        return new ProgressBar(activity);
    }

    /**
     * Fetches the system vibrator service.
     */
    public Vibrator createVibrator() {
        return (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
