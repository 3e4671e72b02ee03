/*
 * Signs a user in with Okta in one of two ways and tracks the resulting session. The browser way
 * opens the Okta sign-in page through a web client, and the outcome arrives at the callback set
 * with registerBrowserCallback. The native way checks a username and password with the authn SDK,
 * then exchanges the session token it gets for OIDC tokens through a second, non-browser client.
 * sessionClient points at the session of whichever client last authorized. The session check,
 * token refresh, clear and revoke calls all act on it. A single instance is kept, created by
 * getInstance.
 */
package com.belremex.sdk.android.auth;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.belremex.sdk.android.auth.callback.CloudAuthCallback;
import com.belremex.sdk.android.auth.callback.CloudAuthNativeCallback;
import com.belremex.sdk.android.domain.appconfig.cloudauth.CloudAuthConfig;
import com.belremex.sdk.android.services.callback.ServiceRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.service.RESTService;
import com.okta.authn.sdk.AuthenticationStateHandlerAdapter;
import com.okta.authn.sdk.client.AuthenticationClient;
import com.okta.authn.sdk.client.AuthenticationClients;
import com.okta.authn.sdk.resource.AuthenticationResponse;
import com.okta.oidc.AuthenticationPayload;
import com.okta.oidc.AuthorizationStatus;
import com.okta.oidc.OIDCConfig;
import com.okta.oidc.Okta;
import com.okta.oidc.RequestCallback;
import com.okta.oidc.ResultCallback;
import com.okta.oidc.Tokens;
import com.okta.oidc.clients.AuthClient;
import com.okta.oidc.clients.sessions.SessionClient;
import com.okta.oidc.clients.web.WebAuthClient;
import com.okta.oidc.results.Result;
import com.okta.oidc.storage.security.DefaultEncryptionManager;
import com.okta.oidc.storage.security.EncryptionManager;
import com.okta.oidc.util.AuthorizationException;

import java.lang.reflect.Proxy;

/**
 * This service helps provide the methods to authenticate with Okta
 */
public class CloudAuthClientService extends RESTService
{
    /**
     * The current instance of the service
     */
    private static CloudAuthClientService instance;

    /**
     * The authentication client for SDK
     */
    protected AuthenticationClient authenticationClient;

    private static final String TAG = "CloudAuthClientService";
    /**
     * Guards creation of the single instance in getInstance.
     */
    private static Object lock = new Object();
    private SessionClient sessionClient;

    // Here are the Browser auth components
    private WebAuthClient webAuthClient;

   // Here are the Native auth components
    private int nativeConfigResource;
    private AuthClient nativeAuthClient;

    // Custom Okta Encryption Manager
    private static volatile EncryptionManager mEncryptionManager;

    // The AuthenticationPayload used for the last browser sign-in
    public AuthenticationPayload mPayload;

    /**
     * Set once in the constructor. The translation service URL is built without a version segment.
     */
    protected final ENV env;
    private final String TRANSLATION_SERVICE_URL;
    /**
     * Only the first call's environment and configs are used. Later calls return that same
     * instance and ignore their arguments.
     */
    public static CloudAuthClientService getInstance(ENV env, CloudAuthConfig cloudAuthConfig, CloudAuthConfig nativeAuthConfig) {
        synchronized (lock) {
            if (instance == null) {
                instance = new CloudAuthClientService(env, cloudAuthConfig, nativeAuthConfig);
            }
            return instance;
        }
    }

