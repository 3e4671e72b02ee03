package com.belremex.qebase.helper;

import android.content.Context;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.common.callback.OnSuccess;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.context.ENVFactory;

/**
 * The session-expiry check and popup texts of {@link com.belremex.sdk.android.uivideochat.helper.RestErrorUtils},
 * and a new session for an expired one.
 */
public class RestErrorUtils extends com.belremex.sdk.android.uivideochat.helper.RestErrorUtils {

    /**
     * Logs on again with the claim reference and last name of the current session; tells whether
     * a new session was opened.
     */
    public static void refreshSession(Context context, final OnSuccess onSuccess) {
        ENV env = ENVFactory.getInstance(context.getApplicationContext()).getSHARED_ENV();
        new CCCAPIAuthClientService(env).onLogon(ENV.getClaimreferenceid(), ENV.getLastName(), new OnCCCAPIActionCallback() {
            @Override
            public void onSuccess() {
                onSuccess.success(true);
            }

            @Override
            public void onFailure(RESTErrorResponse error, int statusCode, Throwable t) {
                onSuccess.success(false);
            }
        });
    }
}
