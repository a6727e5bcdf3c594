/*
 * Drives a RebootCallback through a device restart cycle with RxJava timers. startHeartbeat ticks
 * every 5 seconds and reports onTimeout once tickCount reaches 12, until resetTickCount clears it.
 * setMode starts a preparing phase that calls onPrepare every 5 seconds while fewer than six
 * attempts have run. It then waits 30 seconds and enters startReboot, which calls onReboot, or
 * onTick when disabled outside VOICE, every 10 seconds under an idle timeout. The callback is held
 * weakly, so events stop once it is collected, and most timer callbacks run on the Android main
 * thread.
 */
package com.dorrinia.android.robohome.devicestate;

import app.subscriptions.CompositeSubscription;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

//启动重启逻辑
public final class RebootController {

    /**
     * Guards only tickCount, which heartbeat ticks and resetTickCount share.
     */
    private final Object lock = new Object();

    /**
     * Starts at 10, not 0. Without a reset, the heartbeat reaches 12 on its third tick at 15 s,
     * and onTimeout fires then and on every later tick.
     */
    private int tickCount = 10;

    /**
     * Normal is the starting mode. Firmware and VOICE survive cancelTasks, and VOICE ignores
     * enabled during reboot polling and gets the 20-minute idle timeout.
     */
    public enum RunMode {
        None,
        Normal,
        Firmware,
        VOICE,
    }

    /**
     * setMode treats Rebooting as the only phase that restarts reboot polling; None and Preparing
     * start preparing again.
     */
    private enum RebootPhase {
        None,
        Preparing,
        Rebooting,
    }

    //运行相关的回调定义
    interface RebootCallback {
        /**
         * Called on each 5-second preparing tick while fewer than six attempts have run.
         */
        void onPrepare(RunMode mode);

        void onReboot(RunMode mode);

        /**
         * Called by every heartbeat tick. When disabled outside VOICE mode, it is also called in
         * place of onReboot during reboot polling.
         */
        void onTick();

        /**
         * Called by heartbeat ticks once tickCount is 12 or more, before that tick's onTick.
         */
        void onTimeout();

        void onModeChanged(RunMode mode);

        /**
         * Called once when the idle timer of startReboot fires, after which reboot polling stops.
         */
        void onIdleTimeout(RunMode mode);
    }

    /**
     * Counts onPrepare calls. It is never reset by a new preparing round, only by
     * markProgress.
     */
    private int prepareAttempts = 0;

    //用于定时器的订阅标记
    private Subscription heartbeatSubscription;
    /**
     * Each timer keeps its own handle so that starting it again can cancel the running one first;
     * all of them are also added to subscriptions.
     */
    private Subscription rebootTimeoutSubscription;
    private Subscription prepareSubscription;
    private Subscription rebootSubscription;
    private Subscription idleTimeoutSubscription;

    /**
     * Weak, so this controller does not keep the callback alive. Every timer callback checks for
     * null and skips the call if it has been collected.
     */
    private WeakReference<RebootCallback> callback;
    private boolean enabled = true;
    private CompositeSubscription subscriptions;
    private RunMode mode = RunMode.Normal;
    private RebootPhase phase = RebootPhase.None;

    RebootController(RebootCallback callback) {
        this.callback = new WeakReference<>(callback);
        subscriptions = new CompositeSubscription();
    }

