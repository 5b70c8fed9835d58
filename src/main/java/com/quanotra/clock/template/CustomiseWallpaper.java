/*
 * A hub screen for customising the clock wallpaper. Each button opens its own chooser screen, and
 * one button sends the user to the system live wallpaper preview. On creation the screen makes
 * sure a shared ad manager exists and registers itself as that manager's listener, again on every
 * resume, so ad callbacks arrive here. It also places the manager's banner in BannerHolder.
 * Pressing back may first show an interstitial for the Back zone, and closing is then left to
 * onInterstitialClose.
 */
package com.quanotra.clock.template;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.quanotra.clock.template.Manager.WebelinxAdManager;

public class CustomiseWallpaper extends Activity implements View.OnClickListener,
        WebelinxAdManager.AdManagerListener {
    /**
     * Init gives all six buttons the same click listener and typeface, and onClick tells them
     * apart by view id.
     */
    Button imgSetBackgroung, imgSetClockBg, imgSetClockHands, imgSetClocksWidgets, imgLivePreview,
            btnClockPosition;
    ImageView imgBack;
    /**
     * onDestroy and onBannerClicked cast the first child of this container to AdView.
     */
    RelativeLayout BannerHolder;

    /**
     * Loaded once from the asset whose path is held in the interface_font string resource, then
     * shared by the title and every button.
     */
    Typeface tf;
    TextView txtCustomise;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customise_wallpaper);
        // The manager is constructed only when getInstance returns null, so an existing manager is
        // kept rather than rebuilt.
        if (WebelinxAdManager.getInstance() == null)
            new WebelinxAdManager(getApplicationContext());
        // Init must run before initBannerAM because initBannerAM adds nothing while BannerHolder
        // is still null.
        Init();
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        initBannerAM();

    }

    /**
     * Acts only when Init has found the holder, appending the view returned by getBanner.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));

            else {
                BannerHolder = findViewById(R.id.BannerHolder);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null)
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    private void Init() {
        BannerHolder = findViewById(R.id.BannerHolder);
        tf = Typeface.createFromAsset(getAssets(), getString(R.string.interface_font));
        txtCustomise = findViewById(R.id.txtCustomise);
        txtCustomise.setTypeface(tf);

        imgSetBackgroung = findViewById(R.id.imgSetBackground);
        imgSetBackgroung.setOnClickListener(this);
        imgSetBackgroung.setTypeface(tf);

        imgSetClockBg = findViewById(R.id.imgSetClockBack);
        imgSetClockBg.setOnClickListener(this);
        imgSetClockBg.setTypeface(tf);

        imgSetClockHands = findViewById(R.id.imgSetClockHands);
        imgSetClockHands.setOnClickListener(this);
        imgSetClockHands.setTypeface(tf);

        imgSetClocksWidgets = findViewById(R.id.imgSetClockWidgets);
        imgSetClocksWidgets.setOnClickListener(this);
        imgSetClocksWidgets.setTypeface(tf);

        imgLivePreview = findViewById(R.id.imgLivePreview);
        imgLivePreview.setOnClickListener(this);
        imgLivePreview.setTypeface(tf);

        btnClockPosition = findViewById(R.id.btnSetClockPosition);
        btnClockPosition.setOnClickListener(this);
        btnClockPosition.setTypeface(tf);

        imgBack = findViewById(R.id.imgBackCustomise);
        imgBack.setOnClickListener(this);

    }

    /**
     * Each chooser is started on top of this screen, so returning from it lands here again.
     */
    @Override
    public void onClick(View v) {
        Intent in;
        switch (v.getId()) {
            case R.id.imgBackCustomise:
                onBackPressed();
                break;

            case R.id.imgSetBackground:
                in = new Intent(CustomiseWallpaper.this, ChooseBackground.class);
                startActivity(in);
                break;

            case R.id.imgSetClockBack:
                in = new Intent(CustomiseWallpaper.this, ChooseClockTicks.class);
                startActivity(in);
                break;

            case R.id.imgSetClockHands:
                in = new Intent(CustomiseWallpaper.this, ChooseHands.class);
                startActivity(in);
                break;

            case R.id.imgSetClockWidgets:
                in = new Intent(CustomiseWallpaper.this, ChooseWidgets.class);
                startActivity(in);
                break;

            case R.id.btnSetClockPosition:
                in = new Intent(CustomiseWallpaper.this, ClockPosition.class);
                startActivity(in);
                break;

            case R.id.imgLivePreview:

                // On API 16 and later the intent names this app's MyWallpaper component, so the
                // system opens that wallpaper's preview directly. Older versions only get the
                // general live wallpaper chooser list.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Intent intent = new Intent(
                            WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(this, MyWallpaper.class));
                    // Both branches write "0" under key "type" in the private "activity"
                    // preferences before the preview starts.
                    getSharedPreferences("activity", MODE_PRIVATE).edit().putString("type", "0").apply();
                    this.startActivity(intent);
                } else {
                    Intent intent = new Intent(
                            WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                    getSharedPreferences("activity", MODE_PRIVATE).edit().putString("type", "0").apply();
                    this.startActivity(intent);
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Other screens also pass themselves to setAdManagerListener, so this re-registers on
        // every return to route callbacks back here.
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
        // getChildAt returns null when the holder is empty, and the check then skips destroy.
        AdView adView = (AdView) BannerHolder.getChildAt(0);
        if (adView != null)
            adView.destroy();
    }

    @Override
    public void onBackPressed() {
        // When an ad is shown for the Back zone, finishing is left to onInterstitialClose. With no
        // ad manager at all the screen finishes at once.
        if (WebelinxAdManager.getInstance() != null
                && WebelinxAdManager.getInstance().showAd(getString(R.string.Back)))
            return;

        // This point is reached only when no ad was shown, either because there is no manager or
        // because showAd returned false.
        System.gc();
        Runtime.getRuntime().gc();
        finish();
    }

    // ======================== AM CALLBACKS ========================

    @Override
    public void onInterstitialShow(String zoneId) {

    }

    @Override
    public void onInterstitialClose(String zoneId) {
        // Only the Back zone ends the screen. Closing an interstitial for any other zone leaves it
        // open. The zone is compared to the resource string ignoring case.
        if (zoneId.equalsIgnoreCase(getString(R.string.Back))) {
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
    }

    @Override
    public void onBannerClicked() {
        // The current banner is destroyed and removed before a new one from getBanner takes its
        // place. This keeps the holder at one child, which is what onDestroy's getChildAt(0)
        // expects.
        AdView adView = (AdView) BannerHolder.getChildAt(0);
        adView.destroy();
        BannerHolder.removeAllViews();
        if (WebelinxAdManager.getInstance() != null)
            BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
    }
}
