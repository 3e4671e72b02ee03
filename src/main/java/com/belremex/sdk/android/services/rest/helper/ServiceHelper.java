package com.belremex.sdk.android.services.rest.helper;

import android.content.Context;

import com.belremex.sdk.android.common.helper.MessageAndTitle;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.R;

/**
 * Turns a failed request into the message shown for it.
 */
public class ServiceHelper {

    /**
     * A request that reached no server (status 0) or failed on the server (5xx) gives the message
     * "error", which callers treat as a service failure worth retrying; any other failure gives
     * the server's title and detail, else the generic texts.
     */
    public static MessageAndTitle asMessage(Context context, RESTErrorResponse error, int statusCode, Throwable throwable) {
        String title = context.getString(R.string.unable_to_complete_request_title);
        if (statusCode == 0 || statusCode >= 500) {
            return new MessageAndTitle(title, "error");
        }
        return MessageAndTitle.getMessageAndTitle(error, title, context.getString(R.string.unable_to_complete_request_message));
    }
}
