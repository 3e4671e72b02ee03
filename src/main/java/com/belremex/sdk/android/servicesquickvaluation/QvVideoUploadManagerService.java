/*
 * Uploads every video of a stored collection that is not yet marked uploaded, one after another,
 * and saves the collection when the run stops. uploadPendingVideos reads the collection from
 * DataService while holding a lock for its key, keeps the videos whose isUploaded is false, and
 * then walks them with one iterator. Each upload's success callback stamps the video, reports it
 * with the remaining count and calls complete() again to start the next upload. An exhausted
 * iterator, a null entry, an upload failure or a thrown error all go through finish(), which
 * writes the collection back only if some upload succeeded since the last save. Failure text comes
 * from the asMessage and videoFailureAsMessage helpers as JSON from a MessageFormat, with a
 * plain-text fallback.
 */
package com.belremex.sdk.android.servicesquickvaluation;

import android.content.Context;

import com.belremex.sdk.android.common.callback.OnComplete;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.VideoCollection;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.domain.salvor.VideoUploadParams;
import com.belremex.sdk.android.domain.salvor.VideoUploadParamsBuilder;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Each instance owns one SalvorAssignmentClient, which is built from the shared ENV of the given
 * Context, along with its own UTC formatter and JSON mapper, while the lock map is shared by all
 * instances.
 */
public class QvVideoUploadManagerService {

    private static final String TAG = "VideoUploadManagerServi";

    private final DataService dataService;
    private final SalvorAssignmentClient salvorAssignmentClient;
    /**
     * Turns epoch milliseconds into ISO-8601 text with a literal Z. The constructor sets the zone
     * to UTC so that the Z holds, e.g. 0 ms formats as 1970-01-01T00:00:00Z.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    protected SDKLogger log = SDKLoggerFactory.getLogger();
    /**
     * Serializes MessageFormat objects into the failure strings that are passed to callbacks.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * The environment that ENVFactory returns for this context decides which endpoint set the
     * client resolves in its constructor.
     */
    public QvVideoUploadManagerService(DataService dataService, Context context) {
        this.dataService = dataService;
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        salvorAssignmentClient = new SalvorAssignmentClient(ENVFactory.getInstance(context).getSHARED_ENV());
    }

    /**
     * Returns the single monitor object for a collection key, creating it on first request. The
     * second lookup inside synchronized(map) stops two threads that both saw null from installing
     * different objects for the same key. Entries are never removed, so a key keeps its lock for
     * the life of the class.
     */
    private static Object getLock(String videoCollectionKey) {
        final HashMap<String, Object> map = locks;
        Object result = map.get(videoCollectionKey);
        if (result == null) {
            synchronized (map) {
                result = map.get(videoCollectionKey);
                if (result == null) {
                    result = new Object();
                    map.put(videoCollectionKey, result);
                }
            }
        }
        return result;
    }

    /**
     * Static, so every service instance locks on the same object for a given collection key.
     */
    private static final HashMap<String, Object> locks = new HashMap<String, Object>();

    /**
     * Uses whatever collection key RunTimeVariableProvider holds at the moment of the call.
     */
    public void uploadPendingVideos(String claimRefId, String companyCode, QvOnUploadPendingVideosCallback callback) {
        uploadPendingVideos(RunTimeVariableProvider.getVideoCollectionKey(), claimRefId, companyCode, callback);
    }

    /**
     * Uploads any videos in the videoCollection that have not yet been successfully uploaded.
     *
     * @param videoCollectionKey The storage bin from which to extract the existing videos from.
     * @param claimRefId         The refId of the claim being associated to the videos.
     * @param companyCode        The companyCode in which the claim belongs to.
     * @param callback           QvOnUploadPendingVideosCallback.
     */
    public void uploadPendingVideos(final String videoCollectionKey, final String claimRefId, String companyCode, QvOnUploadPendingVideosCallback callback) {
        // Passing null as lastModified stamps each uploaded video with the current time instead.
        uploadPendingVideos(videoCollectionKey, claimRefId, companyCode, null, callback);
    }

