/*
 * Declares an empty class with no fields, constructors beyond the default, or methods.
 */
package com.belremex.sdk.android.auth.dto;

public class CloudAuthException {
}
