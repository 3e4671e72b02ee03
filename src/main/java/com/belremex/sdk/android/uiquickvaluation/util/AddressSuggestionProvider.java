/*
 * Serves address suggestions to Android search as a read-only content provider. query takes the
 * last path segment of the request URI, uppercases it and sends it as a Places autocomplete
 * request limited to US street addresses inside a box around the location that
 * InspectionSearchHelper reports. It blocks until the results arrive or the timeout passes, then
 * returns them as suggestion rows. Each prediction is also stored in InspectionSearchHelper's
 * recommended address cache, keyed by place id, so a row's place id can be matched back to its
 * text. The empty suggestion query gets a single current-location row instead.
 */
package com.belremex.sdk.android.uiquickvaluation.util;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;

import androidx.annotation.NonNull;

import com.belremex.sdk.android.common.LatLong;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBufferResponse;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.maps.android.SphericalUtil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AddressSuggestionProvider extends ContentProvider {
    /**
     * Style that getFullText applies to the parts of a prediction matching the query; query
     * converts the result to a plain String, so only the characters are kept.
     */
    private static final CharacterStyle STYLE_NORMAL = new StyleSpan(Typeface.NORMAL);
    private static final String TAG = "ADDR_PROVIDER";
    /**
     * Distance in meters from the center location to each edge of the search box, as passed to
     * SphericalUtil.computeOffset.
     */
    private double RADIUS = 16093.4;

    /**
     * Upper bound, in milliseconds, that query waits for the autocomplete task before giving up
     * and returning no prediction rows.
     */
    private int DATA_TIMEOUT = 5000;

    private SDKLogger log = SDKLoggerFactory.getLogger();

    @Override
    public Cursor query(
        @NonNull Uri uri,
        String[] projection,
        String selection,
        String[] selectionArgs,
        String sortOrder) {

        // Columns follow the SearchManager suggestion layout: a row id, the text shown in the
        // list, and the intent data id put on the intent when a row is picked, here either the
        // place id or CURRENT_LOCATION_ID.
        MatrixCursor matrixCursor= new MatrixCursor(
            new String[]{"_id", SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID});

        // The typed text arrives as the last path segment; it is uppercased before it is compared
        // and before it is sent to Places.
        String qvQuery = uri.getLastPathSegment().toUpperCase();
        Log.i("query", "qv_query" + qvQuery);

        Integer i = 0;
        // A request with no projection or selection whose text is SEARCH_SUGGEST_QUERY gets only
        // the current-location hint row and makes no Places lookup.
        if(projection == null && selection == null && (qvQuery == null || "SEARCH_SUGGEST_QUERY".equals(qvQuery))){
            matrixCursor.addRow(
                new Object[] { i, getContext().getString(R.string.hint_inspection_search_current_location), "CURRENT_LOCATION_ID" });
        }else{

            LatLong latLong = InspectionSearchHelper.getLatLong(getContext());
            LatLng latLng = new LatLng(latLong.getLatitude(),latLong.getLongitude());
            // Points offset due north, east, south and west of the center give a bounding box that
            // contains a circle of RADIUS around it; Places uses this box to bias the predictions.
            LatLngBounds latLngBounds = new LatLngBounds.Builder()
                .include(SphericalUtil.computeOffset(latLng, RADIUS,0))
                .include(SphericalUtil.computeOffset(latLng, RADIUS,90))
                .include(SphericalUtil.computeOffset(latLng, RADIUS,180))
                .include(SphericalUtil.computeOffset(latLng, RADIUS,270))
                .build();

            GeoDataClient mGeoDataClient = Places.getGeoDataClient(getContext());

            Task<AutocompletePredictionBufferResponse> results =
                mGeoDataClient.getAutocompletePredictions(qvQuery, latLngBounds, new AutocompleteFilter.Builder()
                    .setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS)
                    .setCountry("US")
                    .build());


            AutocompletePredictionBufferResponse buffer = null;
            try {
                // Tasks.await blocks the calling thread and throws on the main thread, so query
                // must run off the main thread. Any failure or timeout leaves buffer null, and the
                // cursor is then returned with no rows.
                buffer = Tasks.await(results, DATA_TIMEOUT, TimeUnit.MILLISECONDS);
            } catch (ExecutionException e) {
                log.e(TAG, "query: ", e);
            } catch (InterruptedException e) {
                Log.e(TAG, "query: ", e);
            } catch (TimeoutException e) {
                Log.e(TAG, "query: ", e );
            }

            if(buffer != null) {

                // Row ids start at 0 and rise by one per prediction, in the order Places returns
                // them.
                for (AutocompletePrediction prediction : buffer) {
                    String autocompletePrediction =
                        prediction.getFullText(STYLE_NORMAL).toString();

                    matrixCursor.addRow(
                        new Object[] { i++, autocompletePrediction, prediction.getPlaceId() });

                    InspectionSearchHelper.getRecommendedAddressCache()
                        .put(prediction.getPlaceId(), new GoogleLocationCache(prediction.getPlaceId(), autocompletePrediction));
                }

                //release autocompletePredictionBuffer since it is no longer in use
                buffer.release();
            }
        }

        return matrixCursor;
    }

    @Override
    public boolean onCreate() {

        return false;
    }
    @Override
    public String getType(Uri uri) {

        return null;
    }

    /**
     * Insert, delete and update change nothing: insert returns null, and delete and update report
     * zero rows affected.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        return 0;
    }

    @Override
    public void shutdown() {

        super.shutdown();
    }
}
