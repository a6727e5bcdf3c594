/*
 * Renders one received share invitation and lets the invitee accept or reject it. bindInvitation
 * stores the invitation and fills in the device icon, the sender line, the creation time and the
 * device name. It then chooses between the accept and reject buttons, an accepted label and a
 * rejected label according to the status. Both buttons send a request through MessageManager with
 * the invitation's device id and the signed-in user's id. Success posts a MessageEvent on
 * EventBus, which ShareMessageActivity handles by reloading the invitations. Failures call back
 * into that activity, so the row must be hosted in a ShareMessageActivity.
 */
package com.dorrinia.android.robohome.views.sharedevice;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.cloudservice.moshi.sharedevice.ShareDeviceMoshi;
import com.dorrinia.android.robohome.event.MessageEvent;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.message.MessageManager;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.DeviceIconCache;
import com.dorrinia.android.robohome.util.ResourceUtil;
import com.dorrinia.android.robohome.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.net.http.ApiException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

import retrofit2.HttpException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ShareMessageItem extends LinearLayout  {
    @BindView(R.id.device_message_lv_icon)
    ImageView mDeviceMessageLvIcon;
    @BindView(R.id.devicemessage_lv_item_title)
    TextView mDevicemessageLvItemTitle;
    @BindView(R.id.devicemessage_lv_item_date)
    TextView mDevicemessageLvItemDate;
    @BindView(R.id.devicemessage_lv_item_model)
    TextView mDevicemessageLvItemModel;
    @BindView(R.id.accept_txt)
    TextView mAcceptTxt;
    @BindView(R.id.reject_txt)
    TextView mRejectTxt;
    @BindView(R.id.status_ll)
    LinearLayout mStatusLl;
    @BindView(R.id.message_lv_relative)
    RelativeLayout mMessageLvRelative;
    @BindView(R.id.isaccept_txt)
    TextView mIsacceptTxt;
    @BindView(R.id.isreject_txt)
    TextView mIsrejectTxt;
    /**
     * Cast to ShareMessageActivity in every error path, so any other host makes those casts throw
     * ClassCastException.
     */
    private Context context;

    private ShareDeviceMoshi.InvitationsBean invitation;

    public ShareMessageItem(Context context) {
        super(context);
        inflate(context, R.layout.share_message_lv_item, this);
        // bind must follow inflate because it looks the annotated views up among the inflated
        // children.
        ButterKnife.bind(this);
        this.context = context;
    }

    @OnClick({R.id.accept_txt,R.id.reject_txt})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.accept_txt:
                // Accepting goes through fetchInvitationStatus, and rejecting below goes through
                // setInvitationState. Both get the same two ids, and only the status posted on
                // success differs.
                MessageManager.getInstance().fetchInvitationStatus(invitation.deviceId,
                        AccountSession.getInstance().getUserId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ResponseBody>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // A timeout is not singled out here. Any Throwable other than
                                // HttpException falls through to the generic network-error dialog.
                                if (e instanceof HttpException) {
                                    HttpException httpException = (HttpException) e;
                                    ApiException apiException = ApiException.fromHttpException(httpException);
                                    // A 404 posts an event with message "error". The activity
                                    // reacts to the message alone, so the status carried does not
                                    // matter. Other errors, apart from session expiry, show the
                                    // network error.
                                    if (httpException.response().code() == 404) {
                                        MessageEvent event = new MessageEvent(ShareDeviceViewModel.ACCEPTED_STATUS);
                                        event.message = "error";
                                        EventBus.getDefault().post(event);
                                    } else if (apiException != null && (apiException.getErrorCode() == 401 || apiException.getErrorCode() == 50006)) {
                                        ((ShareMessageActivity) context).onAuthExpired();
                                    } else {
                                        ((ShareMessageActivity) context).showErrorDialog(R.string.toast_network_error);
                                    }
                                } else {
                                    ((ShareMessageActivity) context).showErrorDialog(R.string.toast_network_error);
                                }
                            }

                            @Override
                            public void onNext(ResponseBody responseBody) {
                                // ShareMessageActivity.onShareDeviceEvent handles this on the main
                                // thread. It stops the refresh spinner and reloads the
                                // invitations, without reading the status.
                                EventBus.getDefault().post(new MessageEvent(ShareDeviceViewModel.ACCEPTED_STATUS));

                                AnalyticsHelper.onEventWithParams(context, "user_respond_device_share",
                                        AnalyticsHelper.singleEntryMap("result", "accept"));
                            }
                        });

                break;
            case R.id.reject_txt:
                MessageManager.getInstance()
                        .setInvitationState(invitation.deviceId, AccountSession.getInstance().getUserId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ResponseBody>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Same mapping as in the accept branch: 404 posts the "error"
                                // event, error code 401 or 50006 ends the session, and everything
                                // else shows the network-error dialog.
                                if (e instanceof HttpException) {
                                    HttpException httpException = (HttpException) e;
                                    ApiException apiException = ApiException.fromHttpException(httpException);
                                    if (httpException.response().code() == 404) {
                                        MessageEvent event = new MessageEvent(ShareDeviceViewModel.ACCEPTED_STATUS);
                                        event.message = "error";
                                        EventBus.getDefault().post(event);
                                    } else if (apiException != null && (apiException.getErrorCode() == 401 || apiException.getErrorCode() == 50006)) {
                                        ((ShareMessageActivity) context).onAuthExpired();
                                    } else {
                                        ((ShareMessageActivity) context).showErrorDialog(R.string.toast_network_error);
                                    }
                                } else {
                                    ((ShareMessageActivity) context).showErrorDialog(R.string.toast_network_error);
                                }
                            }

                            @Override
                            public void onNext(ResponseBody responseBody) {
                                // Only the analytics "result" value and this status differ from
                                // the accept path; the activity reloads the list in the same way.
                                EventBus.getDefault().post(new MessageEvent(ShareDeviceViewModel.REJECTED_STATUS));

                                AnalyticsHelper.onEventWithParams(context, "user_respond_device_share",
                                        AnalyticsHelper.singleEntryMap("result", "reject"));
                            }
                        });

                break;
        }
    }

    public void bindInvitation(ShareDeviceMoshi.InvitationsBean invitation) {
        this.invitation = invitation;
        // The icon is fetched by manufacturer and model id, so all invitations for the same model
        // share one icon.
        mDeviceMessageLvIcon.setImageBitmap(DeviceIconCache.getInstance()
                .getIcon(invitation.manufacturerId, invitation.modelId,""));
        mDevicemessageLvItemTitle.setText(invitation.ownerName + " " + ResourceUtil.getString(R.string.share_from));
        // DateTime.parse reads an ISO 8601 timestamp and throws IllegalArgumentException on any
        // other form. Nothing here catches it, unlike the bind methods of ShareManagerItem.
        DateTime dateTime = DateTime.parse(invitation.created);
        Date createDate = dateTime.toDate();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        // The parsed Date is an instant, so formatting in the default zone shows the creation time
        // on the device's clock, whatever offset the string carried. The pattern gives a
        // four-digit year, dotted month and day, and a 24-hour time to the minute.
        dateFormat.setTimeZone(TimeZone.getDefault());
        mDevicemessageLvItemDate.setText(dateFormat.format(createDate));
        mDevicemessageLvItemModel.setText(invitation.deviceName);
        // Upper-casing with Locale.ROOT makes the match case-insensitive whatever the device
        // language. An unknown status changes no visibility, and a null status throws.
        switch (invitation.status.toUpperCase(java.util.Locale.ROOT)) {
            case "INVITED":
                // Only a pending invitation shows the accept and reject buttons, which sit inside
                // status_ll.
                mStatusLl.setVisibility(View.VISIBLE);
                mIsrejectTxt.setVisibility(View.GONE);
                mIsacceptTxt.setVisibility(View.GONE);
                break;
            case "ACCEPTED":
                mStatusLl.setVisibility(View.GONE);
                mIsrejectTxt.setVisibility(View.GONE);
                mIsacceptTxt.setVisibility(View.VISIBLE);
                break;
            case "REJECTED":
            // A dismissed invitation is shown with the same rejected label as a refused one.
            case "DISMISSED":
                mStatusLl.setVisibility(View.GONE);
                mIsacceptTxt.setVisibility(View.GONE);
                mIsrejectTxt.setVisibility(View.VISIBLE);
                break;
        }
    }
}
