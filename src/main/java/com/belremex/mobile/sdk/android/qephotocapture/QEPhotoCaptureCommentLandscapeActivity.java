/*
 * Abstract landscape capture activity that adds a comment button to the toolbar's additional_icons
 * row and opens a PhotoCaptureCommentFragment in wrap_comment_cap. The icon's visibility follows
 * main-thread events: it is shown in the retake/use and continue states and hidden in the capture
 * state. Opening the comment hides most of the capture screen from accessibility and moves focus
 * to the comment label. Dismiss or submit removes the fragment and brings focus back to the icon.
 * enableAccessibility, when called, makes the other views accessible again after a delay.
 * Subclasses store the text through retrieveComment and saveComment, and the stored comment is
 * loaded into the fragment each time it opens.
 */
package com.belremex.mobile.sdk.android.qephotocapture;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.belremex.sdk.android.common.events.MainThreadEvent;
import com.belremex.sdk.android.qephotocapture.R;

/**
 * This class allows the landscape version of the cameras
 * to have this functionality enabled
 **/

public abstract class QEPhotoCaptureCommentLandscapeActivity extends QEPhotoCaptureLandscapeActivity implements PhotoCaptureCommentFragment.CommentFragementButtonListener {

    private Toolbar toolbar;
    /**
     * Set each time toggleComment creates a fragment; currentCommentFragment falls back to the
     * fragment manager when this is null.
     */
    private PhotoCaptureCommentFragment photoCaptureCommentFragment;
    /**
     * Stays null when the layout has no additional_icons row; commentsEnabled then returns false,
     * which keeps showCommentBox and hideCommentBox from touching it.
     */
    private ImageView commentIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout linearLayout =  findViewById(R.id.additional_icons);

