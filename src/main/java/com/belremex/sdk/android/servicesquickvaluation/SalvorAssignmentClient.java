/*
 * Client for the salvage assignment, configuration, option and inspection endpoints, plus a
 * multipart video upload, built on the authenticated base service. The constructor resolves five
 * endpoint URLs once from the ENV name through switch lookups on PROD, CT, QA and INT. Every
 * public call first adds the auth header through withAuthHeader and then posts to its URL. The
 * option calls also attach platform and device headers, and submitOptions adds an application id
 * header. uploadVideo sends a Base64 claim header with form fields and a file part to a URL it
 * resolves at call time.
 */
package com.belremex.sdk.android.servicesquickvaluation;

import android.os.Build;
import android.util.Base64;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.auth.R;
import com.belremex.sdk.android.domain.quickvaluation.EquipmentOptions;
import com.belremex.sdk.android.domain.salvor.InspectionLocationAssignmentList;
import com.belremex.sdk.android.domain.salvor.OptionSubmitValueSalvor;
import com.belremex.sdk.android.domain.salvor.SalvorLocationInspectionRequest;
import com.belremex.sdk.android.domain.salvor.SubmitOptionResponse;
import com.belremex.sdk.android.domain.salvor.VideoUploadParams;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.CCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.request.FileUpload;
import com.belremex.sdk.android.services.rest.request.SalvorAssignmentsRequest;
import com.belremex.sdk.android.services.rest.request.SalvorCompanyConfigRequest;
import com.belremex.sdk.android.services.rest.request.SalvorGetOptionRequest;
import com.belremex.sdk.android.services.rest.response.AppConfigResponse;
import com.belremex.sdk.android.services.rest.response.SalvageAssignmentResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import cz.msebera.android.httpclient.entity.ContentType;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * asyncHttpClient, context, env, withAuthHeader, addHeader, executePost and upload are not
 * declared here, so they come from CCCAPIAuthClientService.
 */
public class SalvorAssignmentClient extends CCCAPIAuthClientService {

    /**
     * Value of the application id header sent by the submitOptions overload that takes no id.
     */
    private static final String APP_SOURCE = "QVSLV";
    private static final String APP_QV_SOURCE = "QVSTF";


    /**
     * These fields are per instance and assigned in the constructor, so each client keeps the URLs
     * of its own ENV.
     */
    private final String ASSIGNMENT_URL;
    private final String CONFIG_URL;
    private final String GET_OPTIONS_URL;
    private final String URL_SUBMIT_OPTIONS;
    private final String URL_LOCATION_INSPECTION;

    /**
     * super(env) runs first as Java requires, and the lookups read only env's name. A name outside
     * the four known tiers leaves every cached URL as an empty string.
     */
    public SalvorAssignmentClient(ENV env) {
        super(env);
        ASSIGNMENT_URL = getAssignmentUrl(env);
        CONFIG_URL = getConfigUrl(env);
        GET_OPTIONS_URL = getOptionsUrl(env);
        URL_SUBMIT_OPTIONS = getSubmitOptionsUrl(env);
        URL_LOCATION_INSPECTION = getLocationInspectionsUrl(env);
    }

    /**
     * Posts the caller's request unchanged to the assignments URL; the callback's type decides how
     * the response is mapped.
     */
    public void getAssignments(SalvorAssignmentsRequest request, BaseCCCAPIRequestCallback<SalvageAssignmentResponse> callback) throws Exception {
        withAuthHeader();
        executePost(request, ASSIGNMENT_URL, callback);
    }

    /**
     * Builds the request body itself, with config type QCKVAL_CONFIG and the given company list,
     * and posts it to the shared config URL.
     */
    public void getSalvorCompanyConfigs(List<String> companies, BaseCCCAPIRequestCallback<List<AppConfigResponse>> callback) throws Exception{
        withAuthHeader();
        SalvorCompanyConfigRequest request = new SalvorCompanyConfigRequest();
        request.setConfigType("QCKVAL_CONFIG");
        request.setCompanies(companies);
        executePost(request, CONFIG_URL, callback);
    }

