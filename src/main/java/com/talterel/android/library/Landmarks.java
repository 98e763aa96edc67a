/*
 * Holds 2D and 3D landmark points copied from the arrays given to its private constructor.
 */
package com.talterel.android.library;

public class Landmarks {
    public Point2f[] landmarks2d;
    public Point3f[] landmarks3d;

    /**
     * Null or empty input leaves the matching field null rather than an empty array; only the
     * arrays are copied, and the point objects are shared with the input.
     */
    private Landmarks(Point2f[] pts2d, Point3f[] pts3d) {
        if (pts2d != null && pts2d.length != 0) {
            landmarks2d = new Point2f[pts2d.length];
            System.arraycopy(pts2d, 0, landmarks2d, 0, pts2d.length);
        }
        if (pts3d != null && pts3d.length != 0) {
            landmarks3d = new Point3f[pts3d.length];
            System.arraycopy(pts3d, 0, landmarks3d, 0, pts3d.length);
        }
    }
}
