package com.belremex.qebase.consent;

import android.content.Context;

/**
 * The consents kept on the device for the legal screens.
 */
public class QeConsentPersistence {

    private final Context context;

    public QeConsentPersistence(Context context) {
        this.context = context;
    }
}
