/*
 * Picks the current HSP_ENV from a string resource and puts its value into "{0}" placeholders in
 * endpoint templates. getInstance builds the single instance once, under a lock, and calls init,
 * which maps "PROD" to HSP_ENV.PROD and any other value to HSP_ENV.CT. Both getEndpoint forms
 * replace every "{0}"; one takes the template from the caller, the other reads it from the base
 * client URL resource.
 */
package com.belremex.sdk.android.services.rest.context;

import android.content.Context;

import com.belremex.sdk.android.services.R;

public class HspENVFactory {
    private static HspENVFactory instance = null;
    private static final Object lock = new Object();
    private final Context context;
    private HSP_ENV CURRENT_ENV;
    private static final String ENV_TOKEN_REPLACEMENT = "{0}";
    private HspENVFactory(final Context context) {
        this.context = context;
    }

    private void init() {
        switch(this.context.getString(R.string.hsp_current_environment)) {
            case "PROD":
                CURRENT_ENV = HSP_ENV.PROD;
                break;
            default: // by default is CT
                CURRENT_ENV = HSP_ENV.CT;
                break;
        }
    }

    public HSP_ENV getCURRENT_ENV() {
        return CURRENT_ENV;
    }

    public String getEndpoint(final String resource) {
        // Every occurrence is replaced: with a value "v", the template "a/{0}/b" becomes "a/v/b".
        return resource.replace(ENV_TOKEN_REPLACEMENT, this.CURRENT_ENV.getValue());
    }
    
    public String getEndpoint() {
        final String resource = this.context.getString(R.string.base_client_url);
        return resource.replace(ENV_TOKEN_REPLACEMENT, this.CURRENT_ENV.getValue());
    }

    /**
     * Overrides the environment init chose, for all later getEndpoint calls.
     */
    public void setCURRENT_ENV(HSP_ENV CURRENT_ENV) {
        this.CURRENT_ENV = CURRENT_ENV;
    }

    public static HspENVFactory getInstance(final Context context) {
        // The instance is built once; later context arguments are ignored.
        synchronized (lock) {
            if (instance == null) {
                instance = new HspENVFactory(context);
                instance.init();
            }
            return instance;
        }
    }
}
