/*
 * Coordinates interstitial, banner, native and exit ads from the com.facebook.ads, Google Mobile
 * Ads and Unity Ads libraries behind one shared instance that screens reach through getInstance().
 * The two-argument constructor loads a startup interstitial from com.facebook.ads and falls back
 * to Google on error. Once either startup ad loads, or the Google one fails, initAllAds builds one
 * com.facebook.ads/Google interstitial pair per placement index. showAd counts calls per index
 * against a fire rate and shows whichever ad of the pair is loaded. Callbacks reset the shared
 * flags interstitialIsShow and startedLoading and start reloads. A registered AdManagerListener
 * gets show and close events.
 */
package com.quanotra.clock.template.Manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quanotra.clock.template.R;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;

public class WebelinxAdManager {

    /**
     * Set only by the constructor that becomes the shared instance, and used for every resource
     * lookup and ad construction.
     */
    Context mContext;
    private com.facebook.ads.InterstitialAd fbStartInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd amStartInterstitialAd;

    /**
     * Parallel lists: element i of each belongs to placement index i, and both are filled only by
     * initAllAds.
     */
    private List<com.facebook.ads.InterstitialAd> fbInterstitialAds;
    private List<com.google.android.gms.ads.InterstitialAd> amInterstitialAds;
    private Activity activityUnityAd;

    private AdView adView;
    private AdView amBanner;

    private AdManagerListener adManagerListener;

    private NativeAd nativeAd;
    /**
     * Set by the first constructor to run and cleared by exitApp; a constructor that finds it set
     * leaves its own fields empty.
     */
    public static WebelinxAdManager instance;
    private UnityAdsListener unityAdsListener;
    /**
     * Queue of native ads created ahead of use, so getNativeAd can hand out one that has already
     * been loading.
     */
    ArrayList<NativeAd> arrayNativeAd;

    /**
     * While true, the next native ad that loads is pushed to onNativeLoaded; it is then cleared,
     * so this happens at most once.
     */
    boolean homeScreenHasNative = false;
    /**
     * Set when a placement reload starts and cleared when an ad loads or a Google load fails;
     * showAd starts no extra load while it is set.
     */
    boolean startedLoading = false;
    /**
     * True from a placement show until that ad is dismissed or closed; showAd neither counts nor
     * shows anything while it is true.
     */
    boolean interstitialIsShow = false;
    boolean isAllAdsInit = false;
    /**
     * Read from resources and indexed in parallel; placementsAM must have at least as many entries
     * as placementsFB, because the loops use placementsFB.length.
     */
    String[] placementsFB;
    String[] placementsAM;

    /**
     * One integer string per placement index; fireRateCounter[i] counts showAd calls for index i
     * since that index last fired.
     */
    String[] fireRates;
    int[] fireRateCounter;

    /**
     * Shared request reused for Google placement reloads and banners.
     */
    AdRequest adRequest;

    /**
     * The index string is either a placement index in decimal or the StartAd or ExitAd resource
     * string.
     */
    public interface AdManagerListener {
        void onInterstitialShow(String index);

        void onInterstitialClose(String index);

        void onNativeLoaded(NativeAd nativeAd);
        void onNativeClicked();

        void onBannerClicked();
    }

    public void setAdManagerListener(AdManagerListener adManagerListener) {
        this.adManagerListener = adManagerListener;
    }

    /**
     * Returns null before any constructor has run and after exitApp.
     */
    public static WebelinxAdManager getInstance() {
        return instance;
    }

    /**
     * Placement ads are not built here; initAllAds runs later, from the startup ad's callbacks.
     */
    public WebelinxAdManager(Context context, boolean hasNativeInHome) {
        if (instance == null) {
            adRequest  = new AdRequest.Builder().build();
            instance = this;
            mContext = context;
            homeScreenHasNative = hasNativeInHome;
            arrayNativeAd = new ArrayList<>();

            placementsFB = mContext.getResources().getStringArray(R.array.interstitialArrayFB);
            placementsAM = mContext.getResources().getStringArray(R.array.interstitialArrayAM);
            fireRates = mContext.getResources().getStringArray(R.array.fireRate);
            unityAdsListener = new UnityAdsListener();
            loadFBStartAd();
        }
    }

