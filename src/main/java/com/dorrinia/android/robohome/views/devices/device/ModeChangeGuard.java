/*
 * Tracks a 30-second suppression window and whether the latest mode change repeats the previous
 * mode. restartTimer opens the window, recordModeChange ends it early and sets rapidSwitch, and
 * the timer clears suppressed on the main thread.
 */
package com.dorrinia.android.robohome.views.devices.device;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

import app.subscriptions.CompositeSubscription;

import java.util.concurrent.TimeUnit;

final class ModeChangeGuard {

  private boolean suppressed = false;
  private boolean modeChanged = false;
  private int lastMode = 0;
  private boolean rapidSwitch = false;
  private final CompositeSubscription subscriptions = new CompositeSubscription();
  private Subscription timer;

  // Suppresses for 30 seconds or until the next mode change is recorded.
  void restartTimer() {
    if (timer != null) {
      timer.unsubscribe();
    }

    // Resetting modeChanged makes isSuppressed true again, even if a change was recorded earlier.
    suppressed = true;
    modeChanged = false;

    timer = Observable.timer(30L, TimeUnit.SECONDS, Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Long>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable throwable) {

          }

          @Override
          public void onNext(Long aLong) {
            suppressed = false;
          }
        });

    subscriptions.add(timer);
  }

  boolean isSuppressed() {
    return suppressed && !modeChanged;
  }

  boolean isRapidSwitch() {
    return rapidSwitch;
  }

  void recordModeChange(int mode, int count) {
    // Example: with lastMode 2, recordModeChange(2, 1) gives rapidSwitch true, while (3, 1) or (2,
    // 3) give false. lastMode starts at 0.
    rapidSwitch = mode == lastMode && count <= 2;
    lastMode = mode;
    modeChanged = true;
  }
}
