/*
 * Feeds a grid of recorded videos, where each cell shows a frame taken from the video file, or a
 * tinted add-video button stored as PNG bytes, under a "Video N" title. The constructor and
 * setVideoItemList decide whether the add-video item is appended. getCount, getItem and getView
 * all read the videoItemList field, which setVideoItemList and updateVideoList can replace without
 * passing the new list to the ArrayAdapter base. getView reuses a ViewHolder kept in each cell's
 * tag, drops the subtitle view, and shows the overlay for videos uploaded after their last edit
 * unless the adapter is on the summary screen.
 */
package com.belremex.qebase.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.helper.Utility;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.videouploaddata.VIDEO_TYPE;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ReviewVideosGridViewAdapter extends ArrayAdapter
{
    /**
     * The generic object in the dataset that contains the video item to be added along with videos taken by the user.
     */
    VideoItem takeVideoItem;
    Context     context;
    /**
     * Every count, item and view is read from this list. It is the caller's own list unless null
     * was given, and it may end with the add-video item.
     */
    List<VideoItem> videoItemList;
    LayoutInflater inflater;
    int         layoutResourceID;
    /**
     * Set from the constructor's isSummary flag. When true, getView never shows the upload
     * overlay.
     */
    private boolean isOnSummaryScreen = false;

    public ReviewVideosGridViewAdapter(Context context, int layoutResourceId, List<VideoItem> videoItemList, boolean isSummary)
    {
        super(context, layoutResourceId, videoItemList);
        this.context = context;

        // With no list, a new one holding only the add-video item is used, so the grid shows a
        // single button cell.
        if (videoItemList == null)
        {
            this.videoItemList = new ArrayList<>();

            this.videoItemList.add(getTakeAdditional());
        }
        else
        {
            // The add-video item is appended to the caller's own list only when it holds at least
            // one video and fewer than MAX_DAMAGE_VIDEOS, and not on the summary, which lists what
            // was sent. An empty non-null list gets no button here.
            if (videoItemList.size() < AppState.MAX_DAMAGE_VIDEOS && videoItemList.size() > 0 && !isSummary)
            {
                this.videoItemList = videoItemList;
                this.videoItemList.add(getTakeAdditional());
            }
            else
            {
                this.videoItemList = videoItemList;
            }
        }
        inflater = ((Activity) context).getLayoutInflater();
        this.layoutResourceID = layoutResourceId;
        this.isOnSummaryScreen = isSummary;
    }

    /**
     * Gets the list of videos backing the ReviewVideos grid view.
     * @return the backing list of videos
     */
    public List<VideoItem> getVideoItemList()
    {
        return this.videoItemList;
    }

    /**
     * Sets the list of videos backing the ReviewVideos grid view.
     * @param videoItemList the new backing list; null or empty gets the add video item
     */
    public void setVideoItemList(List<VideoItem> videoItemList)
    {
        this.videoItemList = videoItemList;

        if (videoItemList ==  null)
        {
            this.videoItemList = new ArrayList<>();
        }

        // A null or empty list ends up holding just the add-video item. A non-empty list is used
        // as given, so the button is not appended here even when fewer than MAX_DAMAGE_VIDEOS
        // videos are present.
        if (this.videoItemList.size() < 1)
        {
            this.videoItemList.add(getTakeAdditional());
        }
    }

    @Override
    public int getCount()
    {
        if(videoItemList == null)
            return 0;
        // The count includes the add-video item whenever it sits in the list.
        return videoItemList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return videoItemList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids follow positions, not items, so an item's id changes when entries before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View itemSelect, ViewGroup parent)
    {
        ViewHolder viewHolder;
        VideoItem videoItem = null;

        if(position < videoItemList.size())
        {
            videoItem = videoItemList.get(position);
            // Titles are rewritten from the position on every bind. With two videos and the
            // button, the cells read Video 1, Video 2 and Video 3, which replaces the title
            // getTakeAdditional set on the button.
            videoItem.setTitle("Video " + (position + 1));
        }

        // A fresh cell is inflated and its views are looked up once. The holder is attached by
        // setTag further down, so a recycled cell can return it.
        if(itemSelect == null)
        {
            itemSelect = inflater.inflate(layoutResourceID, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.image = (ImageView) itemSelect.findViewById(R.id.review_photo_item);
            viewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            viewHolder.title = (TextView) itemSelect.findViewById(R.id.review_photo_item_title);
            viewHolder.subtitle = (TextView) itemSelect.findViewById(R.id.review_photo_item_subtitle);
            viewHolder.overlay = itemSelect.findViewById(R.id.review_photo_overlay);
            viewHolder.borderOverlay = itemSelect.findViewById(R.id.review_photo_border_overlay);
        }
        else
        {
            viewHolder = (ViewHolder) itemSelect.getTag();
        }
        // Hide the border overlay, start with the assumption that the video is uploaded.
        viewHolder.borderOverlay.setVisibility(View.GONE);

        if(videoItemList == null)
        {
            ((ViewGroup) itemSelect).removeView(viewHolder.title);
            viewHolder.title.setText(videoItem.getTitle());
        } else {
            viewHolder.title.setText(videoItem.getTitle());
            viewHolder.title.setContentDescription(videoItem.getTitle() + "Button");
        }

        if(videoItem.getThumbImage() != null)
        {
            // The add-video item's PNG bytes are decoded and passed to Utility.getSquareImage.
            // Other items get a MINI_KIND frame read from their path, and the image is left as it
            // was if no frame can be made.
            if (videoItem.getType().equals(VIDEO_TYPE.ADD_VIDEO_BUTTON))
            {
                Bitmap bitmap = BitmapFactory.decodeByteArray(videoItem.getThumbImage(), 0, videoItem.getThumbImage().length);

                Bitmap newBitmap = Utility.getSquareImage(bitmap);

                viewHolder.image.setImageBitmap(newBitmap);
            }
            else
            {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoItem.getVideoPath(), MediaStore.Video.Thumbnails.MINI_KIND);

                if (bitmap != null)
                {
                    viewHolder.image.setImageBitmap(Utility.getSquareImage(bitmap));
                }
            }
        }

        ((ViewGroup) itemSelect).removeView(viewHolder.subtitle);
        // The subtitle view is removed from the cell on every bind and the holder drops it, so a
        // recycled cell carries no subtitle reference.
        viewHolder.subtitle = null;

        // The overlay shows when the last upload is newer than the last edit, except on the
        // summary screen, and is hidden otherwise.
        if (videoItem.getLastUploaded() > videoItem.getLastModified() && !isOnSummaryScreen)
        {
           viewHolder.overlay.setVisibility(View.VISIBLE);
        }
        else
        {
           viewHolder.overlay.setVisibility(View.GONE);
        }

        // Setting the tag after the holder is filled lets the else branch above recover it when
        // the grid recycles this cell.
        itemSelect.setTag(viewHolder);

        // This runs whether or not thumbnail bytes were present, so an item with a path but no
        // thumbnail still gets a frame.
        if(videoItem.getVideoPath() != null){
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoItem.getVideoPath(), MediaStore.Video.Thumbnails.MINI_KIND);

            if (bitmap != null)
            {
                viewHolder.image.setImageBitmap(Utility.getSquareImage(bitmap));
            }
        }
        return itemSelect;
    }

    static class ViewHolder
    {
        ImageView image;
        TextView title;
        TextView subtitle;
        View overlay;
        View borderOverlay;
        boolean grayedOut;
    }

    public VideoItem getTakeAdditional()
    {
            // A new add-video item is built on every call and replaces the one held in
            // takeVideoItem. Its icon is tinted and then compressed to PNG bytes, so it carries a
            // thumbnail the same way other items do.
            takeVideoItem = new VideoItem();

            Bitmap bitmapImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.add_photo_blue);
            bitmapImg = Utility.tintImage(bitmapImg, ContextCompat.getColor(context, R.color.add_image_button_color));

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmapImg.compress(Bitmap.CompressFormat.PNG, 100, bytes);

            takeVideoItem.setThumbImage(bytes.toByteArray());
            // The title depends on ConfigLookup.capture3d, but getView overwrites it with Video N
            // when the item is bound.
            if(ConfigLookup.capture3d(context))
            {
                takeVideoItem.setTitle(context.getString(R.string.text_video_3d) + " 1");
            } else {
                takeVideoItem.setTitle(context.getString(R.string.text_video) + " 1");
            }
            takeVideoItem.setSubtitle("");
            takeVideoItem.setType(VIDEO_TYPE.ADD_VIDEO_BUTTON);


        return takeVideoItem;
    }

    public void resetTakeVideoItem()
    {
        // After a reset the field stays null until getTakeAdditional is next called.
        takeVideoItem = null;
    }

    public void updateVideoList(List<VideoItem> videoItemList)
    {
        // Unlike setVideoItemList, this neither replaces null nor appends the add-video item, and
        // it does not call notifyDataSetChanged.
        this.videoItemList = videoItemList;
    }
}
