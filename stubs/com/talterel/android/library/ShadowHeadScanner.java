// Stand-in for the native SDK library b3dJNI's head scanner. Tracking finds the face after a few
// tries; scanning counts down, guides the head through its turns while the phone's camera streams
// into a new session folder under SDK/CaptureData, and ends with the session complete.
package com.talterel.android.library;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Implements(HeadScanner.class)
public class ShadowHeadScanner {
    /** Time between two reports, in milliseconds. */
    static final long STEP_MS = 20;

    @RealObject
    private HeadScanner realScanner;

    private HeadScannerSettings settings;
    private volatile HeadScannerState.StateType stateType = HeadScannerState.StateType.INACTIVE;
    private final HeadScannerSessionData sessionData = new HeadScannerSessionData();
    /** Each command starts a new run; an older run stops at its next step. */
    private volatile int run;

    @Implementation
    protected boolean HeadScannerJNI() { return true; }

    @Implementation
    protected void disposeJNI() { run++; }

    @Implementation
    protected void setHeadScannerSettingsJNI(HeadScannerSettings headScannerSettings) { settings = headScannerSettings; }

    @Implementation
    protected HeadScannerSettings getHeadScannerSettingsJNI() { return settings; }

    @Implementation
    protected HeadScannerState.StateType getCurrentStateTypeJNI() { return stateType; }

    @Implementation
    protected HeadScannerSessionData getSessionDataJNI() { return sessionData; }

    @Implementation
    protected void clearSessionDataCompletedJNI() { sessionData.clear(); }

    @Implementation
    protected void setDepthCameraJNI(DepthCamera depthCamera) {}

    @Implementation
    protected void setDeviceCameraJNI(DeviceCamera deviceCamera) {}

    @Implementation
    protected void startTrackingJNI() {
        final int thisRun = ++run;
        stateType = HeadScannerState.StateType.TRACKING;
        start(() -> {
            HeadScannerTrackingState.FacePosition[] positions = {HeadScannerTrackingState.FacePosition.FACE_NOT_FOUND,
                    HeadScannerTrackingState.FacePosition.FACE_TOO_FAR, HeadScannerTrackingState.FacePosition.FACE_NOT_CENTERED,
                    HeadScannerTrackingState.FacePosition.READY_TO_SCAN};
            for (HeadScannerTrackingState.FacePosition position : positions) {
                if (!step(thisRun))
                    return;
                HeadScannerTrackingState state = new HeadScannerTrackingState();
                state.facePosition = position;
                state.faceDistance = position == HeadScannerTrackingState.FacePosition.FACE_TOO_FAR ? 0.8f : 0.45f;
                realScanner.reportUpdateToAllObservers(state);
            }
        });
    }

