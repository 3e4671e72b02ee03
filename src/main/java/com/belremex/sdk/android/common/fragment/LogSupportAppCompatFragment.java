/*
 * Gives subclasses a protected log field whose value depends on the WRITE_EXTERNAL_STORAGE check
 * made through OnPermission.If. onCreate takes the factory logger when the check passes, and
 * otherwise resets the factory and uses a NoOpLogger. onResume repeats the check, so a permission
 * lost while paused switches log to a NoOpLogger. It never switches back to a real logger.
 */
package com.belremex.sdk.android.common.fragment;

import android.Manifest;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belremex.sdk.android.common.logging.NoOpLogger;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.common.permission.OnPermission;

/**
 *
 * Provide Logger capabilities to the Fragment (only if Permission is already granted)
 *
 */
public class LogSupportAppCompatFragment extends Fragment {

    /**
     * Usable only after super.onCreate has run, since it stays null until then.
     */
    protected SDKLogger log;

    private OnPermission onPermission ;

    public LogSupportAppCompatFragment() {
        super();

    }


    public LogSupportAppCompatFragment(int contentLayoutId) {
        super(contentLayoutId);

    }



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
        // onPermission was created in onCreate, which the lifecycle runs before any onResume.
        if(!onPermission.If(permission))  {
            SDKLoggerFactory.reset();
            if(!(log instanceof NoOpLogger)) {
                log = new NoOpLogger();
            }
        }

    }
}
