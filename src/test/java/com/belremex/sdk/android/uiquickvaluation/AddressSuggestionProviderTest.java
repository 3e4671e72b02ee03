/*
 * Queries the quick-valuation AddressSuggestionProvider directly under Robolectric: first an empty
 * search, then a typed address on a worker thread. The test then checks the cursor's text and id
 * columns. It also expects the matched place's id to be a key in InspectionSearchHelper's static
 * recommended address cache, so the provider has to fill that cache while it builds suggestions.
 */
package com.belremex.sdk.android.uiquickvaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;

import com.belremex.sdk.android.uiquickvaluation.util.AddressSuggestionProvider;
import com.belremex.sdk.android.uiquickvaluation.util.InspectionSearchHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Executors;

/**
 * The inspection address search's suggestions: the current location for an empty search, else the
 * places the typed address matches.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressSuggestionProviderTest {

    /**
     * This provider's authority differs from the appraiser search's, so the two providers answer
     * on separate URIs.
     */
    private static final String BASE = "content://com.belremex.quickest.qv.AddressSuggestionProvider/search_suggest_query/";

    @Test
    public void anEmptySearchOffersTheCurrentLocationAndATypedOneThePlacesItMatches() throws Exception {
        AddressSuggestionProvider provider = Robolectric.setupContentProvider(AddressSuggestionProvider.class);
        // An empty search must give one row, the current-location entry.
        Cursor current = provider.query(Uri.parse(BASE + SearchManager.SUGGEST_URI_PATH_QUERY), null, null, null, null);
        assertEquals(1, current.getCount());
        current.moveToFirst();
        assertEquals("CURRENT_LOCATION_ID", current.getString(2));
        current.close();

        // the places lookup waits for its answer, which it may not do on the main thread
        Cursor places = Executors.newSingleThreadExecutor().submit(() ->
                provider.query(Uri.parse(BASE + Uri.encode("2800 S Kedzie Ave, Chicago, IL 60623")), null, null, null, null)).get();
        assertEquals(1, places.getCount());
        places.moveToFirst();
        assertTrue(places.getString(1), places.getString(1).toUpperCase().contains("2800 S KEDZIE"));
        // The row's id must also be a key of the helper's cache.
        assertTrue(InspectionSearchHelper.getRecommendedAddressCache().containsKey(places.getString(2)));
        places.close();
    }
}
