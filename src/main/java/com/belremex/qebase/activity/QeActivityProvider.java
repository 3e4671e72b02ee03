package com.belremex.qebase.activity;

import android.app.Activity;

/**
 * The screens the SDK parts open by role rather than by name.
 */
public class QeActivityProvider {

    public static Class<? extends Activity> getLoginActivity() {
        return LoginActivity.class;
    }
}
