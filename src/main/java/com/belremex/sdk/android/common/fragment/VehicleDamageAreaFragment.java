/*
 * Lets the user pick one or two numbered damage areas, 1 to 12, on a vehicle diagram and shows
 * each pick as an image overlay. On the first layout pass a colour-coded hotspot bitmap is scaled
 * to the diagram's size. A released touch then reads that bitmap's pixel and matches it against
 * twelve fixed colours to get the area number. The first pick goes to primarySelected; once
 * isPrimaryPOISelected is set, later picks, by touch or by the accessibility click action, go to
 * secondarySelected and the primary is redrawn with its disabled image. Three sets of image ids
 * (highlight, plain numbered, disabled) are filled by setup methods that must run before the
 * matching lookups, and most selection paths report once to an optional FormFillWatcher.
 */
package com.belremex.sdk.android.common.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.fragment.app.Fragment;

import com.belremex.sdk.android.common.R;
import com.belremex.sdk.android.common.ext.FormFillWatcher;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;

/**
 * Holds the selection as plain ints plus two overlay ImageViews stacked over the diagram. The root
 * and img are found in onCreateView and the overlay fields in its layout listener, so the public
 * setters need the view created, and those that touch the overlay fields directly also need the
 * first layout pass to have run.
 */
public class VehicleDamageAreaFragment extends Fragment {

    /**
     * Bundle key under which onSaveInstanceState stores the primary number and onActivityCreated
     * reads it back.
     */
    static final String POSITION = "POSITION";
    private static final String TAG = "VehicleDamageAreaFragment";

    private final SDKLogger log = SDKLoggerFactory.getLogger();

    /**
     * Hotspot colours, parsed once into opaque ARGB ints. The touch handler compares a pixel of
     * the hotspot bitmap against each with exact equality, so IMPACTn identifies the region of
     * area n.
     */
    private static final int IMPACT1 = GetColorIntValue("#d06600");
    private static final int IMPACT2 = GetColorIntValue("#e7d600");
    private static final int IMPACT3 = GetColorIntValue("#4bd000");
    private static final int IMPACT4 = GetColorIntValue("#008b19");
    private static final int IMPACT5 = GetColorIntValue("#00e7bb");
    private static final int IMPACT6 = GetColorIntValue("#0097d0");
    private static final int IMPACT7 = GetColorIntValue("#1e00d0");
    private static final int IMPACT8 = GetColorIntValue("#7f00ff");
    private static final int IMPACT9 = GetColorIntValue("#49008b");
    private static final int IMPACT10 = GetColorIntValue("#ff17ce");
    private static final int IMPACT11 = GetColorIntValue("#e7004a");
    private static final int IMPACT12 = GetColorIntValue("#ae0f00");

    /**
     * When true, touches and the accessibility action store their pick in secondarySelected and
     * keep primarySelected fixed; set by setPrimaryPOISelected and setPrimarySelectionDisabled.
     */
    private boolean isPrimaryPOISelected = false;
    private boolean isSecondaryPOISelected = false;
    /**
     * Area numbers 1 to 12, with 0 meaning none; a value outside 1..12 makes every lookup below
     * yield no image and leaves the content description unchanged.
     */
    private int primarySelected;
    private int secondarySelected;
    /**
     * Overlay views for the two picks, assigned in the layout listener; methods that use these
     * fields directly need that first layout pass to have completed.
     */
    private ImageView primarySelectedImageView;
    private ImageView secondarySelectedImageView;
    private Bitmap canvas;
    /**
     * Hotspot bitmap scaled to img's size, so touch coordinates on img index its pixels directly.
     */
    private Bitmap hotspots;
    /**
     * img is the diagram whose touches and enabled state drive selection; view is the inflated
     * root, used for lookups, the layout listener and the accessibility action.
     */
    ImageView img;
    ViewGroup view;
    private ImageView baseImageView;
    private FormFillWatcher watcher;
    /**
     * Colour of the last handled tap. It starts at Integer.MAX_VALUE, so a first tap is skipped
     * only if its pixel equals that value; the setters never reset it, so tapping the last tapped
     * colour again after a setter changes the selection still does nothing.
     */
    private int previousColor = Integer.MAX_VALUE;

    /**
     * Resource ids of the highlight image per area; 0 until setupDrawable runs, which the layout
     * listener, setSelected and setAssignmentSecondaryPOISelected do.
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

    /**
     * Resource ids of the plain numbered images; 0 until setHighlightedPOI runs, which only
     * setPrimaryPoiInTakePhotoScreen calls.
     */
    private int IMPACT1_SELECTED;
    private int IMPACT2_SELECTED;
    private int IMPACT3_SELECTED;
    private int IMPACT4_SELECTED;
    private int IMPACT5_SELECTED;
    private int IMPACT6_SELECTED;
    private int IMPACT7_SELECTED;
    private int IMPACT8_SELECTED;
    private int IMPACT9_SELECTED;
    private int IMPACT10_SELECTED;
    private int IMPACT11_SELECTED;
    private int IMPACT12_SELECTED;

