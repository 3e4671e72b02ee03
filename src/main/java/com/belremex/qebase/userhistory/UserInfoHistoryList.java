package com.belremex.qebase.userhistory;

import java.util.ArrayList;
import java.util.List;

/**
 * The claims logged on to on this device; kept across logouts.
 */
public class UserInfoHistoryList {

    private List<UserInfoHistory> userInfoHistoryList = new ArrayList<>();

    public List<UserInfoHistory> getUserInfoHistoryList() {
        return userInfoHistoryList;
    }
}
