/*
 * Shows a button that opens a popup for typing a lot number on a custom on-screen keyboard, then
 * passes the text to the host activity. onCreateView inflates the layout, sizes the button to the
 * screen's shorter side, creates the keyboard and finds the popup container. manualLot inflates
 * the popup into that container when it is absent and shows it. dismissManualLot hides the
 * keyboard, removes the popup and brings the button back. While the popup is open, the activity's
 * toolbar parts and barcode scanner view are taken out of accessibility and focus, and dismissal
 * restores them. An accessibility-state listener registered in onCreateView is removed in
 * onDestroyView.
 */
package com.belremex.sdk.android.uiquickvaluation.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.vindecoding.fragment.EnterVINManuallyFragment;
import com.belremex.sdk.android.vindecoding.keyboard.VinKeyboardPro;

public class EnterLotNumberFragment extends Fragment {

    public static final String TAG = "EntLotNumberManFrag";
    private View view;

    private VinKeyboardPro lotKeyboard;
    /**
     * Holds the popup as its first child: dismissManualLot removes child 0, and manualLot adds a
     * new popup here.
     */
    private ViewGroup manualLotContainer;

    private View manualLotPrompt;

    private AccessibilityManager accessibilityManager;
    private AccessibilityManager.AccessibilityStateChangeListener accessibilityListener;
    /**
     * Updated by the accessibility listener; starts false whatever the state is at creation.
     */
    private boolean isTalkbackEnabled = false;

