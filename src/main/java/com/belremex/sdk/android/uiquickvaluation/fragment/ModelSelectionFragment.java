/*
 * Shows a sorted list of model names and reports the tapped one to the host activity. onCreate
 * loads the names from MockDataCreator and sorts them. If the activity implements
 * OnModelSelectedListener, onCreate keeps it as the listener, then wraps the array in an
 * ArrayAdapter. onCreateView attaches that adapter and a click handler, so it depends on onCreate
 * having run first.
 */
package com.belremex.sdk.android.uiquickvaluation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.mockdata.MockDataCreator;

import java.util.Arrays;

public class ModelSelectionFragment extends LogSupportAppCompatFragment {

    private ListAdapter modelListAdapter;
    private String[] models;
    /**
     * Null when the activity does not implement the interface; taps are then ignored.
     */
    private OnModelSelectedListener parent;

    public static ModelSelectionFragment newInstance() {
        Bundle args = new Bundle();
        ModelSelectionFragment fragment = new ModelSelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_model_selection, container, false);

        ListView listView = (ListView)view.findViewById(R.id.modelListView);

        if(listView != null) {
            listView.setAdapter(modelListAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(ModelSelectionFragment.this.parent != null) {
                        // The adapter wraps the same sorted array, so the row position indexes it
                        // directly.
                        ModelSelectionFragment.this.parent.onModelSelected(models[position]);
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        models = MockDataCreator.getModels();

        // Sorts in place by natural String order, which is case-sensitive: "Zeta" comes before
        // "alpha".
        Arrays.sort(models);

        if(getActivity() instanceof OnModelSelectedListener) {
            parent = (OnModelSelectedListener) getActivity();
        }

        modelListAdapter = new ArrayAdapter<String>(getContext(), R.layout.view_year_list_item, R.id.yearTextView, models);
    }

    public interface OnModelSelectedListener {
        void onModelSelected(String model);
    }
}
