/*
 * Opens each secondary screen and checks what its taps store in shared preferences and which
 * activity they start. Rows are tapped with real touch events through tapRow. Several tests first
 * call managerWithNativeAd so that a native row appears in the list and shifts the rows after it.
 * One helper checks every live wallpaper launch.
 */
package com.quanotra.clock.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.quanotra.clock.template.Manager.WebelinxAdManager;
import com.quanotra.clock.template.promotion.PromoWall;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class ScreensTest extends AppTestBase {

    /**
     * Consumes the next started intent, which must ask the system to preview MyWallpaper from this
     * package.
     */
    private void assertLiveWallpaperPreview(Activity activity) {
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        assertEquals(new ComponentName(activity, MyWallpaper.class),
                preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void predefinedTapStoresTheClockAndOpensTheLiveWallpaperPreview() {
        PredefinedWallpapers screen = Robolectric.buildActivity(PredefinedWallpapers.class).setup().get();
        tapRow((RecyclerView) screen.findViewById(R.id.recyclerPredefined), 3);
        // Row 3 with no native row stores "4", so the stored choice is the row plus one.
        assertEquals("4", prefs("predefinedClock").getString("pClock", null));
        // Predefined clocks set type "1", while the customise menu's live preview sets "0".
        assertEquals("1", prefs("activity").getString("type", null));
        assertLiveWallpaperPreview(screen);
    }

    @Test
    public void predefinedNativeRowIsSkipped() {
        managerWithNativeAd();
        PredefinedWallpapers screen = Robolectric.buildActivity(PredefinedWallpapers.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerPredefined);
        // With a native ad ready, the list records ADP as "1".
        assertEquals("1", prefs("native").getString("ADP", null));

        // Row 3 is the native row: tapping it stores no clock and starts nothing.
        tapRow(list, 3);
        assertNull(prefs("predefinedClock").getString("pClock", null));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The rows after the native row map back by one, so row 4 here stores the same "4" that
        // row 3 stores without an ad.
        tapRow(list, 4);
        assertEquals("4", prefs("predefinedClock").getString("pClock", null));
        assertLiveWallpaperPreview(screen);
    }

    @Test
    public void customiseButtonsOpenTheirScreensAndLivePreviewStoresTheCustomClock() {
        CustomiseWallpaper menu = Robolectric.buildActivity(CustomiseWallpaper.class).setup().get();
        int[] buttons = {R.id.imgSetBackground, R.id.imgSetClockBack, R.id.imgSetClockHands, R.id.imgSetClockWidgets, R.id.btnSetClockPosition};
        Class<?>[] opened = {ChooseBackground.class, ChooseClockTicks.class, ChooseHands.class, ChooseWidgets.class, ClockPosition.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // Each button's intent is consumed here, so the next button's check sees only its own.
            assertEquals(opened[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        menu.findViewById(R.id.imgLivePreview).performClick();
        assertEquals("0", prefs("activity").getString("type", null));
        assertLiveWallpaperPreview(menu);
    }

    /**
     * The home screen behind was destroyed, and its exitApp dropped the ad manager: back still
     * leaves each screen, and the menu closes after its banner was clicked away.
     */
    @Test
    public void backLeavesEachScreenWhenTheAdManagerIsGone() {
        ActivityController<CustomiseWallpaper> menu = Robolectric.buildActivity(CustomiseWallpaper.class).setup();
        // The test relies on setup having created a manager, which exitApp then drops before back
        // is pressed.
        WebelinxAdManager.getInstance().exitApp();
        ((ViewGroup) menu.get().findViewById(R.id.BannerHolder)).getChildAt(0).performClick();
        menu.get().onBackPressed();
        assertTrue(menu.get().isFinishing());
        menu.pause().stop().destroy();

        for (Class<? extends Activity> screen : Arrays.asList(PredefinedWallpapers.class, ChooseBackground.class,
                ChooseClockTicks.class, ChooseHands.class, ChooseWidgets.class, ClockPosition.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // Each screen's manager is dropped right after setup, so its back runs with none.
            WebelinxAdManager.getInstance().exitApp();
            activity.onBackPressed();
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }

    /**
     * Each Choose screen, with a native row at 3: a tap on row 4 stores choice "4", the preview
     * shows that part's layer 4, and back finishes the screen.
     */
    @Test
    public void chooseScreensStoreTheChoiceAndRecomposeThePreview() {
        // The columns are the screen, list id, preview id, preferences file, key, expected
        // drawable, and the pixel x and y to compare.
        Object[][] screens = {
                {ChooseBackground.class, R.id.recyclerChooseBackground, R.id.imgPreviewBackground, "previewBG", "BG", "watch_bg_4", 8, 120},
                {ChooseClockTicks.class, R.id.recyclerChooseTicks, R.id.imgPreviewTicks, "previewTicks", "ticks", "ticks_c4", 22, 120},
                {ChooseHands.class, R.id.recyclerChooseHands, R.id.imgPreviewHands, "previewHands", "hands", "hands_4_custom", 120, 60},
                {ChooseWidgets.class, R.id.recyclerChooseWidgets, R.id.imgPreviewWidgets, "previewWidgets", "widgets", "date_interface_4", 100, 165},
        };
        for (Object[] s : screens) {
            // A fresh manager with a loaded native ad for each screen puts the native row at 3, so
            // row 4 is choice 4.
            managerWithNativeAd();
            Activity screen = Robolectric.buildActivity(((Class<?>) s[0]).asSubclass(Activity.class)).setup().get();
            tapRow((RecyclerView) screen.findViewById((Integer) s[1]), 4);
            assertEquals(s[4].toString(), "4", prefs((String) s[3]).getString((String) s[4], null));
            Bitmap preview = ((BitmapDrawable) ((ImageView) screen.findViewById((Integer) s[2])).getDrawable()).getBitmap();
            int x = (Integer) s[6], y = (Integer) s[7];
            // The preview's pixel must match the chosen drawable's pixel within 12 per channel,
            // which shows that layer 4 was composed in.
            assertTrue(s[5].toString(), near(preview.getPixel(x, y), pixelOf((String) s[5], x, y)));

            screen.onBackPressed();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void clockPositionStoresTheTouchInScreenPixels() {
        // Stored before the screen starts, because the frame is sized from these values: 1080 by
        // 1920 gives an aspect of 0.5625.
        prefs("MY_PREF").edit().putInt("SCREEN_WIDTH", 1080).putInt("SCREEN_HEIGHT", 1920).apply();
        ClockPosition screen = Robolectric.buildActivity(ClockPosition.class).setup().get();
        // Layout has to run before the frame has a size to check.
        idle();
        View frame = screen.findViewById(R.id.framePosition);
        assertEquals(1080f / 1920, (float) frame.getWidth() / frame.getHeight(), 0.01);

        // A touch at a quarter of the width and half the height maps to 1080 / 4 = 270 and 1920 /
        // 2 = 960 screen pixels, within 2.
        touch(frame, frame.getWidth() / 4f, frame.getHeight() / 2f);
        assertEquals(270, prefs("clockPosition").getInt("x", 0), 2);
        assertEquals(960, prefs("clockPosition").getInt("y", 0), 2);
        View clock = screen.findViewById(R.id.imgClockPosition);
        // The clock image must be centred on the touch, within one pixel.
        assertEquals(frame.getWidth() / 4f, clock.getX() + clock.getWidth() / 2f, 1);
    }

    @Test
    public void promoWallRowOpensItsLink() {
        PromoWall wall = Robolectric.buildActivity(PromoWall.class).setup().get();
        ListView list = (ListView) wall.findViewById(R.id.listPromo);
        // Row 1 must open promo_links[1], the link at the same index.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent open = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(wall.getResources().getStringArray(R.array.promo_links)[1], open.getDataString());

        wall.findViewById(R.id.imgBackPromo).performClick();
        assertTrue(wall.isFinishing());
    }
}