    @Implementation
    protected void startScanningJNI() {
        final int thisRun = ++run;
        stateType = HeadScannerState.StateType.SCANNING;
        final boolean neck = settings.getScanningMode() == HeadScannerSettings.ScanningMode.SCANNING_270_EXT;
        final boolean countdown = settings.getScanningCountdown();
        final String directory = new File((String) ReflectionHelpers.getStaticField(B3DInstaller.class, "mSdkDirectory"),
                "CaptureData/" + new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss", Locale.US).format(new Date())).getPath();
        start(() -> {
            new File(directory).mkdirs();
            ReflectionHelpers.callInstanceMethod(realScanner, "startCaptureDeviceCamera", ClassParameter.from(String.class, directory));
            boolean done = countdown(thisRun, countdown) && turn(thisRun, neck);
            ReflectionHelpers.callInstanceMethod(realScanner, "stopDeviceCamera");
            if (!done)
                return;
            ((ShadowHeadScannerSessionData) Shadow.extract(sessionData)).set(directory);
            finish(true);
        });
    }

    @Implementation
    protected void stopJNI() {
        run++;
        finish(false);
    }

    /**
     * Reports the seconds still to go, from 3 down to 0 in half seconds; each second sounds as it
     * begins.
     */
    private boolean countdown(int thisRun, boolean on) {
        HeadScannerScanningState.SoundEvent[] sounds = {HeadScannerScanningState.SoundEvent.None, HeadScannerScanningState.SoundEvent.Three,
                HeadScannerScanningState.SoundEvent.None, HeadScannerScanningState.SoundEvent.Two, HeadScannerScanningState.SoundEvent.None,
                HeadScannerScanningState.SoundEvent.One, HeadScannerScanningState.SoundEvent.CaptureStarted};
        for (int halves = on ? 6 : 0; halves >= 0; halves--) {
            if (!step(thisRun))
                return false;
            HeadScannerScanningState state = new HeadScannerScanningState();
            state.countDown = halves / 2f;
            state.soundEvent = sounds[6 - halves];
            realScanner.reportUpdateToAllObservers(state);
        }
        return true;
    }

    /**
     * The head turns left, right and back to the middle (and, for the neck, down and up); each
     * turn is one unit of progress, reported in quarter steps.
     */
    private boolean turn(int thisRun, boolean neck) {
        int goal = neck ? 8 : 4;
        float min = 0, max = 0, minV = 0, maxV = 0;
        for (int quarter = 0; quarter <= goal * 4; quarter++) {
            if (!step(thisRun))
                return false;
            float progress = quarter / 4f;
            HeadScannerScanningState state = new HeadScannerScanningState();
            state.targetProgress = progress;
            state.scanningTimeLeft = (goal - progress) * 0.5f;
            state.currentPosition = progress < 4 ? (float) Math.sin(Math.PI / 2 * progress) : 0;
            state.currentPositionV = progress > 4 ? (float) Math.sin(Math.PI / 2 * (progress - 4)) : 0;
            min = Math.min(min, state.currentPosition);
            max = Math.max(max, state.currentPosition);
            minV = Math.min(minV, state.currentPositionV);
            maxV = Math.max(maxV, state.currentPositionV);
            state.currentMinPosition = min;
            state.currentMaxPosition = max;
            state.currentMinPositionV = minV;
            state.currentMaxPositionV = maxV;
            state.soundEvent = sound(quarter, goal);
            realScanner.reportUpdateToAllObservers(state);
        }
        return true;
    }

    private static HeadScannerScanningState.SoundEvent sound(int quarter, int goal) {
        if (quarter == goal * 4)
            return HeadScannerScanningState.SoundEvent.CaptureCompleted;
        if (quarter == goal * 4 - 2)
            return HeadScannerScanningState.SoundEvent.CaptureAboutToStop;
        switch (quarter) {
            case 0: return HeadScannerScanningState.SoundEvent.TurnLeft;
            case 4: return HeadScannerScanningState.SoundEvent.LeftmostReached;
            case 8: return HeadScannerScanningState.SoundEvent.TurnRight;
            case 12: return HeadScannerScanningState.SoundEvent.RightmostReached;
            case 14: return HeadScannerScanningState.SoundEvent.TurnToTheMiddle;
            case 16: return goal > 4 ? HeadScannerScanningState.SoundEvent.TurnDown : HeadScannerScanningState.SoundEvent.None;
            case 20: return HeadScannerScanningState.SoundEvent.BottommostReached;
            case 24: return HeadScannerScanningState.SoundEvent.TurnUp;
            case 28: return HeadScannerScanningState.SoundEvent.TopmostReached;
            default: return HeadScannerScanningState.SoundEvent.None;
        }
    }

    private void finish(boolean completed) {
        stateType = HeadScannerState.StateType.INACTIVE;
        HeadScannerInactiveState state = new HeadScannerInactiveState();
        state.sessionDataCompleted = completed;
        realScanner.reportUpdateToAllObservers(state);
    }

    /**
     * Waits one step; false once a newer command has replaced this run.
     */
    private boolean step(int thisRun) {
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            return false;
        }
        return run == thisRun;
    }

    private static void start(Runnable work) {
        Thread thread = new Thread(work, "ScannerStandIn");
        thread.setDaemon(true);
        thread.start();
    }
}
