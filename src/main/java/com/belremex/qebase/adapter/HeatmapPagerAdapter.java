/*
 * Supplies the pages of a ViewPager from an array of heatmap images, one page per array entry.
 * instantiateItem inflates the page layout, decodes the entry's image bytes into the
 * TouchImageView and adds that view to the container; destroyItem removes it again. A null array
 * gives zero pages.
 */
package com.belremex.qebase.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.belremex.qebase.R;
import com.belremex.sdk.android.common.ext.TouchImageView;
import com.belremex.sdk.android.services.rest.response.HeatmapImageQE;

/**
 * An adapter for supplying the heatmap photos for the heat map viewpage component.
 *
 */
public class HeatmapPagerAdapter extends PagerAdapter {
    Context mContext;
    LayoutInflater mLayoutInflater;
    HeatmapImageQE[] mResources;

    public HeatmapPagerAdapter(Context context, HeatmapImageQE[] resources) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResources = resources;
    }

    @Override
    public int getCount() {
        int size = 0;
        if (mResources != null) {
            size = mResources.length;
        }
        return size;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by reference identity between the view and the key object.
        return view == ((ImageView) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = mLayoutInflater.inflate(R.layout.pager_heatmap_item, container, false);

        TouchImageView imageView = (TouchImageView) itemView.findViewById(R.id.heatmap_pager_image_view);

        Bitmap bitmapImage = null;

        // Decodes only entries whose byte array holds at least 100 bytes. A null entry or a
        // shorter array leaves the view with a null bitmap, so the page shows no image.
        if (mResources[position] != null && mResources[position].getImage().length >= 100) {
            bitmapImage = BitmapFactory.decodeByteArray(mResources[position].getImage(), 0,
                    mResources[position].getImage().length);
        }
        imageView.setImageBitmap(bitmapImage);

        container.addView(imageView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }
}
