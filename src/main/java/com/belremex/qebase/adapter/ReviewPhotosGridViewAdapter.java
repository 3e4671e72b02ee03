package com.belremex.qebase.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.photovideointerface.iPhotoPendingUpload;
import com.belremex.sdk.android.common.legacy.ImageItem;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.services.data.DataService;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@link ArrayAdapter} class used to populate an {@link android.widget.GridView} on the Damage
 * Capture form. In addition to dealing with photos taken by the user, this class also handles
 * other grid items like VIN and Odometer.
 * <p>
 * Each instance of this class is tracked by {@link ReviewPhotosGridElementManager}.
 */
public class ReviewPhotosGridViewAdapter extends ArrayAdapter
{
    private static final String TAG = "ReviewPhotosGridViewAda";
    /**
     * The layout resource that will be applied to the views in the {@link android.widget.GridView}
     * that this instance is populating.
     */
    protected final int layoutResourceId;
    /**
     * The Context within which this instance is being used.
     */
    protected final Context context;
    /**
     * The LayoutInflater instance provided by {@link Activity#getLayoutInflater()}.
     */
    protected final LayoutInflater inflater;
    /**
     * The generic item in the dataset that signifies that the user wants to add a photo that
     * doesn't fall within the regular steps required for an estimate.
     */
    private ImageItem takePhotoItem;
    public List<ImageItem> data;
    /**
     * A flag that indicates whether this {@link android.widget.GridView} should show the take
     * photo button.
     */
    private boolean hasAddAdditional;
    /**
     * A flag that indicates whether the take photo button should be displayed.
     */
    private boolean isAddButtonVisible;
    /**
     * A flag that indicates whether this instance needs to be reloaded.
     */
    private boolean needsReloading;
    protected String textVIN;
    protected String textODO;

    /**
     * Whether or not we are currently on the review screen.
     */
    private boolean reviewing;

    private final DataService dataService;

    /**
     * Creates an adapter backed by the given list and registers it with
     * {@link ReviewPhotosGridElementManager}.
     */
    public ReviewPhotosGridViewAdapter(final DataService dataService, final Context context,
                                       final int layoutResourceId,
                                       final ArrayList<ImageItem> data, final boolean hasAddNew)
    {
        // The same list goes to ArrayAdapter and to data, so add, remove and super.getCount act on
        // the list that getData returns.
        super(context, layoutResourceId, data);

        this.dataService = dataService;
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.hasAddAdditional = hasAddNew;
        this.isAddButtonVisible = hasAddNew;

        // The context must be an Activity; any other Context throws ClassCastException here.
        inflater = ((Activity) context).getLayoutInflater();

        // Every instance is registered when it is created, before any item is bound.
        ReviewPhotosGridElementManager.register(this);
        textVIN = context.getString(R.string.thumb_name_vin);
        textODO = context.getString(R.string.thumb_name_odom);
    }

    public List<ImageItem> getData() {
        return this.data;
    }
    /**
     * Clears and refills the existing list instead of replacing it, so ArrayAdapter keeps sharing
     * it. Nothing is notified; the grid changes only on a later reload or notify.
     */
    public void setData(final List<ImageItem> newData) {
        data.clear();
        data.addAll(newData);
    }
    public void reload()
    {
        reload(false);
    }

    /**
     * Reloads this instance, optionally forcing the reload if the instance is not marked for
     * reloading.
     *
     * @param force true, if a reload should occur even if {@link #isNeedsReloading()} is false.
     */
    public void reload(final boolean force)
    {
        // Without force, nothing happens unless needsReloading is set. Reload never clears that
        // flag itself.
        if (!force && !isNeedsReloading())
        {
            return;
        }

        // Monitor the size of the list and hide the take additional photo button once the maximum is reached.
        if (hasAddAdditional && isAddButtonVisible)
        {
            // A take-photo item that is no longer an add-new placeholder has become a real photo.
            // It joins the data through add, which notifies, and the slot is cleared so
            // getTakeAdditional builds a fresh placeholder.
            if (takePhotoItem != null && !takePhotoItem.isAddNewImage())
            {
                add(takePhotoItem);
                takePhotoItem = null;
            } else {
                notifyDataSetChanged();
            }

            // Remove the add new item if we have 10 items.
            if (super.getCount() >= 10)
            {
                isAddButtonVisible = false;
            }
        }
        else
        {
            notifyDataSetChanged();
        }
    }

