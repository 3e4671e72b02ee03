/*
 * Holds one backend environment's connection settings, read from a string-array resource, and
 * builds service URLs from them. The constructor reads eight entries by position, puts the version
 * into the context pattern, and precomputes the base host URL and an "env@app" ID, which
 * ENVFactory uses as its map key. getURL and getURLNoVersion then append a service path and an
 * operation path, both given as string resource IDs, to that base. Claim reference ID and last
 * name are static, so every ENV instance shares them; proxy settings belong to each instance and
 * come only from setters.
 */
package com.belremex.sdk.android.services.rest.context;

import android.content.Context;

import com.belremex.sdk.android.services.R;

public class  ENV  {
    private final Context context;
    private final String APP_NAME;
    private final String ENV_NAME;
    private final String PROTOCOL;
    private final String HOST;
    private final String PORT;
    private final String VERSION_CONTEXT;
    private final String CONTEXT_PATTERN;
    /**
     * Not final, unlike the other resource values, so setINSURANCE_COMPANY_CODE can replace the
     * value read from the array.
     */
    private String INSURANCE_COMPANY_CODE;
    /**
     * Static, so one value is shared across all ENV instances and survives switching the shared
     * environment.
     */
    private static String claimreferenceid;
    private final String ID;
    private final String FULLHOSTURL;
    private static String lastName;

    // proxy params
    private String proxyHost;
    /**
     * Stays 0 until setProxyPort is called.
     */
    private int proxyPort;
    private String proxyUsername;
    private String proxyPassword;


    /**
     * The array must have at least eight entries, or an ArrayIndexOutOfBoundsException is thrown;
     * their order is app, environment, protocol, host, port, version, context pattern, company
     * code.
     */
    public ENV(final Context context, final int resourceId) {
        this.context = context;
        final String environmentPattern = context.getString(R.string.service_app_environment_default);
        final String[] resources = context.getResources().getStringArray(resourceId);

        APP_NAME = resources[0];
        ENV_NAME = resources[1];
        PROTOCOL = resources[2];
        HOST = resources[3];
        PORT = resources[4];
        VERSION_CONTEXT = resources[5];
        // Only the version token is filled here and "{app}" is left for getURL, for example
        // "/{app}/{version}/" with version "v1" becomes "/{app}/v1/".
        CONTEXT_PATTERN = resources[6].replace("{version}", VERSION_CONTEXT);
        INSURANCE_COMPANY_CODE = resources[7];
        // Built as environment name then app name, so ENV_NAME "qa" and APP_NAME "pa" give
        // "qa@pa".
        ID = asID(ENV_NAME, APP_NAME);

        final StringBuilder fullhost = new StringBuilder();
        fullhost.append(PROTOCOL).append("://").append(HOST);
        fullhost.append((PORT == null || PORT.trim().length() <= 0) ? "" : ":" + PORT);
        FULLHOSTURL = fullhost.toString();
    }

    /**
     * ENVFactory.getENV builds its lookup key in the same env@app order, so the two must stay in
     * step.
     */
    public static String asID(String env, String app) {
        final StringBuilder sb = new StringBuilder();
        sb.append(env).append("@").append(app);
        return sb.toString();
    }

    public static String getClaimreferenceid() {
        return claimreferenceid;
    }

    public static void setClaimreferenceid(String claimreferenceid) {
        ENV.claimreferenceid = claimreferenceid;
    }
    public static String getLastName() {
        return lastName;
    }

    public static void setLastName(String lastName) {
        ENV.lastName = lastName;
    }


    public String getURL(final int service, final int operation) {
        final StringBuilder sb = new StringBuilder();
        sb.append(FULLHOSTURL).append(CONTEXT_PATTERN.replace("{app}", context.getString(service))).append(context.getString (operation));
        return sb.toString();
    }
    /**
     * Skips the context pattern and inserts only "/" before the service. The operation string
     * follows the service with no separator, so any separator must be in the resource.
     */
    public String getURLNoVersion(final int service, final int operation) {
        final StringBuilder sb = new StringBuilder();
        sb.append(FULLHOSTURL).append("/").append(context.getString(service)).append(context.getString(operation));
        return sb.toString();
    }

    public Context getContext() {
        return context;
    }

    public String getAPP_NAME() {
        return APP_NAME;
    }

    public String getENV_NAME() {
        return ENV_NAME;
    }

    public String getPROTOCOL() {
        return PROTOCOL;
    }

    public String getHOST() {
        return HOST;
    }

    public String getPORT() {
        return PORT;
    }

    public String getVERSION_CONTEXT() {
        return VERSION_CONTEXT;
    }

    public String getINSURANCE_COMPANY_CODE() {
        return INSURANCE_COMPANY_CODE;
    }

    public void setINSURANCE_COMPANY_CODE(String INSURANCE_COMPANY_CODE) {
        this.INSURANCE_COMPANY_CODE = INSURANCE_COMPANY_CODE;
    }

    public String getFULLHOSTURL() {
        return FULLHOSTURL;
    }

    public String getID() {
        return ID;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public void setProxyUsername(String proxyUsername) {
        this.proxyUsername = proxyUsername;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    @Override
    public String toString() {
        return "ENV{" +
                "APP_NAME='" + APP_NAME + '\'' +
                ", ENV_NAME='" + ENV_NAME + '\'' +
                ", PROTOCOL='" + PROTOCOL + '\'' +
                ", HOST='" + HOST + '\'' +
                ", PORT='" + PORT + '\'' +
                ", VERSION_CONTEXT='" + VERSION_CONTEXT + '\'' +
                ", INSURANCE_COMPANY_CODE='" + INSURANCE_COMPANY_CODE + '\'' +
                ", CONTEXT_PATTERN='" + CONTEXT_PATTERN + '\'' +
                ", FULLHOSTURL='" + FULLHOSTURL + '\'' +
                ", ID='" + ID + '\'' +
                ", proxyHost='" + proxyHost + '\'' +
                ", proxyPort=" + proxyPort +
                ", proxyUsername='" + proxyUsername + '\'' +
                ", proxyPassword='" + proxyPassword + '\'' +
                '}';
    }

}
