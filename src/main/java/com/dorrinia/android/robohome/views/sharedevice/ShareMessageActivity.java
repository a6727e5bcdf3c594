/*
 * Shows the share invitations that this user has received, with pull-to-refresh and an empty
 * state. MessageManager holds the invitation list, and the activity registers itself as its
 * listener. onDataLoaded chooses between the empty view and the list and tells the adapter that
 * the data changed. ShareMessageItem rows post a MessageEvent after an accept or reject;
 * onShareDeviceEvent stops the spinner, shows a dialog when the event carries "error", and reloads
 * the list. Expired sessions end in a dialog that leads to the login screen.
 */
package com.dorrinia.android.robohome.views.sharedevice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.event.MessageEvent;
import com.dorrinia.android.robohome.event.NetworkStateEvent;
import com.dorrinia.android.robohome.message.MessageManager;
import com.dorrinia.android.robohome.util.ResourceUtil;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareMessageActivity extends BaseActivity implements MessageManager.MessageListener {
    @BindView(R.id.devicemessage_back)
    ImageView mDevicemessageBack;
    @BindView(R.id.devicemessage_title)
    TextView mDevicemessageTitle;
    @BindView(R.id.devicemessage_edit)
    TextView mDevicemessageEdit;
    @BindView(R.id.empty_iv)
    ImageView mEmptyIv;
    @BindView(R.id.empty_tv)
    TextView mEmptyTv;
    @BindView(R.id.empty_linear)
    LinearLayout mEmptyLinear;
    @BindView(R.id.share_device_rv)
    RecyclerView mShareDeviceRv;
    @BindView(R.id.layout_swipe_refresh)
    SwipeRefreshLayout mLayoutSwipeRefresh;
    @BindView(R.id.share_device_linear)
    LinearLayout mShareDeviceLinear;

    private ShareAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_message);
        ButterKnife.bind(this);

        // Registering before any load is started lets this activity receive onDataLoaded and
        // onAuthExpired for the refreshes it triggers.
        MessageManager.getInstance().setListener(this);
        handleNoNetwork();
    }

    /**
     * Despite its name, this sets up the whole screen: title, hidden edit action, empty-state
     * image and text, list, adapter and refresh colours.
     */
    private void handleNoNetwork() {
        mDevicemessageTitle.setText(getResources().getString(R.string.share_message));
        mDevicemessageEdit.setVisibility(View.INVISIBLE);
        mEmptyIv.setImageDrawable(ResourceUtil.getDrawable(R.mipmap.message_notification_empty));
        mEmptyTv.setText(ResourceUtil.getString(R.string.no_msg));
        // Only the empty case is handled here. With invitations already present, the visibilities
        // declared by the layout stay in effect until onDataLoaded sets both views.
        if (MessageManager.getInstance().getInvitations().size() <= 0) {
            mEmptyLinear.setVisibility(View.VISIBLE);
            mShareDeviceLinear.setVisibility(View.GONE);
        }
        mShareDeviceRv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ShareAdapter(this, null);
        mShareDeviceRv.setAdapter(adapter);
        mLayoutSwipeRefresh.setColorSchemeResources(R.color.app_theme_color);
        mLayoutSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner started by the pull is stopped by whichever arrives first:
                // onDataLoaded, onShareDeviceEvent, DisconnectNetwork or onAuthExpired.
                MessageManager.getInstance().loadShareInvitations("");
            }
        });
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DisconnectNetwork(NetworkStateEvent stateEvent) {
        // The base class does its own network-loss handling first; the spinner is then stopped so
        // it does not keep turning while no reload can finish.
        super.DisconnectNetwork(stateEvent);
        if (mLayoutSwipeRefresh.isRefreshing()) {  //正在刷新
            mLayoutSwipeRefresh.setRefreshing(false);
        }
    }

    @OnClick({R.id.devicemessage_back})
    public void backOnclick() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareDeviceEvent(MessageEvent event) {
        // The null check guards against an event that is delivered before ButterKnife.bind has run
        // or after the views were cleared.
        if (null != mLayoutSwipeRefresh && mLayoutSwipeRefresh.isRefreshing()) {
            mLayoutSwipeRefresh.setRefreshing(false);
        }
        // The status carried by the event is never read; only the "error" message changes what
        // happens. The list is reloaded in every case so the rows show the server's current
        // status.
        if ("error".equals(event.message)) {
            showErrorDialog(R.string.share_device_had_cansel);
        }
        MessageManager.getInstance().loadShareInvitations("");
    }

    @Override
    public void onDataLoaded() {
        // Both branches set both views, unlike the setup in handleNoNetwork, so the screen
        // switches correctly in either direction between empty and non-empty.
        if (MessageManager.getInstance().getInvitations().size() <= 0) {
            mEmptyLinear.setVisibility(View.VISIBLE);
            mShareDeviceLinear.setVisibility(View.GONE);
        } else {
            mEmptyLinear.setVisibility(View.GONE);
            mShareDeviceLinear.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        if (mLayoutSwipeRefresh.isRefreshing())
            mLayoutSwipeRefresh.setRefreshing(false);
    }

    @Override
    public void onUnreadChanged(boolean hasUnread, boolean hasUnreadHistory, boolean hasUnreadInvitation) {
        //nothing to do
    }

    @Override
    public void onAuthExpired() {
        if (mLayoutSwipeRefresh.isRefreshing()) { //正在刷新
            mLayoutSwipeRefresh.setRefreshing(false);
        }
        showUnauthorizedDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Other activities are finished before LoginActivity is started, and then this one
                // is finished last.
                finishOtherActivities();
                startActivity(new Intent(ShareMessageActivity.this, LoginActivity.class));
                finish();
            }
        });
    }
}
