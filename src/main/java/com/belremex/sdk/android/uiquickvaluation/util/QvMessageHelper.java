/*
 * Builds the error dialog text for a failed service call from the error response, with
 * quick-valuation fallback title and message.
 */
package com.belremex.sdk.android.uiquickvaluation.util;

import android.content.Context;

import com.belremex.sdk.android.common.helper.MessageAndTitle;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.uiquickvaluation.R;

/**
 * The title and message shown for a failed quick-valuation service call.
 */
public class QvMessageHelper {

    public static MessageAndTitle getMessageAndTitle(Context context, RESTErrorResponse error) {
        // The two resource strings are passed to MessageAndTitle as the fallback title and
        // message.
        return MessageAndTitle.getMessageAndTitle(error, context.getString(R.string.qv_error_title), context.getString(R.string.qv_error_message));
    }
}
