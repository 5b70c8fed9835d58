// Stand-in for the Unity Ads SDK (ad service, not rebuilt): ready once initialised with a game id;
// show() reports start, then finish, later on the main looper.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INVALID_ARGUMENT }

    private static final String PLACEMENT = "video";
    private static IUnityAdsListener listener;
    private static boolean ready;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        ready = gameId != null && !gameId.isEmpty();
        if (ready)
            listener.onUnityAdsReady(PLACEMENT);
        else
            listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "No game id");
    }

    public static boolean isReady() {
        return ready;
    }

    public static void show(Activity activity) {
        final IUnityAdsListener shown = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                shown.onUnityAdsStart(PLACEMENT);
                shown.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
            }
        });
    }
}
