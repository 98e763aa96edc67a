/*
 * Migrates files and settings left by earlier app versions and records which version last ran.
 * updateVersion is the entry point: it reads the recorded version from SaveVersion.txt, runs the
 * version-gated cleanup steps and rewrites the file when the running version is newer. When no
 * version file exists, every legacy migration runs before the file is written. Folder fields come
 * from GlobalResources, and all disk and settings work goes through MainActivity.globalResources,
 * so both must be set up before this class is used.
 */
package com.talterel.android.facecameraapp.globalresources;

import com.talterel.android.facecameraapp.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VersionManager {

    /**
     * File whose first line holds the version that last ran.
     */
    private static final String VERSION_FILE_NAME = "SaveVersion.txt";
    private static final String LEFT_CAM_CALIB_FILE_NAME = "leftCam.yml";
    private static final String MID_CAM_CALIB_FILE_NAME = "midCam.yml";
    private static final String OLD_INFO_FILE_NAME = "info.txt";
    private static final String NEW_INFO_FILE_NAME = "Info.yml";
    private static final String OLD_USER_SETTING_FILE_NAME = "userSettings.txt";

    /**
     * Copied from the GlobalResources static fields at construction; later changes to those fields
     * are not seen here.
     */
    File faceCameraFolder;
    File newAppFolder;
    File newDataFolder;

    public VersionManager() {
        faceCameraFolder = GlobalResources.faceCameraFolder;
        newAppFolder = GlobalResources.appFolder;
        newDataFolder = GlobalResources.outputFolder;
    }

    public void updateVersion() {

        if (!GlobalResources.appFolder.exists()) {
            GlobalResources.appFolder.mkdirs();
        }

        // Version of the running app, written out when the version file is created or when the app
        // is newer than the recorded version.
        String currentVersion = MainActivity.globalResources.settingService.getAppSaveVersion();

        File v125Version = new File(newAppFolder, VERSION_FILE_NAME);

        // A missing file means a fresh install or data from before the file existed. Passing
        // 0.2.1.a makes both gated steps run, since compareVersions("1.0.0.a", "0.2.1.a") returns
        // 1.
        if (!v125Version.exists()) {
            v0126ToCurrent();
            v020ToCurrent();
            v0533AndPreTo100("0.2.1.a");
            v105AndPreTo107("0.2.1.a");
            // Runs after the legacy settings files have been read, so values imported from them
            // are included.
            MainActivity.globalResources.settingService.updateSettingInfo();
            updateDataInfoFiles();
            deleteOldFolders();

            MainActivity.globalResources.diskService.writeToFile(newAppFolder.getAbsolutePath(), VERSION_FILE_NAME, currentVersion);

        } else {
            // Only the first line of the file is used as the previous version.
            ArrayList<String> lastVersionFile = MainActivity.globalResources.diskService.readFile(v125Version);
            String lastVersion = lastVersionFile.get(0);

            v0533AndPreTo100(lastVersion);
            v105AndPreTo107(lastVersion);

            int diff = compareVersions(currentVersion, lastVersion);

            // Loaded on every start that finds a version file, whether or not the version changed.
            MainActivity.globalResources.settingService.readUserSettingsYmlFile();

            // Only an upgrade refreshes settings and rewrites the file; an equal or older recorded
            // version leaves both untouched.
            if (diff > 0) {
                MainActivity.globalResources.settingService.updateSettingInfo();
                MainActivity.globalResources.diskService.writeToFile(newAppFolder.getAbsolutePath(), VERSION_FILE_NAME, currentVersion);
            }
        }
    }

    private void v0126ToCurrent() {

        // Settings are imported before the whole UserFiles folder is deleted; if the settings file
        // is absent, the folder stays.
        File v0126UserFilesFolder = new File(faceCameraFolder, "UserFiles/");
        File v0126UserSettingFile = new File(v0126UserFilesFolder, OLD_USER_SETTING_FILE_NAME);
        if (v0126UserSettingFile.exists()) {
            MainActivity.globalResources.settingService.readUserSettingsFile(v0126UserSettingFile);
            MainActivity.globalResources.diskService.deleteFileOrDirectory(v0126UserFilesFolder);
        }
    }

    private void v020ToCurrent() {

        File v020DataFolder = new File(faceCameraFolder, "CaptureData/");
        if (v020DataFolder.exists()) {
            // Each entry of the old CaptureData folder is copied into the current output folder,
            // and only then is the old folder removed.
            for (File i : v020DataFolder.listFiles()) {
                MainActivity.globalResources.diskService.copyDirectory(i.getAbsolutePath(), newDataFolder.getAbsolutePath());
            }
            MainActivity.globalResources.diskService.deleteFileOrDirectory(v020DataFolder);
        }

        File oldConfigurationFolder = new File(faceCameraFolder, "Configuration/");
        File v020UserSettingFile = new File(oldConfigurationFolder, OLD_USER_SETTING_FILE_NAME);
        if (v020UserSettingFile.exists()) {
            MainActivity.globalResources.settingService.readUserSettingsFile(v020UserSettingFile);
            MainActivity.globalResources.diskService.deleteFileOrDirectory(oldConfigurationFolder);
        }
    }

    private void v0533AndPreTo100(String version) {
        // Runs only when the recorded version is below 1.0.0; for example, 0.5.3.a yields 1 at the
        // first segment.
        int diff = compareVersions("1.0.0.a", version);
        if (diff > 0) {
            File userFilesFolder = new File(faceCameraFolder, "SDK/UserFiles/");
            if (userFilesFolder.exists()) {
                MainActivity.globalResources.diskService.deleteFileOrDirectory(userFilesFolder);
            }
        }
    }

    private void v105AndPreTo107(String version) {

        int diff = compareVersions("1.0.5.a", version);
        // Uses >= so that a recorded 1.0.5 also gets the file; .nomedia tells the Android media
        // scanner to skip the folder.
        if (diff >= 0) {
            File nomediaFile = new File(faceCameraFolder, ".nomedia");
            if (!nomediaFile.exists()) {
                MainActivity.globalResources.diskService.createFile(nomediaFile);
            }
        }

    }

    private void updateDataInfoFiles() {

        if (newDataFolder.exists()) {
            for (File i : newDataFolder.listFiles()) {
                File infoFile = new File(i, OLD_INFO_FILE_NAME);
                if (infoFile.exists()) {
                    ArrayList<String> info = MainActivity.globalResources.diskService.readFile(infoFile);
                    // Pads short files so get(1) stays in range. A one-line file grows to three
                    // entries with an empty name, and an empty file gets an empty name and email.
                    if (info.size() < 2) {
                        info.add("");
                        info.add("");
                    }
                    Map<String, Object> infoYml = new HashMap<>();
                    // The old format keeps the email on the first line and the name on the second.
                    infoYml.put("name", info.get(1));
                    infoYml.put("email", info.get(0));
                    MainActivity.globalResources.diskService.writeYmlFile(i.getAbsolutePath(), "Info.yml", infoYml);
                }
                // Runs for every entry, whether or not info.txt was found.
                MainActivity.globalResources.diskService.deleteFileOrDirectory(infoFile);
            }
        }
    }

    private void deleteOldFolders() {
        File thirdPartyFolder = new File(faceCameraFolder, "Thirdparty/");
        if (thirdPartyFolder.exists()) {
            MainActivity.globalResources.diskService.deleteFileOrDirectory(thirdPartyFolder);
        }
    }

    // Compares dot-separated numeric versions; the last segment is not compared.
    private int compareVersions(String version1, String version2) {
        String[] v1 = version1.split("\\.");
        String[] v2 = version2.split("\\.");
        int diff = 0;

        // Returns 1 if version1 is higher, -1 if lower and 0 otherwise, and identical strings skip
        // the loop. The loop runs while either array has an element past pointer. With four
        // segments on each side, indices 0 to 2 are compared and the trailing letter is never
        // parsed. So 1.0.5.a vs 1.0.6.a returns -1 at index 2, while 1.0.5.a vs 1.0.5.b returns 0.
        // Compared segments must parse as integers.
        if (!version1.equals(version2)) {
            int pointer = 0;
            while(pointer + 1 < v1.length || pointer + 1 < v2.length) {
                if (pointer < v1.length && pointer < v2.length) {
                    if (Integer.parseInt(v1[pointer]) < Integer.parseInt(v2[pointer])) {
                        return -1;
                    } else if (Integer.parseInt(v1[pointer]) > Integer.parseInt(v2[pointer])) {
                        return 1;
                    }
                } else if (pointer < v1.length) {
                    if (Integer.parseInt(v1[pointer]) != 0) {
                        return 1;
                    }
                } else if (pointer < v2.length) {
                    if (Integer.parseInt(v2[pointer]) != 0) {
                        return -1;
                    }
                }
                pointer += 1;
            }
        }
        return diff;
    }
}