    private Button button = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_enter_lot_number, container, false);
        button = view.findViewById(R.id.enter_lot_number_manually_button);
        button.clearFocus();

        //Accessibility
        accessibilityManager = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // The listener is kept in a field so onDestroyView can unregister the same instance from
        // the system service.
        accessibilityListener = new AccessibilityManager.AccessibilityStateChangeListener() {
            @Override
            public void onAccessibilityStateChanged(boolean enabled) {
                accessibilityChanged(enabled);
            }
        };
        accessibilityManager.addAccessibilityStateChangeListener(accessibilityListener);

        // The shorter screen side in pixels becomes the button width: a 1080 x 2340 portrait
        // screen and its 2340 x 1080 landscape form both give 1080.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        final int finalWidth;
        if(height >= width) {
            finalWidth = width;
        }else{
            finalWidth = height;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lm;
                // Changing the width and then reapplying the params makes the button lay out again
                // at the new width.
                lm = button.getLayoutParams();
                lm.width = finalWidth;
                button.setLayoutParams(lm);
            }
        });


        // The host activity must be an AppCompatActivity for this cast; the keyboard is tied to
        // the keyboard view inside this fragment's layout.
        lotKeyboard = new VinKeyboardPro((AppCompatActivity) getActivity(), view, R.id.vinKeyboardView);
        manualLotContainer = view.findViewById(R.id.manualPopupContainer);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering stops the system service from calling back into this fragment once its
        // view is gone; nulling the field skips the removal on a later call.
        if (accessibilityManager != null && accessibilityListener != null) {
            accessibilityManager.removeAccessibilityStateChangeListener(accessibilityListener);
            accessibilityListener = null;
        }
        super.onDestroyView();
    }

    private void accessibilityChanged(boolean enabled) {
        isTalkbackEnabled = enabled;
    }

    /**
     * The view argument is not read, so the method can serve as a click handler. The popup is
     * inflated only when the fragment view holds no manual_lot_input. That is the case on the
     * first call and after each dismissManualLot. A call while the popup is already attached just
     * shows it again.
     */
    public void manualLot(View view) {
        View manualLot = this.view.findViewById(R.id.manual_lot_input);
        if(null == manualLot) {
            manualLotPrompt = getActivity()
                    .getLayoutInflater()
                    .inflate(R.layout.manual_lot_popup, null, false);
            manualLotContainer.addView(manualLotPrompt);

            TextView manualLotLabel = manualLotPrompt.findViewById(R.id.manual_lot_label);
            manualLotLabel.setText(R.string.enter_lot_manually_second_title);
        }

        showManualLotPopup();
    }

    private void showManualLotPopup() {
        button.setVisibility(View.GONE);
        button.clearFocus();
        // These toolbar parts and the scanner view belong to the activity, so they are looked up
        // there. Marking them unimportant and unfocusable lets a screen reader and focus
        // navigation skip them while the popup is up. dismissManualLot reverses all eight calls.
        getActivity().findViewById(com.belremex.sdk.android.vindecoding.R.id.toolbar_vindecode).findViewById(R.id.flashTextLayout).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        getActivity().findViewById(com.belremex.sdk.android.vindecoding.R.id.toolbar_vindecode).findViewById(R.id.flashTextLayout).setFocusable(false);
        getActivity().findViewById(com.belremex.sdk.android.vindecoding.R.id.toolbar_vindecode).findViewById(R.id.additional_icons).findViewById(R.id.toolbar_help).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        getActivity().findViewById(com.belremex.sdk.android.vindecoding.R.id.toolbar_vindecode).findViewById(R.id.additional_icons).findViewById(R.id.toolbar_help).setFocusable(false);
        getActivity().findViewById(com.belremex.sdk.android.vindecoding.R.id.toolbar_vindecode).findViewById(R.id.toolbar_logo).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        getActivity().findViewById(com.belremex.sdk.android.vindecoding.R.id.toolbar_vindecode).findViewById(R.id.toolbar_logo).setFocusable(false);
        getActivity().findViewById(com.belremex.sdk.android.vindecoding.R.id.zxing_barcode_scanner).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        getActivity().findViewById(com.belremex.sdk.android.vindecoding.R.id.zxing_barcode_scanner).setFocusable(false);
        manualLotContainer.setVisibility(View.VISIBLE);

        // The OK button is enabled again each time the popup is shown.
        Button okButton = getActivity().findViewById(R.id.manual_lot_ok_button);
        okButton.setEnabled(true);

        lotKeyboard.showCustomKeyboard(null);
        final EditText manualLotInput = view.findViewById(R.id.manual_lot_input);
        lotKeyboard.registerEditText(manualLotInput);
        manualLotInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // setOnClickListener replaces the previous handler, so showing the popup again does not
        // stack OK or Cancel handlers.
        view.findViewById(R.id.manual_lot_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text goes to the host activity without trimming or checks. The activity
                // must implement EnterVINManuallyFragment.ManualVinSubmit, or the cast throws
                // ClassCastException. The popup stays open after submitting.
                String resultVin = manualLotInput.getText().toString();
                ((EnterVINManuallyFragment.ManualVinSubmit) getActivity()).onVinSubmit(resultVin);
            }
        });

        view.findViewById(R.id.manual_lot_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissManualLot();
            }
        });


        // The focus result is only logged, not acted on.
        boolean focus = manualLotInput.requestFocus();
        Log.i(TAG, "edittext got focus " + focus);
    }

    /**
     * Expects the popup to be attached, since it removes the container's first child; after this,
     * manualLot inflates a fresh popup. The toolbar and scanner views get their accessibility
     * importance and focusability back.
     */
    public void dismissManualLot() {
        lotKeyboard.hideCustomKeyboard();
        // clear the view
        manualLotContainer.setVisibility(View.GONE);

        if(null != manualLotContainer) {
            manualLotContainer.removeViewAt(0);
        }

        button.setVisibility(View.VISIBLE);
        getActivity().findViewById(com.belremex.sdk.android.vindecoding.R.id.toolbar_vindecode).findViewById(R.id.flashTextLayout).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        getActivity().findViewById(com.belremex.sdk.android.vindecoding.R.id.toolbar_vindecode).findViewById(R.id.flashTextLayout).setFocusable(true);
        getActivity().findViewById(com.belremex.sdk.android.vindecoding.R.id.toolbar_vindecode).findViewById(R.id.additional_icons).findViewById(R.id.toolbar_help).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        getActivity().findViewById(com.belremex.sdk.android.vindecoding.R.id.toolbar_vindecode).findViewById(R.id.additional_icons).findViewById(R.id.toolbar_help).setFocusable(true);
        getActivity().findViewById(com.belremex.sdk.android.vindecoding.R.id.toolbar_vindecode).findViewById(R.id.toolbar_logo).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        getActivity().findViewById(com.belremex.sdk.android.vindecoding.R.id.toolbar_vindecode).findViewById(R.id.toolbar_logo).setFocusable(true);
        getActivity().findViewById(com.belremex.sdk.android.vindecoding.R.id.zxing_barcode_scanner).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        getActivity().findViewById(com.belremex.sdk.android.vindecoding.R.id.zxing_barcode_scanner).setFocusable(true);
    }

    /**
     * Works only after onCreateView has created the keyboard.
     */
    public boolean lotKeyboardIsOpen() {
        return lotKeyboard.isCustomKeyboardVisible();
    }
}
