/*
 * Logs a session on to the CCC API and keeps the returned session id for later calls. There are
 * two ways to log on: a claim reference and last name posted as a JSON request, or a username and
 * password sent as basic auth. Either way, the id lands in a static field shared by every instance
 * of this class and its subclasses. Subclasses then attach that id to their own requests through
 * the header and URL helpers. A logon or setSSID must come before those helpers, since they throw
 * while no id is set. The action-callback variants report every failure through onFailure and
 * never throw to the caller.
 */
package com.belremex.sdk.android.auth;

import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.CCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.request.LogonClaimRequest;
import com.belremex.sdk.android.services.rest.response.SSIDResponse;
import com.belremex.sdk.android.services.rest.service.RESTService;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * This service wraps {@link RESTService} and provides methods that
 * authenticate the session which can be used by all subsequent service requests.
 */
public class CCCAPIAuthClientService extends RESTService
{
    //region Private Members

    protected final ENV env;

    /**
     * Built once in the constructor from the environment, so a later change to the environment's
     * URL settings does not reach an existing instance.
     */
    private final String LOGON_URL;
    private final String PASSWORD_LOGON_URL;

    //endregion Private Members

    //region Protected Members

    /**
     * The authenticated session identifier.
     */
    protected static String ssid;

    //endregion Protected Members

    //region Constructor

    /**
     * The constructor that requires an {@link ENV} be provided.
     * @param env
     */
    public CCCAPIAuthClientService(ENV env)
    {
        super(env.getContext());
        this.env = env;

        this.LOGON_URL = env.getURL(R.string.deployed_app_context_auth, R.string.dc_uri_logon);
        // Picked by environment name in getPwordAuthUrl, so an unlisted name leaves this as an
        // empty string.
        this.PASSWORD_LOGON_URL = getPwordAuthUrl(env);

        // A proxy is set only for a non-null, non-empty host. Credentials go with it only when a
        // username is set; otherwise the host and port are used alone.
        if (env.getProxyHost() != null && !"".equals(env.getProxyHost())) {
            if (env.getProxyUsername() != null)
                asyncHttpClient.setProxy(env.getProxyHost(), env.getProxyPort(), env.getProxyUsername(), env.getProxyPassword());
            else
                asyncHttpClient.setProxy(env.getProxyHost(), env.getProxyPort());
        }
    }

    //endregion Constructor

    //region DC Logon

    /**
     * This method calls the authentication logon endpoint using the claimRefId and lastName.
     * If a custom ins company code is used, then the setter should be used prior to calling this method.
     */
    public void logon(CCCAPIRequestCallback<SSIDResponse> callback) throws Exception
    {
        // Device-info headers are added on each logon call, before the request is built.
        HeaderUtils.addDeviceInfoHeaders(asyncHttpClient, context, log);

        LogonClaimRequest logonRequest = new LogonClaimRequest();
        // The claim reference and last name come from static ENV values, which onLogon(claimRefId,
        // lastName, ...) writes just before calling here.
        logonRequest.setClaimreferenceid(ENV.getClaimreferenceid());
        logonRequest.setLname(ENV.getLastName());
        logonRequest.setInsurancecompanycode(env.getINSURANCE_COMPANY_CODE());

        fill(logonRequest);

        // The outcome reaches the callback, which for onLogon is the typed wrapper that stores the
        // id.
        super.execute(logonRequest, LOGON_URL, callback);
    }

    /**
     * This method calls the authentication logon endpoint using the claimRefId and lastName.
     * @param claimRefId
     * @param lastName
     */
    public void onLogon(String claimRefId, String lastName, OnCCCAPIActionCallback callback)
    {
        // These are static ENV setters, so the values stay for every later logon, not just this
        // one.
        ENV.setClaimreferenceid(claimRefId);
        ENV.setLastName(lastName);
        onLogon(callback);
    }

    /**
     * This method calls the authentication logon endpoint using the claimRefId and lastName with a custom insCompCode.
     * @param claimRefId
     * @param lastName
     * @param insCompCode
     */
    public void onLogon(String claimRefId, String lastName, String insCompCode, OnCCCAPIActionCallback callback)
    {
        ENV.setClaimreferenceid(claimRefId);
        ENV.setLastName(lastName);
        // Unlike the two static values above, the company code is stored on this service's own
        // environment instance.
        env.setINSURANCE_COMPANY_CODE(insCompCode);
        onLogon(callback);
    }

