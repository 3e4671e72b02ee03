package com.belremex.sdk.android.common.config;

import com.belremex.sdk.android.domain.quickvaluation.EquipmentOptions;
import com.belremex.sdk.android.rest.RESTErrorResponse;

/**
 * Fetches the equipment options of the claim's vehicle for review.
 */
public interface ReviewEquipmentOptionsHandler {
    void getOptions(OnHandlerCompletion<EquipmentOptions, RESTErrorResponse> handler);
}
