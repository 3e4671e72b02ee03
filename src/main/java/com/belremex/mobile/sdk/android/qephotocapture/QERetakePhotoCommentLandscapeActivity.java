/*
 * Extends the landscape retake screen with a comment icon and a slide-up comment panel; subclasses
 * persist the text through retrieveComment and saveComment. onCreate inserts the icon into the
 * toolbar's icon container, and main-thread events show it in review stages and hide it while
 * capturing. Tapping the icon adds a PhotoCaptureCommentFragment, fills it with any stored
 * comment, and moves accessibility focus into it by taking the capture screen's views out of
 * accessibility. The fragment then calls dismissCommentCap or submitCommentCap, which remove it
 * and bring the icon back. Visibility changes apply only when commentsEnabled holds.
 */
package com.belremex.mobile.sdk.android.qephotocapture;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.belremex.sdk.android.common.events.MainThreadEvent;
import com.belremex.sdk.android.qephotocapture.R;

// Enhance the QERetakePhotoLandscapeActivity class to support the
// comment capture functionality. 
public abstract class QERetakePhotoCommentLandscapeActivity extends QERetakePhotoLandscapeActivity implements PhotoCaptureCommentFragment.CommentFragementButtonListener {
    private LinearLayout iconContainer;
    private ImageView commentIcon;
    /**
     * Set by toggleComment; currentCommentFragment looks it up in the container when it is null.
     */
    private PhotoCaptureCommentFragment photoCaptureCommentFragment;

    /**
     * A null or empty result means no stored comment, and the panel then opens blank.
     */
    public abstract String retrieveComment();

    /**
     * Receives the text from submitCommentCap before the panel is removed.
     */
    public abstract void saveComment(String caption);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The container may be missing from the layout; then no icon exists, commentsEnabled is
        // false, and showing or hiding does nothing.
        iconContainer = (LinearLayout)findViewById(R.id.additional_icons);

