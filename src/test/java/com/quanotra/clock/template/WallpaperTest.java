/*
 * Checks the wallpaper's clock drawing by pixel. Setup stores the screen size, the clock centre
 * and one choice per layer in shared preferences. frameAt draws one fixed time into a 320 by 470
 * bitmap, and each test compares sampled pixels with points of the layer images or with the hands
 * colour.
 */
package com.quanotra.clock.template;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.CheckBox;

import com.quanotra.clock.template.helper.DialogSettings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

public class WallpaperTest extends AppTestBase {
    private static final int X = 150, Y = 200;
    private int hands;

    @Before
    public void customClockAtAStoredPosition() {
        prefs("MY_PREF").edit().putInt("SCREEN_WIDTH", 320).putInt("SCREEN_HEIGHT", 470).apply();
        prefs("clockPosition").edit().putInt("x", X).putInt("y", Y).apply();
        prefs("activity").edit().putString("type", "0").apply();
        prefs("previewBG").edit().putString("BG", "2").apply();
        prefs("previewTicks").edit().putString("ticks", "3").apply();
        prefs("previewWidgets").edit().putString("widgets", "4").apply();
        prefs("previewHands").edit().putString("hands", "1").apply();
        // Reference colour for every hand check, taken from the custom hands image chosen just
        // above.
        hands = pixelOf("hands_1_custom", 120, 60);
    }

    private Bitmap frameAt(int hour, int minute, int second) {
        // Built anew on each call, so a frame drawn after a preference change comes from an engine
        // created after that change.
        MyWallpaper.ClockEngine engine = (MyWallpaper.ClockEngine) Robolectric.setupService(MyWallpaper.class).onCreateEngine();
        Bitmap frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        Calendar time = Calendar.getInstance();
        time.set(2026, Calendar.JANUARY, 1, hour, minute, second);
        engine.draw(new Canvas(frame), time);
        return frame;
    }

    @Test
    public void frameShowsTheChosenLayersAtTheStoredPositionAndTheTime() {
        Bitmap frame = frameAt(3, 0, 0);
        // layer images are 240 px with their centre at 120, 120
        assertTrue(near(frame.getPixel(X - 112, Y), pixelOf("watch_bg_2", 8, 120)));
        // Frame offsets map to image coordinates by adding 120: X - 98 is image x 22, and Y + 45
        // below is image y 165.
        assertTrue(near(frame.getPixel(X - 98, Y), pixelOf("ticks_c3", 22, 120)));
        assertTrue(near(frame.getPixel(X - 20, Y + 45), pixelOf("date_interface_4", 100, 165)));
        // At 3:00 the minute hand points up and the hour hand right; 70 px right lies past the
        // shorter hour hand, and 40 px left lies on neither hand.
        assertTrue("minute hand up", near(frame.getPixel(X, Y - 60), hands));
        assertTrue("hour hand right", near(frame.getPixel(X + 40, Y), hands));
        assertFalse("short hour hand", near(frame.getPixel(X + 70, Y), hands));
        assertFalse(near(frame.getPixel(X - 40, Y), hands));

        // Type 1 expects the predefined clock's background 4 at the same point as the first check.
        prefs("activity").edit().putString("type", "1").apply();
        prefs("predefinedClock").edit().putString("pClock", "4").apply();
        assertTrue(near(frameAt(3, 0, 0).getPixel(X - 112, Y), pixelOf("watch_bg_4", 8, 120)));
    }

    @Test
    public void secondsHandFollowsTheSettingsDialog() {
        // At 30 s the seconds hand points down, so 25 px below the centre carries the hand colour
        // while seconds are on.
        assertTrue(near(frameAt(3, 0, 30).getPixel(X, Y + 25), hands));

        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        DialogSettings settings = new DialogSettings(main);
        settings.show();
        CheckBox seconds = (CheckBox) settings.findViewById(R.id.chkSeconds);
        assertTrue(seconds.isChecked());
        seconds.performClick();
        assertFalse(prefs("settings").getBoolean("seconds", true));
        assertFalse(near(frameAt(3, 0, 30).getPixel(X, Y + 25), hands));
    }
}
