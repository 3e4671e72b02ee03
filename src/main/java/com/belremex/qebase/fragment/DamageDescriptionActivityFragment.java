package com.belremex.qebase.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belremex.qebase.R;
import com.belremex.sdk.android.common.adapter.VerticalScrollView;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * A simple {@link Fragment} subclass.
 */
public class DamageDescriptionActivityFragment extends Fragment {

    /**
     * EditText widget to take user input of damage description
     */
    private EditText textArea;
    private LinearLayout mBaseLinearLayout;
    private boolean hasToHideDescFrag = false;
    private ObjectMapper mapper;

    public DamageDescriptionActivityFragment() {
        mapper = new ObjectMapper();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // inflate base layout
        View linearLayoutBase = inflater.inflate(R.layout.fragment_damage_description, container, false);
        // Must run before the visibility check below. It reads the flag from a string resource.
        getDescFragmentStatus();

        mBaseLinearLayout = (LinearLayout) linearLayoutBase.findViewById(R.id.fragment_damage_desc_base_ll);
        if (hasToHideDescFrag) {
            mBaseLinearLayout.setVisibility(View.GONE);
        }

        // Initialize the touch listeners for hiding the keyboard.
        setupHideSoftKeyboard(linearLayoutBase);

        // Get text from user
        textArea = (EditText) linearLayoutBase.findViewById(R.id.review_photo_description);

        // Toggles vertical scrolling according to the description's focus state
        textArea.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                VerticalScrollView.toggleScroll(hasFocus);
            }
        });

        // A click re-enables scrolling even when the field already has focus, because then no
        // focus change fires.
        textArea.setOnClickListener((v) -> {
            VerticalScrollView.toggleScroll(true);
        });
        return linearLayoutBase;
    }

    private void getDescFragmentStatus() {
        String showFragStatus = getString(R.string.show_damage_desc_fragment);

        // Only "yes" or "no", in any case, change the flag. Any other value leaves the fragment
        // shown.
        if (showFragStatus.equalsIgnoreCase("yes")) {// have to show fragmet
            hasToHideDescFrag = false;
        } else if (showFragStatus.equalsIgnoreCase("no")) { // hide fragmet
            hasToHideDescFrag = true;
        }
    }

    /**
     * Does nothing when no view has focus, since there is no window token to hide from.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Using hideSoftKeyboard method to hide keyboard when clicked outside of editText
     */
    public void setupHideSoftKeyboard(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            // Every view except an EditText hides the keyboard and stops scrolling on touch.
            // Returning false lets the view still handle the touch itself.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    VerticalScrollView.toggleScroll(false);
                    hideSoftKeyboard(getActivity());
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // Descends into every child so that nested views get the listener too.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupHideSoftKeyboard(innerView);
            }
        }
    }

}
