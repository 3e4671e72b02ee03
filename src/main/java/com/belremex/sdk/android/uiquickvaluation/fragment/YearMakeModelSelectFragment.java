package com.belremex.sdk.android.uiquickvaluation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;
import com.belremex.sdk.android.uiquickvaluation.R;

/**
 * The year, make and model rows of the vehicle pick. A tap on a row asks the host activity to
 * pick that value; the host writes the picked value back.
 */
public class YearMakeModelSelectFragment extends LogSupportAppCompatFragment {

    private TextView yearText;
    private TextView makeText;
    private TextView modelText;

    /**
     * Implemented by the host activity.
     */
    public interface YmmSelectOnTouchListener {
        void onYearSelected();

        void onMakeSelected();

        void onModelSelected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_year_make_model_select, container, false);
        final YmmSelectOnTouchListener listener = (YmmSelectOnTouchListener) getActivity();
        yearText = view.findViewById(R.id.selected_year_text);
        makeText = view.findViewById(R.id.selected_make_text);
        modelText = view.findViewById(R.id.selected_model_text);
        yearText.setOnClickListener(v -> listener.onYearSelected());
        makeText.setOnClickListener(v -> listener.onMakeSelected());
        modelText.setOnClickListener(v -> listener.onModelSelected());
        return view;
    }

    public void updateSelectedYearText(String year) {
        yearText.setText(year);
    }

    public void updateSelectedMakeText(String make) {
        makeText.setText(make);
    }

    public void updateSelectedModelText(String model) {
        modelText.setText(model);
    }
}
