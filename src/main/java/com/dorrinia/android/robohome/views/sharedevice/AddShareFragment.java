/*
 * Lets the user type an account, looks that account up through a shared ShareDeviceViewModel,
 * shows the account that was found, and then invites it to share the view model's current device.
 * The check button runs validateAndSubmitShareCode and then searchUser. The search result reaches
 * showUser, which stores shareUserId, and the sure button passes that id to sendInvite. Both
 * requests are observed on the main thread and held in one CompositeSubscription, which
 * onDestroyView hands to the view model. Server errors become a message through
 * viewModel.postAction or a share-count reset, and a successful invite ends in
 * shareCallback.showEmpty().
 */
package com.dorrinia.android.robohome.views.sharedevice;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.DeviceIconCache;
import com.dorrinia.android.robohome.util.ResourceUtil;
import com.dorrinia.android.robohome.views.BaseFragmentActivity;
import com.dorrinia.android.robohome.R;

import app.net.http.ApiException;
import app.subscriptions.CompositeSubscription;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * Looks up another account from the entered text and invites it to share the current device.
 */
public class AddShareFragment extends BaseFragmentActivity implements View.OnTouchListener {

    /**
     * The fully qualified class name, as returned by getName().
     */
    public static final String TAG = AddShareFragment.class.getName();

    /**
     * ButterKnife.bind in onCreateView fills these fields, and the Unbinder's unbind() sets them
     * back to null, so they are usable only between those two points.
     */
    @BindView(R.id.add_share_img)
    public CircleImageView mAddShareImg;
    @BindView(R.id.add_share_name)
    public TextView mAddShareName;
    @BindView(R.id.add_share_device_linear)
    public LinearLayout mAddShareDeviceLinear;
    @BindView(R.id.share_device_icon2)
    ImageView mShareDeviceIcon2;
    @BindView(R.id.share_device_item_title2)
    TextView mShareDeviceItemTitle2;
    @BindView(R.id.share_device_relative2)
    RelativeLayout mShareDeviceRelative2;
    @BindView(R.id.add_share_check)
    Button mAddShareCheck;
    @BindView(R.id.add_share_sure)
    Button mAddShareSure;
    @BindView(R.id.addShare_et)
    EditText mAddShareEt;
    @BindView(R.id.login_phonenumber_delete)
    ImageView mLoginPhonenumberDelete;
    @BindView(R.id.share_device_linear)
    public LinearLayout mShareDeviceLinear;

    private Unbinder unbinder;
    /**
     * The user last accepted by showUser; it is overwritten only while the screen is resumed.
     */
    private UserMoshi user;
    /**
     * Id of the user to invite, set by showUser; it stays null until a lookup succeeds for an
     * account that is not the signed-in one.
     */
    private String shareUserId;
    private ShareDeviceViewModel viewModel;
    private boolean isResumed = true;

    private CompositeSubscription disposables = new CompositeSubscription();
    private ShareView shareCallback;

    private void searchUser() {
        // All spaces are removed, not just the outer whitespace, so "  ab c d\t" becomes "abcd"
        // before the lookup.
        String account = mAddShareEt.getText().toString().trim().replace(" ", "");
        // The subscription goes into disposables so that onDestroyView() can release it through
        // viewModel.unsubscribeAll.
        disposables.add(viewModel.getUserInfo(account)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserMoshi>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only HTTP errors are handled; any other Throwable is dropped silently.
                        if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            ApiException apiException = ApiException.fromHttpException(httpException);
                            // The 404 test uses the HTTP status, while the next branch uses the
                            // API error code parsed from the body, which can be null, hence the
                            // null check.
                            if (httpException.response().code() == 404) {
                                viewModel.postAction(R.string.share_device_not_register, null, null);
                                AnalyticsHelper.onEvent(AddShareFragment.this.getActivity(), "user_share_with_non_existing_account");

                            } else if (apiException != null && (apiException.getErrorCode() == 401 || apiException.getErrorCode() == 50006)) {
                                viewModel.resetShareCount();

                            }
                        }
                    }

