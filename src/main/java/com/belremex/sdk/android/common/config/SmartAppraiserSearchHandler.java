package com.belremex.sdk.android.common.config;

import com.belremex.sdk.android.domain.advancepackage.MobileAppointment;
import com.belremex.sdk.android.domain.advancepackage.MobileResponse;
import com.belremex.sdk.android.domain.advancepackage.MobileShopReviewRequest;
import com.belremex.sdk.android.domain.advancepackage.MobileShopReviews;
import com.belremex.sdk.android.rest.RESTErrorResponse;

/**
 * The appointment calls of the claim's selected appraiser and the reviews of an appraiser, set on SDKConfigurator by the application.
 */
public interface SmartAppraiserSearchHandler {
    void getAppointment(OnHandlerCompletion<MobileAppointment, RESTErrorResponse> completion);

    void cancelAppointment(OnHandlerCompletion<MobileResponse, RESTErrorResponse> completion);

    void getShopReviews(MobileShopReviewRequest request, OnHandlerCompletion<MobileShopReviews, RESTErrorResponse> completion);
}
