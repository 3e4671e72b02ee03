/*
 * Shows a VIN form locked to portrait and joins the text of the EditText fields in its input
 * container into one string when submit is clicked. The lock is set in onCreateView and released
 * in onDestroy.
 */
package com.belremex.sdk.android.vindecoding.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.belremex.sdk.android.vindecoding.R;

public class EnterVINManuallyProFragment extends Fragment {
    private View view;
    private Button button;

    public EnterVINManuallyProFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_enter_vin_manual_pro, container, false);
        // Keeps the host activity in portrait for as long as this fragment exists.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        button = (Button) view.findViewById(R.id.submit_vin_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getInputValues().isEmpty();
            }
        });
        return view;
    }

    public void onDestroy() {
        super.onDestroy();
        // -1 is the platform's unspecified orientation, which lifts the portrait lock from
        // onCreateView.
        getActivity().setRequestedOrientation(-1);
    }

    private String getInputValues() {
        ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(R.id.vin_input_container);
        // The child count is only an initial capacity; the builder grows as needed.
        StringBuilder vin = new StringBuilder(constraintLayout.getChildCount());

        // Starts at index 1, skipping child 0, and each later child must be an EditText or the
        // cast throws. For example, with 18 children, the fields at indexes 1 to 17 are joined in
        // child order.
        for (int i = 1; i < constraintLayout.getChildCount(); ++i) {
            EditText editText = (EditText) constraintLayout.getChildAt(i);
            vin.append(editText.getText());
        }

        return vin.toString();
    }

    private void validateVin(String vin) {
    }
}
