/*
 * Request bean for token validation, carrying an access token, an ID token, a company code and a
 * list of workflow contexts. Fields are public and also exposed through accessors.
 */
package com.belremex.sdk.android.services.rest.request;

import java.util.List;

public class ValidateOktaTokenRequest {

    public String accessToken;
    public String companyCode;
    public String idToken;
    public List<String> workflowContexts;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public List<String> getWorkflowContexts() {
        return workflowContexts;
    }

    /**
     * Stores the caller's list reference directly, so later changes to that list show through this
     * request.
     */
    public void setWorkflowContexts(List<String> workflowContexts) {
        this.workflowContexts = workflowContexts;
    }

}
