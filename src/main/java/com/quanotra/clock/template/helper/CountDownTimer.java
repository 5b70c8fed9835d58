package com.quanotra.clock.template.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down on the main looper like android.os.CountDownTimer, and can also be paused and
 * resumed: pause keeps the time left, resume goes on from it.
 */
public abstract class CountDownTimer {
    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopTimeInFuture;
    private long millisLeft;
    private boolean running, paused;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = stopTimeInFuture - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                onFinish();
            } else {
                onTick(left);
                handler.postDelayed(this, Math.min(left, countDownInterval));
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * Starts from the whole time again.
     */
    public final CountDownTimer start() {
        paused = false;
        run(millisInFuture);
        return this;
    }

    public final void cancel() {
        handler.removeCallbacks(tick);
        running = false;
        paused = false;
    }

    /**
     * Stops a running timer and keeps the time left for resume. Does nothing otherwise.
     */
    public final void pause() {
        if (running) {
            millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
            handler.removeCallbacks(tick);
            running = false;
            paused = true;
        }
    }

    /**
     * Goes on with the time left at pause. Does nothing unless paused.
     */
    public final void resume() {
        if (paused) {
            paused = false;
            run(millisLeft);
        }
    }

    private void run(long millis) {
        handler.removeCallbacks(tick);
        running = true;
        stopTimeInFuture = SystemClock.elapsedRealtime() + millis;
        handler.post(tick);
    }
}
