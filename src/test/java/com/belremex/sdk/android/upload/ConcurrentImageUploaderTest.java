/*
 * Runs ConcurrentImageUploader against a local server that is started and logged on before each
 * test, with photos seeded into the shared DataService store. Each test seeds photos through
 * pending, calls uploadAll, and blocks in ServerTestSupport.await until onFinish has set finished.
 * It then checks three things: the callback events, the server's photo count and the uploaded
 * flags left in the store. The shared callback writes each onSuccess or onFailure into events as
 * "sent" or "failed" plus the photo name, and onFinish copies its flag into finished.
 */
package com.belremex.sdk.android.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belremex.localserver.LocalServer;
import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.ServerTestSupport;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.belremex.sdk.android.services.rest.context.ENVFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConcurrentImageUploaderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private DataService store;
    /**
     * Entries are in the order the callbacks ran, so assertions such as events.get(2) depend on
     * the upload order and not just the contents.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Boxed so that null can mean "not finished yet"; every await condition polls for it to become
     * non-null.
     */
    private Boolean finished;

    private final OnUploadPendingImagesCallback callback = new OnUploadPendingImagesCallback() {
        @Override
        public void onSuccess(ImageMetadata metadata, int pending) {
            events.add("sent " + metadata.getName());
        }

        @Override
        public void onFailure(ImageMetadata metadata, String message, int pending) {
            events.add("failed " + metadata.getName());
        }

        @Override
        public void onFinish(boolean allImagesUploaded) {
            finished = allImagesUploaded;
        }
    };

    @Before
    public void setUp() throws Exception {
        // The server must be running before signIn, which is why it starts first; tearDown stops
        // it after every test.
        server = ServerTestSupport.start();
        store = DataService.getInstance(app);
        // Logs on with the shared ENV before each test; onLogon reports completion through the
        // done handle that ServerTestSupport.signIn supplies.
        ServerTestSupport.signIn(done -> new CCCAPIAuthClientService(env()).onLogon("QE1001", "Rivera", done));
    }

    @After
    public void tearDown() {
        ServerTestSupport.stop(server);
    }

    private ENV env() {
        // Looked up on each call, so every MCEPClientService and the auth client get the same
        // shared ENV from the factory.
        return ENVFactory.getInstance(app).getSHARED_ENV();
    }

    /** A pending photo in the collection; without data when withData is false. */
    private void pending(String key, int order, boolean withData) {
        // The order value fills order, imageUploadOrder and the name, so a callback can be matched
        // to its seed call; for example, order 2 yields "photo2".
        ImageMetadata metadata = new ImageMetadata();
        metadata.setCollectionId(key);
        metadata.setOrder(order);
        metadata.setImageUploadOrder(order);
        metadata.setName("photo" + order);
        metadata.setDescription("Front");
        metadata.setAngle("Front");
        metadata.setType(IMAGE_TYPE.VEHICLE);
        metadata.setLastModified(1000);
        if (withData) {
            ImageData data = new ImageData();
            data.setId(metadata.getId());
            // The third byte is the order, so each seeded image's bytes differ; the full image and
            // the thumbnail are keyed by the metadata's id.
            data.setFullImage(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) order});
            ImageThumbnail thumbnail = new ImageThumbnail();
            thumbnail.setId(metadata.getId());
            thumbnail.setThumbnail(new byte[]{1});
            store.saveImage(key, metadata, data, thumbnail);
        } else {
            // Only metadata is appended and saved back, so the uploader finds a pending photo with
            // no image data. In these tests every such call follows a with-data call for the same
            // key, so the collection already exists.
            ImageCollection collection = store.getImageCollection(key);
            collection.getImages().add(metadata);
            store.saveImageCollection(key, collection);
        }
    }

    @Test
    public void everyPendingPhotoIsSentAndMarkedUploadedInItsOwnCollection() throws Exception {
        // Seeds photo1 to photo3, all with data, in collection QE1001_A.
        for (int order = 1; order <= 3; order++) pending("QE1001_A", order, true);

        // a key with no collection comes first: the collection is still saved under its own key
        new ConcurrentImageUploader(store, new MCEPClientService(env()))
                .uploadAll(null, new String[]{"QE1001_NONE", "QE1001_A"}, "1HGCM82633A004352", null, null, callback);
        // Blocks until onFinish has run for the whole batch of both keys.
        ServerTestSupport.await(() -> finished != null);

        // All three photos succeeded, so the batch reports true.
        assertTrue(finished);
        assertEquals(3, events.size());
        // The first two may arrive in either order; only photo3 is pinned to the third position.
        assertTrue(events.containsAll(List.of("sent photo1", "sent photo2")));
        assertEquals("the last photo goes last", "sent photo3", events.get(2));
        // The server counts photos under "QE1001", which takes in the three sent from QE1001_A.
        assertEquals(3, server.getPhotoCount("QE1001"));
        // The key with no photos still has no stored collection after the run.
        assertFalse(store.imageCollectionExists("QE1001_NONE"));
        // Reloads the collection from the store and uses each name as the failure message, so a
        // photo left un-uploaded is named.
        for (ImageMetadata metadata : store.getImageCollection("QE1001_A").getImages()) {
            assertTrue(metadata.getName(), metadata.isUploaded());
        }
    }

    @Test
    public void aSecondCallWhileTheFirstIsSendingWaitsForItAndSendsNothingTwice() throws Exception {
        for (int order = 1; order <= 3; order++) pending("QE1001_D", order, true);
        ConcurrentImageUploader uploader = new ConcurrentImageUploader(store, new MCEPClientService(env()));
        // Starts the first batch and does not wait, so the second call below overlaps it.
        uploader.uploadAll("QE1001_D", "", callback);
        // A one-slot array lets the anonymous callback record its result; null means the second
        // call has not finished.
        Boolean[] second = new Boolean[1];
        uploader.uploadAll("QE1001_D", "", new OnUploadPendingImagesCallback() {
            @Override
            public void onSuccess(ImageMetadata metadata, int pending) {
                // The second call is expected to report success with null metadata, which is
                // recorded as "nothing".
                events.add("second sent " + (metadata != null ? metadata.getName() : "nothing"));
            }

            @Override
            public void onFailure(ImageMetadata metadata, String message, int pending) {
            }

            @Override
            public void onFinish(boolean allImagesUploaded) {
                second[0] = allImagesUploaded;
            }
        });
        // Both batches must finish before any check runs.
        ServerTestSupport.await(() -> finished != null && second[0] != null);

        assertTrue(finished);
        assertTrue(second[0]);
        // The second call's report comes last, after the first call's three photo events.
        assertEquals("second sent nothing", events.get(events.size() - 1));
        // Still three photos on the server, so no photo was sent by both calls.
        assertEquals(3, server.getPhotoCount("QE1001"));
    }

    @Test
    public void aPhotoWithoutDataIsCountedDownAndTheLastPhotoIsStillSent() throws Exception {
        // Seeded out of order, with the data-less photo2 added last, so the order fields and not
        // the seed order decide the sending.
        pending("QE1001_B", 1, true);
        pending("QE1001_B", 3, true);
        pending("QE1001_B", 2, false);

        new ConcurrentImageUploader(store, new MCEPClientService(env())).uploadAll("QE1001_B", "", callback);
        ServerTestSupport.await(() -> finished != null);

        // One failure makes the whole batch report false.
        assertFalse(finished);
        assertTrue(events.contains("failed photo2"));
        // photo3, the highest order, is still sent, and it is sent last despite the failure before
        // it.
        assertEquals("sent photo3", events.get(events.size() - 1));
        // Only the two photos with data reach the server.
        assertEquals(2, server.getPhotoCount("QE1001"));
    }

    @Test
    public void aLastPhotoWithoutDataStillFinishesTheBatchAsFailed() throws Exception {
        // Here the data-less photo is also the last one in upload order.
        pending("QE1001_C", 1, true);
        pending("QE1001_C", 2, false);

        new ConcurrentImageUploader(store, new MCEPClientService(env())).uploadAll("QE1001_C", "", callback);
        ServerTestSupport.await(() -> finished != null);

        // The batch still calls onFinish, and reports false.
        assertFalse(finished);
        assertTrue(events.contains("failed photo2"));
        // The photo that was sent stays marked uploaded even though the batch failed.
        assertTrue(store.getImageCollection("QE1001_C").getImages().get(0).isUploaded());
    }
}
