package com.belremex.mobile.sdk.android.qephotocapture.utils;

/**
 * Tracks a retake on the capture screen: Retake was pressed, then a new picture was taken.
 */
public class QERetakeHelper {

    private boolean retakeButtonPressed;
    private boolean retakePictureTaken;

    public void resetRetakeFlags() {
        retakeButtonPressed = false;
        retakePictureTaken = false;
    }

    public boolean isRetakeButtonPressed() {
        return retakeButtonPressed;
    }

    public void setRetakeButtonPressed(boolean retakeButtonPressed) {
        this.retakeButtonPressed = retakeButtonPressed;
    }

    public void setRetakePictureTaken(boolean retakePictureTaken) {
        this.retakePictureTaken = retakePictureTaken;
    }

    /** True when a picture was taken after Retake was pressed. */
    public boolean isRetakenPicture() {
        return retakePictureTaken;
    }
}
