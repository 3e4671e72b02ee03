package com.belremex.sdk.android.common.util;

import android.content.pm.PackageManager;

import com.belremex.sdk.android.common.events.AnalyticsEvent;
import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.common.permission.OnPermission;
import com.belremex.sdk.android.domain.status.StatusResponse;
import com.belremex.sdk.android.enums.AnalyticsEventType;

/**
 * Posts analytics events on the analytics bus; the analytics service of the app logs them.
 */
public class AnalyticsUtility {

    /**
     * content is empty (AnalyticsEventType.NULL) or a duration in milliseconds.
     */
    public static void postEvent(String name, String content) {
        CommonEventBus.analyticsEventBus.post(new AnalyticsEvent(name, content));
    }

    /**
     * Reports the user's answer to a permission request, as "<permission>_Granted" or
     * "<permission>_Denied" with the permission's short name.
     */
    public static void reportAnalytics(String permission, boolean denied) {
        String name = permission.substring(permission.lastIndexOf('.') + 1);
        postEvent(name + (denied ? "_Denied" : "_Granted"), AnalyticsEventType.NULL.getDesc());
    }

    /**
     * Reports each answer of a permission request the helper made; nothing when it made none.
     */
    public static void reportAnalytics(String[] permissions, int[] grantResults, OnPermission pendingRequest) {
        if (pendingRequest == null) {
            return;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            reportAnalytics(permissions[i], grantResults[i] != PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * The workflow status a claim's status answer reports, as the "WorkFlowStatus" user property.
     */
    public static StatusResponse.QESTATUS_CODE getWorkflowStatus(StatusResponse statusResponse) {
        return statusResponse.getStatusCode();
    }
}