    /**
     * Skips the startup ad and builds the placement ads at once; with homeScreenHasNative false,
     * onNativeLoaded is never called.
     */
    public WebelinxAdManager(Context context){
        if(instance == null){
            adRequest = new AdRequest.Builder().build();
            instance = this;
            mContext = context;
            homeScreenHasNative = false;
            arrayNativeAd = new ArrayList<>();
            placementsFB = mContext.getResources().getStringArray(R.array.interstitialArrayFB);
            placementsAM = mContext.getResources().getStringArray(R.array.interstitialArrayAM);
            fireRates = mContext.getResources().getStringArray(R.array.fireRate);
            unityAdsListener = new UnityAdsListener();
            initAllAds();
        }
    }

    /**
     * A Google startup ad is created only after this ad reports an error, so fbStartInterstitialAd
     * is always set whenever amStartInterstitialAd is.
     */
    private void loadFBStartAd() {
        fbStartInterstitialAd = new com.facebook.ads.InterstitialAd(mContext, mContext.getString(R.string.startFB));
        fbStartInterstitialAd.setAdListener(new AbstractAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                super.onError(ad, adError);
                // Fallback to Google; initAllAds then runs from that ad's load or failure
                // callback.
                loadAMStartInterstitial();
                Log.v("INTERSTITIAL_START_FB", adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                super.onAdLoaded(ad);
                Log.v("INTERSTITIAL_START_FB", "Loaded");
                // Placement ads are set up only after the startup ad has an outcome.
                initAllAds();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                super.onInterstitialDisplayed(ad);
                if(adManagerListener != null)
                    adManagerListener.onInterstitialShow(mContext.getResources().getString(R.string.StartAd));
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                super.onInterstitialDismissed(ad);
                if(adManagerListener != null)
                    adManagerListener.onInterstitialClose(mContext.getResources().getString(R.string.StartAd));
            }
        });
        if (!fbStartInterstitialAd.isAdLoaded()) {
            fbStartInterstitialAd.loadAd();
        }
    }

    private void loadAMStartInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The Google startup ad and its listener are created once and reused on later calls.
        if (amStartInterstitialAd == null) {
            amStartInterstitialAd = new com.google.android.gms.ads.InterstitialAd(mContext);
            amStartInterstitialAd.setAdUnitId(mContext.getString(R.string.startAM));
            amStartInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if(adManagerListener != null)
                        adManagerListener.onInterstitialClose(mContext.getResources().getString(R.string.StartAd));
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.v("INTERSTITIAL_START_AM", "Error: " + String.valueOf(i));
                    // A failed startup ad still leads to initAllAds, so the placement ads load
                    // even when there is no startup ad.
                    initAllAds();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.v("INTERSTITIAL_START_AM", "Loaded");
                    initAllAds();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if(adManagerListener != null)
                        adManagerListener.onInterstitialShow(mContext.getResources().getString(R.string.StartAd));
                }
            });
        }
        if (!amStartInterstitialAd.isLoaded() || !amStartInterstitialAd.isLoading()) {
            amStartInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Runs its body once. It builds one pair per index in placementsFB and zeroes each counter.
     * Google ads are not loaded here; each loads only when its com.facebook.ads partner reports an
     * error.
     */
    void initAllAds(){
        if(!isAllAdsInit){
            isAllAdsInit = true;
            fbInterstitialAds = new ArrayList<>();
            amInterstitialAds = new ArrayList<>();
            fireRateCounter = new int[placementsFB.length];

            for (int i=0; i<placementsFB.length; i++){
                fbInterstitialAds.add(initFBInterstitial(placementsFB[i], i));
                amInterstitialAds.add(initAMInterstitial(placementsAM[i], i));
                fireRateCounter[i] = 0;
            }
            loadAds();
        }
    }
    /**
     * Loads each com.facebook.ads placement ad that is not yet loaded, since showAd tries those
     * first.
     */
    void loadAds(){
        for(int i=0; i<placementsFB.length; i++){
            if(!fbInterstitialAds.get(i).isAdLoaded())
            fbInterstitialAds.get(i).loadAd();
        }
    }


    /**
     * Prefers the com.facebook.ads startup ad and checks Google only when that one exists but has
     * not loaded. Returns false when neither can be shown.
     */
    public boolean showStartAd() {
        if (fbStartInterstitialAd != null) {
            if (fbStartInterstitialAd.isAdLoaded()) {
                fbStartInterstitialAd.show();
                return true;
            }else if(amStartInterstitialAd != null){
                if(amStartInterstitialAd.isLoaded()){
                    amStartInterstitialAd.show();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Example: with fireRates[i] = "3", calls one and two only count, and call three resets the
     * counter and tries to show. The counter is reset even when nothing shows, so the next try
     * needs three more calls. Returns true only after show(), and the caller then waits for
     * onInterstitialClose. Before initialization a call triggers initAllAds and returns false.
     */
    public boolean showAd(String index){
        if(isAllAdsInit){
            if(!interstitialIsShow){
                int i = Integer.parseInt(index);
                fireRateCounter[i] = fireRateCounter[i] + 1;
                if(Integer.parseInt(fireRates[i]) == fireRateCounter[i]){
                    fireRateCounter[i] = 0;
                    if(fbInterstitialAds.get(i).isAdLoaded()){
                        interstitialIsShow = true;
                        fbInterstitialAds.get(i).show();
                        return true;
                    } else if(amInterstitialAds.get(i).isLoaded()){
                        interstitialIsShow = true;
                        amInterstitialAds.get(i).show();
                        return true;
                    }else{
                        // Starts at most one reload while a previous one is pending; the load
                        // callbacks clear the flag.
                        if(!startedLoading){
                            startedLoading = true;
                            fbInterstitialAds.get(i).loadAd();
                        }
                        return false;
                    }
                }
            }
        }else
            initAllAds();

        return false;
    }

    /**
     * index is captured so the callbacks can report the placement and find its Google partner.
     */
    private com.facebook.ads.InterstitialAd initFBInterstitial(String placement, final int index){
        com.facebook.ads.InterstitialAd fbInterstitialAd = new com.facebook.ads.InterstitialAd(mContext, placement);
        fbInterstitialAd.setAdListener(new AbstractAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                super.onAdLoaded(ad);
                Log.v("INTERSTITIAL_FB", "Loaded");
                startedLoading = false;
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                super.onLoggingImpression(ad);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                super.onError(ad, adError);
                Log.v("INTERSTITIAL_FB", adError.getErrorMessage());
                // On error, requests the paired Google ad with the shared adRequest.
                if (!amInterstitialAds.get(index).isLoading() || !amInterstitialAds.get(index).isLoaded()) {
                    amInterstitialAds.get(index).loadAd(adRequest);
                }
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                super.onInterstitialDisplayed(ad);
                if (adManagerListener != null){
                    Log.v("INTERSTITIAL_FB", "Close");
                    adManagerListener.onInterstitialShow(String.valueOf(index));
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                super.onInterstitialDismissed(ad);
                // Clearing the flag lets showAd show again, and the ad for this index is reloaded
                // for the next show.
                interstitialIsShow = false;
                if (adManagerListener != null)
                    adManagerListener.onInterstitialClose(String.valueOf(index));
                if (!fbInterstitialAds.get(index).isAdLoaded()) {
                    fbInterstitialAds.get(index).loadAd();
                    startedLoading = true;
                }
            }
        });
        return fbInterstitialAd;
    }
    /**
     * Builds the Google ad for an index, which is loaded only from its com.facebook.ads partner's
     * error callback.
     */
    private InterstitialAd initAMInterstitial(String placement, final int index){
        InterstitialAd amInterstitialAd = new InterstitialAd(mContext);
        amInterstitialAd.setAdUnitId(placement);
        amInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if(adManagerListener != null)
                    adManagerListener.onInterstitialShow(String.valueOf(index));
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.v("INTERSTITIAL_AM", "Loaded");
                startedLoading = false;
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Clearing the flag lets a later showAd call start a fresh com.facebook.ads load.
                startedLoading = false;
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.v("INTERSTITIAL_AM", "Closed");
                interstitialIsShow = false;
                if (adManagerListener != null)
                    adManagerListener.onInterstitialClose(String.valueOf(index));
                // After a Google ad closes, the com.facebook.ads ad for the same index is
                // reloaded, because showAd tries it first.
                if (!fbInterstitialAds.get(index).isAdLoaded()) {
                    fbInterstitialAds.get(index).loadAd();
                    startedLoading = true;
                }
            }
        });
        return amInterstitialAd;
    }

    /**
     * Builds a new SMART_BANNER view on each call, overwriting adView, and starts loading it
     * before returning it. The opened callback is reported to the listener as a banner click.
     */
    public AdView getBanner(Activity activity){
        adView = new AdView(activity);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(activity.getResources().getString(R.string.bannerAM));
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdOpened() {
                super.onAdClicked();
                adManagerListener.onBannerClicked();
            }
        });

        // Reuses the shared request and builds it first if it is absent.
        if(adRequest != null)
            adView.loadAd(adRequest);
        else{
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        Log.v("BANNER", "Return Banner");
        return adView;
    }

    /**
     * Keeps one ad loading ahead of demand. The first call creates two and returns the first. Each
     * later call adds one and removes the oldest, so one stays queued after every call. The
     * returned ad may still be loading.
     */
    public NativeAd getNativeAd(){
        if(arrayNativeAd.isEmpty()){
            arrayNativeAd.add(createNativeAd());
            arrayNativeAd.add(createNativeAd());
        }
        else{
            arrayNativeAd.add(createNativeAd());
        }
      return arrayNativeAd.remove(0);
    }

    /**
     * Starts loading at once. It also overwrites the nativeAd field, which holds the most recently
     * created ad.
     */
    private NativeAd createNativeAd(){
        nativeAd = new NativeAd(mContext, mContext.getString(R.string.nativeFB));
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.v("NATIVE_FB", "Error = " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only the first native ad to load after construction with hasNativeInHome true
                // goes to onNativeLoaded.
                if(homeScreenHasNative){
                    Log.v("NATIVE_FB", "Loaded");
                    adManagerListener.onNativeLoaded((NativeAd) ad);
                    homeScreenHasNative = false;
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.v("NATIVE_FB", "Clicked");
                adManagerListener.onNativeClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd();
        return nativeAd;
    }

    /**
     * Stores the activity for showUnityAd and initializes Unity Ads with the exitUnity id.
     */
    public void loadUnityExitAd(Activity activity){
        this.activityUnityAd = activity;
        if(unityAdsListener == null)
            unityAdsListener = new UnityAdsListener();

        UnityAds.initialize(activityUnityAd, activityUnityAd.getResources().getString(R.string.exitUnity), unityAdsListener);
    }

    /**
     * Shows only when UnityAds.isReady(), using the activity stored by loadUnityExitAd, so that
     * method must run first.
     */
    public boolean showUnityAd(){
        boolean isLoaded = false;
        if (UnityAds.isReady()) {
            UnityAds.show(activityUnityAd);
            isLoaded = true;
        }
        return isLoaded;
    }

    /**
     * Clears only the static reference so the next constructor builds a new manager; the existing
     * ads are left as they are.
     */
    public void exitApp(){
        instance = null;
    }

    /**
     * Reports the start and finish of a Unity ad as show and close under the ExitAd key, whatever
     * the finish state.
     */
    private class UnityAdsListener implements IUnityAdsListener{
        @Override
        public void onUnityAdsReady(String placement) {

        }

        @Override
        public void onUnityAdsStart(String placement) {
            if(adManagerListener != null)
                adManagerListener.onInterstitialShow(mContext.getResources().getString(R.string.ExitAd));
        }

        @Override
        public void onUnityAdsFinish(String placement, UnityAds.FinishState finishState) {
            if(adManagerListener != null)
                adManagerListener.onInterstitialClose(mContext.getResources().getString(R.string.ExitAd));

        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

        }
    };
}