    /**
     * Uses the same config endpoint as getSalvorCompanyConfigs and differs only in the config
     * type, MAPRO_QV_CONFIG.
     */
    public void getStaffQvConfigs(List<String> companies, BaseCCCAPIRequestCallback<List<AppConfigResponse>> callback) throws Exception {
        withAuthHeader();
        SalvorCompanyConfigRequest request = new SalvorCompanyConfigRequest();
        request.setConfigType("MAPRO_QV_CONFIG");
        request.setCompanies(companies);
        executePost(request, CONFIG_URL, callback);
    }

    /**
     * Header names come from string resources and values from android.os.Build. Appending "" turns
     * SDK_INT into text, e.g. 30 is sent as "30". The request then goes out through the base
     * executePost.
     */
    public void getOptions(SalvorGetOptionRequest request, CCCAPIRequestCallback<EquipmentOptions> callback) throws Exception {
        withAuthHeader();
        asyncHttpClient.addHeader(context.getString(R.string.platform_name), context.getString(R.string.sdk_platform));
        asyncHttpClient.addHeader(context.getString(R.string.platform_version), Build.VERSION.SDK_INT + "");
        asyncHttpClient.addHeader(context.getString(R.string.device_make), Build.PRODUCT);
        asyncHttpClient.addHeader(context.getString(R.string.device_model), Build.MODEL);
        asyncHttpClient.addHeader(context.getString(R.string.device_manufacturer), Build.MANUFACTURER);
        super.executePost(request, GET_OPTIONS_URL, callback);
    }

    /**
     * Sends the same device headers as getOptions, plus an application id header fixed to
     * APP_SOURCE.
     */
    public void submitOptions(OptionSubmitValueSalvor options, CCCAPIRequestCallback<SubmitOptionResponse> callback) throws Exception {
        withAuthHeader();
        asyncHttpClient.addHeader(context.getString(R.string.platform_name), context.getString(R.string.sdk_platform));
        asyncHttpClient.addHeader(context.getString(R.string.platform_version), Build.VERSION.SDK_INT + "");
        asyncHttpClient.addHeader(context.getString(R.string.device_make), Build.PRODUCT);
        asyncHttpClient.addHeader(context.getString(R.string.device_model), Build.MODEL);
        asyncHttpClient.addHeader(context.getString(R.string.device_manufacturer), Build.MANUFACTURER);
        asyncHttpClient.addHeader(context.getString(android.app.belremex.com.servicesquickvaluation.R.string.applicationID), APP_SOURCE);
        super.executePost(options, URL_SUBMIT_OPTIONS, callback);
    }

    /**
     * Same as the overload above, except that the caller chooses the application id header value.
     */
    public void submitOptions(String applicationId, OptionSubmitValueSalvor options, CCCAPIRequestCallback<SubmitOptionResponse> callback) throws Exception {
        withAuthHeader();
        asyncHttpClient.addHeader(context.getString(R.string.platform_name), context.getString(R.string.sdk_platform));
        asyncHttpClient.addHeader(context.getString(R.string.platform_version), Build.VERSION.SDK_INT + "");
        asyncHttpClient.addHeader(context.getString(R.string.device_make), Build.PRODUCT);
        asyncHttpClient.addHeader(context.getString(R.string.device_model), Build.MODEL);
        asyncHttpClient.addHeader(context.getString(R.string.device_manufacturer), Build.MANUFACTURER);
        asyncHttpClient.addHeader(context.getString(android.app.belremex.com.servicesquickvaluation.R.string.applicationID), applicationId);
        super.executePost(options, URL_SUBMIT_OPTIONS, callback);
    }

    /**
     * Posts to the single-assignment inspection URL, adding only the auth header.
     */
    public void getLocaitonInspection(SalvorLocationInspectionRequest request,CCCAPIRequestCallback<InspectionLocationAssignmentList> callback) throws Exception{
        withAuthHeader();
        super.executePost(request, URL_LOCATION_INSPECTION, callback);
    }

