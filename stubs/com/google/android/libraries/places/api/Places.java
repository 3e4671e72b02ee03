/*
 * Stand-in for the Places SDK's entry point (not served): initialises once and makes the stand-in PlacesClient,
 * which answers from the typed text (see model.ParsedAddress).
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public class Places {

    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static PlacesClient createClient(Context context) {
        return new PlacesClient();
    }
}
