package com.quanotra.clock.template;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.quanotra.clock.template.Manager.WebelinxAdManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Shared set-up of the app's tests: a fresh ad manager per test, and taps and pixels as a phone
 * gives them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    Context app;

    @Before
    public void freshManager() {
        app = RuntimeEnvironment.getApplication();
        WebelinxAdManager.instance = null;
    }

    /**
     * An ad manager whose next native ad has loaded, as after the home screen: lists then show
     * their native row.
     */
    void managerWithNativeAd() {
        WebelinxAdManager.instance = null;
        new WebelinxAdManager(app);
        WebelinxAdManager.getInstance().getNativeAd();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Taps row N of a list with a down and an up event at its centre.
     */
    static void tapRow(RecyclerView list, int row) {
        list.scrollToPosition(row);
        idle();
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        touch(list, item.getX() + item.getWidth() / 2f, item.getY() + item.getHeight() / 2f);
    }

    static void touch(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * The colour of a drawable's pixel.
     */
    int pixelOf(String drawable, int x, int y) {
        Bitmap bitmap = BitmapFactory.decodeResource(app.getResources(),
                app.getResources().getIdentifier(drawable, "drawable", app.getPackageName()));
        return bitmap.getPixel(x, y);
    }

    static boolean near(int colour, int expected) {
        return Math.abs(Color.red(colour) - Color.red(expected)) < 12
                && Math.abs(Color.green(colour) - Color.green(expected)) < 12
                && Math.abs(Color.blue(colour) - Color.blue(expected)) < 12;
    }
}
