/*
 * Mutable pair of float coordinates, built only through its private constructor.
 */
package com.talterel.android.library;

public class Point2f {
    public float x;
    public float y;

    private Point2f(float _x, float _y) {
        x = _x;
        y = _y;
    }
}
