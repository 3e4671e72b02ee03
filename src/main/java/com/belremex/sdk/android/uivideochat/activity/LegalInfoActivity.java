/*
 * Shows a terms-of-use or privacy-policy PDF fetched through ConsentController. onCreate sets up
 * the toolbar and views, picks a language code, and then configurePdfType reads the request code
 * from the intent and starts the matching fetch. Each fetch shows the spinner. On success it
 * Base64-decodes the returned bytes and hands them to PDFView starting at page 0. On failure it
 * logs, hides the spinner and shows an error popup built by RestErrorUtils. initTitleBar must run
 * before configurePdfType, because the latter writes the title view that initTitleBar stores.
 */
package com.belremex.sdk.android.uivideochat.activity;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.uivideochat.Constants;
import com.belremex.sdk.android.uivideochat.R;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.consent.ConsentController;
import com.belremex.qebase.consent.QeConsentPersistence;
import com.belremex.sdk.android.uivideochat.helper.RestErrorUtils;
import com.github.barteksc.pdfviewer.PDFView;

import java.util.Locale;

public class LegalInfoActivity extends LogSupportActivity {
    private static final String TAG = "LegalInfoActivity";

    private RelativeLayout backButton;
    private TextView toolbarTitleTextview;
    /**
     * Either "ESP" or "ENG", passed to the consent fetches to choose the document's language.
     */
    private String pdfLang;
    private PDFView pdfView;
    private ConsentController consentController;
    //spinner to display when legal pdf file is being loaded
    private ProgressBar loadingSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setStatusBarColor(this);
        setContentView(R.layout.activity_legal_info);

        initTitleBar();
        pdfView = findViewById(R.id.pdfView);
        loadingSpinner = findViewById(R.id.loading_spinner);
        consentController = new ConsentController(LegalInfoActivity.this);

        //get the language setting
        if (ConfigLookup.spanishEnabled(this)) {
            if ("es".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                pdfLang = "ESP";
            } else {
                pdfLang = "ENG";
            }
        } else {
            pdfLang = "ENG";
        }
        configurePdfType();
    }

    /**
     * configures what type of PDF will be shown based on the intent extra
     */
    private void configurePdfType() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, and 0 matches no case, so the title is left
            // untouched and no fetch starts.
            int intentData = bundle.getInt(Constants.LEGAL_ACTIVITY_INTENT_KEY);
            log.d(TAG, "configurePdfType: intent value is " + intentData);

            final QeConsentPersistence qeConsentPersistence = new QeConsentPersistence(this);
            switch (intentData) {
                case Constants.START_LEGAL_FOR_TERMS:
                    toolbarTitleTextview.setText(getResources().getString(R.string.terms_dialog_title));
                    toggleLoading(true);
                    consentController.getLatestTouDocForLang(pdfLang, new OnHandlerCompletion<byte[], RESTErrorResponse>() {

                        @Override
                        public void onSuccess(byte[] obj) {
                            // The fetched bytes are Base64 text and are decoded before loading;
                            // Base64.decode throws IllegalArgumentException on malformed input.
                            byte[] decodedByteArray = Base64.decode(obj, Base64.DEFAULT);
                            toggleLoading(false);
                            pdfView.fromBytes(decodedByteArray).defaultPage(0).load();
                        }

                        @Override
                        public void onFailure(final RESTErrorResponse restErrorResponse) {
                            log.e(TAG, "onFailure: " + restErrorResponse);
                            toggleLoading(false);
                            // The popup is posted to the UI thread, since dialogs must be shown
                            // from it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageHelper.showPopupError(LegalInfoActivity.this, RestErrorUtils.getPopupErrorContent(LegalInfoActivity.this, restErrorResponse));
                                }
                            });
                        }
                    });

                    break;
                case Constants.START_LEGAL_FOR_PRIVACY:
                // Support requests fall through to the privacy case and show the privacy policy
                // under the privacy title.
                case Constants.START_LEGAL_FOR_SUPPORT:
                    loadPrivacyPolicyContent(qeConsentPersistence);
                    break;
            }
        }
    }

    /**
     * Loads the PDF and rest of content for Privacy Policy
     * @param qeConsentPersistence QeConsentPersistence object
     */
    private void loadPrivacyPolicyContent(QeConsentPersistence qeConsentPersistence) {
            toolbarTitleTextview.setText(getResources().getString(R.string.privacy_dialog_title));
            toggleLoading(true);
            // Same flow as the terms branch, but it requests the privacy-policy document for
            // pdfLang.
            consentController.getLatestPpDocForLang(pdfLang, new OnHandlerCompletion<byte[], RESTErrorResponse>() {

                @Override
                public void onSuccess(byte[] obj) {
                    byte[] decodedByteArray = Base64.decode(obj, Base64.DEFAULT);
                    toggleLoading(false);
                    pdfView.fromBytes(decodedByteArray).defaultPage(0).load();
                }

                @Override
                public void onFailure(final RESTErrorResponse restErrorResponse) {
                    log.e(TAG, "onFailure: " + restErrorResponse);
                    toggleLoading(false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageHelper.showPopupError(LegalInfoActivity.this, RestErrorUtils.getPopupErrorContent(LegalInfoActivity.this, restErrorResponse));
                        }
                    });
                }
            });

    }

    /**
     * Shows or hides the loading spinner based on boolean state.
     * @param loading boolean state
     */
    protected void toggleLoading(final boolean loading) {
        // Posting to the UI thread lets the fetch callbacks call this from any thread, since view
        // visibility may only change on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loading) {
                    loadingSpinner.setVisibility(View.VISIBLE);
                } else {
                    // GONE rather than INVISIBLE, so the hidden spinner no longer takes up layout
                    // space.
                    loadingSpinner.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * initialize the title bar
     */
    private void initTitleBar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // get the custom title and display
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The back control is a custom view inside the toolbar layout; it is made visible here and
        // wired to finish the activity.
        backButton = toolbar.findViewById(R.id.toolbar_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Kept in a field so configurePdfType can set the title for the chosen document.
        toolbarTitleTextview = toolbar.findViewById(R.id.txtHeader);
    }

}
