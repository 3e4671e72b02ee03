/*
 * Checks the biometric onboarding fragment inside a minimal host activity whose only view is the
 * container it goes into. enrolled sets what the shadowed BiometricManager reports, so
 * showAfterFirstLogin sees either nothing enrolled or an enrolment. tapButton clicks the
 * fragment's submit button and drains the looper. With nothing enrolled, the first call shows the
 * fragment and returns true, its button starts the system enrolment screen for a result, and a
 * second call returns false. Once enrolled, the fragment is not shown, and its button calls the
 * host's onFinished instead.
 */
package com.belremex.sdk.android.common.biometrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.biometrics.BiometricManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.belremex.sdk.android.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;

/**
 * Biometric onboarding after the first login: shown once when nothing is enrolled; its button
 * sends the user to enrolment, or, once enrolled, hands back to the host.
 */
@RunWith(RobolectricTestRunner.class)
public class BiometricOnboardingFragmentTest {

    /** A login screen's stand-in host: a container for the onboarding, counting onFinished calls. */
    public static class Host extends FragmentActivity implements BiometricOnboardingFragment.BiometricOnboardingFragmentCallback {
        /**
         * Id given to the container by hand, so the tests can pass the same id to
         * showAfterFirstLogin and to the fragment transaction.
         */
        static final int CONTAINER = 0x7f0a7001;
        /**
         * Number of onFinished calls received so far.
         */
        int finished;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // Without an id the container could not be used as a fragment container.
            container.setId(CONTAINER);
            setContentView(container);
        }

        @Override
        public void onFinished() {
            finished++;
        }
    }

    /**
     * The shadow reports 0 for an enrolled device and BIOMETRIC_ERROR_NONE_ENROLLED otherwise.
     * This is what showAfterFirstLogin and the button read.
     */
    private static void enrolled(Host host, boolean enrolled) {
        ((ShadowBiometricManager) Shadow.extract(host.getSystemService(BiometricManager.class)))
                .setAuthenticatorType(enrolled ? 0 : BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
    }

    private static void tapButton(Host host) {
        host.findViewById(R.id.submit_button).performClick();
        // Drains the looper so the click's posted work, such as starting an activity, is visible
        // to the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withNothingEnrolledTheFirstLoginShowsItOnceAndItsButtonStartsEnrolment() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        enrolled(host, false);

        assertTrue(BiometricOnboardingFragment.showAfterFirstLogin(host, Host.CONTAINER));
        // The fragment is added by a transaction that runs only once the looper is drained, so its
        // button does not exist before this.
        shadowOf(Looper.getMainLooper()).idle();
        tapButton(host);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_BIOMETRIC_ENROLL, started.intent.getAction());
        // The request code is the helper's, so the enrolment result comes back to code that
        // recognises it.
        assertEquals(BiometricsHelper.REQUEST_BIOMETRIC, started.requestCode);
        // Starting enrolment does not count as finishing, so the host has not been called back
        // yet.
        assertEquals(0, host.finished);

        // Shown only once: a second call returns false even though nothing is enrolled yet.
        assertFalse(BiometricOnboardingFragment.showAfterFirstLogin(host, Host.CONTAINER));
    }

    @Test
    public void onceEnrolledItIsNotShownAndItsButtonHandsBackToTheHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        enrolled(host, true);
        assertFalse(BiometricOnboardingFragment.showAfterFirstLogin(host, Host.CONTAINER));

        // Added directly because showAfterFirstLogin refused. commitNow creates the view at once,
        // so the button can be tapped straight away.
        host.getSupportFragmentManager().beginTransaction().add(Host.CONTAINER, BiometricOnboardingFragment.newInstance()).commitNow();
        tapButton(host);
        assertEquals(1, host.finished);
        // The enrolled path starts no activity; it only calls back the host.
        assertEquals(null, shadowOf(host).getNextStartedActivityForResult());
    }
}
