/*
 * Collects a salvage yard number, stores it and opens the list of all inspections. The submit
 * button is handed to a FormFillWatcher, which is given the yard field with a NotEmptyValidator.
 * Pressing the button runs onSubmit, which parses the text as a long, saves it through
 * SalvorDataUtil and then starts AllInspectionsActivity.
 */
package com.belremex.sdk.android.uiquickvaluation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.belremex.sdk.android.common.ext.FormFillWatcher;
import com.belremex.sdk.android.common.ext.NotEmptyValidator;
import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.activity.AllInspectionsActivity;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorDataUtil;

public class EnterSalvageYardFragment extends LogSupportAppCompatFragment {

    private static final String TAG = "YardFrag";
    private Button submitButton;
    private TextView yardNumberEditText;

    private FormFillWatcher formFillWatcher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enter_salvage_yard, container, false);

        submitButton = view.findViewById(R.id.salvageYardNumberSubmitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });

        formFillWatcher = new FormFillWatcher(submitButton);
        yardNumberEditText = view.findViewById(R.id.yardNumberEditText);
        formFillWatcher.register(yardNumberEditText, new NotEmptyValidator());

        return view;
    }

    /**
     * Reads the field through getView(), so it works only while the view exists. Long.valueOf only
     * validates here: "0042" saves 42 and "-7" saves -7. An empty string, "12a" or a value beyond
     * Long.MAX_VALUE throws NumberFormatException, which is logged and shown as a toast; nothing
     * is then saved and no activity starts.
     */
    public void onSubmit() {
        TextView yardNumberView = getView().findViewById(R.id.yardNumberEditText);
        String yardNumber = yardNumberView.getText().toString();
        try {
            Long.valueOf(yardNumber);
            SalvorDataUtil.saveCurrentYardNumber(getContext(), Long.parseLong(yardNumber));
            launchAllInspectionsActivity();
        } catch (NumberFormatException nfe) {
            log.e(TAG, nfe.getMessage());
            Toast.makeText(getContext(), "Yard number must be a numeric value.", Toast.LENGTH_SHORT).show();
        }
    }


    private void launchAllInspectionsActivity() {
        startActivity(new Intent(getContext(), AllInspectionsActivity.class));
    }
}
