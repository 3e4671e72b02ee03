/*
 * Walks the appraiser search against the local server: the list of facilities, one facility's
 * detail, its reviews loaded page by page, the choice handed back to the list, a refused reviews
 * request, and the address suggestion provider. Setup records a manual login with
 * BiometricsHelper, starts the server and signs in by claim, so every screen has a session.
 * Screens are started through start(), which keeps each controller so tearDown can wind them down
 * before the server stops. Moving between screens is done by reading the intent Robolectric
 * captured and starting that screen directly; results are handed back with receiveResult.
 */
package com.belremex.sdk.android.ui.appraisersearch_ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.common.biometrics.BiometricsHelper;
import com.belremex.sdk.android.domain.advancepackage.MobileShopRev;
import com.belremex.sdk.android.domain.advancepackage.appraisersearch.Appraiser;
import com.belremex.sdk.android.services.rest.ServerTestSupport;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The repair facilities near the claim, one's details and its reviews page by page, and the address
 * suggestions of the appraiser search.
 */
@RunWith(RobolectricTestRunner.class)
public class AppraiserSearchTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller started in a test, so tearDown can pause, stop and destroy each one.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        BiometricsHelper.getInstance(app).userManualLogin();
        server = ServerTestSupport.start();
        // signIn blocks until the logon succeeds and fails setup otherwise.
        ServerTestSupport.signIn(done -> new CCCAPIAuthClientService(ENVFactory.getInstance(app).getSHARED_ENV()).onLogon("QE1001", "Rivera", done));
    }

    @After
    public void tearDown() {
        // Screens are destroyed before the server is stopped, so their lifecycle callbacks still
        // have a server to reach.
        for (ActivityController<? extends Activity> screen : started) screen.pause().stop().destroy();
        started.clear();
        ServerTestSupport.stop(server);
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume; idling the looper then runs
        // the work those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void aFacilityNearTheClaimIsChosenAfterReadingAllItsReviews() throws Exception {
        // With the booking flag set, the detail screen's select button reads as booking an
        // appointment, as checked below.
        AppraiserListActivity list = start(AppraiserListActivity.class, new Intent(app, AppraiserListActivity.class)
                .putExtra(AppraiserDetailActivity.INTENT_APPOINTMENT_BOOK_FLAG, true));
        ListView appraisers = list.findViewById(R.id.appraiser_list);
        // Waits until the server's three facilities fill the list.
        ServerTestSupport.await(() -> appraisers.getCount() == 3);
        // nearest first: the claim's vehicle is in the Chicago Loop
        assertEquals("Lakeside Collision", ((Appraiser) appraisers.getItemAtPosition(0)).getName());
        assertEquals("Capitol Collision Center", ((Appraiser) appraisers.getItemAtPosition(2)).getName());

        appraisers.performItemClick(null, 0, 0);
        // The list starts the detail screen for a result; the intent is kept so the result can be
        // handed back with it later.
        Intent toDetail = shadowOf(list).getNextStartedActivityForResult().intent;
        AppraiserDetailActivity detail = start(AppraiserDetailActivity.class, toDetail);
        assertEquals("Lakeside Collision", ((TextView) detail.findViewById(R.id.appraiser_name)).getText().toString());
        Button select = detail.findViewById(R.id.appraiser_select_button);
        assertEquals(detail.getString(R.string.appraiser_book_appointment), select.getText().toString());

        detail.findViewById(R.id.appraiser_reviews_button).performClick();
        CarwiseReviewsActivity reviews = start(CarwiseReviewsActivity.class, shadowOf(detail).getNextStartedActivity());
        ListView reviewList = reviews.findViewById(R.id.carwise_reviews_list);
        // Eleven rows: one more than the ten reviews of the first page.
        ServerTestSupport.await(() -> reviewList.getAdapter().getCount() == 1 + 10);
        // the last of the 11 reviews comes with page 2 once the list is scrolled to its end
        reviewList.setSelection(reviewList.getCount() - 1);
        // Each poll measures the list and lays it out at 480 by 800, so the selection at the end
        // takes effect and the list requests page 2.
        ServerTestSupport.await(() -> {
            reviewList.measure(0, 0);
            reviewList.layout(0, 0, 480, 800);
            return reviewList.getAdapter().getCount() == 1 + 11;
        });
        // Position 11 is the last of the twelve rows, the review that came with page 2.
        assertEquals("Avery S.", ((MobileShopRev) reviewList.getItemAtPosition(11)).getReviewerName());

        // Choosing the facility ends the detail screen with a result.
        select.performClick();
        assertTrue(detail.isFinishing());
        Intent chosen = shadowOf(detail).getResultIntent();
        // Robolectric does not deliver results between screens on its own, so the detail screen's
        // result is passed to the list screen by hand.
        shadowOf(list).receiveResult(toDetail, shadowOf(detail).getResultCode(), chosen);
        // The list screen passes the chosen facility on as its own RESULT_OK result and finishes.
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("RF101", ((Appraiser) shadowOf(list).getResultIntent()
                .getSerializableExtra(AppraiserDetailActivity.INTENT_RESULT_SELECTED_SHOP)).getCode());
    }

    @Test
    public void reviewsTheServerRefusesShowItsReason() throws Exception {
        // Asks for the reviews of a code the server does not know, so the request is refused.
        start(CarwiseReviewsActivity.class, new Intent(app, CarwiseReviewsActivity.class)
                .putExtra(CarwiseReviewsActivity.INTENT_NUM_CARWISE_REVIEWS, 5)
                .putExtra(CarwiseReviewsActivity.INTENT_APPR_CODE, "RF999"));
        final AlertDialog[] popup = new AlertDialog[1];
        // Each poll stores the newest dialog, so the loop ends as soon as one is shown.
        ServerTestSupport.await(() -> (popup[0] = ShadowAlertDialog.getLatestAlertDialog()) != null);
        // The dialog shows the server's error message as it was sent.
        assertEquals("No appraiser RF999.", shadowOf(popup[0]).getMessage().toString());
    }

    @Test
    public void anEmptySearchOffersTheCurrentLocationAndATypedOneThePlacesItMatches() throws Exception {
        String base = "content://com.belremex.quickest.appraiser.AddressSuggestionProvider/search_suggest_query/";
        AddressSuggestionProvider provider = Robolectric.setupContentProvider(AddressSuggestionProvider.class);
        // The URI ends with the suggest path itself and no typed text, which stands for an empty
        // search.
        Cursor current = provider.query(Uri.parse(base + SearchManager.SUGGEST_URI_PATH_QUERY), null, null, null, null);
        assertEquals(1, current.getCount());
        current.moveToFirst();
        // Column 2 of the single row holds the current-location marker id.
        assertEquals("CURRENT_LOCATION_ID", current.getString(2));
        current.close();

        // the places lookup waits for its answer, which it may not do on the main thread
        Cursor places = Executors.newSingleThreadExecutor().submit(() ->
                provider.query(Uri.parse(base + Uri.encode("400 N LaSalle St, Chicago, IL 60654")), null, null, null, null)).get();
        assertEquals(1, places.getCount());
        places.moveToFirst();
        // Column 1 is the suggestion's text; the typed street must appear in it regardless of
        // case.
        assertTrue(places.getString(1), places.getString(1).toUpperCase().contains("400 N LASALLE"));
        // Column 2 holds the matched place's id, which must not be empty.
        assertFalse(places.getString(2).isEmpty());
        places.close();
    }
}
