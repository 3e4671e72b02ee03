/*
 * Builds the review's photo grid from the claim's stored image collection and sends each tap to
 * the photo retake screen. onCreateView gets the DataService and picks the retake-mode adapter
 * when the host reports retake mode. It fills the adapter through getData, which turns each stored
 * image's thumbnail and metadata into an ImageItem. retake puts the tapped item in AppState and
 * launches LocalStorageRetakePhotoActivity under REQUEST_RETAKE. onActivityResult then reloads the
 * adapter from the store, so the changes made there show once that screen returns.
 */
package com.belremex.qebase.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.belremex.qebase.R;
import com.belremex.qebase.activity.LocalStorageRetakePhotoActivity;
import com.belremex.qebase.adapter.RetakeIssuePhotoGridAdapter;
import com.belremex.qebase.adapter.ReviewPhotosGridViewAdapter;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.common.legacy.ImageItem;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.photocapturelocalstorage.QELocalStorageRetakePhotoLandscapeActivity;
import com.belremex.sdk.android.services.data.DataService;

import java.util.ArrayList;
import java.util.List;

/**
 * The review's grid of the captured photos, with the tile that adds an additional photo (in the review's retake mode,
 * without it). Tapping a photo retakes it, tapping the add tile takes an additional one; the grid reloads on return.
 */
public class ReviewPhotosActivityFragment extends Fragment {

    /**
     * Lets onActivityResult tell a return from the retake screen apart from other results.
     */
    private static final int REQUEST_RETAKE = 31;
    private DataService dataService;
    /**
     * Holds either adapter, since RetakeIssuePhotoGridAdapter is assignable to
     * ReviewPhotosGridViewAdapter.
     */
    private ReviewPhotosGridViewAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review_photos_grid, container, false);
        try {
            // Must succeed before the adapters are built, because getData and both adapters use
            // dataService.
            dataService = DataService.getInstance(view.getContext());
        } catch (Exception e) {
            MessageHelper.showPopupErrorAndThrow(view.getContext(), e);
        }
        // Retake mode is asked of the host activity, which must implement
        // ReviewVideosActivityFragment.IsRetaking; any other host gets the normal grid.
        if (getActivity() instanceof ReviewVideosActivityFragment.IsRetaking
                && ((ReviewVideosActivityFragment.IsRetaking) getActivity()).retakeMode()) {
            // retake mode: the photos to pick from, each retaken one marked until it is sent; no add tile
            adapter = new RetakeIssuePhotoGridAdapter(dataService, getActivity(), R.layout.review_photo_comment_image_view_item,
                    getData(getFragmentTag()), false);
        } else {
            adapter = new ReviewPhotosGridViewAdapter(dataService, getActivity(), R.layout.review_photo_image_view_item,
                    getData(getFragmentTag()), true);
        }
        // Set after the branch, so it applies to whichever adapter was chosen.
        adapter.setReviewing(true);
        GridView grid = (GridView) view.findViewById(R.id.review_photos_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Every tap goes to retake, the add tile included; retake tells the two apart by
                // isAddNewImage.
                retake((ImageItem) adapter.getItem(position));
            }
        });
        return view;
    }

    /**
     * For a stored photo, the CapturedPhotoInfo is filled from the metadata held in the image
     * collection under the item's id, not from the grid item. For the add tile no INTENT_DATA
     * extra is put, so the screen starts without photo details.
     */
    private void retake(ImageItem item) {
        AppState.imageItemContext = item;
        Intent intent = new Intent(getActivity(), LocalStorageRetakePhotoActivity.class);
        if (!item.isAddNewImage()) {
            CapturedPhotoInfo info = new CapturedPhotoInfo();
            ImageMetadata metadata = dataService.getImageCollection(collectionKey()).getById(item.getId());
            info.setId(metadata.getId());
            info.setOrder(metadata.getOrder());
            info.setName(metadata.getName());
            info.setDescription(metadata.getDescription());
            info.setAngle(metadata.getAngle());
            info.setType(metadata.getType());
            info.setLastModified(metadata.getLastModified());
            info.setLastUploaded(metadata.getLastUploaded());
            intent.putExtra(QELocalStorageRetakePhotoLandscapeActivity.INTENT_DATA, info);
        }
        startActivityForResult(intent, REQUEST_RETAKE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the result code, so a cancelled retake also rebuilds the grid from the
        // store.
        if (requestCode == REQUEST_RETAKE) {
            adapter.setData(getData(getFragmentTag()));
            adapter.notifyDataSetChanged();
        }
    }

    public ReviewPhotosGridViewAdapter getAdapter() {
        return adapter;
    }

    public String getFragmentTag() {
        return getTag();
    }

    /**
     * Read from the DataService's stored values on each call; getData answers an empty list when
     * it is null.
     */
    private String collectionKey() {
        return dataService.getForType("quick.estimate.image.collection", String.class);
    }

    /** The photos of the claim's collection, in capture order, each with its thumbnail. */
    public ArrayList<ImageItem> getData(String tag) {
        // Example: a collection of three images where one has no stored thumbnail gives two items,
        // in the collection's order.
        ArrayList<ImageItem> results = new ArrayList<>();
        String key = collectionKey();
        if (key == null || !dataService.imageCollectionExists(key)) {
            return results;
        }
        ImageCollection collection = dataService.getImageCollection(key);
        for (ImageMetadata im : collection.getImages()) {
            ImageThumbnail thumb = dataService.getImageThumbnail(im.getId());
            if (thumb == null) {
                continue;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The whole thumbnail byte array is decoded with inMutable set, giving a bitmap whose
            // pixels can be changed.
            options.inMutable = true;
            Bitmap bitmap = BitmapFactory.decodeByteArray(thumb.getThumbnail(), 0, thumb.getThumbnail().length, options);
            ImageItem item = new ImageItem();
            item.setImage(bitmap);
            item.setTitle(im.getDescription());
            item.setSubtitle(im.getAngle());
            item.setId(im.getId());
            item.setOrder(im.getOrder());
            item.setLastUploaded(im.getLastUploaded());
            item.setLastModified(im.getLastModified());
            item.setType(im.getType());
            results.add(item);
        }
        return results;
    }
}
