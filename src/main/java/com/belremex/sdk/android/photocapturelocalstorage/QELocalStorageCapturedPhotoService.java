/*
 * Implements CapturedPhotoService over local storage. upload hands the claim's photo collection
 * key, together with QvDataUtil.COLLECTION_KEYS, to ConcurrentImageUploader and relays its
 * callbacks after turning each ImageMetadata into a CapturedPhotoInfo. uploadVideos reads the
 * collection stored under VIDEO_COLLECTION_KEY, picks the entries with a path that were never
 * uploaded, and sends them through the same MCEPClientService, each upload starting only from the
 * previous success. A success stamps the video's stored entry with one shared timestamp and saves
 * the collection; a failure ends the chain. The DataService and MCEPClientService are obtained in
 * the constructor and serve both paths.
 */
package com.belremex.sdk.android.photocapturelocalstorage;

import android.content.Context;

import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.VideoCollection;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.legacy.CapturedPhotoService;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.services.rest.request.FileUpload;
import com.belremex.sdk.android.uiquickvaluation.util.QvDataUtil;
import com.belremex.sdk.android.upload.ConcurrentImageUploader;
import com.belremex.sdk.android.upload.MCEPClientService;
import com.belremex.sdk.android.upload.OnUploadPendingImagesCallback;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads the photos of one local-storage image collection with the quick-valuation sections' (through the concurrent uploader) and
 * the recorded videos of the store's video collection, one after the other, to the MCEP service.
 */
public class QELocalStorageCapturedPhotoService implements CapturedPhotoService {

    /** The key the capture screens keep recorded videos under. */
    public static final String VIDEO_COLLECTION_KEY = "video_collection_key";

    private final DataService dataService;
    private final MCEPClientService mcepClientService;
    /**
     * Photo collection placed first in the key list that upload passes on; the video path does not
     * use it.
     */
    private final String collectionKey;

    /**
     * Both collaborators are obtained here, so an exception from DataService.getInstance or
     * ENVFactory propagates out of getInstance and no service is created.
     */
    private QELocalStorageCapturedPhotoService(Context context, String collectionKey) throws Exception {
        this.dataService = DataService.getInstance(context);
        this.mcepClientService = new MCEPClientService(ENVFactory.getInstance(context).getSHARED_ENV());
        this.collectionKey = collectionKey;
    }

    /**
     * Builds a fresh service on every call rather than caching one, so each caller gets its own
     * MCEPClientService.
     */
    public static QELocalStorageCapturedPhotoService getInstance(Context context, String estimateKey, String collectionKey) throws Exception {
        return new QELocalStorageCapturedPhotoService(context, collectionKey);
    }

    @Override
    public void upload(String vin, final OnUploadCallback callback) {
        // A quick-valuation claim's condition and additional photos go with the claim's, under one upload time
        // (the summary lists those whose upload times hold the submission's); keys with no collection are skipped.
        String[] keys = new String[QvDataUtil.COLLECTION_KEYS.length + 1];
        // Claim collection first, then every quick-valuation key; with two shared keys k0 and k1,
        // for example, the array is [collectionKey, k0, k1], three entries long.
        keys[0] = collectionKey;
        System.arraycopy(QvDataUtil.COLLECTION_KEYS, 0, keys, 1, QvDataUtil.COLLECTION_KEYS.length);
        // A new uploader is made per call; results arrive only through the callback below, which
        // wraps the caller's callback.
        new ConcurrentImageUploader(dataService, mcepClientService).uploadAll(null, keys, vin, null, null, new OnUploadPendingImagesCallback() {
            @Override
            public void onSuccess(ImageMetadata metadata, int pending) {
                // Converts before relaying so callers see CapturedPhotoInfo; a null metadata is
                // passed on as null.
                callback.onSuccess(toInfo(metadata), pending);
            }

            @Override
            public void onFailure(ImageMetadata metadata, String message, int pending) {
                callback.onFailure(toInfo(metadata), message, pending);
            }

            @Override
            public void onFinish(boolean allImagesUploaded) {
                // The flag is relayed unchanged; this is the only completion signal on the photo
                // path.
                callback.onFinish(allImagesUploaded);
            }
        });
    }

    /**
     * Copies nine fields one by one; a field added to ImageMetadata is not carried over unless a
     * line is added here.
     */
    private static CapturedPhotoInfo toInfo(ImageMetadata metadata) {
        if (metadata == null) {
            return null;
        }
        CapturedPhotoInfo info = new CapturedPhotoInfo();
        info.setId(metadata.getId());
        info.setOrder(metadata.getOrder());
        info.setName(metadata.getName());
        info.setDescription(metadata.getDescription());
        info.setAngle(metadata.getAngle());
        info.setType(metadata.getType());
        info.setLastModified(metadata.getLastModified());
        info.setLastUploaded(metadata.getLastUploaded());
        info.setUploaded(metadata.isUploaded());
        return info;
    }

