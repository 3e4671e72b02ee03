/*
 * Shows the live camera on a SurfaceView and covers it with an ImageView while a still picture is
 * on screen. Events from the preview, button and use-picture buses drive it, and it is registered
 * on them between onStart and onStop. The camera is opened in onResume and released in onPause.
 * Whichever of onResume or surfaceCreated runs last attaches the preview surface, and the
 * showingPicture flag stops both from restarting the preview behind a displayed picture. A
 * TAKE_PICTURE event captures a JPEG and hands it to a rotation task. Display events show a
 * bitmap, start a blur check and post the swap event for the buttons. A later USE_PICTURE event
 * gets the blur result written into it.
 */
package com.belremex.mobile.sdk.android.qephotocapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.belremex.mobile.sdk.android.qephotocapture.cmd.QEProcessImageCMD;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QEUtility;
import com.belremex.sdk.android.common.LatLong;
import com.belremex.sdk.android.common.callback.OnSuccess;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.common.events.DisplayLastPictureEvent;
import com.belremex.sdk.android.common.events.DisplayPictureEvent;
import com.belremex.sdk.android.common.events.Event;
import com.belremex.sdk.android.common.events.FlashToggleEvent;
import com.belremex.sdk.android.common.events.MainThreadEvent;
import com.belremex.sdk.android.common.events.SwapToContinueEvent;
import com.belremex.sdk.android.common.events.SwapToRetakeUseEvent;
import com.belremex.sdk.android.common.events.UsePictureEvent;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.qephotocapture.R;

import java.util.List;

/**
 * The live camera preview of the photo capture screens (android.hardware.Camera). It takes the
 * picture when the capture button asks, hands it to QEPhotoRotateLandscapeTask, shows the
 * processed or a saved picture, checks it for blur and tells the screen which buttons to show.
 * The position given with a picture is (0,0): the screens' LatLong holds no device location.
 */
public class QECameraPreviewLandscapeFragment extends Fragment implements SurfaceHolder.Callback {

    private static final String LOG_TAG = "QECameraPreview";
    /**
     * Static so getDisplayOrientationIsZero can be read without the fragment; it is rewritten on
     * each onResume and stays false until the first one.
     */
    private static boolean displayOrientationIsZero;

    private final SDKLogger log = SDKLoggerFactory.getLogger();
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private ImageView pictureView;
    /**
     * True while a still picture covers the preview; onResume and surfaceCreated check it so the
     * preview is not started under the picture.
     */
    private boolean showingPicture;
    /**
     * Reset to false by each showPicture and overwritten when the blur handler answers, so a Use
     * event that arrives before the answer carries false.
     */
    private boolean lastPictureBlurry;

