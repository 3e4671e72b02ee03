/*
 * Declares the salvage-side operations an implementation must provide: fetching assignments,
 * equipment options and inspection locations, submitting options, reading configuration maps and
 * uploading video. Every method returns nothing directly and delivers its result or a
 * RESTErrorResponse through the supplied handler. Every method may also throw any Exception before
 * it reports.
 */
package com.belremex.sdk.android.common.config;

import com.belremex.sdk.android.common.callback.CancellableOnHandlerCompletion;
import com.belremex.sdk.android.domain.quickvaluation.EquipmentOptions;
import com.belremex.sdk.android.domain.salvor.InspectionLocationAssignmentList;
import com.belremex.sdk.android.domain.salvor.OptionSubmitValueSalvor;
import com.belremex.sdk.android.domain.salvor.SalvageAssignment;
import com.belremex.sdk.android.domain.salvor.SalvorLocationInspectionRequest;
import com.belremex.sdk.android.domain.salvor.SubmitOptionResponse;
import com.belremex.sdk.android.domain.salvor.VideoUploadParams;
import com.belremex.sdk.android.rest.RESTErrorResponse;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface SalvorAssignmentsHandler {

    /**
     * The assignment list is delivered to the handler rather than returned, so callers act on it
     * only inside the callback.
     */
    void getSalvageAssignments(Long assignmentId, OnHandlerCompletion<List<SalvageAssignment>, RESTErrorResponse> handler) throws Exception;

    void getOptions(String clientID, String assignmentID, String languageCode, OnHandlerCompletion<EquipmentOptions, RESTErrorResponse> handler) throws Exception;

    void submitOptions(OptionSubmitValueSalvor option, OnHandlerCompletion<SubmitOptionResponse, RESTErrorResponse> handler) throws Exception;

    /**
     * Same as the overload above, with an explicit clientKey passed in addition to the option.
     */
    void submitOptions(String clientKey, OptionSubmitValueSalvor option, OnHandlerCompletion<SubmitOptionResponse, RESTErrorResponse> handler) throws Exception;

    /**
     * Takes a list of codes and delivers a string-to-string map. The map's keys and values are
     * whatever the implementation returns.
     */
    void getSalvorCompanyConfigs(List<String> codes, OnHandlerCompletion<Map<String, String>, RESTErrorResponse> handler) throws Exception;

    void getStaffQvConfigs(List<String> codes, OnHandlerCompletion<Map<String, String>, RESTErrorResponse> handler) throws Exception;

    /**
     * Unlike the other methods, takes a CancellableOnHandlerCompletion.
     */
    void getLocationInspection(SalvorLocationInspectionRequest locationInspectionRequest, CancellableOnHandlerCompletion<InspectionLocationAssignmentList, RESTErrorResponse> handler) throws Exception;

    /**
     * Success carries no payload, as the Void type shows; only completion or a RESTErrorResponse
     * reaches the handler.
     */
    void uploadVideo(File videoFile, String clientKey, String requestId,  VideoUploadParams params, OnHandlerCompletion<Void, RESTErrorResponse> handler) throws Exception;
}
