// Stand-in for the native viewer library viewerJNI's gesture calls: it counts and sums what the
// gestures would turn the model by.
package com.talterel.viewerlibrary;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GestureClass.class)
public class ShadowGestureClass {
    public int doubleTaps;
    public float moveX;
    public float moveY;
    public float scrollX;
    public float scrollY;
    public float scale = 1;

    /**
     * The class's static block loads viewerJNI, which cannot be had here.
     */
    @Implementation
    protected static void __staticInitializer__() {}

    @Implementation
    protected void DoubleTapNative() { doubleTaps++; }

    @Implementation
    protected void MoveNative(float dx, float dy) {
        moveX += dx;
        moveY += dy;
    }

    @Implementation
    protected void ScrollNative(float distanceX, float distanceY, float currentX, float currentY) {
        scrollX += distanceX;
        scrollY += distanceY;
    }

    @Implementation
    protected void ScaleNative(float scaleValue) { scale *= scaleValue; }
}
