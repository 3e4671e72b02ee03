package com.belremex.qebase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.sdk.android.common.biometrics.BiometricsHelper;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.response.HeatmapImageQE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/**
 * The estimate's heatmaps, kept under the summary's key: Done opens once the last page has been seen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeatmapDetailTest {

    @Test
    public void doneOpensOnceTheLastHeatmapHasBeenSeen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BiometricsHelper.getInstance(app).userManualLogin();
        ArrayList<HeatmapImageQE> heatmaps = new ArrayList<>();
        for (String label : new String[] {"Front", "Rear"}) {
            HeatmapImageQE heatmap = new HeatmapImageQE();
            heatmap.setLabel(label);
            heatmap.setImage(new byte[0]);
            heatmaps.add(heatmap);
        }
        AppState.viewedAllHeatmaps = false;
        DataService.getInstance(app).getPersistenceService().save(SummaryActivity.getHeatmapPersistenceKey(), heatmaps);

        ActivityController<HeatmapDetailActivity> controller = Robolectric.buildActivity(HeatmapDetailActivity.class).setup();
        try {
            HeatmapDetailActivity screen = controller.get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Front", ((TextView) screen.findViewById(R.id.txtHeader)).getText().toString());
            assertFalse(screen.findViewById(R.id.done_button).isEnabled());
            ((ViewPager) screen.findViewById(R.id.heatmap_pager)).setCurrentItem(1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Rear", ((TextView) screen.findViewById(R.id.txtHeader)).getText().toString());
            assertTrue(screen.findViewById(R.id.done_button).isEnabled());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
