/*
 * Stand-in for the legacy Places API's GeoDataClient (not served): predictions are the parse of the typed query by
 * the Places stand-in's ParsedAddress, the same work as the new API's PlacesClient; results come as a gms Task.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.ParsedAddress;

import java.util.ArrayList;
import java.util.List;

public class GeoDataClient {

    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(String query, LatLngBounds bounds,
                                                                              AutocompleteFilter filter) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        ParsedAddress address = ParsedAddress.parse(query);
        if (address != null) {
            predictions.add(new AutocompletePrediction(address.placeId(), address.fullText()));
        }
        return Tasks.forResult(new AutocompletePredictionBufferResponse(predictions));
    }
}
