/*
 * Shared singleton event instances for the pro camera flow, covering CameraEvent's eight plus
 * multi-mode, collection, comment, flash, delete, counter and video events. Each constant is built
 * once at interface initialization and reused on every post. Its first eight constants are new
 * objects, not CameraEvent's, so identity checks against CameraEvent constants fail. getType is
 * declared here, but the event classes shown implement MainThreadEvent rather than this interface.
 */
package com.belremex.sdk.android.common.events;

public interface CameraProEvent {
    public static final TakePictureEvent       TAKE_PICTURE_EVENT           = new TakePictureEvent();
    public static final RetakePictureEvent     RETAKE_PICTURE_EVENT         = new RetakePictureEvent();
    public static final DisplayCameraPreviewEvent DISPLAY_CAMERA_PREVIEW_EVENT = new DisplayCameraPreviewEvent();
    public static final SwapToCaptureEvent     SWAP_TO_CAPTURE_EVENT        = new SwapToCaptureEvent();
    public static final ShowHelpOverlayEvent   SHOW_HELP_OVERLAY_EVENT      = new ShowHelpOverlayEvent();
    public static final FlashNotSupportedEvent FLASH_NOT_SUPPORTED_EVENT    = new FlashNotSupportedEvent();
    public static final SkipPictureEvent       SKIP_PICTURE_EVENT           = new SkipPictureEvent();
    /**
     * This SwapToConfirm carries its own mutable Bitmap, independent of
     * CameraEvent.SWAP_TO_CONFIRM, so a picture set on one is not seen through the other.
     */
    public static final SwapToConfirm          SWAP_TO_CONFIRM              = new SwapToConfirm();
    public static final ToggleMultiModeEvent   TOGGLE_MULTI_MODE_EVENT      = new ToggleMultiModeEvent();
    public static final MultiModeContinueEvent MULTI_MODE_CONTINUE_EVENT    = new MultiModeContinueEvent();
    public static final SaveCollectionEvent    SAVE_COLLECTION_EVENT        = new SaveCollectionEvent();
    public static final EditCommentEvent       EDIT_COMMENT_EVENT           = new EditCommentEvent();
    /**
     * The constant name differs from its class FlashToggleEvent, so search by both names when
     * tracing it.
     */
    public static final FlashToggleEvent       TOGGLE_FLASH                 = new FlashToggleEvent();
    public static final ExitCameraProEvent     EXIT_CAMERA_PRO_EVENT        = new ExitCameraProEvent();
    public static final DeletePictureEvent     DELETE_PICTURE_EVENT         = new DeletePictureEvent();
    public static final DeletePictureCollectionEvent DELETE_PICTURE_COLLECTION_EVENT = new DeletePictureCollectionEvent();
    public static final UpdateCounterEvent     UPDATE_COUNTER_EVENT         = new UpdateCounterEvent();
    public static final RecordVideoEvent       RECORD_VIDEO_EVENT           = new RecordVideoEvent();
    public static final StopVideoEvent         STOP_VIDEO_EVENT             = new StopVideoEvent();
    /**
     * PlaybackVideoEvent reports EventType.PLAY_VIDEO, so switch on that tag, not a PLAYBACK name.
     */
    public static final PlaybackVideoEvent     PLAYBACK_VIDEO_EVENT         = new PlaybackVideoEvent();
    public static final ConfirmVideoEvent      CONFIRM_VIDEO_EVENT          = new ConfirmVideoEvent();
    EventType getType();
}
