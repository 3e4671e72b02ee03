/*
 * Signs a user in, either on a claim (claim reference and last name) or, in salvor mode, as staff
 * (user name and password), then goes to the next screen, passing through biometric onboarding
 * where that is shown. A claim login runs openSession: a logon followed by a chain of requests for
 * claim info, contact info and config. Each Step starts the next request from its own success
 * callback, so the completion fires once, either after the config is stored or at the first
 * failure. A staff login goes through the registered auth handler when there is one, else the
 * staff logon. nextScreen is both the destination and the mode switch that login() checks.
 */
package com.belremex.qebase.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.belremex.developer.servicesclaimcontact.ClaimContactService;
import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.helper.KeyHelper;
import com.belremex.qebase.helper.RestErrorUtils;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.userhistory.UserInfoHistory;
import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.adjuster.ContactInfoResponse;
import com.belremex.sdk.android.common.biometrics.BiometricOnboardingFragment;
import com.belremex.sdk.android.common.biometrics.BiometricsHelper;
import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.helper.MessageAndTitle;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.domain.claiminfo.ClaimConfigResponse;
import com.belremex.sdk.android.domain.claiminfo.ClaimInfoResponse;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.uiquickvaluation.activity.EnterSalvageYardActivity;
import com.belremex.sdk.android.uiquickvaluation.util.QV_MODE;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

/**
 * The login screen: the claim reference and the owner's last name open a session on the claim.
 * No biometric prompt here: the user proves who they are by logging on.
 */
public class LoginActivity extends LogSupportActivity implements BiometricOnboardingFragment.BiometricOnboardingFragmentCallback {

