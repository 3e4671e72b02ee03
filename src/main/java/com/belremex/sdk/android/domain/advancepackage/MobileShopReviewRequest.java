package com.belremex.sdk.android.domain.advancepackage;

/**
 * Asks for one page (from 1) of the reviews of the appraiser with the given code.
 */
public class MobileShopReviewRequest {
    private String page;
    private String code;

    public String getPage() { return page; }

    public void setPage(String page) { this.page = page; }

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }
}