    /**
     * Resource ids of the disabled images; 0 until setupDisabledDrawable runs.
     * getPrimarySelectedImageDrawable reads them without loading them, so the touch and
     * accessibility paths depend on an earlier call, such as setPrimarySelectionDisabled, having
     * filled them.
     */
    private int IMPACT1_DISABLED;
    private int IMPACT2_DISABLED;
    private int IMPACT3_DISABLED;
    private int IMPACT4_DISABLED;
    private int IMPACT5_DISABLED;
    private int IMPACT6_DISABLED;
    private int IMPACT7_DISABLED;
    private int IMPACT8_DISABLED;
    private int IMPACT9_DISABLED;
    private int IMPACT10_DISABLED;
    private int IMPACT11_DISABLED;
    private int IMPACT12_DISABLED;

    PrimarySelectionArea primarySelectionArea;
    /**
     * Set by disableOnCreate and read once inside the layout listener, so it only takes effect
     * when set before the first layout pass.
     */
    private boolean disableOnCreate;

    public VehicleDamageAreaFragment() {
        // left empty so that manager can recreate fragment with no error
    }

    /**
     * Callback to notify the user of a selection in the <code>VehicleDamageAreaFragment</code>
     */
    public interface PrimarySelectionArea {
        void onPrimarySelectionSaved(String filePath);
    }

    /**
     * Inflates the layout and defers hotspot setup to a layout listener, because img has no size
     * until it is laid out and the hotspot bitmap has to match that size.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (ViewGroup) inflater.inflate(R.layout.fragment_vehicle_damage_area, container, false);
        img = view.findViewById(R.id.impact);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout can fire before img is measured; waiting for both sides to be
                // positive avoids scaling to a zero size, which Bitmap.createScaledBitmap rejects
                // with an exception.
                if (img.getWidth() > 0 && img.getHeight() > 0) {
                    // Removing the listener first makes this setup run a single time, although
                    // later layouts keep firing.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Bitmap impactHotspotsInitial = ((BitmapDrawable) getResources().getDrawable(R.drawable.bg_impact_selection_mech)).getBitmap();
                    // Scaling with filtering off samples nearest pixels, so every pixel stays one
                    // of the source colours instead of a blend at region edges, which the exact
                    // colour matches in the touch handler need.
                    hotspots = Bitmap.createScaledBitmap(impactHotspotsInitial, img.getWidth(), img.getHeight(), false);
                    primarySelectedImageView = view.findViewById(R.id.impact_primary_selected);
                    secondarySelectedImageView = view.findViewById(R.id.impact_secondary_selected);
                    // Disabling here swaps in the disabled diagram; a disabled img also no longer
                    // passes touches to the listener attached below.
                    if(disableOnCreate){
                     setViewClickable(false);
                    }
                    // Loads the highlight ids before the touch listener is attached, since the
                    // handler draws with them.
                    setupDrawable();
                    img.setOnTouchListener(selectorOnTouchListener);
                }

            }
        });

        // Replace the accessibility click action so that it cycles the point of impact.
        updateAccessibilityActions(view);

        return view;
    }

    /**
     * Only effective before the first layout pass; afterwards setViewClickable does the same job
     * directly.
     */
    public void disableOnCreate(){
        disableOnCreate = true;
    }

    /**
     * Returns the ARGB pixel of the scaled hotspot bitmap; callers must keep x and y inside its
     * bounds, as the touch handler checks first.
     */
    private int getColour(final int x, final int y) {
        return hotspots.getPixel(x, y);
    }

    /**
     * Runs during static initialisation for the IMPACTn constants; Color.parseColor throws on a
     * malformed string, which would make loading this class fail.
     */
    private static int GetColorIntValue(String color) {
        return Color.parseColor(color);
    }

    /**
     * Acts only on ACTION_UP, so one selection is made per tap when the finger lifts; returning
     * true for other actions, ACTION_DOWN included, is what lets the view receive that later
     * ACTION_UP.
     */
    private View.OnTouchListener selectorOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Coordinates are relative to img, which matches the hotspot pixel grid because
                // the bitmap was scaled to img's size.
                int x = (int) event.getX();
                int y = (int) event.getY();

                // the touch may be released outside the hotspot bitmap
                if (x < 0 || x >= hotspots.getWidth() || y < 0 || y >= hotspots.getHeight()) {
                    // Returning false leaves the release unconsumed and skips the keyboard hide.
                    return false;
                }

                int colour = getColour(x, y);

                // A repeat of the last colour returns before the keyboard hide, so tapping the
                // same area twice neither redraws nor revalidates.
                if (colour == previousColor) {
                    return true;
                }

                // Stored before matching, so even a colour that matches no area becomes the one
                // ignored on the next tap.
                previousColor = colour;

                // -1 marks that no branch matched; a highlight id from setupDrawable replaces it.
                int drawable = -1;

