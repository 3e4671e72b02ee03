/*
 * Serves address suggestions to the Android search framework as a read-only content provider.
 * query takes the last URI path segment as typed text and sends it as a Places autocomplete
 * request. The request is biased to a small box around the location InspectionSearchHelper
 * returns. query then blocks until the answer arrives and returns the predictions as cursor rows
 * of id, full address text and place id. Each prediction is also stored in the shared
 * recommended-address cache, keyed by place id.
 */
package com.belremex.sdk.android.ui.appraisersearch_ap;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;

import com.belremex.sdk.android.common.LatLong;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.uiquickvaluation.util.GoogleLocationCache;
import com.belremex.sdk.android.uiquickvaluation.util.InspectionSearchHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AddressSuggestionProvider extends ContentProvider {
    private static final String TAG = "ADDR_PROVIDER";
    /**
     * Renders prediction text in plain style, so toString gives just the address characters.
     */
    private static final CharacterStyle STYLE_NORMAL = new StyleSpan(Typeface.NORMAL);
    private double RADIUS = 16093.4; //In meters (10 miles)
    private int DATA_TIMEOUT = 5000; //in milliseconds
    private SDKLogger log = SDKLoggerFactory.getLogger();
    double minLat, minLong;

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public void shutdown() {
        super.shutdown();
    }

    /**
     * Shifts a point by dy meters north and dx meters east on a sphere of radius 6378137 m.
     * Longitude degrees are widened by 1/cos(latitude) because meridians converge. Example:
     * dy=1000 adds about 0.00898°, and at latitude 60° dx=1000 adds about 0.01797°.
     */
    public static LatLng getCoordinate(double startLat, double startLng, long dy, long dx) { //coordinate and offset in meters
        double lat = startLat + ((dy / 6378137.0) * (180.0 / Math.PI));
        double lng = startLng + ((dx / 6378137.0) * (180.0 / Math.PI) / Math.cos(Math.toRadians(startLat)));
        return new LatLng(lat, lng);
    }

    /**
     * Converts a radius in meters to degree offsets, using about 110.574 km per degree of latitude
     * and a cosine-scaled figure for longitude. Only the lower corner is kept, in minLat and
     * minLong; the upper corner is just logged. Example: radius 16093 gives 16.093/110.574 ≈
     * 0.1455° of latitude.
     */
    private void setBounds(LatLong latLng, int radius) {
        double latKiloPerDeg = 110.574235;
        double longKiloPerDeg = 110.572833 * Math.cos(Math.toRadians(latLng.getLatitude()));

        double deltaLat = ((double) radius / 1000) / latKiloPerDeg;
        double deltaLong = ((double) radius / 1000) / longKiloPerDeg;

        minLat = latLng.getLatitude() - deltaLat;
        minLong = latLng.getLongitude() - deltaLong;
        double maxLat = latLng.getLatitude() + deltaLat;
        double maxLong = latLng.getLongitude() + deltaLong;
        Log.d(TAG, "Min: " + Double.toString(minLat) + "," + Double.toString(minLong));
        Log.d(TAG, "Max: " + Double.toString(maxLat) + "," + Double.toString(maxLong));
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        MatrixCursor matrixCursor = new MatrixCursor(
                new String[]{BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID});
        // Uppercasing means both the placeholder check below and the Places query see the
        // uppercase form of the typed text.
        String input = uri.getLastPathSegment().toUpperCase();
        // With no projection or selection and only the placeholder segment, nothing has been
        // typed. A single row with id 0 and the "CURRENT_LOCATION_ID" data id is offered instead
        // of calling Places.
        if (projection == null && selection == null && (input == null || "SEARCH_SUGGEST_QUERY".equals(input))) { //Return selection criteria near you only
            matrixCursor.addRow(new Object[]{0, getContext().getString(R.string.hint_appraiser_search_current_location), "CURRENT_LOCATION_ID"});
            return matrixCursor;
        }

        LatLong latLng = InspectionSearchHelper.getLatLong(getContext());
        // The two corners lie 1000 m south-west and north-east of the location, giving a box about
        // 2 km on each side.
        LatLng southwest = getCoordinate(latLng.getLatitude(), latLng.getLongitude(), -1000, -1000);
        LatLng norteast = getCoordinate(latLng.getLatitude(), latLng.getLongitude(), 1000, 1000);

        // The box is only a bias, so results outside it can still appear. The country and type
        // filters limit results to US addresses.
        RectangularBounds newBounds = RectangularBounds.newInstance(southwest, norteast);
        // Service Call
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setLocationBias(newBounds)
                .setCountry("US")
                .setTypeFilter(TypeFilter.ADDRESS)
                .setQuery(input)
                .build();

        // Initialize the SDK
        if (!Places.isInitialized())
            Places.initialize(getContext().getApplicationContext(), getContext().getString(R.string.google_maps_key));
        // Create a new Places client instance
        PlacesClient placesClient = Places.createClient(getContext());
        Task<FindAutocompletePredictionsResponse> mAutocompletePredictions = placesClient.findAutocompletePredictions(request);

        try {
            // Blocks the calling thread for up to 60 seconds. On timeout, interruption or failure
            // the exception is only printed, and the isSuccessful check below then skips adding
            // predictions.
            Tasks.await(mAutocompletePredictions, 60, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
        }
        if (mAutocompletePredictions.isSuccessful()) {
            FindAutocompletePredictionsResponse response = mAutocompletePredictions.getResult();
            if (response != null) {
                // Row ids start at 0 and rise with each prediction, in the order Places returned
                // them.
                int id = 0;
                for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                    String description = prediction.getFullText(STYLE_NORMAL).toString();
                    matrixCursor.addRow(new Object[]{id++, description, prediction.getPlaceId()});
                    // Caching by place id keeps each description under the same id that its row
                    // carries as intent data, so code reading the cache by that id finds it.
                    InspectionSearchHelper.getRecommendedAddressCache().put(prediction.getPlaceId(), new GoogleLocationCache(prediction.getPlaceId(), description));
                    Log.i(TAG, prediction.getPlaceId());
                    Log.i(TAG, description);
                }
            }
        }

        return matrixCursor;
    }

    /**
     * delete, update, insert and getType change nothing and return zero or null, since suggestions
     * are only read.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