    /**
     * The synchronized block covers reading and filtering the collection and starting the upload
     * chain. When the collection does not exist, or nothing in it is pending, the callback is told
     * success with a null video and a count of 0.
     */
    public void uploadPendingVideos(final String videoCollectionKey, final String claimRefId, String companyCode, Long lastModified, QvOnUploadPendingVideosCallback callback) {
        synchronized (getLock(videoCollectionKey)) {
            // Timestamp recorded on each uploaded video; defaults to the current time.
            final Long finalTimeStamp = lastModified == null ? System.currentTimeMillis() : lastModified;

            log.d(TAG, "uploadPendingVideos: uploading for video collection " + videoCollectionKey);
            // If the videoCollection does not exist then return success.
            if (!dataService.videoCollectionExists(videoCollectionKey)) {
                if (callback != null) {
                    callback.onSuccess(null, 0);
                }
                return;
            }

            // Retrieve the videoCollection from the configured data store.
            final VideoCollection videoCollection = dataService.getVideoCollection(videoCollectionKey);
            // Returns here without calling the callback, unlike the missing-collection case above.
            if (videoCollection == null || videoCollection.getVideos() == null) {
                return;
            }

            // Copies only the videos with isUploaded false, so items already uploaded are neither
            // sent again nor counted in pending.
            final List<VideoItem> videos = new ArrayList<>();
            for (VideoItem video : videoCollection.getVideos()) {
                if (!video.isUploaded()) {
                    videos.add(video);
                }
            }

            if (videos.size() > 0) {

                // This anonymous callback is invoked directly through the onSuccess() call at its
                // end, which starts the chain. It holds the countdown and the dirty flag that
                // every upload of this call shares.
                new OnCCCAPIActionCallback() {

                    // Counts the videos not yet started. It drops by one as each video is taken,
                    // before its upload, so with 3 pending the first success reports 2, the second
                    // reports 1 and the last reports 0, while a failure on the second video
                    // reports 1.
                    int pending = videos.size();

                    @Override
                    public void onFailure(final RESTErrorResponse restErrorResponse, final int statusCode, final Throwable error) {
                        finish();
                        if (callback != null) {
                            callback.onFailure(null, asMessage(restErrorResponse, statusCode, error, null), pending);
                        }
                    }

                    // Set after each successful upload and cleared by finish(), so the collection
                    // is saved once per batch of changes and not at all if no upload succeeded.
                    boolean hasPendingStateChanges = false;

                    private void finish() {
                        if (hasPendingStateChanges) {
                            hasPendingStateChanges = false;
                            log.d(TAG, "finish: saving video collection after upload"); // Finished iterating through the collection, time to save it.
                            // Writes back the same VideoCollection object whose VideoItems the
                            // success callbacks changed in place.
                            dataService.saveVideoCollection(videoCollectionKey, videoCollection);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // One iterator shared by every step of the chain; each complete() call
                        // advances it by one video.
                        final Iterator<VideoItem> it = videos.listIterator();

                        OnComplete complete = new OnComplete() {
                            // Lets the inner upload callback call back into this OnComplete,
                            // because this inside that callback refers to the callback itself.
                            OnComplete ref = this;

                            @Override
                            public void complete() {
                                // Any exception thrown while building the params or starting the
                                // upload, including one from uploadVideo, ends the chain through
                                // the catch below.
                                try {
                                    if (!it.hasNext()) {
                                        // Finished iterating through the collection, time to save it.
                                        finish();
                                        return;
                                    }

                                    final VideoItem video = it.next();
                                    // A null entry counts as the end of the list, so videos after
                                    // it are not uploaded in this call.
                                    if (video == null) {
                                        // Finished iterating through the collection, time to save it.
                                        finish();
                                        return;
                                    }
                                    pending--;

                                    // Construct the video metadata so it can be uploaded along with the video.
                                    final VideoUploadParams videoUploadParams = new VideoUploadParamsBuilder()
                                            .setName(video.getTitle())
                                            .setLabel(video.getTitle())
                                            .setCreatedDate(sdf.format(new Date(video.getLastModified())))
                                            .setVideocapturedtimestamp(sdf.format(new Date(video.getLastModified())))
                                            .setBitrateUnit(video.getVideoBitRateUnit())
                                            .setBitrate(video.getVideoBitRate())
                                            .setLatitiude(video.getLatitude())
                                            .setLongitude(video.getLongitude())
                                            .setType("damagevideo")
                                            .setSize((int) video.getVideoSize())
                                            .setDuration((int) video.getVideoDuration())
                                            .setAdditionaldescription("")
                                            .setResolution(video.getVideoResolution())
                                            .createVideoUploadParams();

                                    // Only wraps the stored path; the file's existence is not
                                    // checked before the upload.
                                    final File videoFile = new File(video.getVideoPath());

                                    // The success path of this callback continues the chain, while
                                    // its failure path stops it and leaves the later videos for a
                                    // later call.
                                    salvorAssignmentClient.uploadVideo(videoFile, claimRefId, companyCode, videoUploadParams, new BaseCCCAPIRequestCallback<Void>() {

                                        @Override
                                        public TypeReference<Void> getSuccessTypeReference() {
                                            return new TypeReference<Void>() {
                                            };
                                        }

                                        @Override
                                        public void onSuccess(final Void response) {
                                            // Set the upload status of the video.
                                            video.setLastUploaded(finalTimeStamp);
                                            video.addUploadTimeStamp(finalTimeStamp);

                                            hasPendingStateChanges = true;

                                            if (callback != null) {
                                                callback.onSuccess(video, pending);
                                            }
                                            // Starts the next video only after this one succeeds,
                                            // so uploads run strictly one after another.
                                            ref.complete();
                                        }

                                        @Override
                                        public void onFailure(RESTErrorResponse restErrorResponse, int statusCode, Throwable error) {
                                            // Saves the marks left by earlier successes before
                                            // reporting. No complete() call follows, so the
                                            // remaining videos stay unuploaded.
                                            finish();
                                            if (callback != null) {
                                                callback.onFailure(video, videoFailureAsMessage(restErrorResponse, statusCode, error, video), pending);
                                            }
                                        }
                                    });
                                } catch (Throwable t) {
                                    finish();
                                    if (callback != null) {
                                        // Reports a null video together with a message built from
                                        // the throwable, where the status code is 0.
                                        callback.onFailure(null, asMessage(t), pending);
                                    }
                                }
                            }

                        };
                        complete.complete();
                    }
                }.onSuccess();

            } else {
                if (callback != null) {
                    callback.onSuccess(null, 0);
                }
            }

        }
    }

    /**
     * Builds failure text for an exception that has no HTTP response: status code 0 and the
     * default message text.
     */
    private String asMessage(Throwable t) {
        return asMessage(null, null, 0, t, null);
    }

    /**
     * The summary becomes the message text as given, with no response and no exception.
     */
    private String asMessage(String summary, ImageMetadata imageMetadata) {
        return asMessage(summary, null, 0, null, imageMetadata);
    }

    private String asMessage(RESTErrorResponse response, int statusCode, Throwable t, ImageMetadata imageMetadata) {
        return asMessage(null, response, statusCode, t, imageMetadata);
    }

    /**
     * The message text is chosen in this order: summary, then "Error uploading" plus the image
     * name, then "Upload error". The exception becomes its simple class name, a colon and its
     * message, e.g. an IOException with message timeout gives "IOException: timeout". It is null
     * when there is no exception.
     */
    private String asMessage(String summary, RESTErrorResponse response, int statusCode, Throwable t, ImageMetadata imageMetadata) {
        MessageFormat result = new MessageFormat();
        if (summary != null) {
            result.setMessage(summary);
        } else if (imageMetadata != null) {
            result.setMessage("Error uploading " + imageMetadata.getName());
        } else {
            result.setMessage("Upload error");
        }

        result.setException(t != null ? t.getClass().getSimpleName() + ": " + t.getMessage() : null);
        result.setStatusCode(statusCode);
        result.setSource(response);

        try {
            // Jackson writes MessageFormat's getters as JSON properties, with source nested as the
            // serialized RESTErrorResponse.
            return mapper.writeValueAsString(result);
        } catch (JsonProcessingException e) {
            // If JSON writing fails, the same data is joined as plain text with " / " separators,
            // and the response appears through its toString().
            StringBuilder sb = new StringBuilder();
            sb.append((summary == null) ? ((imageMetadata != null) ? ("Error uploading " + imageMetadata.getName()) : "Upload error") : summary);
            sb.append(" / Status Code=");
            sb.append(statusCode);
            sb.append(" / Response= ");
            sb.append(response);
            sb.append(" / Exception= ");
            sb.append((t != null) ? (t.getClass().getSimpleName() + ": " + t.getMessage()) : "");

            return sb.toString();
        }
    }

    /**
     * Names the failing video by its title; this is the form used for per-video upload failures.
     */
    private String videoFailureAsMessage(RESTErrorResponse response, int statusCode, Throwable t, VideoItem videoItem) {
        return videoFailureAsMessage(null, response, statusCode, t, videoItem);
    }

    /**
     * Same rules as the five-argument asMessage, except that the fallback message uses the
     * VideoItem title instead of image metadata.
     */
    private String videoFailureAsMessage(String summary, RESTErrorResponse response, int statusCode, Throwable t, VideoItem videoItem) {
        MessageFormat result = new MessageFormat();
        if (summary != null) {
            result.setMessage(summary);
        } else if (videoItem != null) {
            result.setMessage("Error uploading " + videoItem.getTitle());
        } else {
            result.setMessage("Upload error");
        }

        result.setException(t != null ? t.getClass().getSimpleName() + ": " + t.getMessage() : null);
        result.setStatusCode(statusCode);
        result.setSource(response);

        try {
            return mapper.writeValueAsString(result);
        } catch (JsonProcessingException e) {
            StringBuilder sb = new StringBuilder();
            sb.append((summary == null) ? ((videoItem != null) ? ("Error uploading " + videoItem.getTitle()) : "Upload error") : summary);
            sb.append(" / Status Code=");
            sb.append(statusCode);
            sb.append(" / Response= ");
            sb.append(response);
            sb.append(" / Exception= ");
            sb.append((t != null) ? (t.getClass().getSimpleName() + ": " + t.getMessage()) : "");

            return sb.toString();
        }
    }

    /**
     * Bean that Jackson turns into the failure string; its getters define the JSON keys message,
     * statusCode, exception and source.
     */
    public static class MessageFormat {
        private String message;
        private String exception;
        private RESTErrorResponse source;
        private int statusCode;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public String getException() {
            return exception;
        }

        public void setException(String exception) {
            this.exception = exception;
        }

        public RESTErrorResponse getSource() {
            return source;
        }

        public void setSource(RESTErrorResponse source) {
            this.source = source;
        }
    }

}
