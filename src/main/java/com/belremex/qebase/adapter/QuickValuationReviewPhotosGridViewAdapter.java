package com.belremex.qebase.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.photovideointerface.iPhotoPendingUpload;
import com.belremex.sdk.android.common.legacy.ImageItem;
import com.belremex.sdk.android.services.data.DataService;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of captured photo thumbnails. Positions past the parent's count show the take-another-photo
 * item.
 */
public class QuickValuationReviewPhotosGridViewAdapter extends ReviewPhotosGridViewAdapter {

	// Data-specific fields
	private final DataService dataService;

	protected final Context context;
	protected final int layoutResourceId;
	protected final LayoutInflater inflater;

	// Other fields
	private boolean needsReloading;
	private boolean reviewing;
	private boolean hasAddAdditional;
	private boolean isAddButtonVisible;
	public final List<ImageItem> data;
	protected String textVIN;
	protected String textODO;

	/**
	 * Custom grid view adapter that displays the captured images as scaled-down thumbnails.
	 */
	public QuickValuationReviewPhotosGridViewAdapter(DataService dataService,
													 Context context, int layoutResourceId, ArrayList<ImageItem> data,
													 boolean hasAddAdditional) {
		super(dataService, context, layoutResourceId, data, hasAddAdditional);
		this.dataService = dataService;
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.hasAddAdditional = hasAddAdditional;
		isAddButtonVisible = hasAddAdditional;
		// context must be an Activity. While reviewing it must also implement iPhotoPendingUpload,
		// because it is cast to that in getView.
		this.inflater = ((Activity) context).getLayoutInflater();

		// The adapter is registered when built. Each item that gets a newly inflated row is
		// registered in getView.
		ReviewPhotosGridElementManager.register(this);
		textVIN = context.getString(R.string.thumb_name_vin);
		textODO = context.getString(R.string.thumb_name_odom);
	}

	private ImageItem takePhotoItem;



	@SuppressLint("SetTextI18n")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		ImageItem item;

		// if we're looking at a take another image button
		boolean addButton = (position >= super.getCount());

		if (!addButton) {
			item = data.get(position);
		} else {
			item = getTakeAdditional();
		}

		ViewHolder holder;

		// A row's shape is fixed by the item it is first inflated for. Title or subtitle views
		// removed here stay removed when the row is reused.
		if (row == null) {
			ReviewPhotosGridElementManager.register(item, this);
			holder = new ViewHolder();
			// Inflate the view
			row = inflater.inflate(layoutResourceId, parent, false);
			holder.image = (ImageView) row.findViewById(R.id.review_photo_item);
			holder.title = (TextView) row.findViewById(R.id.review_photo_item_title);
			holder.subtitle = (TextView) row.findViewById(R.id.review_photo_item_subtitle);
			holder.overlay = row.findViewById(R.id.review_photo_overlay);
			holder.borderOverlay = row.findViewById(R.id.review_photo_border_overlay);
			holder.borderOverlay.setVisibility(View.GONE);

			// Save the holder object
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// if the item has a title, and a title has been set in the holder object,
		// set the title of the item in the grid view on the appropriate TextView
		// element
		if (holder.title != null) {
			holder.title.setVisibility(item.getTitle() == null ? View.GONE : View.VISIBLE);
			// VIN and odometer titles get "Button" appended for screen readers. "Pass. Side" is
			// read as "Passenger Side", and other titles have their description cleared.
			if (textVIN.equals(item.getTitle()) || textODO.equals(item.getTitle())) {
				holder.title.setText(item.getTitle());
				holder.title.setContentDescription(item.getTitle() + "Button");
			} else {
				holder.title.setText(item.getTitle());
				if("Pass. Side".equalsIgnoreCase(item.getTitle())){
					holder.title.setContentDescription("Passenger Side");
				} else {
					holder.title.setContentDescription(null);
				}
			}

		}

		// if the item has a subtitle, and a subtitle has been set in the holder
		// object,
		// set the subtitle of the item in the grid view on the appropriate TextView
		// element; VIN, odometer and empty subtitles are left empty
		if (holder.subtitle != null) {
			holder.subtitle.setVisibility(item.getSubtitle() == null ? View.GONE : View.VISIBLE);
			holder.subtitle.setText("");
		}
		if ((holder.subtitle != null) && (item.getSubtitle() != null)) {
			// Subtitles equal to the VIN or odometer text, or empty, are left empty.
			if (!(item.getSubtitle().equals(textVIN) || item.getSubtitle().equals(textODO) || item.getSubtitle().equals(""))) {
				// Items with order 9 or higher get only a content description. Their subtitle text
				// stays empty.
				if (item.getOrder() < 9) {
					holder.subtitle.setText(item.getSubtitle());

					holder.subtitle.setContentDescription(item.getSubtitle() + "Button");
				} else {
					holder.subtitle.setContentDescription(item.getSubtitle() + "Button");
				}
			}
		}


		// Show the thumbnail scaled down
		holder.image.setImageBitmap(Utility.scaleDown(
				item.getImage(), 120, true));

		// Upload state is only shown while reviewing.
		if (isReviewing()) {
			// Gray out images that have already been uploaded
			boolean uploaded = item.isUploaded();
			holder.borderOverlay.setVisibility(View.GONE);

			// if the item is not a TAKE_IMAGE_ID item, then set the visibility of the
			// thumbnail that indicates if image is uploaded or not, depending upon
			if ((item.getId() != "TAKE_IMAGE_ID") && (item.getLastUploaded() != 0)) {
				// whether the uploaded boolean is true or false
				if (uploaded) {
					// Only items with a nonzero last-upload value reach here. An item not yet
					// uploaded shows the border, and the host activity is told a photo is pending
					// each time such a row is bound.
					holder.borderOverlay.setVisibility(View.GONE);
				} else {
					// the image is not uploaded, so show the border overlay
					// and tell the activity using this adapter that there is
					// an image that still needs to be uploaded
					holder.borderOverlay.setVisibility(View.VISIBLE);
					((iPhotoPendingUpload) context).onPhotoFoundPendingUpload(true);
				}
			}

			// If the current state of graying does not match with the saved state
			if (uploaded != holder.grayedOut) {

				// Set the opposite state
				holder.grayedOut = !holder.grayedOut;

				// A new holder starts at false, so an uploaded item turns the overlay on the first
				// time it is bound.
				if (holder.grayedOut) {
					// If it should be grayed out, make it so
					holder.overlay.setVisibility(View.VISIBLE);
				} else {
					// Otherwise stop it from being grayed out
					holder.overlay.setVisibility(View.GONE);
				}
			}
		}

		return row;
	}

	/**
	 * Class used to cache elements inside of the grid view
	 *
	 * @see QuickValuationReviewPhotosGridViewAdapter#getView(int, View, ViewGroup)
	 */
	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView subtitle;
		View overlay;
		View borderOverlay;
		/**
		 * Last overlay state applied to this row. It is compared with isUploaded() so visibility
		 * changes only when the state differs.
		 */
		boolean grayedOut;
	}

}
