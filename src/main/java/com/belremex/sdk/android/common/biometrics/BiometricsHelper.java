/*
 * Singleton that checks the device's biometric or credential state and runs a BiometricPrompt to
 * re-authenticate after idle time. Its state is static and shared by every activity: the last
 * interaction time, the timeout, whether a prompt is in progress, and the prompt settings built on
 * the first getInstance call. validate is the entry point from activities: once more than the
 * timeout has passed since the previous call it runs authenticate, which prompts, sends the user
 * to enrollment, or shows a retry dialog. Results reach the activity through BiometricsCallback,
 * while deviceBiometricsEnabled and enrollBiometrics serve the onboarding screen.
 */
package com.belremex.sdk.android.common.biometrics;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import com.belremex.sdk.android.common.R;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;

public class BiometricsHelper {
    private static BiometricsHelper instance;
    private static final String TAG = "BiometricsHelper";
    private static final SDKLogger log = SDKLoggerFactory.getLogger();
    /**
     * Weak and strong biometrics plus the device PIN, pattern or password; the same mask is used
     * for capability checks, the prompt and the enrollment intent.
     */
    private static final int allowedAuthenticators = BiometricManager.Authenticators.BIOMETRIC_WEAK
            | BiometricManager.Authenticators.BIOMETRIC_STRONG
            | BiometricManager.Authenticators.DEVICE_CREDENTIAL;
    /**
     * Default of 30,000 ms, replaced by the resource value times 1000 when the first instance is
     * made.
     */
    private static long TIMEOUT_INTERVAL_MILLIS = 30 * 1000;
    /**
     * Starts at 0, so the first validate call finds a gap larger than any timeout and prompts.
     */
    private static long lastUserInteraction;
    /**
     * True while a prompt is on screen, which keeps authenticate from opening a second prompt over
     * it.
     */
    private static boolean resolvingBiometrics;
    /**
     * Not changed in this class, so here the prompt gate depends on resolvingBiometrics alone.
     */
    private static boolean appResumeAuthEnabled = true;
    private static BiometricPrompt.PromptInfo promptInfo;
    public static final int REQUEST_BIOMETRIC = 444;

    protected static boolean appResumeAuthEnabled() {
        return appResumeAuthEnabled;
    }

