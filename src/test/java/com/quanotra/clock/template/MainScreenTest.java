/*
 * Checks the home screen against a clock that is moved by hand: runFor advances the main looper by
 * a fixed span, so the loading overlay, the stored screen size, the home buttons and back can each
 * be checked at a set time.
 */
package com.quanotra.clock.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quanotra.clock.template.Manager.WebelinxAdManager;
import com.quanotra.clock.template.helper.DialogSettings;
import com.quanotra.clock.template.promotion.PromoWall;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class MainScreenTest extends AppTestBase {

    private void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startHidesTheLoadingOverlayAfterTheStartAdAndStoresTheScreenSize() {
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        View loading = main.findViewById(R.id.loading_holder);
        // Together with the next test this bounds the loading time. The overlay is still shown at
        // 2000 ms here, and gone there by 1000 + 1500 = 2500 ms of running time.
        runFor(2000);
        assertEquals(View.VISIBLE, loading.getVisibility());

        runFor(2000);
        assertEquals(View.GONE, loading.getVisibility());
        // The width must equal the display's own width, while the height only needs to be
        // positive.
        assertEquals(main.getResources().getDisplayMetrics().widthPixels, prefs("MY_PREF").getInt("SCREEN_WIDTH", 0));
        assertTrue(prefs("MY_PREF").getInt("SCREEN_HEIGHT", 0) > 0);
        assertEquals("Sponsored app", ((TextView) main.findViewById(R.id.main_native_title)).getText().toString());
    }

    @Test
    public void pausingKeepsTheLoadingTimeLeft() {
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
        View loading = controller.get().findViewById(R.id.loading_holder);
        runFor(1000);
        controller.pause();
        // Ten paused seconds must not count towards the loading time.
        runFor(10000);
        assertEquals(View.VISIBLE, loading.getVisibility());

        controller.resume();
        runFor(1500);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void homeButtonsOpenTheirScreensAndBackClosesTheApp() {
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
        MainScreen main = controller.get();
        runFor(4000);
        Class<?>[] opened = {PredefinedWallpapers.class, CustomiseWallpaper.class, PromoWall.class};
        int[] buttons = {R.id.imgPredefined, R.id.imgCustomize, R.id.imgMoreApps};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Reading the next started intent also consumes it, so each pass sees only the screen
            // its own button started.
            assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.imgSettings).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogSettings);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        main.onBackPressed();
        // Back does not finish the screen at once. The finish is posted and runs only on idle.
        assertFalse(main.isFinishing());
        idle();
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the home screen must leave no ad manager instance behind.
        assertNull(WebelinxAdManager.getInstance());
    }
}