                // Each branch matches one colour, except that with the primary fixed the primary's
                // own area is skipped. Example: primary fixed at 3, a tap on IMPACT3 matches
                // nothing, drawable stays -1 and nothing changes, yet previousColor is now IMPACT3
                // so a repeat tap there is ignored too; a tap on IMPACT5 instead sets
                // secondarySelected to 5.
                if (colour == IMPACT1 && (!isPrimaryPOISelected || primarySelected != 1)) {
                    drawable = IMPACT1D;
                    if (isPrimaryPOISelected) {
                        secondarySelected = 1;
                    } else {
                        primarySelected = 1;
                    }
                } else if (colour == IMPACT2 && (!isPrimaryPOISelected || primarySelected != 2)) {
                    drawable = IMPACT2D;
                    if (isPrimaryPOISelected) {
                        secondarySelected = 2;
                    } else {
                        primarySelected = 2;
                    }
                } else if (colour == IMPACT3 && (!isPrimaryPOISelected || primarySelected != 3)) {
                    drawable = IMPACT3D;
                    if (isPrimaryPOISelected) {
                        secondarySelected = 3;
                    } else {
                        primarySelected = 3;
                    }
                } else if (colour == IMPACT4 && (!isPrimaryPOISelected || primarySelected != 4)) {
                    drawable = IMPACT4D;
                    if (isPrimaryPOISelected) {
                        secondarySelected = 4;
                    } else {
                        primarySelected = 4;
                    }
                } else if (colour == IMPACT5 && (!isPrimaryPOISelected || primarySelected != 5)) {
                    drawable = IMPACT5D;
                    if (isPrimaryPOISelected) {
                        secondarySelected = 5;
                    } else {
                        primarySelected = 5;
                    }
                } else if (colour == IMPACT6 && (!isPrimaryPOISelected || primarySelected != 6)) {
                    drawable = IMPACT6D;
                    if (isPrimaryPOISelected) {
                        secondarySelected = 6;
                    } else {
                        primarySelected = 6;
                    }
                } else if (colour == IMPACT7 && (!isPrimaryPOISelected || primarySelected != 7)) {
                    drawable = IMPACT7D;
                    if (isPrimaryPOISelected) {
                        secondarySelected = 7;
                    } else {
                        primarySelected = 7;
                    }
                } else if (colour == IMPACT8 && (!isPrimaryPOISelected || primarySelected != 8)) {
                    drawable = IMPACT8D;
                    if (isPrimaryPOISelected) {
                        secondarySelected = 8;
                    } else {
                        primarySelected = 8;
                    }
                } else if (colour == IMPACT9 && (!isPrimaryPOISelected || primarySelected != 9)) {
                    drawable = IMPACT9D;
                    if (isPrimaryPOISelected) {
                        secondarySelected = 9;
                    } else {
                        primarySelected = 9;
                    }
                } else if (colour == IMPACT10 && (!isPrimaryPOISelected || primarySelected != 10)) {
                    drawable = IMPACT10D;
                    if (isPrimaryPOISelected) {
                        secondarySelected = 10;
                    } else {
                        primarySelected = 10;
                    }
                } else if (colour == IMPACT11 && (!isPrimaryPOISelected || primarySelected != 11)) {
                    drawable = IMPACT11D;
                    if (isPrimaryPOISelected) {
                        secondarySelected = 11;
                    } else {
                        primarySelected = 11;
                    }
                } else if (colour == IMPACT12 && (!isPrimaryPOISelected || primarySelected != 12)) {
                    drawable = IMPACT12D;
                    if (isPrimaryPOISelected) {
                        secondarySelected = 12;
                    } else {
                        primarySelected = 12;
                    }
                }


                if (drawable != -1) {
                    // Which overlay receives the new highlight depends on whether the primary is
                    // fixed at the moment of the tap.
                    if (isPrimaryPOISelected) {
                        secondarySelectedImageView.setImageDrawable(getResources().getDrawable(drawable));
                        // The primary's disabled image needs setupDisabledDrawable to have run
                        // earlier; -1 means primarySelected is outside 1..12 and the primary
                        // overlay keeps its current image.
                        int selectedPrimaryPOI = getPrimarySelectedImageDrawable();
                        if (selectedPrimaryPOI != -1) {
                            primarySelectedImageView.setImageDrawable(getResources().getDrawable(selectedPrimaryPOI));
                        }
                    } else {
                        primarySelectedImageView.setImageDrawable(getResources().getDrawable(drawable));
                    }
                    // Reports to the watcher only when an area was actually picked, and at most
                    // once, because markAsFormValidated drops the watcher afterwards.
                    markAsFormValidated();
                }


