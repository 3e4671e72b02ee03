/*
 * Robolectric tests that log in against a local test server before each test and stop it after,
 * then check the legal screens' PDF documents, the error dialog shown when the server is down, and
 * the adjuster contact menu with the call and email intents it starts. Each test begins from the
 * login done in logIn. The login activity is kept in a field so a later test can launch the screen
 * it started. openDocument builds a legal screen and returns once its PDF reports pages.
 */
package com.belremex.qebase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belremex.localserver.LocalServer;
import com.belremex.qebase.R;
import com.belremex.sdk.android.services.rest.ServerTestSupport;
import com.belremex.sdk.android.uivideochat.activity.VideoChatPromptActivity;
import com.github.barteksc.pdfviewer.PDFView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The legal documents of both legal screens and the adjuster menu, after a login.
 */
@RunWith(RobolectricTestRunner.class)
public class LegalAndAdjusterMenuTest {

    /**
     * Started anew before each test and stopped after it; anUnreachableServerShowsAnError also
     * stops it early to force a failure.
     */
    private LocalServer server;
    /**
     * Kept so theAdjusterMenuShowsTheContact can take the intent the login started and launch that
     * screen.
     */
    private LoginActivity login;

    @Before
    public void logIn() throws Exception {
        server = ServerTestSupport.start();
        // The login talks to the server, so start must run first.
        LoginTest.login(login = LoginTest.launchToLogin(), "QE1001", "Rivera");
    }

    @After
    public void stopServer() {
        ServerTestSupport.stop(server);
    }

    /** Opens the legal screen the intent names and waits for its document. */
    private static Activity openDocument(Class<? extends Activity> screen, Intent intent) throws InterruptedException {
        // setup() drives the screen through create, start and resume; the document arrives later,
        // so the page count starts at zero.
        Activity legal = Robolectric.buildActivity(screen, intent).setup().get();
        PDFView pdf = legal.findViewById(R.id.pdfView);
        // A page count above zero marks the PDF as loaded, so the method returns a screen whose
        // document is present.
        ServerTestSupport.await(() -> pdf.getPageCount() > 0);
        return legal;
    }

    @Test
    public void eachLinkLoadsItsDocument() throws Exception {
        // Extra value 1 selects the terms document and value 2 the privacy one, as the header
        // checks confirm.
        Intent terms = new Intent(RuntimeEnvironment.getApplication(), LegalInfoActivity.class).putExtra("intent_for_legal_activity", 1);
        Activity legal = openDocument(LegalInfoActivity.class, terms);
        // The manual login spares the user a biometric prompt.
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertEquals(legal.getString(R.string.terms_dialog_title), ((TextView) legal.findViewById(R.id.txtHeader)).getText().toString());

        // Copying terms keeps its target component; putExtra replaces 1 with 2.
        legal = openDocument(LegalInfoActivity.class, new Intent(terms).putExtra("intent_for_legal_activity", 2));
        assertEquals(legal.getString(R.string.privacy_dialog_title), ((TextView) legal.findViewById(R.id.txtHeader)).getText().toString());

        // The footer of the video chat's prompt, opened by a link, opens the video chat's own legal screen.
        SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("quickest://videochat?claim=QE1001&lastname=Rivera&agent=Dana&ins_co=Demo&video=session-QE1001"))).setup().get();
        // The splash screen turns the deep link into a started intent, which is read from its
        // shadow and launched as the prompt.
        Activity host = Robolectric.buildActivity(VideoChatPromptActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        host.findViewById(R.id.privacyTextView).performClick();
        Intent privacy = shadowOf(host).getNextStartedActivity();
        assertEquals(com.belremex.sdk.android.uivideochat.activity.LegalInfoActivity.class.getName(), privacy.getComponent().getClassName());
        // 0 is only the fallback for a missing extra, so this passes only if the privacy value 2
        // was sent.
        assertEquals(2, privacy.getIntExtra("intent_for_legal_activity", 0));
        // The SDK's own legal screen is a separate class, yet its header uses the same title
        // string.
        legal = openDocument(com.belremex.sdk.android.uivideochat.activity.LegalInfoActivity.class, privacy);
        assertEquals(legal.getString(R.string.privacy_dialog_title), ((TextView) legal.findViewById(R.id.txtHeader)).getText().toString());
    }

    @Test
    public void anUnreachableServerShowsAnError() throws Exception {
        // Stopped before the screen launches so its document request fails.
        server.stop();
        Activity legal = Robolectric.buildActivity(LegalInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LegalInfoActivity.class).putExtra("intent_for_legal_activity", 1)).setup().get();
        // A one-element array lets the lambda store the dialog it finds, since a lambda can only
        // capture effectively final locals.
        AlertDialog[] popup = new AlertDialog[1];
        ServerTestSupport.await(() -> (popup[0] = ShadowAlertDialog.getLatestAlertDialog()) != null);
        assertEquals(legal.getString(R.string.unable_to_complete_request_message), shadowOf(popup[0]).getMessage().toString());
        assertEquals(0, ((PDFView) legal.findViewById(R.id.pdfView)).getPageCount());
    }

    @Test
    public void theAdjusterMenuShowsTheContact() throws Exception {
        // The point-of-impact screen, the first after the login, carries the menu in its toolbar.
        ActivityController<POIActivity> controller = Robolectric.buildActivity(POIActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        POIActivity screen = controller.get();
        // Running queued main-looper tasks lets the toolbar add its icons before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup icons = screen.getViewToolbar().findViewById(R.id.additional_icons);
        assertEquals(1, icons.getChildCount());
        icons.getChildAt(0).performClick();
        // Advancing the clock one second lets delayed work on the main looper run, so the menu
        // dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("QE1001", ((TextView) menu.findViewById(R.id.claim_num_text)).getText().toString());
        assertEquals("Daniel Brooks", ((TextView) menu.findViewById(R.id.adjuster_name)).getText().toString());
        assertEquals("daniel.brooks@example.com", ((TextView) menu.findViewById(R.id.email_id_text)).getText().toString());
        // Only a substring is checked, so any formatting around the number on screen does not
        // matter.
        assertTrue(((TextView) menu.findViewById(R.id.phone_num_text)).getText().toString().contains("555-0177"));

        // ACTION_CALL requires the CALL_PHONE permission, so it is granted before tapping the
        // phone row.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        menu.findViewById(R.id.office_phone_ll).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:(312)555-0177", call.getDataString());

        menu.findViewById(R.id.adjuster_email_info).performClick();
        // The email row starts a chooser, so the send intent is unwrapped from its EXTRA_INTENT.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("daniel.brooks@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The controller runs the screen through its remaining lifecycle steps so it is torn down
        // before the test ends.
        controller.pause().stop().destroy();
    }
}