    /** True when the display is in its natural rotation (the camera image then needs a 180° turn). */
    public static boolean getDisplayOrientationIsZero() {
        return displayOrientationIsZero;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_preview_landscape, container, false);
        SurfaceView surfaceView = view.findViewById(R.id.camera_surface);
        surfaceView.getHolder().addCallback(this);
        pictureView = view.findViewById(R.id.camera_picture);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        CommonEventBus.cameraPreviewEventsBus.register(this);
        CommonEventBus.cameraButtonEventBus.register(this);
        // Ahead of the screens, so the Use event carries the blur result when they read it.
        CommonEventBus.usePictureEventBus.register(this, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Camera.open() returns null on a device without a back-facing camera; the next call
            // on it then throws, and the catch below logs it and leaves camera null.
            camera = Camera.open();
            int rotation = requireActivity().getWindowManager().getDefaultDisplay().getRotation();
            displayOrientationIsZero = rotation == Surface.ROTATION_0;
            // Only reverse landscape turns the preview: rotation 270 gives 180, while 0 and 90
            // give 0.
            camera.setDisplayOrientation(rotation == Surface.ROTATION_270 ? 180 : 0);
            // The surface may not exist yet; in that case surfaceCreated attaches it when it
            // appears.
            if (surfaceHolder != null) camera.setPreviewDisplay(surfaceHolder);
            if (!showingPicture) camera.startPreview();
        } catch (Exception e) {
            log.e(LOG_TAG, "camera not available", e);
            // A camera that opened but failed to set up is released, so it is not held until
            // onPause.
            if (camera != null) camera.release();
            camera = null;
        }
    }

    @Override
    public void onPause() {
        if (camera != null) {
            // The camera is released on every pause so other apps can open it; onResume opens it
            // again.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        CommonEventBus.cameraPreviewEventsBus.unregister(this);
        CommonEventBus.cameraButtonEventBus.unregister(this);
        CommonEventBus.usePictureEventBus.unregister(this);
        super.onStop();
    }

    /**
     * Dispatches on the event type; the casts rely on each display, flash and use type arriving as
     * its matching event subclass.
     */
    public void onEventMainThread(MainThreadEvent event) {
        switch (event.getType()) {
            case DISPLAY_CAMERA_PREVIEW:
            case RETAKE_PICTURE:
                showPreview();
                // After going back to the preview, tells the screen to show the capture controls.
                CommonEventBus.cameraPreviewEventsBus.post(Event.SWAP_TO_CAPTURE_EVENT);
                break;
            case TAKE_PICTURE:
                takePicture();
                break;
            case DISPLAY_PICTURE:
                DisplayPictureEvent display = (DisplayPictureEvent) event;
                showPicture(display.getPictureData());
                // The swap event carries the picture and the position given with it, so the
                // Retake/Use controls can pass them on.
                SwapToRetakeUseEvent swap = new SwapToRetakeUseEvent();
                swap.setPictureData(display.getPictureData());
                swap.setLatLong(display.getLatLong());
                CommonEventBus.cameraPreviewEventsBus.post(swap);
                break;
            case DISPLAY_LAST_PICTURE:
                Bitmap last = ((DisplayLastPictureEvent) event).getPictureData();
                showPicture(last);
                // A saved picture gets the Continue control instead, and no position is set on
                // that event.
                SwapToContinueEvent toContinue = new SwapToContinueEvent();
                toContinue.setPictureData(last);
                CommonEventBus.cameraPreviewEventsBus.post(toContinue);
                break;
            case TOGGLE_FLASH:
                setFlashMode((FlashToggleEvent) event);
                break;
            // The event is modified in place, so the screens that read it after this fragment see
            // the blur flag.
            case USE_PICTURE:
                ((UsePictureEvent) event).setBlur(lastPictureBlurry);
                break;
            default:
                break;
        }
    }

    private void showPreview() {
        showingPicture = false;
        // Hiding the picture view uncovers the SurfaceView beneath it.
        pictureView.setVisibility(View.INVISIBLE);
        if (camera != null) camera.startPreview();
    }

    private void showPicture(Bitmap picture) {
        showingPicture = true;
        // The preview is stopped so the camera stops feeding frames behind the still picture.
        if (camera != null) camera.stopPreview();
        pictureView.setImageBitmap(picture);
        pictureView.setVisibility(View.VISIBLE);
        // Cleared first so the previous picture's result is never reported for this one.
        lastPictureBlurry = false;
        // The check runs only when a bitmap is given and a blur handler is registered; its answer
        // may arrive after this method returns.
        if (picture != null && SDKConfigurator.getBlurDetectionHandler() != null) {
            SDKConfigurator.getBlurDetectionHandler().evaluateBlur(getActivity(), picture, new OnSuccess() {
                @Override
                public void success(boolean blurry) {
                    lastPictureBlurry = blurry;
                }
            });
        }
    }

    private void takePicture() {
        // camera is null after a failed open or between onPause and onResume.
        if (camera == null) {
            log.e(LOG_TAG, "no camera to take the picture");
            return;
        }
        // Only the JPEG callback is passed; the shutter and raw callbacks are null.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera taken) {
                Context context = getActivity();
                // If the fragment was detached before the picture arrived, the picture is dropped.
                if (context == null) return;
                Camera.Size size = taken.getParameters().getPictureSize();
                View toolbar = requireActivity().findViewById(R.id.toolbar_photo_capture);
                // The task gets the JPEG, the camera's picture size, the display size and the
                // toolbar height (0 when the toolbar is not in the layout), with an empty LatLong
                // as the position.
                new QEPhotoRotateLandscapeTask(context, new LatLong()).execute(new QEProcessImageCMD(data,
                        new Point(size.width, size.height), QEUtility.getDeviceDisplayDimen(requireActivity()),
                        toolbar == null ? 0 : toolbar.getHeight()));
            }
        });
    }

    private void setFlashMode(FlashToggleEvent event) {
        // modes is null when there is no camera or the camera reports no flash modes.
        List<String> modes = camera == null ? null : camera.getParameters().getSupportedFlashModes();
        // The mode name is lowercased to match the Camera.Parameters strings; for example, TORCH
        // becomes "torch", the value of FLASH_MODE_TORCH.
        String mode = event.getFlashMode() == null ? null : event.getFlashMode().name().toLowerCase();
        // A null, unknown or unsupported mode leaves the camera unchanged and posts
        // FLASH_NOT_SUPPORTED instead.
        if (modes == null || !modes.contains(mode)) {
            CommonEventBus.cameraPreviewEventsBus.post(Event.FLASH_NOT_SUPPORTED_EVENT);
            return;
        }
        // The parameters are read fresh, changed and written back, because setFlashMode alone does
        // not reach the camera.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so that onResume can attach the surface to a camera opened after the surface was
        // created.
        surfaceHolder = holder;
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                if (!showingPicture) camera.startPreview();
            }
        } catch (Exception e) {
            log.e(LOG_TAG, "preview display not set", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that onResume does not attach a destroyed surface.
        surfaceHolder = null;
    }
}
