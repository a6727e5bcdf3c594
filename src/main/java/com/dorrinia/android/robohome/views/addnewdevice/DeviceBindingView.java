/*
 * Shows a ring progress bar that creeps forward on a 100 ms Rx interval while a device is being
 * bound, with its pace set by EventBus events. The constructor sets bindingActive, starts the
 * timer and registers with EventBus. DiscoverResultEvent toggles waitingConnectResult, which
 * decides whether progress may pass 79. AddDeviceEvent clears both flags so that the next tick
 * unsubscribes the timer. These two flags are the only state shared between the event handlers and
 * the tick callback, and release() must be called when the view is discarded.
 */
package com.dorrinia.android.robohome.views.addnewdevice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrinia.android.robohome.event.AddDeviceEvent;
import com.dorrinia.android.robohome.event.DiscoverResultEvent;
import com.dorrinia.android.robohome.widgets.circleprogress.RoundProgressBar;
import com.dorrinia.android.robohome.R;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import app.subscriptions.CompositeSubscription;

/**
 * The view only has a custom two-argument constructor, so the lint warning about missing standard
 * view constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
public class DeviceBindingView extends BaseWifiView {

    /**
     * Filled in by DeviceBindingView_ViewBinding when ButterKnife.bind runs in the constructor.
     */
    @BindView(R.id.roundProgressbar)
    RoundProgressBar mRoundProgressbar;
    private Context context;
    /**
     * Current ring value, from 0 up to at most 99; only the tick callback changes it.
     */
    private int progress = 0;
    /**
     * Cleared by any AddDeviceEvent. The next timer tick then sees it false and stops the
     * timer.
     */
    public boolean bindingActive = false;
    /**
     * Set by DiscoverResultEvent; while it is false the ring holds at 79 instead of climbing
     * further.
     */
    public boolean waitingConnectResult = false;
    /**
     * Collects the timer subscription so that release() can cancel it in one call.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private Subscription progressSubscription;

    public DeviceBindingView(Context context, BindDeviceController controller) {
        super(context);
        this.context = context;

        // The layout must be inflated before ButterKnife.bind, because binding looks up the ring
        // inside the inflated views.
        LayoutInflater.from(context).inflate(R.layout.activity_find_device_three_step, this);
        ButterKnife.bind(this);

        // Must be true before the timer starts, otherwise the first tick would take the else
        // branch and unsubscribe at once.
        bindingActive = true;

        startProgressTimer();

        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread; the ring keeps whatever value it had when the timer stops.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConfigureEvent(AddDeviceEvent event) {
        bindingActive = false;
        waitingConnectResult = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConfigureProcessUpdateEvent(DiscoverResultEvent event) {
        // Only these two stages change the flag; every other discover result leaves it as it was.
        switch (event.getDiscoverResult()) {
            case WRITING_WIFI_AUTH_INFO:
                waitingConnectResult = false;
                break;
            case WAITING_CONNECT_RESULT:
                waitingConnectResult = true;
                break;
            default:
                break;
        }
    }

    private void startProgressTimer() {
        if(progressSubscription != null && progressSubscription.isUnsubscribed()) {
            progressSubscription.unsubscribe();
        }
        // Ticks every 100 ms: creeps up to 79, jumps to 80 once the connect result is awaited, then up to 99
        progressSubscription = Observable.interval(100, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // Example: with no connect-result event, progress goes 0→79 in 79 ticks
                        // (about 7.9 s) and then holds. If WAITING_CONNECT_RESULT arrives at 40,
                        // the next tick sets 80, and 19 more ticks reach 99, where progress < 99
                        // fails and it stays.
                        if (bindingActive) {
                            if (progress <=78) {
                                if (waitingConnectResult) {
                                    progress = 80;
                                    mRoundProgressbar.setProgress(progress);
                                } else {
                                    progress++;
                                    mRoundProgressbar.setProgress(progress);
                                }
                            } else {
                                if (waitingConnectResult) {
                                    if (progress < 99) {
                                        progress++;
                                        mRoundProgressbar.setProgress(progress);
                                    }
                                }
                            }
                        } else {
                            // Stops the interval from inside its own callback, so no further ticks
                            // arrive.
                            progressSubscription.unsubscribe();
                        }
                    }
                });
        subscriptions.add(progressSubscription);
    }

    /**
     * Unsubscribing the composite cancels the timer; unregistering keeps EventBus from holding and
     * calling this view after it is gone.
     */
    @Override
    public void release() {
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }

        EventBus.getDefault().unregister(this);

    }
}
