/*
 * Bottom sheet that lets the user choose between two sort options, last updated and inspection
 * request date. The chosen option is marked with background and text colours and a checkmark, and
 * its content description gets " Selected" for TalkBack. Selections and cancel are passed to the
 * host activity only when it implements SortSelectDialogListener. The preselected index comes from
 * the arguments: 0 selects last updated and any other value selects inspection request date.
 */
package com.belremex.sdk.android.uiquickvaluation.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.belremex.sdk.android.uiquickvaluation.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SortSelectDialogFragment extends BottomSheetDialogFragment {

    /**
     * Create and return a new instance of the fragment
     * @param preselectedIndex The index for a sorting method that should be preselected
     */
    public static SortSelectDialogFragment newInstance(int preselectedIndex) {
        // onCreateView reads this argument, so the fragment must be created through this method.
        Bundle args = new Bundle();
        args.putInt(KEY_PRESELECTED_INDEX, preselectedIndex);
        SortSelectDialogFragment fragment = new SortSelectDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static final String KEY_PRESELECTED_INDEX = "PRESELECTED_INDEX";
    /**
     * Set only when the host activity implements the listener, and used by the cancel button.
     */
    private SortSelectDialogListener parentContext;

    private TextView lastUpdatedText;
    private TextView inspectionRequestDateText ;
    private TextView sortOrderText ;

    private ViewGroup lastUpdatedContainer ;
    private ViewGroup inspectionRequestDateContainer;

    private ImageView lastUpdatedCheck;
    private ImageView inspectionRequestDateCheck;

    private LinearLayout bottomSheet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passes every accessibility event request on to the default behaviour unchanged.
        class MyAccessibilityDelegate extends View.AccessibilityDelegate {
            @Override
            public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event){
                final int eventType = event.getEventType();
                return super.onRequestSendAccessibilityEvent(host, child, event);
            }
        }
        View v = inflater.inflate(R.layout.fragment_sort_select_dialog, container, false);
        bottomSheet = (LinearLayout) v.findViewById(R.id.bottomSheet);

        lastUpdatedContainer = (ViewGroup) v.findViewById(R.id.lastUpdatedContainer);
        inspectionRequestDateContainer = (ViewGroup) v.findViewById(R.id.inspectionRequestDateContainer);
        lastUpdatedText = (TextView)v.findViewById(R.id.lastUpdated);
        inspectionRequestDateText = (TextView)v.findViewById(R.id.inspectionRequestDate);
        sortOrderText = (TextView)v.findViewById(R.id.sortOrderText);

        lastUpdatedCheck = (ImageView) v.findViewById(R.id.lastUpdatedCheck);
        inspectionRequestDateCheck = (ImageView) v.findViewById(R.id.inspectionRequestDateCheck);

        // Each description joins the option text, " ," and the container's tag, so the layout must
        // tag both containers; for example, text "A" with tag "B" gives "A ,B".
        lastUpdatedContainer.setContentDescription(lastUpdatedText.getText().toString() + " ," +  lastUpdatedContainer.getTag().toString());
        inspectionRequestDateContainer.setContentDescription( inspectionRequestDateText.getText().toString() +" "+ sortOrderText.getText().toString() +  " ," + inspectionRequestDateContainer.getTag().toString());

        // Reports the last-updated label to accessibility services as a heading.
        ViewCompat.setAccessibilityDelegate(lastUpdatedText, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                info.setHeading(true);
            }
        });

        if(getActivity() instanceof SortSelectDialogListener) {
            parentContext = (SortSelectDialogListener)getActivity();
        }

        lastUpdatedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectLastUpdated(v);
            }
        });
        inspectionRequestDateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectInspectionRequestDate(v);
            }
        });

        // The sheet is dismissed before the host's onCancel runs.
        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(parentContext != null) {
                    parentContext.onCancel();
                }
            }
        });

        // Any non-zero index selects inspection request date, and the same selection methods set
        // the initial colours and descriptions.
        int preSelectedIndex = getArguments().getInt(KEY_PRESELECTED_INDEX, 0);
        if (preSelectedIndex == 0) {
            updateUiSelectLastUpdated();
        } else {
            updateUiSelectInspectionRequestDate();
        }

        return v;
    }

    /**
     * Updates the UI first and then notifies the activity, checking the activity's type again
     * instead of using parentContext.
     */
    public void onSelectLastUpdated(View view) {
        updateUiSelectLastUpdated();
        if(getActivity() instanceof SortSelectDialogListener) {
            ((SortSelectDialogListener)getActivity()).onSelectLastUpdated();
        }

    }

    /**
     * The arguments give background, text colour and checkmark visibility for last updated, then
     * for inspection request date.
     */
    private void updateUiSelectInspectionRequestDate() {
        updateUiColors(R.color.white,
                R.color.qVColorOne,
                R.color.lightGrey,
                R.color.black,
                View.INVISIBLE,
                View.VISIBLE);
    }

    private void updateUiSelectLastUpdated() {
        updateUiColors(R.color.lightGrey,
                R.color.black,
                R.color.white,
                R.color.qVColorOne,
                View.VISIBLE,
                View.INVISIBLE);
    }

    /**
     * Colour arguments are resource ids, resolved through getResources().
     */
    private void updateUiColors(int lastUpdatedBackground, int lastUpdatedTextColor,
                                int inspectionBackground, int inspectionTextColor,
                                int lastUpdatedCheckmarkVisible, int inspReqDtChkVisible){
        lastUpdatedContainer.setBackgroundColor(getResources().getColor(lastUpdatedBackground));
        lastUpdatedText.setTextColor(getResources().getColor(lastUpdatedTextColor));
        inspectionRequestDateContainer.setBackgroundColor(getResources().getColor(inspectionBackground));
        inspectionRequestDateText.setTextColor(getResources().getColor(inspectionTextColor));
        lastUpdatedCheck.setVisibility(lastUpdatedCheckmarkVisible);
        inspectionRequestDateCheck.setVisibility(inspReqDtChkVisible);
        // A Handler with no arguments posts to the current thread's looper, so the content
        // descriptions change 500 ms after the colours.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //update content descriptions to mark the selected option for talkback
                if(lastUpdatedCheckmarkVisible == View.VISIBLE && inspReqDtChkVisible ==View.INVISIBLE) {
                    lastUpdatedContainer.setContentDescription(lastUpdatedText.getText().toString() + " ," +  lastUpdatedContainer.getTag().toString() + " Selected");
                    inspectionRequestDateContainer.setContentDescription( inspectionRequestDateText.getText().toString() +" "+ sortOrderText.getText().toString() +  " ," + inspectionRequestDateContainer.getTag().toString());
                } else {
                    inspectionRequestDateContainer.setContentDescription( inspectionRequestDateText.getText().toString() +" "+ sortOrderText.getText().toString() +  " ," + inspectionRequestDateContainer.getTag().toString() + " Selected");
                    lastUpdatedContainer.setContentDescription(lastUpdatedText.getText().toString() + " ," +  lastUpdatedContainer.getTag().toString());
                }
            }
        },500);


    }

    /**
     * Same order as onSelectLastUpdated: the UI is updated, then the activity is notified if it
     * implements the listener.
     */
    public void onSelectInspectionRequestDate(View view) {
        updateUiSelectInspectionRequestDate();
        if(getActivity() instanceof SortSelectDialogListener) {
            ((SortSelectDialogListener)getActivity()).onSelectInspectionRequestDate();
        }
    }

    /**
     * The activity overriding this fragment's interface must implement the actions resulting from the button selections.
     */
    public interface SortSelectDialogListener {
        /**
         * Each callback runs after the dialog's UI has been updated. onCancel runs after dismiss
         * and only through parentContext.
         */
        void onSelectLastUpdated();
        void onSelectInspectionRequestDate();
        void onCancel();
    }
}
