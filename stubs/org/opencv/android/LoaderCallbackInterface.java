/*
 * Stand-in for OpenCV for Android's LoaderCallbackInterface (the Android glue is not served for the JVM): the outcome
 * of loading OpenCV's natives.
 */
package org.opencv.android;

public interface LoaderCallbackInterface {

    int SUCCESS = 0;
    int INIT_FAILED = 255;

    void onManagerConnected(int status);
}
