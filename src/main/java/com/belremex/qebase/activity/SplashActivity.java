package com.belremex.qebase.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belremex.qebase.R;
import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.uivideochat.utility.Utility;

/**
 * The launcher. Capture screens return here when the session is lost. Without a session it opens
 * the login screen; with one (the claim reference and last name the login kept) it opens the
 * session again and resumes the flow. A video-chat link's values are kept, and its invitation opens.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Uri link = getIntent().getData();
        saveDeepLinkValues(link);
        if (link != null && Utility.startSavedVideoChat(this)) {
            finish();
            return;
        }

        SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_pref_key), Context.MODE_PRIVATE);
        String claimRef = prefs.getString(getString(R.string.shared_pref_claim_ref_key), null);
        String lastName = prefs.getString(getString(R.string.shared_pref_last_name_key), null);
        if (claimRef == null || lastName == null) {
            openLogin();
            return;
        }
        LoginActivity.openSession(this, claimRef, lastName, new OnHandlerCompletion<Void, RESTErrorResponse>() {
            @Override
            public void onSuccess(Void result) {
                resume();
            }

            @Override
            public void onFailure(RESTErrorResponse error) {
                openLogin();
            }
        });
    }

    private void openLogin() {
        startActivity(new Intent(this, QeActivityProvider.getLoginActivity()));
        finish();
    }

    /**
     * Resumes at the furthest screen the flow's markers name: summary, review, VIN, else POI.
     */
    private void resume() {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_pref_key), Context.MODE_PRIVATE);
        Class<?> next = POIActivity.class;
        if (prefs.contains(getString(R.string.shared_pref_key))) {
            next = SummaryActivity.class;
        } else if (prefs.contains(getString(R.string.shared_pref_key_for_review_screen))) {
            next = ReviewPhotosActivity.class;
        } else if (prefs.contains(getString(R.string.shared_pref_key_for_vin_screen))) {
            next = ScanVINActivity.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }

    /**
     * A video-chat link (e.g. ...?claim=QE1001&lastname=Rivera&agent=...&ins_co=...&video=...&pin=...&company=...).
     */
    private void saveDeepLinkValues(Uri link) {
        if (link != null && link.getQueryParameter("video") != null) {
            Utility.saveDeepLinkValues(this, link.getQueryParameter("claim"), link.getQueryParameter("lastname"),
                    link.getQueryParameter("agent"), link.getQueryParameter("ins_co"), link.getQueryParameter("video"),
                    link.getQueryParameter("pin"), link.getQueryParameter("company"));
        }
    }
}
