/*
 * Package-private holder for one frame's image bytes, frame ID and timestamp.
 */
package com.talterel.android.library;

class DeviceCameraFrame {
    byte[] frameImage;
    long frameID;
    long timestamp;
}
