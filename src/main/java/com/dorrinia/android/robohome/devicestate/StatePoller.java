package com.dorrinia.android.robohome.devicestate;

import c.e;
import c.f;
import c.k;
import c.l;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Drives repeated onMessageD calls and a cooldown gate. isReady is true outside cooldown, or after
 * force() during one.
 */
final class StatePoller {

    enum PollMode {
        NORMAL,
        RADICAL
    }

    interface StateListener {
        void onMessageD(PollMode mode);
    }

    private WeakReference<StateListener> listener;

    private PollMode mode = PollMode.NORMAL;
    private l pollSubscription;
    private l resetSubscription;
    private e<Long> pollTimer = e.a(5, TimeUnit.SECONDS, c.s.a_2.b());

    private boolean forced = false;

    private boolean cooldown = false;
    private final c.u.b_2 subscriptions = new c.u.b_2();

    boolean isReady() {
        return !cooldown || forced;
    }

    StatePoller(WeakReference<StateListener> listener) {
        this.listener = listener;
    }

    void startPolling() {
        // Drops the previous subscription so repeated starts never leave two pollers calling the
        // listener.
        if (pollSubscription != null) {
            pollSubscription.unsubscribe();
        }

        pollSubscription = pollTimer
                .a(new k<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        // mode is read on every tick, so setMode takes effect from the next call.
                        // Once the listener is collected, ticks do nothing.
                        if (listener.get() != null) {
                            listener.get().onMessageD(mode);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable t) {

                    }
                });
        subscriptions.a(pollSubscription);
    }

    void stopPolling() {
        if (pollSubscription != null) {
            pollSubscription.unsubscribe();
        }
    }

    void startCooldown() {
        if (resetSubscription != null) {
            resetSubscription.unsubscribe();
        }
        cooldown = true;
        // A force() made before this call does not carry into the new cooldown.
        forced = false;
        resetSubscription = e.b(30, TimeUnit.SECONDS, c.s.a_2.b())
                .a(c.m.b.a_2.b())
                .a(new f<Long>() {
                    // Completion, error and value all end the cooldown, so a failing timer cannot
                    // leave isReady false.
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
        subscriptions.a(resetSubscription);
    }

    void setMode(PollMode mode) {
        this.mode = mode;
    }

    void force() {
        forced = true;
    }
}
