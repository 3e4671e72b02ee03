/*
 * Shows retake photos in a grid backed by a list of RetakeImageitem, and can append one extra cell
 * for adding a photo. getCount and getView treat any position past the list as that extra cell.
 * Its item is built once by getTakeAdditional and kept in takePhotoItem. reload moves a taken
 * takePhotoItem into the list and hides the extra cell once there are 10 photos. removeImage
 * deletes a photo, renumbers the rest in the stored image collection through DataService, and can
 * show the extra cell again. In reviewing mode each bound row marks pending or finished uploads
 * and reports pending ones to the hosting Activity.
 */
package com.belremex.qebase.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.data.RetakeImageitem;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.photovideointerface.iPhotoPendingUpload;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.services.data.DataService;

import java.util.ArrayList;
import java.util.List;

public class RetakeCommentPhotoGridAdapter extends ArrayAdapter {

    protected final Context context;
    protected final int layoutResourceId;
    /**
     * The same list is handed to ArrayAdapter, so add and remove on the adapter change it, and
     * data.get(position) stays in step with super.getCount().
     */
    public final List<RetakeImageitem> data;
    protected final LayoutInflater inflater;

    /**
     * The localized VIN thumbnail name; getView compares subtitles with it to blank the VIN label.
     */
    protected String textVIN;
    protected String textODO;

    /**
     * Fixed at construction and decides whether the grid may offer the add-photo cell at all;
     * isAddButtonVisible is the flag that changes, hiding the cell at 10 photos.
     */
    private boolean hasAddAdditional;
    private boolean isAddButtonVisible;
    /**
     * Holds either the placeholder built by getTakeAdditional or a taken photo set from outside;
     * reload adds a taken photo to the list and clears the field so the next call builds a fresh
     * placeholder.
     */
    private RetakeImageitem takePhotoItem;
    /**
     * Gate for reload(): while false, reload() does nothing unless forceReload is passed.
     */
    private boolean needsReloading;
    private boolean reviewing;
    private final DataService dataService;

    /**
     * Instantiates a new Retake Comment Photo Grid Adapter.
     *
     * @param dataService         the data service used to load and save images
     * @param context             the context
     * @param layoutResourceId    the layout resource identifier
     * @param data                the data
     * @param hasAddAdditional    the has add additional
     */
    public RetakeCommentPhotoGridAdapter(final DataService dataService, final Context context, final int layoutResourceId,
                                   final ArrayList<RetakeImageitem> data, final boolean hasAddAdditional) {

        super(context, layoutResourceId, data);

        this.dataService = dataService;
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.hasAddAdditional = hasAddAdditional;
        this.isAddButtonVisible = hasAddAdditional;
        // The cast requires the context to be an Activity; getView also casts it to
        // iPhotoPendingUpload while reviewing.
        this.inflater = ((Activity)context).getLayoutInflater();

        // Registers this adapter with RetakeCommentPhotoGridElementManager; getView also registers
        // the item of each newly inflated row with it.
        RetakeCommentPhotoGridElementManager.register(this);

        textVIN = context.getString(R.string.thumb_name_vin);
        textODO = context.getString(R.string.thumb_name_odom);
    }

    /**
     * Reload the adapter
     */
    public void reload() {
        reload(false);
    }

    /**
     * With forceReload true the needsReloading flag is ignored. Example with adding allowed: with
     * 9 photos and a taken takePhotoItem, add() brings the list to 10, which hides the add cell,
     * so getCount() returns 10 instead of 11.
     */
    public void reload(boolean forceReload) {
        if (!forceReload && !isNeedsReloading()) {
            return;
        }

        if (hasAddAdditional && isAddButtonVisible) {
            // add the pending photo item to the list unless it is still the "add new" placeholder
            if (takePhotoItem != null && !takePhotoItem.isAddNewImage()) {
                // ArrayAdapter.add notifies the grid while notify-on-change is left at its
                // default, so only the else branch calls notifyDataSetChanged() itself.
                add(takePhotoItem);
                takePhotoItem = null; // it is already in the list, allow new addition
            } else {
                notifyDataSetChanged();
            }
            // remove add button if number of images is at max
            if (super.getCount() >= 10) {
                isAddButtonVisible = false;
            }
        } else {
            notifyDataSetChanged();
        }
    }

    public boolean isAddButtonVisible() {
        return isAddButtonVisible;
    }

    /**
     * Remove the image from the adapter collection and re-number the additional images
     *
     * @param imageitem the image to remove
     */
    public void removeImage(RetakeImageitem imageitem) {
        // remove() edits data directly; the renumbering that follows closes the gap in order left
        // by the removed photo.
        remove(imageitem);
        reIdAdditionalImages();

        // Dropping below 10 photos brings the add cell back when adding is allowed.
        if (hasAddAdditional && super.getCount() < 10) {
            isAddButtonVisible = true;
        }
    }


