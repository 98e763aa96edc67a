/*
 * Turns touch events on a view into native camera calls: two-finger drags, pinch scaling,
 * one-finger scrolls and double-taps. The public TwoFingerGestureListener passes each event to a
 * tap/scroll detector and a scale detector, then tracks the second finger itself.
 * mTwoFingerPointerIndex and scaleActionOn are shared between that listener and the detector
 * callbacks. A scroll is only forwarded while no second finger is tracked, and two-finger moves
 * stop once a pinch has begun. The constructor also invokes DoubleTapNative once.
 */
package com.talterel.viewerlibrary;

import android.app.Activity;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class GestureClass {
    static {
        System.loadLibrary("viewerJNI");
    }

    /**
     * Sentinel meaning no second finger is tracked; it can never be a real pointer index.
     */
    static int INVALID_POINTER_INDEX = -100;
    private int mTwoFingerPointerIndex = INVALID_POINTER_INDEX;
    private boolean scaleActionOn = false; //once scale action occoured when two fingers moved away from another, the move should not be executed.
    public View.OnTouchListener TwoFingerGestureListener = new View.OnTouchListener() {
        private float mLastTouchX;
        private float mLastTouchY;
        private float mCurrentTouchDistance = 0;
        // Finger spacing captured at ACTION_POINTER_DOWN; ACTION_MOVE compares against it to tell
        // a drag from a pinch.
        private float mStartTouchDistance;

        @Override
        public boolean onTouch(View v, MotionEvent event) {


            // Both detectors see each event before the switch, so onScale can set scaleActionOn
            // during this same call, before the ACTION_MOVE branch reads it.
            mTapScrollDetector.onTouchEvent(event);
            //scale detector
            mScaleDetector.onTouchEvent(event);

            final int action = MotionEventCompat.getActionMasked(event);

            switch (action) {
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Records the index of the finger that just went down; with a third finger
                    // this becomes that finger's index, while distance still measures pointers 0
                    // and 1.
                    mTwoFingerPointerIndex = MotionEventCompat.getActionIndex(event);
                    final float x = MotionEventCompat.getX(event, mTwoFingerPointerIndex);
                    final float y = MotionEventCompat.getY(event, mTwoFingerPointerIndex);
                    // Remember where we started (for dragging)
                    mLastTouchX = x;
                    mLastTouchY = y;
                    mStartTouchDistance = distance(event, 0, 1);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Only move if the ScaleGestureDetector isn't processing a gesture.
                    if (mTwoFingerPointerIndex != INVALID_POINTER_INDEX && !scaleActionOn) {
                        final float x = MotionEventCompat.getX(event, mTwoFingerPointerIndex);
                        final float y = MotionEventCompat.getY(event, mTwoFingerPointerIndex);
                        final float dx = x - mLastTouchX;
                        final float dy = y - mLastTouchY;

                        // The last position is updated even when the move below is dropped, so the
                        // next dx/dy starts from here. Example: a start spacing of 300 px and a
                        // current spacing of 350 gives a difference of 50 and the move is sent; at
                        // 420 the difference is 120 and it is dropped.
                        mLastTouchX = x;
                        mLastTouchY = y;
                        mCurrentTouchDistance = distance(event, 0, 1);
                        // Move only while the finger distance stays close to its starting value
                        if (Math.abs(mStartTouchDistance - mCurrentTouchDistance) < 100) {
                            MoveNative(dx, dy);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    mTwoFingerPointerIndex = INVALID_POINTER_INDEX;
                    // Only the final release or a cancel clears scaleActionOn. After a pinch,
                    // two-finger moves stay blocked until every finger is lifted.
                    scaleActionOn = false;
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    mTwoFingerPointerIndex = INVALID_POINTER_INDEX;
                    scaleActionOn = false;
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // Lifting one of several fingers ends the drag but leaves scaleActionOn set; a
                    // single remaining finger can scroll again, because onScroll checks this
                    // sentinel.
                    mTwoFingerPointerIndex = INVALID_POINTER_INDEX;
                    break;
                }
            }


            // Returning true consumes every event, so this listener keeps receiving the rest of
            // each gesture.
            return true;
        }
    };
    private GestureDetectorCompat mTapScrollDetector;
    private ScaleGestureDetector mScaleDetector;


    public GestureClass(Activity activity) {
        mTapScrollDetector = new GestureDetectorCompat(activity, new MyTapScrollListener());
        mScaleDetector = new ScaleGestureDetector(activity.getApplicationContext(), new ScaleListener());
        DoubleTapNative();

    }

    public float distance(MotionEvent ev, int first, int second) {

        // Returns 0 with fewer than two pointers. Example: points (0,0) and (30,40) give 50.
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
            scaleActionOn = true;
            // getScaleFactor is the ratio to the previous scale event, for example 1.05 when the
            // finger spacing grew by 5%.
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
            // A one-finger scroll is suppressed while a second finger is tracked, so a two-finger
            // drag is not also sent as a scroll; the current touch position is passed along with
            // the deltas.
            if (mTwoFingerPointerIndex == INVALID_POINTER_INDEX)
                ScrollNative(distanceX, distanceY, e2.getX(), e2.getY());
            return true;
        }
    }


}
