/*
 * Stand-in for the Places SDK's PlacesClient (not served): predictions are the parse of the typed query, and a place
 * is read back from the id of a prediction; results come as gms Tasks.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.ParsedAddress;

import java.util.ArrayList;
import java.util.List;

public class PlacesClient {

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        ParsedAddress address = ParsedAddress.parse(request.query);
        if (address != null) predictions.add(address.toPrediction());
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        ParsedAddress address = ParsedAddress.fromPlaceId(request.placeId);
        if (address == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "Unknown place id: " + request.placeId)));
        }
        return Tasks.forResult(new FetchPlaceResponse(address.toPlace()));
    }
}