    public boolean isAddButtonVisible()
    {
        return isAddButtonVisible;
    }

    public void removeImage(final ImageItem item)
    {
        remove(item);

        // Removing brings the count back under 10, so the button cell returns. This applies only
        // to adapters created with hasAddNew.
        if (hasAddAdditional && super.getCount() < 10)
        {
            this.isAddButtonVisible = true;
        }

        reIdAdditionalImages();
    }

    @Override
    public int getCount()
    {
        // Adds one trailing cell for the take-photo button. With 3 photos there are 4 cells, and
        // getView fills position 3 from getTakeAdditional.
        if (hasAddAdditional && isAddButtonVisible)
        {
            return super.getCount() + 1;
        } else {
            return super.getCount();
        }
    }

    /**
     * Renumbers items so that index i holds order ADDITIONAL_IMAGES_ORDER_START + i. Stored
     * metadata is updated to match, and the collection is saved once if anything changed.
     */
    protected void reIdAdditionalImages()
    {
        if (data != null && !data.isEmpty())
        {
            ImageCollection imageCollection = dataService.getImageCollection(dataService.getForType("quick.estimate.image.collection", String.class));
            int order = AppState.ADDITIONAL_IMAGES_ORDER_START;
            boolean needsSaving = false;

            // Iterate over each image and fix any order values that aren't correct.
            for (ImageItem item : data)
            {
                if (item.getOrder() != order)
                {
                    // An item with no metadata keeps its old order but still uses up an order
                    // number, because order increments on every pass.
                    ImageMetadata itemMetadata = imageCollection.getById(item.getId());

                    if (itemMetadata == null)
                    {
                        order++;
                        continue;
                    }

                    // Rewrites the image data and thumbnail under the metadata id. The metadata
                    // order is set again just below.
                    if (itemMetadata.getOrder() != order)
                    {
                        shuffleImagesAfterDelete(itemMetadata, order);
                    }

                    // The displayed name is the order minus AppState.ADDITIONAL_IMAGES_ORDER_START plus one.
                    itemMetadata.setOrder(order);
                    itemMetadata.setCollectionId(dataService.getForType("quick.estimate.image.collection", String.class));
                    // For the third item, order is START + 2, so this reads "Additional photo 3".
                    itemMetadata.setDescription("Additional photo " + (order - AppState.ADDITIONAL_IMAGES_ORDER_START + 1));
                    itemMetadata.setName("Photo " + (order - AppState.ADDITIONAL_IMAGES_ORDER_START + 1));

                    // The item keeps the metadata's id, under which its data and thumbnail are stored.
                    data.get(order - AppState.ADDITIONAL_IMAGES_ORDER_START).setOrder(order);
                    data.get(order - AppState.ADDITIONAL_IMAGES_ORDER_START).setId(itemMetadata.getId());

                    item.setOrder(order);
                    item.setTitle("Photo " + (order - AppState.ADDITIONAL_IMAGES_ORDER_START + 1));

                    needsSaving = true;
                }

                order++;
            }

            // One save after the loop, skipped when every order was already correct.
            if (needsSaving)
            {
                dataService.saveImageCollection(dataService.getForType("quick.estimate.image.collection", String.class), imageCollection);
            }
        }

        // getCount includes the button cell while it is visible. With 4 photos the placeholder
        // becomes "Photo 5" with order START + 4.
        if (takePhotoItem != null)
        {
            takePhotoItem.setTitle("Photo " + getCount());
            takePhotoItem.setOrder(AppState.ADDITIONAL_IMAGES_ORDER_START + (getCount() - 1));
        }

        notifyDataSetChanged();
    }

