/*
 * Calls a weakly held listener's onPoll with the current PollMode every 5 seconds, and separately
 * keeps a 30-second cooldown gate that isReady reads. startCooldown raises the gate and clears
 * forced, so force only lets a caller through if it comes after startCooldown. The timer lowers
 * the gate on the main thread. Poll ticks stay on the computation scheduler, so onPoll runs off
 * the main thread.
 */
package com.dorrinia.android.robohome.devicestate;

import app.subscriptions.CompositeSubscription;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Drives repeated onPoll calls and a cooldown gate. isReady is true outside cooldown, or after
 * force() during one.
 */
final class StatePoller {

    enum PollMode {
        NORMAL,
        RADICAL
    }

    interface StateListener {
        void onPoll(PollMode mode);
    }

    private WeakReference<StateListener> listener;

    private PollMode mode = PollMode.NORMAL;
    private Subscription pollSubscription;
    private Subscription resetSubscription;
    /**
     * A cold interval: each subscription in startPolling starts its own count, so the first onPoll
     * comes 5 s after every start.
     */
    private Observable<Long> pollTimer = Observable.interval(5, TimeUnit.SECONDS, Schedulers.computation());

    private boolean forced = false;

    private boolean cooldown = false;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    boolean isReady() {
        return !cooldown || forced;
    }

    StatePoller(WeakReference<StateListener> listener) {
        this.listener = listener;
    }

    void startPolling() {
        // The previous subscription is cancelled so that restarts never run two pollers.
        if (pollSubscription != null) {
            pollSubscription.unsubscribe();
        }

        pollSubscription = pollTimer
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        StateListener current = listener.get();
                        if (current != null) {
                            current.onPoll(mode);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable t) {

                    }
                });
        subscriptions.add(pollSubscription);
    }

    void stopPolling() {
        if (pollSubscription != null) {
            pollSubscription.unsubscribe();
        }
    }

    /**
     * Calling again while cooling down cancels the pending reset, so the gate lowers 30 s after
     * the latest call.
     */
    void startCooldown() {
        if (resetSubscription != null) {
            resetSubscription.unsubscribe();
        }
        cooldown = true;
        forced = false;
        resetSubscription = Observable.timer(30, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    // The timer emits one item and then completes. Every terminal path lowers the
                    // gate, so it cannot stay raised after an error.
                    @Override
                    public void onCompleted() {
                        cooldown = false;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        cooldown = false;
                    }

                    @Override
                    public void onNext(Long timer) {
                        cooldown = false;
                    }
                });
        subscriptions.add(resetSubscription);
    }

    /**
     * Read on each tick, so a new mode applies from the next onPoll.
     */
    void setMode(PollMode mode) {
        this.mode = mode;
    }

    void force() {
        forced = true;
    }
}