    @Override
    public int getCount() {
        // The extra position maps to the placeholder in getView; with 3 photos and the add cell
        // shown this returns 4.
        if (hasAddAdditional && isAddButtonVisible) {
            return super.getCount() + 1; // add one more for Add button
        }
        return super.getCount();
    }

    /**
     * Shift images when "deleting" from the quick.estimate.image.collection file
     */
    private void reIdAdditionalImages() {
        // Walks the list in display order and expects orders ADDITIONAL_IMAGES_ORDER_START, then
        // +1, +2 and so on. Example with start S and orders S, S+1, S+3 after S+2 was deleted: the
        // third item gets order S+2 and the title Photo 3, and the collection is then saved once.
        if (data != null && !data.isEmpty()) {
            boolean toSave = false;
            int lastOrder = AppState.ADDITIONAL_IMAGES_ORDER_START;
            String additionalImageCollectionName = dataService.getForType("quick.estimate.image.collection", String.class);
            ImageCollection imageCollection = dataService.getImageCollection(additionalImageCollectionName);
            for (RetakeImageitem item : data) {
                if (item.getOrder() != lastOrder) {
                    // An item with no metadata is skipped before lastOrder++, so it takes no slot,
                    // and the next item is compared with the same order.
                    ImageMetadata imageMeta = imageCollection.getById(item.getId());
                    if (imageMeta == null) {
                        continue;
                    }
                    // need to reorder in collection, if the position changed
                    if (imageMeta.getOrder() != lastOrder) {
                        // Re-saves the stored image data and thumbnail for this metadata id while
                        // giving the metadata its new order.
                        shuffleImagesAfterDelete(imageMeta, lastOrder);
                    }
                    imageMeta.setOrder(lastOrder);

                    // Updates the current item. It keeps the metadata's id, under which its photo
                    // is stored.
                    item.setOrder(lastOrder);

                    item.setId(imageMeta.getId());

                    item.setOrder(lastOrder);
                    item.setTitle("Photo " + (lastOrder - AppState.ADDITIONAL_IMAGES_ORDER_START + 1));

                    toSave = true;
                }
                lastOrder++;
            }

            // Runs only when at least one order changed, and saves under the collection name read
            // again from DataService.
            if (toSave) {
                dataService.saveImageCollection(dataService.getForType("quick.estimate.image.collection", String.class), imageCollection);
            }
        }

        // Renumbers the placeholder to sit after the photos: with 3 photos and the add cell shown,
        // getCount() is 4, giving Photo 4 and order S+3.
        if (takePhotoItem != null) {
            takePhotoItem.setTitle("Photo " + getCount());
            takePhotoItem.setOrder(AppState.ADDITIONAL_IMAGES_ORDER_START + (getCount() - 1));
        }

        notifyDataSetChanged();
    }

