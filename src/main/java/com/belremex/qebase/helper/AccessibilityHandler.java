/*
 * Reports whether a touch-exploring screen reader is on by asking the system AccessibilityManager
 * on every call.
 */
package com.belremex.qebase.helper;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

public class AccessibilityHandler {

    private boolean isTalkBackActive;
    private Context context;


    public AccessibilityHandler(Context context) {
        this.context = context;
    }

    /**
     * Gets if talk back is enabled
     * @return boolean if talk back enabled
     */
    public boolean isTalkBackEnabled() {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Accessibility alone can be enabled by any service, so touch exploration is also
        // required. The answer is cached in isTalkBackActive as well as returned.
        isTalkBackActive = accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
        return isTalkBackActive;
    }
}
