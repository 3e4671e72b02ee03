/*
 * Shows the photos and videos that were uploaded with one submission, picked out by matching each
 * item's upload timestamps against the submission timestamp. onCreateView parses the fragment's
 * tag as JSON and gets the DataService. It then builds the photo grid through getData and the
 * video grid through populateUploadedVideos, and sets a dated title. The submission timestamp and
 * the hide flag are read inside onCreateView, so callers must set them before the view is created.
 * Tapping a photo puts full-size image bytes in AppState and opens the collection viewer. Tapping
 * a video opens the capture activity in preview mode, and onStop/onStart reload the photo adapter
 * after a restart.
 */
package com.belremex.qebase.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.belremex.qebase.R;
import com.belremex.qebase.activity.ImageCollectionViewActivity;
import com.belremex.qebase.adapter.ReviewPhotosGridElementManager;
import com.belremex.qebase.adapter.ReviewPhotosGridViewAdapter;
import com.belremex.qebase.adapter.ReviewVideosGridViewAdapter;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.data.ImageCollectionViewImageData;
import com.belremex.qebase.ext.ReviewPhotoTag;
import com.belremex.qebase.helper.Utility;
import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.common.legacy.ImageItem;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;
import com.belremex.sdk.android.uivideocapture.activity.VideoCaptureLandscapeActivity;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SummaryPhotosFragment extends LogSupportAppCompatFragment {

	/**
	 * Root of the inflated layout, kept so later methods such as doHideReviewPhotosButton and
	 * populateUploadedVideos can look up child views.
	 */
	private  View view;
	private boolean hideReviewPhotosButton;
	/**
	 * Milliseconds value that must equal an entry in an image's upload timestamps for that image
	 * to appear; it is also formatted for the title.
	 */
	private long submissionTimestamp;
	private ReviewPhotosGridViewAdapter adapter;
	private GridView gallery;
	private GridView videoGallery;
	private TextView retakeMessageTextView;
	private ObjectMapper mapper = new ObjectMapper();
	/**
	 * With the "MMM dd" pattern, a timestamp falling on the fifth of March formats as "Mar 05".
	 */
	private SimpleDateFormat format;
	private DataService dataService;
	/**
	 * Decoded once per view creation and reused as the grid image for every photo re-uploaded
	 * after the submission.
	 */
	private Bitmap retakenImage;
	private String TAG = "SummaryPhotosFragment";
	/**
	 * Lets onStart tell a restart after onStop apart from the first start.
	 */
	private boolean stopped;
	private ReviewVideosGridViewAdapter videoAdapter;

	private List<VideoItem> videoItemsToBeDisplayed;

	public SummaryPhotosFragment() {
		format = new SimpleDateFormat("MMM dd");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_summary_photos, container,
				false);

		ReviewPhotoTag tag = null;
		try {
			// Lets the tag JSON carry fields that ReviewPhotoTag does not declare without failing
			// the parse.
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			// The fragment's tag string holds the JSON; the parsed title is used later for the
			// heading text.
			tag = mapper.readValue(getTag(), ReviewPhotoTag.class);
		} catch (IOException e) {
			MessageHelper.showPopupErrorAndThrow(view.getContext(), new IllegalArgumentException(getTag()));
		}

		// Get the data service to extract out the image collections we will use.
		try {
			dataService = DataService.getInstance(view.getContext());
		} catch (Exception e) {
			MessageHelper.showPopupErrorAndThrow(view.getContext(), e);
		}

		//we will need this image if any of them have been updated after the report was submitted
		retakenImage = BitmapFactory.decodeResource(view.getContext().getResources(), R.drawable.carousel_retaken);

		gallery = (GridView) view.findViewById(R.id.summary_photo_view);
		gallery.setFocusable(true);
		gallery.setFocusableInTouchMode(true);
		// Both the container and the grid start hidden and are shown only when getData returns at
		// least one item.
		view.findViewById(R.id.summary_photo_container).setVisibility(View.GONE);
		gallery.setVisibility(View.GONE);
		// getData uses dataService and retakenImage, so both must be assigned above before this
		// call.
		final ArrayList<ImageItem> imageItems =  getData();
		
		if (imageItems != null && imageItems.size() > 0) {
			gallery.setVisibility(View.VISIBLE);
			view.findViewById(R.id.summary_photo_container).setVisibility(View.VISIBLE);
			// Marks the photo section as a heading so screen readers can jump between sections.
			ViewCompat.setAccessibilityDelegate(view.findViewById(R.id.summary_photo_container),
					new AccessibilityDelegateCompat() {
						@Override
						public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
							super.onInitializeAccessibilityNodeInfo(host, info);
							info.setHeading(true);
						}
					});
			// The adapter keeps this list as its data, and getImageDatas later walks adapter.data
			// in the same order as the grid positions.
			adapter = new ReviewPhotosGridViewAdapter(dataService, view.getContext(),
					R.layout.review_photo_image_view_item, imageItems, false);

			gallery.setAdapter(adapter);
		} else {
			log.d(TAG, "onCreateView: data was null");
		}

		gallery.setOnItemClickListener(new GridView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				log.d(TAG, "onItemClick() called with: adapterView = [" + adapterView + "], view = [" + view + "], i = [" + i + "], l = [" + l + "]");

				Intent intent = new Intent(getActivity(), ImageCollectionViewActivity.class);
				log.d(TAG, "onItemClick: intent created");

				// The clicked position indexes imageItems, which is the same list the adapter
				// shows.
				intent.putExtra("INTENT_SELECTED_POSITION", i);
				intent.putExtra("IMAGE_NAME", i);
				intent.putExtra("Image Title", imageItems.get(i).getTitle());
				intent.putExtra("Image Subtitle", imageItems.get(i).getSubtitle());
				log.d(TAG, "onItemClick: position added to intent");

				// The full images travel through shared static AppState rather than intent extras;
				// they are fetched for every photo at click time, before the activity starts.
				AppState.imageCollectionViewImageData = getImageDatas();
				log.d(TAG, "onItemClick: image data added to intent");

				startActivity(intent);
			}
		});

		// Must run before populateUploadedVideos, which reads this field.
		videoItemsToBeDisplayed = Utility.getVideoListByTimestamp(dataService, getSubmissionTimestamp());

		populateUploadedVideos();

		TextView titleTextView = (TextView) view.findViewById(R.id.summary_photos_title);
		ViewCompat.setAccessibilityDelegate(titleTextView,
				new AccessibilityDelegateCompat() {
					@Override
					public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
						super.onInitializeAccessibilityNodeInfo(host, info);
						info.setHeading(true);
					}
				});
		// For example "Mar 05 | " followed by the tag title; the content description repeats it so
		// screen readers announce the same text.
		titleTextView.setText(format.format(new Date(getSubmissionTimestamp())) + " | " + tag.getTitle());
		titleTextView.setContentDescription(format.format(new Date(getSubmissionTimestamp())) + " | " + tag.getTitle());

		// The string resource is compared case-insensitively; only "no" swaps in the estimate
		// status message.
		if( getString(R.string.show_view_estimate).equalsIgnoreCase("no")) {
			TextView summaryPhotoMessageTextView = (TextView)view.findViewById(R.id.summary_photo_message);
			summaryPhotoMessageTextView.setText(getString(R.string.estimate_status_message));
		}

		// Disable retake button when the config says so
		if (ConfigLookup.retakeButtonDisabled(getActivity())) {
			setHideReviewPhotosButton(true);
		}
		log.i(TAG,"RetakeButtonStatus: "+ isHideReviewPhotosButton());
		if (isHideReviewPhotosButton()) {
			doHideReviewPhotosButton();
		}

		return view;

	}

	/**
	 * Returns one byte array per adapter item, in adapter order, each fetched by image id from the
	 * data service; for example 3 items give a byte[3][] whose index matches the grid position.
	 * With no adapter or no items the returned object gets no image data set.
	 */
	private ImageCollectionViewImageData getImageDatas() {
		ImageCollectionViewImageData imageCollectionViewImageData = new ImageCollectionViewImageData();
		if( this.adapter != null && this.adapter.data != null && this.adapter.data.size() > 0 ) {
			byte[][] imageData = new byte[this.adapter.data.size()][];
			for (int i = 0; i<this.adapter.data.size(); i++) {
				imageData[i] = dataService.getImageData(adapter.data.get(i).getId()).getFullImage();
			}
			imageCollectionViewImageData.setImageData(imageData);
		}

		return imageCollectionViewImageData;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The reload runs only after an earlier onStop, because on the first start the adapter has
		// just been built.
		if (stopped) {
			// reload the grid of photos after the fragment was stopped
			stopped = false;
			if (adapter != null){
				adapter.reload();
			}
		}
	}

	@Override
	public void onStop() {
		stopped = true;
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// un-register the adapter from callbacks
		ReviewPhotosGridElementManager.unregister(adapter);
		super.onDestroy();
	}

	/**
	 * Builds the photo items from the collection named under "quick.estimate.image.collection"
	 * plus any of the configured condition and additional collections that exist. It returns an
	 * empty list when the name is null or empty or the main collection is missing. Items follow
	 * collection order, then image order within each collection.
	 */
	private ArrayList<ImageItem> getData() {
		ArrayList<ImageItem> results = new ArrayList<>();
		if ((dataService.getForType("quick.estimate.image.collection", String.class) != null)
				&& !"".equals(dataService.getForType("quick.estimate.image.collection", String.class))) {
			if (dataService.imageCollectionExists(dataService.getForType(
					"quick.estimate.image.collection", String.class))) {

				long timestamp = getSubmissionTimestamp();
				List<ImageCollection> imageCollections = new ArrayList<>();
				ImageCollection imageCollection = dataService.getImageCollection(
						dataService.getForType("quick.estimate.image.collection", String.class));
				imageCollections.add(imageCollection);

				// The order of these keys fixes the grid order of their photos after the main
				// collection.
				String[] keys = new String[]{
						QuickValPhotoCaptureConfigurator.getCondExtKey(getActivity()),
						QuickValPhotoCaptureConfigurator.getCondIntKey(getActivity()),
						QuickValPhotoCaptureConfigurator.getCondDrSideKey(getActivity()),
						QuickValPhotoCaptureConfigurator.getCondPassSideKey(getActivity()),
						QuickValPhotoCaptureConfigurator.getAdditionalKey(getActivity())};

				for (String key : keys) {
					if (dataService.imageCollectionExists(key)) {
						imageCollections.add(dataService.getImageCollection(key));
					}
				}

				for (ImageCollection ic : imageCollections) {
					List<ImageMetadata> images = ic.getImages();

					for (ImageMetadata im : images) {
						// Exact match on the long value: with upload timestamps [1000, 2000], a
						// submission of 2000 includes the image and a submission of 1500 skips it.
						if ((im.getUploadTimeStamps() != null) && (im.getUploadTimeStamps().contains(timestamp))) {

							ImageThumbnail imageThumb = null;
							try {
								imageThumb = dataService.getImageThumbnail(im.getId());

								if (imageThumb != null) {
									ImageItem ii = new ImageItem();
									Bitmap newImage;

									// An image uploaded again after the submission shows the
									// retaken placeholder instead of its thumbnail; for example
									// submission 2000 with last upload 3000 uses the placeholder.
									if (im.getLastUploaded() > timestamp) {
										newImage = retakenImage;
									} else {
										BitmapFactory.Options options = new BitmapFactory.Options();
										// Asks BitmapFactory for a mutable bitmap rather than an
										// immutable one.
										options.inMutable = true;
										newImage = BitmapFactory.decodeByteArray(imageThumb.getThumbnail(), 0, imageThumb.getThumbnail().length, options);
									}

									ii.setImage(newImage);
									ii.setTitle(im.getDescription());
									ii.setSubtitle(im.getAngle());
									ii.setId(im.getId());
									ii.setOrder(im.getOrder());
									ii.setLastUploaded(im.getLastUploaded());
									ii.setLastModified(im.getLastModified());
									ii.setType(im.getType());
									results.add(ii);
								}
							} catch (Throwable e) {
								// The error is logged and rethrown, so one failing thumbnail stops
								// the whole list from being built.
								log.e(TAG, "getData: ", e);
								throw e;
							}
						}
					}
				}
			}
		}

		return results;
	}

	/**
	 * Resolves a drawable from its resource name via getIdentifier in this app's package.
	 */
	private Drawable getDrawable(Context context, String name) {
		Resources resources = context.getResources();
		return resources.getDrawable(resources.getIdentifier(name, "drawable", context.getPackageName()));
	}

	public boolean isHideReviewPhotosButton() {
		return this.hideReviewPhotosButton;
	}

	/**
	 * Removes the retake button from its parent rather than just hiding it, and hides the message
	 * text; it needs view, so it only works after onCreateView.
	 */
	public void doHideReviewPhotosButton() {
		Button button = (Button)view.findViewById(R.id.summary_retake_photo_button);
		if (button != null) {
			((ViewManager)button.getParent()).removeView(button);
		}

		// Hide the message text as well.
		TextView textView = (TextView)view.findViewById(R.id.summary_photo_message);
		if (textView != null) {
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * Read only during onCreateView, so setting it later has no effect unless
	 * doHideReviewPhotosButton is called directly.
	 */
	public void setHideReviewPhotosButton(boolean hideReviewPhotosButton) {
		this.hideReviewPhotosButton = hideReviewPhotosButton;
	}

	public long getSubmissionTimestamp() {
		return submissionTimestamp;
	}
	/**
	 * Must be set before the view is created, since both the photo filter and the video lookup
	 * read it there.
	 */
	public void setSubmissionTimestamp(long submissionTimestamp) {
		this.submissionTimestamp = submissionTimestamp;
	}

	/**
	 * Hides the video section first and shows it only when the timestamp lookup returned at least
	 * one video.
	 */
	private void populateUploadedVideos() {
		videoGallery = (GridView) view.findViewById(R.id.summary_video_view);

		view.findViewById(R.id.summary_video_container).setVisibility(View.GONE);
		videoGallery.setVisibility(View.GONE);

		if (videoItemsToBeDisplayed != null && videoItemsToBeDisplayed.size() > 0) {
			videoGallery.setVisibility(View.VISIBLE);
			view.findViewById(R.id.summary_video_container).setVisibility(View.VISIBLE);
			ViewCompat.setAccessibilityDelegate(view.findViewById(R.id.summary_video_container),
					new AccessibilityDelegateCompat() {
						@Override
						public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
							super.onInitializeAccessibilityNodeInfo(host, info);
							info.setHeading(true);
						}
					});
			videoAdapter = new ReviewVideosGridViewAdapter(view.getContext(),
					R.layout.review_photo_image_view_item, videoItemsToBeDisplayed, true);

			videoGallery.setAdapter(videoAdapter);

			videoGallery.setOnItemClickListener(new GridView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int location, long id) {
					performOnVideoClicked(location);
				}
			});
		}
	}

	/**
	 * Looks up the VideoItem at the tapped grid position and opens it in preview mode. The
	 * audio-optional extra is added only when the config does not make audio mandatory.
	 */
	private void performOnVideoClicked(int i) {
		VideoItem item = (VideoItem) videoAdapter.getItem(i);
		Intent captureIntent = new Intent();
		captureIntent.putExtra("INTENT_PREVIEW_MODE", true);
		captureIntent.putExtra("captured_video_intent", item);
		if (!ConfigLookup.videoAudioMandatory(getActivity())) {
			captureIntent.putExtra("INTENT_AUDIO_OPTIONAL", true);
		}
		captureIntent.setClass(getActivity(), VideoCaptureLandscapeActivity.class);
		startActivity(captureIntent);
	}

}
