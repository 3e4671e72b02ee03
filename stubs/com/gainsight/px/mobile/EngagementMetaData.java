package com.gainsight.px.mobile;

/**
 * Stand-in for Gainsight PX's description of an engagement (not served by any registry); the app
 * reads none of it.
 */
public class EngagementMetaData {
}
