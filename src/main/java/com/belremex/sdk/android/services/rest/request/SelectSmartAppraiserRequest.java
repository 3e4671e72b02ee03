/*
 * A mutable holder of the code, type and network of an appraiser, each null until set.
 */
package com.belremex.sdk.android.services.rest.request;

import com.belremex.sdk.android.domain.advancepackage.AppraiserTypeEnum;

/**
 * Body of the appraiser select / deselect calls.
 */
public class SelectSmartAppraiserRequest {
    private String appraiserCode;
    /**
     * Only the type is limited to fixed constants, which Jackson writes by name by default; the
     * network is free text.
     */
    private AppraiserTypeEnum appraiserType;
    private String networkType;

    public String getAppraiserCode() { return appraiserCode; }

    public void setAppraiserCode(String appraiserCode) { this.appraiserCode = appraiserCode; }

    public AppraiserTypeEnum getAppraiserType() { return appraiserType; }

    public void setAppraiserType(AppraiserTypeEnum appraiserType) { this.appraiserType = appraiserType; }

    public String getNetworkType() { return networkType; }

    public void setNetworkType(String networkType) { this.networkType = networkType; }
}
