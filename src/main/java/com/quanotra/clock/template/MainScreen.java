/*
 * The launch screen. It creates the ad manager, saves the screen width and height in the "MY_PREF"
 * preferences, and keeps a loading overlay up until a timer or the start ad lets it go. It then
 * offers predefined wallpapers, customising, more apps and a settings dialog. Two timers drive the
 * overlay. The main timer runs for loading_time_ms and is paused in onPause and resumed in
 * onResume. The one-second timer replaces the main one when the user returns while the overlay is
 * still up. Each timer's onFinish first calls showStartAd. When no manager exists or that call
 * returns true, the overlay stays, and onInterstitialClose for the StartAd zone fades it out. A
 * small native ad is re-rendered on resume unless a banner click or an interstitial happened since
 * the previous resume.
 */
package com.quanotra.clock.template;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.quanotra.clock.template.Manager.WebelinxAdManager;
import com.quanotra.clock.template.helper.CountDownTimer;
import com.quanotra.clock.template.helper.DialogSettings;
import com.quanotra.clock.template.promotion.PromoWall;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class MainScreen extends Activity implements View.OnClickListener,
        WebelinxAdManager.AdManagerListener {
    /**
     * Init gives all three buttons the shared typeface and this class as their click listener.
     */
    Button imgPredefined, imgCustomize, imgMoreApps;
    private ImageView imgSettings;
    AVLoadingIndicatorView avi;
    RelativeLayout BannerHolder, loadingHolder;
    /**
     * The helper timer supports pause and resume. It is set to null once its onFinish has hidden
     * the overlay itself, so onPause, onResume and onDestroy then skip it.
     */
    CountDownTimer mCountDownTimer;
    /**
     * This timer is built but not started in initLoading. Only onResume starts it.
     */
    CountDownTimer mCountDownTimerSecond = null;

    Typeface tf;
    // Powerful android image loader library
    ImageLoader imageLoader;
    /**
     * Stays true until one of the two timers' onFinish hides the overlay. onInterstitialClose does
     * not clear it.
     */
    boolean showAppStart = true;
    /**
     * onPause sets this to true only while the main timer still exists. Nothing in this class sets
     * it back to false.
     */
    boolean resumeCounter = false;
    RelativeLayout mRelativeLayout;
    NativeAd nativeAd;
    boolean inFocus = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);
        // A manager is constructed with the flag true on every onCreate, unlike
        // CustomiseWallpaper, which builds one only when none exists.
        new WebelinxAdManager(getApplicationContext(), true);
        Init();
        initImageLoader();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("SCREEN_WIDTH", metrics.widthPixels).apply();
        // The height is copied before getRealMetrics overwrites the same metrics object. Older
        // APIs then store this value, while API 17 and later store the full display height, which
        // can include system bars.
        int height = metrics.heightPixels;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("SCREEN_HEIGHT", metrics.heightPixels).apply();
        } else {
            getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("SCREEN_HEIGHT", height).apply();
        }


        initLoading();
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        // The exit ad is preloaded here so a later back press can show it through showUnityAd.
        if (WebelinxAdManager.getInstance() != null) {
            nativeAd = WebelinxAdManager.getInstance().getNativeAd();
            WebelinxAdManager.getInstance().loadUnityExitAd(this);

        }

        // Setting isBannerClicked makes the onResume that follows onCreate skip initNativeAdFB. In
        // that call !isBannerClicked is false, so the else branch clears both flags, and later
        // resumes do load the native ad.
        isBannerClicked = true;
        isInterstitialShow = false;
        initBannerAM();
    }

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

    private void initLoading() {
        avi = findViewById(R.id.avi);
        avi.show();
        loadingHolder = findViewById(R.id.loading_holder);
        // The length comes from parsing the loading_time_ms string resource as milliseconds, and a
        // non-integer value throws NumberFormatException. Ticks come every 1000 ms but do nothing,
        // so only onFinish matters.
        mCountDownTimer = new CountDownTimer(
                Integer.parseInt(getString(R.string.loading_time_ms)), 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // A shown start ad defers hiding to onInterstitialClose. With no manager the
                // overlay is left up.
                if (WebelinxAdManager.getInstance() == null
                        || WebelinxAdManager.getInstance().showStartAd())
                    return;

                avi.hide();
                showAppStart = false;

                // The fade lasts 500 ms, and only afterwards does the view become GONE, so it
                // stops covering the buttons.
                loadingHolder
                        .animate()
                        .alpha(0.0f)
                        .setDuration(500)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                loadingHolder.setVisibility(View.GONE);

                            }
                        });
                // The field is cleared only on this path. An early return keeps the timer
                // reachable for onResume to cancel.
                mCountDownTimer = null;
                Log.e("TICK", "FINISH");
            }
        }.start();

        // Short timer started on resume while the loading screen is still up
        mCountDownTimerSecond = new CountDownTimer(1000L, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (WebelinxAdManager.getInstance() == null
                        || WebelinxAdManager.getInstance().showStartAd())
                    return;

                avi.hide();
                loadingHolder.setVisibility(View.GONE);
                showAppStart = false;
                mCountDownTimerSecond = null;
            }
        };
    }

    /**
     * The image loader singleton is configured for the native ad icon. Images are cached on disc,
     * stretched to the target view, decoded as RGB_565 (2 bytes per pixel instead of 4) and held
     * in a weak memory cache.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                this).defaultDisplayImageOptions(defaultOptions).memoryCache(new WeakMemoryCache());

        ImageLoaderConfiguration config = builder.build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    private void Init() {
        BannerHolder = findViewById(R.id.BannerHolder);
        mRelativeLayout = findViewById(R.id.relativeNativeSmall);
        tf = Typeface.createFromAsset(getAssets(),
                getString(R.string.interface_font));
        imgPredefined = findViewById(R.id.imgPredefined);
        imgPredefined.setOnClickListener(this);
        imgPredefined.setTypeface(tf);
        imgCustomize = findViewById(R.id.imgCustomize);
        imgCustomize.setOnClickListener(this);
        imgCustomize.setTypeface(tf);

        imgMoreApps = findViewById(R.id.imgMoreApps);
        imgMoreApps.setOnClickListener(this);
        imgMoreApps.setTypeface(tf);

        // has_more_apps selects the behaviour: 0 hides the button, 1 opens PromoWall and 2 opens
        // link_to_channel. Any other value shows the button, but onClick then does nothing for it.
        if (Integer.parseInt(getString(R.string.has_more_apps)) == 0)
            imgMoreApps.setVisibility(View.GONE);
        else
            imgMoreApps.setVisibility(View.VISIBLE);

        imgSettings = findViewById(R.id.imgSettings);
        imgSettings.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent in;
        switch (v.getId()) {

            case R.id.imgPredefined:
                in = new Intent(MainScreen.this, PredefinedWallpapers.class);
                startActivity(in);
                break;

            case R.id.imgCustomize:
                in = new Intent(MainScreen.this, CustomiseWallpaper.class);
                startActivity(in);
                break;


            case R.id.imgMoreApps:
                if (Integer.parseInt(getString(R.string.has_more_apps)) == 1) {
                    Intent more = new Intent(MainScreen.this, PromoWall.class);
                    startActivity(more);
                } else if (Integer.parseInt(getString(R.string.has_more_apps)) == 2) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.link_to_channel)));
                    startActivity(intent);
                }

                break;
            case R.id.imgSettings:
                DialogSettings dialogSettings = new DialogSettings(MainScreen.this);
                dialogSettings.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
        // The timers are cancelled so neither onFinish touches views after destruction. exitApp is
        // then handed to the manager.
        AdView adView = (AdView) BannerHolder.getChildAt(0);
        adView.destroy();
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        if (mCountDownTimerSecond != null)
            mCountDownTimerSecond.cancel();
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().exitApp();
    }

    @Override
    public void onBackPressed() {
        // A shown exit ad leaves finishing to onInterstitialClose; else the base handler runs.
        if (WebelinxAdManager.getInstance() != null
                && WebelinxAdManager.getInstance().showUnityAd())
            return;
        // With no exit ad shown, the base handler runs and finish is also called.
        super.onBackPressed();
        MainScreen.this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("TAG", "On Resume");
        Log.e("TAG", "resumeCounter: " + resumeCounter);
        Log.e("TAG", "showAppStart: " + showAppStart);
        inFocus = true;
        // Example: the user leaves during loading, so onPause pauses the main timer and sets
        // resumeCounter. On return the overlay is still up, so the remaining time is dropped and
        // the second timer settles the overlay one second later.
        if (showAppStart && resumeCounter) {
            Log.e("TAG", "Second Counter Started");
            mCountDownTimer.cancel();
            mCountDownTimerSecond.start();
        } else if (mCountDownTimer != null && resumeCounter) {
            mCountDownTimer.resume();
        }

        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        // Both flags are consumed here, and whichever path runs, both are false afterwards.
        if (!isBannerClicked && !isInterstitialShow)
            initNativeAdFB();
        else {
            isInterstitialShow = false;
            isBannerClicked = false;
        }

        // A fallback for a null holder, which finds the container again and fills it with a fresh
        // banner.
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.BannerHolder);
            BannerHolder.removeAllViews();

            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        inFocus = false;
        Log.e("TAG", "On Pause");

        // The pause happens only while the main timer exists, and only that case makes the next
        // onResume act on a timer.
        if (mCountDownTimer != null) {
            mCountDownTimer.pause();
            resumeCounter = true;
        }
    }

    private void initNativeAdFB() {
        if (WebelinxAdManager.getInstance() != null) {
            nativeAd = WebelinxAdManager.getInstance().getNativeAd();
            // Rendering happens only once the manager's native ad reports loaded. Otherwise
            // onNativeLoaded is left to the manager.
            if (nativeAd.isAdLoaded())
                onNativeLoaded(nativeAd);
        }
    }


    /**
     * Set by the banner, native and interstitial callbacks and read, then reset, by onResume.
     */
    private boolean isBannerClicked, isInterstitialShow;

    // ======================== AM CALLBACKS ========================
    @Override
    public void onInterstitialShow(String zoneId) {
        isInterstitialShow = true;
    }

    @Override
    public void onInterstitialClose(String zoneId) {
        // When the start ad closes, fade out the loading screen
        if (zoneId.equalsIgnoreCase(getString(R.string.StartAd))) {
            avi.hide();
            loadingHolder
                    .animate()
                    .alpha(0.0f)
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            loadingHolder.setVisibility(View.GONE);

                        }
                    });
        } else if (zoneId.equalsIgnoreCase(getString(R.string.ExitAd))) {
            finish();
        }
    }

    @Override
    public void onNativeLoaded(NativeAd ad) {
        // Works from the nativeAd field, not the ad argument, so initNativeAdFB and
        // onNativeClicked set that field before calling this.
        if (nativeAd != null && mRelativeLayout != null && nativeAd.isAdLoaded()) {
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            RelativeLayout nativeContainer = (RelativeLayout) inflater.inflate(R.layout.native_add_small, null);


            ImageView nativeIcon = nativeContainer.findViewById(R.id.main_native_icon);
            // Load the icon.
            try {
                // A failed icon load is only logged, and the title, button and click handling are
                // still built.
                imageLoader.displayImage(nativeAd.getAdIcon().getUrl(),
                        nativeIcon);
            } catch (Exception e) {
                Log.e("NATIVE_TEST", "Can not load ad icon for error: " + e.toString());
            }

            // NATIVE TITLE
            TextView nativeText = nativeContainer.findViewById(R.id.main_native_title);
            String titleText = nativeAd.getAdTitle();
            // A title over 30 characters becomes its first 27 plus "...", for example a
            // 40-character title shown as 30 characters.
            if (titleText != null && titleText.length() > 30) {
                titleText = titleText.substring(0, 27) + "...";
            }
            nativeText.setText(titleText);

            // NATIVE BUTTON
            TextView nativeButton = nativeContainer.findViewById(R.id.main_native_cta_text);
            String buttonText = nativeAd.getAdCallToAction();
            // The same trimming at 25, so a 31-character call to action keeps 22 characters plus
            // "...".
            if (buttonText != null && buttonText.length() > 25) {
                buttonText = buttonText.substring(0, 22) + "...";
            }
            nativeButton.setText(buttonText);

            RelativeLayout nativeAdCallToAction = nativeContainer.findViewById(R.id.main_native_cta_holder);

            // Clicks on the icon, the call-to-action holder or the title count as ad clicks,
            // registered against the main_native_click container.
            List<View> clickableViews = new ArrayList<View>();
            clickableViews.add(nativeIcon);
            clickableViews.add(nativeAdCallToAction);
            clickableViews.add(nativeText);
            RelativeLayout nativeAdClick = nativeContainer.findViewById(R.id.main_native_click);
            nativeAd.registerViewForInteraction(nativeAdClick, clickableViews);

            View nativeChoiseView = new AdChoicesView(this, nativeAd, true);

            RelativeLayout chView = nativeContainer.findViewById(R.id.choise_holder);
            if (nativeChoiseView != null) {
                chView.removeAllViews();
                chView.addView(nativeChoiseView);
            }

            // Any earlier native view is removed first, so repeated renders never stack in the
            // container.
            mRelativeLayout.removeAllViews();
            mRelativeLayout.setVisibility(View.VISIBLE);
            mRelativeLayout.addView(nativeContainer);
        } else {
            // If the ad is missing or not loaded, the container is hidden rather than left showing
            // an older ad.
            if (mRelativeLayout != null)
                mRelativeLayout.setVisibility(View.GONE);
            Log.v("NATIVE_TEST", "object NOT received");
        }
    }

    @Override
    public void onNativeClicked() {
        if (WebelinxAdManager.getInstance() != null) {
            // After a click, the current native ad is fetched and drawn again. Setting
            // isBannerClicked stops the next onResume from loading it a second time.
            nativeAd = WebelinxAdManager.getInstance().getNativeAd();
            isBannerClicked = true;
            onNativeLoaded(nativeAd);
        }
    }

    @Override
    public void onBannerClicked() {
        // Setting the flag makes the next onResume skip the native reload. The banner is then
        // swapped for a fresh one as in CustomiseWallpaper.
        isBannerClicked = true;
        AdView adView = (AdView) BannerHolder.getChildAt(0);
        adView.destroy();
        BannerHolder.removeAllViews();
        if (WebelinxAdManager.getInstance() != null)
            BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
    }
}
