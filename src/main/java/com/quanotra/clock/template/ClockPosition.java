/*
 * Lets the user drag the custom clock to a spot on the wallpaper and saves that spot. onCreate
 * composes the clock image, then a post-layout fitFrame sizes the frame and the clock by one scale
 * factor and places the clock at its saved position. Touches on the frame move the clock through
 * placeClock, and on release the centre is converted back to screen pixels and written to
 * "clockPosition", which MyWallpaper.draw reads as the clock centre. Leaving may wait for a
 * Forward interstitial to close.
 */
package com.quanotra.clock.template;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.quanotra.clock.template.Manager.WebelinxAdManager;

/**
 * Places the custom clock on the wallpaper. The frame has the screen's aspect; touching it moves
 * the clock, and on release its centre is stored in screen pixels as "clockPosition" x/y.
 */
public class ClockPosition extends Activity implements WebelinxAdManager.AdManagerListener {

    FrameLayout frameHolder, framePosition;
    ImageView imgClock, imgBack;
    TextView txtClockPosition;
    Bitmap bmpClock;
    /**
     * Screen size in pixels, used to convert between frame coordinates and the stored screen
     * coordinates.
     */
    int screenWidth, screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_position);

        // An ad manager must exist before this activity registers as its listener at the end of
        // onCreate.
        if (WebelinxAdManager.getInstance() == null) {
            new WebelinxAdManager(getApplicationContext());
        }

        txtClockPosition = findViewById(R.id.txtClockPosition);
        Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        txtClockPosition.setTypeface(tf);

        // MainScreen stores the screen size at start.
        SharedPreferences screen = getSharedPreferences("MY_PREF", MODE_PRIVATE);
        // If MY_PREF has no stored size, the current display metrics are used instead.
        screenWidth = screen.getInt("SCREEN_WIDTH", getResources().getDisplayMetrics().widthPixels);
        screenHeight = screen.getInt("SCREEN_HEIGHT", getResources().getDisplayMetrics().heightPixels);

        // The same four layers as the Choose screens' preview.
        Bitmap[] layers = MyWallpaper.loadLayers(this, false);
        // The canvas takes the background layer's size, and every layer is drawn unscaled at the
        // top-left. Each source is recycled right after drawing because only bmpClock is kept.
        bmpClock = Bitmap.createBitmap(layers[0].getWidth(), layers[0].getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpClock);
        for (Bitmap layer : layers) {
            canvas.drawBitmap(layer, 0, 0, null);
            layer.recycle();
        }
        imgClock = findViewById(R.id.imgClockPosition);
        imgClock.setImageBitmap(bmpClock);

        frameHolder = findViewById(R.id.frameHolder);
        framePosition = findViewById(R.id.framePosition);
        // The frame's size is known once the holder is laid out.
        frameHolder.post(new Runnable() {
            @Override
            public void run() {
                fitFrame();
            }
        });
        framePosition.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clamping keeps the clock centre inside the frame, so the saved position stays
                // within the screen.
                float x = Math.max(0, Math.min(v.getWidth(), event.getX()));
                float y = Math.max(0, Math.min(v.getHeight(), event.getY()));
                placeClock(x, y);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Frame coordinates scale back to screen pixels. With a 540-wide frame on a
                    // 1080-wide screen, a release at x 270 stores 540.
                    getSharedPreferences("clockPosition", MODE_PRIVATE).edit()
                            .putInt("x", Math.round(x * screenWidth / v.getWidth()))
                            .putInt("y", Math.round(y * screenHeight / v.getHeight())).apply();
                }
                // Returning true claims the gesture, so the move and release events that follow
                // also reach this listener.
                return true;
            }
        });

        imgBack = findViewById(R.id.imgBackPosition);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
    }

    /**
     * Gives the frame the screen's aspect within the holder, scales the clock as the screen would
     * show it and puts it at the stored position.
     */
    private void fitFrame() {
        // The smaller ratio makes the frame fit the holder. A 540x1200 holder and a 1080x1920
        // screen give min(0.5, 0.625) = 0.5, so the frame is 540x960.
        float scale = Math.min((float) frameHolder.getWidth() / screenWidth, (float) frameHolder.getHeight() / screenHeight);
        framePosition.setLayoutParams(new FrameLayout.LayoutParams(Math.round(screenWidth * scale),
                Math.round(screenHeight * scale), Gravity.CENTER));
        // The clock uses the same factor, so its size relative to the frame matches its size on
        // the screen.
        imgClock.setLayoutParams(new FrameLayout.LayoutParams(Math.round(bmpClock.getWidth() * scale),
                Math.round(bmpClock.getHeight() * scale)));
        SharedPreferences position = getSharedPreferences("clockPosition", MODE_PRIVATE);
        // Without a saved position, the clock sits at the screen's centre, scaled into frame
        // coordinates.
        placeClock(position.getInt("x", screenWidth / 2) * scale, position.getInt("y", screenHeight / 2) * scale);
    }

    private void placeClock(float x, float y) {
        // The clock's size comes from its layout params, so the clock is centred on the given
        // point.
        imgClock.setX(x - imgClock.getLayoutParams().width / 2f);
        imgClock.setY(y - imgClock.getLayoutParams().height / 2f);
    }

    @Override
    public void onBackPressed() {
        // As in the Choose screens: a shown Forward interstitial defers finishing to its close.
        if (WebelinxAdManager.getInstance() != null && WebelinxAdManager.getInstance().showAd(getString(R.string.Forward))) {
            return;
        }
        finish();
    }

    @Override
    public void onInterstitialShow(String id) {

    }

    @Override
    public void onInterstitialClose(String id) {
        // Only the Forward placement ends the screen. Other ids leave it open.
        if (id.equalsIgnoreCase(getString(R.string.Forward))) {
            finish();
        }
    }

    @Override
    public void onNativeLoaded(NativeAd nativeAd) {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onBannerClicked() {

    }
}
