/*
 * Inflates the capture button and, on each tap, posts TAKE_PICTURE on the camera button bus; the
 * camera preview fragment, registered on that bus between its onStart and onStop, answers by
 * taking a picture. The button does no camera or state check of its own.
 */
package com.belremex.mobile.sdk.android.qephotocapture;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.common.events.Event;
import com.belremex.sdk.android.qephotocapture.R;

/**
 * The capture button of the photo capture screens: a tap asks the camera preview for a picture.
 */
public class QECaptureButtonFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_capture_button, container, false);
        view.findViewById(R.id.button_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonEventBus.cameraButtonEventBus.post(Event.TAKE_PICTURE_EVENT);
            }
        });
        return view;
    }
}