    /**
     * Both lookups must return an object for this id, or setId throws.
     */
    private void shuffleImagesAfterDelete(ImageMetadata itemMetadata, int order)
    {
        ImageData itemMetadataData = dataService.getImageData(itemMetadata.getId());
        ImageThumbnail itemMetadataThumbnail = dataService.getImageThumbnail(itemMetadata.getId());

        itemMetadata.setOrder(order);
        itemMetadataData.setId(itemMetadata.getId());
        itemMetadataThumbnail.setId(itemMetadata.getId());

        dataService.saveImageData(itemMetadataData);
        dataService.saveImageThumbnail(itemMetadataThumbnail);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        View row = convertView;
        ViewHolder holder = null;
        ImageItem item;
        // Any position at or past the real item count shows the take-photo placeholder.
        if (position < super.getCount())
        {
            item = data.get(position);
        }
        else
        {
            item = getTakeAdditional();
        }

        if (row == null)
        {
            // Create a new reference to this row.
            ReviewPhotosGridElementManager.register(item, this);

            holder = new ViewHolder();

            // Inflate the required layout.
            row = inflater.inflate(layoutResourceId, parent, false);

            // Assign the individual components to the holder for future reference.
            holder.image = (ImageView) row.findViewById(R.id.review_photo_item);
            holder.commentBubble = (ImageView) row.findViewById(R.id.comment_bubble);
            holder.title = (TextView) row.findViewById(R.id.review_photo_item_title);
            holder.subtitle = (TextView) row.findViewById(R.id.review_photo_item_subtitle);
            holder.overlay = row.findViewById(R.id.review_photo_overlay);
            holder.borderOverlay = row.findViewById(R.id.review_photo_border_overlay);
            // Hide the border overlay, start with the assumption that the image is uploaded.
            holder.borderOverlay.setVisibility(View.GONE);

            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) row.getTag();
        }

        String text[] = new String[2];

        // Names come from the item's order. When the lookup returns null, both strings become
        // empty so setText below never receives null.
        if (Utility.getLoacalizedThumbName(context, item.getOrder(), false) != null)
        {
            text = Utility.getLoacalizedThumbName(context, item.getOrder(), false);
        }
        else
        {
            text[0] = "";
            text[1] = "";
        }

        // Title and subtitle views are shown or hidden for each item bound to the row.
        if(holder.title != null)
        {
            holder.title.setVisibility(item.getTitle() == null ? View.GONE : View.VISIBLE);
            if(textVIN.equals(item.getTitle()) || textODO.equals(item.getTitle()))
            {
                holder.title.setText(text[0]);
                holder.title.setContentDescription(text[0] + "Button");
            } else {
                holder.title.setText(text[0]);
                if(text[0].equalsIgnoreCase("Pass. Side"))
                {
                    holder.title.setContentDescription("Passenger Side");
                } else {
                    holder.title.setContentDescription(null);
                }
            }
        }
        if(holder.subtitle != null)
        {
            holder.subtitle.setVisibility(item.getSubtitle() == null ? View.GONE : View.VISIBLE);
            holder.subtitle.setText("");
            if (item.getSubtitle() != null && !item.getSubtitle().equals(textVIN) && !item.getSubtitle().equals(textODO) && !item.getSubtitle().equals("") && !item.getSubtitle().equals("Odometer"))
            {
                // Orders below 9 get the localized subtitle. From 9 on, the subtitle is blanked
                // when it equals the title.
                if(item.getOrder() < 9)
                {
                    holder.subtitle.setText(text[1]);
                    holder.subtitle.setContentDescription(text[1] + "Button");
                } else {
                    if(text[0].equals(text[1]))
                    {
                        holder.subtitle.setText("");
                    } else {

                        holder.subtitle.setText(text[1]);
                    }
                }
            }
        }

        holder.image.setImageBitmap(Utility.scaleDown(item.getImage(), 120.0F, true));
        holder.image.setContentDescription(item.getTitle() + "Image");