    /**
     * Declared to throw Exception because writing the claim JSON can fail. The upload chain in the
     * video service catches anything thrown here.
     */
    public void uploadVideo(File videoFile, String claimRefId, String companyCode, VideoUploadParams videoMetadata, BaseCCCAPIRequestCallback<Void> callback) throws Exception {
        withAuthHeader();

        // Adding claims as a request header to the end point.
        VideoRequest videoRequest = new VideoRequest();
        videoRequest.setClaimRefId(claimRefId);
        videoRequest.setCompanyCode(companyCode);
        // The claim travels as a header: the JSON of claimRefId and companyCode, Base64-encoded
        // with NO_WRAP so that no line breaks end up inside the header value.
        addHeader("claim", Base64.encodeToString(new ObjectMapper().writeValueAsString(videoRequest).getBytes(), Base64.NO_WRAP));

        // Every VideoUploadParams value is sent as a string form field, with numbers converted
        // through String.valueOf, e.g. a size of 2048 is sent as "2048".
        Map<String, String> formParams = new HashMap<String, String>();
        formParams.put("name", videoMetadata.getName());
        formParams.put("label", videoMetadata.getLabel());
        formParams.put("additionaldescription", videoMetadata.getAdditionaldescription());
        formParams.put("size", String.valueOf(videoMetadata.getSize()));
        formParams.put("bitrateunit", videoMetadata.getBitrateUnit());
        formParams.put("createddate", videoMetadata.getCreatedDate());
        formParams.put("latitude", String.valueOf(videoMetadata.getLatitiude()));
        formParams.put("longitude", String.valueOf(videoMetadata.getLongitude()));
        formParams.put("type", videoMetadata.getType());
        formParams.put("videotakenplace", videoMetadata.getVideotakenplace());
        formParams.put("videocapturedtimestamp", videoMetadata.getVideocapturedtimestamp());
        formParams.put("resolution", videoMetadata.getResolution());
        formParams.put("bitrate", String.valueOf(videoMetadata.getBitrate()));
        formParams.put("duration", String.valueOf(videoMetadata.getDuration()));

        // The file part is named file, uses the video name as its file name and declares
        // DEFAULT_BINARY, i.e. application/octet-stream, as its content type.
        FileUpload fileUploading = new FileUpload("file", videoMetadata.getName(), videoFile, ContentType.DEFAULT_BINARY.toString());

        // Unlike the other calls, the target URL is looked up from env on each call instead of
        // being read from a cached field.
        upload(formParams, new FileUpload[]{fileUploading}, getVideoUploadUrl(env), callback);
    }

    /**
     * Maps the ENV name to the assignments endpoint for that tier. The string switch matches
     * exactly and is case-sensitive, and any other name gives an empty string.
     */
    private String getAssignmentUrl(ENV env) {
        String apiUrl;
        switch (env.getENV_NAME()) {
            case "PROD":
                apiUrl = "https://api.gateway.example/quickval/v2/salvor/assignments";
                break;
            case "CT":
                apiUrl = "https://apict.gateway.example/quickval/v2/salvor/assignments";
                break;
            case "QA":
                apiUrl = "https://apiqa.gateway.example/quickval/v2/salvor/assignments";
                break;
            case "INT":
                apiUrl = "https://apiint.gateway.example/quickval/v2/salvor/assignments";
                break;
            default:
                apiUrl = "";
                break;
        }
        return apiUrl;
    }

    /**
     * The same tier mapping for the config-values endpoint, which both config calls share.
     */
    private String getConfigUrl(ENV env) {
        String apiUrl;
        env.getENV_NAME();
        switch (env.getENV_NAME()) {
            case "PROD":
                apiUrl = "https://api.gateway.example/config/v1/configValues/slv";
                break;
            case "CT":
                apiUrl = "https://apict.gateway.example/config/v1/configValues/slv";
                break;
            case "QA":
                apiUrl = "https://apiqa.gateway.example/config/v1/configValues/slv";
                break;
            case "INT":
                apiUrl = "https://apiint.gateway.example/config/v1/configValues/slv";
                break;
            default:
                apiUrl = "";
                break;
        }
        return apiUrl;
    }

