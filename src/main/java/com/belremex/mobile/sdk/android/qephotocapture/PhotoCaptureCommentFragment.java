/*
 * Provides the comment entry screen for a photo: it inflates a popup layout with a heading label,
 * a text input, a live character counter and OK and Cancel buttons. The buttons pass the outcome
 * to the hosting activity through CommentFragementButtonListener, then mark the host activity's
 * own views (toolbar, capture controls, preview, carousel or retake views) as important for
 * accessibility and focusable. The IsFromRetake argument read at view creation, together with
 * which host buttons are present and visible, decides which of those views are touched. setComment
 * lets the host fill the input once the view exists.
 */
package com.belremex.mobile.sdk.android.qephotocapture;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;

import com.belremex.sdk.android.qephotocapture.R;

/**
 * The Comment screen that is brought up when the user requests to comment a photo. This allows the agent to
 * add a description on a photo.
 * <p>
 * Activities hosting this fragment must implement the comment fragment button listener
 * </p>
 */
public class PhotoCaptureCommentFragment extends Fragment {

    /**
     * Declares how to handle callbacks from the comment screen
     */
    public interface CommentFragementButtonListener {
        /**
         * Function responsible for returning appropriate results when the comments are submitted.
         *
         * @param comment the new comment for a photo
         */
        void submitCommentCap(String comment);

        /**
         * Function responsible for handling when a comment is "canceled".
         */
        void dismissCommentCap();
    }

