/*
 * Sends one appraiser-assignment update to the shop-selection service and reports its end through
 * the caller's completion.
 */
package com.belremex.qebase.appraisersearch;

import android.content.Context;

import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.domain.advancepackage.appraisersearch.Appraiser;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.servicesshopselection.AppraiserClientService;

/**
 * Updates (or cancels) the claim's assignment to an appraiser, with the appointment time if one
 * was booked.
 */
public class AssignmentHandler {

    /**
     * appointmentStartTime is passed on as given; cancel tells the service to cancel the
     * assignment instead.
     */
    public static void callAssignmentService(Context context, final OnHandlerCompletion<Void, RESTErrorResponse> completion,
                                             String appointmentStartTime, Appraiser appraiser, boolean cancel) {
        try {
            // The callback gets no result class, so the answer is read as Void and the completion
            // receives no value.
            new AppraiserClientService(ENVFactory.getInstance(context).getSHARED_ENV()).updateAssignment(
                    appraiser.getCode(), appointmentStartTime, cancel, new RestCompletionCallback<Void>(completion));
        } catch (Exception e) {
            // Any exception while building or sending the call, such as a null appraiser failing
            // at getCode, is reported as a failure with a null error, so the completion must
            // accept null.
            completion.onFailure(null);
        }
    }
}
