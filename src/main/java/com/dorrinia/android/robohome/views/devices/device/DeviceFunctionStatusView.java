/*
 * Shows a row of status icons for a cleaning device (water mark for mop mode, do-not-disturb,
 * child lock and smart pressurization) and hides the whole row when none applies.
 * setDeviceContainer attaches a DevicePresenter, subscribes to its four streams with delivery on
 * the main thread, and then seeds each flag from the presenter's current values. Every emission
 * sets a flag, toggles its icon, then calls updateVisibility. Do-not-disturb also goes through
 * applyDndSchedule, which picks the active or inactive icon from the current UTC time of day and
 * schedules two one-shot timers to flip it at the window's start and end.
 */
package com.dorrinia.android.robohome.views.devices.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import app.subscriptions.CompositeSubscription;

import com.dorrinia.android.mqttservice.messages.DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum;
import com.dorrinia.android.mqttservice.messages.SilenceParamMoshi;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.util.FeatureFlags;
import com.dorrinia.android.robohome.R;

import timber.log.Timber;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DeviceFunctionStatusView extends FrameLayout {

  private ImageView waterMarkView;
  private ImageView dndModeView;
  private ImageView childLockView;
  private ImageView smartPressurizationView;
  /**
   * Holds every stream subscription and both DND timers; setDeviceContainer empties and replaces
   * it for each new presenter.
   */
  private CompositeSubscription subscriptions = new CompositeSubscription();
  
  /**
   * Weak so this view does not keep the presenter alive; each observe method returns without
   * subscribing when the reference is unset or already cleared.
   */
  private WeakReference<DevicePresenter> deviceRef;

  /**
   * Flags mirroring the latest device values. updateVisibility hides this view only when
   * dndEnabled, childLockOn, mopModeOn and smartPressurizationOn are all false. dndActive is left
   * out, so an enabled but currently inactive schedule still keeps the row visible.
   */
  private boolean mopModeOn = false;
  private boolean dndEnabled = false;
  private boolean dndActive = false;
  private boolean childLockOn = false;
  private boolean smartPressurizationOn = false;
  /**
   * Pending one-shot DND timers, kept apart from subscriptions so that a new or disabled schedule
   * can cancel just these two.
   */
  private Subscription startTimer;
  private Subscription endTimer;


  public DeviceFunctionStatusView(Context context) {
    super(context);

    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.control_device_function_status, this);
    waterMarkView = (ImageView) view.findViewById(R.id.image_water_mark);
    dndModeView = (ImageView) view.findViewById(R.id.image_dnd_mode);
    childLockView = (ImageView) view.findViewById(R.id.image_child_lock);
    smartPressurizationView =
        (ImageView)view.findViewById(R.id.image_smart_pressurization);

    // All flags start false, so the row stays hidden until a device is attached and reports
    // something.
    updateVisibility();
  }

  private void observeDndMode() {
    if (deviceRef == null) {
      return;
    }

    if (deviceRef.get() == null) {
      return;
    }

    subscriptions.add(deviceRef.get().getSilenceSubject()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<SilenceParamMoshi>() {
          @Override
          public void call(final SilenceParamMoshi param) {
            if (param == null) {
              return;
            }

            // Disabling DND cancels both pending timers, so a late timer cannot switch the icon
            // back on after it is hidden.
            if (!param.enable) {
              dndEnabled = false;
              dndActive = false;
              if (startTimer != null) {
                startTimer.unsubscribe();
                subscriptions.remove(startTimer);
              }
              if (endTimer != null) {
                endTimer.unsubscribe();
                subscriptions.remove(endTimer);
              }
              dndModeView.setVisibility(GONE);
            } else {
              applyDndSchedule(param);
            }

            updateVisibility();
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            Timber.e(throwable, "Observe DND mode error");
          }
        }));
  }


  private void observeChildLock() {
    if (deviceRef == null) {
      return;
    }

    if (deviceRef.get() == null) {
      return;
    }

    subscriptions.add(deviceRef.get().getChildLockSubject()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Boolean>() {
          @Override
          public void call(Boolean enable) {
            childLockOn = enable;
            childLockView.setVisibility(childLockOn ? VISIBLE : GONE);
            updateVisibility();
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            Timber.e(throwable, "Observe kid mode error");
          }
        }));

  }


  private void observeSmartPressurization() {
    if (deviceRef == null) {
      return;
    }

    if (deviceRef.get() == null) {
      return;
    }

    subscriptions.add(deviceRef.get().getPowerUpSubject()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Boolean>() {
          @Override
          public void call(Boolean enable) {
            smartPressurizationOn = enable;
            smartPressurizationView.setVisibility(smartPressurizationOn ? VISIBLE : GONE);
            updateVisibility();
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            Timber.e(throwable, "Observe smart pressurization error");
          }
        }));

  }


  private void observeSweepMopMode() {
    if (deviceRef == null) {
      return;
    }

    if (deviceRef.get() == null) {
      return;
    }

    subscriptions.add(deviceRef.get().getMopModeSubject()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<DeviceSweepMopModeEnum>() {
          @Override
          public void call(DeviceSweepMopModeEnum sweepMopModeEnum) {
            // Restricted models never show mop mode: the flag is forced false and the water mark
            // is hidden, whatever mode is reported.
            if (FeatureFlags.getInstance().isRestrictedDevice(deviceRef.get().getDevice().modelId)) {
              mopModeOn = false;
            } else {
              mopModeOn = sweepMopModeEnum == DeviceSweepMopModeEnum.MODE_MOP;
            }

            if (FeatureFlags.getInstance().isRestrictedDevice(deviceRef.get().getDevice().modelId)) {
              waterMarkView.setVisibility(GONE);
            } else {
              waterMarkView.setVisibility(sweepMopModeEnum == DeviceSweepMopModeEnum.MODE_MOP ? VISIBLE : GONE);
            }
            
            updateVisibility();
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            Timber.e(throwable, "Observe sweep mop mode error");
          }
        }));
  }

  public ImageView getImageWaterMark() {
    return waterMarkView;
  }

  /**
   * Switches the view to a new presenter. It drops the old reference and subscriptions, including
   * the DND timers, and then subscribes to the new presenter's streams. It seeds each flag from
   * the current values so the row is correct before the next emission. The presenter is read back
   * through the new weak reference, so it must be non-null here.
   */
  public void setDeviceContainer(final DevicePresenter deviceContainer) {
    if (this.deviceRef != null) {
      this.deviceRef.clear();
    }
    this.deviceRef = new WeakReference<>(deviceContainer);

    subscriptions.unsubscribe();
    subscriptions.clear();
    subscriptions = new CompositeSubscription();
    observeSweepMopMode();
    observeDndMode();
    observeChildLock();
    observeSmartPressurization();

    // Seeding sets only the flags. The mop, child lock and pressurization icons change only when
    // their streams emit.
    mopModeOn =  FeatureFlags.getInstance().isRestrictedDevice(this.deviceRef.get().getDevice().modelId) ? false : (this.deviceRef.get().getMopModeSubject().getValue() == DeviceSweepMopModeEnum.MODE_MOP);

    childLockOn = this.deviceRef.get().getChildLockSubject().getValue();
    
    smartPressurizationOn = this.deviceRef.get().isPoweredUp();

    // DND is seeded only when a silence value exists; applyDndSchedule then sets the icon and the
    // timers.
    if (this.deviceRef.get().getSilenceSubject().getValue() != null) {
      applyDndSchedule(this.deviceRef.get().getSilenceSubject().getValue());
    }

    updateVisibility();
  }
  
  private void updateVisibility() {
    if (!dndEnabled && !childLockOn && !mopModeOn && !smartPressurizationOn) {
      this.setVisibility(GONE);
    } else {
      this.setVisibility(View.VISIBLE);
    }
  }

  public boolean isDndActive() {
    return dndActive;
  }

  public boolean isChildLockOn() {
    return childLockOn;
  }

  public boolean isMopModeOn() {
    return mopModeOn;
  }

  public boolean isSmartPressurizationOn() {
    return smartPressurizationOn;
  }

  /**
   * Compares times of day in UTC. The current time is reduced to hours and minutes and parsed with
   * the same formatter as param.start and param.end. All three therefore fall on the same date,
   * and only their time of day matters.
   */
  private void applyDndSchedule(final SilenceParamMoshi param) {
    if (!param.enable) {
      dndEnabled = false;
      dndModeView.setVisibility(GONE);
      updateVisibility();
      return;
    } else {
      dndEnabled = true;
    }

    DateTimeFormatter utcFormatter =
        DateTimeFormat.forPattern("HH:mm").withZoneUTC();

    DateTime todayStart = DateTime.parse(DateTime.now()
        .toString(utcFormatter), utcFormatter);

    DateTime start = DateTime.parse(param.start, utcFormatter.withZoneUTC());
    DateTime end = DateTime.parse(param.end, utcFormatter.withZoneUTC());

    // A window that ends at or before its start wraps past midnight. For start 22:00 and end
    // 07:00, end moves to 07:00 on the next day.
    if (end.isBefore(start) || end.isEqual(start)) {
      end = end.plusDays(1);
    }

    // DND is active when now equals start or lies strictly between start and end. Equal start and
    // end minutes count as always active. With 22:00 to 07:00 and now 23:30, 23:30 is after 22:00
    // and before 07:00 the next day, so the active mark shows.
    if (todayStart.isEqual(start)
        || (todayStart.isAfter(start) && todayStart.isBefore(end))
        || start.minuteOfDay().equals(end.minuteOfDay())) {
      // 静音
      dndActive = true;
      dndModeView.setImageResource(R.mipmap.device_dnd_mode_mark);
      dndModeView.setVisibility(VISIBLE);
    } else {
      // 激活
      dndActive = false;

      dndModeView.setImageResource(R.mipmap.device_dnd_mode_deactive_mark);
      dndModeView.setVisibility(VISIBLE);
    }

    // Move start and end to their next occurrence so both timers fire in the future.
    if (todayStart.isAfter(start) || todayStart.isEqual(start)) {
      start = start.plusDays(1);
    }

    if (todayStart.isAfter(end) || todayStart.isEqual(end)) {
      end = end.plusDays(1);
    }

    // Continuing the 22:00 to 07:00 example at 23:30: start moves to 22:00 the next day, giving
    // 22h30m (81,000,000 ms). End is already 07:00 the next day, giving 7h30m (27,000,000 ms).
    long toBeginMillisecond = start.getMillis() - todayStart.getMillis();
    long toEndMillisecond = end.getMillis() - todayStart.getMillis();

    // Timers from an earlier schedule are cancelled and removed first, so the new schedule
    // replaces them rather than adding to them.
    if (startTimer != null) {
      startTimer.unsubscribe();
      subscriptions.remove(startTimer);
    }

    if (endTimer != null) {
      endTimer.unsubscribe();
      subscriptions.remove(endTimer);
    }

    // Emits once on the main thread. onNext switches to the active mark, and completion
    // re-evaluates the row's visibility.
    startTimer = Observable.timer(toBeginMillisecond, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Long>() {
          @Override
          public void call(Long aLong) {
            dndActive = true;

            dndModeView.setImageResource(R.mipmap.device_dnd_mode_mark);
            dndModeView.setVisibility(VISIBLE);
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            Timber.e(throwable, "dnd mod start timer error");
          }
        }, new Action0() {
          @Override
          public void call() {
            updateVisibility();
          }
        });

    // Mirrors the start timer and switches back to the inactive mark when the window ends.
    endTimer = Observable.timer(toEndMillisecond, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Long>() {
          @Override
          public void call(Long aLong) {
            dndActive = false;

            dndModeView.setImageResource(R.mipmap.device_dnd_mode_deactive_mark);
            dndModeView.setVisibility(VISIBLE);
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            Timber.e(throwable, "dnd mod end timer error");
          }
        }, new Action0() {
          @Override
          public void call() {
            updateVisibility();
          }
        });

    // Added to subscriptions so that the teardown in setDeviceContainer also cancels them.
    subscriptions.addAll(startTimer, endTimer);

    updateVisibility();
  }

  public boolean isDndEnabled() {
    return dndEnabled;
  }
}
