/*
 * Checks that DataService and KeyValuePersistenceService keep their data across a simulated
 * restart. Services built on a fresh package context must read back what was written through the
 * first context. photo builds EXTERIOR metadata at a given order and change time. savePhoto stores
 * it in the "claim-photos" collection with the given bytes as the full image and their first byte
 * as the thumbnail. The tests also cover a second save at the same order replacing the earlier
 * entry in place, values keeping their Java types, and missing keys giving null.
 */
package com.belremex.sdk.android.services.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.dto.SelectedVehicleInfo;
import com.belremex.sdk.android.services.persistence.KeyValuePersistenceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A new context of the app, as a restarted process would have: nothing shared in memory. */
    private Context restarted() throws Exception {
        // createPackageContext can throw NameNotFoundException, which is why the callers declare
        // throws Exception.
        return app.createPackageContext(app.getPackageName(), 0);
    }

    private static ImageMetadata photo(String collection, int order, long modified) {
        ImageMetadata metadata = new ImageMetadata();
        metadata.setCollectionId(collection);
        metadata.setOrder(order);
        metadata.setType(IMAGE_TYPE.EXTERIOR);
        metadata.setLastModified(modified);
        return metadata;
    }

    private static void savePhoto(DataService store, ImageMetadata metadata, byte[] jpeg) {
        ImageData data = new ImageData();
        data.setId(metadata.getId());
        data.setFullImage(jpeg);
        ImageThumbnail thumbnail = new ImageThumbnail();
        thumbnail.setId(metadata.getId());
        // The thumbnail is one byte, the image's first: {1, 2, 3} gives {1}.
        thumbnail.setThumbnail(new byte[]{jpeg[0]});
        // Always stored in "claim-photos", whatever collection id the metadata carries.
        store.saveImage("claim-photos", metadata, data, thumbnail);
    }

    @Test
    public void whatIsSavedIsFoundAfterTheAppStartsAgain() throws Exception {
        DataService store = DataService.getInstance(app);
        savePhoto(store, photo("claim-photos", 3, 100L), new byte[]{1, 2, 3});
        // The collection key is saved under a name, so the restarted service can look the
        // collection up by it.
        store.getPersistenceService().save("quick.estimate.image.collection", "claim-photos");
        SelectedVehicleInfo vehicle = new SelectedVehicleInfo();
        vehicle.setVin("1M8GDM9AXKP042788");
        ArrayList<SelectedVehicleInfo> vehicles = new ArrayList<>();
        vehicles.add(vehicle);
        // A list of objects is saved; it must come back with SelectedVehicleInfo elements.
        store.getPersistenceService().save("vehicles", vehicles);

        DataService again = DataService.getInstance(restarted());
        String collectionKey = again.getForType("quick.estimate.image.collection", String.class);
        assertEquals("claim-photos", collectionKey);
        ImageMetadata stored = again.getImageCollection(collectionKey).getImages().get(0);
        assertEquals(IMAGE_TYPE.EXTERIOR, stored.getType());
        // The image is found again by the id generated from the key and order 3, which is the same
        // id the metadata holds.
        assertArrayEquals(new byte[]{1, 2, 3}, again.getImageData(ImageMetadata.generateId(collectionKey, 3)).getFullImage());
        assertArrayEquals(new byte[]{1}, again.getImageThumbnail(stored.getId()).getThumbnail());
        List<?> found = again.getPersistenceService().find("vehicles", ArrayList.class);
        // Checking the element class shows that the element type survived the restart.
        assertEquals(SelectedVehicleInfo.class, found.get(0).getClass());
        assertEquals("1M8GDM9AXKP042788", ((SelectedVehicleInfo) found.get(0)).getVin());
    }

    @Test
    public void savingAPhotoAgainReplacesItsMetadata() throws Exception {
        DataService store = DataService.getInstance(app);
        savePhoto(store, photo("claim-photos", 1, 100L), new byte[]{1});
        savePhoto(store, photo("claim-photos", 2, 100L), new byte[]{2});
        // Same order 1 with a later time, so this save replaces the first entry rather than adding
        // a third.
        savePhoto(store, photo("claim-photos", 1, 200L), new byte[]{3});

        ImageCollection collection = store.getImageCollection("claim-photos");
        assertEquals(2, collection.getImages().size());
        // in its place
        assertEquals(200L, collection.getImages().get(0).getLastModified());
        // The full image was replaced too, and now holds {3}.
        assertArrayEquals(new byte[]{3}, store.getImageData(ImageMetadata.generateId("claim-photos", 1)).getFullImage());
    }

    @Test
    public void valuesKeepTheirTypesAndMissingKeysGiveNull() throws Exception {
        KeyValuePersistenceService kv = new KeyValuePersistenceService(app, "types");
        Map<String, Object> map = new HashMap<>();
        // A Long and an Integer in one map. assertEquals on the read values fails if either comes
        // back as the other type.
        map.put("odometer", 42000L);
        map.put("poi", 7);
        kv.save("map", map);
        kv.save("flag", Boolean.TRUE);
        // A value beyond int range, read back as a Long.
        kv.save("date", 1700000000000L);

        KeyValuePersistenceService reopened = new KeyValuePersistenceService(restarted(), "types");
        Map<?, ?> found = reopened.find("map", HashMap.class);
        assertEquals(42000L, found.get("odometer"));
        assertEquals(7, found.get("poi"));
        assertEquals(Boolean.TRUE, reopened.find("flag", Boolean.class));
        assertEquals(Long.valueOf(1700000000000L), reopened.find("date", Long.class));

        // A key never saved gives null rather than an exception.
        assertNull(reopened.find("absent", String.class));
        // exists(null) answers false instead of throwing.
        assertFalse(reopened.exists(null));
        reopened.delete("flag");
        assertFalse(reopened.exists("flag"));
        // Each name is a separate store: "other" does not see the map saved under "types".
        assertTrue(new KeyValuePersistenceService(app, "other").find("map", HashMap.class) == null);
    }
}
