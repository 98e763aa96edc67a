/*
 * Mutable triple of float coordinates, built only through its private constructor.
 */
package com.talterel.android.library;

public class Point3f {
    public float x;
    public float y;
    public float z;

    private Point3f(float _x, float _y, float _z) {
        x = _x;
        y = _y;
        z = _z;
    }
}
