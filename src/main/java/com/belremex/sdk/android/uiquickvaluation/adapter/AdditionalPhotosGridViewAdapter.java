/*
 * Feeds a grid of condition photos that DataService keeps under the additional-photos collection
 * key, with an optional trailing add-photo cell. The list given to the constructor is the same
 * list the ArrayAdapter base holds, so reloadFromDataBase refills it in place and super.getCount()
 * counts it. getCount adds one slot for the add cell when hasAddAdditional is set and the add
 * button is visible. removeImage drops a photo and renumbers the rest to match their list
 * positions, saving changed metadata back to the collection. getView draws each photo scaled to
 * fit 120 pixels and builds the add cell's tinted icon lazily.
 */
package com.belremex.sdk.android.uiquickvaluation.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.belremex.sdk.android.common.legacy.ImageItem;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;

import java.util.ArrayList;
import java.util.List;

public class AdditionalPhotosGridViewAdapter extends ArrayAdapter {
    protected final Context context;
    protected final int layoutResourceId;
    protected final LayoutInflater inflater;

    /**
     * The same list object the ArrayAdapter base holds, so remove() and the clear and add calls
     * here change what both see. getItems hands this list out directly, not a copy.
     */
    public final List<ImageItem> data;
    /**
     * The lazily built add-photo cell. A reload clears it so that getView rebuilds it with a fresh
     * order.
     */
    private ImageItem takePhotoItem;

    private final DataService dataService;
    /**
     * Offset added to a list position to get a photo's order; with 0, a photo's order equals its
     * index.
     */
    private static final int ADDITIONAL_IMAGES_ORDER_START =  0;

    /**
     * Set by callers. reload() without force reads the database only while this is true, and
     * nothing in this class clears it.
     */
    private boolean needsReloading;
    // Condition Photos contains Add Photo Button
    private boolean hasAddAdditional;

    // Condition Photos count is less than Max Photos count
    private boolean isAddButtonVisible;

    /**
     * This constructor simply sets the passed in data in this class' data field.
     *
     * @param context         The current context.
     * @param layoutResourceId This should be specified by subclasses typically.  This is the layout file
     *                        that represents each item in the GridView.
     * @param data            The data to be set in the data field.
     */
    public AdditionalPhotosGridViewAdapter(DataService dataService, Context context,
            int layoutResourceId, ArrayList<ImageItem> data, boolean hasAddAdditional) {
        super(context, layoutResourceId, data);

        this.dataService = dataService;

        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.hasAddAdditional = hasAddAdditional;
        // The slot starts visible below 10 photos, so 9 photos leave room for a tenth cell.
        // getCount also requires hasAddAdditional.
        this.isAddButtonVisible = data != null && data.size() < 10;

        // Save a reference to the inflater which provides functionality to create the views
        // for this class
        this.inflater = ((Activity)context).getLayoutInflater();
    }

    public void reload() {
        reload(false);
    }

    public void reload(boolean force) {

        // Reloads when forced or flagged. The cached add cell is dropped after the refill so that
        // its order and title are recomputed from the new count.
        if (force || isNeedsReloading()) {

            reloadFromDataBase();

            takePhotoItem = null;
        }
    }
    public boolean isAddButtonVisible() {
        return isAddButtonVisible;
    }

    public void removeImage(ImageItem lv) {
        // remove works on the shared data list, so the renumbering below already sees the list
        // without lv.
        remove(lv);
        reIdAdditionalImages();
        // Besides the constructor, this is the only place the add button turns back on;
        // reloadFromDataBase only ever turns it off.
        if (hasAddAdditional && super.getCount() < 10) isAddButtonVisible = true;
    }

    @Override
    public int getCount() {
        // Example: 3 photos with the slot on give 4, and getView then draws position 3 as the add
        // cell.
        if (hasAddAdditional && isAddButtonVisible) {
            return super.getCount() + 1;
        }
        return super.getCount();
    }

