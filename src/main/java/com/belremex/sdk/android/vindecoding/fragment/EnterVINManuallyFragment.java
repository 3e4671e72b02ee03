/*
 * Shows a button sized to the screen's shorter side and, on request, inflates a VIN entry popup
 * into a container and wires a custom keyboard to its text field. onCreateView must run first,
 * because it fills the view, button, keyboard and container fields that manualVin,
 * showManualVinPopup, dismissManualVin and vinKeyboardIsOpen read. manualVin adds the popup when
 * none is present and then shows it, with OK enabled only at 17 characters. OK passes the text to
 * the host activity when it implements ManualVinSubmit, while Cancel removes the popup and brings
 * the button back. Subclasses can swap both layouts through the two id getters.
 */
package com.belremex.sdk.android.vindecoding.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belremex.sdk.android.common.ext.VinValidator;
import com.belremex.sdk.android.vindecoding.R;
import com.belremex.sdk.android.vindecoding.keyboard.VinKeyboardPro;

/*
By default, opens a prompt for manually entering a vin
 */
public class EnterVINManuallyFragment extends Fragment {

    public static final String TAG = "EntVinManFrag";
    private Button button;
    private VinKeyboardPro vinKeyboard;
    private View view;
    /**
     * Holds the most recently inflated popup, which sits at index 0 of manualVinContainer until
     * dismissManualVin removes it.
     */
    private View manualVinPrompt;
    private ViewGroup manualVinContainer;
    protected VinValidator validator = new VinValidator();

    public EnterVINManuallyFragment() {
    }

    /**
     * @return this fragment's layout, consumers can override this
     */
    protected int getFragmentLayoutId() {
        return R.layout.fragment_enter_vinmanually;
    }

    /**
     * @return The view visible to the consumer of the library
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(getFragmentLayoutId(), container, false);
        button = (Button) view.findViewById(R.id.enter_vin_manually_button);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        // Using the smaller side keeps the button's width the same in both orientations; for
        // example, 1080x2340 and 2340x1080 both give 1080.
        int finalWidth = height < width ? height : width;
        // runOnUiThread runs the block at once when called on the UI thread. finalWidth can be
        // captured here because it is never reassigned.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                android.view.ViewGroup.LayoutParams params = button.getLayoutParams();
                params.width = finalWidth;
                button.setLayoutParams(params);
            }
        });
        // The cast requires the host to be an AppCompatActivity, and the keyboard binds to the
        // KeyboardView with id vinKeyboardView inside this fragment's view.
        vinKeyboard = new VinKeyboardPro((AppCompatActivity) getActivity(), view, R.id.vinKeyboardView);
        manualVinContainer = (ViewGroup) view.findViewById(R.id.manualPopupContainer);
        return view;
    }

    /**
     * Consumer can override this to change what popup is presented
     */
    protected int getPopupLayoutId() {
        return R.layout.manual_vin_popup;
    }

    /**
     * Opens the "Enter Vin" prompt. First checks if EditText is null. If null this will populate
     * that field, then will open the prompt.
     */
    public void manualVin(View view) {
        // Looks in this.view, not the parameter, for an existing input, so repeated calls reuse
        // the popup already in the container instead of stacking another.
        if (this.view.findViewById(R.id.manualVin_input) == null) {
            // Inflated without a parent, so it gets the container's default layout params when it
            // is added.
            manualVinPrompt = getActivity().getLayoutInflater().inflate(getPopupLayoutId(), null, false);
            manualVinContainer.addView(manualVinPrompt);
        }
        showManualVinPopup();
    }

    /**
     * handles the choreography to display the manual vin popup.
     */
    private void showManualVinPopup() {
        button.setVisibility(View.GONE);
        manualVinContainer.setVisibility(View.VISIBLE);
        // Found through the activity, so this lookup succeeds only once the fragment's view is
        // attached to the activity's window.
        final Button okButton = (Button) getActivity().findViewById(R.id.manualVinOkButton);
        // A freshly inflated input is empty, so OK starts disabled until the length rule below is
        // met.
        okButton.setEnabled(false);
        okButton.setContentDescription("Ok");
        // Passing null leaves the system keyboard alone here; the focus listener from
        // registerEditText hides it later.
        vinKeyboard.showCustomKeyboard(null);
        final EditText manualVin = (EditText) view.findViewById(R.id.manualVin_input);
        vinKeyboard.registerEditText(manualVin);
        manualVin.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence charSequence, int start, int another, int a) {
                String content = manualVin.getText().toString();
                // Only exactly 17 characters enable OK; 16 or 18 disable it. The content
                // description tells screen readers which state it is in.
                if (content.length() == 17) {
                    okButton.setEnabled(true);
                    okButton.setContentDescription("Ok Enabled");
                } else {
                    okButton.setEnabled(false);
                    okButton.setContentDescription("Ok");
                }
                // Mirrors the typed text into the content description so accessibility services
                // read the current value.
                manualVin.setContentDescription(manualVin.getText().toString());
            }
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            public void afterTextChanged(Editable editable) {
            }
        });
        view.findViewById(R.id.manualVinOkButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String text = manualVin.getText().toString();
                // A host that does not implement ManualVinSubmit gets no callback, so the click
                // has no effect.
                if (getActivity() instanceof ManualVinSubmit) {
                    ((ManualVinSubmit) getActivity()).onVinSubmit(text);
                }
            }
        });
        view.findViewById(R.id.manualVinCancelButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismissManualVin();
            }
        });
        // requestFocus fires the focus listener set by registerEditText, which shows the custom
        // keyboard and moves the cursor to the end; the boolean result is only logged.
        Log.i(TAG, "edittext got focus " + manualVin.requestFocus());
    }

    /**
     * Hides the built-in enter vin manually button
     */
    public void hideBuiltInManualButton() {
        // getView is only non-null between onCreateView and the destruction of the view.
        getView().findViewById(R.id.enter_vin_manually_button).setVisibility(View.GONE);
    }

    /**
     * Hides the popup and the keyboard; it does not call a fragment transaction
     */
    public void dismissManualVin() {
        vinKeyboard.hideCustomKeyboard();
        manualVinContainer.setVisibility(View.GONE);
        if (manualVinContainer != null) {
            // Index 0 is the popup added by manualVin, so removing it makes the next manualVin
            // inflate a fresh, empty prompt.
            manualVinContainer.removeViewAt(0);
        }
        button.setVisibility(View.VISIBLE);
    }

    /**
     * return true if the keyboard is open/visible, otherwise false
     */
    public boolean vinKeyboardIsOpen() {
        return vinKeyboard.isCustomKeyboardVisible();
    }

    /**
     * Implemented by the host activity to receive the entered text when OK is clicked.
     */
    public interface ManualVinSubmit {
        void onVinSubmit(String vin);
    }
}
