package com.talterel.android.facecameraapp.globalresources;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.talterel.android.facecameraapp.MainActivity;

import java.util.ArrayList;

/**
 * Asks for the runtime permissions the SDK needs: camera and external storage.
 */
public class PermissionsService {
    private static final int REQUEST_CODE = 1;
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private MainActivity activity;

    public PermissionsService(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Calls the callback at once, on the calling thread, when every permission is granted;
     * otherwise asks the user. The answer arrives in MainActivity.onRequestPermissionsResult, which
     * goes on by itself, so the callback is not called from there.
     */
    public void checkAndRequestPermissions(PermissionsGrantedCallback callback) {
        ArrayList<String> missing = getMissingPermissions();

        if (missing.isEmpty())
            callback.onPermissionsGranted();
        else
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void requestPermissionsResultAction(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                MyLog.error("Permission denied: " + permissions[i]);
        }
    }

    public boolean getAllPermissionGranted() {
        return getMissingPermissions().isEmpty();
    }

    private ArrayList<String> getMissingPermissions() {
        ArrayList<String> missing = new ArrayList<>();

        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }

        return missing;
    }

    public interface PermissionsGrantedCallback {
        void onPermissionsGranted();
    }
}