    /**
     * The inflated root from onCreateView.
     */
    private View view;
    /**
     * Set from the "IsFromRetake" argument when the view is created; it selects the branch taken
     * in getAccessibilityViewsVisible.
     */
    private boolean isFromRetakeScreen = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.comment_capture_popup, container, false);
        // The host must supply an arguments bundle, since a null bundle makes getBoolean throw. A
        // missing key reads as false, which sends the fragment down the non-retake branch.
        Bundle bundle = getArguments();
        isFromRetakeScreen = bundle.getBoolean("IsFromRetake");
        final TextView commentLabel= (TextView) view.findViewById(R.id.CommentCap_label);
        commentLabel.setText(getResources().getString(R.string.comment_text));

        // The delegate keeps the default node info from super and only adds the heading flag, so
        // screen readers announce the label as a heading.
        ViewCompat.setAccessibilityDelegate(commentLabel,
                new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(
                            View host,
                            AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);

                        info.setHeading(true);
                    }
                });

        final TextView wordCounter = (TextView) view.findViewById(R.id.commentCap_counter);
        final Button cancelButton = (Button) view.findViewById(R.id.CommentCapCancelButton);
        final Button okButton = (Button) view.findViewById(R.id.CommentCapOkButton);
        final EditText comment = (EditText) view.findViewById(R.id.CommentCap_input);
        // Runs after every edit and rewrites the counter from the current length. For example, 12
        // characters show "12/250" and are read aloud as "12 of 250 characters are entered". The
        // 250 appears only in this text; the watcher itself does not restrict input.
        comment.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                wordCounter.setText(String.valueOf(s.length()) + "/" + 250);
                wordCounter.setContentDescription(String.valueOf(s.length()) + " of " + 250 + " characters are entered");
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // If the host activity does not implement the listener, the click does nothing at all,
        // including no accessibility changes.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof CommentFragementButtonListener) {
                    (( CommentFragementButtonListener) getActivity()).dismissCommentCap();
                    // Runs after the host has been told, so the host's views are reset even when
                    // the host has just removed this fragment.
                    getAccessibilityViewsVisible();
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof CommentFragementButtonListener) {
                    // The text is read at click time and passed as is, so an empty comment is
                    // submitted as an empty string.
                    String commentGiven = comment.getText().toString();
                    ((CommentFragementButtonListener) getActivity()).submitCommentCap(commentGiven);
                    getAccessibilityViewsVisible();
                }
            }
        });

        return view;
    }

    /**
     * Looks every view up through the activity rather than this fragment's view, so each id must
     * exist in the host's current layout. Only button_continue and skip_button are null-checked;
     * any other missing id makes the call throw. The comment label is made unfocusable and hidden
     * from accessibility, and then the toolbar's additional_icons view takes focus and sends a
     * focus event, which moves the screen reader there.
     */
    private void getAccessibilityViewsVisible() {
        getActivity().findViewById(R.id.CommentCap_label).setFocusable(false);
        getActivity().findViewById(R.id.CommentCap_label).clearFocus();
        getActivity().findViewById(R.id.CommentCap_label).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        getActivity().findViewById(R.id.toolbar_photo_capture).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        getActivity().findViewById(R.id.toolbar_photo_capture).setFocusable(true);
        getActivity().findViewById(R.id.toolbar_photo_capture).findViewById(R.id.additional_icons).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        getActivity().findViewById(R.id.toolbar_photo_capture).findViewById(R.id.additional_icons).setFocusable(true);
        getActivity().findViewById(R.id.toolbar_photo_capture).findViewById(R.id.additional_icons).requestFocus();
        getActivity().findViewById(R.id.toolbar_photo_capture).findViewById(R.id.additional_icons).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

        getActivity().findViewById(R.id.toolbar_photo_capture).findViewById(R.id.toolbar_help).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        getActivity().findViewById(R.id.toolbar_photo_capture).findViewById(R.id.additional_icons).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        getActivity().findViewById(R.id.button_capture).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.button_capture).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        // A visible Continue button hides the landscape Retake and Use buttons from accessibility
        // and exposes Continue. A hidden one does the reverse, and with no Continue button at all,
        // only the landscape pair is exposed.
        if (getActivity().findViewById(R.id.button_continue) != null) {
            if (getActivity().findViewById(R.id.button_continue).getVisibility() == View.VISIBLE) {
                getActivity().findViewById(R.id.button_retake_landscape).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                getActivity().findViewById(R.id.button_use_landscape).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                getActivity().findViewById(R.id.button_continue).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                getActivity().findViewById(R.id.button_continue).setFocusable(true);
            } else {
                getActivity().findViewById(R.id.button_retake_landscape).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                getActivity().findViewById(R.id.button_use_landscape).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                getActivity().findViewById(R.id.button_continue).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                getActivity().findViewById(R.id.button_continue).setFocusable(false);
            }
        } else {
            getActivity().findViewById(R.id.button_retake_landscape).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            getActivity().findViewById(R.id.button_use_landscape).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }

        // Outside the retake screen, the camera preview, photo status, carousel and image info
        // views are exposed. The later requestFocus on imageInfoLayout asks for focus after the
        // toolbar icon did, so in this branch it can take focus away from the icon.
        if(!isFromRetakeScreen) {
            getActivity().findViewById(R.id.wrap_comment_cap).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            getActivity().findViewById(R.id.imageView_preview).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            getActivity().findViewById(R.id.overall_status).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            getActivity().findViewById(R.id.number_of_photo).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

            getActivity().findViewById(R.id.pager_container).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            getActivity().findViewById(R.id.pager_container).setFocusable(true);

            getActivity().findViewById(R.id.carousel_fragment).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

            // The carousel is a separate fragment, so its own pager_container is reached through
            // its view as well as through the activity-wide lookup above, which returns only the
            // first match.
            getActivity().getSupportFragmentManager().findFragmentById(R.id.carousel_fragment).getView().findViewById(R.id.pager_container).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

            getActivity().findViewById(R.id.imageInfoLayout).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            getActivity().findViewById(R.id.imageInfoLayout).setFocusable(true);
            getActivity().findViewById(R.id.imageInfoLayout).requestFocus();

            getActivity().findViewById(R.id.camera_preview).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }else{

            // On the retake screen, the taken picture, the add-photo thumbnail and the capture
            // button fragment are exposed instead.
            getActivity().findViewById(R.id.taken_picture_preview).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            getActivity().findViewById(R.id.add_photo_thumbnail_imageView).setFocusable(true);
            getActivity().findViewById(R.id.add_photo_thumbnail_imageView).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

            getActivity().findViewById(R.id.capture_button_fragment).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }

        // A visible skip button also exposes the add-photo thumbnail and the VIN image group,
        // whichever branch above ran.
        if ((getActivity().findViewById(R.id.skip_button) != null) && getActivity().findViewById(R.id.skip_button).getVisibility() == View.VISIBLE) {

            getActivity().findViewById(R.id.add_photo_thumbnail_imageView).setFocusable(true);
            getActivity().findViewById(R.id.add_photo_thumbnail_imageView).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

            getActivity().findViewById(R.id.groupVINImage).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            getActivity().findViewById(R.id.groupVINImage).setFocusable(true);
        }

        // Same condition as the check above; here it exposes the skip button itself.
        if ((getActivity().findViewById(R.id.skip_button) != null) && getActivity().findViewById(R.id.skip_button).getVisibility() == View.VISIBLE) {
            getActivity().findViewById(R.id.skip_button).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            getActivity().findViewById(R.id.skip_button).setFocusable(true);
        }

    }

    /**
     * Sets the comment retrieved from another activity (or completed in another fragment) with the string text
     * specified in the parameter
     * @param comment comment value that needs to be set on a photo
     */
    public void setComment(String comment){
        // getView is null until onCreateView has returned, so this may only be called after the
        // view exists. Setting the text also fires the watcher, which brings the counter up to
        // date.
        EditText commentTextInput = (EditText)getView().findViewById(R.id.CommentCap_input);
        commentTextInput.setText(comment);
    }

}
