package com.belremex.qebase.adapter;

import android.widget.BaseAdapter;

import com.belremex.sdk.android.common.legacy.ImageItem;

/**
 * Keeps the photo grids of review and summary and their items, to mark photos uploaded and redraw the grids.
 */
public class ReviewPhotosGridElementManager {
    private static final GridElements ELEMENTS = new GridElements();

    public static void register(BaseAdapter adapter) {
        ELEMENTS.register(adapter);
    }

    public static void unregister(BaseAdapter adapter) {
        ELEMENTS.unregister(adapter);
    }

    public static void register(ImageItem item, BaseAdapter adapter) {
        ELEMENTS.register(item, adapter);
    }

    public static void markAsUploaded(int order, long timestamp) {
        ELEMENTS.markAsUploaded(order, timestamp);
    }

    public static void reloadAllGrids() {
        ELEMENTS.reloadAllGrids();
    }
}
