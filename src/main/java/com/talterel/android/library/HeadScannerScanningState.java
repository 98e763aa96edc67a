/*
 * Snapshot of an active scan passed to observers: target progress, remaining time, countdown, a
 * sound cue, and two sets of current, minimum and maximum position values.
 */
package com.talterel.android.library;

public class HeadScannerScanningState extends HeadScannerState {

    public enum SoundEvent {
        None,
        HoldStill,
        Three, Two, One,
        TurnLeft,
        KeepTurning,
        TurnRight,
        TurnToTheMiddle,
        CaptureAboutToStop,
        CaptureCompleted,
        TurnDown,
        TurnUp,
        CaptureStarted,
        LeftmostReached,
        RightmostReached,
        BottommostReached,
        TopmostReached,
        GoalsCompleted
    }

    public float targetProgress;

    public float scanningTimeLeft;

    // Countdown (3,2,1) before scan operation starts.
    // Only in effect when HeadScannerSettings::getScanningCountdown
    public float countDown;

    /**
     * Defaults to None, so a state built without setting it carries no cue.
     */
    public SoundEvent soundEvent = SoundEvent.None;

    public float currentMinPosition;
    public float currentMaxPosition;
    public float currentPosition;

    public float currentMinPositionV;
    public float currentMaxPositionV;
    public float currentPositionV;

    /**
     * Package-private, so only code in this package can read the session directory.
     */
    String sessionDirectory;

    @Override
    public StateType getStateType() {
        return StateType.SCANNING;
    }
}
