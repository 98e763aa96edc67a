package com.talterel.android.library;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.support.v4.content.ContextCompat;
import android.system.ErrnoException;
import android.system.Os;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 Installs and initializes the B3D SDK.
 */
@SuppressWarnings("unused")
public final class B3DInstaller {
    private static final String SDK_VERSION = "2.0.0.a";
    private static final String TAG = "B3DInstaller";
    private static final String ASSET_PATH = "SDK";
    private static final String SDK_VERSION_FILE_NAME = "sdkversion.txt";
    private static final String LOG_TAG = "B3DCameraDriver(Inu)";

    /**
     * Default location; setInstallDirectory replaces it with the caller's path before any files
     * are copied.
     */
    private static String mSdkDirectory = "sdcard/Bellus3d/" + "SDK" + "/";
    private static String   newB3DCameraDriverPath = "sdcard/Bellus3d/Service/";

    // Load the appropriate native libraries
    static {
        Log.d(TAG, "Loading B3D native library ...");
        try {
            // Libraries
            System.loadLibrary("opencv_java3");

            System.loadLibrary("b3dJNI");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Could not load native library!: " + e.getMessage());
        }
    }  // static constructor

    // Private constructor to limit instantiation
    private B3DInstaller () {}

    /**
     Extracts all needed assets to application directory and configures JNI environment
     @return {@link B3DInstallerError}
     */
    public static B3DInstallerError install (String appDirectoryPath, Activity caller){
        // Check_app_permissions
        B3DInstallerError installerError = checkAppPermissions(caller);
        // Steps stop at the first failure, and its error is returned unchanged.
        if (installerError.errorCode == B3DInstallerError.ErrorCode.B3D_NO_ERROR) {
            // Configure_installation_paths
            installerError = setInstallDirectory(appDirectoryPath, caller);
            if (installerError.errorCode == B3DInstallerError.ErrorCode.B3D_NO_ERROR) {
                // Install/update the components it needs
                updateSDKFiles(caller);
                printVersionInfoJNI();

                installerError = new B3DInstallerError();  // Success
            }
        }
        return installerError;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }


    private static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream; both streams are closed by try-with-resources
                // even when an exception is thrown.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    private static B3DInstallerError checkAppPermissions(Activity application) {
        int status;
        // Check for camera permission
        status = ContextCompat.checkSelfPermission(application, android.Manifest.permission.CAMERA);
        // Permissions are checked in order, and only the first denied one is reported.
        if(status == PackageManager.PERMISSION_DENIED) {
            return new B3DInstallerError(B3DInstallerError.ErrorCode.PERMISSION_NOT_GRANTED, "CAMERA permission not granted");
        }

