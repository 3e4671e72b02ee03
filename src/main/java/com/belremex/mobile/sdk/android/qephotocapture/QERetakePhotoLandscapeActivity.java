package com.belremex.mobile.sdk.android.qephotocapture;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.belremex.mobile.sdk.android.qephotocapture.utils.FlashHelper;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QEImageHelper;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QEUtility;
import com.belremex.sdk.android.common.LatLong;
import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.events.AnalyticsEvent;
import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.common.events.DisplayCameraPreviewEvent;
import com.belremex.sdk.android.common.events.DisplayPictureEvent;
import com.belremex.sdk.android.common.events.Event;
import com.belremex.sdk.android.common.events.MainThreadEvent;
import com.belremex.sdk.android.common.events.SwapToRetakeUseEvent;
import com.belremex.sdk.android.common.events.UsePictureEvent;
import com.belremex.sdk.android.common.legacy.CarouselItem;
import com.belremex.sdk.android.common.legacy.OverlayParameters;
import com.belremex.sdk.android.common.legacy.SavePhotoItem;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.qephotocapture.R;

import java.io.ByteArrayOutputStream;

/**
 * Landscape activity that lets the operator capture a new photo or retake an existing one, and then
 * either use the captured image or retake it. Clicking "Use" posts a UsePictureEvent with the image
 * data; once processed, the image is passed to saveImage and the activity finishes. Clicking "Retake"
 * posts a retake picture event to the camera preview. If an existing image is supplied, it is
 * displayed within this activity.
 */
public abstract class QERetakePhotoLandscapeActivity extends QEPCCustomRuntimePermissionSupportActivity {
	private static final String TAG = "QeRetakePLandActivity";
	private final String LOG_TAG = "QERetakePhotoActivity";
	private LinearLayout flashTextLayout;
	private ImageView flashButton;
	private TextView flashText;
	protected Bitmap imageData;
	private LatLong latLong;
	private boolean pictureTaken;
	/** The operation type of this activity, e.g. "ADDITIONAL" */
	private String mOperationType;
	/**
	 * Intent extra holding a carousel position.  When an activity is launched with a valid position, a skip button is added to the UI.  Clicking this button will 
	 * finish the activity without the requirement of taking the current photo.
	 */
	public static final String INTENT_SKIP_CAROUSEL_POSITION = "INTENT_SKIP_CAROUSEL_POSITION";
	/** The result code for finishing this activity when the skip button was pressed */
	public static final int RESULT_SKIPPED = 55;
	
	private boolean flashSupported;


	/**
	 * Whether this retake photo activity was launched for a new photo (true), or an existing photo (false)
	 */
	private boolean isNewPicture;

	/** Log object reference */
	protected final SDKLogger log = SDKLoggerFactory.getLogger();
	
	/** Tool bar reference */
	private Toolbar tb;
	
	/** boolean flag to track whether or not overlay is opened */
	protected boolean helpOverlayOpen;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
        //Insure that toolbar colors are set properly for retake photo landscape activity
        setTheme(R.style.PhotoCaptureTheme);
		// The theme must be set before super.onCreate and before any layout is inflated, or the
		// toolbar does not pick up its colours.
		super.onCreate(savedInstanceState);
		// The subclass hook runs before any of the abstract getters used further down are called.
		init();

		// Starts non-null so usePhoto always attaches a location object, even if no
		// DISPLAY_PICTURE event has arrived yet.
		latLong = new LatLong();

		// Without permissions the activity finishes before any layout is set, so none of the view
		// fields below are assigned.
		if(!checkForCameraAndLocationPermission()) {
			finish();
			return;
		}

		//when this activity is launched, force the device to use landscape orientation at all times
		//regardless of what the user says
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		setContentView(R.layout.activity_retake_photo_landscape);

		//retrieve the operation type of this activity
		mOperationType = this.getIntent().getStringExtra("fragment_type");

