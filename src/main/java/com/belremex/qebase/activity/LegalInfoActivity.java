/*
 * Shows a legal PDF, either the terms document or the privacy policy, inside a PDFView. onCreate
 * wires the toolbar and views and picks a document language code. It then reads the launch extra
 * to decide which document to request from ConsentController. The request's callback
 * Base64-decodes the response into the viewer or shows an error popup. The spinner is shown before
 * each request and hidden on either outcome; toggleLoading posts to the UI thread, so the
 * callbacks can call it from any thread.
 */
package com.belremex.qebase.activity;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.belremex.qebase.Constants;
import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.consent.ConsentController;
import com.belremex.qebase.consent.QeConsentPersistence;
import com.belremex.qebase.helper.RestErrorUtils;
import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.github.barteksc.pdfviewer.PDFView;

import java.util.Locale;

public class LegalInfoActivity extends LogSupportActivity {

    private static final String TAG = LegalInfoActivity.class.getSimpleName();
    /**
     * Receives the decoded PDF bytes; it is looked up in onCreate before any request is started.
     */
    private PDFView pdfView;

    private ProgressBar loadingSpinner;
    private RelativeLayout backButton;
    private TextView toolbarTitleTextview;
    private ConsentController consentController;
    /**
     * Either "ESP" or "ENG", fixed in onCreate and passed unchanged to both document requests.
     */
    private String pdfLang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setStatusBarColor(this);
        setContentView(R.layout.activity_legal_info);

        // Must run before configurePdfType, which writes the screen title into the
        // toolbarTitleTextview that this call looks up.
        initTitleBar();
        pdfView = findViewById(R.id.pdfView);
        loadingSpinner = findViewById(R.id.loading_spinner);

        //Initialize consentController
        consentController = new ConsentController(this);

        //set the pdfLang based on the following rules
        // if spanish is enabled and the locale's language code is Spanish use ESP, otherwise ENG
        if (ConfigLookup.spanishEnabled(this)
            && "es".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
            pdfLang = "ESP";
        } else {
            pdfLang = "ENG";
        }

        // Runs last because it needs the title view, spinner, viewer, controller and pdfLang all
        // in place.
        configurePdfType();
    }

    private void configurePdfType() {
        Bundle extras = getIntent().getExtras();

        // Without extras nothing is requested: the title stays empty and the spinner is never
        // shown.
        if (extras != null) {
            // A missing key reads as 0 from Bundle.getInt, and a value matching neither case below
            // also leaves the screen empty.
            int intentForLegalActivity = extras.getInt(Constants.LEGAL_ACTIVITY_INTENT_KEY);
            log.d(TAG, "configurePdfType: intent value is " + intentForLegalActivity);

            QeConsentPersistence consentPersistence = new QeConsentPersistence(this);

            switch (intentForLegalActivity) {
                case Constants.START_LEGAL_FOR_TERMS:
                    toolbarTitleTextview.setText(getResources().getString(R.string.terms_dialog_title));
                    // Marks the custom title as a heading for screen readers, since it replaces
                    // the action bar title hidden in initTitleBar.
                    ViewCompat.setAccessibilityDelegate(toolbarTitleTextview, new AccessibilityDelegateCompat() {
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            info.setHeading(true);
                        }
                    });
                    toggleLoading(true);

                    consentController.getLatestTouDocForLang(pdfLang, new OnHandlerCompletion<byte[], RESTErrorResponse>() {

                        @Override
                        public void onSuccess(byte[] responseBytes) {
                            // The service returns the PDF as Base64 text, so it is decoded to raw
                            // bytes before loading; malformed input makes Base64.decode throw
                            // IllegalArgumentException.
                            byte[] decoded = Base64.decode(responseBytes, Base64.DEFAULT);

                            toggleLoading(false);
                            // Opens the document on its first page, index 0.
                            pdfView.fromBytes(decoded)
                                    .defaultPage(0)
                                    .load();
                        }

                        @Override
                        public void onFailure(RESTErrorResponse failure) {
                            log.e(TAG, "onFailure: " + failure);
                            toggleLoading(false);

                            // The callback thread is not guaranteed to be the UI thread, so the
                            // popup is posted to it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run () {
                                    MessageHelper.showPopupError(LegalInfoActivity.this, RestErrorUtils.getPopupErrorContent(LegalInfoActivity.this, failure));
                                }
                            });
                        }
                    });

                    break;

                case Constants.START_LEGAL_FOR_PRIVACY:
                // Support launches show the same privacy policy document as privacy launches.
                case Constants.START_LEGAL_FOR_SUPPORT:
                    loadPrivacyPolicyContent(consentPersistence);
                    break;
            }
        }
    }

    /**
     * Follows the same steps as the terms branch in configurePdfType, but with the privacy title
     * and getLatestPpDocForLang.
     */
    private void loadPrivacyPolicyContent(QeConsentPersistence consentPersistence) {
        toolbarTitleTextview.setText(getResources().getString(R.string.privacy_dialog_title));
        ViewCompat.setAccessibilityDelegate(toolbarTitleTextview, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });
        toggleLoading(true);

        consentController.getLatestPpDocForLang(pdfLang, new OnHandlerCompletion<byte[], RESTErrorResponse>() {
            @Override
            public void onSuccess(byte[] responseBytes) {
                byte[] decoded = Base64.decode(responseBytes, Base64.DEFAULT);

                toggleLoading(false);
                pdfView.fromBytes(decoded)
                        .defaultPage(0)
                        .load();
            }

            @Override
            public void onFailure(RESTErrorResponse failure) {
                log.e(TAG, "onFailure: " + failure);
                toggleLoading(false);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageHelper.showPopupError(LegalInfoActivity.this, RestErrorUtils.getPopupErrorContent(LegalInfoActivity.this, failure));
                    }
                });
            }
        });
    }

    /**
     * Posts the visibility change to the UI thread so callers on any thread can use it;
     * runOnUiThread runs it at once when already on the UI thread. Hiding uses GONE, so the
     * spinner then takes no layout space.
     */
    protected void toggleLoading(final boolean enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (enable) {
                    loadingSpinner.setVisibility(View.VISIBLE);
                } else {
                    loadingSpinner.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Initialize the title bar in the LegalInfoActivity screen
     */
    private void initTitleBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Hides the framework title so only the custom txtHeader view shows the screen title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        backButton = toolbar.findViewById(R.id.toolbar_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen and returns to whichever activity launched it.
                finish();
            }
        });

        toolbarTitleTextview = toolbar.findViewById(R.id.txtHeader);
    }
}
