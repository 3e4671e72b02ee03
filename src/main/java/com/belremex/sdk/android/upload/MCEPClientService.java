package com.belremex.sdk.android.upload;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.services.R;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.request.FileUpload;

import java.util.Map;

/**
 * Client for the claim's media endpoints: photo upload and the estimate PDF.
 */
public class MCEPClientService extends CCCAPIAuthClientService {

    private final String UPLOAD_IMAGE;
    private final String GET_ESTIMATE_PDF;
    private final String UPLOAD_VIDEO;

    public MCEPClientService(ENV env) {
        super(env);
        UPLOAD_IMAGE = env.getURL(R.string.deployed_app_context_mcep, R.string.uri_upload_image);
        GET_ESTIMATE_PDF = env.getURL(R.string.deployed_app_context_mcep, R.string.uri_get_estimate_pdf);
        UPLOAD_VIDEO = env.getURL(R.string.deployed_app_context_mcep, R.string.uri_upload_video);
    }

    /**
     * Posts one photo as a multipart form: the form fields and the image file. The uploader sends photos in parallel on
     * this client, so the session header is set in place: clearing the headers would change them under requests in flight.
     */
    public void upload(Map<String, String> form, FileUpload[] files, BaseCCCAPIRequestCallback<Void> callback) throws Exception {
        validateSSID();
        asyncHttpClient.addHeader(context.getString(R.string.header_session_token_cccapi), ssid);
        super.upload(form, files, UPLOAD_IMAGE, callback);
    }

    /** Posts one recorded video as a multipart form: the form fields and the video file. */
    public void uploadVideo(Map<String, String> form, FileUpload[] files, BaseCCCAPIRequestCallback<Void> callback) throws Exception {
        withAuthHeader();
        super.upload(form, files, UPLOAD_VIDEO, callback);
    }

    /** Fetches the claim's estimate as PDF bytes; a request that can't be made fails with status -1. */
    public void getEstimatePDF(BaseCCCAPIRequestCallback<byte[]> callback) {
        withAuthHeader();
        try {
            super.executeGet(GET_ESTIMATE_PDF, callback);
        } catch (Exception e) {
            callback.onFailure(null, -1, e);
        }
    }
}
