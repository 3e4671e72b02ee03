/*
 * Carries out the steps after an estimate, such as updating or cancelling an appointment and its
 * assignment, selecting or deselecting an appraiser, cancelling a claim and requesting payment, by
 * wrapping SDK handlers and client-service calls and reporting back through a caller-supplied
 * completion. Each operation is asynchronous: its result reaches the caller only through onSuccess
 * or onFailure, never through a return value. Several flows chain two remote calls, such as
 * cancelAppointment followed by cancelAssignment, or selectSmartAppraiser followed by the
 * assignment service. On success some flows write the selected shop, the creation time and the
 * appointment through QeDataUtil into the DataService obtained at construction. Where a try block
 * wraps a call, an exception thrown synchronously while starting the call is turned into
 * onFailure(null), so callers must accept a null error response.
 */
package com.belremex.qebase.postestimate;

import android.content.Context;

import com.belremex.qebase.appraisersearch.AssignmentHandler;
import com.belremex.qebase.ext.BaseRestHandlerCompletion;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.domain.advancepackage.AppraiserTypeEnum;
import com.belremex.sdk.android.domain.advancepackage.MobileAppointment;
import com.belremex.sdk.android.domain.advancepackage.MobileResponse;
import com.belremex.sdk.android.domain.advancepackage.appraisersearch.Appraiser;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.services.rest.request.SelectSmartAppraiserRequest;
import com.belremex.sdk.android.servicesclaim.ClaimClientService;
import com.belremex.sdk.android.servicespayment.PaymentClientService;
import com.belremex.sdk.android.servicesshopselection.AppraiserClientService;
import com.fasterxml.jackson.core.type.TypeReference;

public class PostEstimateActionsController implements PostEstimateOperations {

    /**
     * Kept for building environments and client services on each call, and passed to
     * AssignmentHandler.
     */
    private final Context context;
    private static final String TAG = "PostEstimateActionsController";
    /**
     * Set once in the constructor and shared by every success path that saves selection or
     * appointment data.
     */
    private DataService dataService;
    private SDKLogger log = SDKLoggerFactory.getLogger();

    public PostEstimateActionsController(Context context){
        this.context = context;
        // Any exception from DataService.getInstance is logged and then fails construction, so a
        // constructed controller always has a dataService.
        try {
            this.dataService = DataService.getInstance(context);
        } catch (Exception e) {
            log.e(TAG, "PostEstimateActionsController: ",e);
            throw new RuntimeException("Unable to get dataservice");
        }
    }

    @Override
    public void updateAssignment(final Appraiser appraiser,final MobileAppointment mobileAppointment, final BaseRestHandlerCompletion<Void> onHandlerCompletion) {
        AssignmentHandler.callAssignmentService(context, new OnHandlerCompletion<Void,RESTErrorResponse>() {

            @Override
            public void onSuccess(Void aVoid) {
                // The creation date stored is the local clock, in epoch milliseconds, at the
                // moment the assignment service reports success, not the appointment's start time.
                Long currentTime = System.currentTimeMillis();
                // The three saves run only after the remote assignment succeeds, so a failed
                // update leaves the stored shop and appointment untouched.
                QeDataUtil.saveSelectedShop(dataService, appraiser);
                QeDataUtil.saveApptCreatedDate(dataService, currentTime);
                QeDataUtil.saveAppointment(dataService, mobileAppointment);
                onHandlerCompletion.onSuccess(aVoid);
            }

            @Override
            public void onFailure(RESTErrorResponse restErrorResponse) {
                log.e(TAG, "callAssignmentService onFailure: ");
                onHandlerCompletion.onFailure(restErrorResponse);
            }
        }, mobileAppointment.getAppointmentStartTime(), appraiser,false);
    }

    @Override
    public void getAppointment(final BaseRestHandlerCompletion<MobileAppointment> onHandlerCompletion) {

        try {
            SDKConfigurator.getSmartAppraiserSearchHandler().getAppointment(new BaseRestHandlerCompletion<MobileAppointment>() {
                @Override
                public void onSuccess(MobileAppointment mobileAppointment) {
                    log.d(TAG, "getAppointment onSuccess() called with: mobileAppointment = [" + mobileAppointment + "]");
                    // The fetched appointment replaces the stored one before the caller is told,
                    // so code reacting to onSuccess can read it back from DataService.
                    QeDataUtil.saveAppointment(dataService, mobileAppointment);
                    onHandlerCompletion.onSuccess(mobileAppointment);
                }

                @Override
                public void onFailure(RESTErrorResponse restErrorResponse) {
                    log.e(TAG,"getAppointment onFailure: ");
                    onHandlerCompletion.onFailure(restErrorResponse);
                }
            });
        } catch (Exception e) {
            log.e(TAG, "getAppointment: exception while getting appointment",e);
            // The handler could not be reached or threw, so the caller gets a failure with no
            // error details.
            onHandlerCompletion.onFailure(null);
        }

    }

