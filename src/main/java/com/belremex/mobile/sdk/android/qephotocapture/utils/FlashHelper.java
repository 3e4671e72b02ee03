package com.belremex.mobile.sdk.android.qephotocapture.utils;

import android.content.Context;
import android.widget.TextView;

import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.common.events.FLASH_MODE;
import com.belremex.sdk.android.common.events.FlashToggleEvent;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.qephotocapture.R;

/**
 * The flash mode is kept only as the text on the flash view. Each call reads that text and moves
 * one step round the cycle TORCH, OFF, ON, AUTO, TORCH.
 */
public  class FlashHelper {

    /**
     * Cycles the flash mode shown on the flash text view and posts the change.
     */
    public static void toggleFlash(Context context, TextView flashText) {
        // The text must match a flash string resource exactly. Any other text, including an empty
        // label, falls to the last branch and selects TORCH.
        String flashState = flashText.getText().toString();
        FlashToggleEvent flashEvent = new FlashToggleEvent();
        // Change the flash mode to OFF from Torch
        if (flashState.equals(context.getString(R.string.flash_torch))) {
            flashEvent.setFlashMode(FLASH_MODE.OFF);
            flashText.setText(context.getString(R.string.flash_off));
            flashText.setContentDescription("Flash OFF");
        }
        // Change the flash mode to ON from OFF
        else if (flashState.equals(context.getString(R.string.flash_off))) {
            flashEvent.setFlashMode(FLASH_MODE.ON);
            flashText.setText(context.getString(R.string.flash_on));
            flashText.setContentDescription("Flash ON");
        }
        // Change the flash mode to AUTO from ON
        else if (flashState.equals(context.getString(R.string.flash_on))) {
            flashEvent.setFlashMode(FLASH_MODE.AUTO);
            flashText.setText(R.string.flash_auto);
            flashText.setContentDescription("Flash Auto");

        }
        // Change the flash mode to Torch
        else {
            flashEvent.setFlashMode(FLASH_MODE.TORCH);
            flashText.setText(R.string.flash_torch);
            flashText.setContentDescription("Flash Torch");
        }
        // The event is posted on every call, after the label has been updated.
        CommonEventBus.cameraPreviewEventsBus.post(flashEvent);
    }

    /**
     * Cycles the flash mode shown on the flash text view, posts the change and logs it to analytics.
     */
    public static void toggleFlashWithAnalytics(Context context, TextView flashText, String moduleName) {
        String flashState = flashText.getText().toString();
        FlashToggleEvent flashEvent = new FlashToggleEvent();
        // Change the flash mode to OFF from Torch
        if (flashState.equals(context.getString(R.string.flash_torch))) {
            flashEvent.setFlashMode(FLASH_MODE.OFF);
            flashText.setText(context.getString(R.string.flash_off));
            flashText.setContentDescription("Flash OFF");
        }
        // Change the flash mode to ON from OFF
        else if (flashState.equals(context.getString(R.string.flash_off))) {
            flashEvent.setFlashMode(FLASH_MODE.ON);
            flashText.setText(context.getString(R.string.flash_on));
            flashText.setContentDescription("Flash On");
        }
        // Change the flash mode to AUTO from ON
        else if (flashState.equals(context.getString(R.string.flash_on))) {
            flashEvent.setFlashMode(FLASH_MODE.AUTO);
            flashText.setText(R.string.flash_auto);
            flashText.setContentDescription("Flash Auto");

        }
        // Change the flash mode to Torch
        else {
            flashEvent.setFlashMode(FLASH_MODE.TORCH);
            flashText.setText(R.string.flash_torch);
            flashText.setContentDescription("Flash Torch");
        }
        CommonEventBus.cameraPreviewEventsBus.post(flashEvent);
        // Runs after the event is posted, using the label as it reads after the update.
        flashChangeAnalytics(moduleName, flashText.getText().toString());
    }

    /**
     * Analytic posting flash type selection
     */
    private static void flashChangeAnalytics(String eventType, String flashChanged) {
        // The event name is the module name, an underscore, then the FLASH_CHANGE description. A
        // null module name gives "null_" at the start.
        String analyticsEvent = eventType + "_" + AnalyticsEventType.FLASH_CHANGE.getDesc();
        AnalyticsUtility.postEvent(analyticsEvent, AnalyticsEventType.NULL.getDesc());
    }
}
