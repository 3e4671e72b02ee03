/*
 * Posts a VIN decode request to a vehicle endpoint built from environment string resources, using
 * the HTTP client inherited from CCCAPIAuthClientService. The constructor builds the URL once.
 * Each vinDecode call applies the auth header, then platform and device headers from
 * android.os.Build, and then posts, delivering the result through the callback.
 */
package com.belremex.sdk.android.vindecode;

import android.os.Build;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.services.callback.CCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.request.VehicleServiceRequestNew;
import com.belremex.sdk.android.services.rest.response.VinDecodeStpResponse;

public class StpVinDecodeClientService extends CCCAPIAuthClientService
{
    private final String VIN_DECODE_URL;

    public StpVinDecodeClientService(ENV env)
    {
        super(env);
        // String.replace swaps every occurrence of "v1" in the built URL, so a path like
        // ".../vehicle/v1/stdvehicle" becomes ".../vehicle/v2/stdvehicle", and any other "v1"
        // substring changes too.
        VIN_DECODE_URL = env.getURL(R.string.deployed_app_context_vehicle, R.string.uri_stdvehicle).replace("v1","v2");
    }

    public void vinDecode(VehicleServiceRequestNew vehicleServiceRequest, CCCAPIRequestCallback<VinDecodeStpResponse> requestCallback) throws Exception {
        // Applied before the other headers and the post, so the request is sent with auth
        // attached.
        withAuthHeader();
        asyncHttpClient.addHeader(context.getString(com.belremex.sdk.android.auth.R.string.platform_name), context.getString(com.belremex.sdk.android.auth.R.string.sdk_platform));
        asyncHttpClient.addHeader(context.getString(com.belremex.sdk.android.auth.R.string.platform_version), Build.VERSION.SDK_INT + "");
        asyncHttpClient.addHeader(context.getString(com.belremex.sdk.android.auth.R.string.device_make), Build.PRODUCT);
        asyncHttpClient.addHeader(context.getString(com.belremex.sdk.android.auth.R.string.device_model), Build.MODEL);
        asyncHttpClient.addHeader(context.getString(com.belremex.sdk.android.auth.R.string.device_manufacturer), Build.MANUFACTURER);

        // The result arrives only through requestCallback, typed as VinDecodeStpResponse.
        super.executePost(vehicleServiceRequest, VIN_DECODE_URL, requestCallback);
    }
}