    /**
     * Walks the list with order counting up from 0 and fixes each item whose stored order differs
     * from its position. Items whose metadata is not in the collection are left as they are, but
     * order still advances past them. The collection is saved once, and only if some metadata
     * changed.
     */
    private void reIdAdditionalImages() {
        boolean hasChanged = false;
        if (data != null && !data.isEmpty()) {

            ImageCollection imageCollection= dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getAdditionalKey(context));
            int order = 0;

            for (ImageItem li : data) {

                if (li.getOrder() != order) {

                    ImageMetadata metadata = imageCollection.getById(li.getId());
                    if (metadata == null) {
                        order++;
                        continue;
                    }

                    hasChanged = true;

                    // The photo keeps its id, under which its image is stored: set before the
                    // order changes the id derived from it.
                    metadata.setId(metadata.getId());
                    metadata.setOrder(order);
                    metadata.setCollectionId(RunTimeVariableProvider.getImageCollectionKey());

                    // Because the offset is 0 and order equals the loop index, this is li itself.
                    // The list item keeps the metadata's id, so a later removal finds it.
                    // For example, removing the middle of three photos turns orders 0,2 into 0,1
                    // and titles the last "Condition Photo 2".
                    this.data.get(order + ADDITIONAL_IMAGES_ORDER_START).setOrder(order);
                    String newId = metadata.getId();
                    this.data.get(order + ADDITIONAL_IMAGES_ORDER_START).setId(newId);
                    li.setOrder(order);
                    li.setTitle("Condition Photo " + (order + ADDITIONAL_IMAGES_ORDER_START + 1));
                }

                order++;
            }

            if (hasChanged) {
                dataService.saveImageCollection(QuickValPhotoCaptureConfigurator.getAdditionalKey(context), imageCollection);
            }
        }

