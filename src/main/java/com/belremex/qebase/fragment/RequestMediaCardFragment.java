/*
 * Builds the summary card for media the client asked to be retaken. For each issue in
 * AppState.issuePhotoList, onCreateView adds a collapsible card whose grid shows the stored photos
 * matching that issue's retake requests. When AppState holds a video request, it also adds a video
 * card with the request reason. getData gathers the image collections that exist, and addImage
 * matches each image's built title against the retake labels. The button opens the review screen
 * in retake mode for a result, and a RESULT_OK result closes the host activity.
 */
package com.belremex.qebase.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.activity.ReviewPhotosActivity;
import com.belremex.qebase.adapter.RetakeCommentPhotoGridAdapter;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.data.RetakeImageitem;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.ui.CenteredImageSpan;
import com.belremex.qebase.ui.CollapsibleCardLayout;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.domain.retake.RetakeImage;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The detailed view for summary of the Client Requested media (photos and video), whose button starts the retake
 */
public class RequestMediaCardFragment extends Fragment {
    private DataService dataService;
    private View view;
    private boolean stopped;
    /**
     * Formats the card title date as abbreviated month and two-digit day.
     */
    private SimpleDateFormat format = new SimpleDateFormat("MMM dd");

    public RequestMediaCardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_retake_photos, container, false);

        try {
            dataService = DataService.getInstance(view.getContext());
        } catch (Exception e) {
            MessageHelper.showPopupErrorAndThrow(getActivity(), e);
        }

        LinearLayout dynamicPhotoView = (LinearLayout) view.findViewById(R.id.retake_photo_container);

        // Each map entry pairs an issue title with the images requested for it, and each entry
        // becomes one card with its own grid adapter.
        for (Map.Entry<String, List<RetakeImage>> list : AppState.issuePhotoList.entrySet()) {
            List<RetakeImage> retakeImageList = list.getValue();
            String issueTitle = list.getKey();
            final RetakeCommentPhotoGridAdapter photoGrid = new RetakeCommentPhotoGridAdapter(dataService, view.getContext(), R.layout.review_photo_comment_image_view_item, getData(retakeImageList), false);

            CollapsibleCardLayout retakePhotoView = (CollapsibleCardLayout) inflater.inflate(R.layout.view_summary_request_retake_photo_item, null);
            // Inserting at childCount - 1 keeps the container's last child at the end. Example:
            // with one child in the layout, the first card goes to index 0 and the second to index
            // 1, so cards follow the map's iteration order above that last child.
            dynamicPhotoView.addView(retakePhotoView, dynamicPhotoView.getChildCount() - 1);

            GridView gridView = (GridView) retakePhotoView.findViewById(R.id.summary_photo_grid_retake_photo);
            retakePhotoView.setTitle(issueTitle);

            TextView desc = (TextView) retakePhotoView.findViewById(R.id.summary_retake_photo_desc);

            // Issue keys are compared with English-only strings. A matching key swaps in the
            // localized title and its description, while any other key stays as the raw title and
            // keeps the layout's description.
            if (issueTitle.equals(getString(R.string.summary_retake_dim_photos_title_english_only))) {
                retakePhotoView.setTitle(getString(R.string.summary_retake_dim_photos_title));
                desc.setText(getString(R.string.retake_issue_photo_fragment_dim_photos_second_title));
            } else if (issueTitle.equals(getString(R.string.summary_retake_blurry_photos_title_english_only))) {
                retakePhotoView.setTitle(getString(R.string.summary_retake_blurry_photos_title));
                desc.setText(getString(R.string.retake_issue_photo_fragment_blurry_photos_second_title));
            } else if (issueTitle.equals(getString(R.string.summary_retake_damage_not_available_title_english_only))) {
                retakePhotoView.setTitle(getString(R.string.summary_retake_damage_not_available_title));
                desc.setText(getString(R.string.retake_issue_photo_fragment_damage_not_visible_second_title));
            } else if (issueTitle.equals(getString(R.string.summary_retake_inaccurate_photos_title_english_only))) {
                retakePhotoView.setTitle(getString(R.string.summary_retake_inaccurate_photos_title));

                String descriptionsInaccuratePhotos = getString(R.string.retake_issue_photo_fragment_inaccurate_photos_second_title);
                SpannableStringBuilder text = new SpannableStringBuilder(descriptionsInaccuratePhotos);
                Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.icon_info);
                // The asterisk in the localized description marks where the info icon goes; the
                // one character at that position is covered by the image span.
                int position = descriptionsInaccuratePhotos.indexOf("*");
                Drawable iconDrawable = new BitmapDrawable(getResources(), b);
                // The icon is one line height square and centred on the baseline. Example: with a
                // line height of 40, the bounds are (0, -20, 40, 20).
                iconDrawable.setBounds(0, -desc.getLineHeight()/2, desc.getLineHeight(), desc.getLineHeight()/2);
                text.setSpan(new CenteredImageSpan(getActivity(), iconDrawable), position, position + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                desc.setText(text, TextView.BufferType.SPANNABLE);
            }

            gridView.setAdapter(photoGrid);
        }

        // The video card is appended after every other child, so it comes after the issue cards
        // and the layout's last child.
        if (AppState.requestedVideo != null) {
            CollapsibleCardLayout retakeVideoView = (CollapsibleCardLayout)inflater.inflate(R.layout.view_summary_request_video_item, null);

            dynamicPhotoView.addView(retakeVideoView);

            TextView videoDesc = (TextView) retakeVideoView.findViewById(R.id.summary_retake_video_desc);
            ImageView videoDescImage = (ImageView) retakeVideoView.findViewById(R.id.video_add);
            retakeVideoView.setTitle(getString(R.string.additional_video));

            // The reason text is set only when present; otherwise the view keeps its layout text.
            if (AppState.requestedVideo.getRequestReason() != null) {
                TextView pushCommentView = (TextView) retakeVideoView.findViewById(R.id.video_push_comment);
                pushCommentView.setText(AppState.requestedVideo.getRequestReason());
            }
        }

        // The requested photos are retaken and the video recorded on the review, in its retake mode.
        view.findViewById(R.id.summary_retake_media_button).setOnClickListener(v -> startActivityForResult(
                new Intent(getActivity(), ReviewPhotosActivity.class).putExtra(AppState.PHOTO_RETAKE_MODE_KEY, AppState.PHOTO_RETAKE_MODE_KEY), 0));

        // Today's date goes before the localized title, as in the quick-valuation card.
        final TextView title = (TextView)view.findViewById(R.id.summary_retake_issue_photos_title);
        title.setText(format.format(new Date()) + " | " + getString(R.string.retake_issue_photos_title));

        return view;
    }

    /** Once the retakes are sent, the review's alert opens a new summary; this one, with the answered requests, closes. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK leaves this summary open.
        if (resultCode == Activity.RESULT_OK) getActivity().finish();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (stopped) {
            stopped = false;
        }
    }

    @Override
    public void onStop() {
        stopped = true;

        super.onStop();
    }

    /**
     * A null request list gives a null result. Otherwise the collections that exist are gathered
     * in a fixed order: the quick-estimate collection, then exterior, interior, driver side,
     * passenger side and additional.
     */
    private ArrayList<RetakeImageitem> getData(List<RetakeImage> retakeImageList) {
        if (retakeImageList == null) {
            return null;
        }

        ArrayList<RetakeImageitem> results = new ArrayList<RetakeImageitem>();
        List<ImageCollection> collectionList = new ArrayList<ImageCollection>();

        // The quick-estimate collection key is read from the data service by this setting name,
        // and the collection is added only when it exists.
        if (dataService.imageCollectionExists(dataService.getForType("quick.estimate.image.collection", String.class))) {
            collectionList.add(dataService.getImageCollection(dataService.getForType("quick.estimate.image.collection", String.class)));
        }
        if (dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getCondExtKey(getActivity())))
            collectionList.add(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getCondExtKey(getActivity())));
        if (dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getCondIntKey(getActivity())))
            collectionList.add(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getCondIntKey(getActivity())));
        if (dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getCondDrSideKey(getActivity())))
            collectionList.add(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getCondDrSideKey(getActivity())));
        if (dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getCondPassSideKey(getActivity())))
            collectionList.add(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getCondPassSideKey(getActivity())));
        if (dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getAdditionalKey(getActivity())))
            collectionList.add(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getAdditionalKey(getActivity())));

        // addImage appends to the list passed in and returns that same list.
        results = addImage(results, collectionList, retakeImageList);

        return results;
    }

    /**
     * For every image in every collection, this builds a title to match against, then adds one
     * item for each retake request whose label matches that title. One image matched by several
     * requests therefore appears several times. Items follow collection order, then image order,
     * then request order.
     */
    private ArrayList<RetakeImageitem> addImage(ArrayList<RetakeImageitem> results, List<ImageCollection> collectionList, List<RetakeImage> retakeImageList) {
        for (ImageCollection collection : collectionList) {
            for (ImageMetadata imageMetadata : collection.getImages()) {

                String imageMetadataTitle = imageMetadata.getDescription();
                // Examples of the title built for matching: "Damage" with angle "Front" becomes
                // "Damage - Front", and "Pass. Side" with "Rear" becomes "Passenger Side Rear". A
                // description containing "Photo", or equal to its angle, is kept as is. Any other
                // description gets the angle appended after a space.
                if (imageMetadataTitle.equals("Odometer")) {
                    imageMetadataTitle = "Odometer";
                } else if (imageMetadataTitle.equals("Damage")) {
                    imageMetadataTitle = imageMetadataTitle + " - " + imageMetadata.getAngle();
                } else if (imageMetadataTitle.equals("Pass. Side")) {
                    imageMetadataTitle = "Passenger Side" + " " + imageMetadata.getAngle();
                } else if (!(imageMetadataTitle.contains("Photo")) && !imageMetadataTitle.equals(imageMetadata.getAngle())) {
                    imageMetadataTitle = imageMetadataTitle + " " + imageMetadata.getAngle();
                }

                for (RetakeImage retakeImage : retakeImageList) {
                    if (Utility.imagePatternMatch(retakeImage.getLabel(), imageMetadataTitle)) {

                        try {
                            // A failure while loading or decoding one image raises an error popup,
                            // and matching goes on with the next request.
                            ImageThumbnail imageThumbnail = dataService.getImageThumbnail(imageMetadata.getId());

                            if (imageThumbnail != null) {
                                RetakeImageitem retakeImageItem = new RetakeImageitem();

                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inMutable = true;

                                Bitmap bitmap = BitmapFactory.decodeByteArray(imageThumbnail.getThumbnail(), 0, imageThumbnail.getThumbnail().length, options);

                                retakeImageItem.setImage(bitmap);
                                // The shown title is the raw description with the angle as
                                // subtitle, not the title built for matching.
                                retakeImageItem.setTitle(imageMetadata.getDescription());
                                retakeImageItem.setSubtitle(imageMetadata.getAngle());

                                retakeImageItem.setId(imageMetadata.getId());
                                retakeImageItem.setOrder(imageMetadata.getOrder());
                                retakeImageItem.setLastUploaded(imageMetadata.getLastUploaded());
                                retakeImageItem.setLastModified(imageMetadata.getLastModified());
                                retakeImageItem.setType(imageMetadata.getType());

                                // The matched request's comments are kept on the item so the grid
                                // can show why the photo must be retaken.
                                retakeImageItem.setRetakeComments(retakeImage.getRetakeComments());
                                results.add(retakeImageItem);
                            }
                        } catch (Throwable ex) {
                            MessageHelper.showPopupError(getActivity(), ex);
                        }
                    }
                }
            }
        }
        return results;
    }
}
