/*
 * Adapts the potential vehicle matches into a list row showing the vehicle's year and model name
 * plus an image picked from its body style code. The constructor stores the context and match data
 * and fetches a layout inflater. getView inflates or reuses a row, caches its views in a
 * ViewHolderItem tag, then fills it from the match at that position using getVehicleImage. The
 * context is kept because getVehicleImage reads the body type code strings from resources on each
 * call.
 */
package com.belremex.qebase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belremex.qebase.R;
import com.belremex.sdk.android.dto.PotentialVehicleMatchesNew;
import com.belremex.sdk.android.dto.SelectedVehicleInfoNew;

public class ConfirmVehicleListAdapter extends BaseAdapter {
	   
    Context mContext;
    
    PotentialVehicleMatchesNew mMatches;
    
    /**
     * Each adapter holds its own inflater, obtained from its own context.
     */
    private LayoutInflater inflater = null;
    
    public ConfirmVehicleListAdapter(Context context , PotentialVehicleMatchesNew matches) {
        mContext = context;
        mMatches = matches;

        inflater = (LayoutInflater)context.
        		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Caches a row's text and image views in the row's tag, so reused rows skip the findViewById
     * lookups.
     */
    public class ViewHolderItem {
        TextView vehicleInfo;
        ImageView vehicleImage;
    }
    
    @Override
    public int getCount() {
    	// Reports one row whatever the size of the match list, so getView is only asked for
    	// position 0, the first match.
    	return 1;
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
            convertView = inflater.inflate(R.layout.vehicle_match_list_item, null);
            viewHolder = new ViewHolderItem();


            viewHolder.vehicleInfo = (TextView)convertView.findViewById(R.id.car_detail_tv);
            viewHolder.vehicleImage = (ImageView)convertView.findViewById(R.id.vehicle_iv);
    
            convertView.setTag(viewHolder);
            
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }
        // A null entry leaves a reused row showing whatever the previous binding wrote into it.
        SelectedVehicleInfoNew svin = mMatches.getInfos().get(position);
        
        if(svin != null) {
        	viewHolder.vehicleInfo.setText(svin.getYear() + " " +
        			svin.getModelName());
        	viewHolder.vehicleImage.setImageResource(getVehicleImage(svin.getBodyStyleCode()));
        }
        
        return convertView;
    }
    
    /**
     * Maps a body style code to a drawable by comparing it in order with code strings from
     * resources; bodyTypeCode must be non-null. A code equal to the van string yields
     * new_vehicle_van, and any of the three truck codes yields the truck image. An unknown code
     * keeps the coupe default.
     */
    public int getVehicleImage(String bodyTypeCode){
    	int imageResource = R.drawable.new_vehicle_coupe;
    	
    	if (bodyTypeCode.equals( mContext.getString(R.string.body_type_code_wagon))){
    		imageResource = R.drawable.new_vehicle_wagon;
    	}
    	else if (bodyTypeCode.equals(mContext.getString(R.string.body_type_code_van))){
    		imageResource = R.drawable.new_vehicle_van;
    	}
    	else if(bodyTypeCode.equals(mContext.getString(R.string.body_type_code_suv))){
    		imageResource = R.drawable.new_vehicle_suv;
    	}
    	else if(bodyTypeCode.equals(mContext.getString(R.string.body_type_code_sedan))){
    		imageResource = R.drawable.new_vehicle_sedan;
    	}
    	else if(bodyTypeCode.equals(mContext.getString(R.string.body_type_code_hatchback))){
    		imageResource = R.drawable.new_vehicle_hatchback;
    	}
    	else if(bodyTypeCode.equals(mContext.getString(R.string.body_type_code_coupe))){
    		imageResource = R.drawable.new_vehicle_coupe;
    	}
    	else if(bodyTypeCode.equals(mContext.getString(R.string.body_type_code_truck1)) ||
    			bodyTypeCode.equals(mContext.getString(R.string.body_type_code_truck2)) ||
    					bodyTypeCode.equals(mContext.getString(R.string.body_type_code_truck3))){
    		imageResource = R.drawable.new_vehicle_truck;
    	}
    	
    	return imageResource;
    }
}