    private CloudAuthClientService(ENV env, CloudAuthConfig cloudAuthConfig, CloudAuthConfig nativeAuthConfig) {
        super(env.getContext());
        this.env = env;

        this.TRANSLATION_SERVICE_URL = env.getURLNoVersion(R.string.deployed_app_context_cloud_auth, R.string.cloud_auth_translation_service);

        // Configuration for browser sign-in
        OIDCConfig browserConfig = new OIDCConfig.Builder()
                .clientId(cloudAuthConfig.getClientId())
                .redirectUri(cloudAuthConfig.getRedirectURI())
                .endSessionRedirectUri(cloudAuthConfig.getEndSessionRedirectURI())
                .scopes(cloudAuthConfig.getScopes())
                .discoveryUri(cloudAuthConfig.getDiscoveryURI())
                .create();

        // WITHOUT CUSTOM ENCRYPTION MANAGER
        webAuthClient = new Okta.WebAuthBuilder()
                .withConfig(browserConfig)
                .withContext(env.getContext())
                .browserMatchAll(true)
                .withEncryptionManager(new DefaultEncryptionManager(env.getContext()))  // NO CUSTOM ENCRYPTION MANAGER
                .setRequireHardwareBackedKeyStore(false)
                .create();

        // Session checks, refresh, clear and revoke act on the session of the client that last
        // signed in, which is the browser client's session until a native sign-in succeeds.
        sessionClient = webAuthClient.getSessionClient();

        // Configuration for native sign-in, which exchanges the authn session token
        OIDCConfig nativeConfig = new OIDCConfig.Builder()
                .clientId(nativeAuthConfig.getClientId())
                .redirectUri(nativeAuthConfig.getRedirectURI())
                .endSessionRedirectUri(nativeAuthConfig.getEndSessionRedirectURI())
                .scopes(nativeAuthConfig.getScopes())
                .discoveryUri(nativeAuthConfig.getDiscoveryURI())
                .create();
        // This client signs in with a session token, not a browser, and uses its own client
        // configuration.
        nativeAuthClient = new Okta.AuthBuilder()
                .withConfig(nativeConfig)
                .withContext(env.getContext())
                .withEncryptionManager(new DefaultEncryptionManager(env.getContext()))
                .setRequireHardwareBackedKeyStore(false)
                .create();

    }

    // BROWSER: LOGIN (BROWSER)
    private void browserLogon(Activity activity, AuthenticationPayload mPayload){
        // Starts the Okta sign-in in a browser. The result comes back through the callback
        // registered on webAuthClient, not through a return value.
        webAuthClient.signIn(activity, mPayload);
    }

    public void onBrowserLogon(Activity activity) {
        // A new, empty payload is built and kept in mPayload on each browser logon.
        mPayload = new AuthenticationPayload.Builder()
                .build();
        browserLogon(activity, mPayload);
    }

    // NATIVE: LOGIN (NATIVE)
    public void onNativeLogon(final Context context, final String authEmail, String authPass, final CloudAuthNativeCallback callback) {
        // Synchronous failures, a wrong password or a null one included, reach the callback's
        // onError.
        try {
            nativeLogon(context, authEmail, authPass, callback);
        } catch (Exception e) {
            Log.e(TAG, "onNativeLogon: ",  e);
            callback.onError(e.getMessage());
        }

    }

    /**
     * Builds a fresh authn client on every call and keeps it in authenticationClient.
     */
    private void nativeLogon(final Context context, String username, String password, final CloudAuthNativeCallback callback) throws Exception {

        // (((INT)))
        authenticationClient = AuthenticationClients.builder()
                .setOrgUrl(resolve("https://auth-int.vendor.example"))
                .build();

        // States other than unknown, locked out and success are left to the adapter's own handlers
        // and are not forwarded to the callback.
        authenticationClient.authenticate(username, password.toCharArray(), null, new AuthenticationStateHandlerAdapter() {
            @Override
            public void handleUnknown(AuthenticationResponse unknownResponse) {
                CloudAuthResponse response = asCloudAuthResponse(unknownResponse);
                callback.handleUnknown(response);
            }

            @Override
            public void handleLockedOut(AuthenticationResponse lockedOutResponse) {
                CloudAuthResponse response = asCloudAuthResponse(lockedOutResponse);
                callback.handleLockedOut(response);
            }

            @Override
            public void handleSuccess(AuthenticationResponse successResponse) {

                // On success the short-lived session token is handed to the native OIDC client to
                // obtain tokens.
                String sessionToken = successResponse.getSessionToken();
                authenticateViaOktaAndroidSDK(context, sessionToken, callback);
            }
        });
    }

    /**
     * The SDK's response seen as the app's own type: every call goes to the SDK's response.
     */
    private static CloudAuthResponse asCloudAuthResponse(final AuthenticationResponse response) {
        // This works because CloudAuthResponse declares no methods of its own, so each method
        // called on the proxy is an AuthenticationResponse method that can be invoked on the
        // wrapped response.
        return (CloudAuthResponse) Proxy.newProxyInstance(CloudAuthResponse.class.getClassLoader(),
                new Class<?>[]{CloudAuthResponse.class}, (proxy, method, args) -> method.invoke(response, args));
    }

