/*
 * Lists the device's current users and pending invitations, with pull-to-refresh. Each onResume
 * fetches the ViewModel from the activity, registers this fragment as its RefreshListener, and
 * attaches a new ShareAdapter over it. It then shows the empty or list state from the lists
 * already loaded. A swipe, or viewModel.refresh(), calls onRefresh, which starts loadShareCount.
 * The count comes back through updateShareCount, which ends that load, stops the spinner and swaps
 * between the empty panel and the list.
 */
package com.dorrinia.android.robohome.views.sharedevice;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.http.ApiException;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorrinia.android.robohome.util.ResourceUtil;
import com.dorrinia.android.robohome.views.BaseFragmentActivity;
import com.dorrinia.android.robohome.R;

import java.net.UnknownHostException;

import retrofit2.HttpException;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import app.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class ShareManagerFragment extends BaseFragmentActivity implements View.OnTouchListener, ShareDeviceViewModel.RefreshListener,
    SwipeRefreshLayout.OnRefreshListener {
    public final static String TAG = ShareManagerFragment.class.getName();
    @BindView(R.id.empty_linear)
    LinearLayout mEmptyLinear;
    @BindView(R.id.share_device_linear)
    LinearLayout mShareDeviceLinear;
    @BindView(R.id.share_device_rv)
    RecyclerView mShareDeviceRv;
    @BindView(R.id.empty_iv)
    ImageView mEmptyIv;
    @BindView(R.id.empty_tv)
    TextView mEmptyTv;
    @BindView(R.id.layout_swipe_refresh)
    SwipeRefreshLayout mLayoutSwipeRefresh;
    private ShareDeviceViewModel viewModel;
    private ShareAdapter adapter;
    private Unbinder unbinder;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Set in onResume and cleared in onPause. updateShareCount and the error path touch views only
     * while it is true.
     */
    private boolean visible = true;
    /**
     * At most one refresh runs at a time, because loadShareList ends the previous one before
     * starting another.
     */
    private Subscription refreshSubscription;

    /**
     * Runs on every onResume(), so the ViewModel lookup, the listener and a new adapter are set up
     * again each time. The empty or list state comes from the lists the ViewModel already holds.
     * Any exception is caught and passed to Timber.e.
     */
    private void setupViews() {
        try {
            viewModel = ViewModelProviders.of(getActivity()).get(ShareDeviceViewModel.class);
            viewModel.setRefreshListener(this);
            mEmptyTv.setText(ResourceUtil.getString(R.string.no_share_tip));
            mShareDeviceRv.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new ShareAdapter(getActivity(), viewModel);
            mShareDeviceRv.setAdapter(adapter);
            mLayoutSwipeRefresh.setColorSchemeResources(R.color.app_theme_color);
            mLayoutSwipeRefresh.setOnRefreshListener(this);
            updateShareCount(viewModel.getDeviceUsers().size() + viewModel.getInvitations().size());
        } catch (Exception e) {
            Timber.e(e);
        }
    }



    /**
     * Unbinds the views, then ends every load added to subscriptions, including the current
     * refresh.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewModel.unbindViews(unbinder);
        viewModel.unsubscribeAll(subscriptions);
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before setupViews runs, because its updateShareCount call checks this flag.
        visible = true;
        setupViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Cancels any running refresh and starts a new count load for the ViewModel's device id,
     * handled on the main thread.
     */
    public void loadShareList() {
        viewModel.unsubscribeSubscription(refreshSubscription);
        refreshSubscription = viewModel.loadShareCount(viewModel.getDeviceId()).observeOn
            (AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Timber.e(e);
                // Stops the spinner on failure too; while the fragment is paused the spinner is
                // left as it is.
                if (visible && mLayoutSwipeRefresh.isRefreshing()) {
                    mLayoutSwipeRefresh.setRefreshing(false);
                }
                // Same error mapping as the share menu. Codes 401 and 50006 push 0 through the
                // ViewModel's share-count subject, a host lookup failure posts no_internet, and
                // other errors are only logged.
                if (e instanceof HttpException) {
                    ApiException exception = ApiException.fromHttpException((HttpException) e);
                    if (exception != null) {
                        if (exception.getErrorCode() == 401 || exception.getErrorCode() == 50006) {
                            viewModel.resetShareCount();
                        }
                    }
                }
                if (e instanceof UnknownHostException) {
                    viewModel.postAction(R.string.no_internet, null, null);
                }
            }

            @Override
            public void onNext(Integer aInteger) {
                updateShareCount(aInteger);
            }
        });
        // Also added to the composite so that onDestroyView() ends it.
        subscriptions.add(refreshSubscription);
    }

    /**
     * setupViews also calls this, with the size of the lists already loaded. Ending
     * refreshSubscription first stops the load whose result this is, if any. A count of zero or
     * less shows the empty panel and hides the list, so 0 shows the empty panel and 4 shows the
     * list. The adapter is then told to reread the ViewModel's lists.
     */
    public void updateShareCount(int shareCount) {
        viewModel.unsubscribeSubscription(refreshSubscription);

        if (visible) {
            if (mLayoutSwipeRefresh.isRefreshing()) {
                mLayoutSwipeRefresh.setRefreshing(false);
            }

            if (shareCount <= 0) {
                mEmptyLinear.setVisibility(View.VISIBLE);
                mShareDeviceLinear.setVisibility(View.GONE);
            } else {
                mEmptyLinear.setVisibility(View.GONE);
                mShareDeviceLinear.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
        savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmnet_share_message, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Consumes any touch that no child takes, as the share menu does, so it stops at this
        // root.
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

    /**
     * Reached from the swipe gesture and from viewModel.refresh(). The null check skips the reload
     * once onDestroyView has unbound the views. Setting refreshing shows the spinner even when the
     * refresh starts from code.
     */
    @Override
    public void onRefresh() {
        if (mLayoutSwipeRefresh != null) {
            mLayoutSwipeRefresh.setRefreshing(true);
            loadShareList();
        }
    }
}