		// set up the tool bar
		tb = findViewById(R.id.toolbar_photo_capture);
		setSupportActionBar(tb);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		((TextView) tb.findViewById(R.id.txtHeader)).setText(getResources().getString(R.string.photo_title));
		// Marks the title as a heading for screen readers. The delegate is set again below when
		// the title switches to the retake text.
		ViewCompat.setAccessibilityDelegate(((TextView) tb.findViewById(R.id.txtHeader)), new AccessibilityDelegateCompat(){
			@Override
			public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
				super.onInitializeAccessibilityNodeInfo(host, info);
				info.setHeading(true);

			}
		});

		flashButton = tb.findViewById(R.id.toolbar_flash);
		// These minimums are in pixels, not density-independent units.
		flashButton.setMinimumWidth(44);
		flashButton.setMinimumHeight(44);
		flashButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(flashText != null){
					toggleFlash();
				}
			}
		});
		flashText = tb.findViewById(R.id.toolbar_flash_text);
		flashText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(flashText != null){
					toggleFlash();
				}
			}
		});

		flashTextLayout = tb.findViewById(R.id.flashTextLayout);
		flashTextLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		// The layout is announced as a single control that combines the button description and the
		// current flash text.
		flashTextLayout.setContentDescription(flashButton.getContentDescription().toString() + " " + flashText.getText().toString() + " Button");
		flashTextLayout.setFocusable(true);
		flashTextLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(flashText != null){
					toggleFlash();
				}
				// After toggling, the description is rebuilt from flashText's content description,
				// not from its text as at setup.
				flashTextLayout.setContentDescription(flashText.getContentDescription().toString() + " Button");
			}
		});

		// Once a FLASH_NOT_SUPPORTED event clears this flag, showFlashControls never shows the
		// flash controls again.
		flashSupported = true;
		
		// setup the help button
		ImageView helpButton = (ImageView) tb.findViewById(R.id.toolbar_help);
		helpButton.setContentDescription("Help Overlay");
		helpButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// this check is to prevent the overlay from launching twice
				if(!helpOverlayOpen) {
					// This is set before launching, so a second tap does nothing. onResume clears
					// it and onPause sets it.
					helpOverlayOpen = true;
					launchOverlayActivity();
				}
			}
		});

		//if this is an ADDITIONAL operation, don't show the help button.
		if( mOperationType != null && mOperationType.equals("ADDITIONAL") ){
			helpButton.setVisibility(View.INVISIBLE);
		}


		findViewById(R.id.button_use_landscape).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				usePhoto(v);
			}
		});
		findViewById(R.id.button_retake_landscape).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				retakePicture(v);
			}
		});

		pictureTaken = false;
		isNewPicture = false;

		// A null image from the subclass means a new photo; any bitmap means an existing photo is
		// being retaken.
		if ((imageData = getImageToRetake()) == null) {
			isNewPicture = true;
		}


		if (!isNewPicture) {
			if (tb != null) {
				//an existing image is being retaken, so show the retake title
				((TextView) tb.findViewById(R.id.txtHeader)).setText(getResources().getString(R.string.retake_photo_title));
				ViewCompat.setAccessibilityDelegate(((TextView) tb.findViewById(R.id.txtHeader)), new AccessibilityDelegateCompat(){
					@Override
					public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
						super.onInitializeAccessibilityNodeInfo(host, info);
						info.setHeading(true);

					}
				});
			}
			//this will only run after the UI has been completely drawn
			findViewById(R.id.camera_preview).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				// Posts the existing picture once, after the first layout pass. The listener then
				// removes itself so later layouts do not post it again.
				public void onGlobalLayout() {
					DisplayPictureEvent event = new DisplayPictureEvent();
					event.setPictureData(imageData);
					CommonEventBus.cameraPreviewEventsBus.post(event);
					// strip off this listener from the tree
					findViewById(R.id.camera_preview).getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});

			log.i(TAG,"Setting the thumbnail image!");
			((ImageView) findViewById(R.id.add_photo_thumbnail_imageView)).setImageBitmap(imageData);
			((ImageView) findViewById(R.id.add_photo_thumbnail_imageView)).setFocusable(false);
			((ImageView) findViewById(R.id.add_photo_thumbnail_imageView)).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

			findViewById(R.id.groupVINImage).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			findViewById(R.id.groupVINImage).setFocusable(true);
			if (getCarouselItem(getImagePosition()) != null && getCarouselItem(getImagePosition()).getImageName() != null){
				((TextView) findViewById(R.id.add_photo_desc_tv)).setText(getCarouselItem(getImagePosition()).getImageName());
				((LinearLayout) findViewById(R.id.groupVINImage)).setContentDescription(((TextView) findViewById(R.id.add_photo_desc_tv)).getText().toString() + " Thumbnail Image");
			}

			((ImageView) findViewById(R.id.add_photo_thumbnail_imageView)).setScaleType(ScaleType.CENTER_CROP);

			// Flash controls are hidden while an existing picture is shown.
			hideFlashControls();
		} else {
			//setup color of add photo image if this is photo is being taken
			setupAddImageIconColor();

			// opening a fragment to take a new picture
			imageData = null;

			DisplayCameraPreviewEvent event = new DisplayCameraPreviewEvent();
			CommonEventBus.cameraPreviewEventsBus.post(event);
		}

		// If a valid skip position was specified, configure the UI to show this position and offer a skip button
		int position = getIntent().getIntExtra(INTENT_SKIP_CAROUSEL_POSITION, -1);
		if (position > -1 && getCarouselItem(position) != null) {
			// make the grouping of the photo displays focusable, but not clickable
			((LinearLayout)findViewById(R.id.groupVINImage)).setFocusable(true);
			((LinearLayout)findViewById(R.id.groupVINImage)).setFocusableInTouchMode(true);
			((LinearLayout)findViewById(R.id.groupVINImage)).setClickable(false);
			// update the thumbnail
			((ImageView) findViewById(R.id.add_photo_thumbnail_imageView)).setImageResource(getCarouselItem(position).getThumbNailId());
			((ImageView) findViewById(R.id.add_photo_thumbnail_imageView)).setClickable(false);
			((ImageView) findViewById(R.id.add_photo_thumbnail_imageView)).setFocusable(false);
			((ImageView) findViewById(R.id.add_photo_thumbnail_imageView)).setFocusableInTouchMode(false);
			((ImageView) findViewById(R.id.add_photo_thumbnail_imageView)).setContentDescription(getCarouselItem(position).getImageName() + "Thumbnail Image");
			// update the description
			((TextView) findViewById(R.id.add_photo_desc_tv)).setFocusable(false);
			((TextView) findViewById(R.id.add_photo_desc_tv)).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

			// make the skip button visible
			TextView skipButton = (TextView) findViewById(R.id.skip_button);
			skipButton.setVisibility(View.VISIBLE);

			// add an onclick handler so that we return to the previous activity
			skipButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The caller receives RESULT_SKIPPED (55) instead of a saved photo.
					setResult(RESULT_SKIPPED);
					finish();
				}
			});

		}

		// This runs again after every event; each call replaces the layout params rather than
		// adding to them, so the margin does not grow.
		setupForOnScreenNavBar();
	}

	private void setupAddImageIconColor(){
		Log.i(TAG, "setupAddImageIconColor: setting up image color");
		//decode the add photo icon
		Bitmap addPhotoImage = BitmapFactory.decodeResource(getResources(), R.drawable.add_photo_blue);

		//generate the required filter
		Paint paint = new Paint();
		// SRC_IN keeps the icon's alpha and replaces its colour: opaque pixels take
		// landscape_retake_button, and transparent ones stay transparent.
		ColorFilter colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.landscape_retake_button), PorterDuff.Mode.SRC_IN);
		paint.setColorFilter(colorFilter);

		//apply this filter
		Bitmap addPhotoBitmapMutable = Bitmap.createBitmap(addPhotoImage.getWidth(), addPhotoImage.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(addPhotoBitmapMutable);
		mCanvas.drawBitmap(addPhotoImage, 0, 0, paint);

		//set the new bitmap in the preview
		((ImageView) findViewById(R.id.add_photo_thumbnail_imageView)).setImageBitmap(addPhotoBitmapMutable);
		((ImageView) findViewById(R.id.add_photo_thumbnail_imageView)).setFocusable(false);

		//clean up
		addPhotoImage.recycle();
	}

	/**
	 * Handles events from the three buses registered in onStart, so nothing is received between
	 * onStop and the next onStart.
	 */
	public void onEventMainThread(MainThreadEvent event) {

		switch (event.getType()) {
			case TAKE_PICTURE:
				// Only after a capture does USE_PICTURE save anything. Otherwise Use just
				// finishes.
				pictureTaken = true;
				break;
			case USE_PICTURE:
				if (pictureTaken) {
					UsePictureEvent usePicture = (UsePictureEvent) event;
					Bitmap photo = usePicture.getPictureData();
					// The thumbnail is cropped to 100x100. The photo is stored at JPEG quality 80
					// and the thumbnail at quality 40.
					Bitmap thumbnail = ThumbnailUtils.extractThumbnail(photo, 100, 100);

					// compress the photo and the thumbnail as JPEG
					ByteArrayOutputStream photoStream = QEImageHelper.compressAsJPEG(photo, 80);
					ByteArrayOutputStream thumbnailStream = QEImageHelper.compressAsJPEG(thumbnail, 40);

					SavePhotoItem savePhotoItem = new SavePhotoItem();
					savePhotoItem.setFullSizeImage(photoStream.toByteArray());
					// if there is a carousel item present, set the id on the save photo event
					CarouselItem carouselItem = getCarouselItem(getImagePosition());
					savePhotoItem.setThumbnail(thumbnailStream.toByteArray());
					// A position with no configured carousel item is saved with id -1 and skips
					// the blur analytics.
					if (carouselItem != null) {
						savePhotoItem.setId(getCarouselItem(getImagePosition()).getId());

						// check to see if the image is blurry
						boolean isBlurry = usePicture.isBlur();
						if(isBlurry){
							//post an analytics event so we know an image was blurry
							AnalyticsEvent analyticsEvent = new AnalyticsEvent(
									carouselItem.getImageName() + "_" + AnalyticsEventType.BLURRY.getDesc(),
									AnalyticsEventType.NULL.getDesc());
							CommonEventBus.analyticsEventBus.post(analyticsEvent);
						}

					} else {
						savePhotoItem.setId(-1);
					}
					// The location carried by the event is used, not the field. usePhoto fills it
					// from the field.
					LatLong latLong = usePicture.getLatLong();
					savePhotoItem.setLatitude(latLong.getLatitude());
					savePhotoItem.setLongitude(latLong.getLongitude());

					saveImage(savePhotoItem);
				}

				// Finishes whether or not a picture was saved.
				finish();
				break;
			case SWAP_TO_RETAKE_USE:
				// The retake overlay is hidden before the preview is shown over the camera.
				hideOverlay();

				SwapToRetakeUseEvent swapToRetakeUseEvent = (SwapToRetakeUseEvent) event;
				// swap the view to the retake / use buttons
				enableRetakeUseView(swapToRetakeUseEvent);
				// hide the flash tools
				hideFlashControls();
				// show the image preview
				showImagePreview(swapToRetakeUseEvent.getPictureData());

				break;
			case SWAP_TO_CAPTURE:
				// hide the image preview
				hideImagePreview();
				// hide the retake / use buttons
				enableCaptureView();
				// show the flash tools
				showFlashControls();

				// Nothing is shown if the current position has no carousel item or overlay
				// parameters.
				showOverlay(getImagePosition());
				break;
			case FLASH_NOT_SUPPORTED:
				flashSupported = false;
				hideFlashControls();
				break;
			case DISPLAY_PICTURE:
				// This stores the location and then falls through to default, which only breaks.
				this.latLong = ((DisplayPictureEvent) event).getLatLong();
			default:
				break;
		}

		setupForOnScreenNavBar();
	}

	public void enableRetakeUseView(SwapToRetakeUseEvent event) {
		final View retakeUseContainer = findViewById(R.id.retake_use_container);
		if (retakeUseContainer != null) {
			retakeUseContainer.setVisibility(View.VISIBLE);
		}
		final View retakeUseButtons = findViewById(R.id.retake_use_buttons);
		if (retakeUseButtons != null) {
			// just display the buttons
			retakeUseButtons.setVisibility(View.VISIBLE);
		}
		// hide the normal capture buttons
		final Fragment captureButtonFragment = getFragmentManager().findFragmentById(R.id.capture_button_fragment);
		if (captureButtonFragment != null && captureButtonFragment.getView() != null) {
			captureButtonFragment.getView().setVisibility(View.INVISIBLE);
		}
		// From here on, Use sends this captured bitmap instead of the one passed in at launch.
		imageData = event.getPictureData();

		final View buttonUse = findViewById(R.id.button_use_landscape);
		if (buttonUse != null) {
			// Moves screen-reader focus to the Use button once the buttons appear.
			buttonUse.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
		}

	}

	public void enableCaptureView() {
		final Fragment captureButtonFragment = getFragmentManager().findFragmentById(R.id.capture_button_fragment);
		if (captureButtonFragment != null && captureButtonFragment.getView() != null) {
			captureButtonFragment.getView().setVisibility(View.VISIBLE);
		}

		final View retakeUseContainer = findViewById(R.id.retake_use_container);
		// The whole container is hidden, so the buttons inside it are hidden with it.
		if (retakeUseContainer != null) {
			// hide the entire container
			retakeUseContainer.setVisibility(View.INVISIBLE);
		}
	}

	public void showImagePreview(Bitmap imageData) {
		ImageView imageView = findViewById(R.id.taken_picture_preview);
		if (imageView != null) {
			// show the taken picture
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageBitmap(imageData);
			imageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			if (findViewById(R.id.add_photo_desc_tv) != null){
				imageView.setContentDescription(((TextView) findViewById(R.id.add_photo_desc_tv)).getText().toString());
			}
			imageView.setFocusable(true);
		}
	}

	/**
	 * Gets the analytics expected name of the image at the current image position for use in analytic events
	 * @return A string representing the name for use as an analytics event
	 */
	private String getCurrentImageAnalyticsName(){
		// Returns null when there are no parameters or no carousel items.
		if(QEDefaultPhotoCaptureParameters.getPhotoCaptureParameters() == null
				|| QEDefaultPhotoCaptureParameters.getPhotoCaptureParameters().getCarouselItems() == null
				|| QEDefaultPhotoCaptureParameters.getPhotoCaptureParameters().getCarouselItems().size() <= 0)
			return null;

		//get current carousel items
		CarouselItem item = QEDefaultPhotoCaptureParameters.getPhotoCaptureParameters().getCarouselItems().get(getImagePosition());
		String metaName = item.getMetaName();
		String metaAngle = item.getMetaAngle();
		// Identical meta name and angle are not repeated; otherwise they are joined and passed
		// through Utility.removeExtraSymbol.
		if(metaName.equals(metaAngle))
			return metaName;
		else
			return Utility.removeExtraSymbol(metaName + metaAngle);
	}

	public void hideImagePreview() {

		ImageView imageView = (ImageView) findViewById(R.id.taken_picture_preview);
		if (imageView != null) {
			imageView.setVisibility(View.INVISIBLE);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		checkForCameraAndLocationPermission();

		// Fullscreen is applied again on every resume.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		helpOverlayOpen = false;

		if(QEUtility.isCameraPermissionEnabled(getApplicationContext()) && QEUtility.isLocationPermissionEnabled(getApplicationContext()) && QEUtility.isStoragePermissionEnabled(getApplicationContext()) && QEUtility.isCallPhonePermissionEnabled(getApplicationContext())){
			;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// prevent the help overlay from launching while the activity is paused
		helpOverlayOpen = true;
	}

	@Override
	protected void onStart() {
		// Registration is paired with onStop. Events posted while the activity is stopped are not
		// received.
		CommonEventBus.usePictureEventBus.register(this);
		CommonEventBus.cameraButtonEventBus.register(this);
		CommonEventBus.cameraPreviewEventsBus.register(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		CommonEventBus.usePictureEventBus.unregister(this);
		CommonEventBus.cameraButtonEventBus.unregister(this);
		CommonEventBus.cameraPreviewEventsBus.unregister(this);
		super.onStop();
	}

	/**
	 * Launches the overlay activity
	 */
	protected void launchOverlayActivity() {
		OverlayParameters overlayParameters = null;
		// A position with no carousel item throws inside getOverlayParameters. Any exception is
		// logged and treated as missing parameters, so nothing is launched.
		try {
			overlayParameters = getOverlayParameters(getImagePosition());
		} catch (Exception e) {
			log.e(TAG, "launchOverlayActivity: ", e);
			
		}
		if (overlayParameters == null) {
			log.i(LOG_TAG, "Overlay parameters were not defined for position " + getImagePosition());
		} else {
			Intent launchOverlayIntent = new Intent(this, QELandscapeOverlayActivity.class);
			launchOverlayIntent.putExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_HEADER", overlayParameters.getHeader());
			launchOverlayIntent.putExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_TITLE", overlayParameters.getTitle());
			launchOverlayIntent.putExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_DESCRIPTION", overlayParameters.getDescription());
			launchOverlayIntent.putExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_IMAGE_ID",overlayParameters.getImageId());

            //see if we'll use the custom style
            if(QEPhotoCaptureConfigurationFactory.getInstance(getApplicationContext()).getPhotoCaptureParameters().isHelpOverlayToolbarTitleStyle())
                launchOverlayIntent.putExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_TOOLBAR_HEADER_STYLE", true);

			// Here we pass the overlay dimensions to the activity so that the overlay snaps to the preview image
			ImageView imageView = (ImageView) findViewById(R.id.taken_picture_preview);
			// Preview height plus toolbar height. For example, a 1000x600 preview with a 56 px
			// toolbar gives {1000, 656}.
			int[] dimensions = {imageView.getWidth(), imageView.getHeight() + getActionBarHeight()};
			launchOverlayIntent.putExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_PREVIEW_DIMENSIONS", dimensions);
			
			// Here we pass the position of the highlighted area to the overlay activity so that it can be highlighted
			// correctly
			int[] positions = new int[2];
			//need to use the thumbnail image view to get the correct width and height
			View thumbNail = findViewById(R.id.add_photo_thumbnail_imageView);
			
			// Worked example: a 120x80 thumbnail at (300,500), with line width 4 and status bar
			// 24, gives x = 300+(120-80)/2-4 = 316 and y = 500-24-4 = 472.
			thumbNail.getLocationOnScreen(positions);
			// adjust the width to account for any width discrepancies due to the centercrop being used
			positions[0] += (thumbNail.getWidth() - thumbNail.getHeight()) / 2;
			// adjust the x,y position to account for the border thickness of the thumbnail
			int lineWidth = (int) getResources().getDimension(R.dimen.overlay_outline_width);
			positions[0] -= lineWidth;
			// the y value is offset by the status bar height and the border thickness
			positions[1] = positions[1] - getStatusBarHeight() - lineWidth;
			launchOverlayIntent.putExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_HIGHLIGHT_POS", positions);

			// pass through the dimensions of the highlight area (which is the thumbnail image view)
			// The dimensions of the highlight box are the dimensions of the thumbnail image plus 2 x the border's line thickness
			int[] highlightBoxDimensions = new int[2];
			// The box is square, with side equal to the thumbnail height plus two border widths.
			// For example, 80 + 2*4 = 88.
			highlightBoxDimensions[0] = thumbNail.getHeight() + (int) (getResources().getDimension(R.dimen.overlay_outline_width) * 2);
			highlightBoxDimensions[1] = highlightBoxDimensions[0] ;
			launchOverlayIntent.putExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_HIGHLIGHT_DIMENSIONS",
			highlightBoxDimensions);
			
			startActivity(launchOverlayIntent);
		}
	}
	

	/**
	 * Determines if the device has a navigation bar or not
	 * @param resources The resources object to use to get the value
	 * @return Whether the device has a navigation bar or not
	 */
	private boolean hasNavBar (Resources resources) {
		int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
		// getIdentifier returns 0 when the resource is absent, and that is treated as no
		// navigation bar.
		if (id > 0) {
			return resources.getBoolean(id);
		} else {
			return false;
		}
	}

	/**
	 * This method provides an estimate on the height of the status bar, taken as the top of this
	 * window's visible display frame.
	 * @return The size of the status bar in pixels
	 */  
	private int getStatusBarHeight() {
	  
	  // Find the top of this window's visible display frame
	  Rect contentViewTop =  
	      new Rect();
	  getWindow().getDecorView().getWindowVisibleDisplayFrame(contentViewTop);
	  getWindow().findViewById(android.R.id.content).getTop();
	 
	  // The top of the visible display frame is used as the status bar height.
	  return contentViewTop.top;
	}
	
	/**
	 * @return The height of the action bar within this activity in pixels
	 */
	private int getActionBarHeight() {
		// Measured height is 0 before the first measure pass.
		return findViewById(R.id.toolbar_photo_capture).getMeasuredHeight();
	}


	/**
	 * Relies on the flash views assigned in onCreate. Calling this before they are assigned
	 * throws.
	 */
	private void hideFlashControls(){
		flashText.setVisibility(View.INVISIBLE);
		flashButton.setVisibility(View.INVISIBLE);
		flashTextLayout.setVisibility(View.INVISIBLE);
	}

	private void showFlashControls(){
		if(flashSupported){
			flashText.setVisibility(View.VISIBLE);
			flashButton.setVisibility(View.VISIBLE);
			flashTextLayout.setVisibility(View.VISIBLE);
		}
	}

	private void toggleFlash(){
		FlashHelper.toggleFlash(this, flashText);
	}

	/**
	 * Called first in onCreate, before the permission check and before the content view exists.
	 */
	@Override
	protected abstract void init();

	public abstract int getImagePosition();

	/**
	 * Returning null selects the new-photo flow.
	 */
	public abstract Bitmap getImageToRetake();


	/**
	 * Called at most once per USE_PICTURE, only after a capture, just before the activity
	 * finishes.
	 */
	public abstract void saveImage(SavePhotoItem savePhotoItem);

	public CarouselItem getCarouselItem(int position){

		CarouselItem item = null;
		// Positions at or beyond the configured item count give null. Otherwise the item is
		// fetched by an id equal to the position.
		if (position < QEPhotoCaptureConfigurationFactory.getInstance(getApplicationContext()).getAllConfiguredCarouselItems().size()) {
			item = QEPhotoCaptureConfigurationFactory.getInstance(getApplicationContext()).getCarouselItemById(position);
		}
		return item;

	}

	public OverlayParameters getOverlayParameters(int position) {
		// Throws NullPointerException when no carousel item exists at the position.
		return getCarouselItem(position).getOverlayParameters();
	}

	/**
	 * Hides the visible overlay image view
	 */
	private void hideOverlay() {
		findViewById(R.id.camera_overlay_retake).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Shows the overlay image view corresponding to the image position to retake
	 * @param imagePosition The position of the image slot
	 */
	private void showOverlay(int imagePosition) {
		CarouselItem item = getCarouselItem(imagePosition);
		OverlayParameters params = item == null ? null : item.getOverlayParameters();
		if (params == null) {
			return;
		}
		ImageView overlayImage = findViewById(R.id.camera_overlay_retake);
		overlayImage.setImageDrawable(getResources().getDrawable(params.getCamOverlayImageId()));
		overlayImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		overlayImage.setFocusable(false);
		overlayImage.setVisibility(View.VISIBLE);
	}
	
	private void setupForOnScreenNavBar() {
		Resources resources = getResources();
		if (hasNavBar(resources)) {
			int id = resources.getIdentifier("navigation_bar_height",
					"dimen", "android");
			if (id > 0) {
				log.i(LOG_TAG, "added bottom margin for onscreen nav bar");
				// The nav bar height is applied as a right margin on the parent layout. Any other
				// margins in the new params are reset to 0.
				int height = resources.getDimensionPixelSize(id);
				// get the actual layout params
				ViewGroup.LayoutParams layoutParams = findViewById(
						R.id.photo_capture_parent_layout).getLayoutParams();
				// create a new layout params based on those original params
				FrameLayout.LayoutParams newLayoutParams = new FrameLayout.LayoutParams(
						layoutParams);
				// set the margins
				newLayoutParams.setMargins(0, 0, height, 0);
				// set the new layout params
				findViewById(R.id.photo_capture_parent_layout)
						.setLayoutParams(newLayoutParams);
			}
		}
	}
	

	public void retakePicture(View view){
		// The camera preview handles the retake. This activity switches back to capture mode when
		// SWAP_TO_CAPTURE arrives.
		CommonEventBus.cameraPreviewEventsBus.post(Event.RETAKE_PICTURE_EVENT);
	}

	public void usePhoto(View view){
		// This activity is itself registered on this bus and handles the event in the USE_PICTURE
		// case.
		UsePictureEvent event = new UsePictureEvent();
		event.setPictureData(imageData);
		event.setLatLong(latLong);
		CommonEventBus.usePictureEventBus.post(event);
	}

	public boolean isNewPicture(){
		return this.isNewPicture;
	}
}