    /**
     * This method calls the authentication logon endpoint using the claimRefId and lastName.
     * If a custom ins company code is used, then the setter should be used prior to calling this method.
     */
    public void onLogon(final OnCCCAPIActionCallback callback)
    {
        try
        {
            // The anonymous subclass in getSuccessTypeReference keeps the generic type at runtime,
            // so the response body can be read as an SSIDResponse.
            logon(new BaseCCCAPIRequestCallback<SSIDResponse>()
            {
                @Override
                public TypeReference<SSIDResponse> getSuccessTypeReference()
                {
                    return new TypeReference<SSIDResponse>(){};
                }

                @Override
                public void onSuccess(SSIDResponse sessionSSIDResponse)
                {
                    // If reading the SSID throws, the caller is told through callback.onFailure
                    // and callback.onSuccess does not run.
                    try
                    {
                        // The id is stored before callback.onSuccess, so the caller's success
                        // handler can already make authenticated calls.
                        ssid = sessionSSIDResponse.getSsid();
                    }
                    catch (RuntimeException e)
                    {
                        callback.onFailure(null, 500, e);
                        return;
                    }
                    callback.onSuccess();
                }

                @Override
                public void onFailure(RESTErrorResponse restErrorResponse, int statusCode, Throwable error)
                {
                    callback.onFailure(restErrorResponse, statusCode, error);
                }
            });
        }
        catch (Throwable t) {
            // Synchronous failures from logon, such as header building or sending, are reported
            // with status 500 and no REST error body.
            callback.onFailure(null, 500, t);
        }
    }

    /**
     * Throws before touching headers when no id is set. It then clears the client's headers, so
     * only the session token header is sent, under the name taken from resources.
     */
    protected void withAuthHeader() {
        validateSSID();

        asyncHttpClient.removeAllHeaders();
        asyncHttpClient.addHeader(context.getString(R.string.header_session_token_cccapi), ssid);
    }

    /**
     * Same guard and clearing as withAuthHeader, but the id goes under the literal header name
     * "ssid".
     */
    protected void withSSIDAuthHeader() {
        validateSSID();

        asyncHttpClient.removeAllHeaders();
        asyncHttpClient.addHeader("ssid", ssid);
    }

    /**
     * Adds a JSON content type and the application id and channel type headers, their names read
     * from resources, next to the session token.
     */
    protected void withAuthHeader(String applId, String channelType) {
        validateSSID();

        asyncHttpClient.removeAllHeaders();
        asyncHttpClient.addHeader("Content-Type", "application/json");
        asyncHttpClient.addHeader(context.getString(R.string.header_session_token_cccapi), ssid);
        asyncHttpClient.addHeader(context.getString(R.string.applId), applId);
        asyncHttpClient.addHeader(context.getString(R.string.channelType), channelType);
    }

    /**
     * Unlike the other header helpers, this one does not check for a session id. With a null
     * token, only the content type header is left.
     */
    protected void withSamlAuthHeader(String samlToken) {
        asyncHttpClient.removeAllHeaders();
        asyncHttpClient.addHeader("Content-Type", "application/json");
        if (samlToken != null)
            asyncHttpClient.addHeader("saml-token", samlToken);
    }

    private void fill(LogonClaimRequest logonRequest)
    {
        logonRequest.setInsurancecompanycode(env.getINSURANCE_COMPANY_CODE());
    }

    /**
     * Guard used by withAuthHeader, withSSIDAuthHeader and withSSID. It throws an unchecked
     * exception, so callers are not forced to handle it.
     */
    protected void validateSSID() {
        if (ssid == null)
            throw new RuntimeException("SSID not set! Please logon and set the session SSID.");
    }

    protected String withSSID(String restUrl) {
        validateSSID();

        if (restUrl.indexOf('?') != -1)
            restUrl += "&ssid=" + ssid;
        else
            restUrl += "/" + ssid;

        return restUrl;
    }

    /**
     * Sets the shared id without a logon, for example to restore a saved session. Passing null
     * makes isAuthenticated false and makes the guards throw.
     */
    public static void setSSID(String ssid) {
        CCCAPIAuthClientService.ssid = ssid;
    }

    public static String getSsid() {
        return ssid;
    }

    /**
     * Only checks that an id is held locally; nothing is asked of the server.
     */
    public static boolean isAuthenticated() {
        return ssid != null;
    }

