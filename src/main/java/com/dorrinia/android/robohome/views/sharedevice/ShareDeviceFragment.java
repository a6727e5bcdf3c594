/*
 * Shows the device-sharing menu: a title row picked by brand, a count of current shares and
 * invitations, and rows that switch the host into share-manager, add-share or random-share mode.
 * onCreateView inflates and binds the views. onActivityCreated then fills the brand title, fetches
 * the ShareDeviceViewModel from the activity and subscribes to loadShareCount, whose result lands
 * in the count text on the main thread. Row clicks go through the ShareView passed to
 * setActionListener, which must be set before any tap. onDestroyView unbinds the views and ends
 * the count subscription.
 */
package com.dorrinia.android.robohome.views.sharedevice;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.http.ApiException;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.ResourceUtil;
import com.dorrinia.android.robohome.views.BaseFragmentActivity;
import com.dorrinia.android.robohome.R;

import java.net.UnknownHostException;

import retrofit2.HttpException;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import app.subscriptions.CompositeSubscription;

public class ShareDeviceFragment extends BaseFragmentActivity implements View.OnTouchListener {
    public final static String TAG = ShareDeviceFragment.class.getName();
    @BindView(R.id.share_device_item_title)
    TextView mShareDeviceItemTitle;
    @BindView(R.id.share_device_item_date)
    TextView mShareDeviceItemDate;
    @BindView(R.id.share_device_relative)
    LinearLayout mShareDeviceRelative;
    @BindView(R.id.share_device_item_title2)
    TextView mShareDeviceItemTitle2;
    @BindView(R.id.share_device_relative2)
    LinearLayout mShareDeviceRelative2;
    @BindView(R.id.random_share_device_relative)
    LinearLayout mRandomShareRelative;
    @BindView(R.id.random_share_device_item_desc)
    TextView mRandomShareDeviceShare;
    private ShareDeviceViewModel viewModel;
    private Unbinder unbinder;
    /**
     * Starts true. onPause() clears it and onResume() sets it again, so any count that arrives in
     * between leaves the text as it was.
     */
    private boolean active = true;
    /**
     * Holds the share-count subscription made in subscribeShareCount; onDestroyView unsubscribes
     * it.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Null until setActionListener is called, and both click handlers use it without a null check.
     */
    private ShareView actionListener;

    /**
     * The brand checks run in order and the first true one wins. Only the alpha branch leaves the
     * random-share row as the layout inflated it; every other branch hides it. This runs from
     * onActivityCreated, after onCreateView has bound the views, so the view fields are already
     * set here.
     */
    private void setupShareTitle() {
        if (BrandConfig.getInstance().isAlphaBrand()) {
            mShareDeviceItemTitle2.setText(getResources().getString(R.string.share_device_dorrinia_lambot));
        } else if (BrandConfig.getInstance().isBetaBrand()) {
            mShareDeviceItemTitle2.setText(getResources().getString(R.string.share_device_jdjx));
            mRandomShareRelative.setVisibility(View.GONE);
        } else if (BrandConfig.getInstance().isGammaBrand()) {
            mShareDeviceItemTitle2.setText(getResources().getString(R.string.share_device_banggood));
            mRandomShareRelative.setVisibility(View.GONE);
        } else if (BrandConfig.getInstance().isDeltaBrand()) {
            mShareDeviceItemTitle2.setText(getResources().getString(R.string.share_device_tesla));
            mRandomShareRelative.setVisibility(View.GONE);
        } else if (BrandConfig.getInstance().isEpsilonBrand()) {
            mShareDeviceItemTitle2.setText(R.string.share_device_opove);
            mRandomShareRelative.setVisibility(View.GONE);
        } else {
            mRandomShareRelative.setVisibility(View.GONE);
            mShareDeviceItemTitle2.setText(getResources().getString(R.string.share_device_dorrinia));
        }


        // This uses the same ViewModelProviders.of(getActivity()) call as ShareManagerFragment.
        // When getActivity() yields the same owner, both screens share one ViewModel with its
        // device id, lists and subjects.
        viewModel = ViewModelProviders.of(getActivity()).get(ShareDeviceViewModel.class);
        // Starts the network load as soon as the ViewModel is in hand. The ViewModel's device id
        // is read at this moment, so its owner must have set it before.
        subscribeShareCount();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This runs after onPause, so active is already false and a late count skips the text.
        // Unbinding nulls every bound view field, and the next line ends the load.
        viewModel.unbindViews(unbinder);
        viewModel.unsubscribeAll(subscriptions);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.active = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.active = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupShareTitle();
    }

