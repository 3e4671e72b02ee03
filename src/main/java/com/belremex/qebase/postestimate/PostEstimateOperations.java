/*
 * Each operation returns nothing and reports its outcome only through the
 * BaseRestHandlerCompletion passed last. getAppointment completes with a MobileAppointment; the
 * others complete with Void.
 */
package com.belremex.qebase.postestimate;

import com.belremex.qebase.ext.BaseRestHandlerCompletion;
import com.belremex.sdk.android.domain.advancepackage.MobileAppointment;
import com.belremex.sdk.android.domain.advancepackage.appraisersearch.Appraiser;

/**
 * The service calls made on a claim once its estimate is available.
 */
public interface PostEstimateOperations {
    /**
     * Takes both the appraiser and the appointment, as cancelAppointment does; selectAppraiser and
     * deselectAppraiser take the appraiser alone.
     */
    void updateAssignment(Appraiser appraiser, MobileAppointment mobileAppointment, BaseRestHandlerCompletion<Void> onHandlerCompletion);

    void getAppointment(BaseRestHandlerCompletion<MobileAppointment> onHandlerCompletion);

    void cancelAppointment(Appraiser appraiser, MobileAppointment mobileAppointment, BaseRestHandlerCompletion<Void> onHandlerCompletion);

    void selectAppraiser(Appraiser appraiser, BaseRestHandlerCompletion<Void> onHandlerCompletion);

    void deselectAppraiser(Appraiser appraiser, BaseRestHandlerCompletion<Void> onHandlerCompletion);

    void cancelClaim(BaseRestHandlerCompletion<Void> onHandlerCompletion);

    void requestPayment(BaseRestHandlerCompletion<Void> onHandlerCompletion);
}
