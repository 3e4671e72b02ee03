/*
 * Posts a VIN decode request to an endpoint chosen by environment name, using the HTTP client and
 * context inherited from CCCAPIAuthClientService. The constructor resolves the URL once from the
 * ENV's name and keeps it for every later call. Each vindecodeDataCenterNew call first applies the
 * auth header, then adds platform and device headers read from android.os.Build. It then hands the
 * request and callback to the inherited executePost, so the result arrives through the callback
 * rather than as a return value.
 */
package com.belremex.sdk.android.vindecode;

import android.os.Build;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.services.callback.CCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.request.VehicleServiceRequestNew;
import com.belremex.sdk.android.services.rest.response.VinDecodeResponseDataCenterNew;

public class CCCAPIVinDecodeClientServiceNew extends CCCAPIAuthClientService
{
    /**
     * Fixed at construction, so changing the environment needs a new service instance.
     */
    private final String VIN_DECODE_URL_NEW;

    public CCCAPIVinDecodeClientServiceNew(ENV env)
    {
        super(env);
        VIN_DECODE_URL_NEW = getUrlForVinDecode(env.getENV_NAME());
    }

    /**
     * Matches only the exact, case-sensitive names CT, PROD, QA and INT. Any other name gives an
     * empty string, and a null name makes the String switch throw NullPointerException.
     */
    private String getUrlForVinDecode(String envName) {
        switch (envName){
            case "CT":
                return "https://api-ct.vehicle-portal.example/vehicle/v2/stdvehicle";
            case "PROD":
                return "https://api.vehicle-portal.example/vehicle/v2/stdvehicle";
            case "QA":
                return "http://core-ws.qa.internal.example:20963/vehicle/v2/stdvehicle";
            case "INT":
                return "http://core-ws.int.internal.example:20963/vehicle/v2/stdvehicle";
            default:
                return "";
        }
    }

    /**
     * Throws whatever withAuthHeader or executePost throw; the platform version header carries
     * SDK_INT as text, for example 33 becomes "33".
     */
    public void vindecodeDataCenterNew(VehicleServiceRequestNew vsrn, CCCAPIRequestCallback<VinDecodeResponseDataCenterNew>  requestCallback) throws Exception
    {
        // Runs before the device headers and before the post, so the auth header is in place when
        // executePost sends the request.
        withAuthHeader();

        // Add the Platform Name
        asyncHttpClient.addHeader(context.getString(com.belremex.sdk.android.auth.R.string.platform_name), context.getString(com.belremex.sdk.android.auth.R.string.sdk_platform));

        // Add the Platform Version
        asyncHttpClient.addHeader(context.getString(com.belremex.sdk.android.auth.R.string.platform_version), Build.VERSION.SDK_INT + "");

        // Add the Device Make
        asyncHttpClient.addHeader(context.getString(com.belremex.sdk.android.auth.R.string.device_make), Build.PRODUCT);

        // Add the Device Model
        asyncHttpClient.addHeader(context.getString(com.belremex.sdk.android.auth.R.string.device_model), Build.MODEL);

        // Add the Manufacturer
        asyncHttpClient.addHeader(context.getString(com.belremex.sdk.android.auth.R.string.device_manufacturer), Build.MANUFACTURER);

        // Posts vsrn to the URL fixed by the constructor and reports the outcome only through
        // requestCallback.
        super.executePost(vsrn, VIN_DECODE_URL_NEW, requestCallback);
    }
}
