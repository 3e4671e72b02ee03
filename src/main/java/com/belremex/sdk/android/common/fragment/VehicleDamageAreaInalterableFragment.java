/*
 * Shows a primary and a secondary impact marker, each chosen by a position from 1 to 12, with no
 * input handling of its own. Positions arrive through newInstance arguments or setImpactOnCreate
 * and are stored in onCreate. onCreateView registers a one-time layout listener that applies them
 * once the view is laid out. Saved state carries both positions across recreation, and
 * onActivityCreated reapplies them. numberToD maps a position to one of twelve drawables and
 * returns 0 for any other value, which leaves the matching ImageView unchanged.
 */
package com.belremex.sdk.android.common.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.belremex.sdk.android.common.R;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;

public class VehicleDamageAreaInalterableFragment extends Fragment{

    private static final String TAG = "VehicleDamageAreaInalte";

    /**
     * Saved-state keys, distinct from the argument keys below, which live in a different bundle.
     */
    static final String POSITION = "POSITION";
    static final String SECONDARY_POSITION = "SECONDARY_POSITION";
    private static final String KEY_SELECTED_POSITION = "SELECTED_POSITION";
    private static final String KEY_SECONDARY_SELECTED_POSITION = "SECONDARY_SELECTED_POSITION";
    /**
     * Taken from the factory when the fragment is constructed.
     */
    private final SDKLogger log = SDKLoggerFactory.getLogger();
    private View view;
    private ImageView impactPrimaryView;
    private ImageView impactSecondaryView;
    /**
     * Position of the primary marker; only 1 to 12 change the image.
     */
    private int selected;
    /**
     * Same range for the secondary marker; 0 means no secondary impact when it is applied.
     */
    private int secondarySelected;
    /**
     * True when a position was supplied before the view existed; the layout listener then applies
     * it.
     */
    private boolean setImpactOnCreate;
    /**
     * Drawable ids filled by setupDrawable; they are 0 until it runs, which is why each setter
     * calls it before numberToD.
     */
    private int IMPACT1D;
    private int IMPACT2D;
    private int IMPACT3D;
    private int IMPACT4D;
    private int IMPACT5D;
    private int IMPACT6D;
    private int IMPACT7D;
    private int IMPACT8D;
    private int IMPACT9D;
    private int IMPACT10D;
    private int IMPACT11D;
    private int IMPACT12D;

    public VehicleDamageAreaInalterableFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = (ViewGroup) inflater.inflate(
                R.layout.fragment_vehicle_damage_area_inalterable, container, false);
        impactPrimaryView = (ImageView) view.findViewById(R.id.impact_primary_selected);
        impactSecondaryView = (ImageView) view.findViewById(R.id.impact_secondary_selected);
        // Applying markers waits for the first global layout, and the listener removes itself so
        // later layout passes do not apply them again.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        setupDrawable();
                        if (setImpactOnCreate) {
                            setSelected(selected);
                            // A secondary position of 0 means none, so the secondary ImageView
                            // keeps its layout default.
                            if (secondarySelected != 0){
                                setSecondarySelected(secondarySelected);
                            }

                        }
                    }
                });

        return view;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        // getInt returns 0 for a missing key. Without arguments, nothing is applied at layout
        // unless setImpactOnCreate was called first.
        if (arguments != null) {
            selected = arguments.getInt(KEY_SELECTED_POSITION);
            secondarySelected = arguments.getInt(KEY_SECONDARY_SELECTED_POSITION);
            setImpactOnCreate = true;
        }

    }

    /**
     * Static 'instance' method
     */
    public static VehicleDamageAreaInalterableFragment newInstance(int position,int secondPosition) {
        // Example: newInstance(3, 0) shows the poi_3 marker as primary and leaves the secondary
        // image as laid out.
        Bundle args = new Bundle();
        args.putInt(KEY_SELECTED_POSITION, position);
        args.putInt(KEY_SECONDARY_SELECTED_POSITION, secondPosition);
        Log.i("selected ","***** " + position + " " + secondPosition);
        VehicleDamageAreaInalterableFragment frag = new VehicleDamageAreaInalterableFragment();
        frag.setArguments(args);
        return frag;
    }


    /**
     * Sets only the primary position, and only takes effect if called before the first layout,
     * because the flag is checked there once.
     */
    public void setImpactOnCreate(int position) {
        selected = position;
        setImpactOnCreate = true;
    }

    /**
     * Assigns the same constant ids on every call, so setters can use numberToD whether or not the
     * layout listener has run.
     */
    private void setupDrawable() {
        IMPACT1D = R.drawable.poi_1;
        IMPACT2D = R.drawable.poi_2;
        IMPACT3D = R.drawable.poi_3;
        IMPACT4D = R.drawable.poi_4;
        IMPACT5D = R.drawable.poi_5;
        IMPACT6D = R.drawable.poi_6;
        IMPACT7D = R.drawable.poi_7;
        IMPACT8D = R.drawable.poi_8;
        IMPACT9D = R.drawable.poi_9;
        IMPACT10D = R.drawable.poi_10;
        IMPACT11D = R.drawable.poi_11;
        IMPACT12D = R.drawable.poi_12;

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Both positions are written unconditionally, so 0 is saved when nothing was chosen.
        savedInstanceState.putInt(POSITION, getSelected());
        savedInstanceState.putInt(SECONDARY_POSITION, getSecondarySelected());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ImageViews exist here because onCreateView has run. A saved POSITION of 0 sets
        // selected to 0 but leaves the image as it was. When arguments exist, the layout listener
        // later applies selected again, now holding the restored value.
        if (savedInstanceState != null) {
            setSelected(savedInstanceState.getInt(POSITION));
            if (savedInstanceState.getInt(SECONDARY_POSITION) != 0){
                setSecondarySelected(savedInstanceState.getInt(SECONDARY_POSITION));
            }

        }
    }

    public int getSelected() {
        return selected;
    }

    public int getSecondarySelected(){
        return secondarySelected;
    }

    /**
     * Stores the position even when it has no drawable, for example 13 is stored but shows nothing
     * new, while 12 shows poi_12. It needs impactPrimaryView from onCreateView.
     */
    public void setSelected(int position) {

        selected = position;
        setupDrawable();
        int selectedDrawable = numberToD(selected);

        if (selectedDrawable != 0) {
            impactPrimaryView.setImageDrawable(getResources().getDrawable(
                    selectedDrawable));
        }
    }

    /**
     * Works like setSelected, but for the secondary ImageView.
     */
    public void setSecondarySelected(int secondPosition){
        secondarySelected = secondPosition;
        setupDrawable();
        int secondarySelectedDrawable = numberToD(secondarySelected);

        if (secondarySelectedDrawable != 0){
            impactSecondaryView.setImageDrawable(getResources().getDrawable(
                    secondarySelectedDrawable));
        }
    }

    /**
     * The switch has no default, so any value outside 1 to 12, including negatives, keeps d at 0.
     */
    private int numberToD(int pos) {
        int d = 0;

        switch (pos) {
            case 1:
                d = IMPACT1D;
                break;
            case 2:
                d = IMPACT2D;
                break;
            case 3:
                d = IMPACT3D;
                break;
            case 4:
                d = IMPACT4D;
                break;
            case 5:
                d = IMPACT5D;
                break;
            case 6:
                d = IMPACT6D;
                break;
            case 7:
                d = IMPACT7D;
                break;
            case 8:
                d = IMPACT8D;
                break;
            case 9:
                d = IMPACT9D;
                break;
            case 10:
                d = IMPACT10D;
                break;
            case 11:
                d = IMPACT11D;
                break;
            case 12:
                d = IMPACT12D;
                break;


        }
        return d;

    }

    /**
     * Creates a custom content description (spoken) to be read.
     */
    private void setContentDescription(View imageView) {

        // Text is a base string plus the string for the primary position only. The secondary
        // position is not described, and positions outside 1 to 12 keep the existing description.
        if (imageView == null) {
            return;
        }

        String apply_impact = getString(R.string.cd_poi_inalterable_base_description);

        if (this.selected == 1) {
            imageView
                    .setContentDescription(apply_impact
                            + getString(R.string.cd_poi_impact_1_selected));
        } else if (this.selected == 2) {
            imageView
                    .setContentDescription(apply_impact
                            + getString(R.string.cd_poi_impact_2_selected));
        } else if (this.selected == 3) {
            imageView
                    .setContentDescription(apply_impact
                            + getString(R.string.cd_poi_impact_3_selected));
        } else if (this.selected == 4) {
            imageView
                    .setContentDescription(apply_impact
                            + getString(R.string.cd_poi_impact_4_selected));
        } else if (this.selected == 5) {
            imageView
                    .setContentDescription(apply_impact
                            + getString(R.string.cd_poi_impact_5_selected));
        } else if (this.selected == 6) {
            imageView
                    .setContentDescription(apply_impact
                            + getString(R.string.cd_poi_impact_6_selected));
        } else if (this.selected == 7) {
            imageView
                    .setContentDescription(apply_impact
                            + getString(R.string.cd_poi_impact_7_selected));
        } else if (this.selected == 8) {
            imageView
                    .setContentDescription(apply_impact
                            + getString(R.string.cd_poi_impact_8_selected));
        } else if (this.selected == 9) {
            imageView
                    .setContentDescription(apply_impact
                            + getString(R.string.cd_poi_impact_9_selected));
        } else if (this.selected == 10) {
            imageView
                    .setContentDescription(apply_impact
                            + getString(R.string.cd_poi_impact_10_selected));
        } else if (this.selected == 11) {
            imageView
                    .setContentDescription(apply_impact
                            + getString(R.string.cd_poi_impact_11_selected));
        } else if (this.selected == 12) {
            imageView
                    .setContentDescription(apply_impact
                            + getString(R.string.cd_poi_impact_12_selected));
        }
    }
}