        if (linearLayout == null) {
            //there is no available linear layout
            //no more processing necessary
        } else {
            // Built in code rather than inflated, so its size, description and accessibility state
            // are all set here.
            commentIcon = new ImageView(this);
            commentIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_comment_icon));
            //set compliant height and width
            commentIcon.setMinimumHeight((int) (44 * getResources().getDisplayMetrics().density));
            commentIcon.setMinimumWidth((int) (44 * getResources().getDisplayMetrics().density));
            commentIcon.setContentDescription("Comment");

            //add it to the front of the list
            linearLayout.addView(commentIcon,0);
            // When comments are off, the icon is still added but made invisible, unfocusable and
            // hidden from accessibility; INVISIBLE keeps its space in the row.
            if(!commentsEnabled()){
                commentIcon.setVisibility(View.INVISIBLE);
                commentIcon.setFocusable(false);
                commentIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            //save a reference to the toolbar
            toolbar = findViewById(R.id.toolbar_photo_capture);

            //set the listener on the comment button
            commentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon is made focusable and accessible before requestFocus, because
                    // requestFocus does nothing on a view that cannot take focus.
                    commentIcon.setFocusable(true);
                    commentIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

                    commentIcon.requestFocus();
                    toggleComment(v);

                }
            });

        }
    }

    @Override
    public void onEventMainThread(MainThreadEvent event) {
        // The base activity handles the event first; only the three listed types change the icon,
        // and any other type leaves it as it is.
        super.onEventMainThread(event);

        switch (event.getType()) {

            case SWAP_TO_RETAKE_USE: //this is when an image is taken
                //comments can be added on a retake screen
                showCommentBox();
                break;

            case SWAP_TO_CAPTURE: //this is when the aperture button is shown
                hideCommentBox();
                break;
            case SWAP_TO_CONTINUE: //this state is when the main camera screen is shown, after a retake
                showCommentBox();
                break;

        }
    }

    protected boolean commentsEnabled() {
        // Needs both an icon and the EnablePhotoCaptureComments string resource equal to "true" in
        // any letter case, e.g. "TRUE" enables comments while "yes" does not.
        return  commentIcon != null && "true".equalsIgnoreCase(getResources().getString(R.string.EnablePhotoCaptureComments));
    }

    private void showCommentBox(){
        if (commentsEnabled()) {
            commentIcon.setVisibility(View.VISIBLE);
        }
    }

    private void hideCommentBox(){
        if (commentsEnabled()) {
            commentIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Always opens a new comment box rather than switching it on and off. It first hides the
     * capture screen's views from accessibility so a screen reader stays inside the box. Every id
     * here that is looked up without a null check must exist in the layout, or the call throws
     * NullPointerException.
     */
    private void toggleComment(View v){
        //setup the comment fragment
        findViewById(R.id.button_retake_landscape).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.button_use_landscape).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.button_continue).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.button_continue).setFocusable(false);
        findViewById(R.id.button_capture).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.wrap_comment_cap).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        findViewById(R.id.retake_use_container).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.camera_preview_container).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.overall_status).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.number_of_photo).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.imageView_preview).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.camera_preview).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.pager_container).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.ivContent).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.ivText).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.imageInfoLayout).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.imageInfoLayout).setFocusable(false);
        findViewById(R.id.imageInfoLayout).clearFocus();
        findViewById(R.id.ivContent).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.ivContent).setFocusable(false);
        findViewById(R.id.ivContent).clearFocus();
        findViewById(R.id.ivText).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.ivText).setFocusable(false);
        findViewById(R.id.ivText).clearFocus();

        findViewById(R.id.galleryLayout).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.galleryLayout).setFocusable(false);
        findViewById(R.id.galleryLayout).clearFocus();

        // Each call builds a fresh fragment with IsFromRetake set to false.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IsFromRetake", false);
        photoCaptureCommentFragment = new PhotoCaptureCommentFragment();
        photoCaptureCommentFragment.setArguments(bundle);

        fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, 0);
        fragmentTransaction.add(R.id.wrap_comment_cap,
                photoCaptureCommentFragment
        );
        // commitNow attaches the fragment at once, so its views, such as CommentCap_label looked
        // up below, exist before focus is moved and the comment is set.
        fragmentTransaction.commitNow();

        // Moves accessibility focus into the box: the label is made accessible, announced with a
        // focus event, made focusable and then given focus.
        findViewById(R.id.CommentCap_label).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        findViewById(R.id.CommentCap_label).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        findViewById(R.id.CommentCap_label).setFocusable(true);
        findViewById(R.id.CommentCap_label).requestFocus();

        findViewById(R.id.toolbar_photo_capture).findViewById(R.id.txtHeader).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.toolbar_photo_capture).findViewById(R.id.toolbar_help).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.toolbar_photo_capture).findViewById(R.id.additional_icons).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.toolbar_photo_capture).findViewById(R.id.additional_icons).setFocusable(false);
        findViewById(R.id.toolbar_photo_capture).findViewById(R.id.additional_icons).clearFocus();
        // This replaces the NO set just above with NO_HIDE_DESCENDANTS, so the whole icon row,
        // including the comment icon, is hidden from accessibility.
        findViewById(R.id.toolbar_photo_capture).findViewById(R.id.additional_icons).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        // skip_button exists only in some layouts, and the related views are hidden only while it
        // is visible.
        if (findViewById(R.id.skip_button) != null){
            if(findViewById(R.id.skip_button).getVisibility() == View.VISIBLE) {
                findViewById(R.id.groupVINImage).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                findViewById(R.id.groupVINImage).setFocusable(false);
                findViewById(R.id.groupVINImage).clearFocus();
                findViewById(R.id.add_photo_thumbnail_imageView).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                findViewById(R.id.add_photo_thumbnail_imageView).setFocusable(false);
                findViewById(R.id.add_photo_thumbnail_imageView).clearFocus();
                findViewById(R.id.skip_button).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                findViewById(R.id.skip_button).setFocusable(false);
                findViewById(R.id.skip_button).clearFocus();
            }
        }
        if (findViewById(R.id.ivContent) != null && findViewById(R.id.ivText)!= null){

            findViewById(R.id.pager_container).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // The second call overrides the first, hiding the pager container's descendants as
            // well.
            findViewById(R.id.pager_container).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            findViewById(R.id.pager_container).setFocusable(false);
            findViewById(R.id.pager_container).setFocusableInTouchMode(false);
            findViewById(R.id.pager_container).clearFocus();

            findViewById(R.id.imageInfoLayout).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            findViewById(R.id.imageInfoLayout).setFocusable(false);
            findViewById(R.id.imageInfoLayout).clearFocus();
            findViewById(R.id.ivContent).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            findViewById(R.id.ivContent).setFocusable(false);
            findViewById(R.id.ivContent).clearFocus();
            findViewById(R.id.ivText).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            findViewById(R.id.ivText).setFocusable(false);
            findViewById(R.id.ivText).clearFocus();

            findViewById(R.id.galleryLayout).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            findViewById(R.id.galleryLayout).setFocusable(false);
            findViewById(R.id.galleryLayout).clearFocus();
        }


        // retrieve any comment and put it in the view
        if (retrieveComment() != null && !retrieveComment().equals("")) {
            photoCaptureCommentFragment.setComment(retrieveComment());
        }

        // The icon stays hidden while the box is open and is shown again by dismiss or submit.
        hideCommentBox();
    }

    /**
     * Returns the fragment made by toggleComment or, when the field is null as after recreation,
     * the fragment the manager holds in wrap_comment_cap; the result can still be null if neither
     * exists.
     */
    private PhotoCaptureCommentFragment currentCommentFragment() {
        if (photoCaptureCommentFragment == null) {
            photoCaptureCommentFragment = (PhotoCaptureCommentFragment) getSupportFragmentManager().findFragmentById(R.id.wrap_comment_cap);
        }
        return photoCaptureCommentFragment;
    }

    @Override
    public void dismissCommentCap(){

        // The icon is shown before its focus is requested, because an invisible view cannot take
        // focus.
        showCommentBox();
        commentIcon.setFocusable(true);
        commentIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        commentIcon.requestFocus();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(0, R.anim.slide_out_up);
        // Removal goes through currentCommentFragment so it still finds the fragment when the
        // field was lost, e.g. after recreation.
        fragmentTransaction.remove(currentCommentFragment());
        fragmentTransaction.commit();

        showCommentBox();
    }

    @Override
    public void submitCommentCap(String inputCommentResponse) {

        // The text is handed to the subclass before the box closes, so the next toggleComment
        // loads it back.
        saveComment(inputCommentResponse);

        showCommentBox();
        commentIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        commentIcon.setFocusable(true);
        commentIcon.requestFocus();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(0, R.anim.slide_out_up);
        fragmentTransaction.remove(currentCommentFragment());
        fragmentTransaction.commit();

        showCommentBox();



    }

    /**
     * Sets the views hidden by toggleComment back to accessible after 2000 ms. The Handler posts
     * to the looper of the calling thread, so the call must come from a thread with a looper,
     * normally the main thread.
     */
    public void enableAccessibility(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                findViewById(R.id.button_retake_landscape).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                findViewById(R.id.button_use_landscape).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                findViewById(R.id.button_continue).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                findViewById(R.id.button_continue).setFocusable(true);
                findViewById(R.id.button_capture).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                findViewById(R.id.ivContent).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                findViewById(R.id.ivText).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                findViewById(R.id.toolbar_photo_capture).findViewById(R.id.txtHeader).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                findViewById(R.id.toolbar_photo_capture).findViewById(R.id.toolbar_help).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                findViewById(R.id.wrap_comment_cap).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

                findViewById(R.id.retake_use_container).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                findViewById(R.id.overall_status).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                findViewById(R.id.number_of_photo).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                findViewById(R.id.camera_preview_container).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                findViewById(R.id.imageView_preview).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                findViewById(R.id.camera_preview).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                findViewById(R.id.imageInfoLayout).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                findViewById(R.id.galleryLayout).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                findViewById(R.id.pager_container).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                // Activity-level findViewById returns the first view with a given id, so the
                // pager_container inside the carousel fragment's view is set explicitly too. This
                // needs carousel_fragment to be present with its view created.
                getSupportFragmentManager().findFragmentById(R.id.carousel_fragment).getView().findViewById(R.id.pager_container).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

                findViewById(R.id.pager_container).setFocusable(true);
                findViewById(R.id.pager_container).setFocusableInTouchMode(true);
            }
        }, 2000L);
    }

    /**
     * The subclass supplies the stored comment; null or an empty string means there is no comment
     * to show.
     */
    public abstract String retrieveComment();
    public abstract void saveComment(String inputCommentResponse);
}
