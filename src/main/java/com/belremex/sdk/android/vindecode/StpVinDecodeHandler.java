/*
 * Implements VinDecodeHandler by sending a VIN to StpVinDecodeClientService and mapping the
 * returned StdVehicleV2 records into SelectedVehicleInfo entries for the caller's OnVinDecode. The
 * shorter decode overloads feed into the four-argument form, which builds a request holding the
 * VIN and passes it to callStpVinDecodeService. That method registers an anonymous callback. On
 * success it calls onDecode with matches and a null message. On failure it calls onDecode with
 * null matches and a MessageAndTitle built by ServiceHelper.
 */
package com.belremex.sdk.android.vindecode;

import android.content.Context;

import com.belremex.sdk.android.common.config.VinDecodeHandler;
import com.belremex.sdk.android.common.helper.MessageAndTitle;
import com.belremex.sdk.android.domain.StdVehicleV2;
import com.belremex.sdk.android.dto.PotentialVehicleMatches;
import com.belremex.sdk.android.dto.SelectedVehicleInfo;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.services.rest.helper.ServiceHelper;
import com.belremex.sdk.android.services.rest.request.VehicleServiceRequestNew;
import com.belremex.sdk.android.services.rest.response.VinDecodeStpResponse;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;

public class StpVinDecodeHandler implements VinDecodeHandler {
    private final Context context;
    private StpVinDecodeClientService service;

    public StpVinDecodeHandler(Context context) {
        this.context = context;
        // The endpoint comes from the shared environment held by the ENVFactory singleton when
        // this handler is created.
        this.service = new StpVinDecodeClientService(ENVFactory.getInstance(context).getSHARED_ENV());
    }

    @Override
    public void decode(String vin, OnVinDecode onVinDecode) throws Exception {
        decode(vin, true, onVinDecode);
    }

    @Override
    public void decode(String vin, boolean isMatchExact, OnVinDecode onVinDecode) throws Exception {
        // Forwards with isMatchExact fixed to true and isStp fixed to false.
        decode(vin, true, onVinDecode, false);
    }

    @Override
    public void decode(String vin, boolean isMatchExact, OnVinDecode onVinDecode, boolean isStp) throws Exception {
        VehicleServiceRequestNew vehicleServiceRequest = new VehicleServiceRequestNew();
        vehicleServiceRequest.setVin(vin);
        // The request holds only the VIN, which is read back later to stamp each match.
        callStpVinDecodeService(vehicleServiceRequest, onVinDecode);
    }

    private void callStpVinDecodeService(final VehicleServiceRequestNew vehicleServiceRequest, final OnVinDecode onVinDecode) throws Exception {
        service.vinDecode(vehicleServiceRequest, new BaseCCCAPIRequestCallback<VinDecodeStpResponse>() {
            @Override
            public TypeReference<VinDecodeStpResponse> getSuccessTypeReference() {
                // Supplies the full generic type so the success body can be read as
                // VinDecodeStpResponse.
                return new TypeReference<VinDecodeStpResponse>() {
                };
            }

            @Override
            public void onSuccess(VinDecodeStpResponse response) {
                // Only a non-null response leads to an onDecode call from this method.
                if (response != null) {
                    PotentialVehicleMatches matches = new PotentialVehicleMatches();
                    matches.setInfos(new ArrayList<SelectedVehicleInfo>());
                    // One SelectedVehicleInfo is added per vehicle, in response order.
                    for (StdVehicleV2 vehicle : response.getVehicles()) {
                        SelectedVehicleInfo info = new SelectedVehicleInfo();
                        // The model name fills both displayModel and model, and the body style
                        // name fills trim.
                        info.setDisplayModel(vehicle.getModelName());
                        info.setTrim(vehicle.getBodyStyleName());
                        info.setModel(vehicle.getModelName());
                        info.setMakeDesc(vehicle.getMakeName());
                        // Concatenation with an empty string turns the year into text, for example
                        // 2020 becomes "2020".
                        info.setYear(vehicle.getYear() + "");
                        info.setBodyTypeCode(vehicle.getBodyStyleCode());
                        info.setStandardVehicleId(vehicle.getStandardVehicleId());
                        info.setEngineName(vehicle.getEngineName());
                        // The VIN is taken from the request that was sent, not from the response.
                        info.setVin(vehicleServiceRequest.getVin());
                        matches.getInfos().add(info);
                    }
                    onVinDecode.onDecode(matches, null);

                }
            }

            @Override
            public void onFailure(RESTErrorResponse error, int statusCode, Throwable throwable) {
                // Converts the error body, status code and exception into one message for the
                // listener.
                MessageAndTitle m = ServiceHelper.asMessage(context, error, statusCode, throwable);
                onVinDecode.onDecode(null, m);
            }
        });
    }
}
