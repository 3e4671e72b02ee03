/*
 * Shows a swipeable strip of photo slots, one per configured picture, and drives a guided capture
 * session through it. The inner adapter builds each page from the hosting activity's saved photo
 * or from a placeholder thumbnail, and scrolling keeps the centred page full size while it shrinks
 * and dims up to three neighbours on each side. When a use-picture event arrives, the fragment
 * stores the picture for the current slot through the activity, updates that page's thumbnail and
 * advances; at the last slot it hands control back to the activity. Other methods post caption,
 * preview and help-overlay events and report where the focused page sits on screen. Most methods
 * read the ViewPager's current item and find pages by their position tag, so they expect those
 * pages to be attached.
 */
package com.belremex.mobile.sdk.android.qephotocapture;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEImageHelper;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QERetakeHelper;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QEUtility;
import com.belremex.mobile.sdk.android.qephotocapture.views.GalleryLayout;
import com.belremex.sdk.android.common.LatLong;
import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.events.AnalyticsEvent;
import com.belremex.sdk.android.common.events.AsyncEvent;
import com.belremex.sdk.android.common.events.BackgroundThreadEvent;
import com.belremex.sdk.android.common.events.CommonEventBus;
import com.belremex.sdk.android.common.events.DisplayLastPictureEvent;
import com.belremex.sdk.android.common.events.DisplayPictureEvent;
import com.belremex.sdk.android.common.events.Event;
import com.belremex.sdk.android.common.events.MainThreadEvent;
import com.belremex.sdk.android.common.events.UpdateCarouselThumbTextEvent;
import com.belremex.sdk.android.common.events.UsePictureEvent;
import com.belremex.sdk.android.common.legacy.CarouselItem;
import com.belremex.sdk.android.common.legacy.PhotoCaptureParameters;
import com.belremex.sdk.android.common.legacy.SavePhotoItem;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.qephotocapture.R;

/**
 * Needs a hosting activity that implements CarouselCapable for saving, reading and completing
 * photos; several methods cast getActivity() to it without checking. Event handling only runs
 * between onStart and onStop, while the fragment is registered on the use-picture bus.
 */
public class QECarouselFragment extends Fragment {

    /**
     * Supplies one page per photo slot and also listens to its own pager's scroll callbacks, which
     * is why it is added both as adapter and as page-change listener in onCreateView.
     */
    private class MyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener
    {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated with no parent and added to the container by hand below. The outer
            // pageLayout and galleryLayout fields are overwritten here, so they only ever refer to
            // the most recently built page.
            pageLayout = (LinearLayout) layoutInflater.inflate(R.layout.gallery_layout, null, false);

            galleryLayout = (GalleryLayout) pageLayout.findViewById(R.id.galleryLayout);

            LinearLayout imageInfoLayout = (LinearLayout)pageLayout.findViewById(R.id.imageInfoLayout);
            ImageView ivContent = (ImageView)pageLayout.findViewById(R.id.ivContent);
            TextView ivText = (TextView) pageLayout.findViewById(R.id.ivText);
            ivText.setText(photoCaptureParameters.getCarouselItems().get(position).getImageName());
            imageInfoLayout.setContentDescription(photoCaptureParameters.getCarouselItems().get
                    (position).getImageName() + "Thumbnail Image");

            // Only the first page starts with its caption visible; the other captions keep the
            // layout's default until scrolling or advancing changes them.
            if (position == 0) {
                ivText.setVisibility(View.VISIBLE);
            }

            // A slot with a stored photo shows the decoded JPEG. An empty slot falls back to the
            // carousel item's placeholder drawable.
            byte[] photoData = getSavedImage(position);

            if(photoData != null){
                Bitmap bp = BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
                ivContent.setImageBitmap(bp);
            }
            else{
                log.i(LOG_TAG, "Image at position " + position + " was null when loading the carousel.");
                ivContent.setImageResource(photoCaptureParameters.getCarouselItems().get(position).getThumbNailId());
            }

