/*
 * Holds facial landmark data as two matrix records, named for 2D and 3D points, plus a tracker
 * type and image size.
 */
package com.talterel.android.facecameraapp.modelviewer;

import java.util.ArrayList;

/**
 * Stores the details of the facial landmarks on the face.
 */

public class FaceLandmarks {

    OpenCVMatrix point2f;
    OpenCVMatrix point3f;
    int trackerType;
    int[] imageSize;

    public class OpenCVMatrix{
        ArrayList<Number> data;
        String dt;
        int cols;
        int rows;

        public OpenCVMatrix() {
            data = new ArrayList<>();
        }
        /**
         * Sets only the shape and dt; data starts empty and is not sized to rows times cols.
         */
        public OpenCVMatrix(int rows, int cols, String dt) {
            this.rows = rows;
            this.cols = cols;
            this.dt = dt;

            data = new ArrayList<>();
        }
    }
}