    //发送启动指令后，半分钟后执行本函数
    private void startReboot() {
        // Calls onModeChanged once, then cancels any running poll and idle timer, so repeated
        // calls restart both rather than stacking them.
        phase = RebootPhase.Rebooting;

        RebootCallback cb = callback.get();
        if (cb != null) {
            cb.onModeChanged(mode);
        }
        if (rebootTimeoutSubscription != null && !rebootTimeoutSubscription.isUnsubscribed()) {
            rebootTimeoutSubscription.unsubscribe();
        }

        if (idleTimeoutSubscription != null && !idleTimeoutSubscription.isUnsubscribed()) {
            idleTimeoutSubscription.unsubscribe();
        }
        //先取消10秒内的轮询，再定义10秒的轮询
        rebootTimeoutSubscription = Observable.interval(10, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        phase = RebootPhase.Rebooting;
                        RebootCallback cb = callback.get();
                        if (cb != null) {
                            if (mode == RunMode.VOICE) {
                                cb.onReboot(mode);
                            } else {
                                if (enabled) {
                                    cb.onReboot(mode);
                                } else {
                                    cb.onTick();
                                }
                            }

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                }, new Action0() {
                    @Override
                    public void call() {

                    }
                });
        subscriptions.add(rebootTimeoutSubscription);

        //定义10分钟（语音模式20分钟）的超时
        idleTimeoutSubscription = Observable.timer(mode == RunMode.VOICE ? 20 * 60 : 10 * 60, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        RebootCallback cb = callback.get();
                        if (cb != null) {
                            cb.onIdleTimeout(mode);

                            if (rebootTimeoutSubscription != null && !rebootTimeoutSubscription.isUnsubscribed()) {
                                rebootTimeoutSubscription.unsubscribe();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                }, new Action0() {
                    @Override
                    public void call() {

                    }
                });
        subscriptions.add(idleTimeoutSubscription);
    }

    //发送开始启动指令后执行本函数
    private void startPreparing() {
        // Any earlier preparing interval is cancelled so that only one counts attempts.
        phase = RebootPhase.Preparing;
        if (prepareSubscription != null && !prepareSubscription.isUnsubscribed()) {
            prepareSubscription.unsubscribe();
        }
        // Example from prepareAttempts 0: onPrepare runs at 5, 10 … 30 s. The seventh tick at 35 s
        // fails takeWhile and completes the stream, and startReboot follows 30 s later at 65 s.
        prepareSubscription = Observable.interval(5000, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .takeWhile(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long tick) {
                        // Turns false once onPrepare has run six times. Without
                        // markProgress, a later round starts at 6 and the predicate is
                        // false at once.
                        return prepareAttempts < 6;
                    }
                })
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        phase = RebootPhase.Preparing;
                        RebootCallback cb = callback.get();
                        if (cb != null) {
                            cb.onPrepare(mode);
                        }
                        prepareAttempts++;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        // Phase is set to Rebooting before the 30-second wait. A same-mode setMode
                        // during the wait therefore calls startReboot directly instead of
                        // preparing again.
                        phase = RebootPhase.Rebooting;
                        //订阅30秒后调用startReboot（）
                        rebootSubscription = Observable.timer(30, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Long>() {
                                    @Override
                                    public void call(Long aLong) {
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {

                                    }
                                }, new Action0() {
                                    @Override
                                    public void call() {
                                        startReboot();
                                    }
                                });
                        subscriptions.add(rebootSubscription);
                    }
                });
        subscriptions.add(prepareSubscription);
    }

    //重置尝试次数=0
    public void markProgress() {
        // The reset is posted to the main thread, where the preparing ticks increment
        // prepareAttempts, so both touch the counter on the same thread.
        Subscription s =  Observable.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {

                prepareAttempts = 0;
            }
        });
        subscriptions.add(s);
    }

    //重置tick次数=0
    void resetTickCount() {
        synchronized (lock) {
            tickCount = 0;
        }
    }

    //每5秒tick一次，tick次数达到12后每次回调超时
    void startHeartbeat() {
        // Returns to Normal with no phase and cancels preparing, reboot polling and the pending
        // reboot timer. The idle timeout and tickCount are left as they are.
        mode = RunMode.Normal;
        phase = RebootPhase.None;
        if (heartbeatSubscription != null && !heartbeatSubscription.isUnsubscribed()) {
            heartbeatSubscription.unsubscribe();
        }
        if (prepareSubscription != null && !prepareSubscription.isUnsubscribed()) {
            prepareSubscription.unsubscribe();
        }
        if (rebootTimeoutSubscription != null && !rebootTimeoutSubscription.isUnsubscribed()) {
            rebootTimeoutSubscription.unsubscribe();
        }


        if (rebootSubscription != null && !rebootSubscription.isUnsubscribed()) {
            rebootSubscription.unsubscribe();
        }

        heartbeatSubscription = Observable.interval(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        synchronized (lock) {
                            RebootCallback cb = callback.get();
                            // The timeout is checked before the increment, so the tick that first
                            // sees 12 fires onTimeout and then onTick.
                            if (tickCount >= 12 && cb != null) {
                                cb.onTimeout();
                            }
                            tickCount++;
                            if (cb != null) {
                                cb.onTick();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                }, new Action0() {
                    @Override
                    public void call() {

                    }
                });
        subscriptions.add(heartbeatSubscription);
    }

    //取消所有定时器
    public void cancelTasks() {
        if (heartbeatSubscription != null && !heartbeatSubscription.isUnsubscribed()) {
            heartbeatSubscription.unsubscribe();
        }
        if (rebootTimeoutSubscription != null && !rebootTimeoutSubscription.isUnsubscribed()) {
            rebootTimeoutSubscription.unsubscribe();
        }
        if (idleTimeoutSubscription != null && !idleTimeoutSubscription.isUnsubscribed()) {
            idleTimeoutSubscription.unsubscribe();
        }
        if (prepareSubscription != null && !prepareSubscription.isUnsubscribed()) {
            prepareSubscription.unsubscribe();
        }
        if (rebootSubscription != null && !rebootSubscription.isUnsubscribed()) {
            rebootSubscription.unsubscribe();
        }
        // Firmware and VOICE are kept; any other mode becomes None, so a later setMode(Normal)
        // counts as a mode change.
        if (mode != RunMode.Firmware && mode != RunMode.VOICE) {
            mode = RunMode.None;
        }
    }

    void cancelTimers() {
        // Unlike cancelTasks, leaves the heartbeat and mode untouched and only clears the phase
        // and the four reboot-cycle timers.
        phase = RebootPhase.None;
        if (rebootTimeoutSubscription != null && !rebootTimeoutSubscription.isUnsubscribed()) {
            rebootTimeoutSubscription.unsubscribe();
        }
        if (idleTimeoutSubscription != null && !idleTimeoutSubscription.isUnsubscribed()) {
            idleTimeoutSubscription.unsubscribe();
        }
        if (prepareSubscription != null && !prepareSubscription.isUnsubscribed()) {
            prepareSubscription.unsubscribe();
        }
        if (rebootSubscription != null && !rebootSubscription.isUnsubscribed()) {
            rebootSubscription.unsubscribe();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 设置运行模式为newMode。
     * <p>
     * 模式未变且已进入重启阶段时重新开始重启计时，模式未变的其他情况开始准备阶段；
     * 模式改变时先取消现有定时器再开始准备阶段。
     */
    public void setMode(RunMode newMode) {
        // Neither branch cancels the idle timeout; startReboot replaces it when it runs. Example:
        // going from Normal to Firmware stops the heartbeat and starts preparing, while repeating
        // Firmware during reboot polling restarts the 10-second poll.
        if (this.mode == newMode) {
            if (phase != RebootPhase.None && phase != RebootPhase.Preparing) {
                startReboot();
            } else {
                startPreparing();
            }
        } else {
            this.mode = newMode;

            if (heartbeatSubscription != null && !heartbeatSubscription.isUnsubscribed()) {
                heartbeatSubscription.unsubscribe();
            }
            if (prepareSubscription != null && !prepareSubscription.isUnsubscribed()) {
                prepareSubscription.unsubscribe();
            }

            if (rebootSubscription != null && !rebootSubscription.isUnsubscribed()) {
                rebootSubscription.unsubscribe();
            }
            if (rebootTimeoutSubscription != null && !rebootTimeoutSubscription.isUnsubscribed()) {
                rebootTimeoutSubscription.unsubscribe();
            }
            startPreparing();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public RunMode getMode() {
        return mode;
    }
}
