/*
 * Checks that Robolectric creates the QuickEstimateApplication and that the launcher screen, once
 * fully set up, shows the app's name in its visible title.
 */
package com.belremex.quickest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belremex.qebase.QuickEstimateApplication;
import com.belremex.qebase.R;
import com.belremex.qebase.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationIsCreatedAndTheLauncherShows() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof QuickEstimateApplication);
        // setup() takes the activity through create, start and resume, so its views are attached
        // and isShown can be true.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView title = splash.findViewById(R.id.splashTitle);
        assertTrue(title.isShown());
        assertEquals(splash.getString(R.string.app_name), title.getText().toString());
    }
}
