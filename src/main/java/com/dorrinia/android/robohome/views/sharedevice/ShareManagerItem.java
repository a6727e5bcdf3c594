/*
 * Renders one row of the owner's list of device shares and lets the owner revoke that share. The
 * caller fills the row with bindInvitation or bindDeviceUser; each records in isUserShare which
 * kind of share the row holds and styles the cancel button. A tap on that button asks
 * ShareDeviceViewModel.postAction for a confirmation, and its second callback then calls
 * removeUserShare or cancelInvitation. Both send a request through the view model, observe the
 * result on the main thread and keep the subscription in subscriptions. On success they refresh
 * the view model and log an analytics event; on failure they show a dialog or reset the share
 * count.
 */
package com.dorrinia.android.robohome.views.sharedevice;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.cloudservice.moshi.device.DeviceUserMoshi;
import com.dorrinia.android.cloudservice.moshi.sharedevice.ShareDeviceMoshi;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.DialogHelper;
import com.dorrinia.android.robohome.util.ResourceUtil;
import com.dorrinia.android.robohome.R;

import java.net.SocketTimeoutException;

import app.net.http.ApiException;
import app.subscriptions.CompositeSubscription;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class ShareManagerItem extends LinearLayout {
    @BindView(R.id.share_device_icon)
    ImageView mShareDeviceIcon;
    @BindView(R.id.share_device_item_title)
    TextView mShareDeviceItemTitle;
    @BindView(R.id.share_device_cancel)
    TextView mShareDeviceCancel;
    @BindView(R.id.share_device_relative)
    RelativeLayout mShareDeviceRelative;
    /**
     * The error handlers cast this to Activity, so the row must be built with an Activity context
     * or those casts throw ClassCastException.
     */
    private Context context;
    private ShareDeviceViewModel viewModel;
    /**
     * Each of these two fields stays null until its bind method runs. isUserShare decides which
     * one is read: removeUserShare reads deviceUser and cancelInvitation reads invitation.
     */
    private ShareDeviceMoshi.InvitationsBean invitation;
    private DeviceUserMoshi deviceUser;

    // true when bound to an existing share, false when bound to an invitation
    private boolean isUserShare;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    public ShareManagerItem(Context context, ShareDeviceViewModel viewModel) {
        super(context);
        this.context = context;
        this.viewModel = viewModel;
        // The layout is inflated into this LinearLayout before ButterKnife.bind, because bind
        // looks the annotated views up among these children and fails on required views that are
        // not there yet.
        inflate(context, R.layout.share_manager_lv_item, this);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.share_device_cancel)
    public void onViewClicked() {
        // The first callback turns the button back on, and the second runs the revoke. isUserShare
        // is read when that second callback runs, not at tap time, so a rebind before confirmation
        // changes which request is sent.
        viewModel.postAction(R.string.share_device_sure_cansel,
                () -> mShareDeviceCancel.setEnabled(true),
                () -> {
                    if (isUserShare) {
                        removeUserShare();
                    } else {
                        cancelInvitation();
                    }
                });
        // Disabling the button right after posting blocks a second tap from queuing another
        // confirmation. Only the first callback above, or a later bind call, enables it again.
        mShareDeviceCancel.setEnabled(false);
    }

    private void removeUserShare() {
        // Requires bindDeviceUser to have run first; otherwise deviceUser is null and this line
        // throws NullPointerException. The device id comes from the view model, not from the bound
        // user.
        subscriptions.add(viewModel.deleteShare(viewModel.getDeviceId(), deviceUser.userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A timeout gets its own dialog. An HttpException whose parsed error code
                        // is 401 or 50006 resets the share count instead of showing a dialog. A
                        // null ApiException, any other code and any other Throwable all fall
                        // through to the generic network-error dialog.
                        if (e instanceof SocketTimeoutException) { //超时
                            DialogHelper.showTimeoutDialog((Activity) context);
                        } else if (e instanceof HttpException) {
                            ApiException apiException = ApiException.fromHttpException((HttpException) e);
                            if (apiException != null && (apiException.getErrorCode() == 401 || apiException.getErrorCode() == 50006)) {
                                viewModel.resetShareCount();
                            } else { //网络错误
                                DialogHelper.showMessageDialog((Activity) context, R.string.toast_network_error);
                            }
                        } else {
                            DialogHelper.showMessageDialog((Activity) context, R.string.toast_network_error);
                        }
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // The same event name is logged here and in cancelInvitation; only the
                        // "type" parameter, "share" or "invitation", tells the two apart.
                        viewModel.refresh();
                        AnalyticsHelper.onEventWithParams(context, "user_remove_device_share_permission",
                                AnalyticsHelper.singleEntryMap("type", "share"));
                    }
                }));
    }

    public void bindInvitation(ShareDeviceMoshi.InvitationsBean invitation) {
        // Sets isUserShare to false, which sends the next confirmed tap to cancelInvitation.
        this.invitation = invitation;
        isUserShare = false;
        try {
            mShareDeviceItemTitle.setText(String.format(ResourceUtil.getString(R.string.share_device_is_to), this.invitation.inviteeName));
            // Locale.ROOT keeps the upper-casing independent of the device language, so "invited"
            // still matches "INVITED". A status outside the four cases matches nothing and leaves
            // the button as it was. A null status throws here and goes to the catch.
            switch (this.invitation.status.toUpperCase(java.util.Locale.ROOT)) {
                case "INVITED":
                // A share that is still pending or already accepted can be cancelled, so the
                // button is shown red and enabled.
                case "ACCEPTED":
                    mShareDeviceCancel.setEnabled(true);
                    mShareDeviceCancel.setBackground(ResourceUtil.getDrawable(R.drawable.share_button_red));
                    mShareDeviceCancel.setText(ResourceUtil.getString(R.string.share_cancel));
                    mShareDeviceCancel.setTextColor(ResourceUtil.getColor(R.color.press_red));
                    break;
                case "REJECTED":
                // A share that was rejected or dismissed is final, so the button is shown grey,
                // disabled and labelled as cancelled.
                case "DISMISSED":
                    mShareDeviceCancel.setEnabled(false);
                    mShareDeviceCancel.setBackground(ResourceUtil.getDrawable(R.drawable.share_button_gray));
                    mShareDeviceCancel.setText(ResourceUtil.getString(R.string.share_canceled));
                    mShareDeviceCancel.setTextColor(ResourceUtil.getColor(R.color.color3));
                    break;
            }
        } catch (Exception e) {
            // Any failure is only logged, so the row can be left half bound. For example, the
            // title may be set while the button keeps its old state.
            Timber.e(e);
        }
    }

    public void bindDeviceUser(DeviceUserMoshi deviceUserMoshi) {
        deviceUser = deviceUserMoshi;
        // Sets isUserShare to true, which sends the next confirmed tap to removeUserShare. An
        // existing user share is always shown as revocable.
        isUserShare = true;
        try {
            mShareDeviceItemTitle.setText(String.format(ResourceUtil.getString(R.string.share_device_is_to), deviceUser.displayName));
            mShareDeviceCancel.setEnabled(true);
            mShareDeviceCancel.setBackground(ResourceUtil.getDrawable(R.drawable.share_button_red));
            mShareDeviceCancel.setText(ResourceUtil.getString(R.string.share_cancel));
            mShareDeviceCancel.setTextColor(ResourceUtil.getColor(R.color.press_red));
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void cancelInvitation() {
        // Requires bindInvitation to have run first. The request uses the invitation's own
        // deviceId and inviteeId, not viewModel.getDeviceId().
        subscriptions.add(viewModel.acceptShare(invitation.deviceId, invitation.inviteeId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof SocketTimeoutException) { //超时
                            DialogHelper.showTimeoutDialog((Activity) context);
                        } else if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            ApiException apiException = ApiException.fromHttpException(httpException);
                            // A 404 status is checked before the API error code, so it always
                            // posts the "had cancelled" message with no callbacks. That branch
                            // shows no network dialog and does not refresh the list.
                            if (httpException.response().code() == 404) {
                                viewModel.postAction(R.string.share_device_had_cansel,
                                        null, null);
                            } else if (apiException != null && (apiException.getErrorCode() == 401 || apiException.getErrorCode() == 50006)) {
                                viewModel.resetShareCount();
                            } else { //网络错误
                                DialogHelper.showMessageDialog((Activity) context, R.string.toast_network_error);
                            }
                        } else {
                            DialogHelper.showMessageDialog((Activity) context, R.string.toast_network_error);
                        }
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        viewModel.refresh();
                        AnalyticsHelper.onEventWithParams(context, "user_remove_device_share_permission",
                                AnalyticsHelper.singleEntryMap("type", "invitation"));
                    }
                }));
    }
}
