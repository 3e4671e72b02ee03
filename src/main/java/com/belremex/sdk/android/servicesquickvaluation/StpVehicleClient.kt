/*
 * Wraps four vehicle-service endpoints. Each public method builds a request object from its
 * arguments and passes it to the inherited execute, together with one of the URLs resolved from
 * the environment. The typed result comes back through the callback. Only postVehicleParts adds
 * headers before sending.
 */
package com.belremex.sdk.android.servicesquickvaluation

import android.app.cccis.com.servicesquickvaluation.R
import android.util.Log

import com.belremex.sdk.android.auth.CCCAPIAuthClientService
import com.belremex.sdk.android.domain.stp.Precheck
import com.belremex.sdk.android.domain.stp.PrecheckResponse
import com.belremex.sdk.android.domain.stp.ProcessResponse
import com.belremex.sdk.android.domain.stp.StdVehicles
import com.belremex.sdk.android.domain.stp.StpParts
import com.belremex.sdk.android.domain.stp.UniversalKeysForVehicle
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback
import com.belremex.sdk.android.services.rest.context.ENV

import kotlin.jvm.JvmInline

class StpVehicleClient(env: ENV) : CCCAPIAuthClientService(env) {

    val TAG = "StpVehicleClient"


    /**
     * The four URLs are resolved once, when the client is built. Precheck and processing use the
     * wfmobile context, while the standard-vehicle and parts lookups use the vehicle context. They
     * are var, so callers can replace them after construction.
     */
    var URL_PRECHECK: String =
        env.getURLNoVersion(R.string.deployed_app_context_wfmobile, R.string.uri_stp_precheck)
    var URL_GET_STD_VEHICLE: String =
        env.getURLNoVersion(R.string.deployed_app_context_vehicle, R.string.uri_std_vehicle)

    var URL_GET_VEHICLE_PARTS: String =
        env.getURLNoVersion(R.string.deployed_app_context_vehicle, R.string.uri_vehicle_parts)

    var URL_PROCESS_VEHICLE_PARTS: String =
        env.getURLNoVersion(R.string.deployed_app_context_wfmobile, R.string.uri_stp_process)

    fun precheck(
        claimReferenceId: String,
        companyCode: String,
        callback: BaseCCCAPIRequestCallback<PrecheckResponse>
    ) {
        Log.d(TAG, "precheck: $URL_PRECHECK")
        execute(Precheck(claimReferenceId, companyCode), URL_PRECHECK, callback)
    }

    /**
     * Request object for getStdVehicle, holding only the VIN.
     */
    @JvmInline
    value class StdVehicleRequest(val vin: String)

    /**
     * This is the STPVehicleApi: Get the Standard Vehicle (STD) from the vehicle service API
     */
    fun getStdVehicle(vin: String, callback: BaseCCCAPIRequestCallback<StdVehicles>) {
        execute(StdVehicleRequest(vin = vin), URL_GET_STD_VEHICLE, callback)
    }

    /**
     * poi is a String here even though getVehicleParts takes an Int.
     */
    data class PartRequest(val standardVehicleId : String, val poi: String)

    /**
     * Get the parts of a standard vehicle for a point of impact from the vehicle service API
     */
    fun getVehicleParts(standardVehicleId: String, poi: Int, callback: BaseCCCAPIRequestCallback<UniversalKeysForVehicle>) {
        /**
         * The Int point of impact is sent as its decimal text, so 3 becomes "3".
         */
        execute(PartRequest(standardVehicleId = standardVehicleId, poi = poi.toString()), URL_GET_VEHICLE_PARTS, callback)
    }

    fun postVehicleParts(request: StpParts, callback: BaseCCCAPIRequestCallback<ProcessResponse>) {
        // Headers are set on the inherited client before execute, so this request carries them.
        asyncHttpClient.addHeader("flow", "MAPRO")
        asyncHttpClient.addHeader("appId", "QESTF")

        Log.d(TAG, "postVehicleParts: $request")
        execute(request, URL_PROCESS_VEHICLE_PARTS, callback)
    }
}