                    @Override
                    public void onNext(UserMoshi user) {
                        // Whether the user is shown, and the self-share check, are decided in
                        // showUser.
                        showUser(user);
                    }
                }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because Android attaches the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragmnet_add_share_device, container, false);
        // The returned Unbinder is kept so onDestroyView can pass it to viewModel.unbindViews.
        unbinder = ButterKnife.bind(this, view);
        // See onTouch: the root view swallows every touch.
        view.setOnTouchListener(this);
        return view;
    }

    @SuppressWarnings({"ConstantConditions", "ResultOfMethodCallIgnored"})
    private void initViews() {
        try {
            // The view model is scoped to the owner returned by getActivity(). Every fragment
            // asking that owner gets the same ShareDeviceViewModel instance.
            viewModel = ViewModelProviders.of(getActivity()).get(ShareDeviceViewModel.class);
            // The icon is looked up by manufacturer, model and color, and an empty color is used
            // when the device has no properties.
            mShareDeviceIcon2.setImageBitmap(DeviceIconCache.getInstance().getIcon(viewModel.getDevice().manufacturerId, viewModel.getDevice().modelId, viewModel.getDevice().properties != null ? viewModel.getDevice().properties.color : ""));
            // One brand gets fixed title and hint strings; every other brand formats share_msg
            // with the device name.
            if (BrandConfig.getInstance().isOpove()) {
                mShareDeviceItemTitle2.setText(ResourceUtil.getString(R.string.share_msg_opove));
                mAddShareEt.setHint(ResourceUtil.getString(R.string.share_input_opove));
            } else {
                mShareDeviceItemTitle2.setText(String.format(ResourceUtil.getString(R.string.share_msg), viewModel.getDevice().deviceName));
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Runs after onCreateView has bound the views, so the fields used in initViews are already
        // set.
        initViews();
    }

    private void sendInvite() {
        // Sends shareUserId as stored by showUser; if no lookup has succeeded yet, that value is
        // null.
        disposables.add(viewModel.updateInvitation(viewModel.getDeviceId(), shareUserId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The failure event is logged for every error before the error type is
                        // checked.
                        AnalyticsHelper.onEventWithParams(AddShareFragment.this.getActivity(), "user_send_an_invitation", AnalyticsHelper.singleEntryMap("result", "false"));
                        if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            ApiException apiException = ApiException.fromHttpException(httpException);
                            // Same 401/50006 handling as in searchUser; error code 12400 instead
                            // shows the share_device_user message.
                            if (apiException != null && (apiException.getErrorCode() == 401 || apiException.getErrorCode() == 50006)) {
                                viewModel.resetShareCount();
                            } else if (apiException != null && apiException.getErrorCode() == 12400) {
                                viewModel.postAction(R.string.share_device_user, null, null);
                            }
                        }
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // setShareCallback must have been called before this callback runs,
                        // because next() calls shareCallback without a null check.
                        viewModel.postAction(R.string.share_device_invited, null, new ShareOptionItem.NextCallback() {
                            @Override
                            public void next() {
                                shareCallback.showEmpty();
                            }
                        });
                        AnalyticsHelper.onEventWithParams(AddShareFragment.this.getActivity(), "user_sent_an_invitation", AnalyticsHelper.singleEntryMap("result", "true"));
                    }
                }));
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both the bindings and the pending requests are handed to the view model to release once
        // the view is gone.
        viewModel.unbindViews(unbinder);
        viewModel.unsubscribeAll(disposables);
    }


    @OnClick({R.id.add_share_check, R.id.add_share_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.add_share_check:
                // The search runs only when the view model accepts the entered text.
                if (viewModel.validateAndSubmitShareCode(getActivity(), mAddShareEt)) {
                    searchUser();
                }
                break;
            case R.id.add_share_sure:
                // The search panel is swapped for the result panel before the invite request is
                // sent.
                mShareDeviceLinear.setVisibility(View.GONE);
                mAddShareDeviceLinear.setVisibility(View.VISIBLE);
                sendInvite();
                break;
            default:
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Results that arrive between onPause() and onResume() are ignored by showUser. The field
        // starts true, so results before the first onResume() are shown.
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    /**
     * Lets other code reset the entered account, for example before the screen is shown again.
     */
    public void clearInput() {
        mAddShareEt.getText().clear();
    }

    public void setShareCallback(ShareView shareCallback) {
        this.shareCallback = shareCallback;
    }

    @SuppressWarnings("ConstantConditions")
    public void showUser(UserMoshi user) {
        // While paused, the result is dropped entirely: neither user nor shareUserId changes.
        if (isResumed) {

            this.user = user;
            if (user != null) {
                // Sharing a device with one's own account is not allowed
                if (user.userId.equals(AccountSession.getInstance().getUserId())) {
                    // Returning here leaves shareUserId as it was, so a later invite goes to the
                    // previously found user, or to null.
                    viewModel.postAction(R.string.share_device_cant_with_you, null, null);
                    return;
                }
                // Any exception while filling the panel is logged, and the brand's default profile
                // icon is shown instead.
                try {
                    mAddShareName.setText(this.user.nickName);
                    shareUserId = this.user.userId;
                    mShareDeviceLinear.setVisibility(View.GONE);
                    mAddShareDeviceLinear.setVisibility(View.VISIBLE);
                    // Both a null icon and an empty icon fall back to the brand profile icon; any
                    // other value is decoded by the view model.
                    if (this.user.icon == null || this.user.icon.length() == 0) {
                        mAddShareImg.setImageResource(BrandConfig.getInstance().getProfileIcon());
                    } else {
                        mAddShareImg.setImageBitmap(viewModel.decodeBitmap(getActivity(), this.user.icon));
                    }
                } catch (Exception e) {
                    Timber.e(e);
                    mAddShareImg.setImageResource(BrandConfig.getInstance().getProfileIcon());
                }
            }
        }
    }

    // Consumes every touch so it does not reach the views underneath
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;

    }
}
