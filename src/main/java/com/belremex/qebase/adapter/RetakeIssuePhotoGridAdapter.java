/*
 * Binds ImageItem rows for a per-issue retake photo grid, reusing the data list, inflater, labels,
 * placeholder item and reviewing flag inherited from ReviewPhotosGridViewAdapter. getView labels
 * VIN, vehicle, information, damage and damage-video items from the localized thumb names for
 * their order. Any other type shows the item's own title with no subtitle. In reviewing mode it
 * shows a check mark on items still pending upload, tells the hosting context, and grays out
 * uploaded ones.
 */
package com.belremex.qebase.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.photovideointerface.iPhotoPendingUpload;
import com.belremex.sdk.android.common.legacy.ImageItem;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.services.data.DataService;

import java.util.ArrayList;

/**
 * An adapter for handing the retake per issue photo grid view.
 *
 */
public class RetakeIssuePhotoGridAdapter extends ReviewPhotosGridViewAdapter {

    /**
     * Instantiates a new Retake Issue Photo Grid Adapter.
     * @param dataService         A data service that can be used to load and save data.
     * @param context             the context
     * @param layoutResourceId    the layout resource identifier
     * @param data                the data
     * @param hasAddAdditional    the has add additional
     */
    public RetakeIssuePhotoGridAdapter(final DataService dataService, final Context context, final int layoutResourceId,
                                       final ArrayList<ImageItem> data, final boolean hasAddAdditional) {

        super(dataService, context, layoutResourceId, data, hasAddAdditional);
    }

    /**
     * Gets view.
     *
     * @param position    the position
     * @param convertView the convert view
     * @param parent      the parent
     * @return the view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        ImageItem item;

        // Positions at or past super.getCount() show the placeholder item from getTakeAdditional.
        if(position < super.getCount()) {
            item = data.get(position);
        } else {
            item =  getTakeAdditional();
        }

        if (row == null) {

            // Only rows inflated here register their item with ReviewPhotosGridElementManager;
            // recycled rows are rebound without registering.
            ReviewPhotosGridElementManager.register(item, this);

            holder = new ViewHolder();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder.image = (ImageView) row.findViewById(R.id.review_photo_item);
            holder.title = (TextView) row.findViewById(R.id.review_photo_item_title);
            holder.subtitle = (TextView) row.findViewById(R.id.review_photo_item_subtitle);

            holder.overlay = row.findViewById(R.id.review_photo_overlay);

            // This cast needs the layout's retake_check_mark view to be a RelativeLayout; the view
            // starts hidden.
            holder.retakeCheckMark =  (RelativeLayout) row.findViewById(R.id.retake_check_mark);
            holder.retakeCheckMark.setVisibility(View.GONE);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        String[] thumbNames=  {"", ""};
        IMAGE_TYPE imgType= item.getType();
        // Only these types map their order to a localized name; other types, for example
        // IMAGE_TYPE.ADDITIONAL, keep their own title.
        if (imgType == IMAGE_TYPE.VIN ||  imgType == IMAGE_TYPE.VEHICLE ||
                imgType == IMAGE_TYPE.INFORMATION || imgType == IMAGE_TYPE.DAMAGE_VIDEO ||
                imgType == IMAGE_TYPE.DAMAGE){
            thumbNames = Utility.getLoacalizedThumbName(context, item.getOrder(), false);
        }
        else {
            thumbNames[0] = item.getTitle();
            thumbNames[1] = "";
        }
        // Visibility follows the item's own title even when the text comes from the localized
        // thumb names.
        if (holder.title != null) {
            holder.title.setVisibility(item.getTitle() == null ? View.GONE : View.VISIBLE);
            holder.title.setText(thumbNames[0]);
        }
        if (holder.subtitle != null) {
            holder.subtitle.setVisibility(item.getSubtitle() == null ? View.GONE : View.VISIBLE);
        }
        // The subtitle is set only for orders below 9 that are not VIN, odometer or empty.
        // Otherwise it is cleared.
        if (holder.subtitle != null && item.getSubtitle() != null &&
                !item.getSubtitle().equals(textVIN) && !item.getSubtitle().equals(textODO) &&
                !item.getSubtitle().equals("") && item.getOrder() < 9) {
            holder.subtitle.setText(thumbNames[1]);
        } else if (holder.subtitle != null) {
            holder.subtitle.setText("");
        }
        holder.image.setImageBitmap(Utility.scaleDown(item.getImage(), 120.0F, true));

        if (isReviewing()) {
            boolean isUpLoaded = item.isUploaded();

            String id = item.getId();

            // The placeholder and items with no recorded upload time never show the check mark. A
            // pending item also calls onPhotoFoundPendingUpload(true), so the context must
            // implement iPhotoPendingUpload.
            if (id != "TAKE_IMAGE_ID" && item.getLastUploaded() != 0) {
                if (isUpLoaded) {
                    holder.retakeCheckMark.setVisibility(View.GONE);
                } else {
                    holder.retakeCheckMark.setVisibility(View.VISIBLE);
                    ((iPhotoPendingUpload) context).onPhotoFoundPendingUpload(true);
                }
            } else {
                holder.retakeCheckMark.setVisibility(View.GONE);
            }

            // grayedOut follows isUpLoaded and tracks the overlay, so the view changes only when
            // the state flips and uploaded items appear grayed out.
            if (isUpLoaded != holder.grayedOut) {
                holder.grayedOut = !holder.grayedOut;

                if (holder.grayedOut) {
                    holder.overlay.setVisibility(View.VISIBLE);
                } else {
                    holder.overlay.setVisibility(View.GONE);
                }
            }
        }
        return row;
    }

    /**
     * Per-row cache kept in the view's tag so recycled rows skip findViewById; grayedOut records
     * whether overlay is currently shown.
     */
    static class ViewHolder {
        boolean grayedOut;
        ImageView image;
        TextView title;
        TextView subtitle;
        View overlay;
        RelativeLayout retakeCheckMark;
    }
}
