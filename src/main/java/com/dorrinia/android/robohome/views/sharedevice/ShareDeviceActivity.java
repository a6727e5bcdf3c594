/*
 * Hosts the share-device pages in one frame container and switches between them by share mode. A
 * title-bar text acts as a two-state button for random (trial) sharing. On create, the activity
 * reads the device id from the intent, looks up the device through a weak reference to its
 * container, fetches the trial-share settings from the cloud, and sets up a view model that relays
 * share-count and dialog events. The fetched settings decide whether the button reads as save or
 * as the random-share label. Pressing it either opens the random-share form or submits it, and a
 * successful submit refetches and returns to the main page. Back navigation moves any sub-page
 * back to the main page and finishes the activity only from the main page.
 */
package com.dorrinia.android.robohome.views.sharedevice;

import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.cloud.CloudClient;
import app.net.http.ApiException;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.trials.TrialDeviceMoshi;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.ResourceUtil;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import timber.log.Timber;

public class ShareDeviceActivity extends BaseActivity implements ShareView {
    private static final String TAG = ShareDeviceActivity.class.getName();
    private ShareManagerFragment shareManagerFragment;
    private AddShareFragment addShareFragment;
    private ShareDeviceFragment shareDeviceFragment;
    private RandomShareFragment randomShareFragment;
    private String deviceId;
    /**
     * Weak, so this activity does not keep the device container alive; it is read once in onCreate
     * and may already be empty by then.
     */
    private WeakReference<DevicePresenter> deviceRef;
    private DeviceMoshi device;
    private TrialDeviceMoshi trialDevice;
    /**
     * Starts true and follows onPause/onResume; while false, dialogs requested through
     * showDialogIfResumed are dropped, not queued.
     */
    private boolean resumed = true;
    @BindView(R.id.devicemessage_back)
    ImageView mDevicemessageBack;

    @BindView(R.id.devicemessage_title)
    TextView mDevicemessageTitle;

    @BindView(R.id.devicemessage_edit)
    TextView mDevicemessageEdit;

    @BindView(R.id.share_fl)
    FrameLayout mShareFl;

    @BindView(R.id.random_share_tv)
    TextView randomShareTv;

    private Unbinder unbinder;

    /**
     * Holds the support FragmentManager despite its name. It is assigned in setupViewModel before
     * the first showPage call, which passes it to the view model.
     */
    private FragmentManager transaction;
    private ShareDeviceViewModel viewModel;
    /**
     * Tracks which page is showing; handleNoNetwork uses its runtime type to decide where back
     * navigation goes.
     */
    private Fragment currentFragment;


