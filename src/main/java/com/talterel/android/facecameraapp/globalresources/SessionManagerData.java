/*
 * Mutable holder for one session's shared state: the scanner and processor session data, the
 * camera preview view, page and capture flags, a counter, and the user name, renamed output folder
 * and session ID, whose strings start empty.
 */
package com.talterel.android.facecameraapp.globalresources;

import com.talterel.android.library.AutoFitTextureView;
import com.talterel.android.library.HeadProcessorSessionData;
import com.talterel.android.library.HeadScannerSessionData;

public class SessionManagerData {
    HeadScannerSessionData headScannerSessionData;
    public HeadProcessorSessionData headProcessorSessionData;

    public AutoFitTextureView cameraPreviewTextureView;

    public boolean inScanPage;
    public boolean userInfoLayoutVisible = true;
    public boolean captureAboutToStopStarted = false;
    public int dotDownCounter = 0;
    public String userName = "";
    public String renamedOutputFolderName = "";
    public String sessionID = "";
}
