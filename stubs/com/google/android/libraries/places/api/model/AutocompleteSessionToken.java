/*
 * Stand-in for the Places SDK's AutocompleteSessionToken (not served): groups the requests of one search.
 */
package com.google.android.libraries.places.api.model;

public class AutocompleteSessionToken {

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
