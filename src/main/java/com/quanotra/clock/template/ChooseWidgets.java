/*
 * Shows a vertical list of date interfaces beside a preview of the whole clock. Tapping a row maps
 * its position to an interface index, saves it 1-based under "previewWidgets", rebuilds the
 * preview from all four stored layer choices and passes the index to the adapter. When the shared
 * "ADW" flag reads "1", a native ad row occupies nativePosition and later rows are moved back by
 * one. Leaving offers the "Forward" interstitial first, and if it shows, finishing waits for
 * onInterstitialClose.
 */
package com.quanotra.clock.template;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.quanotra.clock.template.Manager.WebelinxAdManager;
import com.quanotra.clock.template.adapter.WidgetAdapter;

/**
 * Lets the user pick a date interface. The preview is built from all four stored selections, and
 * leaving can wait for an interstitial to close.
 */
public class ChooseWidgets extends Activity implements WebelinxAdManager.AdManagerListener {

    RecyclerView mRecyclerView;
    WidgetAdapter mWidgetAdapter;
    TextView txtWidgets;
    ImageView imgPreview, imgBack;
    /**
     * Row index of the native ad, read from a string resource; consulted only while "ADW" is "1".
     */
    int nativePosition = 0;
    /**
     * Current composite preview, shown in imgPreview until it is recycled on exit.
     */
    Bitmap bmpOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_widgets);

        // A manager is created only when none exists; registration as its listener waits until
        // mWidgetAdapter is set, because onNativeClicked calls into it.
        if (WebelinxAdManager.getInstance() == null) {
            new WebelinxAdManager(getApplicationContext());
        }

        txtWidgets = findViewById(R.id.txtWidgets);
        Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        txtWidgets.setTypeface(tf);
        // parseInt needs a plain integer in this resource, or onCreate throws.
        nativePosition = Integer.parseInt(getString(R.string.native_widgets_position));
        // "ADW" equal to "1" marks a native ad row sitting at nativePosition. Starting from "0"
        // keeps list positions one-to-one with widgets.
        getSharedPreferences("native", MODE_PRIVATE).edit().putString("ADW", "0").apply();
        mWidgetAdapter = new WidgetAdapter(this);
        mRecyclerView = findViewById(R.id.recyclerChooseWidgets);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mWidgetAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(),
                mRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Example with nativePosition 2 and "ADW" at "1": rows 0 and 1 pick items 0 and 1,
                // row 2 is the ad and does nothing, row 4 picks item 3. With the flag at "0" rows
                // and items match.
                if (Integer.parseInt(getSharedPreferences("native", MODE_PRIVATE).getString("ADW", "0")) == 1) {
                    if (position != nativePosition) {
                        Log.e("TAG", position + " WIDGETS");
                        if (position < ChooseWidgets.this.nativePosition) {
                            OnItemClick(position);
                        } else {
                            OnItemClick(position - 1);
                        }
                    }
                } else {
                    OnItemClick(position);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        imgPreview = findViewById(R.id.imgPreviewWidgets);

        imgBack = findViewById(R.id.imgBackWidgets);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        SetUpBitmap();

        if (WebelinxAdManager.getInstance() != null) {

            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
    }

    /**
     * Receives the item index after any ad shift; the preview is redrawn before the adapter hears
     * of the new choice.
     */
    private void OnItemClick(int position) {
        // Selections are stored 1-based as strings. Item 0 becomes "1" and loads drawable
        // date_interface_1.
        getSharedPreferences("previewWidgets", MODE_PRIVATE).edit().putString("widgets", String.valueOf(position + 1)).apply();
        SetUpBitmap();
        mWidgetAdapter.Reset(position);
    }

    /**
     * Missing selections default to "1"; each stored value must parse as an integer and match a
     * drawable, since the decoded bitmaps are used directly. Example: widgets "3" loads
     * date_interface_3.
     */
    private void SetUpBitmap() {
        int selectedIdBg = Integer.parseInt(getSharedPreferences("previewBG", MODE_PRIVATE).getString("BG", "1"));
        int selectedIdTicks = Integer.parseInt(getSharedPreferences("previewTicks", MODE_PRIVATE).getString("ticks", "1"));
        int selectedIdHands = Integer.parseInt(getSharedPreferences("previewHands", MODE_PRIVATE).getString("hands", "1"));
        int selectedIdInterface = Integer.parseInt(getSharedPreferences("previewWidgets", MODE_PRIVATE).getString("widgets", "1"));

        Bitmap bBg = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("watch_bg_" + selectedIdBg, "drawable", getPackageName()));
        Bitmap bTicks = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("ticks_c" + selectedIdTicks, "drawable", getPackageName()));
        Bitmap bInterface = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("date_interface_" + selectedIdInterface, "drawable", getPackageName()));
        Bitmap bHands = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("hands_" + selectedIdHands + "_custom", "drawable", getPackageName()));

        // Sized from the chosen date interface, so picking another interface here can change the
        // preview's dimensions; layers are drawn unscaled from the top-left and clipped to that
        // size.
        bmpOverlay = Bitmap.createBitmap(bInterface.getWidth(), bInterface.getHeight(), bBg.getConfig());

        // layers: background, ticks, date interface, hands
        Canvas canvas = new Canvas(bmpOverlay);
        canvas.drawBitmap(bBg, new Matrix(), null);
        canvas.drawBitmap(bTicks, new Matrix(), null);
        canvas.drawBitmap(bInterface, new Matrix(), null);
        canvas.drawBitmap(bHands, new Matrix(), null);
        imgPreview.setImageBitmap(bmpOverlay);

        // The composite already holds their pixels, so the four decoded sources are freed and only
        // bmpOverlay survives.
        bBg.recycle();
        bTicks.recycle();
        bInterface.recycle();
        bHands.recycle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onBackPressed() {
        // If showAd reports the ad shown, nothing is cleaned up yet; onInterstitialClose finishes
        // later with the same steps.
        if (WebelinxAdManager.getInstance() != null && WebelinxAdManager.getInstance().showAd(getString(R.string.Forward))) {
            return;
        }
        if (bmpOverlay != null) {
            bmpOverlay.recycle();
            bmpOverlay = null;
        }
        // Cleared here as in onCreate so a leftover "1" cannot shift rows next time.
        getSharedPreferences("native", MODE_PRIVATE).edit().putString("ADW", "0").apply();
        finish();
    }

    @Override
    public void onInterstitialShow(String id) {

    }

    @Override
    public void onInterstitialClose(String id) {
        // Only a closing "Forward" interstitial, compared case-insensitively, finishes the
        // activity.
        if (id.equalsIgnoreCase(getString(R.string.Forward))) {
            if (bmpOverlay != null) {
                bmpOverlay.recycle();
                bmpOverlay = null;
            }
            getSharedPreferences("native", MODE_PRIVATE).edit().putString("ADW", "0").apply();
            finish();
        }
    }

    @Override
    public void onNativeLoaded(NativeAd nativeAd) {

    }

    @Override
    public void onNativeClicked() {
        // Native ad clicks are forwarded to the adapter.
        mWidgetAdapter.initNativeAd();
    }

    @Override
    public void onBannerClicked() {

    }

    public interface ClickListener {

        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Detects single taps on rows by feeding each intercepted event to a GestureDetector and
     * calling onClick when it reports the tap's up event.
     */
    public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // The true returned here is what gestureDetector.onTouchEvent passes back on a
                    // tap's up event; the default down and scroll handlers return false, so those
                    // events never trigger onClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                    // Long presses are passed on, but this activity's onLongClick is empty.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {


            // A throwable anywhere in tap handling, for instance from a bad stored number, shows a
            // toast and finishes the activity.
            try {
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                    // The raw adapter position, which counts any ad row. onClick maps it to a list
                    // item.
                    clickListener.onClick(child, rv.getChildPosition(child));
                }
            } catch (Throwable e1) {
                Toast.makeText(ChooseWidgets.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                finish();
            }

            // Returns false so the list itself keeps handling scrolls and row touches.
            return false;

        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