        // The add cell follows the last photo. With 2 photos and the slot visible, getCount() is
        // 3, so the cell is titled with 3 and gets order 2, its own grid position.
        if (takePhotoItem != null) {
            takePhotoItem.setTitle(context.getString(R.string.meta_additional_photo_condition_photo) + " " + getCount());
            takePhotoItem.setOrder(getCount() - 1 + ADDITIONAL_IMAGES_ORDER_START);
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ImageItem item;

        boolean isAddItemFlag = false;
        // Positions past the photos belong to the add cell, which getCount adds only when the slot
        // is visible.
        if (position < super.getCount()) {
            item = data.get(position);
        } else {
            item = getTakeAdditional();
            isAddItemFlag = true;
        }

        ViewHolder holder;

        if (row == null)
        {
            holder = new ViewHolder();

            // Inflate the view for this item
            row = inflater.inflate(layoutResourceId, parent, false);

            holder.image = row.findViewById(R.id.review_photo_item);
            holder.title = row.findViewById(R.id.review_photo_item_title);
            holder.subtitle = row.findViewById(R.id.review_photo_item_subtitle);
            holder.overlay = row.findViewById(R.id.review_photo_overlay);

            // Title and subtitle views are removed from a new row when the item it is first built
            // for has none. Only the holder is reused, so a recycled row keeps that shape for
            // later items. The add cell's empty subtitle is not null and keeps its view.
            if (item.getTitle() == null) {
                ((ViewGroup)row).removeView(holder.title);
                holder.title = null;
            }

            if (item.getSubtitle() == null) {
                ((ViewGroup)row).removeView(holder.subtitle);
                holder.subtitle = null;
            }

            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }

        // Photo titles are rebuilt from the order, not from the stored title: order 0 shows the
        // condition-photo label followed by 1. Both kinds of title are announced as headings.
        if (holder.title != null) {
            if (isAddItemFlag) {
                holder.title.setText(context.getString(R.string.add_photo));
                holder.title.setContentDescription("Add Photo Button");
                ViewCompat.setAccessibilityDelegate(holder.title, new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setHeading(true);
                    }
                });
            } else {
                holder.title.setText(context.getString(R.string.additional_photo_condition_photo) + " " + (item.getOrder() + 1));
                holder.title.setContentDescription(context.getString(R.string.additional_photo_condition_photo) + " " + (item.getOrder() + 1) + " Button");
                ViewCompat.setAccessibilityDelegate(holder.title, new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setHeading(true);
                    }
                });
            }
        }

        // Every cell image is scaled with filtering to fit a 120 by 120 box. The subtitle view is
        // never given text here.
        holder.image.setImageBitmap(scaleDown(item.getImage(), 120, true));

        return row;
    }

    private Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        // The smaller ratio keeps the aspect ratio. For example, 640x480 gives min(0.1875, 0.25) =
        // 0.1875 and a 120x90 bitmap, while a 60x40 image is enlarged by 2 to 120x80.
        float ratio = Math.min(maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round( ratio * realImage.getWidth());
        int height = Math.round( ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }

    public ImageItem getTakePhotoItem() {
        return takePhotoItem;
    }

    public void setTakePhotoItem(ImageItem takePhotoItem) {
        this.takePhotoItem = takePhotoItem;
    }

    public boolean isNeedsReloading() {
        return needsReloading;
    }

    public void setNeedsReloading(boolean needsReloading) {
        this.needsReloading = needsReloading;
    }


    /**
     * Views of one grid row, found once when the row is inflated and kept in its tag so that
     * recycled rows skip the lookups.
     */
    static class ViewHolder
    {
        boolean grayedOut;
        ImageView image;
        TextView  title;
        TextView  subtitle;
        View overlay;
        View borderOverlay;
    }

    protected ImageItem getTakeAdditional() {
        if (takePhotoItem == null) {
            takePhotoItem = new ImageItem();
            Bitmap images = BitmapFactory.decodeResource(context.getResources(), R.drawable.add_photo_blue);

            int color = ContextCompat.getColor(context, R.color.add_image_button_color);
            Bitmap bitmap = tintImage(images, color);

            // A fixed id keeps this cell apart from the ids of stored photos.
            takePhotoItem.setId("TAKE_IMAGE_ID");
            takePhotoItem.setImage(bitmap);
            takePhotoItem.setTitle(context.getString(R.string.add_photo));
            takePhotoItem.setSubtitle("");
            // This is called from getView only when the slot is shown, so getCount() is the photo
            // count plus one and the order equals the cell's position: 3 photos give order 3.
            takePhotoItem.setOrder(getCount() - 1 + ADDITIONAL_IMAGES_ORDER_START);
            takePhotoItem.setType(IMAGE_TYPE.QV_ADDITIONAL);
        }

        return takePhotoItem;

    }

    public List<ImageItem> getItems() {
        return data;
    }

    private Bitmap tintImage(Bitmap bitmap, int color) {
        Paint paint = new Paint();

        // SRC_IN keeps the icon's alpha and paints every visible pixel in the tint color, drawn
        // into a new ARGB_8888 bitmap of the same size.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

        Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmapResult);

        canvas.drawBitmap(bitmap, 0, 0, paint);

        return bitmapResult;
    }

    public void reloadFromDataBase() {
        if (dataService != null) {
            List<ImageItem> images = new ArrayList<ImageItem>();
            ImageItem lv;

            // An empty collection is created first when none exists, so the read below finds one.
            if (!dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getAdditionalKey(context))) {
                ImageCollection ip = new ImageCollection();
                ip.setImages(new ArrayList<>());
                dataService.saveImageCollection(QuickValPhotoCaptureConfigurator.getAdditionalKey(context), ip);
            }

            ImageCollection imageCollection = dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getAdditionalKey(context));

            // Clearing the shared list empties the adapter itself before it is refilled.
            data.clear();

            for (ImageMetadata metadata : imageCollection.getImages()) {
                String imageName = metadata.getName();

                try {
                    ImageThumbnail imageThumbnail = dataService.getImageThumbnail(metadata.getId());

                    // Photos without a stored thumbnail are left out of the grid.
                    if (imageThumbnail != null) {

                        lv = new ImageItem();

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inMutable = true;

                        Bitmap bp = BitmapFactory.decodeByteArray(imageThumbnail.getThumbnail(), 0, imageThumbnail.getThumbnail().length, options);
                        lv.setImage(bp);
                        // Title and subtitle come from the description and the angle, although
                        // getView replaces the shown title with one built from the order.
                        lv.setTitle(metadata.getDescription());
                        lv.setSubtitle(metadata.getAngle());
                        lv.setId(metadata.getId());
                        lv.setOrder(metadata.getOrder());
                        lv.setLastUploaded(metadata.getLastUploaded());
                        lv.setLastModified(metadata.getLastModified());
                        lv.setType(metadata.getType());


                        data.add(lv);
                    }
                } catch (Throwable e) {
                    Log.e("AddAdapter", String.valueOf(e.getMessage()));

                }
            }

            // Reaching 10 photos hides the add slot; a smaller count leaves the flag as it was.
            if (data.size() >= 10) {
                isAddButtonVisible = false;
            }

            notifyDataSetChanged();
        }
    }

}