        // Check for write to external storage permission
        status = ContextCompat.checkSelfPermission(application, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(status == PackageManager.PERMISSION_DENIED) {
            return new B3DInstallerError(B3DInstallerError.ErrorCode.PERMISSION_NOT_GRANTED, "WRITE_EXTERNAL_STORAGE permission not granted");
        }

        // Check for read external storage permission
        status = ContextCompat.checkSelfPermission(application, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        if(status == PackageManager.PERMISSION_DENIED) {
            return new B3DInstallerError(B3DInstallerError.ErrorCode.PERMISSION_NOT_GRANTED, "READ_EXTERNAL_STORAGE permission not granted");
        }

        // No errors found
        return new B3DInstallerError();
    }

    /**
     Copies the SDK assets to the SDK directory when the installed version differs from this one
     @param application The activity used to access the assets
     */
    private static void updateSDKFiles (Activity application ){
        String currentVersion = getSDKVersionNumber();
        // A missing or unreadable version file yields "", which never equals SDK_VERSION, so a
        // fresh install always copies the assets.
        if(!currentVersion.equals(SDK_VERSION)) {
            // Extract Asset Folder to external storage. The version is written only after every
            // file was copied, so a failed or interrupted deployment leaves the old version (or
            // none) and is redone next time.
            if (copyAssetFolderToFileStorage(ASSET_PATH, mSdkDirectory, application.getAssets()))
                writeSDKVersionNumber();
            Log.i(TAG, "Deployed SDK version <" + SDK_VERSION + "> Replacing <" + currentVersion + ">");
        }
        else{
            Log.i(TAG, "Keep current SDK version <" + currentVersion + ">");
        }
    }

    /**
     @return - A string containing the version of the B3DSDK that's present in the setting directory
     */
    private static String getSDKVersionNumber() {
        try {
            String sdkVersionFilePath = mSdkDirectory + "/" + SDK_VERSION_FILE_NAME;
            BufferedReader reader = new BufferedReader(new FileReader(sdkVersionFilePath));
            StringBuilder versionNumberStringBuilder = new StringBuilder();
            String tempString;
            // Lines are joined without separators, matching the single line written by
            // writeSDKVersionNumber.
            while ((tempString = reader.readLine()) != null){
                versionNumberStringBuilder.append(tempString);
            }
            reader.close();
            return versionNumberStringBuilder.toString();
        } catch (IOException e) {
            Log.d(TAG, "SDK version file <" + SDK_VERSION_FILE_NAME + "> not found in <" + mSdkDirectory + ">");
            return "";
        }
    }


    private static void writeSDKVersionNumber() {
        try {
            File file = new File(mSdkDirectory, SDK_VERSION_FILE_NAME);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(SDK_VERSION.getBytes());
            fileOutputStream.close();
        } catch (IOException e) {
            Log.e(TAG, "Failed to create SDK version file <" + mSdkDirectory + "/" + SDK_VERSION_FILE_NAME + ">");
            return;
        }
    }

    private static B3DInstallerError setInstallDirectory(String path, Activity application) {
        // Destination path
        mSdkDirectory = path + "/SDK/";
        // Set environment variables
        try {
            // Overwrite any already set path with the given path
            Os.setenv("TALTEREL_PATH", path, true);
            // This path is fixed and does not follow the caller's install path.
            Os.setenv("INUITIVE_PATH", newB3DCameraDriverPath + "Inuitive/InuDev", true);
        } catch (ErrnoException e) {
            e.printStackTrace();
            return new B3DInstallerError(B3DInstallerError.ErrorCode.ENVIRONMENT_VARIABLE_ERROR,
                    "B3DInstaller setInstallDirectory() error - failed to configure environment variables");
        }

        return new B3DInstallerError();
    }

    /**
     Recursively copies files from an asset path to external storage.
     @param path AssetPath relative to the assets/ directory
     @return whether every file was copied
     **/
    private static boolean copyAssetFolderToFileStorage(String path, String destination, AssetManager assetManager)
    {
        try {
            String[] assets = assetManager.list(path);
            // An empty listing is taken to mean a file, so an empty asset folder is copied as a
            // file.
            if( (null == assets) || (0 == assets.length) ) {
                return copyAssetFileToFileStorage(path, destination, assetManager);  // File
            }
            else {  // Folder
                File dir = new File(destination);
                // If directory doesn't exist, create it
                dir.mkdirs();

                boolean copied = true;
                for (String file : assets) {
                    copied = copyAssetFolderToFileStorage(path + "/" + file, destination + "/" + file, assetManager) && copied;
                }
                return copied;
            }
        } catch ( IOException e ) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     Copies a single file from the asset path to an external storage file path
     @param filenameFrom File to copy - must be relative to the assets directory
     @param pathToFile Destination of copied file
     @return whether the file was copied
     */
    private static boolean copyAssetFileToFileStorage(String filenameFrom, String pathToFile, AssetManager assetManager)
    {
        // Destination file
        File filenameTo = new File(pathToFile);

        // Source and destination file streams, closed when finished or failed
        try (InputStream in = assetManager.open(filenameFrom);
             OutputStream out = new FileOutputStream(filenameTo)) {

            // Read bytes and write them to the destination
            byte[] buffer = new byte[1024];
            int read = in.read(buffer);
            while(read != -1) {
                out.write(buffer, 0, read);
                read = in.read(buffer);
            }
            return true;
        }
        catch(IOException e) {
            // A partial destination file may remain.
            Log.e(TAG, e + "");
            return false;
        }
    }

    /**
     Decompresses zip files
     */
    private static class Decompress {
        /**
         * 10 * 1024 = 10240 bytes per read.
         */
        private static final int BUFFER_SIZE = 10 * 1024;

        // Unzip from assets (zip file in APK)
        static void unzipFromAssets(InputStream zipFile, String location) {
            unzip(zipFile, location);
        }

        // Unzip from local storage (zip file local)
        static void unzip(String zipFilePath, String targetLocation){
            try {
                FileInputStream fileInputStream = new FileInputStream(zipFilePath);
                unzip(fileInputStream, targetLocation);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        static void unzip(InputStream zipFile, String targetLocation) {
            //create target location folder if not exist
            dirChecker(targetLocation,
                    "");

            byte[] buffer = new byte[BUFFER_SIZE];
            ZipEntry ze;
            ZipInputStream zin;
            try {
                zin = new ZipInputStream(zipFile);

                while ((ze = zin.getNextEntry()) != null) {
                    Log.v(LOG_TAG, "Unzipping " + ze.getName());

                    if(ze.isDirectory()) {
                        dirChecker(targetLocation,
                                ze.getName());
                    } else {
                        // Entry names are appended directly, so targetLocation must end with a
                        // path separator; existing files are overwritten.
                        FileOutputStream fout = new FileOutputStream(targetLocation + ze.getName(), false);

                        for (int count; (count = zin.read(buffer)) != -1; ) {
                            fout.write(buffer, 0, count);
                        }
                        zin.closeEntry();
                        fout.close();
                    }
                }
                // Closing the ZipInputStream also closes the stream passed in.
                zin.close();
            } catch (Exception e) {
                Log.e(LOG_TAG, "unzip", e);
            }
        }

        private static void dirChecker(String targetLocation, String dir) {
            File f = new File(targetLocation + dir);
            if(!f.isDirectory()) {
                boolean success = f.mkdirs();
                // A failure is only logged; writing entries into that folder then fails and is
                // caught in unzip.
                if (!success){
                    Log.w(LOG_TAG, "Failed to create folder " + f.getName());
                }

            }
        }
    }

    /*-------------------------------------------------------
    |   Native method declarations
    |------------------------------------------------------*/
    private static native void printVersionInfoJNI();
    private static native boolean  isExpiredJNI();

}  // class B3DInstaller
