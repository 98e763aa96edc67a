/*
 * Plays the app's spoken prompts and beeps. The constructor loads every clip into one SoundPool up
 * front and keeps the integer sound IDs that load returns in fields. When the device language is
 * Chinese it loads the Chinese recordings; otherwise it loads the default ones. playSound maps a
 * string key to one of those IDs and plays it at full volume. playBeep skips the pool and sounds a
 * synthesized tone through a ToneGenerator. Both methods rely on the pool and generator the
 * constructor creates.
 */
package com.talterel.android.facecameraapp.globalresources;

import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;

import com.talterel.android.facecameraapp.MainActivity;
import com.talterel.android.facecameraapp.R;

import java.util.Locale;

public class SoundService {

    /**
     * Holds every loaded clip; the ID fields below were returned by this pool and are only
     * meaningful for it.
     */
    SoundPool soundPool;

    ToneGenerator toneGenerator;

    /**
     * Sound IDs returned by SoundPool.load, one per prompt; playSound picks among them by key.
     */
    int turnLeft;
    int keepTurning;
    int turnRight;
    int turnToTheMiddle;
    int turnDown;
    int turnUp;
    int turnTillGreen;
    int captureCompleted;
    int pleaseHoldStill;
    int three;
    int two;
    int one;
    int keepHeadInsideOval;
    int captureAboutToStop;
    int captureStarted;
    int lookAtTheArrow;
    int longBeep;
    int shortBeep;

    /**
     * mainActivity serves as the Context that the raw resources are loaded from. SoundPool loads
     * clips asynchronously, so a clip requested right after construction may not be ready yet.
     */
    SoundService(MainActivity mainActivity) {
        SoundPool.Builder soundPoolBuilder = new SoundPool.Builder();
        // Limits simultaneous playback to three streams.
        soundPoolBuilder.setMaxStreams(3);
        soundPool = soundPoolBuilder.build();

        // Tones go to the music stream at volume 100, the top of ToneGenerator's 0 to 100 range.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);

        // Only the language code is checked, so any Chinese locale such as zh-CN or zh-TW takes
        // this branch; every other language gets the default set.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            turnLeft = soundPool.load(mainActivity, R.raw.turnleft_zh, 1);
            keepTurning = soundPool.load(mainActivity, R.raw.keepturning_zh, 1);
            turnRight = soundPool.load(mainActivity, R.raw.turnright_zh, 1);
            turnToTheMiddle = soundPool.load(mainActivity, R.raw.turntothemiddle_zh, 1);
            turnDown = soundPool.load(mainActivity, R.raw.turndown_zh, 1);
            turnUp = soundPool.load(mainActivity, R.raw.turnup_zh, 1);
            turnTillGreen = soundPool.load(mainActivity, R.raw.turntillgreen_zh, 1);
            captureCompleted = soundPool.load(mainActivity, R.raw.capturecompleted_zh, 1);
            pleaseHoldStill = soundPool.load(mainActivity, R.raw.holdstill_zh, 1);
            three = soundPool.load(mainActivity, R.raw.three_zh, 1);
            two = soundPool.load(mainActivity, R.raw.two_zh, 1);
            one = soundPool.load(mainActivity, R.raw.one_zh, 1);
            keepHeadInsideOval = soundPool.load(mainActivity, R.raw.keepheadinsideoval_zh, 1);
            captureAboutToStop = soundPool.load(mainActivity, R.raw.captureaboutostop_zh, 1);
            captureStarted = soundPool.load(mainActivity, R.raw.capturestarted_zh, 1);
            lookAtTheArrow = soundPool.load(mainActivity, R.raw.lookatthearrow_zh, 1);
        } else {
            turnLeft = soundPool.load(mainActivity, R.raw.turnleft, 1);
            keepTurning = soundPool.load(mainActivity, R.raw.keepturning, 1);
            turnRight = soundPool.load(mainActivity, R.raw.turnright, 1);
            turnToTheMiddle = soundPool.load(mainActivity, R.raw.turntothemiddle, 1);
            turnDown = soundPool.load(mainActivity, R.raw.turndown, 1);
            turnUp = soundPool.load(mainActivity, R.raw.turnup, 1);
            turnTillGreen = soundPool.load(mainActivity, R.raw.turntillgreen, 1);
            captureCompleted = soundPool.load(mainActivity, R.raw.capturecompleted, 1);
            pleaseHoldStill = soundPool.load(mainActivity, R.raw.holdstill, 1);
            three = soundPool.load(mainActivity, R.raw.three, 1);
            two = soundPool.load(mainActivity, R.raw.two, 1);
            one = soundPool.load(mainActivity, R.raw.one, 1);
            keepHeadInsideOval = soundPool.load(mainActivity, R.raw.keepheadinsideoval, 1);
            captureAboutToStop = soundPool.load(mainActivity, R.raw.captureaboutostop, 1);
            captureStarted = soundPool.load(mainActivity, R.raw.capturestarted, 1);
            lookAtTheArrow = soundPool.load(mainActivity, R.raw.lookatthearrow, 1);
        }

