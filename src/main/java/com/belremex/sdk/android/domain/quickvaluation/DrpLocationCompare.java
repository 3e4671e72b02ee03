/*
 * Sorts shops by name with case ignored, so "acme" and "Acme" tie; a null name throws
 * NullPointerException.
 */
package com.belremex.sdk.android.domain.quickvaluation;

import java.util.Comparator;

/**
 * Orders shops by name, ignoring case.
 */
public class DrpLocationCompare implements Comparator<DRPLocationItem> {
    @Override
    public int compare(DRPLocationItem a, DRPLocationItem b) {
        return String.CASE_INSENSITIVE_ORDER.compare(a.getName(), b.getName());
    }
}
