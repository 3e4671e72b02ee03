/*
 * Carries out the appointment and shop-review calls the appraiser-search screens ask for, each
 * through a fresh AppraiserClientService. Every answer is handed to the caller's completion by
 * RestCompletionCallback with the class to read it as, and any exception while sending becomes a
 * failure with a null error.
 */
package com.belremex.qebase.appraisersearch;

import android.content.Context;

import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.common.config.SmartAppraiserSearchHandler;
import com.belremex.sdk.android.domain.advancepackage.MobileAppointment;
import com.belremex.sdk.android.domain.advancepackage.MobileResponse;
import com.belremex.sdk.android.domain.advancepackage.MobileShopReviewRequest;
import com.belremex.sdk.android.domain.advancepackage.MobileShopReviews;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.servicesshopselection.AppraiserClientService;

/**
 * The appointment calls of the claim's appraiser, against the shop-selection service.
 */
public class QeSmartAppraiserSearchHandler implements SmartAppraiserSearchHandler {
    private final Context context;

    public QeSmartAppraiserSearchHandler(Context context) {
        // The application context is held, so a handler kept past its screen doesn't keep that
        // activity alive.
        this.context = context.getApplicationContext();
    }

    private AppraiserClientService service() {
        // A new client per call, built on the shared environment as it stands at that moment.
        return new AppraiserClientService(ENVFactory.getInstance(context).getSHARED_ENV());
    }

    @Override
    public void getAppointment(OnHandlerCompletion<MobileAppointment, RESTErrorResponse> completion) {
        try {
            // MobileAppointment.class tells the callback what to read the answer as; the other
            // calls below do the same with their own result class.
            service().getAppointment(new RestCompletionCallback<>(completion, MobileAppointment.class));
        } catch (Exception e) {
            completion.onFailure(null);
        }
    }

    @Override
    public void cancelAppointment(OnHandlerCompletion<MobileResponse, RESTErrorResponse> completion) {
        try {
            service().cancelAppointment(new RestCompletionCallback<>(completion, MobileResponse.class));
        } catch (Exception e) {
            completion.onFailure(null);
        }
    }

    @Override
    public void getShopReviews(MobileShopReviewRequest request, OnHandlerCompletion<MobileShopReviews, RESTErrorResponse> completion) {
        try {
            service().getShopReviews(request, new RestCompletionCallback<>(completion, MobileShopReviews.class));
        } catch (Exception e) {
            completion.onFailure(null);
        }
    }
}
