/*
 * Pins the timing rules of the ad manager, the native ad pool and the pausable CountDownTimer.
 * Each test moves the main looper by hand, so every event happens at a known point.
 */
package com.quanotra.clock.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.ads.NativeAd;
import com.quanotra.clock.template.Manager.WebelinxAdManager;
import com.quanotra.clock.template.helper.CountDownTimer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class RulesTest extends AppTestBase {

    @Test
    public void fireRateShowsEveryNthCallAndResetsWhenDueWithNoAdReady() {
        WebelinxAdManager manager = new WebelinxAdManager(app);
        // Back fires every 3rd call; the ads are still loading at the first 3rd call.
        assertFalse(manager.showAd("0"));
        assertFalse(manager.showAd("0"));
        assertFalse(manager.showAd("0"));
        // Lets the ads finish loading. The count restarted at the third call, so calls four and
        // five stay false and the sixth shows an ad.
        idle();
        assertFalse(manager.showAd("0"));
        assertFalse(manager.showAd("0"));
        assertTrue(manager.showAd("0"));
    }

    @Test
    public void aShownInterstitialFinishesTheScreenWhenItCloses() {
        new WebelinxAdManager(app);
        idle();
        ChooseHands screen = Robolectric.buildActivity(ChooseHands.class).setup().get();
        // Forward fires every 2nd call: this back is the 2nd.
        WebelinxAdManager.getInstance().showAd(screen.getString(R.string.Forward));
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        // The screen finishes only when the shown interstitial closes, and that close runs on
        // idle.
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nativeAdPoolKeepsOneAdLoadingAhead() {
        WebelinxAdManager manager = new WebelinxAdManager(app, true);
        // An anonymous MainScreen, never started, acts as the listener and records the ad it
        // receives.
        MainScreen home = new MainScreen() {
            @Override
            public void onNativeLoaded(NativeAd ad) {
                nativeAd = ad;
            }
        };
        manager.setAdManagerListener(home);
        NativeAd first = manager.getNativeAd();
        // The first ad is handed out before it has loaded and reaches the listener on idle. By
        // then the next one has loaded, so the second call returns a different, ready ad.
        assertFalse(first.isAdLoaded());
        idle();
        assertSame(first, home.nativeAd);
        NativeAd second = manager.getNativeAd();
        assertNotSame(first, second);
        assertTrue(second.isAdLoaded());
    }

    @Test
    public void countDownTimerPauseKeepsTheTimeLeft() {
        // An array so that the anonymous timer can count its finishes.
        final int[] finished = {0};
        CountDownTimer timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                finished[0]++;
            }
        }.start();
        runFor(1000);
        timer.pause();
        runFor(5000);
        timer.resume();
        // 1000 ms before the pause plus 1900 after it is 2900, under the 3000 ms span, and 200
        // more reaches 3100, so there is exactly one finish. The 5000 paused ms count for nothing.
        runFor(1900);
        assertEquals(0, finished[0]);
        runFor(200);
        assertEquals(1, finished[0]);
    }

    private void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
