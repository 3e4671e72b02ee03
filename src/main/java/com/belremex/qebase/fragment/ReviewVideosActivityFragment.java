/*
 * Builds the review's grid of stored damage videos and opens the recorder or the playback screen
 * from it. The videos come from the DataService collection under AppState.VIDEO_COLLECTION_KEY.
 * refresh appends the adapter's add tile while fewer than AppState.MAX_DAMAGE_VIDEOS are stored,
 * and runs after any activity result and after deleteVideo. In retake mode, which the host reports
 * through IsRetaking, the add tile does nothing until AppState.requestedVideo is set.
 */
package com.belremex.qebase.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.belremex.qebase.R;
import com.belremex.qebase.activity.VideoCaptureActivity;
import com.belremex.qebase.adapter.ReviewVideosGridViewAdapter;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.domain.VideoCollection;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uivideocapture.activity.VideoCaptureLandscapeActivity;
import com.belremex.sdk.android.videouploaddata.VIDEO_TYPE;

import java.util.ArrayList;
import java.util.List;

/**
 * The review's grid of recorded damage videos, with the tile that records another. Tapping a video
 * plays it back; the grid reloads when the recorder returns.
 */
public class ReviewVideosActivityFragment extends Fragment {

    /** The host tells whether the review is in retake mode (recording is then offered only for a requested video). */
    public interface IsRetaking {
        boolean retakeMode();
    }

    /**
     * Used for both recording and playback; onActivityResult refreshes without checking it.
     */
    private static final int REQUEST_RECORD = 32;
    private DataService dataService;
    private ReviewVideosGridViewAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review_videos_grid, container, false);
        try {
            dataService = DataService.getInstance(view.getContext());
        } catch (Exception e) {
            MessageHelper.showPopupErrorAndThrow(view.getContext(), e);
        }
        // The first fill uses getVideos alone, so no add tile is appended here; it appears only
        // after a refresh.
        adapter = new ReviewVideosGridViewAdapter(getActivity(), R.layout.review_photo_image_view_item, getVideos(), false);
        GridView grid = (GridView) view.findViewById(R.id.review_videos_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                VideoItem item = (VideoItem) adapter.getItem(position);
                Intent intent;
                // The add tile is recognised by its VIDEO_TYPE, not by its position in the grid.
                if (item.getType() == VIDEO_TYPE.ADD_VIDEO_BUTTON) {
                    // In retake mode a tap on the add tile is ignored unless a video has been
                    // requested; hosts that do not implement IsRetaking always get the recorder.
                    if (getActivity() instanceof IsRetaking && ((IsRetaking) getActivity()).retakeMode()
                            && AppState.requestedVideo == null) {
                        return;
                    }
                    intent = new Intent(getActivity(), VideoCaptureActivity.class);
                } else {
                    intent = new Intent(getActivity(), VideoCaptureLandscapeActivity.class);
                    intent.putExtra(VideoCaptureLandscapeActivity.INTENT_PREVIEW_MODE, true);
                    intent.putExtra(VideoCaptureLandscapeActivity.CAPTURED_VIDEO_INTENT, item);
                }
                startActivityForResult(intent, REQUEST_RECORD);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refresh();
    }

    private List<VideoItem> getVideos() {
        // Answers null both when the collection does not exist and when it is empty, so callers
        // check for null rather than for an empty list.
        if (!dataService.videoCollectionExists(AppState.VIDEO_COLLECTION_KEY)) {
            return null;
        }
        // Copied into a new list, so later changes to it leave the collection's own list
        // untouched.
        List<VideoItem> videos = new ArrayList<>(dataService.getVideoCollection(AppState.VIDEO_COLLECTION_KEY).getVideos());
        return videos.isEmpty() ? null : videos;
    }

    private void refresh() {
        List<VideoItem> videos = getVideos();
        adapter.setVideoItemList(videos);
        // Example: with a limit of 3, two stored videos give three entries with the add tile last,
        // and three give no add tile; an empty collection gives a null list and no tile at all.
        if (videos != null && videos.size() < AppState.MAX_DAMAGE_VIDEOS) {
            adapter.getVideoItemList().add(adapter.getTakeAdditional());
        }
        adapter.notifyDataSetChanged();
    }

    /** Removes a recorded video from the store and the grid. */
    public void deleteVideo(VideoItem video) {
        if (dataService.videoCollectionExists(AppState.VIDEO_COLLECTION_KEY)) {
            VideoCollection collection = dataService.getVideoCollection(AppState.VIDEO_COLLECTION_KEY);
            // Videos are matched by path: each entry whose path equals the deleted video's is
            // dropped, and entries with a null path are always kept.
            List<VideoItem> kept = new ArrayList<>();
            for (VideoItem v : collection.getVideos()) {
                if (v.getVideoPath() == null || !v.getVideoPath().equals(video.getVideoPath())) kept.add(v);
            }
            collection.setVideos(kept);
            dataService.saveVideoCollection(AppState.VIDEO_COLLECTION_KEY, collection);
        }
        // Runs even when no collection exists, so the grid is reloaded either way.
        refresh();
    }
}
