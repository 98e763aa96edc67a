/*
 * Copies a local file or directory tree to an SMB network share through jcifs, using NTLM
 * credentials and a share path read from networkSettings.yml in the app folder. copyFiles first
 * loads the settings into the three fields, then starts CopyToNetworkTask. The task copies
 * recursively into a temporary "_tmp" folder and renames that folder to the source's name. On the
 * UI thread it then shows a failure popup or a success toast. Because the task reads the fields,
 * readNetworkSettingYML has to run before execute.
 */
package com.talterel.android.facecameraapp.globalresources;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;
import java.util.Random;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

public class NetworkDriveService {
    private File networkSettingsFile;
    private final String NETWORK_SETTINGS = "networkSettings.yml";
    private String networkDrivePath;
    private String networkDriveUsername;
    private String networkDrivePassword;

    public NetworkDriveService() {
        networkSettingsFile = new File(GlobalResources.appFolder, NETWORK_SETTINGS);
    }

    /**
     * Leaves the fields as they were when the settings file is absent, so they stay null on a
     * first call. A key the file omits also keeps its earlier value. The YAML reader can return
     * numbers as Integer, so those are turned into strings; for example, a password written as
     * 1234 becomes "1234". Any other non-Integer value is cast straight to String, and unknown
     * keys are only logged.
     */
    private void readNetworkSettingYML() {
        if (!GlobalResources.appFolder.exists()) {
            GlobalResources.appFolder.mkdirs();
        }

        if (!networkSettingsFile.exists()) {
            MyLog.error("networkSettings.yml doesn't exist");
            return;
        }
        Map<String, Object> networkSettingMap = MainActivity.globalResources.diskService.readYmlFile(this.networkSettingsFile);
        for (String key : networkSettingMap.keySet()) {

            switch (key) {
                case "NetworkDrivePath": {
                    if (networkSettingMap.get(key) instanceof Integer) {
                        networkDrivePath = Integer.toString((Integer) networkSettingMap.get(key));
                    } else {
                        networkDrivePath = (String) networkSettingMap.get(key);
                    }
                    break;
                }
                case "NetworkDriveUsername": {
                    if (networkSettingMap.get(key) instanceof Integer) {
                        networkDriveUsername = Integer.toString((Integer) networkSettingMap.get(key));
                    } else {
                        networkDriveUsername = (String) networkSettingMap.get(key);
                    }
                    break;
                }
                case "NetworkDrivePassword": {
                    if (networkSettingMap.get(key) instanceof Integer) {
                        networkDrivePassword = Integer.toString((Integer) networkSettingMap.get(key));
                    } else {
                        networkDrivePassword = (String) networkSettingMap.get(key);
                    }
                    break;
                }
                default: {
                    MyLog.error("Unrecognized Key: " + key);
                    break;
                }
            }
        }
    }

    public void copyFiles(String sourcePath, String targetPath) {
        copyFiles(sourcePath, targetPath, "");
    }

    /**
     * excludeItem is matched against child names at every directory depth, not only at the top
     * level. The two-argument overload passes an empty name.
     */
    public void copyFiles(String sourcePath, String targetPath, String excludeItem) {
        // Read networkSettings.yml file to get username, password, network address
        readNetworkSettingYML();

        // Use AsyncTask thread to copy files to network. Files are copied under a temporary name containing a random number, then renamed to the normal name.
        CopyToNetworkTask copyToNetworkTask = new CopyToNetworkTask();
        copyToNetworkTask.execute(sourcePath, targetPath, excludeItem);
    }