            // Only the last page gets a tap handler. It looks up the pager's current item at tap
            // time, not this page's position, and posts that item's saved photo to the camera
            // preview bus; nothing happens if no photo is stored.
            if (position == photoCaptureParameters.getNumPhotos() - 1) {
                ivContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        byte[] photo = getSavedImage(mContainer.getViewPager().getCurrentItem());
                        if (photo != null) {
                            DisplayPictureEvent displayPictureEvent = new DisplayPictureEvent();
                            Bitmap bp = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                            displayPictureEvent.setPictureData(bp);
                            CommonEventBus.cameraPreviewEventsBus.post(displayPictureEvent);
                        }
                    }
                });
            }

            if(verticalOrientation) {
                TextView textView = (TextView) pageLayout.findViewById(R.id.ivText);
                textView.setText(photoCaptureParameters.getCarouselItems().get(position).getImageName());
                LinearLayout linearLayout = (LinearLayout) pageLayout.findViewById(R.id.imageInfoLayout);
                linearLayout.setContentDescription(photoCaptureParameters.getCarouselItems().get
                        (position).getImageName() + "Thumbnail Image");
            }

            // The Integer position tag is how every other method finds a page through
            // findViewWithTag, so changing it breaks those lookups.
            ivContent.setTag(position);
            galleryLayout.setTag(position);

            // Counter-rotate the page so it stays upright inside the rotated pager
            if(verticalOrientation) {
                pageLayout.setRotation(-90);
            }

            container.addView(pageLayout);
            return pageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        /**
         * Returns one page per configured photo whatever the orientation; this count also sets the
         * offscreen page limit.
         */
        @Override
        public int getCount() {
            if(verticalOrientation) {
                return photoCaptureParameters.getNumPhotos();
            } else {
                return photoCaptureParameters.getNumPhotos();
            }
        }

        @Override
        public void onPageSelected(int i) {
        }

        /**
         * Restyles the pages around the current item on each scroll callback. The current page
         * gets scale 1 and alpha 1. The pages one to three positions away get scale 0.7 and alpha
         * 0.5. The direct neighbours also lose their caption and accessibility focus. Example:
         * with current item 4, tags 1 to 3 and 5 to 7 are shrunk and dimmed. Any tag that is
         * missing, such as -1 at the start, gives null, and resizeView skips it.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if(positionOffset >= 0.0F && positionOffset <= 1.0F) {
                float scale = 0.7F;
                float alpha = 0.5F;

                // Unlike the neighbours, the current page is not null-checked, so this expects the
                // current item's page to be attached.
                GalleryLayout view = (GalleryLayout)mContainer.getViewPager().findViewWithTag(Integer.valueOf(mContainer.getViewPager().getCurrentItem()));
                view.findViewById(R.id.ivText).setVisibility(View.VISIBLE);
                view.findViewById(R.id.imageInfoLayout).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                view.findViewById(R.id.imageInfoLayout).setFocusable(true);
                GalleryLayout previous = (GalleryLayout)mContainer.getViewPager().findViewWithTag(Integer.valueOf(mContainer.getViewPager().getCurrentItem() - 1));
                if (previous != null) {
                    previous.findViewById(R.id.ivText).setVisibility(View.INVISIBLE);
                    previous.findViewById(R.id.imageInfoLayout).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    previous.findViewById(R.id.imageInfoLayout).setFocusable(false);
                }
                GalleryLayout next = (GalleryLayout)mContainer.getViewPager().findViewWithTag(Integer.valueOf(mContainer.getViewPager().getCurrentItem() + 1));
                if (next != null) {
                    next.findViewById(R.id.ivText).setVisibility(View.INVISIBLE);
                    next.findViewById(R.id.imageInfoLayout).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    next.findViewById(R.id.imageInfoLayout).setFocusable(false);
                }
                GalleryLayout left1 = (GalleryLayout)mContainer.getViewPager().findViewWithTag(Integer.valueOf(mContainer.getViewPager().getCurrentItem() - 2));
                GalleryLayout right1 = (GalleryLayout)mContainer.getViewPager().findViewWithTag(Integer.valueOf(mContainer.getViewPager().getCurrentItem() + 2));
                GalleryLayout left2 = (GalleryLayout)mContainer.getViewPager().findViewWithTag(Integer.valueOf(mContainer.getViewPager().getCurrentItem() - 3));
                GalleryLayout right2 = (GalleryLayout)mContainer.getViewPager().findViewWithTag(Integer.valueOf(mContainer.getViewPager().getCurrentItem() + 3));
                resizeView(view, 1.0F, 1.0F);
                resizeView(previous, scale, alpha);
                resizeView(next, scale, alpha);
                resizeView(left1, scale, alpha);
                resizeView(right1, scale, alpha);
                resizeView(left2, scale, alpha);
                resizeView(right2, scale, alpha);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

        /**
         * Null-tolerant, so callers can pass lookups for positions before the first page or after
         * the last.
         */
        private void resizeView(GalleryLayout view, float scale, float alpha) {
            if(view != null) {
                view.setScaleBoth(scale);
                view.setAlpha(alpha);
            }
        }
    }

    private static final String LOG_TAG = "QECarouselFragment";

    private final SDKLogger log = SDKLoggerFactory.getLogger();

    private LinearLayout carouselContainer;

    /**
     * Holds only the last page the adapter inflated, not the current page.
     */
    private LinearLayout pageLayout;

    private GalleryLayout galleryLayout;

    private LayoutInflater layoutInflater;

    private ViewPager pager;

    QEPagerContainer mContainer;

    private PhotoCaptureParameters photoCaptureParameters;

    /**
     * One flag per slot; true until the help overlay has been shown for that slot. Recreated with
     * every call to initializeFirstTimeViewing, so it only lasts for the current view.
     */
    private boolean[] firstTimeViewing;

    // Selects the vertical carousel layout instead of the horizontal one
    private boolean verticalOrientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity's parameters take priority. The configuration factory is the fallback, so
        // the slot count and items are the same ones the activity uses whenever it implements
        // CarouselCapable.
        if (getActivity() instanceof CarouselCapable) {
            photoCaptureParameters = ((CarouselCapable) getActivity()).getPhotoCaptureParameters();
        } else {
            photoCaptureParameters = QEPhotoCaptureConfigurationFactory.getInstance(getContext()).getPhotoCaptureParameters();
        }

        RunTimeVariableProvider.saveImageCollectionKey(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        // Pick the carousel layout according to orientation
        if (verticalOrientation)
            rootView = inflater.inflate(R.layout.fragment_vertical_carousel, container, false);
        else
            rootView = inflater.inflate(R.layout.fragment_carousel, container, false);

        layoutInflater = inflater;

        // The container's own ViewPager is the one every later method queries through mContainer,
        // so pager and mContainer.getViewPager() refer to the same object.
        mContainer = (QEPagerContainer) rootView.findViewById(R.id.pager_container);
        mContainer.setParent(this);

        pager = mContainer.getViewPager();
        MyPagerAdapter myAdapter = new MyPagerAdapter();
        pager.setAdapter(myAdapter);
        pager.addOnPageChangeListener(myAdapter);
        // Keeps every page instantiated and attached. findViewWithTag below relies on
        // any position's page being present, not only its neighbours.
        pager.setOffscreenPageLimit(myAdapter.getCount());

        carouselContainer = (LinearLayout) rootView.findViewById(R.id.carouselContainer);

        // Spacing between the pages
        float marginRequired;
        // Both orientations compute the margin the same way, because getMarginRequired ignores its
        // argument. Only the vertical case rotates the pager.
        if (verticalOrientation) {
            marginRequired = getMarginRequired(true);
            // Rotate the ViewPager to run vertically
            pager.setRotation(90);
        }
        else {
            marginRequired = getMarginRequired(false);
        }
        pager.setPageMargin((int) marginRequired);

        // Let neighbouring pages draw outside the pager bounds
        pager.setClipChildren(false);

        // Opens on the first slot without a saved photo. In horizontal mode getActiveItem throws,
        // the error is only logged, the pager stays on item 0 and firstTimeViewing stays null;
        // updateCameraPreview creates it later if needed.
        try
        {
            int activeItem = getActiveItem();
            pager.setCurrentItem(activeItem);
            initializeFirstTimeViewing();

        }
        catch(Exception ex)
        {
            log.e(LOG_TAG, ex.getMessage(), ex);
        }

        String[] textUnderImagePortrait = getResources().getStringArray(R.array.CarouselItemNamesLandscapeTextUnderImage);
        carouselItemNames = textUnderImagePortrait;

        return rootView;
    }

    /**
     * Reads the vertical orientation flag from the layout attributes. This has to
     * happen in onInflate, because onCreateView needs to know which layout to inflate.
     */
    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

        TypedArray ta = activity.obtainStyledAttributes(attrs, R.styleable.QeCarouselFragment);
        verticalOrientation = ta.getBoolean(R.styleable.QeCarouselFragment_vertical_orientation,false);

        ta.recycle();
    }

    String[] carouselItemNames;

    /**
     * Handles USE_PICTURE and SKIP_PICTURE and ignores other types. Both paths end by advancing,
     * so a skipped or already saved slot still moves the carousel forward.
     */
    public void onEventMainThread(MainThreadEvent event)
    {
        switch (event.getType())
        {
            case USE_PICTURE:
                // A picture is stored when the current slot is empty, or when it already holds one
                // and the retake helper reports a retake. Example: slot 2 empty, so it is saved
                // and the carousel moves to 3. Slot 2 filled and not retaken, so nothing is saved
                // and the carousel still moves to 3. The && stops the retake cast from running
                // when nothing is saved.
                boolean imageSaved = photoAlreadySaved();
                boolean retakeFailed = imageSaved && ((CarouselCapable)getActivity()).getQERetakeHelper().isRetakenPicture();
                if(!imageSaved || retakeFailed) {
                    UsePictureEvent usePictureEvent = (UsePictureEvent) event;

                    // Safety catch for null LatLong objects to prevent crashes
                    if( usePictureEvent.getLatLong() == null ) {
                        usePictureEvent.setLatLong(new LatLong());
                        log.e( LOG_TAG, "LatLong null on USE_PICTURE!" );
                    }

                    // Blurry pictures are still saved. They only add an analytics event named
                    // after the current item plus the blur suffix.
                    if (usePictureEvent.isBlur()) {
                        AnalyticsEvent analyticsEvent = new AnalyticsEvent(getCurrentImageAnalyticsName() + "_" + AnalyticsEventType.BLURRY.getDesc(), AnalyticsEventType.NULL.getDesc());
                        CommonEventBus.analyticsEventBus.post(analyticsEvent);
                    }

                    // setThumbnail and saveImage both target the pager's current item, so they
                    // must run before advanceToNextPhoto changes it.
                    Bitmap photo = usePictureEvent.getPictureData();
                    if (!imageSaved) {
                        setThumbnail(photo);
                        saveImage(photo, usePictureEvent.getLatLong());
                    }
                    else if(retakeFailed) {
                        log.i(LOG_TAG, "Saving Retaken photo");

                        setThumbnail(photo);
                        saveImage(photo, usePictureEvent.getLatLong());

                        //If you retake the image and save it, reset the retake flags
                        ((CarouselCapable) getActivity()).getQERetakeHelper().resetRetakeFlags();
                    }
                }
                advanceToNextPhoto();
                break;
            case SKIP_PICTURE:
            {
                log.i(LOG_TAG, "Carousel skipping picture.");
                advanceToNextPhoto();
                break;
            }
        }
    }

    /**
     * Starts every slot as not yet viewed, so each slot can auto-show its help overlay once.
     */
    private void initializeFirstTimeViewing() {
        firstTimeViewing = new boolean[photoCaptureParameters.getNumPhotos()];
        for (int i=0; i<firstTimeViewing.length; i++){
            firstTimeViewing[i] = true;
        }
    }

    /**
     * Builds a SavePhotoItem for the current slot and passes it to the activity to store. Any
     * failure, including a null location, is rethrown unchecked with the exception's simple class
     * name and message joined by a colon, for example "NullPointerException:..."; the caller in
     * onEventMainThread does not catch it.
     */
    private void saveImage(Bitmap bitmap, LatLong locationObj) {
        int position;

        try {
            position = mContainer.getViewPager().getCurrentItem();

                //Create Thumbnail
                Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);

                //JPEG data for the full-size image and the thumbnail
                byte[] photoArray = QEImageHelper.compressAsJPEG(bitmap, 80).toByteArray();
                // The thumbnail is compressed with the lower value, 40, against 80 for the full
                // image.
                byte[] thumbnailArray = QEImageHelper.compressAsJPEG(thumb, 40).toByteArray();

                //Create the object, then hand it to the activity to save
                SavePhotoItem savePhotoItem = new SavePhotoItem();
                // The slot's carousel item id ties the stored photo to its slot;
                // retrieveSavedPhoto later reads it back by position.
                savePhotoItem.setId(photoCaptureParameters.getCarouselItems().get(position) .getId());
                savePhotoItem.setFullSizeImage(photoArray);
                savePhotoItem.setThumbnail(thumbnailArray);

                savePhotoItem.setLatitude(locationObj.getLatitude());
                savePhotoItem.setLongitude(locationObj.getLongitude());
                log.i(LOG_TAG, "SavedPhotoItem Lat - " + savePhotoItem.getLatitude() + " Long - " + savePhotoItem.getLongitude());

                ((QECarouselFragment.CarouselCapable) getActivity()).savePhoto(savePhotoItem);
        }
        catch(Exception ex)
        {
            throw new RuntimeException(ex.getClass().getSimpleName() + ":" + ex.getMessage(), ex);
        }
    }

    /**
     * Shows the new picture on the current page straight away, without waiting for the adapter to
     * rebuild it. The filled page's info block becomes focusable for accessibility, including in
     * touch mode.
     */
    public void setThumbnail(Bitmap photo){
        int position = mContainer.getViewPager().getCurrentItem();
        GalleryLayout view = (GalleryLayout)mContainer.getViewPager().findViewWithTag(position);
        ImageView iv = (ImageView) view.findViewById(R.id.ivContent);
        iv.setImageBitmap(photo);
        view.findViewById(R.id.imageInfoLayout).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        view.findViewById(R.id.imageInfoLayout).setFocusable(true);
        view.findViewById(R.id.imageInfoLayout).setFocusableInTouchMode(true);
    }

    /**
     * Moves to the next slot, or ends the session when the current slot is the last. Example with
     * 5 photos: from item 3 it moves to 4; from item 4 it calls onCarouselLastItem. The count
     * comes from the activity's parameters, not the field set in onCreate.
     */
    public void advanceToNextPhoto()
    {
        // index starts with 0
        int currentItem = mContainer.getViewPager().getCurrentItem();
        if (currentItem < ((CarouselCapable) getActivity()).getPhotoCaptureParameters().getNumPhotos()-1){
            mContainer.getViewPager().setCurrentItem(currentItem + 1);
            // Finds pages by their position tag. The label of the page being left is hidden and
            // the next page's label is shown.
            View leftPage = mContainer.getViewPager().findViewWithTag(currentItem);
            // Neither page is null-checked here. Both are expected to be attached, which the
            // offscreen limit set in onCreateView provides.
            View nextPage = mContainer.getViewPager().findViewWithTag(currentItem + 1);
            leftPage.findViewById(R.id.ivText).setVisibility(View.INVISIBLE);
            leftPage.findViewById(R.id.imageInfoLayout).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            leftPage.findViewById(R.id.imageInfoLayout).setFocusable(false);
            nextPage.findViewById(R.id.ivText).setVisibility(View.VISIBLE);
            nextPage.findViewById(R.id.imageInfoLayout).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        }
        else {
            // Last page reached, session complete
                View previousPage = mContainer.getViewPager().findViewWithTag(currentItem - 1);
                if(previousPage != null) {
                    if(previousPage.findViewById(R.id.ivText) != null) {
                        previousPage.findViewById(R.id.ivText).setVisibility(View.INVISIBLE);
                    }
                    if(previousPage.findViewById(R.id.imageInfoLayout) != null) {
                        previousPage.findViewById(R.id.imageInfoLayout).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                        previousPage.findViewById(R.id.imageInfoLayout).setFocusable(false);
                    }
                }
            ((CarouselCapable) getActivity()).onCarouselLastItem();
        }
    }

    /**
     * Updates the captions for the current slot and then picks what the camera area shows. A
     * filled slot posts its decoded photo, using the last-picture event type only for the final
     * slot. An empty slot posts the live-preview event and may schedule the help overlay.
     */
    public void updateCameraPreview() {
        int position = mContainer.getViewPager().getCurrentItem();
        setTextViews(position);
        if (getSavedImage(position) != null) {
            log.i(LOG_TAG, "retrieving saved image.");

            byte[] savedImage = getSavedImage(position);
            if (position != ((CarouselCapable) getActivity()).getPhotoCaptureParameters().getNumPhotos() - 1) {
                DisplayPictureEvent displayPictureEvent = new DisplayPictureEvent();
                if (savedImage != null) {
                    Bitmap bp = BitmapFactory.decodeByteArray(savedImage, 0, savedImage.length);
                    displayPictureEvent.setPictureData(bp);
                    CommonEventBus.cameraPreviewEventsBus.post(displayPictureEvent);
                }
            } else {
                DisplayLastPictureEvent displayLastPictureEvent = new DisplayLastPictureEvent();
                if (savedImage != null) {
                    Bitmap bp = BitmapFactory.decodeByteArray(savedImage, 0, savedImage.length);
                    displayLastPictureEvent.setPictureData(bp);
                    CommonEventBus.cameraPreviewEventsBus.post(displayLastPictureEvent);
                }
            }
        } else {
            CommonEventBus.cameraPreviewEventsBus.post(Event.DISPLAY_CAMERA_PREVIEW_EVENT);
            if (firstTimeViewing == null)
                initializeFirstTimeViewing();
            // The overlay is shown only if the item asks for it and this slot has not shown it yet
            // in this view. It is posted 500 ms later on the root view, and the flag is cleared
            // only when the runnable runs, so two quick calls can both schedule it.
            if (displayHelpFirstTime(position) && firstTimeViewing[position]) {
                View rootView = getView();
                if (rootView != null) {
                    final int currentPos = position;
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommonEventBus.showHelpOverlayEventBus.post(Event.SHOW_HELP_OVERLAY_EVENT);
                            firstTimeViewing[currentPos] = false;
                        }
                    }, 500);
                }
            }
        }
    }


    /**
     * Reads the item's auto-show flag; getActiveItem turns it on for the first empty slot in
     * vertical mode.
     */
    private boolean displayHelpFirstTime(int position) {
        return photoCaptureParameters.getCarouselItems().get(position).isAutoShowHelpOverlay();
    }

    /**
	 * Calculates the margin between carousel items from the shorter side of the screen.
	 * 
	 * @param isPortraitActivity
	 *            currently not used
	 * @return the margin needed between items
	 */
    public int getMarginRequired(boolean isPortraitActivity) {
        // getDimension returns pixels, the same unit as the display size, so the subtraction below
        // is consistent.
        float thumbnailSize = getResources().getDimension(R.dimen.carousel_viewpager_thumb_size);
        Point deviceDisplayDimen = QEUtility.getDeviceDisplayDimen(getActivity());
        // Use the shorter side of the screen
        float screenWidth;
        if (deviceDisplayDimen.x < deviceDisplayDimen.y) {
            screenWidth = deviceDisplayDimen.x;
        }
        else {
            screenWidth = deviceDisplayDimen.y;
        }

        // Fits three thumbnails across the shorter screen side and shares the space left over
        // three ways. Example: a 1080 by 1920 display with a 300 px thumbnail gives (1080 - 900) /
        // 3 = 60 px. A thumbnail wider than a third of that side makes the margin negative.
        int marginNeeded = (int) ((screenWidth - thumbnailSize * 3) / 3);

        return marginNeeded;
    }

    @Override
	public void onStart() {
        // Registering here and unregistering in onStop means use-picture events only reach the
        // fragment while it is started.
        CommonEventBus.usePictureEventBus.register(this);
		super.onStart();
	}

    @Override
	public void onStop() {
        CommonEventBus.usePictureEventBus.unregister(this);
		super.onStop();
	}
	
	/**
	 * Contract the hosting activity must meet. It stores and returns photos by slot, supplies the
	 * capture parameters and retake helper, and is told when the last slot is done. Several
	 * methods cast getActivity() to it without checking, while getSavedImage and resetRetakeFlags
	 * check first.
	 */
	public interface CarouselCapable {
		void savePhoto(SavePhotoItem photoItem);
		byte[] retrieveSavedPhoto(int position);
		void onCarouselLastItem();
		PhotoCaptureParameters getPhotoCaptureParameters();
        void showOverlay(int photoIndex);
        QERetakeHelper getQERetakeHelper();
	}

    
    /**
     * Returns the on-screen top-left corner of a square the height of the current page, centred
     * horizontally, enlarged by the outline width. Example: a page at x 100 that is 300 wide and
     * 200 high, with a 4 px outline, gives x = 100 + 50 - 4 = 146.
     */
    public int[] getFocusedPosition(){
        int[] coord = new int[2];
        int position = mContainer.getViewPager().getCurrentItem();
        View focusedView = mContainer.getViewPager().findViewWithTag(position);

        focusedView.getLocationOnScreen(coord);
        coord[0] = coord[0]+((focusedView.getWidth() - focusedView.getHeight())/2) - (int) getResources().getDimension(R.dimen.overlay_outline_width);
        coord[1] = coord[1] - (int) getResources().getDimension(R.dimen.overlay_outline_width);
        return coord;
    }
    public int[] getFocusedDimensions(){
        int position = mContainer.getViewPager().getCurrentItem();
        View v = mContainer.getViewPager().findViewWithTag(position);

        int[] dim = new int[2];
        // The outline width is added on both sides of the page's height.
        dim[0] = v.getHeight() + (int)(2*getResources().getDimension(R.dimen.overlay_outline_width));
        dim[1] = v.getHeight() + (int)(2*getResources().getDimension(R.dimen.overlay_outline_width));
        return dim;
    }

    public int getCurrentCarouselPosition(){
        return mContainer.getViewPager().getCurrentItem();
    }

    /**
     * Page 0 can always be shown. Later pages can be shown if the previous slot holds a photo, or
     * the session is not in wizard mode, or the previous item's skippable flag is "y" in any case.
     * Example: in wizard mode, page 3 with slot 2 empty and flag "N" returns false.
     */
    public boolean okToDisplayPage(int currentItem){
        if (currentItem == 0)
            return true;
        else if (getSavedImage( currentItem-1) != null)
            return true;
        else{
            if (!photoCaptureParameters.isWizardMode())
                return true;
            else
                return "y".equalsIgnoreCase(photoCaptureParameters.getCarouselItems().get(currentItem-1).getSkippableFlag());
        }
    }
    
    public boolean photoAlreadySaved() {
    	int currentItem = mContainer.getViewPager().getCurrentItem();
    	if (getSavedImage(currentItem) != null) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Returns null rather than failing when the activity is not CarouselCapable, so callers treat
     * that activity like one with every slot empty.
     */
    private byte[] getSavedImage(int position) {
    	if (getActivity() instanceof CarouselCapable)
    		return ((CarouselCapable)getActivity()).retrieveSavedPhoto(position);
    	else
    		return null;
    }
    
    /**
     * Returns the index of the first empty slot, or the photo count if every slot is filled.
     * Example: slots 0 and 1 filled and slot 2 empty gives 2, and that item's help overlay is
     * switched on. With 4 of 4 filled it returns 4, which ViewPager.setCurrentItem clamps to the
     * last page, 3. Horizontal mode throws as soon as an empty slot is found.
     */
    private int getActiveItem(){    
        int i=0;
        for( ; i<photoCaptureParameters.getNumPhotos(); i++) {
            if( getSavedImage(i) == null ) {
            	if(verticalOrientation) {
                	{
                		((QEPhotoCaptureLandscapeActivity)getActivity()).getPhotoCaptureParameters().getCarouselItems().get(i).setAutoShowHelpOverlay(true);
                    }
            	}
            	else {
            	    throw new RuntimeException("Portrait mode no longer supported.");
            	}
            	break;
            }
        }
    	return i;
    }

    /**
     * Posts the item's name and a position caption built from one-based numbering. Example:
     * position 2 of 5 gives "3", the localized text_of string, and "5", separated by spaces.
     */
    public void setTextViews(int position){
        UpdateCarouselThumbTextEvent thumbText = new UpdateCarouselThumbTextEvent();
        thumbText.setCarouselThumbText(photoCaptureParameters.getCarouselItems().get(position).getImageName());
        thumbText.setPositionText((position+1) + " " + getString(R.string.text_of) + " " + photoCaptureParameters.getNumPhotos());
        CommonEventBus.carouselTextEventBus.post(thumbText);
    }

    /**
     * Does nothing when the activity is not CarouselCapable, unlike the unchecked cast in
     * onEventMainThread.
     */
    public void resetRetakeFlags() {
		if (getActivity() instanceof CarouselCapable)
			((CarouselCapable)getActivity()).getQERetakeHelper().resetRetakeFlags();
    }

    public void onEventBackgroundThread(BackgroundThreadEvent event) {

    }

    public void onEventAsync(AsyncEvent event) {

    }

    /**
     * Names the current item for analytics. When the meta name and angle are equal the name is
     * used alone. Otherwise the two are joined and passed through Utility.removeExtraSymbol. A
     * null meta name throws here.
     */
    private String getCurrentImageAnalyticsName() {
        CarouselItem item = photoCaptureParameters.getCarouselItems().get(getCurrentCarouselPosition());
        String metaName = item.getMetaName();
        String metaAngle = item.getMetaAngle();
        if (metaName.equals(metaAngle))
            return metaName;
        else
            return Utility.removeExtraSymbol(metaName + metaAngle);
    }
}