    //endregion DC Logon

    public void drpMSOLogonUserPass(String username, String password, CCCAPIRequestCallback<MSOSessionResponse> callback) throws Exception
    {
        // The DRP variants add a requestSource header of "DRP" before the basic-auth logon. The
        // staff variant adds "QESTF" instead.
        addHeader("requestSource", "DRP");
        logonMSOUserPass(username, password, callback);
    }

    public void drpLogonUserPass(String username, String password, CCCAPIRequestCallback<SessionResponse> callback) throws Exception
    {
        addHeader("requestSource", "DRP");
        logonUserPass(username, password, callback);
    }

    public void drpLogonUserPass(String username, String password, final OnCCCAPIActionCallback callback)
    {
        addHeader("requestSource", "DRP");
        logonUserPass(username, password, callback);
    }

    public void staffLogonUserPass(String username, String password, final OnCCCAPIActionCallback callback) throws Exception
    {
        addHeader("requestSource", "QESTF");
        logonUserPass(username, password, callback);
    }

    public void logonMSOUserPass(String username, String password, final OnCCCAPIActionCallback callback)
    {
        try
        {
            // Passing the typed callback selects the overload below that sends the request.
            logonMSOUserPass(username, password, new BaseCCCAPIRequestCallback<MSOSessionResponse>()
            {
                @Override
                public TypeReference<MSOSessionResponse> getSuccessTypeReference()
                {
                    return new TypeReference<MSOSessionResponse>(){};
                }

                @Override
                public void onSuccess(MSOSessionResponse response)
                {
                    // Unlike onLogon, a throw from reading the id here is not turned into
                    // onFailure.
                    ssid = response.getSsid();
                    callback.onSuccess();
                }

                @Override
                public void onFailure(RESTErrorResponse restErrorResponse, int statusCode, Throwable error)
                {
                    callback.onFailure(restErrorResponse, statusCode, error);
                }
            });
        }
        catch (Exception e) {
            // Catches Exception, not Throwable as onLogon does, so errors escape to the caller.
            callback.onFailure(null, 500, e);
        }
    }

    public void logonUserPass(String username, String password, final OnCCCAPIActionCallback callback)
    {
        try
        {
            logonUserPass(username, password, new BaseCCCAPIRequestCallback<SessionResponse>()
            {
                @Override
                public TypeReference<SessionResponse> getSuccessTypeReference()
                {
                    return new TypeReference<SessionResponse>(){};
                }

                @Override
                public void onSuccess(SessionResponse response)
                {
                    ssid = response.getSsid();
                    callback.onSuccess();
                }

                @Override
                public void onFailure(RESTErrorResponse restErrorResponse, int statusCode, Throwable error)
                {
                    callback.onFailure(restErrorResponse, statusCode, error);
                }
            });
        }
        catch (Exception e) {
            callback.onFailure(null, 500, e);
        }
    }

    public void logonMSOUserPass(String username, String password, CCCAPIRequestCallback<MSOSessionResponse> callback) throws Exception
    {
        HeaderUtils.addDeviceInfoHeaders(asyncHttpClient, context, log);

        // The username and password go as basic auth on the shared HTTP client; the request body
        // is null.
        asyncHttpClient.setBasicAuth(username, password);

        // Sends to the environment-chosen login URL. The plain user/pass overload below differs
        // only in its response type.
        super.execute(null, PASSWORD_LOGON_URL, callback);
    }

    public void logonUserPass(String username, String password, CCCAPIRequestCallback<SessionResponse> callback) throws Exception
    {
        HeaderUtils.addDeviceInfoHeaders(asyncHttpClient, context, log);

        asyncHttpClient.setBasicAuth(username, password);

        super.execute(null, PASSWORD_LOGON_URL, callback);
    }

    /**
     * Switching on a null environment name throws a NullPointerException. Any name other than the
     * four listed returns an empty URL.
     */
    private String getPwordAuthUrl(ENV env) {
        switch (env.getENV_NAME()) {
            case "PROD":
                return "https://services.portal.example/basic/services/auth/v2/login";
            case "INT":
                return "https://services-int.portal.example/basic/services/auth/v2/login";
            case "CT":
                return "https://services-ct.portal.example/basic/services/auth/v2/login";
            case "QA":
                return "https://services-qa.portal.example/basic/services/auth/v2/login";
        }

        return "";
    }
}
