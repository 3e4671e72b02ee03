/*
 * Builds every configured ENV from string-array resources, indexes them by their "env@app" ID and
 * tracks one shared current ENV. getInstance creates the single factory on the first call, under a
 * lock. It then runs init, which reads the SDK version, registers the fixed list of environments
 * and picks as shared the ENV whose ID equals the default-environment string. Callers later look
 * up an ENV by two string resources with getENV, or switch the shared one by key with
 * resetCurrentEnv.
 */
package com.belremex.sdk.android.services.rest.context;

import android.content.Context;

import com.belremex.sdk.android.services.R;

import java.util.HashMap;
import java.util.Map;

public class ENVFactory {
    private static final Object lock = new Object();
    private static ENVFactory instance = null;

    /**
     * Static map keyed by ENV ID; adding an ENV whose ID already exists overwrites the earlier
     * entry.
     */
    private static final Map<String, ENV> envs = new HashMap<String, ENV>();
    private final Context context;
    private String SDK_VERSION;
    private ENV SHARED_ENV;

    private ENVFactory(final Context context) {
        // Keeps the application context, so the long-lived singleton does not hold whatever
        // context the first caller passed.
        this.context = context.getApplicationContext();
    }

    private void init() {

        this.SDK_VERSION = this.context.getString(R.string.sdk_version);

        this.add(context, R.array.env_mcep_qa);
        this.add(context, R.array.env_mcep_ct);
        this.add(context, R.array.env_mcep_prod);

        this.add(context, R.array.env_pa_dev);
        this.add(context, R.array.env_pa_int);
        this.add(context, R.array.env_pa_qa);
        this.add(context, R.array.env_pa_ct);
        this.add(context, R.array.env_pa_prod);
        this.add(context, R.array.env_cccapi_dev);
        this.add(context, R.array.env_cccapi_int);
        this.add(context, R.array.env_cccapi_qa);
        this.add(context, R.array.env_cccapi_ct);

        this.add(context, R.array.env_cccapi_prod);

        // Stays null if no registered ID equals the default-environment string.
        SHARED_ENV = envs.get(this.context.getString(R.string.service_app_environment_default));
    }

    /**
     * Public, so callers can register more environments after init; the new ENV joins the same
     * static map.
     */
    public ENV add(final Context context, final int resourceId) {
        final ENV env = new ENV(context, resourceId);
        this.add(env);
        return env;
    }

    private void add(final ENV env) {
        envs.put(env.getID(), env);
    }

    public static ENVFactory getInstance(final Context context) {
        // Creation and init run once, under the lock; on later calls the context argument is
        // ignored.
        synchronized (lock) {
            if (instance == null) {
                instance = new ENVFactory(context);
                instance.init();
            }
            return instance;
        }
    }

    public ENV getENV(final int environment, final int environmentDefault) {
        final StringBuilder sb = new StringBuilder();
        // The key joins the two strings with "@", matching ENV.asID, so the first argument must
        // resolve to the environment name and the second to the app name. The method returns null
        // when no ENV matches.
        final String key = sb.append(this.context.getString(environment)).append("@").append(this.context.getString(environmentDefault)).toString();
        return envs.get(key);
    }

    public String getSDK_VERSION() {
        return SDK_VERSION;
    }

    public ENV getSHARED_ENV() {
        return SHARED_ENV;
    }

    public void setSHARED_ENV(ENV SHARED_ENV) {
        this.SHARED_ENV = SHARED_ENV;
    }

    /**
     * An unknown key leaves the shared ENV unchanged and returns false.
     */
    public boolean resetCurrentEnv(String envKey) {
        ENV env = envs.get(envKey);
        if (env != null) {
            this.SHARED_ENV = env;
            return true;
        }
        return false;
    }
}
