/*
 * Shows the point-of-impact card on the summary. newInstance packs the primary impact area,
 * secondary impact area and submit time into the fragment arguments, and onCreate copies them back
 * into fields. onViewCreated then places a read-only vehicle damage-area child fragment, built
 * from the two areas, into the card's container. onCreate runs before the view callbacks, so the
 * child is always built from the argument values. setupDate writes the card title from the stored
 * submit time.
 */
package com.belremex.qebase.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belremex.qebase.R;
import com.belremex.sdk.android.common.fragment.VehicleDamageAreaInalterableFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Point of Impact card at Summary.
 *
 */
public class PoiCardFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String KEY_POI = "POI";
    private static final String KEY_SECONDARY_POI = "SECONDARY_POI";
    private static final String KEY_SUBMIT_TIME = "SUBMIT_TIME";
    private static final String TAG = "PoiCardFragment";

    private int poi;
    private int secondaryPOI;
    private long submitTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poi_card, container, false);

        FragmentManager childFragmentManager = getChildFragmentManager();
        VehicleDamageAreaInalterableFragment vehicleDamageAreaInalterableFragment = VehicleDamageAreaInalterableFragment.newInstance(poi, secondaryPOI);
        childFragmentManager.beginTransaction().add(R.id.poi_container, vehicleDamageAreaInalterableFragment);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentManager childFragmentManager = getChildFragmentManager();
        // The child fragment manager restores its children after the fragment is recreated, so a
        // new child is added only when the container is still empty; this prevents two stacked
        // damage-area views.
        if (childFragmentManager.findFragmentById(R.id.poi_container) == null) {
            VehicleDamageAreaInalterableFragment vehicleDamageAreaInalterableFragment = VehicleDamageAreaInalterableFragment.newInstance(poi, secondaryPOI);
            childFragmentManager.beginTransaction().add(R.id.poi_container, vehicleDamageAreaInalterableFragment).commit();
        }
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so all state has to
     * travel in the arguments bundle set by newInstance.
     */
    public PoiCardFragment() {}

    public static PoiCardFragment newInstance(int poi, int secondaryPOI, long submitTime) {
        Bundle args = new Bundle();
        args.putInt(KEY_POI, poi);
        args.putInt(KEY_SECONDARY_POI, secondaryPOI);
        args.putLong(KEY_SUBMIT_TIME, submitTime);

        PoiCardFragment poiCardFragment = new PoiCardFragment();
        poiCardFragment.setArguments(args);

        return poiCardFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments the three fields keep their default of 0.
        if (args != null) {
            poi = args.getInt(KEY_POI);
            secondaryPOI = args.getInt(KEY_SECONDARY_POI);
            submitTime = args.getLong(KEY_SUBMIT_TIME);
        }
    }

    protected void setupDate(View view) {
        SimpleDateFormat format = new SimpleDateFormat("MMM dd");
        TextView labelView = (TextView) view.findViewById(R.id.review_title);

        // A submit time of 0 means none was given; it is replaced by the current time and stored
        // back, so later calls show the same day.
        if (submitTime == 0) {
            submitTime = System.currentTimeMillis();
        }
        labelView.setText(format.format(new Date(submitTime)) + " | " + view.getContext().getString(R.string.point_of_impact));
    }
}