        if (iconContainer != null) {
            commentIcon = new ImageView(this);
            commentIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_comment_icon));
            // A 44 dp minimum touch target, e.g. density 2.75 gives 121 px.
            commentIcon.setMinimumHeight((int) (44 * getResources().getDisplayMetrics().density));
            commentIcon.setMinimumWidth((int) (44 * getResources().getDisplayMetrics().density));
            commentIcon.setContentDescription("Comment");

            // Index 0 puts the comment icon before any other icons in the container.
            iconContainer.addView(commentIcon, 0);
            // When disabled, the icon still takes its space (INVISIBLE, not GONE) but is taken out
            // of focus and accessibility.
            if (!commentsEnabled()) {
                commentIcon.setVisibility(View.INVISIBLE);
                commentIcon.setFocusable(false);
                commentIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_photo_capture);

            commentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Focus and accessibility are restored before the panel opens so focus can
                    // come back to the icon later.
                    commentIcon.setFocusable(true);
                    commentIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    commentIcon.requestFocus();
                    toggleComment(v);
                }
            });
        }
        // The icon starts hidden, matching the capture stage; this is a no-op when there is no
        // icon.
        hideCommentBox();
    }


    @Override
    public void onEventMainThread(MainThreadEvent event) {
        // The base activity handles the event first, then the icon follows the stage.
        super.onEventMainThread(event);
        switch (event.getType()) {
            // The icon shows in the review stages (retake/use and continue) and is hidden while
            // taking or retaking a picture.
            case SWAP_TO_RETAKE_USE:
                showCommentBox();
                break;
            case SWAP_TO_CAPTURE:
                hideCommentBox();
                break;
            case SWAP_TO_CONTINUE:
                showCommentBox();
                break;
            case TAKE_PICTURE:
                hideCommentBox();
                break;
            case RETAKE_PICTURE:
                hideCommentBox();
                break;
            default:
                break;
        }
    }


    /**
     * Both the icon and the resource flag are required; the flag matches "true" in any case, and
     * any other value disables comments.
     */
    protected boolean commentsEnabled() {
        return commentIcon != null
                && "true".equalsIgnoreCase(getResources().getString(R.string.EnablePhotoCaptureComments));
    }

    private void showCommentBox() {
        if (commentsEnabled())
            commentIcon.setVisibility(View.VISIBLE);
    }

    private void hideCommentBox() {
        if (commentsEnabled())
            commentIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * The lookup by container id covers the case where the field is null but a fragment is already
     * attached.
     */
    private PhotoCaptureCommentFragment currentCommentFragment() {
        if (photoCaptureCommentFragment == null) {
            photoCaptureCommentFragment = (PhotoCaptureCommentFragment) getSupportFragmentManager().findFragmentById(R.id.retake_wrap_comment_cap);
        }
        return photoCaptureCommentFragment;
    }

    /**
     * Adds a new comment fragment on each call and confines accessibility navigation to it.
     */
    private void toggleComment(View view) {
        // The capture screen's controls are taken out of accessibility so a screen reader stays
        // inside the panel.
        findViewById(R.id.button_retake_landscape).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.button_use_landscape).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.retake_use_container).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.camera_preview_container).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.taken_picture_preview).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.capture_button_fragment).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);


        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final Bundle args = new Bundle();
        args.putBoolean("IsFromRetake", true);
        photoCaptureCommentFragment = new PhotoCaptureCommentFragment();
        photoCaptureCommentFragment.setArguments(args);
        transaction.setCustomAnimations(R.anim.slide_in_up, 0);
        transaction.add(R.id.retake_wrap_comment_cap, photoCaptureCommentFragment);
        // commitNow attaches the fragment at once, so the label lookups and setComment below find
        // its views.
        transaction.commitNow();

        findViewById(R.id.CommentCap_label).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        findViewById(R.id.CommentCap_label).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        findViewById(R.id.CommentCap_label).setFocusable(true);
        findViewById(R.id.CommentCap_label).requestFocus();

        findViewById(R.id.toolbar_photo_capture).findViewById(R.id.txtHeader).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.toolbar_photo_capture).findViewById(R.id.toolbar_help).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.toolbar_photo_capture).findViewById(R.id.additional_icons).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.toolbar_photo_capture).findViewById(R.id.additional_icons).setFocusable(false);
        findViewById(R.id.toolbar_photo_capture).findViewById(R.id.additional_icons).clearFocus();
        findViewById(R.id.toolbar_photo_capture).findViewById(R.id.additional_icons).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        // These image info views are handled only when both ivContent and ivText exist in this
        // layout.
        if(findViewById(R.id.ivContent) != null && findViewById(R.id.ivText)!=null) {
            findViewById(R.id.imageInfoLayout).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            findViewById(R.id.imageInfoLayout).setFocusable(false);

            findViewById(R.id.ivContent).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            findViewById(R.id.ivContent).setFocusable(false);

            findViewById(R.id.ivText).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            findViewById(R.id.ivText).setFocusable(false);

            findViewById(R.id.pager_container).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            findViewById(R.id.pager_container).setFocusable(false);
            findViewById(R.id.pager_container).setFocusableInTouchMode(false);
        }

        // The VIN image group is taken out of accessibility only while the skip button is present
        // and visible.
        if(findViewById(R.id.skip_button)!= null && findViewById(R.id.skip_button).getVisibility() ==View.VISIBLE) {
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

        // Retrieve the persisted comment associated with this capture
        String existingcomment = retrieveComment();

        // A null or empty comment leaves the panel empty.
        if(existingcomment != null && !existingcomment.equals("")) {
            photoCaptureCommentFragment.setComment(existingcomment);
        }

        // The icon stays hidden while the panel is open.
        hideCommentBox();
    }


    /**
     * Closes the panel without saving. It removes the panel fragment opened by
     * toggleComment.
     */
    @Override
    public void dismissCommentCap() {
        showCommentBox();
        // commentIcon is used directly, so this callback relies on the panel having been opened
        // through the icon.
        commentIcon.setFocusable(true);
        commentIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        commentIcon.requestFocus();
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, R.anim.slide_out_up);
        // Removes the fragment saved by toggleComment, with a slide-out animation on exit.
        transaction.remove(currentCommentFragment());
        transaction.commit();
        showCommentBox();
    }

    //Comment has been submitted, persist the comment value
    @Override
    public void submitCommentCap(String comment) {
        // The comment is saved first, and then the panel closes the same way as in
        // dismissCommentCap.
        saveComment(comment);
        showCommentBox();
        commentIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        commentIcon.setFocusable(true);
        commentIcon.requestFocus();
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, R.anim.slide_out_up);
        transaction.remove(currentCommentFragment());
        transaction.commit();
        showCommentBox();
    }
}
