/*
 * A serializable search result for a repair facility or appraiser: its code, name, network type,
 * address, distance and number of reviews. All fields are set and read as given, with no checks.
 */
package com.belremex.sdk.android.domain.advancepackage.appraisersearch;

import java.io.Serializable;

/**
 * A repair facility or appraiser that can be selected for the claim.
 */
public class Appraiser implements Serializable {
    /**
     * A code of the same kind that MobileAppointment carries as appraiserCode and
     * MobileShopReviewRequest carries as code.
     */
    private String code;
    private String name;
    private String networkType;
    private String address;
    /**
     * A plain double that defaults to 0 when it is never set, so an unset distance reads as zero.
     */
    private double distance;
    /**
     * Defaults to 0, the same value an appraiser with no reviews would have.
     */
    private int numberOfReviews;

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getNetworkType() { return networkType; }

    public void setNetworkType(String networkType) { this.networkType = networkType; }

    public String getAddress() { return address; }

    public void setAddress(String address) { this.address = address; }

    public double getDistance() { return distance; }

    public void setDistance(double distance) { this.distance = distance; }

    public int getNumberOfReviews() { return numberOfReviews; }

    public void setNumberOfReviews(int numberOfReviews) { this.numberOfReviews = numberOfReviews; }
}
