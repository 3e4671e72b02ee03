/*
 * Shared singleton instances of the camera event classes, created once when the interface is first
 * initialized, so every user of a constant gets the same object. These instances are separate from
 * the same-named constants in CameraProEvent, so comparing them by identity across the two
 * interfaces fails.
 */
package com.belremex.sdk.android.common.events;

public interface CameraEvent {
    public static final TakePictureEvent       TAKE_PICTURE_EVENT           = new TakePictureEvent();
    public static final RetakePictureEvent     RETAKE_PICTURE_EVENT         = new RetakePictureEvent();
    public static final DisplayCameraPreviewEvent DISPLAY_CAMERA_PREVIEW_EVENT = new DisplayCameraPreviewEvent();
    public static final SwapToCaptureEvent     SWAP_TO_CAPTURE_EVENT        = new SwapToCaptureEvent();
    public static final ShowHelpOverlayEvent   SHOW_HELP_OVERLAY_EVENT      = new ShowHelpOverlayEvent();
    public static final FlashNotSupportedEvent FLASH_NOT_SUPPORTED_EVENT    = new FlashNotSupportedEvent();
    public static final SkipPictureEvent       SKIP_PICTURE_EVENT           = new SkipPictureEvent();
    /**
     * SwapToConfirm has a settable Bitmap, so data set on this shared instance stays on it and is
     * seen by every other holder of CameraEvent.SWAP_TO_CONFIRM.
     */
    public static final SwapToConfirm          SWAP_TO_CONFIRM              = new SwapToConfirm();
    EventType getType();
}
