/*
 * run drives the session: open pushes the launcher activity, then each step passes through
 * perform, idle, follow and report in that order. The controller stack is the state they share:
 * front, root and view read its top, open and follow push and pop it, and an empty stack ends the
 * run. A dialog that is showing takes over from the front activity as the target of lookups,
 * touches, back and screenshots.
 */
package com.quanotra.clock.template;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Deque;
import java.util.List;

/**
 * Not a test: the start. Under Robolectric it does the phone's part and no more: it starts the
 * manifest's launcher activity, performs the steps of -Dsteps (comma-separated: a view id name
 * clicks that view, row:N taps row N of the screen's list, touch:ID:X,Y touches view ID at X,Y,
 * back presses back), stacks the activities the app starts and pops the finished ones, prints an
 * ACTION_VIEW link, draws the wallpaper that a live wallpaper preview names, and after each step
 * prints the front screen with its texts and saves a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    /**
     * The top controller is the front screen. The stack empties once the last activity has
     * finished.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final File screens = new File("target/screens");
    /**
     * save pre-increments this counter, so files are numbered from 01 in the order they were
     * taken.
     */
    private int shots = 0;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        screens.mkdirs();
        open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // Advances the clock by the app's loading_time_ms string resource, parsed as a long, so
        // the first report shows the screen after loading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(context.getString(R.string.loading_time_ms))));
        idle();
        report("start");
        // The split skips commas followed by a digit, so "touch:frame:10,20,back" yields
        // "touch:frame:10,20" and "back". Without -Dsteps the list holds one empty string, which
        // the check below skips.
        for (String step : System.getProperty("steps", "").split(",(?!\\d)")) {
            if (step.isEmpty())
                continue;
            // After follow has popped the last activity there is no front to act on, so the
            // remaining steps are dropped.
            if (stack.isEmpty()) {
                System.out.println("The app is closed; step " + step + " is not performed.");
                return;
            }
            // Each step is settled and followed into any activity it started before it is
            // reported, so the shot shows where the step led.
            perform(step.trim());
            idle();
            follow();
            report(step);
        }
    }

    private Activity front() {
        return stack.peek().get();
    }

    private Dialog dialog() {
        // Only a dialog that is still showing counts. After a dismiss, everything falls back to
        // the front activity's window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View root() {
        return (dialog() != null ? dialog().getWindow() : front().getWindow()).getDecorView();
    }

    private void perform(String step) throws Exception {
        String[] parts = step.split(":");
        // As on a phone, back goes to a showing dialog before the activity under it.
        if (step.equals("back")) {
            if (dialog() != null)
                dialog().onBackPressed();
            else
                front().onBackPressed();
        } else if (parts[0].equals("row")) {
            tapRow(Integer.parseInt(parts[1]));
        } else if (parts[0].equals("touch")) {
            String[] xy = parts[2].split(",");
            touch(view(parts[1]), Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), true);
        } else {
            // Any other step is read as a view id name, and that view is clicked without touch
            // events.
            view(step).performClick();
        }
    }

    private View view(String idName) {
        // An unknown name, or a view that is not in the current window, ends the run with the
        // exception below.
        int id = front().getResources().getIdentifier(idName, "id", front().getPackageName());
        View view = root().findViewById(id);
        if (view == null)
            throw new IllegalArgumentException("No view " + idName + " on " + front().getClass().getSimpleName());
        return view;
    }

    private void tapRow(int row) throws Exception {
        // The first list found in a depth-first walk of the current window is the one tapped.
        ViewGroup list = find(root());
        if (list instanceof RecyclerView) {
            ((RecyclerView) list).scrollToPosition(row);
            idle();
            // A RecyclerView row has a holder only once it is scrolled into view, hence the scroll
            // and the idle before the lookup.
            touch(((RecyclerView) list).findViewHolderForAdapterPosition(row).itemView, -1, -1, false);
        } else {
            ((AbsListView) list).setSelection(row);
            idle();
            // An AbsListView's children are only the visible rows, so the child index is the row
            // minus the first visible position: row 7 with row 5 on top is child 2.
            touch(list.getChildAt(row - ((AbsListView) list).getFirstVisiblePosition()), -1, -1, false);
        }
    }

    private ViewGroup find(View view) {
        // A list is returned as soon as it is met, so its own children are not searched. Null
        // means the window holds no list.
        if (view instanceof RecyclerView || view instanceof AbsListView)
            return (ViewGroup) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewGroup list = find(((ViewGroup) view).getChildAt(i));
                if (list != null)
                    return list;
            }
        return null;
    }

    /**
     * Touches the view at x, y of its own pixels (its centre for -1, -1) with real events through
     * the window: down, a move when asked, up.
     */
    private void touch(View view, float x, float y, boolean move) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // This converts view-local coordinates to window ones. A view at 40,100 in the window, 200
        // by 80 pixels and touched at -1,-1, gets 140,140.
        float wx = at[0] + (x < 0 ? view.getWidth() / 2f : x), wy = at[1] + (y < 0 ? view.getHeight() / 2f : y);
        // Dispatching through the window callback rather than to the view lets the whole hierarchy
        // hit-test the point, as a real touch would.
        Window.Callback window = dialog() != null ? dialog() : front();
        long down = SystemClock.uptimeMillis();
        // All the events share the down time, which makes them one gesture, and are stamped 0, 10
        // and 20 ms after it.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, wx, wy, 0));
        if (move)
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, wx, wy, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, wx, wy, 0));
    }

    /**
     * Runs the main looper until the app is idle, background image loads included.
     */
    private void idle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Stops only after five quiet rounds in a row, and any pending work resets the count. Each
        // round moves the clock 100 ms, so every call advances it by at least 500 ms, and running
        // timers move on too.
        for (int quiet = 0; quiet < 5; ) {
            main.idleFor(Duration.ofMillis(100));
            // This is real time for background threads to post their results to the main looper
            // before the next check.
            Thread.sleep(30);
            quiet = main.isIdle() ? quiet + 1 : 0;
        }
    }

    private void open(Intent intent) throws Exception {
        // The intent must name its component class. Link and wallpaper intents are handled in
        // follow and never reach here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> below = stack.peek();
        // Follows the platform's order: the activity below is paused, the new one is created and
        // resumed, and only then is the one below stopped.
        if (below != null)
            below.pause();
        stack.push(Robolectric.buildActivity(type, intent).setup());
        if (below != null)
            below.stop();
        idle();
    }

    /**
     * Starts what the front activity started and pops the finished ones.
     */
    private void follow() throws Exception {
        // Each pass handles one started intent or one finished activity, until the front neither
        // starts anything nor is finishing.
        while (!stack.isEmpty()) {
            // Reading the next started intent also removes it, so each intent is handled once.
            Intent next = shadowOf(front()).getNextStartedActivity();
            // The link is printed rather than opened.
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                System.out.println("ACTION_VIEW " + next.getData());
            } else if (next != null && WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER.equals(next.getAction())) {
                // The system's preview covers the app while it shows, then the app comes back.
                stack.peek().pause().stop();
                // The wallpaper is drawn between stop and restart, while the app is covered.
                drawWallpaper((ComponentName) next.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
                stack.peek().restart().resume();
                idle();
            } else if (next != null) {
                open(next);
            } else if (front().isFinishing()) {
                // A finished activity goes through the rest of its lifecycle, and the one below
                // comes back to the front.
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty())
                    stack.peek().restart().resume();
                idle();
            } else {
                // Returning here skips the closed message below, which prints only when the stack
                // has emptied.
                return;
            }
        }
        System.out.println("The last activity finished: the app is closed.");
    }

    private void drawWallpaper(ComponentName component) throws Exception {
        Class<? extends WallpaperService> type = Class.forName(component.getClassName()).asSubclass(WallpaperService.class);
        WallpaperService service = Robolectric.buildService(type).create().get();
        // The cast requires the named service to return a MyWallpaper.ClockEngine. Any other
        // engine type throws ClassCastException.
        MyWallpaper.ClockEngine engine = (MyWallpaper.ClockEngine) service.onCreateEngine();
        SharedPreferences screen = service.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE);
        // The frame size comes from MY_PREF, or 320 by 470 when no size was ever stored.
        Bitmap frame = Bitmap.createBitmap(screen.getInt("SCREEN_WIDTH", 320), screen.getInt("SCREEN_HEIGHT", 470), Bitmap.Config.ARGB_8888);
        Calendar now = Calendar.getInstance();
        // The same Calendar is drawn and printed, so the logged time matches the frame.
        engine.draw(new Canvas(frame), now);
        String file = save(frame, "wallpaper");
        System.out.println("Live wallpaper preview of " + type.getSimpleName() + " at "
                + new SimpleDateFormat("HH:mm:ss").format(now.getTime()) + ": " + file);
    }

    private void report(String step) throws Exception {
        if (stack.isEmpty())
            return;
        View root = root();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        // This name labels both the log line and the file, so a dialog's shot is named after its
        // class.
        String name = dialog() != null ? dialog().getClass().getSimpleName() : front().getClass().getSimpleName();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        System.out.println("[" + step + "] " + name + ": " + texts + " -> " + save(shot, name));
    }

    private void collect(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is hidden, so hidden subtrees add no
        // text.
        if (!view.isShown())
            return;
        // Empty texts are left out, and checkboxes carry their state so that settings toggles show
        // in the log.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add((view instanceof CheckBox ? (((CheckBox) view).isChecked() ? "[x] " : "[ ] ") : "")
                    + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    private String save(Bitmap bitmap, String name) throws Exception {
        // The first shot of MainScreen becomes 01-MainScreen.png, and past 99 the prefix grows to
        // three digits.
        File file = new File(screens, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
