/*
 * Two-button variant of the manual VIN fragment with fixed layouts and its own view, button,
 * keyboard and container fields. These fields hide the parent's private ones, and onCreateView
 * fills them for every other method here to read. It skips the parent's button resizing and its
 * layout getters. manualVin adds the popup when it is absent, displayManualVinPopup enables OK
 * only at 17 characters and hands the text to the host on OK, and dismissManualVin removes the
 * popup and restores the button.
 */
package com.belremex.sdk.android.vindecoding.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.belremex.sdk.android.vindecoding.R;
import com.belremex.sdk.android.vindecoding.keyboard.VinKeyboardPro;

public class EnterVINManuallyFragmentTwoButtonsSalvor extends EnterVINManuallyFragment {
    public static final String TAG = "EntVinManFrag";
    /**
     * These shadow the parent's private fields of the same names; the parent's own methods never
     * see these values.
     */
    private Button button;
    private VinKeyboardPro vinKeyboard;
    private View view;
    private View manualVinPrompt;
    private ViewGroup manualVinContainer;

    public EnterVINManuallyFragmentTwoButtonsSalvor() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This fixed layout ignores getFragmentLayoutId, so overriding that getter does not change
        // this class.
        view = inflater.inflate(R.layout.fragment_enter_vinmanually_two_buttons, container, false);
        // This id differs from the one the parent's onCreateView and hideBuiltInManualButton look
        // up.
        button = (Button) view.findViewById(R.id.enter_vin_manually_button_two);
        vinKeyboard = new VinKeyboardPro((AppCompatActivity) getActivity(), view, R.id.vinKeyboardView);
        manualVinContainer = (ViewGroup) view.findViewById(R.id.manualPopupContainer);
        return view;
    }

    public void manualVin(View view) {
        if (this.view.findViewById(R.id.manualVin_input) == null) {
            // This fixed popup layout ignores getPopupLayoutId.
            manualVinPrompt = getActivity().getLayoutInflater().inflate(R.layout.manual_vin_popup, null, false);
            manualVinContainer.addView(manualVinPrompt);
        }
        displayManualVinPopup();
    }

    private void displayManualVinPopup() {
        button.setVisibility(View.GONE);
        manualVinContainer.setVisibility(View.VISIBLE);
        // Looked up through the activity, so the fragment's view must already be attached to the
        // window.
        final Button okButton = (Button) getActivity().findViewById(R.id.manualVinOkButton);
        okButton.setEnabled(false);
        vinKeyboard.showCustomKeyboard(null);
        final EditText manualVin = (EditText) view.findViewById(R.id.manualVin_input);
        vinKeyboard.registerEditText(manualVin);
        manualVin.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence charSequence, int start, int another, int a) {
                String content = manualVin.getText().toString();
                // Enabled at exactly 17 characters and disabled at any other length. Unlike the
                // parent, no content descriptions are set.
                if (content.length() == 17) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            public void afterTextChanged(Editable editable) {
            }
        });
        view.findViewById(R.id.manualVinOkButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The host activity must implement ManualVinSubmit, or the cast throws
                // ClassCastException.
                String text = manualVin.getText().toString();
                ((ManualVinSubmit) getActivity()).onVinSubmit(text);
            }
        });
        view.findViewById(R.id.manualVinCancelButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismissManualVin();
            }
        });
        Log.i("EntVinManFrag", "edittext got focus " + manualVin.requestFocus());
    }

    /**
     * Overridden because the parent's version reads the parent's private fields, which stay null
     * here since this onCreateView does not call super.
     */
    public void dismissManualVin() {
        vinKeyboard.hideCustomKeyboard();
        manualVinContainer.setVisibility(View.GONE);
        if (manualVinContainer != null) {
            manualVinContainer.removeViewAt(0);
        }
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Overridden for the same reason as dismissManualVin: only this class's keyboard field is set.
     */
    public boolean vinKeyboardIsOpen() {
        return vinKeyboard.isCustomKeyboardVisible();
    }
}