    private void authenticateViaOktaAndroidSDK(Context context, String sessionToken, final CloudAuthNativeCallback callback) {
        // Signs in with the session token and no extra payload.
        nativeAuthClient.signIn(sessionToken, null, new RequestCallback<Result, AuthorizationException>() {
            @Override
            public void onSuccess(Result result) {
                AuthorizationStatus status = result.getStatus();
                if (status == AuthorizationStatus.AUTHORIZED) {
                    // Only an authorized result moves session handling to the native client; the
                    // other outcomes leave sessionClient as it was. A status other than the four
                    // checked calls nothing on the callback.
                    sessionClient = nativeAuthClient.getSessionClient();
                    callback.onAuthorized();
                } else if (status == AuthorizationStatus.SIGNED_OUT) {
                    callback.onSignedOut();
                } else if (status == AuthorizationStatus.CANCELED) {
                    callback.onCanceled();
                } else if (status == AuthorizationStatus.ERROR) {
                    callback.onError("An error occurred during authorization.");
                }
            }

            @Override
            public void onError(String error, AuthorizationException exception) {

                callback.onError(error);
            }
        });
    }

    // IS SESSION AUTHENTICATED
    public boolean isSessionAuthenticated() {
        // Reports on whichever client's session sessionClient points to at the moment.
        return sessionClient.isAuthenticated();
    }

    // REGISTER BROWSER CALLBACK
    public void registerBrowserCallback(Activity activity, final CloudAuthCallback authCallback) {

        ResultCallback callback = new ResultCallback<AuthorizationStatus, AuthorizationException>() {
            @Override
            public void onSuccess(AuthorizationStatus status) {

                if (status == AuthorizationStatus.AUTHORIZED) {
                    // Moves session handling back to the browser client after a browser sign-in,
                    // even if a native sign-in happened earlier.
                    sessionClient = webAuthClient.getSessionClient();
                    authCallback.onAuthorized();
                } else if (status == AuthorizationStatus.SIGNED_OUT) {
                    authCallback.onSignedOut();
                } else if (status == AuthorizationStatus.CANCELED) {
                    authCallback.onCanceled();
                } else if (status == AuthorizationStatus.ERROR) {
                    authCallback.onError("An error occurred");
                }
            }

            @Override
            public void onCancel() {
                authCallback.onCanceled();
            }

            @Override
            public void onError(String msg, AuthorizationException error) {
                Log.d(TAG, "onError() called with: msg = [" + msg + "], exception = [" + error + "]");

                // The exception's message is passed on when it is non-empty, otherwise a generic
                // message.
                if (error != null && error.getMessage() != null && !error.getMessage().isEmpty()) {
                    authCallback.onError(error.getMessage());
                }else {
                    authCallback.onError("An error occurred during cloud authorization.");
                }
            }
        };
        // Must be registered with the activity that will receive the browser result, or
        // onBrowserLogon's outcome reaches no callback.
        webAuthClient.registerCallback(callback, activity);
    }

    // REFRESH ACCESS TOKEN
    public void refreshSessionToken(final ServiceRequestCallback<Tokens, String> tokenRefreshCallback) {

        // Refreshes the tokens of the current session client and passes the new Tokens to the
        // caller.
        sessionClient.refreshToken(new RequestCallback<Tokens, AuthorizationException>() {
            @Override
            public void onSuccess(Tokens result) {
                tokenRefreshCallback.onSuccess(result);
                Log.d(TAG, "onSuccess() called");
            }

            @Override
            public void onError(String error, AuthorizationException exception) {

                Log.d(TAG, "onError() called with: error = [" + error + "], exception = [" + exception.getMessage() + "]");
                // The exception's code field is handed to the caller as the failure status code.
                tokenRefreshCallback.onFailure(exception.getMessage(), exception.code, exception.getCause());
            }
        });
    }

    // CLEAR SESSION
    public void clearSession() {

        // Clears the stored session of the current session client only. It does not sign out of
        // the browser session.
        sessionClient.clear();
    }

    // SIGN OUT BROWSER USER
    public void signOut(Activity activity) {

        // Always acts on the browser client, whichever client holds the current session.
        webAuthClient.signOutOfOkta(activity);
    }

    public SessionClient getSessionClient() {

        return sessionClient;
    }

    // REVOKE TOKENS
    public void revokeTokens(String token) {
        // The outcome is only logged; the caller is never told whether revocation succeeded.
        RequestCallback callback = new RequestCallback<Boolean, AuthorizationException>() {
            @Override
            public void onSuccess(Boolean result) {
                Log.d(TAG, "onSuccess: TOKENS revoked");
            }

            @Override
            public void onError(String error, AuthorizationException exception) {
                Log.d(TAG, "onSuccess: TOKENS NOT REVOKED" + error);
            }
        };
        sessionClient.revokeToken(token, callback);
    }
}