        // The bubble shows only for real images whose metadata in the current collection has a
        // non-empty comment. The placeholder never shows one.
        if(holder.commentBubble != null)
        {
            if (!"TAKE_IMAGE_ID".equals(item.getId()))
            {
                final String imageCollectionKey = dataService.getForType("quick.estimate.image.collection", String.class);

                String comment = null;

                if (dataService.imageCollectionExists(imageCollectionKey))
                {
                    final ImageCollection imageCollection = dataService.getImageCollection(imageCollectionKey);

                    final ImageMetadata imageMetadata = imageCollection.getById(item.getId());

                    if (imageMetadata != null)
                    {
                        comment = dataService.getImageCollection(imageCollectionKey).getById(item.getId()).getComment();
                    }
                }

                if (comment != null && !comment.equals(""))
                {
                    holder.commentBubble.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.commentBubble.setVisibility(View.GONE);
                }
            }
            else
            {
                holder.commentBubble.setVisibility(View.GONE);
            }
        }

        // Upload state is drawn only on the review screen. The border marks items uploaded before
        // but not uploaded now, and it notifies the context, which must implement
        // iPhotoPendingUpload.
        if (isReviewing())
        {
            boolean isUploaded = item.isUploaded();
            holder.borderOverlay.setVisibility(View.GONE);

            if (item.getId() != "TAKE_IMAGE_ID")
            {
                if (item.getLastUploaded() != 0)
                {
                    if (isUploaded)
                    {
                        holder.borderOverlay.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.borderOverlay.setVisibility(View.VISIBLE);
                        ((iPhotoPendingUpload) context).onPhotoFoundPendingUpload(true);
                    }
                }
            }
            // grayedOut records the overlay state per holder, so visibility changes only when the
            // upload state differs from it. The overlay is shown for uploaded items.
            if (isUploaded != holder.grayedOut)
            {
                holder.grayedOut = !holder.grayedOut;
                if (holder.grayedOut)
                {
                    holder.overlay.setVisibility(View.VISIBLE);
                }
                else
                {
                   holder.overlay.setVisibility(View.GONE);
                }
            }
        }

        return row;
    }

    public boolean isHasAddAdditional()
    {
        return hasAddAdditional;
    }

    public ImageItem getTakePhotoItem()
    {
        return takePhotoItem;
    }

    public void setTakePhotoItem(ImageItem takePhotoItem)
    {
        this.takePhotoItem = takePhotoItem;
    }

    public boolean isNeedsReloading()
    {
        return needsReloading;
    }

    public void setNeedsReloading(boolean needsReloading)
    {
        this.needsReloading = needsReloading;
    }

    public boolean isReviewing()
    {
        return reviewing;
    }

    public void setReviewing(boolean reviewing)
    {
        this.reviewing = reviewing;
    }

    /**
     * Builds the placeholder once. Its title and order come from getCount at that moment, which
     * includes the button cell: with 2 photos the title ends in 3 and the order is START + 2.
     */
    protected ImageItem getTakeAdditional()
    {
        if (takePhotoItem == null)
        {
            takePhotoItem = new ImageItem();

            Bitmap bitmapImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.add_photo_blue);
            bitmapImg = Utility.tintImage(bitmapImg, ContextCompat.getColor(context, R.color.add_image_button_color));
            takePhotoItem.setId("TAKE_IMAGE_ID");
            takePhotoItem.setImage(bitmapImg);
            takePhotoItem.setTitle(context.getString(R.string.text_photo_english_only) + " " + getCount());
            takePhotoItem.setSubtitle("");
            takePhotoItem.setOrder(AppState.ADDITIONAL_IMAGES_ORDER_START + (getCount() - 1));
            takePhotoItem.setType(IMAGE_TYPE.ADDITIONAL);
        }

        return takePhotoItem;
    }

    static class ViewHolder
    {
        ImageView image;
        ImageView commentBubble;
        TextView title;
        TextView subtitle;
        View overlay;
        View borderOverlay;
        boolean grayedOut;
    }
}