    /**
     * Results are posted to the main thread, so onNext runs after onCreate has finished
     * setupViewModel, which is where shareDeviceFragment is first created.
     */
    private void fetchTrialDevice() {
        CloudClient.getInstance()
                .getTrialDevice(deviceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TrialDeviceMoshi>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.tag(TAG).i("failed");
                        // Timeouts get their own dialog. HTTP 500/501/502 show the server-disconnect
                        // tip, API error codes 50006 and 401 the sign-in prompt. Anything else, including
                        // a null ApiException, shows the generic network error.
                        if (e instanceof SocketTimeoutException) {
                            showConnectTimeoutDialog();
                        } else if (e instanceof HttpException) {
                            ApiException apiException = ApiException.fromHttpException((HttpException) e);
                            if (apiException != null && (apiException.getHttpCode() == 501 || apiException.getHttpCode() == 502 || apiException.getHttpCode() == 500)) {
                                showErrorDialog(R.string.disconnect_with_server_tip);
                            } else if (apiException != null && (apiException.getErrorCode() == 50006 || apiException.getErrorCode() == 401)) {
                                showUnauthorizedDialog();
                            } else {
                                showErrorDialog(R.string.toast_network_error);
                            }
                        } else {
                            showErrorDialog(R.string.toast_network_error);
                        }
                    }

                    @Override
                    public void onNext(TrialDeviceMoshi trialDeviceMoshi) {
                        Timber.tag(TAG).i("success");
                        // Kept so onRandomShareClicked can check whether authorities were already
                        // set up; stays null until a fetch succeeds.
                        trialDevice = trialDeviceMoshi;
                        // Non-null authorities mean random sharing already exists, so the
                        // title-bar button reads as save and the main page reads "added";
                        // otherwise the button shows the random-share label that opens the form.
                        if (trialDeviceMoshi.getAuthorities() != null) {
                            shareDeviceFragment.getRandomShareDeviceShare().setText(getResources().getString(R.string.random_share_has_add));
                            randomShareTv.setText(getResources().getString(R.string.menu_title_save));
                            shareDeviceFragment.getRandomShareDeviceShare().setText(getResources().getString(R.string.random_share_has_add));
                        } else {
                            shareDeviceFragment.getRandomShareDeviceShare().setText(getResources().getString(R.string.random_share_not_add));
                            randomShareTv.setText(getResources().getString(R.string.random_share_tv));
                            shareDeviceFragment.getRandomShareDeviceShare().setText(getResources().getString(R.string.random_share_not_add));

                        }
                    }
                });

    }

    /**
     * Relies on deviceId and device already being read in onCreate. ViewModelProviders ties the
     * view model to this activity, so the same instance is returned across configuration changes.
     */
    private void setupViewModel() {
        viewModel = ViewModelProviders.of(this).get(ShareDeviceViewModel.class);
        viewModel.setDeviceId(deviceId);
        viewModel.setDevice(device);

        // Any value on this stream shows the sign-in prompt; the emitted count itself is ignored.
        viewModel.getShareCountObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        showUnauthorizedDialog();
                    }
                });

        // Each action item becomes a dialog. A missing confirm action gives a single-button
        // dialog, otherwise a two-button one (see showDialogIfResumed).
        viewModel.getActionObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShareOptionItem>() {
                    @Override
                    public void call(ShareOptionItem item) {
                        showDialogIfResumed(item.getIndex(), item.getConfirmAction(), item.getCancelAction());
                    }
                });
        mDevicemessageEdit.setVisibility(View.INVISIBLE);
        // Must be set before showPage below, because every page switch hands this manager to the
        // view model.
        transaction = getSupportFragmentManager();
        showPage(ShareMode.SHAREDEVICE);
    }

    /**
     * Builds the trial settings from the random-share form's current values, so
     * randomShareFragment must already have been created by showPage(RANDOM_SHARE).
     */
    private void submitTrialDevice() {
        TrialDeviceMoshi m = new TrialDeviceMoshi();
        m.setAuthorities(randomShareFragment.getAuthorities());
        m.setStartMinuteOfDay(randomShareFragment.getStartMinutes());
        m.setEndMinuteOfDay(randomShareFragment.getEndMinutes());
        m.setExpirationMinutes(randomShareFragment.getAllowTimeMinutes());
        m.setMaxTrialUsers(randomShareFragment.getPersonLimit());
        CloudClient.getInstance()
                .updateTrialDevice(deviceId, m)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.tag(TAG).i("failed");
                        // Errors are mapped to dialogs in the same way as in fetchTrialDevice.
                        if (e instanceof SocketTimeoutException) {
                            showConnectTimeoutDialog();
                        } else if (e instanceof HttpException) {
                            ApiException apiException = ApiException.fromHttpException((HttpException) e);
                            if (apiException != null && (apiException.getHttpCode() == 501 || apiException.getHttpCode() == 502 || apiException.getHttpCode() == 500)) {
                                showErrorDialog(R.string.disconnect_with_server_tip);
                            } else if (apiException != null && (apiException.getErrorCode() == 50006 || apiException.getErrorCode() == 401)) {
                                showUnauthorizedDialog();
                            } else {
                                showErrorDialog(R.string.toast_network_error);
                            }
                        } else {
                            showErrorDialog(R.string.toast_network_error);
                        }
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        Timber.tag(TAG).i("success");
                        // Refetching first updates the button and main-page labels to the saved
                        // state. handleNoNetwork then sees RandomShareFragment as the current page
                        // and returns to the main page.
                        fetchTrialDevice();
                        handleNoNetwork();
                    }
                });
    }

    /**
     * ShareView callbacks: an error triggers a fresh fetch of the trial settings, and an empty
     * result goes one page back.
     */
    @Override
    public void showError() {
        fetchTrialDevice();
    }

    @Override
    public void showEmpty() {
        handleNoNetwork();
    }

    //标题栏返回按钮
    @OnClick(R.id.devicemessage_back)
    public void backOnclick() {
        handleNoNetwork();
    }

    /**
     * Goes one step back. From the main page it finishes the activity; from any sub-page it
     * restores the main title, marks shareDeviceFragment as current and asks the view model to
     * show it in place of the sub-page. With no current page it does nothing.
     */
    public void handleNoNetwork() {
        if (currentFragment instanceof ShareDeviceFragment) {
            finish();
        } else if (currentFragment instanceof AddShareFragment) {
            currentFragment = shareDeviceFragment;
            mDevicemessageTitle.setText(ResourceUtil.getString(R.string.share_devices));
            viewModel.showFragment(transaction, shareDeviceFragment, addShareFragment);
        } else if (currentFragment instanceof ShareManagerFragment) {
            mDevicemessageTitle.setText(ResourceUtil.getString(R.string.share_devices));
            currentFragment = shareDeviceFragment;
            viewModel.showFragment(transaction, shareDeviceFragment, shareManagerFragment);
        } else if (currentFragment instanceof RandomShareFragment) {
            // Only the random-share page needs to hide the title-bar button here; showPage already
            // hides it for the other sub-pages.
            randomShareTv.setVisibility(View.GONE);
            mDevicemessageTitle.setText(ResourceUtil.getString(R.string.share_devices));
            currentFragment = shareDeviceFragment;
            viewModel.showFragment(transaction, shareDeviceFragment, randomShareFragment);
        }

    }

    /**
     * Replaces the default back behaviour, so the system back key follows the same page-by-page
     * path as the title-bar back arrow.
     */
    @Override
    public void onBackPressed() {
        handleNoNetwork();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_device);
        // Binding must happen before any bound view is used, including by setupViewModel and by
        // fetch results.
        unbinder = ButterKnife.bind(this);
        // With no intent or no matching container, deviceRef or its referent stays null and device
        // is left null for the view model.
        if (getIntent() != null) {
            deviceId = getIntent().getStringExtra("device_id");
            deviceRef = new WeakReference<>(DeviceContainerManager.getInstance().getContainerById(deviceId));
        }
        if (deviceRef != null && deviceRef.get() != null) {
            device = deviceRef.get().getDevice();
        }
        // The fetch is started before setupViewModel, but its result is only handled later on the
        // main thread, after the main page exists.
        fetchTrialDevice();
        setupViewModel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding of the views is handed to the view model together with this activity's
        // unbinder.
        viewModel.unbindViews(unbinder);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * The button's current text is its state. Example: it first reads the random-share label, so a
     * tap opens the form and changes the text to save. The next tap matches save, reads the start
     * and end times, then submits. Any other text does nothing.
     */
    @OnClick(R.id.random_share_tv)
    public void onRandomShareClicked() {
        if (randomShareTv.getText().equals(getResources().getString(R.string.menu_title_save))) {
            randomShareFragment.updateStartTime();
            randomShareFragment.updateEndTime();
            // The save path reads trialDevice, so it depends on an earlier fetch having succeeded.
            // When authorities already exist, the trial info is requested first and the submit
            // runs only if that request succeeds.
            if (trialDevice.getAuthorities() != null) {
                CloudClient.getInstance()
                        .getTrialDeviceInfo(deviceId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ResponseBody>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Unlike the other handlers, this log line includes the error's
                                // cause and message before the same error-to-dialog mapping.
                                Timber.tag(TAG).i("failed" + e.getCause() + e.getMessage());
                                if (e instanceof SocketTimeoutException) {
                                    showConnectTimeoutDialog();
                                } else if (e instanceof HttpException) {
                                    ApiException apiException = ApiException.fromHttpException((HttpException) e);
                                    if (apiException != null && (apiException.getHttpCode() == 501 || apiException.getHttpCode() == 502 || apiException.getHttpCode() == 500)) {
                                        showErrorDialog(R.string.disconnect_with_server_tip);
                                    } else if (apiException != null && (apiException.getErrorCode() == 50006 || apiException.getErrorCode() == 401)) {
                                        showUnauthorizedDialog();
                                    } else {
                                        showErrorDialog(R.string.toast_network_error);
                                    }
                                } else {
                                    showErrorDialog(R.string.toast_network_error);
                                }
                            }

                            @Override
                            public void onNext(ResponseBody responseBody) {
                                Timber.tag(TAG).i("success");
                                submitTrialDevice();
                            }
                        });
            } else {
                submitTrialDevice();
            }
        } else if (randomShareTv.getText().equals(getResources().getString(R.string.random_share_tv))) {
            // The analytics event is recorded only when the form is opened, not when it is saved.
            AnalyticsHelper.onEvent(this, "user_open_random_share");
            randomShareFragment.getNotJoinTv().setVisibility(View.GONE);
            randomShareFragment.getScrollView().setVisibility(View.VISIBLE);
            randomShareTv.setText(getResources().getString(R.string.menu_title_save));
            // The text is switched to save before the pickers are applied, so the next tap on the
            // button takes the submit path.
            randomShareFragment.applyPickers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    public TextView getRandomShareTv() {
        return randomShareTv;
    }

    public TrialDeviceMoshi getTrialDevice() {
        return trialDevice;
    }

    /**
     * Confirming the prompt closes the other activities, opens the login screen and finishes this
     * one.
     */
    public void showUnauthorizedDialog() {
        showSingleButtonDialog(R.string.unauthorized_failed, new ShareOptionItem.NextCallback() {
            @Override
            public void next() {
                finishOtherActivities();
                startActivity(new Intent(ShareDeviceActivity.this, LoginActivity.class));
                finish();
            }
        });

    }

    @Override
    public void setShareMode(ShareMode shareMode) {
        showPage(shareMode);
    }

    /**
     * The main page's fragment is created once and reused. The other pages get a new fragment on
     * each call, so their earlier state is discarded. RANDOM_SHARE is the only mode that leaves
     * the title-bar button's visibility unchanged.
     */
    public void showPage(ShareMode shareMode) {
        switch (shareMode) {
            case SHAREDEVICE:
                randomShareTv.setVisibility(View.GONE);
                mDevicemessageTitle.setText(ResourceUtil.getString(R.string.share_devices));
                if (shareDeviceFragment == null) {
                    shareDeviceFragment = new ShareDeviceFragment();
                }
                currentFragment = shareDeviceFragment;
                // The listener is set again on every visit, including when the existing fragment
                // is reused.
                shareDeviceFragment.setActionListener(this);
                viewModel.switchFragment(transaction, R.id.share_fl, shareDeviceFragment, null, ShareDeviceFragment.TAG);
                break;
            case SHAREMANAGER:
                randomShareTv.setVisibility(View.GONE);
                mDevicemessageTitle.setText(ResourceUtil.getString(R.string.share_device_manager));
                shareManagerFragment = new ShareManagerFragment();
                currentFragment = shareManagerFragment;
                // Each sub-page is switched in with shareDeviceFragment passed as the page being
                // left, matching the pair handleNoNetwork later uses to go back.
                viewModel.switchFragment(transaction, R.id.share_fl, shareManagerFragment, shareDeviceFragment, ShareManagerFragment.TAG);
                break;
            case ADDSHARE:
                randomShareTv.setVisibility(View.GONE);
                mDevicemessageTitle.setText(ResourceUtil.getString(R.string.share_add));
                addShareFragment = new AddShareFragment();
                currentFragment = addShareFragment;
                addShareFragment.setShareCallback(this);
                viewModel.switchFragment(transaction, R.id.share_fl, addShareFragment, shareDeviceFragment, AddShareFragment.TAG);
                break;
            case RANDOM_SHARE:
                mDevicemessageTitle.setText(ResourceUtil.getString(R.string.random_share_title));
                randomShareFragment = new RandomShareFragment();
                currentFragment = randomShareFragment;
                randomShareFragment.setCallback(this);
                viewModel.switchFragment(transaction, R.id.share_fl, randomShareFragment, shareDeviceFragment, RandomShareFragment.TAG);
                break;
            default:
                break;
        }
    }

    /**
     * Shows nothing while the activity is paused. Example: if confirmCallback is null and the
     * activity is resumed, a single-button dialog is shown whose button runs cancelCallback.
     */
    public void showDialogIfResumed(final int messageId, final ShareOptionItem.NextCallback confirmCallback, final ShareOptionItem.NextCallback cancelCallback) {
        if (resumed) {
            if (confirmCallback == null) {
                showSingleButtonDialog(messageId, cancelCallback);
            } else {
                showTwoButtonDialog(messageId, confirmCallback, cancelCallback);
            }
        }
    }

    /**
     * The button always dismisses the dialog; the callback is optional and is skipped when null.
     */
    private void showSingleButtonDialog(final int messageId, final ShareOptionItem.NextCallback callback) {
        showMessageDialog(messageId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) {
                    callback.next();
                }
            }
        });
    }

    /**
     * Both buttons dismiss the dialog before running their optional callbacks, so a callback that
     * opens a new dialog does not stack it on this one.
     */
    private void showTwoButtonDialog(final int messageId, final ShareOptionItem.NextCallback positive, final ShareOptionItem.NextCallback negative) {
        showConfirmDialog(messageId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (positive != null) {
                    positive.next();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (negative != null) {
                    negative.next();
                }
            }
        });
    }
}
