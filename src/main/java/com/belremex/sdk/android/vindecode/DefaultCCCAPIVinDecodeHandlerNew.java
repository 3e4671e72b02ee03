/*
 * Implements VinDecodeHandlerNew by sending a VIN to CCCAPIVinDecodeClientServiceNew and turning
 * the reply into a PotentialVehicleMatchesNew list for the caller's OnVinDecodeNew. Every
 * decodeNew overload builds a request holding only the VIN and passes it to callVinDecodeService.
 * That method registers an anonymous callback that maps each returned vehicle into a
 * SelectedVehicleInfoNew, or builds a MessageAndTitle when nothing came back or the call failed.
 * The listener always gets exactly one of the two arguments as non-null: matches on success, a
 * message otherwise.
 */
package com.belremex.sdk.android.vindecode;

import android.content.Context;

import com.belremex.sdk.android.common.config.VinDecodeHandlerNew;
import com.belremex.sdk.android.common.helper.MessageAndTitle;
import com.belremex.sdk.android.dto.PotentialVehicleMatchesNew;
import com.belremex.sdk.android.dto.SelectedVehicleInfoNew;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.services.rest.helper.ServiceHelper;
import com.belremex.sdk.android.services.rest.request.VehicleServiceRequestNew;
import com.belremex.sdk.android.services.rest.response.VinDecodeResponseDataCenterNew;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;

public class DefaultCCCAPIVinDecodeHandlerNew implements VinDecodeHandlerNew {

    /**
     * Used for string resources when building error titles and by ServiceHelper when converting
     * failures.
     */
    private final Context context;
    private final CCCAPIVinDecodeClientServiceNew service;

    /**
     * Construct the vin decode handler.
     * @param context The android context.
     */
    public DefaultCCCAPIVinDecodeHandlerNew(Context context) {
        this.context = context;
        // Reads the shared environment from the ENVFactory singleton at construction, so the
        // endpoint is fixed for this handler's lifetime.
        this.service = new CCCAPIVinDecodeClientServiceNew(ENVFactory.getInstance(context).getSHARED_ENV());
    }

    /**
     * The vin parameter is copied into every result and into the not-found message, independently
     * of what the response contains.
     */
    private void callVinDecodeService(final String vin, final OnVinDecodeNew onVinDecode, VehicleServiceRequestNew vsrn) throws Exception {
        service.vindecodeDataCenterNew(vsrn, new BaseCCCAPIRequestCallback<VinDecodeResponseDataCenterNew>() {
            @Override
            public TypeReference<VinDecodeResponseDataCenterNew> getSuccessTypeReference() {
                // Gives the base callback the concrete generic type, which a plain class literal
                // cannot express, so the success body can be read as
                // VinDecodeResponseDataCenterNew.
                return new TypeReference<VinDecodeResponseDataCenterNew>() {};
            }

            @Override
            public void onSuccess(VinDecodeResponseDataCenterNew response) {

                // The null checks run left to right, so getVehicles is never called on a null
                // response.
                if(response == null || response.getVehicles() == null || response.getVehicles().isEmpty()) {
                    MessageAndTitle m = new MessageAndTitle();
                    m.setTitle(context.getString(com.belremex.sdk.android.common.R.string.unable_to_complete_request_title));
                    // A null response, a null list and an empty list all get the "No vehicle found" text.
                    m.setMessage("No vehicle found for VIN " + vin);
                    // Passing null matches tells the listener to show the message instead of a
                    // vehicle list.
                    onVinDecode.onDecodeNew(null, m);

                } else {
                    // Builds one SelectedVehicleInfoNew per returned vehicle, keeping the response
                    // order, so two vehicles give a list of two entries.
                    PotentialVehicleMatchesNew matches = new PotentialVehicleMatchesNew();
                    matches.setInfos(new ArrayList<>());
                    int numberOfVehicles = response.getVehicles().size();
                    for (int index = 0; index < numberOfVehicles; index++) {
                        SelectedVehicleInfoNew info = new SelectedVehicleInfoNew();
                        // The year is turned into text; a year of 2019 becomes "2019".
                        info.setYear(String.valueOf(response.getVehicles().get(index).getYear()));
                        info.setMakeName(response.getVehicles().get(index).getMakeName());
                        info.setModelName(response.getVehicles().get(index).getModelName());
                        info.setBodyStyleName(response.getVehicles().get(index).getBodyStyleName());
                        info.setStandardVehicleId(response.getVehicles().get(index).getStandardVehicleId());
                        info.setBodyStyleCode(response.getVehicles().get(index).getBodyStyleCode());
                        // The VIN comes from the caller's argument, not from the response, so
                        // every entry carries the same VIN.
                        info.setVin(vin);
                        info.setEngineName(response.getVehicles().get(index).getEngineName());
                        matches.getInfos().add(info);
                    }
                    onVinDecode.onDecodeNew(matches, null);
                }
            }

            @Override
            public void onFailure(RESTErrorResponse error, int statusCode, Throwable throwable) {
                // The REST error, HTTP status and exception are reduced to one displayable message
                // by ServiceHelper.
                MessageAndTitle m = ServiceHelper.asMessage(context, error, statusCode, throwable);
                onVinDecode.onDecodeNew(null, m);
            }
        });
    }

    @Override
    public void decodeNew(String vin, OnVinDecodeNew onVinDecodeNew) throws Exception {
        // Delegates with isMatchExact set to true.
        decodeNew(vin, true, onVinDecodeNew);
    }

    @Override
    public void decodeNew(String vin, boolean isMatchExact, OnVinDecodeNew onVinDecodeNew) throws Exception {
        // The request carries only the VIN before it is sent.
        VehicleServiceRequestNew vsrn = new VehicleServiceRequestNew();
        vsrn.setVin(vin);
        callVinDecodeService(vin, onVinDecodeNew, vsrn);
    }

    @Override
    public void decodeNew(String vin, boolean isMatchExact, OnVinDecodeNew onVinDecodeNew, boolean useAiValuation) throws Exception {
        VehicleServiceRequestNew vsrn = new VehicleServiceRequestNew();
        vsrn.setVin(vin);
        callVinDecodeService(vin, onVinDecodeNew, vsrn);
    }
}
