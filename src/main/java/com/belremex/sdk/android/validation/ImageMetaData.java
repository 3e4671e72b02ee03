/*
 * Declares an empty public class with no fields or methods.
 */
package com.belremex.sdk.android.validation;

public class ImageMetaData {
}
