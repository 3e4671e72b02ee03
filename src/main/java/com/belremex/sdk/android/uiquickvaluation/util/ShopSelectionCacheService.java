/*
 * Persists the shop selection screen's last choices: each list is written as one JSON string, and
 * the flag as a plain boolean. Each instance works on the preferences file whose name it was
 * given, so two cache names keep independent selections. All instances share one Jackson
 * ObjectMapper, which can be used from several threads once configured. A value that cannot be
 * written or read back surfaces as an IllegalStateException naming the key.
 */
package com.belremex.sdk.android.uiquickvaluation.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belremex.sdk.android.domain.quickvaluation.DRPLocationItem;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Keeps the cities and shops last chosen in the shop selection, and the "select all" flag, in
 * the preferences named by the cache name. A list never stored (or cleared) reads as null.
 */
public class ShopSelectionCacheService {
    private static final String KEY_CITIES = "SELECTED_CITIES";
    private static final String KEY_SHOPS = "SELECTED_SHOPS";
    private static final String KEY_SELECT_ALL = "SELECT_ALL";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final SharedPreferences preferences;

    public ShopSelectionCacheService(Context context, String cacheName) {
        preferences = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
    }

    public void storeSelectedCities(ArrayList<String> cities) {
        store(KEY_CITIES, cities);
    }

    public ArrayList<String> retrieveSelectedCities() {
        return retrieve(KEY_CITIES, new TypeReference<ArrayList<String>>() { });
    }

    public void clearSelectedCities() {
        preferences.edit().remove(KEY_CITIES).apply();
    }

    public void storeSelectAllFlag(boolean selectAll) {
        preferences.edit().putBoolean(KEY_SELECT_ALL, selectAll).apply();
    }

    public boolean retrieveSelectAllFlag() {
        return preferences.getBoolean(KEY_SELECT_ALL, false);
    }

    public void storeSelectedShops(ArrayList<DRPLocationItem> shops) {
        store(KEY_SHOPS, shops);
    }

    public ArrayList<DRPLocationItem> retrieveSelectedShops() {
        // The anonymous TypeReference subclass keeps the element type at runtime, so each shop
        // decodes to a DRPLocationItem rather than a generic LinkedHashMap.
        return retrieve(KEY_SHOPS, new TypeReference<ArrayList<DRPLocationItem>>() { });
    }

    public void clearSelectedShops() {
        preferences.edit().remove(KEY_SHOPS).apply();
    }

    private void store(String key, Object value) {
        try {
            // A null list is written as the JSON text null, which reads back as null, the same
            // result as a cleared key.
            preferences.edit().putString(key, MAPPER.writeValueAsString(value)).apply();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot store " + key, e);
        }
    }

    private <T> T retrieve(String key, TypeReference<T> type) {
        String json = preferences.getString(key, null);
        try {
            // Only an absent key yields null without parsing; stored text that no longer parses
            // throws instead of being treated as an empty selection.
            return json == null ? null : MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + key, e);
        }
    }
}