    /**
     * Recursive copy that returns true only if every copied file was written. The credentials are
     * rebuilt on each call so that child SmbFile objects carry the same authentication. Because
     * SmbException is an IOException, both local and network errors end in the catch, which logs
     * the error and returns false.
     */
    private boolean copyFilesToNetwork(File sourceLocation, SmbFile targetLocation, String excludeItem) {
        boolean isCopied = true;
        try {
            String userInfo = networkDriveUsername + ":" + networkDrivePassword;
            NtlmPasswordAuthentication ntlmPasswordAuthentication = new NtlmPasswordAuthentication(userInfo);

            if (sourceLocation.isDirectory()) {
                if (!targetLocation.exists()) {
                    targetLocation.mkdir();
                }
                String[] list = sourceLocation.list();
                for (String child : list) {
                    if (!child.equals(excludeItem)) {
                        // isCopied is checked first, so once one child fails, the short-circuit
                        // skips copying all later siblings. The child URL is resolved against the
                        // target directory's URL.
                        if (!(isCopied && copyFilesToNetwork(new File(sourceLocation, child),
                                new SmbFile(targetLocation.getPath(), targetLocation.getName() + "/" + child,
                                        ntlmPasswordAuthentication), excludeItem))) {
                            isCopied = false;
                        }
                    }
                }
            } else {
                try (FileInputStream inputStream = new FileInputStream(sourceLocation);
                     SmbFileOutputStream outputStream = new SmbFileOutputStream(targetLocation)) {
                    int bytesRead;
                    // Streams in 16 KiB chunks. The try-with-resources closes both streams even
                    // when a read or write throws.
                    byte[] buffer = new byte[16 * 1024];
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }

                return true;
            }
        } catch (IOException e) {
            isCopied = false;
            MyLog.logStackTrace(e.getStackTrace());
        }
        return isCopied;
    }

    /**
     * copyInfo holds, in order, the source path, the target path relative to networkDrivePath, and
     * the exclude name.
     */
    private class CopyToNetworkTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... copyInfo) {
            if (networkSettingsFile.exists()) {
                Random rng = new Random();
                // Zero-pads a random int to ten digits; for example, 42 becomes "0000000042". This
                // gives each run its own temporary folder name.
                String tmpName = String.format("%010d", rng.nextInt());
                try {
                    String userInfo = networkDriveUsername + ":" + networkDrivePassword;
                    NtlmPasswordAuthentication ntlmPasswordAuthentication = new NtlmPasswordAuthentication(userInfo);
                    File file = new File(copyInfo[0]);
                    SmbFile directory = new SmbFile(networkDrivePath + copyInfo[1] + "/_tmp" + tmpName,
                            ntlmPasswordAuthentication);

                    // Skip the excluded item while copying
                    boolean isCopySuccessful = copyFilesToNetwork(file, directory, copyInfo[2]);

                    SmbFile targetDirectory = new SmbFile(networkDrivePath + copyInfo[1] + "/" + file.getName(),
                            ntlmPasswordAuthentication);
                    // The rename runs whatever the copy returned, and the returned value reflects
                    // only the copy. A failing rename throws SmbException, which is handled below
                    // as a failure.
                    directory.renameTo(targetDirectory);

                    return isCopySuccessful;
                } catch (MalformedURLException e) {
                    MyLog.logStackTrace(e.getStackTrace());
                    return false;
                } catch (SmbException e) {
                    MyLog.logStackTrace(e.getStackTrace());
                    return false;
                }
            } else {
                // With no settings file nothing is copied, yet success is reported and
                // onPostExecute shows the success toast.
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean copySuccessful) {
            super.onPostExecute(copySuccessful);
            if (!copySuccessful) {

                DialogInterface.OnClickListener onOKbuttonClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

                MainActivity.globalResources.popupService.
                        createPopup(MainActivity.globalResources.activityWrapperService.
                                        getString(R.string.copy_to_network_failed),
                                MainActivity.globalResources.activityWrapperService.
                                        getString(R.string.ok),
                                null,
                                null,
                                onOKbuttonClick);
            } else {
                MainActivity.globalResources.popupService.createToast(MainActivity.globalResources.activityWrapperService.
                        getString(R.string.copy_to_network_succeeded));
            }
        }
    }
}