    /**
     * A count of zero or less shows the no_share_device text. Otherwise share_device_num is used
     * as a format string, so 3 becomes that text with 3 in its placeholder. While paused nothing
     * changes, and the value is not kept for later.
     */
    public void updateShareCount(int shareCount) {
        if (active) {
            if (shareCount <= 0) {
                mShareDeviceItemDate.setText(ResourceUtil.getString(R.string.no_share_device));
            } else {
                mShareDeviceItemDate.setText(String.format(ResourceUtil.getString(R.string.share_device_num),
                    shareCount));
            }
        }
    }

    /**
     * Gives callers the random-share description TextView. It is null before onCreateView binds it
     * and after onDestroyView unbinds it.
     */
    public TextView getRandomShareDeviceShare() {
        return mRandomShareDeviceShare;
    }

    /**
     * Loads the count for the ViewModel's current device id and renders it on the main thread. The
     * subscription joins subscriptions so that onDestroyView ends it. Each call starts one more
     * load.
     */
    public void subscribeShareCount() {
        subscriptions.add(viewModel.loadShareCount(viewModel.getDeviceId())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<Integer>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // For an HTTP failure whose ApiException code is 401 or 50006, the ViewModel
                    // pushes 0 through its share-count subject; this fragment's text is not
                    // touched directly.
                    if (e instanceof HttpException) {
                        ApiException exception = ApiException.fromHttpException((HttpException) e);
                        if (exception != null) {
                            if (exception.getErrorCode() == 401 || exception.getErrorCode() == 50006) {
                                viewModel.resetShareCount();
                            }
                        }
                    }
                    // A failed host-name lookup posts the no_internet action to whoever observes
                    // the ViewModel's action observable. Any other error is dropped without a
                    // message.
                    if (e instanceof UnknownHostException) {
                        viewModel.postAction(R.string.no_internet, null, null);
                    }
                }

                @Override
                public void onNext(Integer shareCount) {
                    updateShareCount(shareCount);
                }
            }));
    }


    /**
     * The binding class attaches this to the random-share row, since the annotation names no id.
     * Unlike onViewClicked, it does not check the host activity type.
     */
    @OnClick
    public void onRandomShareClicked(View view) {
        actionListener.setShareMode(ShareView.ShareMode.RANDOM_SHARE);
    }

    @OnClick
    public void onViewClicked(View view) {
        // Row clicks act only when getActivity() is a ShareDeviceActivity.
        if (getActivity() instanceof ShareDeviceActivity) {
            // Only the two share rows are handled; a click from any other id has no effect.
            switch (view.getId()) {
                case R.id.share_device_relative:
                    actionListener.setShareMode(ShareView.ShareMode.SHAREMANAGER);
                    break;
                case R.id.share_device_relative2:
                    actionListener.setShareMode(ShareView.ShareMode.ADDSHARE);
                    break;
            }
        }
    }

    public void setActionListener(ShareView actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
        savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_device, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The root's touch listener only sees events that no child, such as a clickable row, has
        // taken. Returning true in onTouch stops those events at this root.
        view.setOnTouchListener(this);
        return view;
    }

    /**
     * 不让下一级view T到上一级view 也就不能触发下一级view
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