    @Override
    public void uploadVideos(Long lastImageUploadTimestamp, OnUploadProgressCallback callback) {
        List<VideoItem> pending = new ArrayList<>();
        // If the collection is absent, pending stays empty and the caller still gets a completion
        // call.
        if (dataService.videoCollectionExists(VIDEO_COLLECTION_KEY)) {
            for (VideoItem video : dataService.getVideoCollection(VIDEO_COLLECTION_KEY).getVideos()) {
                // Selects videos that have a file path and a lastUploaded of 0, i.e. never stamped
                // by markUploaded; a video whose upload failed earlier keeps 0 and is picked
                // again.
                if (video.getVideoPath() != null && video.getLastUploaded() == 0) {
                    pending.add(video);
                }
            }
        }
        // onSuccess with 0 remaining is how both this branch and the last video of a chain signal
        // completion, since this path never calls onFinish. A photo upload time of 1700, for
        // example, stamps every video with 1700.
        if (pending.isEmpty()) {
            // Nothing to send: the upload is done, as with photos.
            callback.onSuccess(null, 0);
        } else {
            // videos sent without photos share one time of their own
            uploadNext(pending, lastImageUploadTimestamp != null && lastImageUploadTimestamp != 0
                    ? lastImageUploadTimestamp : System.currentTimeMillis(), callback);
        }
    }

    /**
     * Sends the head of pending and recurses from the success callback, so uploads run strictly in
     * order and never overlap; the list is shared by the whole chain and shrinks by one per step.
     */
    private void uploadNext(final List<VideoItem> pending, final long timestamp, final OnUploadProgressCallback callback) {
        // Reached after the last success, when the recursive call finds nothing left.
        if (pending.isEmpty()) {
            return;
        }
        // Removed before sending, so pending.size() now counts the videos still waiting after this
        // one: with three queued, the successes report 2, then 1, then 0.
        final VideoItem video = pending.remove(0);
        final File file = new File(video.getVideoPath());
        Map<String, String> form = new HashMap<>();
        // Form fields sent beside the file: the title and the duration rendered as decimal text.
        form.put("title", video.getTitle());
        form.put("videoDuration", String.valueOf(video.getVideoDuration()));
        try {
            // Always declared as video/mp4 under the part name "file", whatever the file's
            // extension.
            mcepClientService.uploadVideo(form, new FileUpload[]{new FileUpload("file", file.getName(), file, "video/mp4")},
                    new BaseCCCAPIRequestCallback<Void>() {
                        @Override
                        public TypeReference<Void> getSuccessTypeReference() {
                            // The success body is typed Void, so no response content reaches
                            // onSuccess.
                            return new TypeReference<Void>() {};
                        }

                        @Override
                        public void onSuccess(Void result) {
                            // Stamped in the store before the caller hears of success, so a caller
                            // reading the collection in onSuccess already sees the timestamp.
                            markUploaded(video, timestamp);
                            // Progress is reported once, as complete, after the upload ends;
                            // File.length gives 0 if the file is gone by then.
                            callback.onProgress(video, file.length(), file.length());
                            callback.onSuccess(video, pending.size());
                            uploadNext(pending, timestamp, callback);
                        }

                        @Override
                        public void onFailure(RESTErrorResponse errorResponse, int statusCode, Throwable t) {
                            // Reports the failed video plus those still queued, for example 2 when
                            // one remains; the chain stops here, so later videos wait for the next
                            // uploadVideos call. The message is the first error's detail when
                            // present, else String.valueOf(t), which is "null" for a null
                            // throwable.
                            callback.onFailure(video, errorResponse != null && errorResponse.firstErrorIsNotNull()
                                    ? errorResponse.getFirstError().getDetail() : String.valueOf(t), pending.size() + 1);
                        }
                    });
        } catch (Exception e) {
            // A synchronous throw from uploadVideo is reported the same way and also ends the
            // chain.
            callback.onFailure(video, e.getMessage(), pending.size() + 1);
        }
    }

    /**
     * Reads the stored collection anew rather than changing the pending item, stamps every entry
     * whose path equals the uploaded one, both as lastUploaded and in its upload time list, and
     * saves the whole collection back.
     */
    private void markUploaded(VideoItem uploaded, long timestamp) {
        VideoCollection collection = dataService.getVideoCollection(VIDEO_COLLECTION_KEY);
        for (VideoItem video : collection.getVideos()) {
            if (video.getVideoPath() != null && video.getVideoPath().equals(uploaded.getVideoPath())) {
                video.setLastUploaded(timestamp);
                video.addUploadTimeStamp(timestamp);
            }
        }
        // Writes the collection back under the same key so later reads see the new timestamps.
        dataService.saveVideoCollection(VIDEO_COLLECTION_KEY, collection);
    }
}
