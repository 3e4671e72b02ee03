/*
 * Four flash settings, AUTO, ON, OFF and TORCH, as a plain enum.
 */
package com.belremex.sdk.android.common.events;

public enum FLASH_MODE {
    AUTO, ON, OFF, TORCH
}
