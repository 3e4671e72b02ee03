/*
 * Runs a landscape photo-capture screen that walks the user through a configured list of carousel
 * items, sizing a 4:3 camera preview and a matching review area, and swapping between capture,
 * retake/use and continue controls. The subclass supplies the next screen and photo storage. After
 * onCreate builds the toolbar, flash, help and button views, most later changes arrive as
 * MainThreadEvent objects handled in onEventMainThread, and only while the activity is started,
 * since onStart registers with four event buses and onStop unregisters. currentPosition, set from
 * carousel text updates, picks the carousel item used for analytics names, overlays, flash and the
 * Skip button. Button clicks go back out as events or analytics posts.
 */
package com.belremex.mobile.sdk.android.qephotocapture;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.belremex.mobile.sdk.android.qephotocapture.utils.FlashHelper;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QERetakeHelper;
import com.belremex.sdk.android.common.LatLong;
import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.events.AnalyticsEvent;
import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.common.events.Event;
import com.belremex.sdk.android.common.events.MainThreadEvent;
import com.belremex.sdk.android.common.events.SwapToContinueEvent;
import com.belremex.sdk.android.common.events.SwapToRetakeUseEvent;
import com.belremex.sdk.android.common.events.UpdateCarouselThumbTextEvent;
import com.belremex.sdk.android.common.events.UsePictureEvent;
import com.belremex.sdk.android.common.legacy.CarouselItem;
import com.belremex.sdk.android.common.legacy.OverlayParameters;
import com.belremex.sdk.android.common.legacy.PhotoCaptureParameters;
import com.belremex.sdk.android.common.legacy.SavePhotoItem;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.qephotocapture.R;

import java.util.List;

/**
 * Landscape specific PhotoCaptureActivity
 */
public abstract class QEPhotoCaptureLandscapeActivity  extends QEPCCustomRuntimePermissionSupportActivity implements QECarouselFragment.CarouselCapable {

    /**
     * Tag for this class's Log calls; the lifecycle and preview logs use a separate literal tag.
     */
    protected String LOG_TAG = "PhotoCapture";
    /**
     * Holds the captured-image preview and the Use, Retake and Continue controls; it is given the
     * same 4:3 size as the camera preview once layout is known.
     */
    protected RelativeLayout retakeUseContainer;
    protected RelativeLayout wrap_comment_cap;
    protected RelativeLayout camera_preview_container;

    //The retake view requires a specific ratio to make the contents look correct
    private final static double FOUR_BY_THREE_RATIO = 1.33333333333333;

    /**
     * Photo and location from the latest SWAP_TO_RETAKE_USE event, kept so usePhoto can send them
     * on; both stay null until such an event arrives.
     */
    private Bitmap lastTakenPhoto;
    private LatLong latLong;
    /**
     * Tracks whether Retake was pressed and whether a picture was then taken; created and reset in
     * onCreate and exposed through getQERetakeHelper.
     */
    private QERetakeHelper QERetakeHelper;

    /**
     * Which set of bottom controls is showing; only saved and restored across instance-state
     * changes here.
     */
    private enum ButtonMode {
        CAPTURE, RETAKE_USE, CONTINUE
    }

    private ButtonMode buttonMode;
    private TextView numberOfPhotos;
    private TextView skip;
    private TextView flashText;
    private LinearLayout flashTextLayout;
    private ImageView flashButton;
    private Context mContext;
    /**
     * Cleared by a FLASH_NOT_SUPPORTED event; once false, showFlashControls leaves the flash views
     * hidden for the rest of this activity's life.
     */
    private boolean flashSupported;

    /**
     * Zero-based index into the configured carousel items, derived from the position text of
     * UPDATE_CAROUSEL_THUMB_TEXT events and used to index that list in several methods.
     */
    private int currentPosition = 0;
    /**
     * Start time in milliseconds for the per-photo duration analytics, reset on create and on each
     * carousel text update.
     */
    private long timeSlot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init and the screen analytics run before the permission check, so the analytics use
        // currentPosition 0 and the first carousel item even when the activity then finishes.
        init();
        photoCaptureScreenAnalytics();

        // Without camera and location permission the activity ends before any layout is set, so
        // none of the view fields below are assigned in that case.
        if (!checkForCameraAndLocationPermission())
        {
            finish(); // we don't have permission so just exit
            return;
        }

