/*
 * Gives the first error with every missing case folded into null; RESTError is a plain holder of
 * three strings.
 */
package com.belremex.sdk.android.rest;

import java.util.List;

/**
 * The error body the services send with a non-2xx status: {"errors":[{"code","title","detail"}]}.
 */
public class RESTErrorResponse {

    private List<RESTError> errors;

    public List<RESTError> getErrors() {
        return errors;
    }

    public void setErrors(List<RESTError> errors) {
        this.errors = errors;
    }

    /**
     * False for a null list, an empty list or a null first entry; later entries are never checked.
     */
    public boolean firstErrorIsNotNull() {
        return errors != null && !errors.isEmpty() && errors.get(0) != null;
    }

    /**
     * The check runs before get(0), so an empty list returns null instead of throwing; for [null,
     * e2] it also returns null and does not fall back to e2.
     */
    public RESTError getFirstError() {
        return firstErrorIsNotNull() ? errors.get(0) : null;
    }

    public static class RESTError {
        private String code;
        private String title;
        private String detail;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }
    }
}
