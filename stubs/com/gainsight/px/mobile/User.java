package com.gainsight.px.mobile;

/**
 * Stand-in for Gainsight PX's identified user (not served by any registry); the app calls none of
 * its members.
 */
public class User {
}
