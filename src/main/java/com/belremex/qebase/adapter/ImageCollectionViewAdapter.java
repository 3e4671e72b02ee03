/*
 * Pages through a set of encoded images, one page per byte array, for the enlarged view of
 * selected photos. instantiateItem inflates a page, labels its image for screen readers from the
 * title and subtitle given at construction, decodes the bytes for that position and adds the page
 * to the container. The page view itself is the key, so isViewFromObject compares by identity and
 * destroyItem removes it.
 */
package com.belremex.qebase.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.belremex.qebase.R;

/**
 * The PagerAdapter that displays the BlowUp images based on images selected.
 */
public class ImageCollectionViewAdapter extends PagerAdapter {

    private static final String TAG = "ImageCollectionViewAdap";
    private Context context;
    private byte[][] imageBytes;
    private String titleName;
    private String subTitleName;

    public ImageCollectionViewAdapter(Context cxt, byte[][] imgBytes, String name, String subTitle) {
        context = cxt;
        imageBytes = imgBytes;
        titleName = name;
        subTitleName = subTitle;
    }

    @Override
    public int getCount() {
        return imageBytes == null ? 0 : imageBytes.length;

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imgView;

        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View viewlayout = inflater.inflate(R.layout.blowup_item, null);
        imgView = (ImageView) viewlayout.findViewById(R.id.image_blowup);
        // Titles containing "Pass. Side" are read out as "Passenger Side" plus the subtitle. The
        // parts are joined without spaces, so title "Front" and subtitle "Left" give
        // "FrontLeftImage".
        if (titleName != null && titleName.contains("Pass. Side")) {
            imgView.setContentDescription("Passenger Side" + subTitleName + "Image");
        } else {
            imgView.setContentDescription(titleName + subTitleName + "Image");
        }
        // Fixed size of 400 by 500 pixels, regardless of the container.
        imgView.setLayoutParams(new ViewGroup.LayoutParams(400, 500));

        imgView.setImageBitmap(getImageAt(position));
        container.addView(viewlayout);
        return viewlayout;
    }

    private Bitmap getImageAt(int position) {
        // Each entry must be non-null. Bytes that BitmapFactory cannot decode give a null bitmap
        // and an empty image.
        return BitmapFactory.decodeByteArray(imageBytes[position], 0, imageBytes[position].length);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (object == view);
    }
}
