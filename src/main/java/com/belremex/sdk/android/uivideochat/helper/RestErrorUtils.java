/*
 * Turns a REST error response into what the UI needs: a session-expiry test on the first error's
 * code and a popup title and message. getPopupErrorContent prefers the server's title and detail,
 * filling each missing one from app string resources, and uses both resource strings when there is
 * no response or no first error.
 */
package com.belremex.sdk.android.uivideochat.helper;

import android.content.Context;

import com.belremex.sdk.android.common.helper.MessageAndTitle;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.uivideochat.R;

public class RestErrorUtils {

    /**
     * Error code that marks an expired session; compared ignoring case, so "auth-200" also
     * matches.
     */
    private static final String SESSION_EXPIRED_CODE = "AUTH-200";

    public static boolean isSessionExpired( RESTErrorResponse errors ) {
        // Null errors or a null first error give false before getCode is called.
        return errors != null && errors.firstErrorIsNotNull() && SESSION_EXPIRED_CODE.equalsIgnoreCase( errors.getFirstError().getCode() );
    }

    /** Returns popup error title and message
     * @param con {@link Context}.
     * @param errors {@link RESTErrorResponse}. */
    public static MessageAndTitle getPopupErrorContent(Context con, RESTErrorResponse errors) {
        // Title and message are chosen independently, so a server title can be paired with the
        // default message.
        MessageAndTitle messageAndTitle = new MessageAndTitle();

        if (errors != null && errors.firstErrorIsNotNull() ) {

            // populate Error title - if API/server sends - its title/detail - popup it directly otherwise show common error title/detail message.
            if (errors.getFirstError().getTitle() == null)
                messageAndTitle.setTitle( con.getResources().getString( R.string.unable_to_complete_request_title ) );
            else
                messageAndTitle.setTitle( errors.getFirstError().getTitle() );

            // A null detail gets the default message; an empty detail is kept and shown as is.
            if (errors.getFirstError().getDetail() == null)
                messageAndTitle.setMessage( con.getResources().getString( R.string.unable_to_complete_request_message ) );
            else
                messageAndTitle.setMessage( errors.getFirstError().getDetail() );

        }else{
            // Reached when the response or its first error is null.
            messageAndTitle.setTitle( con.getResources().getString( R.string.unable_to_complete_request_title ) );
            messageAndTitle.setMessage( con.getResources().getString( R.string.unable_to_complete_request_message ) );
        }

        return messageAndTitle;
    }
}
