/*
 * Fills a BaseAdapter list with one row per potential vehicle match, showing the year, make
 * description and model as text plus a picture for the body type. getView inflates a row only when
 * no recycled view is offered, keeps that row's looked-up views in a ViewHolderItem stored as the
 * view's tag, and reads them back from the tag on reuse. getVehicleImage chooses the picture by
 * comparing the match's body-type code with string resources.
 */
package com.belremex.sdk.android.uiquickvaluation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belremex.sdk.android.dto.PotentialVehicleMatches;
import com.belremex.sdk.android.dto.SelectedVehicleInfo;
import com.belremex.sdk.android.uiquickvaluation.R;

/* Provide potential Matches List Adapter */
public class ConfirmVehicleListAdapter extends BaseAdapter{

	/**
	 * Each adapter holds its own inflater, obtained from its own context.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Read by getCount and getView on every call, so getInfos() must not return null.
	 */
	PotentialVehicleMatches mMatches = null; 
	Context mContext = null;

	public ConfirmVehicleListAdapter(Context context, PotentialVehicleMatches matches)
	{
		mContext = context;
		this.mMatches = matches;
        // The inflater comes from this adapter's own context.
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
		
	@Override
	public int getCount() {
		// The row count follows the size of the match list.
		return this.mMatches.getInfos().size();
	}

	@Override
	public Object getItem(int position) {
		// Rows expose no item object, and every row reports id 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public class ViewHolderItem {
		TextView vehicleInfo;
		ImageView vehicleImage;
		ImageView navigateIcon;
		LinearLayout yearMakeModelLayout;
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView; 
        ViewHolderItem viewHolder;

        if (vi == null) {
    		// Runs once per new row; a recycled row brings its holder back through its tag.
    		vi = inflater.inflate(R.layout.vehicle_match_list_item, null);
			viewHolder = new ViewHolderItem();
    		viewHolder.vehicleInfo = (TextView)vi.findViewById(R.id.car_detail_tv);
    		viewHolder.navigateIcon = (ImageView)vi.findViewById(R.id.navigateIcon);
			// The navigate icon is hidden once, when the row is first made.
			viewHolder.navigateIcon.setVisibility(View.GONE);
    		viewHolder.yearMakeModelLayout = vi.findViewById(R.id.yearMakeModelLayout);
    		//Car image
    		viewHolder.vehicleImage = (ImageView)vi.findViewById(R.id.vehicle_iv);
			vi.setTag(viewHolder);
		}
		else
			viewHolder = (ViewHolderItem) vi.getTag();

		SelectedVehicleInfo vehicleInfo = this.mMatches.getInfos().get(position);
		// A null match skips the update, so a recycled row keeps its previous text and picture.
		if (vehicleInfo != null){
			viewHolder.vehicleInfo.setText(vehicleInfo.getYear() + " " + vehicleInfo.getMakeDesc()+" "+vehicleInfo.getModel());
			// The same text is set as the content description, so screen readers announce the
			// match.
			viewHolder.yearMakeModelLayout.setContentDescription(vehicleInfo.getYear() + " " + vehicleInfo.getMakeDesc()+" "+vehicleInfo.getModel());
			int imgResourceId = getVehicleImage(vehicleInfo.getBodyTypeCode());
			viewHolder.vehicleImage.setImageResource(imgResourceId);
			      
		}
		return vi;
	}
	public int getVehicleImage(String bodyTypeCode)
	{
		// Each code is compared with a string resource; three truck codes share one picture, and
		// any unknown code falls back to the coupe picture. A null code throws
		// NullPointerException, because equals is called on it.
		if(bodyTypeCode.equals(mContext.getString(R.string.body_type_code_wagon)))
		return R.drawable.new_vehicle_wagon;
		else if(bodyTypeCode.equals(mContext.getString(R.string.body_type_code_van)))
		return R.drawable.new_vehicle_van;
		else if(bodyTypeCode.equals(mContext.getString(R.string.body_type_code_suv)))
		return R.drawable.new_vehicle_suv;
		else if(bodyTypeCode.equals(mContext.getString(R.string.body_type_code_sedan)))
		return R.drawable.new_vehicle_sedan;
		else if(bodyTypeCode.equals(mContext.getString(R.string.body_type_code_hatchback)))
		return  R.drawable.new_vehicle_hatchback;
		else if(bodyTypeCode.equals(mContext.getString(R.string.body_type_code_coupe)))
		return R.drawable.new_vehicle_coupe;
		else if(bodyTypeCode.equals(mContext.getString(R.string.body_type_code_truck1))||bodyTypeCode.equals(mContext.getString(R.string.body_type_code_truck2))||bodyTypeCode.equals(mContext.getString(R.string.body_type_code_truck3)))
		return R.drawable.new_vehicle_truck;
		else return R.drawable.new_vehicle_coupe;
	}
}
