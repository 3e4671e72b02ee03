/*
 * Checks the landscape guided-capture screen and the retake screen of local-storage photo capture,
 * using a shadowed camera that returns a JPEG of one colour the test sets. setUp grants camera and
 * location, records a manual login with the biometrics helper, and gives each test its own
 * collection key and configuration, so photos stored by one test never show in another. The
 * helpers capture a photo, read stored metadata back by order, seed a red photo as an earlier
 * capture would, and compare a stored photo's centre colour. started keeps the last activity
 * opened, so tearDown can close it.
 */
package com.belremex.sdk.android.photocapturelocalstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belremex.mobile.sdk.android.qephotocapture.QELandscapeOverlayActivity;
import com.belremex.mobile.sdk.android.qephotocapture.ShadowSolidJpegCamera;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QEImageHelper;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.sdk.android.common.biometrics.BiometricsHelper;
import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.common.legacy.SavePhotoItem;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.qephotocapture.R;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.ServerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The guided capture and the retake screens of the local-storage photo capture, on the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCaptureTest {

    /**
     * Static counter across the tests of one run, so the keys are QE1001_IMAGES_1, QE1001_IMAGES_2
     * and so on.
     */
    private static int run;
    private final Application app = RuntimeEnvironment.getApplication();
    private String key;
    private DataService store;
    /**
     * Last activity started through start; tearDown destroys it and clears this field.
     */
    private ActivityController<? extends Activity> started;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        BiometricsHelper.getInstance(app).userManualLogin();
        key = "QE1001_IMAGES_" + (++run);
        // The screens read the collection key from here, so every photo of this test lands under
        // this test's key.
        RunTimeVariableProvider.setImageCollectionKey(key);
        // a configuration of its own for each test, as the configuration factory keeps its instances
        QEPhotoCaptureConfigurationFactory.getInstance(app, true, key);
        // Mid grey. The retake tests compare stored photos against 0x808080.
        ShadowSolidJpegCamera.color = 0xFF808080;
        store = DataService.getInstance(app);
    }

    /** Takes a picture with the capture button and waits for the Use button. */
    private static void capture(Activity screen, int container) throws InterruptedException {
        View buttons = screen.findViewById(container);
        // Hiding the container first means the wait below ends only when the capture shows it
        // again. If it were already visible, the wait would pass at once.
        buttons.setVisibility(View.INVISIBLE);
        screen.findViewById(R.id.button_capture).performClick();
        // Capture finishes asynchronously, so the condition is polled until the Use/Retake buttons
        // appear.
        ServerTestSupport.await(() -> buttons.getVisibility() == View.VISIBLE);
    }

    private ImageMetadata stored(int order) {
        // Returns null when the collection does not exist yet, for example when nothing has been
        // used. Otherwise it returns the first image with that order, or null if there is none.
        if (!store.imageCollectionExists(key)) return null;
        for (ImageMetadata metadata : store.getImageCollection(key).getImages()) {
            if (metadata.getOrder() == order) return metadata;
        }
        return null;
    }

    /** Starts a screen; it is closed after the test, so that it leaves the event buses. */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        started = Robolectric.buildActivity(screen, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.cast(started.get());
    }

    @After
    public void tearDown() {
        // Pause, stop and destroy take the screen off the event buses. Clearing started makes a
        // second call do nothing, which lets a test call tearDown midway.
        if (started != null) started.pause().stop().destroy();
        started = null;
    }

    @Test
    public void everyItemCapturedAndUsedIsStoredAndContinueEndsTheCapture() throws Exception {
        QELocalStoragePhotoCaptureLandscapeActivity screen = start(QELocalStoragePhotoCaptureLandscapeActivity.class, null);
        int items = screen.getPhotoCaptureParameters().getNumPhotos();
        // This configuration has 13 items, with orders 0 to 12.
        assertEquals(13, items);
        for (int i = 0; i < items; i++) {
            // The counter shows the 1-based item number, for example "1 of 13" for order 0.
            assertEquals((i + 1) + " of " + items, ((TextView) screen.findViewById(R.id.number_of_photo)).getText().toString());
            capture(screen, R.id.retake_use_container);
            screen.findViewById(R.id.button_use_landscape).performClick();
            // Runs the Use click's posted work, so the next item's counter is read after the
            // screen has moved on.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the last item, the Continue button is shown.
        View next = screen.findViewById(R.id.button_continue);
        assertEquals(View.VISIBLE, next.getVisibility());

        List<ImageMetadata> images = store.getImageCollection(key).getImages();
        assertEquals(items, images.size());
        for (int i = 0; i < items; i++) {
            ImageMetadata metadata = stored(i);
            assertNotNull("item " + i, metadata);
            // The id is generated from the key and the order, and the upload order is the order
            // plus one, so item 0 is uploaded first.
            assertEquals(ImageMetadata.generateId(key, i), metadata.getId());
            assertEquals(i + 1, metadata.getImageUploadOrder());
            Bitmap full = BitmapFactory.decodeByteArray(store.getImageData(metadata.getId()).getFullImage(), 0,
                    store.getImageData(metadata.getId()).getFullImage().length);
            // The stored full image is 1280 by 960 and its thumbnail is 100 pixels wide.
            assertEquals(1280, full.getWidth());
            assertEquals(960, full.getHeight());
            Bitmap thumb = BitmapFactory.decodeByteArray(store.getImageThumbnail(metadata.getId()).getThumbnail(), 0,
                    store.getImageThumbnail(metadata.getId()).getThumbnail().length);
            assertEquals(100, thumb.getWidth());
        }
        // Item 0 is the VIN photo, and item 9 is described as "Driver Side".
        assertEquals(IMAGE_TYPE.VIN, stored(0).getType());
        assertEquals("Driver Side", stored(9).getDescription());

        next.performClick();
        // Continue finishes the capture with RESULT_OK.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aCommentGoesWithThePhotoAndHelpShowsTheItemsOverlay() throws Exception {
        QELocalStoragePhotoCaptureLandscapeActivity screen = start(QELocalStoragePhotoCaptureLandscapeActivity.class, null);
        screen.findViewById(R.id.toolbar_help).performClick();
        Intent help = shadowOf(screen).getNextStartedActivity();
        assertEquals(QELandscapeOverlayActivity.class.getName(), help.getComponent().getClassName());
        // Robolectric only records the started intent, so the overlay is built from that intent to
        // check what it shows.
        QELandscapeOverlayActivity overlay = Robolectric.buildActivity(QELandscapeOverlayActivity.class, help).setup().get();
        // The overlay's title is that of the current item, the first one.
        assertEquals("Photograph the VIN", ((TextView) overlay.findViewById(R.id.titleTextView)).getText().toString());

        // After the capture, the first additional icon opens the comment entry, the text is typed
        // and confirmed, and then Use stores the photo.
        capture(screen, R.id.retake_use_container);
        ((ViewGroup) screen.findViewById(R.id.additional_icons)).getChildAt(0).performClick();
        ((TextView) screen.findViewById(R.id.CommentCap_input)).setText("scratch on the dash");
        screen.findViewById(R.id.CommentCapOkButton).performClick();
        screen.findViewById(R.id.button_use_landscape).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The comment is stored on item 0's metadata together with the photo data.
        assertEquals("scratch on the dash", stored(0).getComment());
        assertNotNull(store.getImageData(stored(0).getId()).getFullImage());
    }

    @Test
    public void aSkippedItemStaysEmpty() throws Exception {
        QELocalStoragePhotoCaptureLandscapeActivity screen = start(QELocalStoragePhotoCaptureLandscapeActivity.class, null);
        TextView skip = screen.findViewById(R.id.skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // Skip moves on to item 2 without storing anything for item 1.
        skip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 of 13", ((TextView) screen.findViewById(R.id.number_of_photo)).getText().toString());
        capture(screen, R.id.retake_use_container);
        screen.findViewById(R.id.button_use_landscape).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The skipped order 0 has no entry, while order 1, which was captured and used, does.
        assertNull(stored(0));
        assertNotNull(stored(1));
    }

    /** Stores a red photo for the carousel item at order, as an earlier capture would have. */
    private CapturedPhotoInfo storeRedPhoto(int order) {
        // A 320 by 240 red picture, compressed at quality 80 for the full image and 40 for the
        // thumbnail.
        Bitmap red = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xFFFF0000);
        SavePhotoItem item = new SavePhotoItem();
        item.setFullSizeImage(QEImageHelper.compressAsJPEG(red, 80).toByteArray());
        item.setThumbnail(QEImageHelper.compressAsJPEG(red, 40).toByteArray());
        // The item id is its carousel order, from which createMetaDataForItem derives the
        // metadata.
        item.setId(order);
        ImageMetadata metadata = QEPhotoCaptureHelper.createMetaDataForItem(app, item);
        ImageData data = new ImageData();
        data.setId(metadata.getId());
        data.setFullImage(item.getFullSizeImage());
        ImageThumbnail thumbnail = new ImageThumbnail();
        thumbnail.setId(metadata.getId());
        thumbnail.setThumbnail(item.getThumbnail());
        // Saved under this test's key, so stored and the retake screen find it.
        store.saveImage(key, metadata, data, thumbnail);
        CapturedPhotoInfo info = new CapturedPhotoInfo();
        info.setId(metadata.getId());
        info.setOrder(order);
        return info;
    }

    /** Whether the centre of the photo stored at order has about the given colour. */
    private boolean storedIs(int color, int order) {
        // A photo must be stored at this order; stored returns null otherwise and this line then
        // throws.
        byte[] jpeg = store.getImageData(stored(order).getId()).getFullImage();
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int centre = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        // The shifts 0, 8 and 16 compare the blue, green and red bytes and leave alpha out. Each
        // must be within 8, which allows for JPEG loss: 0x7F8182 against 0x808080 passes.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((centre >> shift & 0xFF) - (color >> shift & 0xFF)) > 8) return false;
        }
        return true;
    }

    /** Retakes the photo the screen shows (or takes a new one) and uses it; returns the result data. */
    private CapturedPhotoInfo retakeAndUse(QELocalStorageRetakePhotoLandscapeActivity screen, boolean existing) throws Exception {
        // With an existing photo, the screen opens showing Retake/Use. Retake returns to the
        // camera before the new capture.
        if (existing) {
            assertEquals(View.VISIBLE, screen.findViewById(R.id.retake_use_container).getVisibility());
            screen.findViewById(R.id.button_retake_landscape).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        capture(screen, R.id.retake_use_container);
        screen.findViewById(R.id.button_use_landscape).performClick();
        // Use finishes the retake screen with RESULT_OK and returns the photo info under
        // INTENT_DATA.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return (CapturedPhotoInfo) shadowOf(screen).getResultIntent().getSerializableExtra(QELocalStorageRetakePhotoLandscapeActivity.INTENT_DATA);
    }

    private QELocalStorageRetakePhotoLandscapeActivity retakeScreen(CapturedPhotoInfo info) {
        Intent intent = new Intent(app, QELocalStorageRetakePhotoLandscapeActivity.class);
        // Without photo info, the intent asks for an additional photo through "fragment_type".
        if (info != null) intent.putExtra(QELocalStorageRetakePhotoLandscapeActivity.INTENT_DATA, info);
        else intent.putExtra("fragment_type", "ADDITIONAL");
        return start(QELocalStorageRetakePhotoLandscapeActivity.class, intent);
    }

    @Test
    public void aRetakeReplacesThePhoto() throws Exception {
        CapturedPhotoInfo info = storeRedPhoto(2);
        storeRedPhoto(3);
        // Checks that the seeded photo reads back as red before the retake.
        assertTrue(storedIs(0xFF0000, 2));

        CapturedPhotoInfo result = retakeAndUse(retakeScreen(info), true);

        assertEquals(info.getId(), result.getId());
        // The photo was replaced in place: there are still two images, order 2 is now grey, and
        // order 3 is still red.
        assertEquals(2, store.getImageCollection(key).getImages().size());
        assertTrue(storedIs(0x808080, 2));
        assertTrue(storedIs(0xFF0000, 3));
    }

    @Test
    public void anAdditionalPhotoIsAddedAndCanBeRetaken() throws Exception {
        // Order 12 is the last guided item, so the added photo takes the next order, 13.
        storeRedPhoto(12);

        CapturedPhotoInfo added = retakeAndUse(retakeScreen(null), false);

        assertEquals(13, added.getOrder());
        // The first additional photo is named "Photo 1". It is stored as ADDITIONAL with upload
        // order -1.
        assertEquals("Photo 1", added.getName());
        ImageMetadata metadata = stored(13);
        assertEquals(IMAGE_TYPE.ADDITIONAL, metadata.getType());
        assertEquals(-1, metadata.getImageUploadOrder());
        assertEquals(2, store.getImageCollection(key).getImages().size());

        // the additional photo has no carousel item: its retake shows it all the same
        ShadowSolidJpegCamera.color = 0xFF4080C0;
        // Closes the first retake screen before the second is started, since started holds only
        // one activity.
        tearDown();
        CapturedPhotoInfo retaken = retakeAndUse(retakeScreen(added), true);
        assertEquals(added.getId(), retaken.getId());
        assertEquals(2, store.getImageCollection(key).getImages().size());
        // The retake replaced order 13's photo with the new colour and added no entry.
        assertTrue(storedIs(0x4080C0, 13));
    }
}