    private void shuffleImagesAfterDelete(ImageMetadata imageMetaData, int newOrder) {

        // Loads the image data and thumbnail stored for the metadata id, stamps both with that
        // same id and saves them. The metadata itself only gets the new order here; it is written
        // when the caller saves the collection.
        ImageData data = dataService.getImageData(imageMetaData.getId());
        ImageThumbnail thumb = dataService.getImageThumbnail(imageMetaData.getId());
        imageMetaData.setOrder(newOrder);

        data.setId(imageMetaData.getId());
        thumb.setId(imageMetaData.getId());

        dataService.saveImageData(data);
        dataService.saveImageThumbnail(thumb);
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
        RetakeImageitem item;

        // Any position past the list, which means the single extra cell counted by getCount(),
        // shows the placeholder.
        if(position < super.getCount()) {
            item = data.get(position);
        } else {
            item = getTakeAdditional();
        }

        // Title and subtitle views are shown or hidden for each item bound to the row.
        if (row == null) {

            // Only rows inflated here register their first bound item; recycled rows rebound to
            // other items do not register again.
            RetakeCommentPhotoGridElementManager.register(item, this);

            holder = new ViewHolder();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder.image = (ImageView) row.findViewById(R.id.review_photo_item);
            holder.title = (TextView) row.findViewById(R.id.review_photo_item_title);
            holder.subtitle = (TextView) row.findViewById(R.id.review_photo_item_subtitle);
            holder.comments = (TextView) row.findViewById(R.id.review_photo_item_comments);

            holder.overlay = row.findViewById(R.id.review_photo_overlay);
            holder.borderOverlay =  row.findViewById(R.id.retake_check_mark);
            // The check mark starts hidden and is shown only in reviewing mode, for a pending
            // upload.
            holder.borderOverlay.setVisibility(View.GONE);

            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Labels come from the item's order rather than its stored title: index 0 is the title
        // text and index 1 the subtitle text. The title view's visibility still depends on whether
        // the item has a title.
        String[] thumbNames = Utility.getLoacalizedThumbName(context, item.getOrder(), false);

        if (holder.title != null) {
            holder.title.setVisibility(item.getTitle() == null ? View.GONE : View.VISIBLE);
            holder.title.setText(thumbNames[0]);
            // Gives screen readers the full words for the abbreviated label.
            if(thumbNames[0].equalsIgnoreCase("Pass. Side")){
                holder.title.setContentDescription("Passenger Side");
            } else {
                holder.title.setContentDescription(null);
            }
        }
        // The subtitle is set only for orders below 9 and for subtitles that are not VIN, odometer
        // or empty. Otherwise the text is cleared.
        if (holder.subtitle != null) {
            holder.subtitle.setVisibility(item.getSubtitle() == null ? View.GONE : View.VISIBLE);
        }
        if (holder.subtitle != null && item.getSubtitle() != null &&
                !item.getSubtitle().equals(textVIN) && !item.getSubtitle().equals(context.getString(R.string.odometer)) &&
                !item.getSubtitle().equals("") && item.getOrder() < 9) {
            holder.subtitle.setText(thumbNames[1]);
        } else if (holder.subtitle != null) {
            holder.subtitle.setText("");
        }
        holder.image.setImageBitmap(Utility.scaleDown(item.getImage(), 120.0F, true));
        // Setting textview for comments
        if(item.getRetakeComments() != null && !TextUtils.isEmpty(item.getRetakeComments())){
            holder.comments.setText(item.getRetakeComments());
        } else {
            holder.comments.setText("");
        }

        if (isReviewing()) {
            boolean isUpLoaded = item.isUploaded();

            String id = item.getId();

            // The check mark needs an item other than the placeholder that has an upload time
            // recorded but is not uploaded. Each such bind calls the host's
            // onPhotoFoundPendingUpload(true), so the call can repeat on every redraw.
            if (id != "TAKE_IMAGE_ID" && item.getLastUploaded() != 0) {
                if (isUpLoaded) {
                    holder.borderOverlay.setVisibility(View.GONE);
                } else {
                    holder.borderOverlay.setVisibility(View.VISIBLE);
                    ((iPhotoPendingUpload) context).onPhotoFoundPendingUpload(true);
                }
            } else {
                holder.borderOverlay.setVisibility(View.GONE);
            }

            // grayedOut mirrors the overlay, so the overlay changes only when the state flips.
            // Afterwards grayedOut equals isUpLoaded, so uploaded photos appear grayed out.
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

    public boolean isHasAddAdditional() {
        return hasAddAdditional;
    }

    public RetakeImageitem getTakePhotoItem() {
        return takePhotoItem;
    }

    public void setTakePhotoItem(RetakeImageitem takePhotoItem) {
        this.takePhotoItem = takePhotoItem;
    }

    public boolean isNeedsReloading() {
        return needsReloading;
    }

    public void setNeedsReloading(boolean needsReloading) {
        this.needsReloading = needsReloading;
    }

    /**
     * Are you currently taking pictures or reviewing them
     */
    public boolean isReviewing() {
        return reviewing;
    }

    /**
     * Current state of the adapter. Reviewing or not?
     */
    public void setReviewing(boolean reviewing) {
        this.reviewing = reviewing;
    }

    /**
     * Builds the add-photo placeholder once and caches it in takePhotoItem; later calls return the
     * same object until reload or setTakePhotoItem replaces it. Its title and order come from
     * getCount() at build time, e.g. 4 and order S+3 with 3 photos and the add cell shown.
     */
    protected RetakeImageitem getTakeAdditional() {
        if (takePhotoItem == null) {
            takePhotoItem = new RetakeImageitem();

            // tint the add-photo icon with the add button color
            Bitmap drawable = Utility.tintImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.add_photo_blue),
                    ContextCompat.getColor(context, R.color.add_image_button_color));

            takePhotoItem.setId("TAKE_IMAGE_ID");
            takePhotoItem.setImage(drawable);
            takePhotoItem.setTitle(context.getString(R.string.text_photo_english_only) + " " +
                    getCount());
            takePhotoItem.setSubtitle("");
            takePhotoItem.setRetakeComments("");
            takePhotoItem.setOrder(AppState.ADDITIONAL_IMAGES_ORDER_START + (getCount() - 1));
            takePhotoItem.setType(IMAGE_TYPE.ADDITIONAL);
        }
        return takePhotoItem;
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
        TextView comments;
        View overlay;
        View borderOverlay;
    }

}
