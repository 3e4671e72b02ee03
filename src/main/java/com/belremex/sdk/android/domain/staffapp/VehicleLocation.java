package com.belremex.sdk.android.domain.staffapp;

import java.io.Serializable;

/**
 * Where a staff assignment's vehicle is; no code in the build reads its fields yet.
 */
public class VehicleLocation implements Serializable {
}
