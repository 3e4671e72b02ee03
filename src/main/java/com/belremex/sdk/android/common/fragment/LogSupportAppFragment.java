/*
 * Gives subclasses of the platform Fragment a protected log field chosen by the
 * WRITE_EXTERNAL_STORAGE check through OnPermission.If. onCreate takes the factory logger when the
 * check passes, and otherwise resets the factory and uses a NoOpLogger. onResume repeats the check
 * and only ever downgrades to a NoOpLogger.
 */
package com.belremex.sdk.android.common.fragment;

import android.Manifest;
import android.app.Fragment;
import android.os.Bundle;

import com.belremex.sdk.android.common.logging.NoOpLogger;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.common.permission.OnPermission;

/**
 *
 * Provide Logger capabilities to the Fragment (only if Permission is already granted)
 *
 */
public class LogSupportAppFragment extends Fragment {

    protected SDKLogger log;

    private OnPermission onPermission ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onPermission = new OnPermission(getActivity());
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        if(onPermission.If(permission)) {
            log = SDKLoggerFactory.getLogger();
        } else {
            SDKLoggerFactory.reset();
            log = new NoOpLogger();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if(!onPermission.If(permission))  {
            SDKLoggerFactory.reset();
            // Avoids allocating a new NoOpLogger on every resume once one is already set.
            if(!(log instanceof NoOpLogger)) {
                log = new NoOpLogger();
            }
        }

    }
}
