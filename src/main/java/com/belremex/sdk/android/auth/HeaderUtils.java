/*
 * Sets five device headers on the client. Header names come from string resources; the values come
 * from the platform resource and android.os.Build (API level, product, model and manufacturer). It
 * then logs the manufacturer and model.
 */
package com.belremex.sdk.android.auth;

import android.content.Context;
import android.os.Build;

import com.belremex.sdk.android.common.logging.SDKLogger;
import com.loopj.android.http.AsyncHttpClient;

/**
 * Adds the device description headers to a client, beside the headers it already holds.
 */
class HeaderUtils {

    static void addDeviceInfoHeaders(AsyncHttpClient client, Context context, SDKLogger log) {
        client.addHeader(context.getString(R.string.platform_name), context.getString(R.string.sdk_platform));
        // Appending "" turns the API level into text, so 34 becomes "34".
        client.addHeader(context.getString(R.string.platform_version), Build.VERSION.SDK_INT + "");
        client.addHeader(context.getString(R.string.device_make), Build.PRODUCT);
        client.addHeader(context.getString(R.string.device_model), Build.MODEL);
        client.addHeader(context.getString(R.string.device_manufacturer), Build.MANUFACTURER);
        log.d("HeaderUtils", "device headers added for " + Build.MANUFACTURER + " " + Build.MODEL);
    }
}
