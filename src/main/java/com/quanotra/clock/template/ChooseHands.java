/*
 * Lets the user pick a clock hands style from a vertical list while previewing the full clock face
 * with that choice. Taps pass through RecyclerTouchListener into OnItemClick, which saves the
 * 1-based selection under previewHands, redraws the preview from all four saved selections and
 * passes the index to the adapter. The ADH flag in the native preferences file controls whether
 * positions are shifted around the row at nativePosition; it is cleared on open and on both exit
 * paths. Exiting may be deferred until an interstitial closes.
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
import com.quanotra.clock.template.adapter.HandsAdapter;

/**
 * Registered with the ad manager to finish after the exit interstitial and to reset the adapter's
 * native ad when one is clicked.
 */
public class ChooseHands extends Activity implements WebelinxAdManager.AdManagerListener {

    RecyclerView mRecyclerView;
    HandsAdapter mHandsAdapter;
    TextView txtHands;
    ImageView imgPreview, imgBack;
    /**
     * Position of the row that taps skip when ADH is 1. It is parsed in onCreate from a string
     * resource that must hold an integer.
     */
    int nativePosition = 0;
    /**
     * Latest composited preview. It is replaced on every redraw and recycled when the activity
     * exits.
     */
    Bitmap bmpOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_hands);

        // Ensures an ad manager exists before this activity registers with it at the end of
        // onCreate.
        if (WebelinxAdManager.getInstance() == null) {
            new WebelinxAdManager(getApplicationContext());
        }

        txtHands = findViewById(R.id.txtClockHands);
        Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        txtHands.setTypeface(tf);
        nativePosition = Integer.parseInt(getString(R.string.native_hands_position));
        // Starts with ADH at 0, so taps map straight to item indices until the flag is set to 1.
        getSharedPreferences("native", MODE_PRIVATE).edit().putString("ADH", "0").apply();
        mHandsAdapter = new HandsAdapter(this);
        mRecyclerView = findViewById(R.id.recyclerChooseHands);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mHandsAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(),
                mRecyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // With ADH at 1, a tap on nativePosition does nothing and later rows are shifted
                // back by one. For example, with nativePosition 2, position 4 calls
                // OnItemClick(3), which saves "4" and selects hands_4_custom. Positions before
                // nativePosition pass through unchanged.
                if (Integer.parseInt(getSharedPreferences("native", MODE_PRIVATE).getString("ADH", "0")) == 1) {
                    if (position != nativePosition) {
                        Log.e("TAG", position + " HANDS");
                        if (position < ChooseHands.this.nativePosition) {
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

        imgPreview = findViewById(R.id.imgPreviewHands);

        imgBack = findViewById(R.id.imgBackHands);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Shows the preview for the current saved selections, each defaulting to "1".
        SetUpBitmap();

        if (WebelinxAdManager.getInstance() != null) {

            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
    }

    /**
     * Stores position + 1 because the hands drawables are numbered from 1: index 0 is saved as
     * "1", meaning hands_1_custom. It then redraws and gives the adapter the zero-based index.
     */
    private void OnItemClick(int position) {

        getSharedPreferences("previewHands", MODE_PRIVATE).edit().putString("hands", String.valueOf(position + 1)).apply();
        SetUpBitmap();
        mHandsAdapter.Reset(position);
    }

    /**
     * Composes the preview from four drawables found by name from the saved numbers, for example
     * bg "2" gives watch_bg_2. The canvas takes the date interface image's dimensions and the
     * background's config. Layers are stacked in drawing order at the top-left corner with an
     * identity matrix.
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

        bmpOverlay = Bitmap.createBitmap(bInterface.getWidth(), bInterface.getHeight(), bBg.getConfig());

        // layers: background, ticks, date interface, hands
        Canvas canvas = new Canvas(bmpOverlay);
        canvas.drawBitmap(bBg, new Matrix(), null);
        canvas.drawBitmap(bTicks, new Matrix(), null);
        canvas.drawBitmap(bInterface, new Matrix(), null);
        canvas.drawBitmap(bHands, new Matrix(), null);
        imgPreview.setImageBitmap(bmpOverlay);

        // Only the composite is needed after drawing, so the four decoded sources are recycled
        // immediately.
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
        // A shown Forward interstitial postpones the exit to onInterstitialClose. Without one, the
        // preview is freed, ADH is cleared and the activity finishes at once.
        if (WebelinxAdManager.getInstance() != null
                && WebelinxAdManager.getInstance().showAd(getString(R.string.Forward))) {
            return;
        }
        if (bmpOverlay != null) {
            bmpOverlay.recycle();
            bmpOverlay = null;
        }
        getSharedPreferences("native", MODE_PRIVATE).edit().putString("ADH", "0").apply();
        finish();
    }

    @Override
    public void onInterstitialShow(String placementId) {

    }

    @Override
    public void onInterstitialClose(String id) {
        // Other placements are ignored; only Forward triggers the same cleanup and finish as a
        // direct back press.
        if (id.equalsIgnoreCase(getString(R.string.Forward))) {
            if (bmpOverlay != null) {
                bmpOverlay.recycle();
                bmpOverlay = null;
            }
            getSharedPreferences("native", MODE_PRIVATE).edit().putString("ADH", "0").apply();
            finish();
        }
    }

    @Override
    public void onNativeLoaded(NativeAd nativeAd) {

    }

    @Override
    public void onNativeClicked() {
        // Reinitialises the adapter's native ad once the ad manager reports a click.
        mHandsAdapter.initNativeAd();
    }

    @Override
    public void onBannerClicked() {

    }

    /**
     * Callback carrying the touched row view and its RecyclerView position for taps and long
     * presses.
     */
    public interface ClickListener {

        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Detects taps and long presses on list rows with a GestureDetector without intercepting the
     * list's own scrolling.
     */
    public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // A true result here is what lets onInterceptTouchEvent recognise the up event
                    // of a tap.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                    // Long presses are forwarded only when a row lies under the press point.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {


            try {
                // The detector is fed only events that hit a row, since the checks before it
                // short-circuit. onClick fires on the event for which the detector reports a
                // single tap.
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                    clickListener.onClick(child, rv.getChildPosition(child));
                }
            } catch (Throwable e1) {
                // An exception from the click path, including the preview rebuild, shows a short
                // message and ends the activity rather than propagating.
                Toast.makeText(ChooseHands.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                finish();
            }

            // Returning false lets the RecyclerView and its rows keep handling every touch.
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
