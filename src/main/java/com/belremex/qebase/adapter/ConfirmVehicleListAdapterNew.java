/*
 * Adapts every potential vehicle match into a list row showing year, make and model, body style
 * name and engine name, and highlights one selected row. getView inflates or reuses a row, caches
 * its views in a ViewHolderItem tag, and fills the texts from the match at that position. It then
 * picks the pressed-card or plain-card background by comparing the position with selectedIndex.
 * Callers change the highlight through setSelectedIndex and must refresh the list for the rows to
 * be rebound.
 */
package com.belremex.qebase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.belremex.qebase.R;
import com.belremex.sdk.android.dto.PotentialVehicleMatchesNew;
import com.belremex.sdk.android.dto.SelectedVehicleInfoNew;

public class ConfirmVehicleListAdapterNew extends BaseAdapter {

	Context mContext;

	PotentialVehicleMatchesNew mMatches;

	private LayoutInflater inflater = null;

	/**
	 * Static, so one selection is shared by every instance of this adapter. It starts at 0, so the
	 * first row is highlighted until it is set otherwise.
	 */
	private static int selectedIndex;

	ListView vehicleModelListView;

	public ConfirmVehicleListAdapterNew(Context context, PotentialVehicleMatchesNew matches, ListView vehicleModelListView) {
		mContext = context;
		mMatches = matches;
		this.vehicleModelListView = vehicleModelListView;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public class ViewHolderItem {
		TextView vehicleInfo;
		LinearLayout vehicleListItemLayout;
		TextView carEngineNameTextview;
		TextView carBodyStyleNameTextview;
	}

	@Override
	public int getCount() {
		return mMatches.getInfos().size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.confirm_vehicle_list_item_new, null);
			viewHolder = new ViewHolderItem();
			viewHolder.vehicleListItemLayout = (LinearLayout) convertView.findViewById(R.id.vehicleListItemLayout);
			viewHolder.vehicleInfo = (TextView) convertView.findViewById(R.id.car_detail_tv);
			viewHolder.carBodyStyleNameTextview = (TextView) convertView.findViewById(R.id.carBodyStyleNameTextview);
			viewHolder.carEngineNameTextview = (TextView) convertView.findViewById(R.id.carEngineNameTextview);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}
		SelectedVehicleInfoNew svin = mMatches.getInfos().get(position);

		if (svin != null) {
			viewHolder.vehicleInfo.setText(svin.getYear() + " " + svin.getMakeName() + " " + svin.getModelName());
			viewHolder.carBodyStyleNameTextview.setText(svin.getBodyStyleName());
			viewHolder.carEngineNameTextview.setText(svin.getEngineName());
		}

		// Both branches set a background because rows are reused, so a row that was drawn as
		// selected must be reset to the plain card.
		if (position == selectedIndex) {
			// Skipped when the inflated layout has no view with that id.
			if (viewHolder.vehicleListItemLayout != null) {
				viewHolder.vehicleListItemLayout.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.card_state_pressed, null));
			}
		} else {
			if (viewHolder.vehicleListItemLayout != null) {
				viewHolder.vehicleListItemLayout.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.card_view_background, null));
			}
		}
		return convertView;
	}

	/**
	 * Only stores the index; nothing here redraws the list.
	 */
	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}
}
