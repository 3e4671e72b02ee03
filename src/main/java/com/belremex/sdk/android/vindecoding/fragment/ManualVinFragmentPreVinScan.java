package com.belremex.sdk.android.vindecoding.fragment;

import android.view.View;

import com.belremex.sdk.android.vindecoding.R;

/**
 * The manual entry of PreVinScanActivity: the prompt of EnterVINManuallyFragment, whose Cancel
 * also tells the host (OnManualVinCancel) so it can hide the entry again.
 */
public class ManualVinFragmentPreVinScan extends EnterVINManuallyFragment {

    @Override
    public void manualVin(View view) {
        super.manualVin(view);
        getView().findViewById(R.id.manualVinCancelButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissManualVin();
                if (getActivity() instanceof OnManualVinCancel) {
                    ((OnManualVinCancel) getActivity()).onManualVinCancel();
                }
            }
        });
    }

    /**
     * @return true while the manual entry prompt is open
     */
    public boolean isPopupIsShowing() {
        return getView() != null && getView().findViewById(R.id.manualPopupContainer).getVisibility() == View.VISIBLE;
    }

    /**
     * Implemented by the host activity to hear that the manual entry was cancelled.
     */
    public interface OnManualVinCancel {
        void onManualVinCancel();
    }
}
