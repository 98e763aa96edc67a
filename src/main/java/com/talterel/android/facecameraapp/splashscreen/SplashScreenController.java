/*
 * Runs app startup once the splash layout is shown. It refreshes the stored version, applies the
 * saved language, installs the SDK and initializes the camera, scanner, processor and session
 * services. It copies bundled sample models when missing, then after three seconds routes to the
 * next screen. It also serves the two actions raised from the displayer's connection-issue popup.
 * All shared state is read from MainActivity.globalResources.
 */
package com.talterel.android.facecameraapp.splashscreen;

import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;
import com.talterel.android.facecameraapp.globalresources.ActivityWrapperService;
import com.talterel.android.facecameraapp.globalresources.GlobalResources;
import com.talterel.android.facecameraapp.globalresources.MyLog;

import java.io.File;
import java.io.IOException;

public class SplashScreenController {

    private static final String MODEL_ASSET_PATH = "Output";

    /**
     * Picks the next container in priority order: the installer if the service app is absent or
     * not at the required version, otherwise the tutorial video if it is set to always show,
     * otherwise the main menu.
     */
    private void afterSplashWait() {
        if (!MainActivity.globalResources.activityWrapperService.checkIfAppInstalledWithCorrectVersion(ActivityWrapperService.AppID.TALTEREL_SERVICE, "2.0.0.a")) {
            MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.installService);
        } else if (MainActivity.globalResources.settingService.getAlwaysShowTutorialVideo()){
            MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.tutorialVideo);
        } else {
            MainActivity.globalResources.activityWrapperService.switchContainers(MainActivity.ContainerType.mainMenu);
        }
    }

    public void afterViewSet() {
        MainActivity.globalResources.versionManager.updateVersion();
        MainActivity.globalResources.activityWrapperService.setLocale(MainActivity.globalResources.settingService.getLanguageCode());
        MainActivity.globalResources.settingService.installSDK();
        MainActivity.globalResources.depthCameraService.initialize();
        MainActivity.globalResources.deviceCameraService.initialize();
        MainActivity.globalResources.headScannerService.initialize();
        MainActivity.globalResources.headProcessorService.initialize();
        MainActivity.globalResources.sessionManagerService.initialize();
        deploySampleModelFiles();
        // A no-argument Handler binds to the calling thread's Looper, so afterSplashWait runs on
        // that thread 3000 ms later; the setup above has already finished synchronously by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                afterSplashWait();
            }
        }, 3000L);
    }

    public void howToSolveConnectionIssueClicked() {
        MainActivity.globalResources.activityWrapperService.goToLink(Uri.parse(MainActivity.globalResources.activityWrapperService.getString(R.string.how_to_solve_url)));
    }

    public void alwaysShowDisconnectionDialogueBoxPressed(boolean alwaysShowDisconnectionDialogueBox) {
        MainActivity.globalResources.settingService.setAlwaysShowDisconnectionDialogueBox(alwaysShowDisconnectionDialogueBox);
        MainActivity.globalResources.settingService.updateSettingInfo();
    }

    private void deploySampleModelFiles() {
        // Only this one sample folder is checked, so if it exists nothing is copied, even if other
        // sample files are absent.
        if (!MainActivity.globalResources.diskService.pathExists(GlobalResources.outputFolder.getAbsolutePath() + "/2017.01.23.12.37.39_TalteRel")) {
            AssetsWriter.copyModelAssetsFolderToOutputFolder(MODEL_ASSET_PATH, GlobalResources.outputFolder.getAbsolutePath(), MainActivity.globalResources.activityWrapperService.getActivity().getAssets());
        }
    }

    static class AssetsWriter {

        /**
         * Recursively mirrors an asset path. AssetManager.list gives a folder's children and an
         * empty array for a file, so an empty or null list is treated as a file and copied with
         * the matching destination path. Otherwise each child recurses with "/" plus its name
         * appended to both paths. For example, Output/a/b.obj is copied to outputDst/a/b.obj. An
         * IOException is logged and stops only that branch.
         */
        public static void copyModelAssetsFolderToOutputFolder(String assetsSrcPath, String outputDstPath, AssetManager assetManager) {
            try {
                String[] listOfAssets = assetManager.list(assetsSrcPath);
                File outputDstFolder = new File(outputDstPath);
                if (listOfAssets == null || listOfAssets.length == 0) {
                    MainActivity.globalResources.diskService.copyAssetFileToFileStorage(assetsSrcPath, outputDstFolder, assetManager);
                    return;
                }
                for (String assetName : listOfAssets) {
                    String recursionAssetsPath = assetsSrcPath + "/" + assetName;
                    String recursionOutputPath = outputDstPath + "/" + assetName;
                    copyModelAssetsFolderToOutputFolder(recursionAssetsPath, recursionOutputPath, assetManager);
                }
            } catch (IOException exception) {
                MyLog.logStackTrace(exception.getStackTrace());
            }
        }

    }

}
