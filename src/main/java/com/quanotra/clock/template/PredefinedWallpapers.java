/*
 * Lists predefined clock wallpapers in a vertical RecyclerView. A tap stores the chosen clock
 * number in the "predefinedClock" preferences and opens the system live wallpaper picker for
 * MyWallpaper. The activity ensures the shared ad manager exists and registers as its listener, so
 * pressing back may first show the "Back" placement interstitial and finish only when it closes.
 * The "ADP" flag in the "native" preferences is reset to "0" here and read on each tap; when it is
 * "1", tap positions are shifted around the native ad row.
 */
package com.quanotra.clock.template;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.quanotra.clock.template.Manager.WebelinxAdManager;
import com.quanotra.clock.template.adapter.PredefinedAdapter;

public class PredefinedWallpapers extends Activity implements WebelinxAdManager.AdManagerListener{

    RecyclerView mRecyclerView;

    TextView txtPredefined;
    ImageView imgBack;

    PredefinedAdapter mPredefinedAdapter;
    int nativePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_predefined_wallpapers);
        //Init AdManager
        if(WebelinxAdManager.getInstance() == null){
            // Built without the native flag, so no startup ad is loaded and the placement ads load
            // at once.
            new WebelinxAdManager(getApplicationContext());
        }

        txtPredefined = findViewById(R.id.txtPredefinde);
        Typeface tf = Typeface.createFromAsset(getAssets(),getString(R.string.interface_font));
        txtPredefined.setTypeface(tf);

        // List position of the native ad row, read from resources.
        nativePosition = Integer.parseInt(getString(R.string.native_predefined_position));

        // Starting at "0" means taps are taken as unshifted until the flag becomes "1".
        getSharedPreferences("native",MODE_PRIVATE).edit().putString("ADP","0").apply();

        // If the adapter cannot be built, a toast is shown and finish() is requested.
        try{
            mPredefinedAdapter = new PredefinedAdapter(this);
        } catch (Throwable t){
            Toast.makeText(this,"Something went wrong!",Toast.LENGTH_SHORT).show();
            finish();
        }
        mRecyclerView = findViewById(R.id.recyclerPredefined);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setAdapter(mPredefinedAdapter);

        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(),mRecyclerView, new ClickListener() {

            @Override
            public void onClick(View view, int position) {
                // With a native row present, a tap on that row does nothing. Rows before it store
                // position+1 and rows after it store position, so clock numbers stay 1-based and
                // skip the ad. Example: with nativePosition 3, position 2 stores "3" and position
                // 4 stores "4".
                if(Integer.parseInt(getSharedPreferences("native",MODE_PRIVATE).getString("ADP","0")) == 1){

                    if(position != nativePosition){

                        if(position<nativePosition)
                            getSharedPreferences("predefinedClock",MODE_PRIVATE).edit().putString("pClock",String.valueOf(position+1)).apply();
                        else
                            getSharedPreferences("predefinedClock",MODE_PRIVATE).edit().putString("pClock",String.valueOf(position)).apply();
                        mPredefinedAdapter.initNativeAd();
                        // On API 16 and later the picker opens with MyWallpaper preselected; older
                        // versions open the general chooser. Both paths first store "type" = "1"
                        // in the "activity" preferences.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                    new ComponentName(PredefinedWallpapers.this, MyWallpaper.class));
                            getSharedPreferences("activity",MODE_PRIVATE).edit().putString("type","1").apply();
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                            getSharedPreferences("activity",MODE_PRIVATE).edit().putString("type","1").apply();
                            startActivity(intent);
                        }
                  }
                }
                else{
                    // With no native row, position maps straight to a 1-based number, for example
                    // position 0 stores "1".
                    getSharedPreferences("predefinedClock",MODE_PRIVATE).edit().putString("pClock",String.valueOf(position+1)).apply();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(PredefinedWallpapers.this, MyWallpaper.class));
                        getSharedPreferences("activity",MODE_PRIVATE).edit().putString("type","1").apply();
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                        getSharedPreferences("activity",MODE_PRIVATE).edit().putString("type","1").apply();
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        imgBack = findViewById(R.id.imgBackPredefined);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Registering here routes interstitial show and close events to this activity.
        if(WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs the adapter's Init whenever the screen returns to the front, for example after
        // the wallpaper picker.
        mPredefinedAdapter.Init();
    }

    /**
     * Receives callbacks from RecyclerTouchListener with the tapped child's position.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
    }
    @Override
    public void onBackPressed(){
        // When showAd returns true, finishing waits for onInterstitialClose with the Back key.
        // Otherwise, including calls that only advance the fire-rate count, the screen finishes at
        // once.
        if(WebelinxAdManager.getInstance() != null && WebelinxAdManager.getInstance().showAd(getString(R.string.Back))){

        }else{
            getSharedPreferences("native",MODE_PRIVATE).edit().putString("ADP","0").apply();
            System.gc();
            Runtime.getRuntime().gc();
            finish();
        }
    }

    @Override
    public void onInterstitialShow(String index) {

    }

    @Override
    public void onInterstitialClose(String index) {
        // Only the close of the Back placement ad finishes the screen; other keys are ignored.
        if(index.equalsIgnoreCase(getString(R.string.Back))){
            getSharedPreferences("native",MODE_PRIVATE).edit().putString("ADP","0").apply();
            System.gc();
            Runtime.getRuntime().gc();
            finish();
        }
    }

    @Override
    public void onNativeLoaded(NativeAd nativeAd) {

    }

    @Override
    public void onNativeClicked() {
        // A click on the native ad makes the adapter replace it.
        mPredefinedAdapter.initNativeAd();
    }

    @Override
    public void onBannerClicked() {

    }

    /**
     * Turns raw touches on the list into click and long-click callbacks through a GestureDetector.
     */
    public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true on tap-up makes gestureDetector.onTouchEvent report true only
                    // for a completed single tap, which onInterceptTouchEvent checks.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            try{
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                // Fires onClick only for a single tap over a child view; any exception shows a
                // toast and requests finish().
                if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                    clickListener.onClick(child, rv.getChildPosition(child));
                }
            } catch (Throwable t){
                Toast.makeText(PredefinedWallpapers.this,"Something went wrong!",Toast.LENGTH_SHORT).show();
                finish();
            }

            // Returning false leaves scrolling and other touch handling to the RecyclerView.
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
