package com.talterel.viewerlibrary;

import android.app.Activity;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Routes touches to native code: one-finger scroll, two-finger move, pinch scale and double tap.
 */
public class GestureClass {
    static {
        System.loadLibrary("viewerJNI");
    }

    static int INVALID_POINTER_ID = -100;
    private int mTwoFingerPointerId = INVALID_POINTER_ID;
    private boolean scaleActionOn = false; //once scale action occoured when two fingers moved away from another, the move should not be executed.
    public View.OnTouchListener TwoFingerGestureListener = new View.OnTouchListener() {
        private float mLastTouchX;
        private float mLastTouchY;
        private float mPrimSecStartTouchDistance = 0;
        private float mlastDistance;

        @Override
        public boolean onTouch(View v, MotionEvent event) {


            // Both detectors see each event before the switch. This lets onScale set scaleActionOn
            // before the same ACTION_MOVE is handled below.
            mTapScrollDetector.onTouchEvent(event);
            //scale detector
            mScaleDetector.onTouchEvent(event);

            final int action = MotionEventCompat.getActionMasked(event);

            switch (action) {
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Holds the index of the pointer that went down, and it is used as an index in
                    // getX and getY.
                    mTwoFingerPointerId = MotionEventCompat.getActionIndex(event);
                    final float x = MotionEventCompat.getX(event, mTwoFingerPointerId);
                    final float y = MotionEventCompat.getY(event, mTwoFingerPointerId);
                    // Remember where we started (for dragging)
                    mLastTouchX = x;
                    mLastTouchY = y;
                    // Baseline finger spread for this two-finger move. It stays fixed until the
                    // next ACTION_POINTER_DOWN.
                    mlastDistance = distance(event, 0, 1);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Only move if the ScaleGestureDetector isn't processing a gesture.
                    if (mTwoFingerPointerId != INVALID_POINTER_ID && !scaleActionOn) {
                        final float x = MotionEventCompat.getX(event, mTwoFingerPointerId);
                        final float y = MotionEventCompat.getY(event, mTwoFingerPointerId);
                        final float dx = x - mLastTouchX;
                        final float dy = y - mLastTouchY;

                        mLastTouchX = x;
                        mLastTouchY = y;
                        // Current spread, compared with the fixed baseline. For example, with a
                        // 300 px start, moves pass only while the spread stays strictly between
                        // 200 and 400 px.
                        mPrimSecStartTouchDistance = distance(event, 0, 1);
                        // Move only while the finger distance stays close to its starting value
                        if (Math.abs(mlastDistance - mPrimSecStartTouchDistance) < 100) {
                            MoveNative(dx, dy);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    mTwoFingerPointerId = INVALID_POINTER_ID;
                    // Only the final release or a cancel clears scaleActionOn. After a pinch,
                    // two-finger moves stay blocked until every finger is lifted.
                    scaleActionOn = false;
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    mTwoFingerPointerId = INVALID_POINTER_ID;
                    scaleActionOn = false;
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // Lifting one of two fingers ends the two-finger move and lets onScroll act
                    // again.
                    mTwoFingerPointerId = INVALID_POINTER_ID;
                    break;
                }
            }


            // Returns true so the view keeps receiving the rest of the gesture.
            return true;
        }
    };
    private GestureDetectorCompat mTapScrollDetector;
    private ScaleGestureDetector mScaleDetector;


    public GestureClass(Activity activity) {
        mTapScrollDetector = new GestureDetectorCompat(activity, new MyTapScrollListener());
        mScaleDetector = new ScaleGestureDetector(activity.getApplicationContext(), new ScaleListener());
        // Makes the same native call as a double tap once, at construction.
        DoubleTapNative();

    }

    /**
     * first and second are pointer indices. Returns 0 when fewer than two pointers are down.
     */
    public float distance(MotionEvent ev, int first, int second) {

        if (ev.getPointerCount() >= 2) {
            final float x = ev.getX(first) - ev.getX(second);
            final float y = ev.getY(first) - ev.getY(second);
            return (float) Math.sqrt(x * x + y * y);
        }
        return 0f;
    }

    public void doubleTap() {
        DoubleTapNative();
    }

    private native void DoubleTapNative();

    private native void MoveNative(float dx, float dy);

    private native void ScrollNative(float distanceX, float distanceY, float currentX, float currentY);

    private native void ScaleNative(float scaleValue);

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Blocks MoveNative until ACTION_UP clears the flag.
            scaleActionOn = true;
            ScaleNative(detector.getScaleFactor());
            return true;
        }
    }

    class MyTapScrollListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            DoubleTapNative();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scroll is ignored while a two-finger move is tracked, so one gesture is not sent
            // both as a scroll and as a move.
            if (mTwoFingerPointerId == INVALID_POINTER_ID)
                ScrollNative(distanceX, distanceY, e2.getX(), e2.getY());
            return true;
        }
    }


}
