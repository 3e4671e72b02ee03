package com.belremex.sdk.android.uiquickvaluation.adapter;

/**
 * The screen a selection list reports to: its "SELECT ALL" row and its save button.
 */
public interface OnSelectAll {
    void selectAll();

    void unSelectAll();

    void saveSelections();
}
