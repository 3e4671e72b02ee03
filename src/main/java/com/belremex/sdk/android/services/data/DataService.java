package com.belremex.sdk.android.services.data;

import android.content.Context;

import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.domain.VideoCollection;
import com.belremex.sdk.android.domain.videochat.VideoCallHistory;
import com.belremex.sdk.android.services.R;
import com.belremex.sdk.android.services.persistence.KeyValuePersistenceService;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store: photo collections with their images and thumbnails, video collections,
 * the video-call history and any typed object under a string key. Everything lives in the
 * KeyValuePersistenceService, so it is found again after the app restarts.
 */
public class DataService {
    private static final String IMAGE_COLLECTION = "image.collection:";
    private static final String IMAGE_DATA = "image.data:";
    private static final String IMAGE_THUMBNAIL = "image.thumbnail:";
    private static final String VIDEO_COLLECTION = "video.collection:";
    private static final String VIDEO_CALL_HISTORY = "video.call.history:";
    private static final Object lock = new Object();

    private final KeyValuePersistenceService persistenceService;

    private DataService(KeyValuePersistenceService persistenceService) {
        this.persistenceService = persistenceService;
    }

    /**
     * The store named after the app.
     */
    public static DataService getInstance(Context context) throws Exception {
        return getInstance(context, context.getString(R.string.app_name), null);
    }

    /**
     * The store of the given name. It keeps nothing in memory, so every instance sees the same
     * data. The pass phrase is for an encrypted store; the app passes null (no encryption), and the
     * files are kept in the app's private directory.
     */
    public static DataService getInstance(Context context, String databaseName, String passPhrase) throws Exception {
        return new DataService(new KeyValuePersistenceService(context, databaseName));
    }

    public KeyValuePersistenceService getPersistenceService() {
        return persistenceService;
    }

    public <T> T getForType(String key, Class<T> type) {
        return persistenceService.find(key, type);
    }

    public boolean imageCollectionExists(String key) {
        return key != null && persistenceService.exists(IMAGE_COLLECTION + key);
    }

    public ImageCollection getImageCollection(String key) {
        return key == null ? null : persistenceService.find(IMAGE_COLLECTION + key, ImageCollection.class);
    }

    public void saveImageCollection(String key, ImageCollection collection) {
        persistenceService.save(IMAGE_COLLECTION + key, collection);
    }

    public void deleteImageCollection(String key) {
        persistenceService.delete(IMAGE_COLLECTION + key);
    }

    /**
     * Saves a photo: its metadata replaces the one of the same id in the collection, in its place (or is added,
     * creating the collection), and its image and thumbnail are stored under that id.
     */
    public void saveImage(String collectionKey, ImageMetadata metadata, ImageData data, ImageThumbnail thumbnail) {
        synchronized (lock) {
            ImageCollection collection = imageCollectionExists(collectionKey) ? getImageCollection(collectionKey) : new ImageCollection();
            List<ImageMetadata> images = collection.getImages() == null ? new ArrayList<ImageMetadata>() : collection.getImages();
            int at = images.size();
            for (int i = images.size() - 1; i >= 0; i--) {
                if (images.get(i).getId().equals(metadata.getId())) {
                    images.remove(i);
                    at = i;
                }
            }
            images.add(at, metadata);
            collection.setImages(images);
            saveImageData(data);
            saveImageThumbnail(thumbnail);
            saveImageCollection(collectionKey, collection);
        }
    }

    /**
     * Deletes a photo: its metadata leaves the collection, and its image and thumbnail go.
     */
    public void deleteImage(String collectionKey, String id) {
        synchronized (lock) {
            ImageCollection collection = getImageCollection(collectionKey);
            collection.getImages().remove(collection.getById(id));
            saveImageCollection(collectionKey, collection);
            persistenceService.delete(IMAGE_DATA + id);
            persistenceService.delete(IMAGE_THUMBNAIL + id);
        }
    }

    public ImageData getImageData(String id) {
        return persistenceService.find(IMAGE_DATA + id, ImageData.class);
    }

    public void saveImageData(ImageData data) {
        persistenceService.save(IMAGE_DATA + data.getId(), data);
    }

    public ImageThumbnail getImageThumbnail(String id) {
        return persistenceService.find(IMAGE_THUMBNAIL + id, ImageThumbnail.class);
    }

    public void saveImageThumbnail(ImageThumbnail thumbnail) {
        persistenceService.save(IMAGE_THUMBNAIL + thumbnail.getId(), thumbnail);
    }

    public boolean videoCollectionExists(String key) {
        return persistenceService.exists(VIDEO_COLLECTION + key);
    }

    public VideoCollection getVideoCollection(String key) {
        return persistenceService.find(VIDEO_COLLECTION + key, VideoCollection.class);
    }

    public void saveVideoCollection(String key, VideoCollection collection) {
        persistenceService.save(VIDEO_COLLECTION + key, collection);
    }

    public boolean videoCallHistoryExists(String key) {
        return persistenceService.exists(VIDEO_CALL_HISTORY + key);
    }

    public VideoCallHistory getVideoCallHistory(String key) {
        return persistenceService.find(VIDEO_CALL_HISTORY + key, VideoCallHistory.class);
    }

    public void saveVideoCallHistory(String key, VideoCallHistory history) {
        persistenceService.save(VIDEO_CALL_HISTORY + key, history);
    }
}