    private EditText claimRefEditText;
    private EditText lastNameEditText;
    private Button loginButton;
    private ProgressBar loginProgress;
    /**
     * The first screen after a login: the claim flow's, or the salvage yard's in salvor mode.
     */
    private Class<?> nextScreen = POIActivity.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        claimRefEditText = findViewById(R.id.claimRefEditText);
        lastNameEditText = findViewById(R.id.lastNameEditText);
        loginProgress = findViewById(R.id.loginProgress);
        loginButton = findViewById(R.id.loginButton);
        // Prefilled from a saved video-chat link before the salvor setup changes hints and input
        // types.
        fillFromVideoChatLink();
        if (QV_MODE.get(this) == QV_MODE.SALVOR) {
            // A salvor signs in as staff: the two fields take the user name and password.
            claimRefEditText.setHint(R.string.login_user_name_hint);
            lastNameEditText.setHint(R.string.login_password_hint);
            // The second field becomes a masked password field.
            lastNameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // nextScreen doubles as the flag that login() reads to choose the staff sign-in.
            nextScreen = EnterSalvageYardActivity.class;
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * A video-chat link names the claim: its fields are filled in, and locked where the app says so.
     */
    private void fillFromVideoChatLink() {
        String claimRef = Utility.getSavedDeepLinkClaim(this);
        if (claimRef != null) {
            claimRefEditText.setText(claimRef);
            lastNameEditText.setText(Utility.getSavedDeepLinkLastName(this));
            // When lockLoginFields is true, both fields are disabled, so the linked claim cannot
            // be edited.
            claimRefEditText.setEnabled(!ConfigLookup.lockLoginFields(this));
            lastNameEditText.setEnabled(!ConfigLookup.lockLoginFields(this));
        }
    }

    @Override
    protected boolean biometricAuthEnabled() {
        return false;
    }

    /**
     * Refuses an empty field, else logs on and opens the session.
     */
    private void login() {
        // Input is trimmed, so a field holding only spaces counts as empty.
        final String claimRef = claimRefEditText.getText().toString().trim();
        final String lastName = lastNameEditText.getText().toString().trim();
        // Only the first empty field gets an error; the claim reference is checked first.
        if (claimRef.isEmpty()) {
            claimRefEditText.setError(getString(R.string.login_claim_ref_required));
            return;
        }
        if (lastName.isEmpty()) {
            lastNameEditText.setError(getString(R.string.login_last_name_required));
            return;
        }
        // The button stays disabled until a callback calls showProgress(false), so a second login
        // cannot start while a request is running.
        showProgress(true);
        if (nextScreen == EnterSalvageYardActivity.class) {
            staffLogin(claimRef, lastName);
            return;
        }
        openSession(this, claimRef, lastName, new OnHandlerCompletion<Void, RESTErrorResponse>() {
            @Override
            public void onSuccess(Void result) {
                showProgress(false);
                // Only a claim login is saved to the user history; the staff path does not store
                // it.
                Utility.storeLoggedUserInfo(getApplicationContext(), new UserInfoHistory(claimRef, lastName));
                loggedIn();
            }

            @Override
            public void onFailure(RESTErrorResponse error) {
                showProgress(false);
                MessageHelper.showPopupError(LoginActivity.this, RestErrorUtils.getPopupErrorContent(LoginActivity.this, error));
            }
        });
    }

    /**
     * Staff sign-in: through the registered cloud sign-in where the app has one, else the staff logon.
     */
    private void staffLogin(String user, String password) {
        // One completion serves both staff paths; failures are reported as a plain message under a
        // fixed title.
        final OnHandlerCompletion<Void, String> done = new OnHandlerCompletion<Void, String>() {
            @Override
            public void onSuccess(Void result) {
                showProgress(false);
                loggedIn();
            }

            @Override
            public void onFailure(String message) {
                showProgress(false);
                MessageHelper.showPopupError(LoginActivity.this, new MessageAndTitle(getString(R.string.unable_to_complete_request_title), message));
            }
        };
        // The handler is expected to call done itself; the staff logon below is skipped.
        if (SDKConfigurator.getAuthHandler() != null) {
            SDKConfigurator.getAuthHandler().logon(this, user, password, done);
            return;
        }
        try {
            // A throw from building the service or starting the request is caught below and shown
            // through done with the exception's message.
            new CCCAPIAuthClientService(ENVFactory.getInstance(getApplicationContext()).getSHARED_ENV()).staffLogonUserPass(user, password, new OnCCCAPIActionCallback() {
                @Override
                public void onSuccess() {
                    done.onSuccess(null);
                }

                @Override
                public void onFailure(RESTErrorResponse error, int statusCode, Throwable t) {
                    // The REST error is turned into popup content and only its message is passed
                    // on, because done takes a String.
                    done.onFailure(RestErrorUtils.getPopupErrorContent(LoginActivity.this, error).getMessage());
                }
            });
        } catch (Exception e) {
            done.onFailure(e.getMessage());
        }
    }

    /**
     * After a manual login: no biometric prompt until the user is idle; the biometric onboarding on
     * the first login where nothing is enrolled, else on to the next screen.
     */
    private void loggedIn() {
        // The biometric helper learns of the manual login before onboarding is considered.
        BiometricsHelper.getInstance(this).userManualLogin();
        // When onboarding is shown, it returns true and the fragment later calls onFinished
        // through the callback interface; otherwise the user goes straight on.
        if (!BiometricOnboardingFragment.showAfterFirstLogin(this, R.id.login_onboarding_container)) {
            onFinished();
        }
    }

    @Override
    public void onFinished() {
        // The login screen is finished, so Back does not return to it.
        startActivity(new Intent(this, nextScreen));
        finish();
    }

    private void showProgress(boolean show) {
        loginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        loginButton.setEnabled(!show);
    }

    /**
     * Logs on to the claim in the shared environment and keeps what the screens read of it: the
     * claim reference and last name (preferences, through which the launcher finds the session
     * again), the claim's keys, its info and contact info (SDKConfigurator) and its feature flags
     * (preferences, per claim, where ConfigLookup reads them).
     */
    static void openSession(final Context context, final String claimRef, final String lastName,
                            final OnHandlerCompletion<Void, RESTErrorResponse> completion) {
        // Static and package-private so other screens of the package can reopen a session from any
        // Context; it uses the same shared environment as the staff logon.
        final ClaimContactService service = new ClaimContactService(ENVFactory.getInstance(context.getApplicationContext()).getSHARED_ENV());
        final SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.shared_pref_key), Context.MODE_PRIVATE);
        service.onLogon(claimRef, lastName, new OnCCCAPIActionCallback() {
            @Override
            public void onSuccess() {
                // The claim reference and last name are saved as soon as the logon succeeds, so
                // they remain even if a later request in the chain fails.
                prefs.edit().putString(context.getString(R.string.shared_pref_claim_ref_key), claimRef)
                        .putString(context.getString(R.string.shared_pref_last_name_key), lastName).apply();
                // The claim's keys are set up before the first follow-up request.
                KeyHelper.setupKeys(claimRef, context);
                try {
                    // Each next() runs inside the previous success callback, which fixes the
                    // order: claim info, then contact, then config.
                    service.getClaimInfo(new Step<ClaimInfoResponse>(completion, new TypeReference<ClaimInfoResponse>() {}) {
                        @Override
                        void next(ClaimInfoResponse claimInfo) throws Exception {
                            SDKConfigurator.setClaimInfoResponse(claimInfo);
                            service.getClaimContact(new Step<ContactInfoResponse>(completion, new TypeReference<ContactInfoResponse>() {}) {
                                @Override
                                void next(ContactInfoResponse contactInfo) throws Exception {
                                    SDKConfigurator.setContactInfoResponse(contactInfo);
                                    service.getClaimConfig(new Step<ClaimConfigResponse>(completion, new TypeReference<ClaimConfigResponse>() {}) {
                                        @Override
                                        void next(ClaimConfigResponse config) {
                                            SharedPreferences.Editor editor = prefs.edit();
                                            // Each flag is stored under its key plus the claim
                                            // reference; for example, flag "chat" on claim "AB12"
                                            // is stored as "chatAB12", so flags of different
                                            // claims do not overwrite each other.
                                            for (Map.Entry<String, String> flag : config.getConfigs().entrySet()) {
                                                editor.putString(flag.getKey() + claimRef, flag.getValue());
                                            }
                                            editor.apply();
                                            // Success is reported only here, after all three
                                            // answers are stored.
                                            completion.onSuccess(null);
                                        }
                                    });
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    // A throw while starting the first request ends the session with a null error.
                    completion.onFailure(null);
                }
            }

            @Override
            public void onFailure(RESTErrorResponse error, int statusCode, Throwable t) {
                // A logon failure passes the REST error on unchanged, and no follow-up request is
                // made.
                completion.onFailure(error);
            }
        });
    }

    /**
     * One request of the session's chain: its answer goes on to the next request, a failure ends
     * the chain.
     */
    private abstract static class Step<T> extends BaseCCCAPIRequestCallback<T> {
        /**
         * The same completion is shared by every step, so whichever step ends the chain reports to
         * it.
         */
        private final OnHandlerCompletion<Void, RESTErrorResponse> completion;
        /**
         * Tells the base callback which type to parse the success answer into.
         */
        private final TypeReference<T> type;

        Step(OnHandlerCompletion<Void, RESTErrorResponse> completion, TypeReference<T> type) {
            this.completion = completion;
            this.type = type;
        }

        abstract void next(T result) throws Exception;

        @Override
        public TypeReference<T> getSuccessTypeReference() {
            return type;
        }

        @Override
        public void onSuccess(T result) {
            // An exception in next(), such as one from starting the next request, ends the chain
            // with a null error.
            try {
                next(result);
            } catch (Exception e) {
                completion.onFailure(null);
            }
        }

        @Override
        public void onFailure(RESTErrorResponse error, int statusCode, Throwable t) {
            // A failed request ends the chain, and the later steps are never created.
            completion.onFailure(error);
        }
    }
}
