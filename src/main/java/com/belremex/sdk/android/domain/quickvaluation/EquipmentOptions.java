package com.belremex.sdk.android.domain.quickvaluation;

import java.io.Serializable;

/**
 * The vehicle's equipment options, named by the equipment-option handlers; its fields come with the
 * quick-valuation flow.
 */
public class EquipmentOptions implements Serializable {
}