                // hide keyboard
                hideKeyboard(v);
            }
            return true;
        }
    };

    /**
     * Maps primarySelected to its disabled image id, giving -1 rather than 0 when the number is
     * outside 1..12, so callers test for -1.
     */
    private int getPrimarySelectedImageDrawable() {
        if (primarySelected == 1) {
            return IMPACT1_DISABLED;
        } else if (primarySelected == 2) {
            return IMPACT2_DISABLED;
        } else if (primarySelected == 3) {
            return IMPACT3_DISABLED;
        } else if (primarySelected == 4) {
            return IMPACT4_DISABLED;
        } else if (primarySelected == 5) {
            return IMPACT5_DISABLED;
        } else if (primarySelected == 6) {
            return IMPACT6_DISABLED;
        } else if (primarySelected == 7) {
            return IMPACT7_DISABLED;
        } else if (primarySelected == 8) {
            return IMPACT8_DISABLED;
        } else if (primarySelected == 9) {
            return IMPACT9_DISABLED;
        } else if (primarySelected == 10) {
            return IMPACT10_DISABLED;
        } else if (primarySelected == 11) {
            return IMPACT11_DISABLED;
        } else if (primarySelected == 12) {
            return IMPACT12_DISABLED;
        }
        return -1;
    }
    /**
     * Maps primarySelected to the plain numbered ids from setHighlightedPOI; -1 outside 1..12, and
     * 0 if those ids were never loaded, which is why setPrimaryPoiInTakePhotoScreen tests for
     * both.
     */
    private int getPrimaryPOIImageDrawable() {
        if (primarySelected == 1) {
            return IMPACT1_SELECTED;
        } else if (primarySelected == 2) {
            return IMPACT2_SELECTED;
        } else if (primarySelected == 3) {
            return IMPACT3_SELECTED;
        } else if (primarySelected == 4) {
            return IMPACT4_SELECTED;
        } else if (primarySelected == 5) {
            return IMPACT5_SELECTED;
        } else if (primarySelected == 6) {
            return IMPACT6_SELECTED;
        } else if (primarySelected == 7) {
            return IMPACT7_SELECTED;
        } else if (primarySelected == 8) {
            return IMPACT8_SELECTED;
        } else if (primarySelected == 9) {
            return IMPACT9_SELECTED;
        } else if (primarySelected == 10) {
            return IMPACT10_SELECTED;
        } else if (primarySelected == 11) {
            return IMPACT11_SELECTED;
        } else if (primarySelected == 12) {
            return IMPACT12_SELECTED;
        }
        return -1;
    }

    /**
     * Hide the soft keyboard
     *
     * @param view whose window token is used to hide the keyboard.
     */
    protected void hideKeyboard(View view) {
        // Needs the fragment attached to an activity, since getActivity supplies the input method
        // service.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Removes this fragment from the watcher before asking it to revalidate, then forgets the
     * watcher, so later selections make no further calls and a repeated call does nothing.
     */
    private void markAsFormValidated() {
        if (watcher != null) {
            watcher.remove(this);
            watcher.validate();
            watcher = null;
        }
    }


    /**
     * Adds this fragment to the watcher and revalidates at once; a later selection undoes the add
     * through markAsFormValidated. Passing null only clears the field, with no calls made.
     */
    public void setWatcher(FormFillWatcher watcher) {
        this.watcher = watcher;
        if (watcher != null) {
            watcher.add(this);
            watcher.validate();
        }
    }

    public int getPrimarySelected() {
        return primarySelected;
    }

    public int getSecondarySelected() {
        return secondarySelected;
    }

    /**
     * Clears the secondary pick and its image but keeps the overlay's visibility and
     * isPrimaryPOISelected as they are; needs the layout pass to have assigned the overlay view.
     */
    public void resetSecondaryPOI() {
        this.secondarySelected = 0;
        secondarySelectedImageView.setImageDrawable(null);
    }

    /**
     * Whatever the flag value, hides the secondary overlay and clears the secondary pick and
     * image. Touches still draw into the hidden overlay until something makes it visible again, as
     * setPrimarySelectionDisabled does.
     */
    public void setPrimaryPOISelected(boolean isPrimaryPOISelected) {
        this.isPrimaryPOISelected = isPrimaryPOISelected;
        secondarySelectedImageView.setVisibility(View.GONE);
        isSecondaryPOISelected = false;
        this.secondarySelected = 0;
        secondarySelectedImageView.setImageDrawable(null);
    }

    public void setSecondaryPOISelected(boolean isSecondaryPOISelected) {
        this.isSecondaryPOISelected = isSecondaryPOISelected;
    }

    /**
     * Sets the primary POI selected, e.g. when restoring the saved state
     *
     * @param selected number of the point of impact
     */
    public void setSelected(int selected) {
        primarySelected = selected;
        ImageView base = view.findViewById(R.id.impact_primary_selected);
        // Loads the highlight ids itself, since this can run before the layout listener has, as
        // when restoring saved state.
        setupDrawable();
        int drawable = numberToD(primarySelected);
        // 0 means the number is outside 1..12, for example the 0 saved when nothing was picked;
        // then the overlay, description and watcher are all left alone.
        if (drawable != 0) {
            base.setImageDrawable(getResources().getDrawable(drawable));
            // getView is null until onCreateView has returned; setContentDescription then does
            // nothing.
            setContentDescription(getView());
            markAsFormValidated();
        }
    }

    /**
     * This is used in the review screen to set the primary POI selected
     *
     * @param selected number of the point of impact
     */
    public void setPrimarySelectedInReviewScreen(int selected) {
        // Draws the primary with its disabled image and makes its overlay visible;
        // isPrimaryPOISelected is not changed here, so touch handling still treats the primary as
        // open.
        primarySelected = selected;
        ImageView base = view.findViewById(R.id.impact_primary_selected);
        base.setVisibility(View.VISIBLE);
        // Loading the disabled ids here also makes them available to later touch and accessibility
        // handling.
        setupDisabledDrawable();
        int drawable = numberToD_Disabled(primarySelected);
        if (drawable != 0) {
            base.setImageDrawable(getResources().getDrawable(drawable));
            setContentDescription(getView());
            markAsFormValidated();
        }
    }

    /**
     * This is used in the take photo screen POI
     *
     * @param selected number of the point of impact
     */
    public void setPrimaryPoiInTakePhotoScreen(int selected) {
        // Shows the primary alone with its plain numbered image: the secondary overlay is hidden,
        // the plain ids are loaded, then drawn. This path does not report to the watcher.
        primarySelected = selected;
        ImageView base = view.findViewById(R.id.impact_primary_selected);
        ImageView secondaryOverlay = view.findViewById(R.id.impact_secondary_selected);
        secondaryOverlay.setVisibility(View.GONE);
        base.setVisibility(View.VISIBLE);
        setHighlightedPOI();
        int drawable = getPrimaryPOIImageDrawable();
        // Both 0 and -1 mean no image, in which case the overlay keeps whatever drawable it
        // already had.
        if (drawable != 0 && drawable != -1) {
            primarySelectedImageView.setImageDrawable(getResources().getDrawable(drawable));
        }
    }

    /**
     * This is used in the review screen to set the secondary POI selected
     *
     * @param selected number of the point of impact
     */
    public void setSecondarySelectedInReviewScreen(int selected) {
        // Shows the secondary overlay with the disabled image for the given number; the content
        // description set afterwards still names primarySelected, since setContentDescription
        // reads only that field.
        secondarySelected = selected;
        ImageView overlay = view.findViewById(R.id.impact_secondary_selected);
        overlay.setVisibility(View.VISIBLE);
        setupDisabledDrawable();
        int drawable = numberToD_Disabled(secondarySelected);
        if (drawable != 0) {
            overlay.setImageDrawable(getResources().getDrawable(drawable));
            setContentDescription(getView());
            markAsFormValidated();
        }
    }

     /**
     * This is used in the assignment detail screen to set the secondary POI selected
     *
     * @param selected number of the point of impact
     */
    public void setAssignmentSecondaryPOISelected(int selected){
        // Same steps as setSecondarySelectedInReviewScreen, but draws the highlight images from
        // setupDrawable instead of the disabled ones.
        secondarySelected = selected;
        ImageView overlay = view.findViewById(R.id.impact_secondary_selected);
        overlay.setVisibility(View.VISIBLE);
        setupDrawable();
        int drawable = numberToD(selected);
        if (drawable != 0) {
            overlay.setImageDrawable(getResources().getDrawable(drawable));
            setContentDescription(getView());
            markAsFormValidated();
        }
    }

    /**
     * Fixes the primary: redraws it disabled, makes the secondary overlay visible and sets
     * isPrimaryPOISelected, so the next touch or accessibility click fills the secondary. With no
     * primary picked (0), only the secondary overlay is shown and the flag stays false.
     */
    public void setPrimarySelectionDisabled() {
        secondarySelectedImageView.setVisibility(View.VISIBLE);
        ImageView base = view.findViewById(R.id.impact_primary_selected);
        setupDisabledDrawable();
        int drawable = numberToD_Disabled(primarySelected);
        if (drawable != 0) {
            base.setImageDrawable(getResources().getDrawable(drawable));
            base.setClickable(false);
            setContentDescription(getView());
            markAsFormValidated();
            isPrimaryPOISelected = true;
        }
    }

    /**
     * Draws both picks disabled and marks both overlays not clickable. The parameter shadows the
     * field, so secondarySelected is not updated, and the secondary image is drawn only when the
     * primary number maps to an image; neither the description nor the watcher is touched.
     */
    public void setPrimarySelectionInReviewScreen(int secondarySelected) {
        ImageView base = view.findViewById(R.id.impact_primary_selected);
        base.setVisibility(View.VISIBLE);
        ImageView overlay = view.findViewById(R.id.impact_secondary_selected);
        overlay.setVisibility(View.VISIBLE);
        setupDisabledDrawable();
        int basedrawable = numberToD_Disabled(primarySelected);
        int drawable = numberToDrawableSecondary_Disabled(secondarySelected);
        if (basedrawable != 0) {
            base.setImageDrawable(getResources().getDrawable(basedrawable));
            if (drawable != 0) {
                overlay.setImageDrawable(getResources().getDrawable(drawable));
            }
            base.setClickable(false);
            overlay.setClickable(false);
        }
    }

    /**
     * Prefixes the shared base string to the per-area text for primarySelected; a null view or a
     * number outside 1..12 leaves the description unchanged.
     */
    private void setContentDescription(View view) {
        if (view == null) {
            return;
        }

        String base = getString(R.string.cd_poi_inalterable_base_description);

        if (primarySelected == 1) {
            view.setContentDescription(base + getString(R.string.cd_poi_impact_1_selected));
        } else if (primarySelected == 2) {
            view.setContentDescription(base + getString(R.string.cd_poi_impact_2_selected));
        } else if (primarySelected == 3) {
            view.setContentDescription(base + getString(R.string.cd_poi_impact_3_selected));
        } else if (primarySelected == 4) {
            view.setContentDescription(base + getString(R.string.cd_poi_impact_4_selected));
        } else if (primarySelected == 5) {
            view.setContentDescription(base + getString(R.string.cd_poi_impact_5_selected));
        } else if (primarySelected == 6) {
            view.setContentDescription(base + getString(R.string.cd_poi_impact_6_selected));
        } else if (primarySelected == 7) {
            view.setContentDescription(base + getString(R.string.cd_poi_impact_7_selected));
        } else if (primarySelected == 8) {
            view.setContentDescription(base + getString(R.string.cd_poi_impact_8_selected));
        } else if (primarySelected == 9) {
            view.setContentDescription(base + getString(R.string.cd_poi_impact_9_selected));
        } else if (primarySelected == 10) {
            view.setContentDescription(base + getString(R.string.cd_poi_impact_10_selected));
        } else if (primarySelected == 11) {
            view.setContentDescription(base + getString(R.string.cd_poi_impact_11_selected));
        } else if (primarySelected == 12) {
            view.setContentDescription(base + getString(R.string.cd_poi_impact_12_selected));
        }
    }

    /**
     * Maps 1..12 to the highlight ids and anything else to 0, the no-image value the setters test;
     * gives 0 for every number until setupDrawable has run.
     */
    private int numberToD(int number) {
        int drawable;
        switch (number) {
            case (1):
                drawable = IMPACT1D;
                break;
            case (2):
                drawable = IMPACT2D;
                break;
            case (3):
                drawable = IMPACT3D;
                break;
            case (4):
                drawable = IMPACT4D;
                break;
            case (5):
                drawable = IMPACT5D;
                break;
            case (6):
                drawable = IMPACT6D;
                break;
            case (7):
                drawable = IMPACT7D;
                break;
            case (8):
                drawable = IMPACT8D;
                break;
            case (9):
                drawable = IMPACT9D;
                break;
            case (10):
                drawable = IMPACT10D;
                break;
            case (11):
                drawable = IMPACT11D;
                break;
            case (12):
                drawable = IMPACT12D;
                break;
            default:
                drawable = 0;
                break;
        }
        return drawable;
    }

    /**
     * Maps 1..12 to the plain numbered ids from setHighlightedPOI, and anything else to 0.
     */
    private int numberToSelectedDrawable(int number) {
        int drawable;
        switch (number) {
            case (1):
                drawable = IMPACT1_SELECTED;
                break;
            case (2):
                drawable = IMPACT2_SELECTED;
                break;
            case (3):
                drawable = IMPACT3_SELECTED;
                break;
            case (4):
                drawable = IMPACT4_SELECTED;
                break;
            case (5):
                drawable = IMPACT5_SELECTED;
                break;
            case (6):
                drawable = IMPACT6_SELECTED;
                break;
            case (7):
                drawable = IMPACT7_SELECTED;
                break;
            case (8):
                drawable = IMPACT8_SELECTED;
                break;
            case (9):
                drawable = IMPACT9_SELECTED;
                break;
            case (10):
                drawable = IMPACT10_SELECTED;
                break;
            case (11):
                drawable = IMPACT11_SELECTED;
                break;
            case (12):
                drawable = IMPACT12_SELECTED;
                break;
            default:
                drawable = 0;
                break;
        }
        return drawable;
    }

    /**
     * Maps 1..12 to the disabled ids, 0 otherwise; its callers run setupDisabledDrawable first so
     * the ids are filled.
     */
    private int numberToD_Disabled(int number) {
        int drawable;
        switch (number) {
            case (1):
                drawable = IMPACT1_DISABLED;
                break;
            case (2):
                drawable = IMPACT2_DISABLED;
                break;
            case (3):
                drawable = IMPACT3_DISABLED;
                break;
            case (4):
                drawable = IMPACT4_DISABLED;
                break;
            case (5):
                drawable = IMPACT5_DISABLED;
                break;
            case (6):
                drawable = IMPACT6_DISABLED;
                break;
            case (7):
                drawable = IMPACT7_DISABLED;
                break;
            case (8):
                drawable = IMPACT8_DISABLED;
                break;
            case (9):
                drawable = IMPACT9_DISABLED;
                break;
            case (10):
                drawable = IMPACT10_DISABLED;
                break;
            case (11):
                drawable = IMPACT11_DISABLED;
                break;
            case (12):
                drawable = IMPACT12_DISABLED;
                break;
            default:
                drawable = 0;
                break;
        }
        return drawable;
    }

    /**
     * Gives the same disabled ids as numberToD_Disabled; setPrimarySelectionInReviewScreen uses it
     * for the secondary number.
     */
    private int numberToDrawableSecondary_Disabled(int number) {
        int drawable;
        switch (number) {
            case (1):
                drawable = IMPACT1_DISABLED;
                break;
            case (2):
                drawable = IMPACT2_DISABLED;
                break;
            case (3):
                drawable = IMPACT3_DISABLED;
                break;
            case (4):
                drawable = IMPACT4_DISABLED;
                break;
            case (5):
                drawable = IMPACT5_DISABLED;
                break;
            case (6):
                drawable = IMPACT6_DISABLED;
                break;
            case (7):
                drawable = IMPACT7_DISABLED;
                break;
            case (8):
                drawable = IMPACT8_DISABLED;
                break;
            case (9):
                drawable = IMPACT9_DISABLED;
                break;
            case (10):
                drawable = IMPACT10_DISABLED;
                break;
            case (11):
                drawable = IMPACT11_DISABLED;
                break;
            case (12):
                drawable = IMPACT12_DISABLED;
                break;
            default:
                drawable = 0;
                break;
        }
        return drawable;
    }

    /**
     * Fills the highlight id fields; it only assigns constants, so repeated calls from several
     * paths change nothing.
     */
    private void setupDrawable() {
        IMPACT1D = R.drawable.poi_highlight_1;
        IMPACT2D = R.drawable.poi_highlight_2;
        IMPACT3D = R.drawable.poi_highlight_3;
        IMPACT4D = R.drawable.poi_highlight_4;
        IMPACT5D = R.drawable.poi_highlight_5;
        IMPACT6D = R.drawable.poi_highlight_6;
        IMPACT7D = R.drawable.poi_highlight_7;
        IMPACT8D = R.drawable.poi_highlight_8;
        IMPACT9D = R.drawable.poi_highlight_9;
        IMPACT10D = R.drawable.poi_highlight_10;
        IMPACT11D = R.drawable.poi_highlight_11;
        IMPACT12D = R.drawable.poi_highlight_12;
    }

    /**
     * Fills the plain numbered id fields read by getPrimaryPOIImageDrawable and
     * numberToSelectedDrawable.
     */
    private void setHighlightedPOI() {
        IMPACT1_SELECTED = R.drawable.poi_1;
        IMPACT2_SELECTED = R.drawable.poi_2;
        IMPACT3_SELECTED = R.drawable.poi_3;
        IMPACT4_SELECTED = R.drawable.poi_4;
        IMPACT5_SELECTED = R.drawable.poi_5;
        IMPACT6_SELECTED = R.drawable.poi_6;
        IMPACT7_SELECTED = R.drawable.poi_7;
        IMPACT8_SELECTED = R.drawable.poi_8;
        IMPACT9_SELECTED = R.drawable.poi_9;
        IMPACT10_SELECTED = R.drawable.poi_10;
        IMPACT11_SELECTED = R.drawable.poi_11;
        IMPACT12_SELECTED = R.drawable.poi_12;
    }

    /**
     * Fills the disabled id fields read by numberToD_Disabled, numberToDrawableSecondary_Disabled
     * and getPrimarySelectedImageDrawable.
     */
    private void setupDisabledDrawable() {
        IMPACT1_DISABLED = R.drawable.poi_highlight_1_disabled;
        IMPACT2_DISABLED = R.drawable.poi_highlight_2_disabled;
        IMPACT3_DISABLED = R.drawable.poi_highlight_3_disabled;
        IMPACT4_DISABLED = R.drawable.poi_highlight_4_disabled;
        IMPACT5_DISABLED = R.drawable.poi_highlight_5_disabled;
        IMPACT6_DISABLED = R.drawable.poi_highlight_6_disabled;
        IMPACT7_DISABLED = R.drawable.poi_highlight_7_disabled;
        IMPACT8_DISABLED = R.drawable.poi_highlight_8_disabled;
        IMPACT9_DISABLED = R.drawable.poi_highlight_9_disabled;
        IMPACT10_DISABLED = R.drawable.poi_highlight_10_disabled;
        IMPACT11_DISABLED = R.drawable.poi_highlight_11_disabled;
        IMPACT12_DISABLED = R.drawable.poi_highlight_12_disabled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the primary number is saved; on restore setSelected redraws it with the highlight
        // image, and the secondary pick and isPrimaryPOISelected start from their defaults.
        outState.putInt(POSITION, getPrimarySelected());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null bundle means a fresh start, so there is nothing to restore.
        if (savedInstanceState != null) {
            setSelected(savedInstanceState.getInt(POSITION));
        }
    }

    /**
     * Enables or disables img and swaps its diagram image to match; while img is disabled it no
     * longer passes touches to selectorOnTouchListener. Needs onCreateView to have run so img
     * exists.
     */
    public void setViewClickable(boolean enabled){
            img.setEnabled(enabled);
            if(enabled){
                img.setImageDrawable(getResources().getDrawable(R.drawable.poi_enabled));
            }else{
                img.setImageDrawable(getResources().getDrawable(R.drawable.poi_disabled));
            }
    }

    /**
     * Reports img's enabled state, as last set by setViewClickable or the layout listener.
     */
    public boolean getViewClickable(){
        return img.isEnabled();
    }

    /**
     * Swaps the root view's click accessibility action for one that advances the pick to the next
     * area, so an accessibility service can choose an area without touching the diagram. The
     * action sits on the root view, so disabling img does not remove it.
     */
    private void updateAccessibilityActions(final View view) {
        // Label announced for the replaced click action.
        String label = "Change point of impact";

        ViewCompat.replaceAccessibilityAction(
                view,
                AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                label,
                new AccessibilityViewCommand() {
                    @Override
                    public boolean perform(View view, CommandArguments arguments) {
                        log.d(TAG, "perform() called with: view = [" + view + "], arguments = [" + arguments + "]");

                        int drawable = -1;

                        // Cycles the secondary when the primary is fixed, skipping the primary's
                        // number, and the primary otherwise, through 1..12. For example, 12 becomes
                        // 13 % 13 = 0, which the next line bumps to 1, and an unset 0 becomes 1.
                        int fixedPrimary = primarySelected;
                        // Example with the primary fixed at 3 and the secondary at 2: next becomes
                        // 3, equals the fixed primary, loops once more to 4, so the secondary
                        // becomes 4.
                        int next = isPrimaryPOISelected ? secondarySelected : primarySelected;
                        do {
                            next = ++next % 13;
                            if (next == 0) next++;
                        } while (isPrimaryPOISelected && next == fixedPrimary);
                        primarySelected = next;

                        // Branches are tested in order 1..12 against the advanced number, which
                        // is held in primarySelected until the branches are done.
                        if (primarySelected == 1) {
                            drawable = IMPACT1D;
                            primarySelected = 1;
                            // Each branch replaces the root view's description with only that
                            // area's text, without the base prefix setContentDescription adds;
                            // with the primary fixed it names the new secondary.
                            VehicleDamageAreaFragment.this.getView().setContentDescription(
                                    getString(R.string.cd_poi_impact_1_selected));
                        } else if (primarySelected == 2) {
                            drawable = IMPACT2D;
                            primarySelected = 2;
                            VehicleDamageAreaFragment.this.getView().setContentDescription(
                                    getString(R.string.cd_poi_impact_2_selected));
                        } else if (primarySelected == 3) {
                            drawable = IMPACT3D;
                            primarySelected = 3;
                            VehicleDamageAreaFragment.this.getView().setContentDescription(
                                    getString(R.string.cd_poi_impact_3_selected));
                        } else if (primarySelected == 4) {
                            drawable = IMPACT4D;
                            primarySelected = 4;
                            VehicleDamageAreaFragment.this.getView().setContentDescription(
                                    getString(R.string.cd_poi_impact_4_selected));
                        } else if (primarySelected == 5) {
                            drawable = IMPACT5D;
                            primarySelected = 5;
                            VehicleDamageAreaFragment.this.getView().setContentDescription(
                                    getString(R.string.cd_poi_impact_5_selected));
                        } else if (primarySelected == 6) {
                            drawable = IMPACT6D;
                            primarySelected = 6;
                            VehicleDamageAreaFragment.this.getView().setContentDescription(
                                    getString(R.string.cd_poi_impact_6_selected));
                        } else if (primarySelected == 7) {
                            drawable = IMPACT7D;
                            primarySelected = 7;
                            VehicleDamageAreaFragment.this.getView().setContentDescription(
                                    getString(R.string.cd_poi_impact_7_selected));
                        } else if (primarySelected == 8) {
                            drawable = IMPACT8D;
                            primarySelected = 8;
                            VehicleDamageAreaFragment.this.getView().setContentDescription(
                                    getString(R.string.cd_poi_impact_8_selected));
                        } else if (primarySelected == 9) {
                            drawable = IMPACT9D;
                            primarySelected = 9;
                            VehicleDamageAreaFragment.this.getView().setContentDescription(
                                    getString(R.string.cd_poi_impact_9_selected));
                        } else if (primarySelected == 10) {
                            drawable = IMPACT10D;
                            primarySelected = 10;
                            VehicleDamageAreaFragment.this.getView().setContentDescription(
                                    getString(R.string.cd_poi_impact_10_selected));
                        } else if (primarySelected == 11) {
                            drawable = IMPACT11D;
                            primarySelected = 11;
                            VehicleDamageAreaFragment.this.getView().setContentDescription(
                                    getString(R.string.cd_poi_impact_11_selected));
                        } else if (primarySelected == 12) {
                            drawable = IMPACT12D;
                            primarySelected = 12;
                            VehicleDamageAreaFragment.this.getView().setContentDescription(
                                    getString(R.string.cd_poi_impact_12_selected));
                        }

                        // Moves the advanced number into secondarySelected and restores the fixed
                        // primary saved before the loop.
                        if (isPrimaryPOISelected) {
                            secondarySelected = primarySelected;
                            primarySelected = fixedPrimary;
                        }

                        if (drawable != -1) {
                            // Same split as the touch path. With the primary fixed, the image goes
                            // to the secondary overlay and the primary is redrawn disabled;
                            // otherwise it replaces the primary overlay. The chosen number has
                            // already been stored above, so the disabled image shows the fixed
                            // primary.
                            if (isPrimaryPOISelected) {
                                Drawable d = ResourcesCompat.getDrawable(
                                        VehicleDamageAreaFragment.this.getResources(),
                                        drawable,
                                        null);
                                secondarySelectedImageView.setImageDrawable(d);
                                int selectedPrimaryPOI = getPrimarySelectedImageDrawable();
                                if (selectedPrimaryPOI != -1) {
                                    primarySelectedImageView.setImageDrawable(getResources().getDrawable(selectedPrimaryPOI));
                                }
                            } else {
                                Drawable d = ResourcesCompat.getDrawable(
                                        VehicleDamageAreaFragment.this.getResources(),
                                        drawable,
                                        null);
                                primarySelectedImageView.setImageDrawable(d);
                            }
                            // The loop leaves a number in 1..12 and each has a branch, so drawable
                            // holds a highlight id here and each click reports to the watcher if
                            // one is still set.
                            markAsFormValidated();
                        }

                        // Returning true tells the framework the action was handled.
                        return true;
                    }
                });
    }
}
