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
import android.widget.TextView;

import com.belremex.mobile.sdk.android.qephotocapture.ShadowSolidJpegCamera;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.sdk.android.common.biometrics.BiometricsHelper;
import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageMetadata;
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

    private static int run;
    private final Application app = RuntimeEnvironment.getApplication();
    private String key;
    private DataService store;
    private ActivityController<? extends Activity> started;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        BiometricsHelper.getInstance(app).userManualLogin();
        key = "QE1001_IMAGES_" + (++run);
        RunTimeVariableProvider.setImageCollectionKey(key);
        // a configuration of its own for each test, as the configuration factory keeps its instances
        QEPhotoCaptureConfigurationFactory.getInstance(app, true, key);
        ShadowSolidJpegCamera.color = 0xFF808080;
        store = DataService.getInstance(app);
    }

    /** Takes a picture with the capture button and waits for the Use button. */
    private static void capture(Activity screen, int container) throws InterruptedException {
        View buttons = screen.findViewById(container);
        buttons.setVisibility(View.INVISIBLE);
        screen.findViewById(R.id.button_capture).performClick();
        ServerTestSupport.await(() -> buttons.getVisibility() == View.VISIBLE);
    }

    private ImageMetadata stored(int order) {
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
        if (started != null) started.pause().stop().destroy();
    }

    @Test
    public void everyItemCapturedAndUsedIsStoredAndContinueEndsTheCapture() throws Exception {
        QELocalStoragePhotoCaptureLandscapeActivity screen = start(QELocalStoragePhotoCaptureLandscapeActivity.class, null);
        int items = screen.getPhotoCaptureParameters().getNumPhotos();
        assertEquals(13, items);
        for (int i = 0; i < items; i++) {
            assertEquals((i + 1) + " of " + items, ((TextView) screen.findViewById(R.id.number_of_photo)).getText().toString());
            capture(screen, R.id.retake_use_container);
            screen.findViewById(R.id.button_use_landscape).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View next = screen.findViewById(R.id.button_continue);
        assertEquals(View.VISIBLE, next.getVisibility());

        List<ImageMetadata> images = store.getImageCollection(key).getImages();
        assertEquals(items, images.size());
        for (int i = 0; i < items; i++) {
            ImageMetadata metadata = stored(i);
            assertNotNull("item " + i, metadata);
            assertEquals(ImageMetadata.generateId(key, i), metadata.getId());
            assertEquals(i + 1, metadata.getImageUploadOrder());
            Bitmap full = BitmapFactory.decodeByteArray(store.getImageData(metadata.getId()).getFullImage(), 0,
                    store.getImageData(metadata.getId()).getFullImage().length);
            assertEquals(1280, full.getWidth());
            assertEquals(960, full.getHeight());
            Bitmap thumb = BitmapFactory.decodeByteArray(store.getImageThumbnail(metadata.getId()).getThumbnail(), 0,
                    store.getImageThumbnail(metadata.getId()).getThumbnail().length);
            assertEquals(100, thumb.getWidth());
        }
        assertEquals(IMAGE_TYPE.VIN, stored(0).getType());
        assertEquals("Driver Side", stored(9).getDescription());

        next.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aSkippedItemStaysEmpty() throws Exception {
        QELocalStoragePhotoCaptureLandscapeActivity screen = start(QELocalStoragePhotoCaptureLandscapeActivity.class, null);
        TextView skip = screen.findViewById(R.id.skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 of 13", ((TextView) screen.findViewById(R.id.number_of_photo)).getText().toString());
        capture(screen, R.id.retake_use_container);
        screen.findViewById(R.id.button_use_landscape).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(stored(0));
        assertNotNull(stored(1));
    }
}
