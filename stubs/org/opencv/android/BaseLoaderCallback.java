/*
 * Stand-in for OpenCV for Android's BaseLoaderCallback (the Android glue is not served for the JVM): a load that did
 * not succeed is logged.
 */
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {

    private static final String TAG = "OpenCVLoader";

    protected Context mAppContext;

    public BaseLoaderCallback(Context context) {
        mAppContext = context;
    }

    @Override
    public void onManagerConnected(int status) {
        if (status != SUCCESS) Log.e(TAG, "OpenCV could not be loaded, status " + status);
    }
}