    /**
     * The timeout is read only on the first call and the prompt info only while it is null, so
     * later Contexts change neither; a resource value of 60, for example, gives a 60,000 ms
     * timeout.
     */
    public static BiometricsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BiometricsHelper();
            TIMEOUT_INTERVAL_MILLIS = context.getResources().getInteger(R.integer.biometric_timeout_seconds) * 1000;
        }
        if (promptInfo == null) {
            String title = context.getResources().getString(R.string.biometric_prompt_title);
            String message = context.getResources().getString(R.string.biometric_prompt_message);
            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(title)
                    .setSubtitle(message)
                    .setAllowedAuthenticators(allowedAuthenticators)
                    .build();
        }
        return instance;
    }

    @UiThread
    public void authenticate(final FragmentActivity activity) {
        // The whole check is skipped while another prompt is resolving, so a burst of calls shows
        // a single prompt.
        boolean promptbiometrics = appResumeAuthEnabled() && !resolvingBiometrics;
        log.d(TAG, "resolvingBiometrics: " + resolvingBiometrics);
        log.d(TAG, "appResumeAuthEnabled(): " + appResumeAuthEnabled());
        log.d(TAG, "promptbiometrics: " + promptbiometrics);
        log.d(TAG, "appResumeAuthEnabled() && !resolvingBiometrics: " + (appResumeAuthEnabled() && !resolvingBiometrics));
        if (promptbiometrics) {
            int checkResult = BiometricManager.from(activity).canAuthenticate(allowedAuthenticators);
            switch (checkResult) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    log.d(TAG, "App can authenticate using biometrics.");
                    // Set before the prompt is shown; the callback clears it on error or success.
                    setResolvingBiometrics(true);
                    getBiometricPrompt(activity).authenticate(promptInfo);
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    log.e(TAG, "No biometric features available on this device.");
                    // Missing, busy or unsupported hardware leads to the retry dialog, whose retry
                    // button runs this method again.
                    handleBiometricFailure(activity);
                    break;
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    log.e(TAG, "Biometric features are currently unavailable.");
                    handleBiometricFailure(activity);
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    log.d(TAG, "android.os.Build.VERSION.SDK_INT: " + android.os.Build.VERSION.SDK_INT);
                    // From API 30 the system enrollment screen opens with the allowed
                    // authenticators; older versions get a dialog pointing to security settings.
                    // In both cases the flag is cleared since no prompt is open.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                        log.i(TAG, "onCreate: starting biometric activity");
                        final Intent enrollIntent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
                        enrollIntent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                                allowedAuthenticators);
                        setResolvingBiometrics(false);
                        activity.startActivityForResult(enrollIntent, REQUEST_BIOMETRIC);
                    } else {
                        log.i(TAG, "Android version too old");
                        setResolvingBiometrics(false);
                        showAuthSetupPrompt(activity);
                    }
                    break;
                case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                    log.i(TAG, "Biometric unsupported");
                    handleBiometricFailure(activity);
                    break;
                // Any other code, such as an unknown status or a required security update, clears
                // the flag and does nothing more.
                default:
                    log.d(TAG, "canAuthenticate: " + checkResult);
                    setResolvingBiometrics(false);
            }
        }
    }

    /**
     * A new BiometricPrompt is built on each call and bound to the activity; without an executor
     * argument its callbacks run on the main thread.
     */
    private BiometricPrompt getBiometricPrompt(final FragmentActivity activity) {
        return new BiometricPrompt(activity, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                log.d(TAG, "onAuthenticationError() called with: errorCode = [" + errorCode + "], errString = [" + errString + "]");
                super.onAuthenticationError(errorCode, errString);
                // Cancel, lockout and other errors clear the flag and offer the retry dialog.
                setResolvingBiometrics(false);
                handleBiometricFailure(activity);
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                log.d(TAG, "onAuthenticationSucceeded() called with: result = [" + result + "]");
                super.onAuthenticationSucceeded(result);
                setResolvingBiometrics(false);
                // Success is reported only to activities that implement BiometricsCallback.
                if (activity instanceof BiometricsHelper.BiometricsCallback) {
                    ((BiometricsCallback) activity).onBiometricAuthSuccess();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                log.d(TAG, "onAuthenticationFailed() called");
                super.onAuthenticationFailed();
            }
        });
    }

    /**
     * Returns true when authentication can run now, false when nothing is enrolled so enrollment
     * can be offered, and throws for every other state, including unknown codes.
     */
    public boolean deviceBiometricsEnabled(FragmentActivity activity) throws BiometricsUnavailableException {
        log.d(TAG, "deviceBiometricsEnabled() called with: activity = [" + activity + "]");
        int checkResult = BiometricManager.from(activity).canAuthenticate(allowedAuthenticators);
        switch (checkResult) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                log.d(TAG, "deviceBiometricsEnabled: App can authenticate using biometrics.");
                return true;

            case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                throw new BiometricsUnavailableException("BiometricManager.BIOMETRIC_STATUS_UNKNOWN");

            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                throw new BiometricsUnavailableException("BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE");

            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                throw new BiometricsUnavailableException("BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE");

            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                log.d(TAG, "BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED");
                return false;

            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                throw new BiometricsUnavailableException("BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED");

            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                throw new BiometricsUnavailableException("BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED");

            default:
                throw new BiometricsUnavailableException("canAuthenticate returned unexpected code: " + checkResult);
        }

    }

    /**
     * From API 30 it opens biometric enrollment, otherwise the general security settings, both
     * with REQUEST_BIOMETRIC so the activity can recognise the result.
     */
    public void enrollBiometrics(final FragmentActivity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            log.i(TAG, "onCreate: starting biometric activity");
            final Intent enrollIntent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
            enrollIntent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                    allowedAuthenticators);
            setResolvingBiometrics(false);
            activity.startActivityForResult(enrollIntent, REQUEST_BIOMETRIC);
        } else {
            log.i(TAG, "Android version too old");
            setResolvingBiometrics(false);
            activity.startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), REQUEST_BIOMETRIC);
        }
    }

    protected void updateUserInteractionTimestamp() {
        BiometricsHelper.lastUserInteraction = System.currentTimeMillis();
    }

    /**
     * Calling this may not be necessary if you always update the timestamp on onResume().
     * lastUserInteraction is initialized to 0, so you don't technically need this unless
     * you want the auth to occur in the same request as the normal login request.
     */
    public void userManualLogin() {
        updateUserInteractionTimestamp();
    }

    /**
     * Treats each call as an interaction: when the gap since the previous call exceeds the timeout
     * it prompts, and in every case it stores the current time. With a 30,000 ms timeout, a call
     * 35,000 ms after the previous one prompts, while a call 5,000 ms after that does not.
     */
    public void validate(final FragmentActivity activity) {
        log.d(TAG, "promptBiometricOnTimer() called with: activity = [" + activity + "]");
        long currentTime = System.currentTimeMillis();
        log.d(TAG, "(currentTime - lastUserInteraction) > TIMEOUT_INTERVAL_MILLIS: " + ((currentTime - lastUserInteraction) > TIMEOUT_INTERVAL_MILLIS));
        // The comparison is strictly greater, so a gap of exactly the timeout does not prompt.
        if ((currentTime - lastUserInteraction) > TIMEOUT_INTERVAL_MILLIS) {
            lastUserInteraction = currentTime;
            authenticate(activity);
        }
        lastUserInteraction = currentTime;
    }

    /**
     * Not cancelable, so the user must pick retry, which calls authenticate again, or give up,
     * which reports the failure to the activity; LogSupportActivity then hands it to the logout
     * handler.
     */
    protected void handleBiometricFailure(final FragmentActivity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.biometric_auth_fail_retry_title)
                .setMessage(R.string.biometric_auth_fail_retry_msg)
                .setPositiveButton(R.string.biometric_auth_fail_retry_positive_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        authenticate(activity);
                    }
                })
                .setNegativeButton(R.string.biometric_auth_fail_retry_negative_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((BiometricsCallback) activity).onBiometricAuthFailure();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Shown on devices below API 30 with nothing enrolled; declining only closes the dialog, and
     * the next validate after the timeout asks again.
     */
    private void showAuthSetupPrompt(final FragmentActivity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.biometric_auth_setup_title)
                .setMessage(R.string.biometric_auth_setup_message)
                .setPositiveButton(R.string.biometric_auth_setup_positive_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                        activity.startActivityForResult(intent, REQUEST_BIOMETRIC);
                    }
                })
                .setNegativeButton(R.string.biometric_auth_setup_negative_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Writes the shared static flag, so its value is seen by every activity that uses the helper.
     */
    private void setResolvingBiometrics(boolean resolvingBiometrics) {
        log.d(TAG, "setResolvingBiometrics() called with: resolvingBiometrics = [" + resolvingBiometrics + "]");
        BiometricsHelper.resolvingBiometrics = resolvingBiometrics;
    }

    public interface BiometricsCallback {
        void onBiometricAuthSuccess();

        void onBiometricAuthFailure();
    }

    /**
     * Checked exception thrown by deviceBiometricsEnabled, carrying the name of the
     * BiometricManager state or the unexpected code.
     */
    public static class BiometricsUnavailableException extends Exception {
        public BiometricsUnavailableException(String err) {
            super(err);
        }
    }
}
