/*
 * Drives quick-valuation screens under Robolectric with native graphics: adding additional photos
 * through the landscape retake screen, removing one, and the help menu's sign-out. Setup grants
 * the camera and fine-location permissions, records a manual login and sets the shadow camera's
 * colour. It also takes the DataService singleton, which holds the image collections the checks
 * read. Screens started through start() are kept so tearDown can wind them down. tearDown also
 * clears the static logout handler, so a handler set in one test cannot act in another.
 */
package com.belremex.sdk.android.uiquickvaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belremex.mobile.sdk.android.qephotocapture.ShadowSolidJpegCamera;
import com.belremex.qebase.activity.ClaimFlowTest;
import com.belremex.sdk.android.common.biometrics.BiometricsHelper;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.activity.AdditionalInformationActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.QvLsRetakePhotoLandscapeActivity;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A quick-valuation claim's condition capture, its section summary with a retake, the additional
 * photos and the help menu's sign-out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickValuationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private DataService store;

    @Before
    public void setUp() throws Exception {
        // Granted up front so the capture screens do not stop to ask for these permissions.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        BiometricsHelper.getInstance(app).userManualLogin();
        ShadowSolidJpegCamera.color = 0xFF808080;
        // The same singleton the screens save photos to.
        store = DataService.getInstance(app);
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> screen : started) screen.pause().stop().destroy();
        started.clear();
        // The logout handler is static; clearing it keeps the next test on the default sign-out.
        SDKConfigurator.setLogoutHandler(null);
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void additionalPhotosAreAddedAndRenumberedOnRemoval() throws Exception {
        // A null intent starts the screen with no extras.
        AdditionalInformationActivity screen = start(AdditionalInformationActivity.class, null);
        GridView grid = screen.findViewById(R.id.additional_photos_grid);
        // The grid always shows one tile more than there are photos, and clicking position photo -
        // 1 opens the capture screen: first with 0 photos and 1 tile, then with 1 photo and 2
        // tiles.
        for (int photo = 1; photo <= 2; photo++) {
            assertEquals(photo, grid.getAdapter().getCount());
            grid.performItemClick(null, photo - 1, 0);
            Intent add = shadowOf(screen).getNextStartedActivity();
            assertEquals(QvLsRetakePhotoLandscapeActivity.class.getName(), add.getComponent().getClassName());
            // Takes a photo on the retake screen and accepts it, which saves it in the store.
            ClaimFlowTest.captureAndUse(start(QvLsRetakePhotoLandscapeActivity.class, add));
            // Pauses and resumes the first screen, the grid, so the next count check sees the
            // photo just saved.
            started.get(0).pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
        String key = QuickValPhotoCaptureConfigurator.getAdditionalKey(app);
        assertEquals(2, store.getImageCollection(key).getImages().size());
        // Two photos and the add tile.
        assertEquals(3, grid.getAdapter().getCount());

        // A long click on position 0 removes the first photo.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals(1, store.getImageCollection(key).getImages().size());
        // The remaining photo is renumbered to order 0, and its title shows the number 1.
        assertEquals(0, store.getImageCollection(key).getImages().get(0).getOrder());
        assertEquals(2, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals(app.getString(R.string.additional_photo_condition_photo) + " 1",
                ((TextView) first.findViewById(R.id.review_photo_item_title)).getText().toString());
    }

    @Test
    public void theHelpMenusSignOutGoesThroughTheLogoutHandler() throws Exception {
        AdditionalInformationActivity screen = start(AdditionalInformationActivity.class, null);
        final Activity[] loggedOut = new Activity[1];
        // The handler only records the screen it is called with.
        SDKConfigurator.setLogoutHandler(activity -> loggedOut[0] = activity);
        shadowOf(screen).clickMenuItem(R.id.action_show_menu);
        // Lets 200 ms of main-looper time pass, so the menu's dialog is shown.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        menu.findViewById(R.id.logout_ll).performClick();
        // The handler is called with the screen the menu was opened from.
        assertSame(screen, loggedOut[0]);

        // without a handler the sign-out closes the app's screens
        SDKConfigurator.setLogoutHandler(null);
        // The same menu entry is clicked again, now with no handler set.
        menu.findViewById(R.id.logout_ll).performClick();
        assertTrue(screen.isFinishing());
    }
}
