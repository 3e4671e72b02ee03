package com.belremex.mobile.sdk.android.qephotocapture;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.sdk.android.common.legacy.PhotoCaptureParameters;

/**
 * The photo capture parameters in use: those of the configuration last obtained, or null when
 * no configuration has been made yet.
 */
public final class QEDefaultPhotoCaptureParameters {

    private QEDefaultPhotoCaptureParameters() {
    }

    public static PhotoCaptureParameters getPhotoCaptureParameters() {
        QEPhotoCaptureConfigurationFactory factory = QEPhotoCaptureConfigurationFactory.getLastInstance();
        return factory == null ? null : factory.getPhotoCaptureParameters();
    }
}
