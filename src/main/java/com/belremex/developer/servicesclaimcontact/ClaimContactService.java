/*
 * Wraps the authenticated REST calls for a claim's contact, info, config and details, with the
 * caller's callback receiving the typed result. Each public method first calls an inherited
 * withAuthHeader variant, then hands a fixed endpoint URL (plus a request body for posts) to the
 * inherited executeGet or executePost. The five endpoint URLs are resolved once in the constructor
 * and kept in fields. addClaimDetailsQeStf and addClaimDetailsQvStf only fix the role string
 * passed to addClaimDetails.
 */
package com.belremex.developer.servicesclaimcontact;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.common.adjuster.ContactInfoResponse;
import com.belremex.sdk.android.domain.claiminfo.ClaimConfigResponse;
import com.belremex.sdk.android.domain.claiminfo.ClaimInfoResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.request.AddClaimDetailsRequest;
import com.belremex.sdk.android.services.rest.request.SaveClaimDetailsRequest;
import com.belremex.sdk.android.services.rest.response.GenericCCCApiResponse;

public class ClaimContactService extends CCCAPIAuthClientService {

    /**
     * Holds the runtime class name, so an instance of a subclass reports the subclass's name
     * rather than this one.
     */
    String TAG = getClass().getName();

    /**
     * Assigned only in the constructor, after super(env) returns, so any code run by the parent
     * constructor still sees these as null.
     */
    private String GET_CLAIM_CONTACT;
    private String SAVE_CLAIM_DETAILS;
    private String GET_CLAIM_INFO;
    private String ADD_CLAIM_DETAILS;
    private String GET_CLAIM_CONFIG;

    public ClaimContactService(ENV env) {
        super(env);

        // All the URLs share the deployed_app_context_mcep context and differ only in the URI
        // resource. They are resolved once, from the env given at construction.
        GET_CLAIM_CONTACT = env.getURL(R.string.deployed_app_context_mcep, R.string.uri_get_claim_contact);
        SAVE_CLAIM_DETAILS = env.getURL(R.string.deployed_app_context_mcep, R.string.uri_save_claim_details);
        GET_CLAIM_INFO = env.getURL(R.string.deployed_app_context_mcep, R.string.uri_get_claim_info);
        ADD_CLAIM_DETAILS = env.getURL(R.string.deployed_app_context_mcep, R.string.uri_add_claim_details);
        GET_CLAIM_CONFIG = env.getURL(R.string.deployed_app_context_mcep, R.string.uri_get_claim_config);
    }

    /* Service methods begin here */

    public void getClaimContact(BaseCCCAPIRequestCallback<ContactInfoResponse> callback) throws Exception {
        // The header call comes before executeGet so that whatever it sets up is in place for the
        // request that follows.
        withAuthHeader();
        super.executeGet(GET_CLAIM_CONTACT, callback);
    }

    public void saveClaimDetails(SaveClaimDetailsRequest model, BaseCCCAPIRequestCallback<GenericCCCApiResponse> callback) throws Exception {
        withAuthHeader();
        // The model is the request body; the callback's type parameter fixes the response type the
        // caller receives.
        super.executePost(model, SAVE_CLAIM_DETAILS, callback);
    }

    public void getClaimInfo(BaseCCCAPIRequestCallback<ClaimInfoResponse> callback) throws Exception {
        withAuthHeader();
        super.executeGet(GET_CLAIM_INFO, callback);
    }

    /**
     * The claim's feature flags, read by ConfigLookup once stored per claim.
     */
    public void getClaimConfig(BaseCCCAPIRequestCallback<ClaimConfigResponse> callback) throws Exception {
        withAuthHeader();
        super.executeGet(GET_CLAIM_CONFIG, callback);
    }

    /**
     * Uses the two-argument header overload, passing the caller's role together with the fixed
     * value "MNA", instead of the no-argument form used by the other calls.
     */
    public void addClaimDetails(String role, AddClaimDetailsRequest model, BaseCCCAPIRequestCallback<GenericCCCApiResponse> callback) throws Exception {
        withAuthHeader(role, "MNA");
        super.executePost(model, ADD_CLAIM_DETAILS, callback);
    }

    public void addClaimDetailsQeStf(AddClaimDetailsRequest model, BaseCCCAPIRequestCallback<GenericCCCApiResponse> callback) throws Exception {
        // Only fixes the role argument; the header setup and the post are done by addClaimDetails.
        addClaimDetails("QESTF", model, callback);
    }

    public void addClaimDetailsQvStf(AddClaimDetailsRequest model, BaseCCCAPIRequestCallback<GenericCCCApiResponse> callback) throws Exception {
        addClaimDetails("QVSTF", model, callback);
    }
}