    @Override
    public void cancelAppointment(final Appraiser appraiser, final MobileAppointment mobileAppointment, final BaseRestHandlerCompletion<Void> onHandlerCompletion) {

        try {
            SDKConfigurator.getSmartAppraiserSearchHandler().cancelAppointment(
                    new OnHandlerCompletion<MobileResponse, RESTErrorResponse>() {

                        @Override
                        public void onSuccess(MobileResponse mobileResponse) {
                            log.d(TAG, "cancelAppointment onSuccess() called with: mobileResponse = [" + mobileResponse + "]");
                            // The assignment is updated only after the appointment cancel has
                            // succeeded, so a failed cancel never touches the assignment.
                            cancelAssignment(appraiser, mobileAppointment, new BaseRestHandlerCompletion<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    log.d(TAG, "cancelAssignment onSuccess() called with: aVoid = [" + aVoid + "]");
                                    onHandlerCompletion.onSuccess(aVoid);
                                }

                                @Override
                                public void onFailure(RESTErrorResponse restErrorResponse) {
                                    log.e(TAG, "cancelAssignment onFailure: ");
                                    // The appointment is already cancelled, so a failed assignment update still reports success
                                    onHandlerCompletion.onSuccess(null);
                                }
                            });

                        }

                        @Override
                        public void onFailure(RESTErrorResponse restErrorResponse) {
                            // Falls back to this generic text when there is no response or no
                            // first error, and otherwise uses the first error's detail, for
                            // example the server's own message. The text is only logged.
                            String errorMsg = "Service error while cancelling appointment.";
                            if (restErrorResponse != null && restErrorResponse.firstErrorIsNotNull()) {
                                errorMsg = restErrorResponse.getFirstError().getDetail();
                            }

                            log.e(TAG, "onFailure: " + errorMsg);
                            // The caller receives the raw response, possibly null, not the derived
                            // message.
                            onHandlerCompletion.onFailure(restErrorResponse);
                        }
                    }
            );
        } catch (Exception e) {
            log.e(TAG, "cancelAppointment: ",e);
            onHandlerCompletion.onFailure(null);
        }


    }

    /**
     * Not part of the overridden operations, and used here by cancelAppointment. Its success path
     * stores the shop, creation time and appointment exactly as updateAssignment does, and differs
     * only in passing true to the assignment service. mobileAppointment must be non-null, since
     * its start time is read while the call is being built.
     */
    public void cancelAssignment(final Appraiser appraiser, final MobileAppointment mobileAppointment, final BaseRestHandlerCompletion<Void> onHandlerCompletion){
        AssignmentHandler.callAssignmentService(context, new OnHandlerCompletion<Void, RESTErrorResponse>() {
            @Override
            public void onSuccess(Void aVoid) {
                log.d(TAG, "callAssignmentService onSuccess() called with: aVoid = [" + aVoid + "]");
                Long currentTime = System.currentTimeMillis();
                QeDataUtil.saveSelectedShop(dataService, appraiser);
                QeDataUtil.saveApptCreatedDate(dataService, currentTime);
                QeDataUtil.saveAppointment(dataService, mobileAppointment);
                onHandlerCompletion.onSuccess(aVoid);
            }

            @Override
            public void onFailure(RESTErrorResponse restErrorResponse) {
                log.e(TAG, "callAssignmentService onFailure: ");
                onHandlerCompletion.onFailure(restErrorResponse);
            }

        }, mobileAppointment.getAppointmentStartTime(), appraiser, true);
    }

    @Override
    public void selectAppraiser(final Appraiser appraiser, final BaseRestHandlerCompletion<Void> onHandlerCompletion) {
        // The check runs before any request is built, so a null appraiser throws to the caller
        // instead of arriving through onFailure.
        if(appraiser == null){
            throw new IllegalArgumentException("Appraiser cannot be null");
        }
        // A new client is created for each call from the shared environment of the ENVFactory
        // instance.
        AppraiserClientService service = new AppraiserClientService(ENVFactory.getInstance(context).getSHARED_ENV());
        SelectSmartAppraiserRequest request = new SelectSmartAppraiserRequest();
        request.setAppraiserCode(appraiser.getCode());
        // The appraiser type is always RF here, while the code and network type come from the
        // given appraiser.
        request.setAppraiserType(AppraiserTypeEnum.RF);
        request.setNetworkType(appraiser.getNetworkType());

        try {
            service.selectSmartAppraiser(request, new BaseCCCAPIRequestCallback<Void>() {
                @Override
                public TypeReference<Void> getSuccessTypeReference() {
                    // The anonymous subclass keeps the generic type Void for Jackson. Since Void
                    // has no value but null, the result passed to onSuccess is null.
                    return new TypeReference<Void>() {};
                }

                @Override
                public void onSuccess(Void result) {
                    log.d(TAG,"Selectappraiser onSuccess() called with: result = [" + result + "]");
                    // The shop is saved as soon as the selection succeeds and before the
                    // assignment update, so it stays stored even if that later update fails.
                    QeDataUtil.saveSelectedShop(dataService, appraiser);
                    AssignmentHandler.callAssignmentService(context, new BaseRestHandlerCompletion<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            log.d(TAG,"assignmentservice onSuccess() called with: aVoid = [" + aVoid + "]");
                            onHandlerCompletion.onSuccess(aVoid);
                        }

                        @Override
                        public void onFailure(RESTErrorResponse restErrorResponse) {
                            log.e(TAG,"selectappraiser -> assignmentupdate onFailure: " + restErrorResponse);
                            onHandlerCompletion.onFailure(restErrorResponse);
                        }
                    }, null, appraiser, false);

                }

                @Override
                public void onFailure(RESTErrorResponse errorResponse, int statusCode, Throwable t) {
                    log.e(TAG,"selectappraiser onFailure: " + errorResponse,t);
                    onHandlerCompletion.onFailure(errorResponse);
                }
            });
        } catch (Exception e) {
            log.e(TAG, "selectAppraiser: ",e);
            onHandlerCompletion.onFailure(null);
        }

    }

    @Override
    public void deselectAppraiser(final Appraiser appraiser, final BaseRestHandlerCompletion<Void> onHandlerCompletion) {
        // deselectAppraiser builds the same request as selectAppraiser but calls
        // deselectSmartAppraiser and has no null check of its own.
        AppraiserClientService service = new AppraiserClientService(ENVFactory.getInstance(context).getSHARED_ENV());

        SelectSmartAppraiserRequest request = new SelectSmartAppraiserRequest();
        request.setAppraiserCode(appraiser.getCode());
        request.setAppraiserType(AppraiserTypeEnum.RF);
        request.setNetworkType(appraiser.getNetworkType());

        try {
            service.deselectSmartAppraiser(request, new BaseCCCAPIRequestCallback<Void>() {
                @Override
                public TypeReference<Void> getSuccessTypeReference() {
                    return new TypeReference<Void>() {};
                }

                @Override
                public void onSuccess(Void result) {
                    log.d(TAG,"deselectSmartAppraiser onSuccess() called with: result = [" + result + "]");
                    // The caller's completion goes straight to the assignment service, so the
                    // result of that second call is the one the caller sees, and nothing is saved
                    // or cleared locally.
                    AssignmentHandler.callAssignmentService(context , onHandlerCompletion, null, appraiser, true);
                }

                @Override
                public void onFailure(RESTErrorResponse errorResponse, int statusCode, Throwable t) {
                    log.e(TAG, "onFailure: " + errorResponse,t);
                    onHandlerCompletion.onFailure(errorResponse);
                }
            });
        } catch (Exception e) {
            log.e(TAG,"deselectAppraiser: ",e);
            onHandlerCompletion.onFailure(null);
        }
    }

    @Override
    public void cancelClaim(final BaseRestHandlerCompletion<Void> onHandlerCompletion) {
        ClaimClientService service = new ClaimClientService(ENVFactory.getInstance(context).getSHARED_ENV());

        try {
            // The claim call takes no arguments, and its result and error are passed on unchanged.
            service.cancelClaim(new BaseCCCAPIRequestCallback<Void>() {
                @Override
                public TypeReference<Void> getSuccessTypeReference() {
                    return new TypeReference<Void>() {};
                }
                @Override
                public void onSuccess(Void result) {
                    log.d(TAG,"onSuccess() called with: result = [" + result + "]");
                    onHandlerCompletion.onSuccess(result);
                }

                @Override
                public void onFailure(RESTErrorResponse errorResponse, int statusCode, Throwable t) {
                    // Unlike the other failure paths this one logs at debug level, and the status
                    // code and Throwable are logged but not handed to the caller.
                    log.d(TAG,"onFailure() called with: result = [" + errorResponse + "], statusCode = [" + statusCode + "], t = [" + t + "]");
                    onHandlerCompletion.onFailure(errorResponse);
                }

            });
        } catch (Exception e) {
            log.e(TAG, "cancelClaim: ",e);
            onHandlerCompletion.onFailure(null);
        }
    }

    @Override
    public void requestPayment(final BaseRestHandlerCompletion<Void> onHandlerCompletion) {
        // requestPayment works like cancelClaim: it makes one call with no local state change and
        // passes the error response on unchanged, dropping the status code and Throwable.
        PaymentClientService service = new PaymentClientService(ENVFactory.getInstance(context).getSHARED_ENV());
        try {
            service.requestPayment(new BaseCCCAPIRequestCallback<Void>() {
                @Override
                public TypeReference<Void> getSuccessTypeReference() {
                    return new TypeReference<Void>() {};
                }
                @Override
                public void onSuccess(Void result) {
                    log.d(TAG,"onSuccess() called with: result = [" + result + "]");
                    onHandlerCompletion.onSuccess(result);
                }

                @Override
                public void onFailure(RESTErrorResponse errorResponse, int statusCode, Throwable t) {
                    log.e(TAG,"onFailure() called with: result = [" + errorResponse + "], statusCode = [" + statusCode + "], t = [" + t + "]");
                    onHandlerCompletion.onFailure(errorResponse);
                }
            });
        } catch (Exception e) {
            log.e(TAG, "requestPayment: ",e);
            // As elsewhere, an exception thrown while starting the request becomes
            // onFailure(null).
            onHandlerCompletion.onFailure(null);
        }
    }
}