        // The beeps have no localized variants, so they are loaded once, after either branch.
        longBeep = soundPool.load(mainActivity, R.raw.longbeep, 1);
        shortBeep = soundPool.load(mainActivity, R.raw.shortbeep, 1);

    }

    /**
     * loop counts total plays rather than repeats. SoundPool's loop argument is the number of
     * extra repetitions, with -1 meaning forever. So 1 becomes 0 and plays once, 3 becomes 2 and
     * plays three times, and 0 becomes -1 and repeats until stopped.
     */
    public void playSound(String soundId, int loop) {
        loop--;
        // Keys are matched exactly and case-sensitively, and keepHeadInsideOval is the only
        // mixed-case key. An unknown key matches no case and plays nothing, and a null key throws
        // NullPointerException from the string switch.
        switch (soundId) {
            case "turnleft":
                // The arguments are full left and right volume, priority 1, the adjusted loop
                // count and normal playback rate; every case uses the same settings.
                soundPool.play(turnLeft, 1, 1, 1, loop, 1f);
                break;
            case "keepturning":
                soundPool.play(keepTurning, 1, 1, 1, loop, 1f);
                break;
            case "turnright":
                soundPool.play(turnRight, 1, 1, 1, loop, 1f);
                break;
            case "turntothemiddle":
                soundPool.play(turnToTheMiddle, 1, 1, 1, loop, 1f);
                break;
            case "turndown":
                soundPool.play(turnDown, 1, 1, 1, loop, 1f);
                break;
            case "turnup":
                soundPool.play(turnUp, 1, 1, 1, loop, 1f);
                break;
            case "turntillgreen":
                soundPool.play(turnTillGreen, 1, 1, 1, loop, 1f);
                break;
            case "capturecompleted":
                soundPool.play(captureCompleted, 1, 1, 1, loop, 1f);
                break;
            case "holdstill":
                soundPool.play(pleaseHoldStill, 1, 1, 1, loop, 1f);
                break;
            case "three":
                soundPool.play(three, 1, 1, 1, loop, 1f);
                break;
            case "two":
                soundPool.play(two, 1, 1, 1, loop, 1f);
                break;
            case "one":
                soundPool.play(one, 1, 1, 1, loop, 1f);
                break;
            case "keepHeadInsideOval":
                soundPool.play(keepHeadInsideOval, 1, 1, 1, loop, 1f);
                break;
            case "captureaboutostop":
                soundPool.play(captureAboutToStop, 1, 1, 1, loop, 1f);
                break;
            case "capturestarted":
                soundPool.play(captureStarted, 1, 1, 1, loop, 1f);
                break;
            case "lookatthearrow":
                soundPool.play(lookAtTheArrow, 1, 1, 1, loop, 1f);
                break;
            case "longbeep":
                soundPool.play(longBeep, 1, 1, 1, loop, 1f);
                break;
            case "shortbeep":
                soundPool.play(shortBeep, 1, 1, 1, loop, 1f);
                break;
        }
    }

    /**
     * tone is a ToneGenerator tone-type constant and time is the tone's duration in milliseconds.
     */
    public void playBeep(int tone, int time) {
        toneGenerator.startTone(tone, time);
    }
}
