package com.belremex.qebase.adapter;

import android.widget.BaseAdapter;

import com.belremex.sdk.android.common.legacy.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The grids on screen and the photo items they show, so an upload that finishes elsewhere can mark
 * its item uploaded and redraw the grids.
 */
class GridElements {
    private final List<BaseAdapter> adapters = new ArrayList<>();
    private final List<ImageItem> items = new ArrayList<>();

    synchronized void register(BaseAdapter adapter) {
        if (adapter != null && !adapters.contains(adapter)) adapters.add(adapter);
    }

    synchronized void unregister(BaseAdapter adapter) {
        adapters.remove(adapter);
    }

    synchronized void register(ImageItem item, BaseAdapter adapter) {
        items.add(item);
        register(adapter);
    }

    synchronized void markAsUploaded(int order, long timestamp) {
        for (ImageItem item : items) {
            if (item.getOrder() == order) item.setLastUploaded(timestamp);
        }
    }

    synchronized void reloadAllGrids() {
        for (BaseAdapter adapter : adapters) adapter.notifyDataSetChanged();
    }
}
