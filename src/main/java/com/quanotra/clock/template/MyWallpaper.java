package com.quanotra.clock.template;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.Calendar;

/**
 * The live wallpaper: draws the chosen clock at the stored position with the current time, once a
 * second while it is visible. Preferences are read at each frame, so a new choice shows at once.
 */
public class MyWallpaper extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new ClockEngine();
    }

    /**
     * The four layers of a clock, in drawing order: background, ticks, date interface, hands. A
     * predefined clock N uses layers N; the custom clock uses the four stored choices.
     */
    static Bitmap[] loadLayers(Context context, boolean predefined) {
        String bg, ticks, widgets, hands;
        if (predefined) {
            bg = ticks = widgets = hands = context.getSharedPreferences("predefinedClock", MODE_PRIVATE).getString("pClock", "1");
        } else {
            bg = context.getSharedPreferences("previewBG", MODE_PRIVATE).getString("BG", "1");
            ticks = context.getSharedPreferences("previewTicks", MODE_PRIVATE).getString("ticks", "1");
            widgets = context.getSharedPreferences("previewWidgets", MODE_PRIVATE).getString("widgets", "1");
            hands = context.getSharedPreferences("previewHands", MODE_PRIVATE).getString("hands", "1");
        }
        String[] names = {"watch_bg_" + bg, "ticks_c" + ticks, "date_interface_" + widgets, "hands_" + hands + "_custom"};
        Bitmap[] layers = new Bitmap[names.length];
        for (int i = 0; i < names.length; i++)
            layers[i] = BitmapFactory.decodeResource(context.getResources(),
                    context.getResources().getIdentifier(names[i], "drawable", context.getPackageName()));
        return layers;
    }

    class ClockEngine extends Engine {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean visible = false;
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible)
                drawFrame();
            else
                handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            visible = false;
            handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(drawRunner);
        }

        private void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null)
                    draw(canvas, Calendar.getInstance());
            } finally {
                if (canvas != null)
                    holder.unlockCanvasAndPost(canvas);
            }
            handler.removeCallbacks(drawRunner);
            if (visible)
                handler.postDelayed(drawRunner, 1000);
        }

        /**
         * Draws one frame for the given time: a plain background, then the clock centred at
         * "clockPosition" x/y (screen pixels, the screen's centre when unset), its hands turned
         * about that centre.
         */
        void draw(Canvas canvas, Calendar time) {
            boolean predefined = getSharedPreferences("activity", MODE_PRIVATE).getString("type", "1").equals("1");
            Bitmap[] layers = loadLayers(MyWallpaper.this, predefined);

            SharedPreferences screen = getSharedPreferences("MY_PREF", MODE_PRIVATE);
            int screenWidth = screen.getInt("SCREEN_WIDTH", canvas.getWidth());
            int screenHeight = screen.getInt("SCREEN_HEIGHT", canvas.getHeight());
            SharedPreferences position = getSharedPreferences("clockPosition", MODE_PRIVATE);
            // Scaled in case the surface is not the size of the screen.
            float cx = position.getInt("x", screenWidth / 2) * (float) canvas.getWidth() / screenWidth;
            float cy = position.getInt("y", screenHeight / 2) * (float) canvas.getHeight() / screenHeight;

            canvas.drawColor(Color.BLACK);
            for (int i = 0; i < 3; i++)
                canvas.drawBitmap(layers[i], cx - layers[i].getWidth() / 2f, cy - layers[i].getHeight() / 2f, null);

            Bitmap hands = layers[3];
            int hour = time.get(Calendar.HOUR), minute = time.get(Calendar.MINUTE), second = time.get(Calendar.SECOND);
            drawHand(canvas, hands, cx, cy, (hour + minute / 60f) * 30f, 0.6f);
            drawHand(canvas, hands, cx, cy, (minute + second / 60f) * 6f, 1f);
            if (getSharedPreferences("settings", MODE_PRIVATE).getBoolean("seconds", true))
                drawHand(canvas, hands, cx, cy, second * 6f, 1f);

            for (Bitmap layer : layers)
                layer.recycle();
        }

        /**
         * The hands image points to 12 from its centre; it is scaled and turned about the clock's
         * centre.
         */
        private void drawHand(Canvas canvas, Bitmap hand, float cx, float cy, float degrees, float scale) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(cx - hand.getWidth() / 2f, cy - hand.getHeight() / 2f);
            matrix.postScale(scale, scale, cx, cy);
            matrix.postRotate(degrees, cx, cy);
            canvas.drawBitmap(hand, matrix, null);
        }
    }
}