    /**
     * Tier mapping for the video upload endpoint. Its hosts differ from the API hosts used
     * elsewhere in this class, and the QA and INT entries follow a different host pattern from
     * PROD and CT.
     */
    private String getVideoUploadUrl(ENV env) {
        String apiUrl;
        env.getENV_NAME();
        switch (env.getENV_NAME()) {
            case "PROD":
                apiUrl = "https://mmedia.gateway.example/video/v1/mobileslv";
                break;
            case "CT":
                apiUrl = "https://mmediact.gateway.example/video/v1/mobileslv";
                break;
            case "QA":
                apiUrl = "https://videoqa.media.example/video/v1/mobileslv";
                break;
            case "INT":
                apiUrl = "https://videoint.media.example/video/v1/mobileslv";
                break;
            default:
                apiUrl = "";
                break;
        }
        return apiUrl;
    }

    /**
     * Tier mapping for the options endpoint, used only by getOptions.
     */
    private String getOptionsUrl(ENV env) {
        String apiUrl;
        env.getENV_NAME();
        switch (env.getENV_NAME()) {
            case "PROD":
                apiUrl = "https://api.gateway.example/quickval/v2/salvor/options";
                break;
            case "CT":
                apiUrl = "https://apict.gateway.example/quickval/v2/salvor/options";
                break;
            case "QA":
                apiUrl = "https://apiqa.gateway.example/quickval/v2/salvor/options";
                break;
            case "INT":
                apiUrl = "https://apiint.gateway.example/quickval/v2/salvor/options";
                break;
            default:
                apiUrl = "";
                break;
        }
        return apiUrl;
    }

    /**
     * Tier mapping for the save-options endpoint, used by both submitOptions overloads.
     */
    private String getSubmitOptionsUrl(ENV env) {
        String apiUrl;
        env.getENV_NAME();
        switch (env.getENV_NAME()) {
            case "PROD":
                apiUrl = "https://api.gateway.example/quickval/v2/salvor/saveoptions";
                break;
            case "CT":
                apiUrl = "https://apict.gateway.example/quickval/v2/salvor/saveoptions";
                break;
            case "QA":
                apiUrl = "https://apiqa.gateway.example/quickval/v2/salvor/saveoptions";
                break;
            case "INT":
                apiUrl = "https://apiint.gateway.example/quickval/v2/salvor/saveoptions";
                break;
            default:
                apiUrl = "";
                break;
        }
        return apiUrl;
    }

    /**
     * Tier mapping for the singular assignment path used by getLocaitonInspection, which is
     * distinct from the plural assignments path used by getAssignments.
     */
    private String getLocationInspectionsUrl(ENV environment) {
        String apiUrl;
        environment.getENV_NAME();
        switch (environment.getENV_NAME()) {
            case "PROD":
                apiUrl = "https://api.gateway.example/quickval/v2/salvor/assignment";
                break;
            case "CT":
                apiUrl = "https://apict.gateway.example/quickval/v2/salvor/assignment";
                break;
            case "QA":
                apiUrl = "https://apiqa.gateway.example/quickval/v2/salvor/assignment";
                break;
            case "INT":
                apiUrl = "https://apiint.gateway.example/quickval/v2/salvor/assignment";
                break;
            default:
                apiUrl = "";
                break;
        }
        return apiUrl;
    }

    /**
     * Body of the claim header; Jackson serializes it through its getters into an object with
     * claimRefId and companyCode.
     */
    static class VideoRequest implements Serializable {
        private String claimRefId;
        private String companyCode;

        public String getClaimRefId() {
            return claimRefId;
        }

        public void setClaimRefId(String claimRefId) {
            this.claimRefId = claimRefId;
        }

        public String getCompanyCode() {
            return companyCode;
        }

        public void setCompanyCode(String companyCode) {
            this.companyCode = companyCode;
        }
    }
}