        setTheme(R.style.PhotoCaptureTheme);
        // The sensor-landscape setting allows either landscape direction but never portrait, which
        // the 4:3 sizing below relies on.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        QERetakeHelper = new QERetakeHelper();
        // A new helper starts with cleared retake flags, so a retake from an earlier capture
        // session does not carry over.
        QERetakeHelper.resetRetakeFlags();

        setContentView(R.layout.activity_photo_capture_landscape_qe);
        mContext = this;

        numberOfPhotos = (TextView) findViewById(R.id.number_of_photo);
        skip = (TextView) findViewById(R.id.skip);
        wrap_comment_cap = (RelativeLayout) findViewById(R.id.wrap_comment_cap);
        camera_preview_container = (RelativeLayout) findViewById(R.id.camera_preview_container);

        // Skip does not change the screen itself; it only posts a skip event for the listeners of
        // the use-picture bus.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonEventBus.usePictureEventBus.post(Event.SKIP_PICTURE_EVENT);
            }
        });

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_photo_capture);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);        

        TextView txtHeader = (TextView)mToolbar.findViewById(R.id.txtHeader);
        txtHeader.setText(getResources().getString(R.string.photo_title));
        // Marks the toolbar title as a heading so screen readers can navigate to it by heading.
        ViewCompat.setAccessibilityDelegate(txtHeader, new AccessibilityDelegateCompat(){
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });

        flashButton = (ImageView) mToolbar.findViewById(R.id.toolbar_flash);
        // These minimums are in pixels, not density-independent units.
        flashButton.setMinimumWidth(44);
        flashButton.setMinimumHeight(44);

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flashText is assigned just below, so this null check matters only for a click
                // that could arrive before that assignment.
                if(flashText !=null) {
                    toggleFlash();
                }
            }
        });
        flashText = (TextView) mToolbar.findViewById(R.id.toolbar_flash_text);
        flashText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flashText != null) {
                    toggleFlash();
                }
            }
        });
        flashTextLayout = (LinearLayout) mToolbar.findViewById(R.id.flashTextLayout);

        // The wrapping layout is made a single focusable accessibility element whose description
        // joins the icon description, the current flash text and the word Button.
        flashTextLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        flashTextLayout.setContentDescription(flashButton.getContentDescription().toString() + flashText.getText().toString() + "Button");

        flashTextLayout.setFocusable(true);

        flashTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flashText != null) {
                    toggleFlash();
                }
                // After a toggle, the description is rebuilt from flashText's content description,
                // which the flash helper is expected to have updated.
                flashTextLayout.setContentDescription(flashText.getContentDescription().toString() + "Button");
            }
        });

        //We assume flash is supported; a FLASH_NOT_SUPPORTED event on the event bus
        //hides the flash controls when it is not.
        flashSupported = true;

        ImageView helpImage = (ImageView) mToolbar.findViewById(R.id.toolbar_help);
        helpImage.setContentDescription("Help Overlay");
        helpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is posted before the help request so it names the carousel
                // item current at the time of the click.
                infoIconClickAnalytics();
                CommonEventBus.showHelpOverlayEventBus.post(Event.SHOW_HELP_OVERLAY_EVENT);
            }
        });

        final RelativeLayout cameraPreviewContainer = (RelativeLayout) findViewById(R.id.camera_preview_container);
        // The preview container is kept out of focus and accessibility so screen readers skip the
        // live camera area.
        cameraPreviewContainer.setFocusable(false);
        cameraPreviewContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        RelativeLayout cameraPreviewContainer1 = (RelativeLayout) findViewById(R.id.camera_preview_container);
        cameraPreviewContainer1.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        retakeUseContainer = (RelativeLayout) findViewById(R.id.retake_use_container);

        // listener gets destroyed  after it's been executed
        cameraPreviewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            // Runs on the first layout pass, when the container has real dimensions; earlier in
            // onCreate its width and height are still 0.
            public void onGlobalLayout()
            {
                // we will make this happen only once
                cameraPreviewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int containerHeight = cameraPreviewContainer.getHeight();
                int containerWidth = cameraPreviewContainer.getWidth();

                // we will calculate the largest dimensions that will fit in the preview container with the correct ratio
                if ((double)containerWidth / containerHeight > FOUR_BY_THREE_RATIO){
                    containerWidth = containerHeight * 4 / 3;
                } else {
                    containerHeight = containerWidth * 3 / 4;
                }

                Log.i(LOG_TAG, "onGlobalLayout: Calculated camera dimensions W H " + containerWidth + " " + containerHeight);


                // One params object, centered in the parent, is shared by the live preview and the
                // retake/use container so the reviewed photo lines up exactly with what the camera
                // showed.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);

                View previewContainer = findViewById(R.id.preview_fragment);
                previewContainer.setLayoutParams(params);

                retakeUseContainer.setLayoutParams(params);
                // The review area starts hidden until a picture has been taken.
                retakeUseContainer.setVisibility(View.INVISIBLE);
            }
        });

        View useButton = findViewById(R.id.button_use_landscape);
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usePhoto(v);
            }
        });

        View retakeButton = findViewById(R.id.button_retake_landscape);
        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retakePicture(v);
            }
        });

        Display d = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        int actionBarHeight = getActionBarHeight();
        //height to width required ratio is 0.6
        int postHeightWidthRatio =(int)((screenHeight - actionBarHeight) *  0.6);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int marginRight = (screenWidth - ((postHeightWidthRatio > screenWidth) ? screenWidth : postHeightWidthRatio) ) / 2;

        // Once the camera preview view has been laid out, the carousel fragment, found through the
        // support fragment manager, is told to update the preview; the listener then removes
        // itself so this happens only once.
        findViewById(R.id.camera_preview).getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener(){
                    @Override
                    public void onGlobalLayout() {
                        ((QECarouselFragment) getSupportFragmentManager().findFragmentById(R.id.carousel_fragment)).updateCameraPreview();
                        findViewById(R.id.camera_preview).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );

        // Show the camera overlay
        showOverlay(0);

        setupForOnScreenNavBar();

        // Starts the duration clock for the first photo, which TAKE_PICTURE analytics measure
        // against.
        timeSlot = System.currentTimeMillis();

    }

    @Override
    public Toolbar getToolbar(){
        return (Toolbar) findViewById(R.id.toolbar_photo_capture);
    }

    /**
     * When the system reports an on-screen navigation bar, the parent layout gets a right margin
     * equal to the bar height read from the platform's navigation_bar_height dimension; if either
     * resource is missing nothing changes.
     */
    private void setupForOnScreenNavBar() {
        Resources resources = getResources();
        if (hasNavBar(resources)) {
            int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0) {
                Log.i(LOG_TAG, "added bottom margin for onscreen nav bar");
                int barHeight = resources.getDimensionPixelSize(id);
                ViewGroup.LayoutParams layoutParams = findViewById(R.id.photo_capture_parent_layout).getLayoutParams();
                // The new FrameLayout params copy only width and height from the old ones, and
                // then the margins are set.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutParams);
                params.setMargins(0,0, barHeight, 0);
                findViewById(R.id.photo_capture_parent_layout).setLayoutParams(params);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Permissions are checked again here, so permission lost while paused ends the activity on
        // return.
        if (!checkForCameraAndLocationPermission())
        {
            finish(); // we don't have permission so just exit
            return;
        }

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Re-enables the help overlay on each resume; together with onPause this stops a second
        // overlay launch while this activity is in the background, as it is while the overlay
        // activity is showing.
        helpOverlayOpen = false;

    }

    /**
     * Guard used by SHOW_HELP_OVERLAY: true while an overlay launch is in progress or the activity
     * is paused.
     */
    private boolean helpOverlayOpen;

    @Override
    protected void onPause() {
        super.onPause();
        helpOverlayOpen = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The enum is stored as a Serializable under the key buttonMode and cast back on restore.
        outState.putSerializable("buttonMode", buttonMode);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        buttonMode = (ButtonMode) savedInstanceState.getSerializable("buttonMode");
    }

    /**
     * Dispatches on the event type, and each case casts the event to the subtype that carries its
     * data, so an event whose type does not match its class would throw ClassCastException.
     */
    public void onEventMainThread(MainThreadEvent event) {
        SwapToRetakeUseEvent swapToRetakeUseEvent;
        switch (event.getType()) {
            case SWAP_TO_RETAKE_USE:
                // Entering review: the photo is kept for Use, flash and the camera overlay are
                // hidden because they apply only to live capture, and Skip is set for the current
                // item.
                swapToRetakeUseEvent = (SwapToRetakeUseEvent)event;
                swapToRetakeUseButtons(swapToRetakeUseEvent);

                hideFlashControls();
                showImagePreview(swapToRetakeUseEvent.getPictureData());
                hideOverlay();
                configureSkip();
                break;
            case SWAP_TO_CAPTURE:
                // Returning to capture mirrors the review case, restoring the overlay for the
                // current item; flash returns only if it is supported.
                swapToCaptureButton();
                showFlashControls();
                hideImagePreview();
                showOverlay(currentPosition);
                configureSkip();
                break;
            case SWAP_TO_CONTINUE:
                // The last photo's review shows only Continue: Use and Retake leave the
                // accessibility tree and Continue gains focusability.
                showContinueButton(true);
                findViewById(R.id.button_use_landscape).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                findViewById(R.id.button_retake_landscape).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                findViewById(R.id.retake_use_container).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                findViewById(R.id.button_continue).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                findViewById(R.id.button_continue).setFocusable(true);

                // The capture button fragment comes from the platform fragment manager and may be
                // absent, hence the null check before hiding its button.
                if (getFragmentManager().findFragmentById(R.id.capture_button_fragment) != null) {
                    getFragmentManager().findFragmentById(R.id.capture_button_fragment).getView().findViewById(R.id.button_capture).setVisibility(View.GONE);
                }
                SwapToContinueEvent swapToContinueEvent = (SwapToContinueEvent)event;
                hideFlashControls();
                showImagePreview(swapToContinueEvent.getPictureData());
                hideOverlay();
                break;
            case UPDATE_CAROUSEL_THUMB_TEXT:
                // Each carousel update restarts the per-photo duration clock and moves
                // currentPosition to the item it names.
                timeSlot = System.currentTimeMillis();
                UpdateCarouselThumbTextEvent updateCarouselThumbTextEvent = (UpdateCarouselThumbTextEvent)event;
                String carouselThumbText = updateCarouselThumbTextEvent.getCarouselThumbText();
                String positionText = updateCarouselThumbTextEvent.getPositionText();
                String pos[] = positionText.split(" ");
                // The position text's first space-separated token is a one-based number: a text
                // beginning with "3 " gives index 2. A first token that is not an integer makes
                // parseInt throw NumberFormatException.
                currentPosition = (Integer.parseInt(pos[0])-1);

                updateCarouselThumbText(carouselThumbText,positionText);
                showRetakeUsePhotoButton();
                break;
            case RETAKE_PICTURE:
                // Marks a retake as requested, so the next TAKE_PICTURE event records that the
                // retake photo was taken.
                QERetakeHelper.setRetakeButtonPressed(true);
                AnalyticsUtility.postEvent(getCurrentImageAnalyticsName()+ "_"+ AnalyticsEventType.RETAKE_PHOTO.getDesc(),AnalyticsEventType.NULL.getDesc());
                break;
            case TAKE_PICTURE:
                photoCaptureScreenAnalytics();
                // Reports milliseconds since the last carousel update or since create: an update
                // at 10000 and a capture at 14500 posts "4500".
                AnalyticsUtility.postEvent(getCurrentImageAnalyticsName()+ "_"+ AnalyticsEventType.DURATION.getDesc(),Long.toString(System.currentTimeMillis() - timeSlot));
                if(QERetakeHelper.isRetakeButtonPressed()) {
                    QERetakeHelper.setRetakePictureTaken(true);
                }
                break;
            case FLASH_NOT_SUPPORTED:
                flashSupported = false;
                hideFlashControls();
                break;
            case SHOW_HELP_OVERLAY:
                // Launches at most one overlay until onResume clears the flag again.
                if(!helpOverlayOpen) {
                    helpOverlayOpen = true;
                    launchOverlayActivity();
                }
                break;
        }
    }

    //Determine the current image analytics name. If name and angle differ, both are combined.
    private String getCurrentImageAnalyticsName(){
        List<CarouselItem> carouselItems = getPhotoCaptureParameters().getCarouselItems();
        CarouselItem currentCarouselItem = carouselItems.get(currentPosition);

        String currentImageName = currentCarouselItem.getMetaName();
        String currentImageAngle =  currentCarouselItem.getMetaAngle();

        String performAnalyticsOn;

        if(currentImageName.equals(currentImageAngle)){
            performAnalyticsOn = currentImageName;
        }else{
            performAnalyticsOn = Utility.removeExtraSymbol(currentImageName + currentImageAngle);
        }
        return performAnalyticsOn;
    }

    private void infoIconClickAnalytics(){
        String performAnalyticsOn = getCurrentImageAnalyticsName();
        // Event names follow the pattern item name, underscore, event-type description; this one
        // chains two type descriptions.
        AnalyticsUtility.postEvent(performAnalyticsOn + "_"+ AnalyticsEventType.INFO_ICON.getDesc() +
                "_" + AnalyticsEventType.HELP_OVERLAY.getDesc(),AnalyticsEventType.NULL.getDesc());
    }

    private void helpOverlayAnalytics(){
        String performAnalyticsOn = getCurrentImageAnalyticsName();
        AnalyticsUtility.postEvent(performAnalyticsOn + "_"+ AnalyticsEventType.HELP_OVERLAY.getDesc(),AnalyticsEventType.NULL.getDesc());
    }

    private void flashAnalytics(){
        String performAnalyticsOn = getCurrentImageAnalyticsName();
        AnalyticsUtility.postEvent(performAnalyticsOn + "_" + AnalyticsEventType.FLASH_CHANGE.getDesc(),AnalyticsEventType.NULL.getDesc());
    }

    private void photoCaptureScreenAnalytics(){
        String performAnalyticsOn = getCurrentImageAnalyticsName();
        // Unlike the direct AnalyticsUtility posts, this and the retake and use-photo events go
        // through the analytics event bus as AnalyticsEvent objects.
        AnalyticsEvent event = new AnalyticsEvent(performAnalyticsOn +"_"+AnalyticsEventType.PHOTO_CAPTURE.getDesc(),AnalyticsEventType.NULL.getDesc());
        CommonEventBus.analyticsEventBus.post(event);
    }

    private void retakeAnalytics(){
        String performAnalyticsOn = getCurrentImageAnalyticsName();
        AnalyticsEvent event = new AnalyticsEvent(performAnalyticsOn +"_"+AnalyticsEventType.RETAKE_PHOTO.getDesc(),AnalyticsEventType.NULL.getDesc());
        CommonEventBus.analyticsEventBus.post(event);
    }

    private void usePhotoAnalytics(){
        String performAnalyticsOn = getCurrentImageAnalyticsName();
        AnalyticsEvent event = new AnalyticsEvent(performAnalyticsOn +"_"+AnalyticsEventType.USEPHOTO.getDesc(),AnalyticsEventType.NULL.getDesc());
        CommonEventBus.analyticsEventBus.post(event);
    }

    /**
     * Reads the platform's config_showNavigationBar boolean; getIdentifier returns 0 when the
     * resource does not exist, which is treated as no on-screen bar.
     */
    private boolean hasNavBar (Resources resources)
    {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        } else {
            return false; // no on screen nav bar shown
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called for SWAP_TO_RETAKE_USE: keeps the photo and location, shows the review container,
     * hides the capture button fragment's view and the Continue button, and moves accessibility to
     * Use and Retake.
     */
    public void swapToRetakeUseButtons(SwapToRetakeUseEvent swapToRetakeUseEvent) {
        lastTakenPhoto = swapToRetakeUseEvent.getPictureData();
        latLong = swapToRetakeUseEvent.getLatLong();

        retakeUseContainer.setVisibility(View.VISIBLE);

        // Unlike the SWAP_TO_CONTINUE path, there is no null check here, so the capture button
        // fragment must be present.
        getFragmentManager().findFragmentById(R.id.capture_button_fragment).getView().setVisibility(View.INVISIBLE);

        showContinueButton(false);

        findViewById(R.id.button_use_landscape).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        findViewById(R.id.button_retake_landscape).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        findViewById(R.id.button_continue).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.button_continue).setFocusable(false);

        View v = findViewById(R.id.button_use_landscape);
        if(v != null) {
            // Sending a focus accessibility event directs screen readers to the Use button first.
            v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /**
     * Reverse of the retake/use swap; the capture fragment must exist, as the lookup result is
     * dereferenced directly.
     */
    public void swapToCaptureButton() {
        retakeUseContainer.setVisibility(View.INVISIBLE);
        getFragmentManager().findFragmentById(R.id.capture_button_fragment).getView().setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        // Registration happens before super.onStart and unregistration before super.onStop, so
        // events are handled only between these two calls.
        CommonEventBus.cameraButtonEventBus.register(this);
        CommonEventBus.carouselTextEventBus.register(this);
        CommonEventBus.cameraPreviewEventsBus.register(this);
        CommonEventBus.showHelpOverlayEventBus.register(this);

        Log.i("QEPhotoCaptureActivity", "onStart()");
        super.onStart();
    }

    @Override
    protected void onStop() {
        CommonEventBus.cameraButtonEventBus.unregister(this);
        CommonEventBus.carouselTextEventBus.unregister(this);
        CommonEventBus.cameraPreviewEventsBus.unregister(this);
        CommonEventBus.showHelpOverlayEventBus.unregister(this);

        Log.i("QEPhotoCaptureActivity", "onStop()");
        super.onStop();
    }


    /**
     * Shows the captured bitmap inside the review container, labelled for screen readers with the
     * current item's analytics name plus " Image"; the container itself is kept out of focus and
     * the accessibility tree.
     */
    public void showImagePreview(Bitmap data) {
        retakeUseContainer.setVisibility(View.VISIBLE);
        retakeUseContainer.setFocusable(false);
        RelativeLayout retakeUseContainer1 = (RelativeLayout) findViewById(R.id.retake_use_container);
        retakeUseContainer1.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        ImageView imageView = (ImageView) retakeUseContainer.findViewById(R.id.imageView_preview);
        imageView.setImageBitmap(data);
        ((ImageView) retakeUseContainer.findViewById(R.id.imageView_preview)).setContentDescription(getCurrentImageAnalyticsName() + " Image");
        ((ImageView) retakeUseContainer.findViewById(R.id.imageView_preview)).setVisibility(View.VISIBLE);

        Log.i("QEPhotoCaptureActivity", "showImagePreview(Bitmap data)");
    }

    /**
     * The image view is looked up from the whole activity and null-checked, then the container
     * holding it is hidden too.
     */
    public void hideImagePreview() {
        ImageView imageView = (ImageView) findViewById(R.id.imageView_preview);
        if(imageView != null) {
            imageView.setVisibility(View.INVISIBLE);
        }
        retakeUseContainer.setVisibility(View.INVISIBLE);

    }

    /**
     * Shows the photo counter and readies the capture button for the new item: visible, focusable,
     * focused, and given a spoken description built from the thumb text and the counter, then
     * announced by the focus accessibility event.
     */
    private void updateCarouselThumbText(String carouselThumbText, String photoCounter){
        numberOfPhotos.setText(photoCounter);
        numberOfPhotos.setContentDescription(getString(R.string.capture_photo) + photoCounter + getString(R.string.photos_text));

        //Enable capture button
        getFragmentManager().findFragmentById(R.id.capture_button_fragment).getView().findViewById(R.id.button_capture).setVisibility(View.VISIBLE);

        getFragmentManager().findFragmentById(R.id.capture_button_fragment).getView().findViewById(R.id.button_capture).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        getFragmentManager().findFragmentById(R.id.capture_button_fragment).getView().findViewById(R.id.button_capture).setFocusable(true);
        getFragmentManager().findFragmentById(R.id.capture_button_fragment).getView().findViewById(R.id.button_capture).requestFocus();
        getFragmentManager().findFragmentById(R.id.capture_button_fragment).getView().findViewById(R.id.button_capture).setContentDescription(
                carouselThumbText+" Screen \n\n " +"Capture "+photoCounter+" "+getString(R.string.photos_text)+"\n\nTake Photo");
        getFragmentManager().findFragmentById(R.id.capture_button_fragment).getView().findViewById(R.id.button_capture).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

    }


    /**
     * Measured height is 0 until the toolbar has been through a measure pass, so calls made before
     * layout get 0.
     */
    private int getActionBarHeight() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_photo_capture);
        return toolbar.getMeasuredHeight();
    }

    /**
     * Analytics are posted before the bounds check, so a flash tap is recorded even when
     * currentPosition is outside the item list and no toggle happens.
     */
    private void toggleFlash() {
        flashAnalytics();
        List<CarouselItem> carouselItems = getPhotoCaptureParameters().getCarouselItems();
        if(currentPosition >= 0 && currentPosition < carouselItems.size()) {
            CarouselItem currentCarouselItem = getPhotoCaptureParameters().getCarouselItems().get(currentPosition);
            FlashHelper.toggleFlashWithAnalytics(this, flashText, currentCarouselItem.getImageName());
        }
    }

    /**
     * Hides the icon, its text and the wrapper together so no focusable empty area is left.
     */
    private void hideFlashControls() {
        flashText.setVisibility(View.INVISIBLE);
        flashButton.setVisibility(View.INVISIBLE);
        flashTextLayout.setVisibility(View.INVISIBLE);
    }

    private void showFlashControls() {
        if(flashSupported) {
            flashText.setVisibility(View.VISIBLE);
            flashButton.setVisibility(View.VISIBLE);
            flashTextLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the landscape help overlay for the item the carousel fragment reports as current,
     * passing header, title, description, image, the focused thumbnail's position and dimensions,
     * and the preview size as intent extras; the overlay activity must read the same key strings.
     */
    private void launchOverlayActivity() {
        helpOverlayAnalytics();
        QECarouselFragment carouselFragment = (QECarouselFragment) getSupportFragmentManager().findFragmentById(R.id.carousel_fragment);
        int currentCarouselPosition = carouselFragment.getCurrentCarouselPosition();
        OverlayParameters overlayParams = getOverlayParameters(currentCarouselPosition);
        Intent overlayIntent = new Intent(this, QELandscapeOverlayActivity.class);
        // The header-style flag is added only when configured, so the receiving side must treat a
        // missing extra as false.
        if(getPhotoCaptureParameters().isHelpOverlayToolbarTitleStyle()){
            overlayIntent.putExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_TOOLBAR_HEADER_STYLE", true );
        }
        // if a multiImageHelpDrawable exists add it to intent extra.  if not don't
        if(overlayParams.getMultiImageHelpDrawables() != null) {
            overlayIntent.putExtra("com.belremex.mobile.sdk.android.qephotocatpure.EXTRA_OVERLAY_MULTI_IMAGE_HELP", overlayParams.getMultiImageHelpDrawables());
        }
        overlayIntent.putExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_HEADER", overlayParams.getHeader());
        overlayIntent.putExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_TITLE", overlayParams.getTitle());
        overlayIntent.putExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_DESCRIPTION", overlayParams.getDescription());
        overlayIntent.putExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_IMAGE_ID", overlayParams.getImageId());
        overlayIntent.putExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_HIGHLIGHT_POS", carouselFragment.getFocusedPosition());
        overlayIntent.putExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_HIGHLIGHT_DIMENSIONS", carouselFragment.getFocusedDimensions());
        ImageView previewImage = (ImageView)findViewById(R.id.imageView_preview);
        // The preview size sent is the image view's width and its height plus the toolbar's
        // measured height.
        int[] d = {previewImage.getWidth(), previewImage.getHeight() + getActionBarHeight()};
        overlayIntent.putExtra("com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_PREVIEW_DIMENSIONS",d);
        this.startActivity(overlayIntent);
    }

    @Override
    public QERetakeHelper getQERetakeHelper(){
        return QERetakeHelper;
    }

    /**
     * Looks up the overlay settings of the carousel item at the given position in the configured
     * list; a position outside the list throws.
     */
    public OverlayParameters getOverlayParameters(int position) {
        return getPhotoCaptureParameters().getCarouselItems().get(position).getOverlayParameters();
    }

    @Override
    public PhotoCaptureParameters getPhotoCaptureParameters() {
        return QEPhotoCaptureConfigurationFactory.getInstance(getApplicationContext()).getPhotoCaptureParameters();
    }

    private void hideOverlay() {
        findViewById(R.id.camera_overlay).setVisibility(View.INVISIBLE);
    }

    @Override
    public void showOverlay(int carouselPosition) {
        OverlayParameters OverlayParameters = getOverlayParameters(carouselPosition);
        try {
            ImageView cameraOverlay =  (ImageView) findViewById(R.id.camera_overlay);
            cameraOverlay.setImageDrawable(getResources().getDrawable(OverlayParameters.getCamOverlayImageId()));
            cameraOverlay.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            cameraOverlay.setFocusable(false);
            cameraOverlay.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /*
    * Handles clicking the retake button
     */
    public void retakePicture(View v) {
        retakeAnalytics();
        CommonEventBus.cameraPreviewEventsBus.post(Event.RETAKE_PICTURE_EVENT);
    }

    /*
     * Handles clicking the use button
     */
    public void usePhoto(View v) {
        usePhotoAnalytics();
        UsePictureEvent event = new UsePictureEvent();
        event.setPictureData(lastTakenPhoto);
        event.setLatLong(latLong);

        CommonEventBus.usePictureEventBus.post(event);
    }

    @Override
    public void onCarouselLastItem(){
        showContinueButton(true);
        findViewById(R.id.button_use_landscape).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.button_use_landscape).setFocusable(false);
        findViewById(R.id.button_retake_landscape).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        findViewById(R.id.button_retake_landscape).setFocusable(false);

        findViewById(R.id.button_continue).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        findViewById(R.id.button_continue).setFocusable(true);
    }

    /**
     * Shows or hides the Continue button (pass true to show, otherwise false)
     * @param show
     */
    public void showContinueButton(boolean show) {
        if (show) {
            retakeUseContainer.setVisibility(View.VISIBLE);
            findViewById(R.id.button_continue).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.button_continue).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * exposes correct buttons for user action (prompting them to retake or use this photo)
     */
    protected void showRetakeUsePhotoButton() {
        // Continue is first set GONE, but the showContinueButton(false) call below then leaves it
        // INVISIBLE, so it still takes layout space.
        findViewById(R.id.button_continue).setVisibility(View.GONE);
        findViewById(R.id.button_use_landscape).setVisibility(View.VISIBLE);
        findViewById(R.id.button_retake_landscape).setVisibility(View.VISIBLE);
        showContinueButton(false);

        findViewById(R.id.button_use_landscape).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        findViewById(R.id.button_retake_landscape).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        findViewById(R.id.button_continue).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * This handles the click action for the continue button
     * @param v the button that was pressed
     */
    public void continuePressed(View v) {
        // let's advance from this activity now
        goToNextActivity();
        findViewById(R.id.button_continue).setVisibility(View.GONE);
    }

    /**
     * Implement this to go to the next activity that we want to advance to after the user is done here
     */
    public abstract void goToNextActivity();


    /**
     * Retrieves a photo the user has taken. The photoId refers to the position value of the
     * photo in the carousel.
     * @param photoId
     */
    @Override
    public abstract byte[] retrieveSavedPhoto(int photoId);

    /**
     * Toggles the Skip button visibility.
     * Made to be used to reflect the current CarouselItem's skippableFlag.
     *
     * @param visible set to true to make visible, false to hide.
     */
    protected void toggleSkipVisibility(boolean visible) {


        if (skip == null) {
            return;
        } else if (visible) {
            skip.setVisibility(View.VISIBLE);
        } else {
            skip.setVisibility(View.GONE);
        }
    }

    /**
     * Get the carousel position that is focused
     * @return the carousel position that is focused currently
     */
    public int getCurrentPosition() {
        return this.currentPosition;
    }

    /**
     * Get the carousel items.
     * The CarouselItems are filled in from the configuration file.
     *
     * @return the currently configured list of CarouselItem objects.
     */
    protected List<CarouselItem>  getCarouselItems() {
        return getPhotoCaptureParameters().getCarouselItems();
    }

    /**
     * Reconfigures the state of the Skip button
     */
    private void configureSkip() {

        boolean skippable = "y".equalsIgnoreCase(
                getCarouselItems().get(currentPosition).getSkippableFlag());
        toggleSkipVisibility(skippable);
    }

    /**
     * Subclasses store each photo item; retrieveSavedPhoto expects photos indexed by their
     * carousel position.
     */
    @Override
    public abstract void savePhoto(SavePhotoItem photoItem);



}
