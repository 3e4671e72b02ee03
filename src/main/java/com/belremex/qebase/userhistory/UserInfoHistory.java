package com.belremex.qebase.userhistory;

/**
 * One claim logged on to on this device, and whether its VIN was scanned.
 */
public class UserInfoHistory {

    private String claimID;
    private String lastName;
    private boolean VINScanned;

    public UserInfoHistory() {
    }

    public UserInfoHistory(String claimID, String lastName) {
        this.claimID = claimID;
        this.lastName = lastName;
    }

    public String getClaimID() {
        return claimID;
    }

    public void setVINScanned(boolean VINScanned) {
        this.VINScanned = VINScanned;
    }
}
