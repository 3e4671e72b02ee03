/*
 * A mutable holder of three strings, each null until set; nothing checks them.
 */
package com.belremex.sdk.android.services.rest.request;

/**
 * Asks the salvor service for the equipment options of an assignment.
 */
public class SalvorGetOptionRequest {
    /**
     * The capitalised ID endings carry into getter names such as getClientID, and a getter-based
     * JSON mapper derives property names from them; renaming changes those names.
     */
    private String clientID;
    private String assignmentID;
    private String languageCode;

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public String getAssignmentID() {
        return assignmentID;
    }

    public void setAssignmentID(String assignmentID) {
        this.assignmentID = assignmentID;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
