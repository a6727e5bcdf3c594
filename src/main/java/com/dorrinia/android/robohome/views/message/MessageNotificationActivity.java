/*
 * Shows broadcast messages in a pull-to-refresh list and lets the user open one or, in edit mode,
 * select several and mark them read or delete them through the cloud service. The MessageManager
 * singleton holds both the message list and the set of selected ids. This activity registers as
 * its listener in onResume, asks it to load pages of 20, and redraws the adapter when onDataLoaded
 * fires. Read and delete send the selected ids through CloudClient and show a shared spinner. They
 * reset the edit-mode header at once, and on success clear the selection and reload the first
 * page. Failures become a timeout, expired-login, server or network dialog.
 */
package com.dorrinia.android.robohome.views.message;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.cloud.CloudClient;
import app.net.http.ApiException;

import com.dorrinia.android.cloudservice.moshi.message.BroadcastDeleteMoshi;
import com.dorrinia.android.cloudservice.moshi.message.BroadcastMessageMoshi;
import com.dorrinia.android.cloudservice.moshi.message.MessageReadMoshi;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.message.MessageManager;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.PreferenceHelper;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.widgets.pullrefresh.PullToRefreshBase;
import com.dorrinia.android.robohome.widgets.pullrefresh.PullToRefreshListView;
import com.dorrinia.android.robohome.R;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.ResponseBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * Implements MessageManager.MessageListener so the manager can call back onDataLoaded,
 * onAuthExpired and onUnreadChanged once onResume has registered this instance.
 */
public class MessageNotificationActivity extends BaseActivity implements MessageManager.MessageListener {

    /**
     * Used as the Timber tag for the result of the flag request sent when a row is tapped.
     */
    private static final String TAG = MessageNotificationActivity.class.getName();

    /**
     * These view fields are assigned by MessageNotificationActivity_ViewBinding during
     * ButterKnife.bind in onCreate and set back to null by its unbind.
     */
    @BindView(R.id.devicemessage_back)
    ImageView devicemessage_back;
    @BindView(R.id.devicemessage_all)
    TextView devicemessage_all;
    @BindView(R.id.devicemessage_edit)
    TextView devicemessage_edit;
    @BindView(R.id.devicemessage_title)
    TextView devicemessage_title;
    /**
     * Pull-to-refresh wrapper; the ListView inside it is stored in listView during onCreate.
     */
    @BindView(R.id.messagenotification_lv)
    PullToRefreshListView messagenotification_lv;
    @BindView(R.id.messagenotification_read)
    Button messagenotification_read;
    @BindView(R.id.messagenotification_delete)
    Button messagenotification_delete;
    @BindView(R.id.empty_linear)
    LinearLayout empty_linear;
    @BindView(R.id.broadcast_linear)
    LinearLayout broadcast_linear;
    /**
     * Reads rows straight from MessageManager, so it keeps no copy that could fall out of step.
     */
    private MessageAdapter adapter;
    /**
     * Created lazily by whichever of read or delete runs first, then reused by both; onDataLoaded
     * cancels it once the reload after a successful action arrives.
     */
    private ProgressDialog progressDialog;
    private ListView listView;

    /**
     * True while checkboxes and the select-all, read and delete controls are shown; the adapter
     * reads it on every row bind.
     */
    private boolean editMode = false;
    /**
     * Tracks the select-all toggle; it is reset to false whenever edit mode toggles or a read or
     * delete starts.
     */
    private boolean allSelected = false;
    /**
     * Created with the activity on the main thread; it only closes the refresh indicators after a
     * fixed delay.
     */
    private Handler handler = new Handler();
    /**
     * Month-day and 24-hour time with no year: a refresh at 14:07 on 5 March is shown as "03-05
     * 14:07".
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * Flips the select-all state and shows the opposite action on the label. Cancel text appears
     * while everything is selected. It pushes the state into MessageManager and then redraws so
     * every checkbox follows it.
     */
    @OnClick
    public void allOnClick() {
        allSelected = !allSelected;
        if (allSelected) {
            devicemessage_all.setText(getResources().getString(R.string.cancel_selected));
        } else {
            devicemessage_all.setText(getResources().getString(R.string.device_message_selected_all));
        }
        MessageManager.getInstance().selectAllMessages(allSelected);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only reachable outside edit mode, because editOnClick hides the back icon while editing.
     */
    @OnClick
    public void backOnClick() {
        this.finish();
    }

    /**
     * With nothing selected it shows an error and sends nothing. Otherwise it wraps the selected
     * ids and asks for confirmation, and the delete request itself is sent from
     * showDeleteConfirmDialog.
     */
    @OnClick
    public void deleteOnClick() {
        BroadcastDeleteMoshi broadcastDeleteMoshi = new BroadcastDeleteMoshi();
        if (MessageManager.getInstance().getMessageSelectedIds().isEmpty()) {
            showErrorDialog(R.string.no_message_selected);
            return;
        }
        broadcastDeleteMoshi.setBroadcasts(MessageManager.getInstance().getMessageSelectedIds());
        showDeleteConfirmDialog(broadcastDeleteMoshi);
    }

    /**
     * Toggles edit mode. Entering hides back, shows select-all, read and delete, and relabels the
     * button as done. Leaving restores the normal header and the select-all label.
     */
    @OnClick
    public void editOnClick() {
        editMode = !editMode;
        if (editMode) {
            devicemessage_back.setVisibility(View.GONE);
            devicemessage_all.setVisibility(View.VISIBLE);
            messagenotification_read.setVisibility(View.VISIBLE);
            messagenotification_delete.setVisibility(View.VISIBLE);
            listView.setClickable(false);
            devicemessage_edit.setText(getResources().getString(R.string.button_done));
        } else {
            devicemessage_back.setVisibility(View.VISIBLE);
            devicemessage_all.setVisibility(View.GONE);
            messagenotification_read.setVisibility(View.GONE);
            messagenotification_delete.setVisibility(View.GONE);

            devicemessage_edit.setText(getResources().getString(R.string.edit));
            devicemessage_all.setText(getResources().getString(R.string.device_message_selected_all));
            listView.setClickable(true);
        }
        // In both directions the selection is cleared, so each entry into or exit from edit mode
        // starts with nothing selected.
        adapter.notifyDataSetChanged();
        allSelected = false;
        MessageManager.getInstance().selectAllMessages(false);
    }

    /**
     * Binds views, sets the header text and configures the list. Pull-down and pull-up refresh are
     * on and loading on scroll is off. It then attaches the row-click and refresh listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_notification);
        ButterKnife.bind(this);

        devicemessage_title.setText(this.getResources().getString(R.string.message_notification));
        devicemessage_edit.setText(this.getResources().getString(R.string.edit));

        messagenotification_lv.setPullRefreshEnabled(true);
        messagenotification_lv.setPullLoadEnabled(true);
        messagenotification_lv.setScrollLoadEnabled(false);
        listView = messagenotification_lv.getRefreshableView();
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        // Tapping a row flags the message on the server, then parses its content. If the content
        // lacks a type or data, an error dialog is shown; otherwise ContentActivity opens with the
        // message details as extras.
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // This request is sent before the content is checked, so a message is flagged even
                // when it cannot be opened. Its result is only logged and does not affect
                // navigation.
                CloudClient.getInstance().setFlag(MessageManager.getInstance().getMessages().get(position).getId(), Boolean.valueOf(true))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ResponseBody>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                Timber.tag(TAG).d("onerror");

                            }

                            @Override
                            public void onNext(ResponseBody responseBody) {
                                Timber.tag(TAG).d("onsuccess");
                            }
                        });
                Intent intent = new Intent(MessageNotificationActivity.this, ContentActivity.class);
                BroadcastMessageMoshi broadcastMessageMoshi = MessageManager.getInstance().getMessages().get(position).parseContent(BroadcastMessageMoshi.class);
                // A null parse result and a missing type or data both end in the same no-content
                // dialog.
                if (broadcastMessageMoshi != null) {
                    String type = broadcastMessageMoshi.getType();
                    String data = broadcastMessageMoshi.getData();
                    Long message_id = MessageManager.getInstance().getMessages().get(position).id;
                    if (type == null || data == null) {
                        showErrorDialog(R.string.no_message_content);
                        return;
                    }
                    // Extras are passed under the keys "type", "data", "broadcast_message_id",
                    // "broadcast_title" and "broadcast_time".
                    intent.putExtra("type", type);
                    intent.putExtra("data", data);
                    intent.putExtra("broadcast_message_id", message_id);
                    intent.putExtra("broadcast_title", MessageManager.getInstance().getMessages().get(position).getTitle());
                    intent.putExtra("broadcast_time", MessageManager.getInstance().getMessages().get(position).getCreated());
                    startActivity(intent);
                } else {
                    showErrorDialog(R.string.no_message_content);
                    return;
                }
            }
        });
        messagenotification_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A next page of 0 is treated as no further page, so pulling up at the end sends
                // no request but still runs the completion below.
                int nextPage = MessageManager.getInstance().getMessageNextPage();
                if (nextPage != 0) {
                    AppHelper.isChineseLocale(MessageNotificationActivity.this);
                    MessageManager.getInstance().loadMessages(nextPage, 20, BrandConfig.getInstance().getDisplayName());
                }

                // The indicator closes after a fixed 1000 ms whether or not the load has finished;
                // the rows themselves redraw when onDataLoaded fires.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        messagenotification_lv.onPullUpRefreshComplete();
                        updateRefreshTime();
                    }
                }, 1000);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                AppHelper.isChineseLocale(MessageNotificationActivity.this);
                // Pull-down always reloads from page 0 with a page size of 20.
                MessageManager.getInstance().loadMessages(0, 20, BrandConfig.getInstance().getDisplayName());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        messagenotification_lv.onPullDownRefreshComplete();
                        updateRefreshTime();
                    }
                }, 1000);
            }
        });

        // Fills the "last updated" label with the current time before any refresh has happened.
        updateRefreshTime();
    }

    /**
     * Redraws on return to the foreground because MessageManager's list may have changed while
     * this activity was stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in each onResume makes the manager's callbacks reach this instance again
        // after another screen has taken them.
        MessageManager.getInstance().setListener(this);
        AccountSession.getInstance().refresh();
        // The stored "local" preference holds the language code of the cached messages. When it
        // differs from the current code, both cached lists are cleared and the new code is stored,
        // so nothing in the old language is shown. On first run the default "" differs from any
        // non-empty code, so this happens once.
        String localCode = AppHelper.getLanguageCode(this);
        String local = PreferenceHelper.getString(this, "local", "");
        if (!local.equals(localCode)) {
            MessageManager.getInstance().getMessages().clear();
            MessageManager.getInstance().getHistoryMessages().clear();
            PreferenceHelper.putString(this, "local", localCode);
        }
        // The message list is requested with the brand display name and the history with the
        // language code, both from page 0 with 20 items.
        MessageManager.getInstance().loadMessages(0, 20, BrandConfig.getInstance().getDisplayName());
        MessageManager.getInstance().loadHistoryMessages(0, 20, localCode);
        // Checked before the loads above answer, so it reflects the cached list. It only switches
        // to the empty state, and onDataLoaded later shows the list if messages arrive.
        if (MessageManager.getInstance().getMessages().size() <= 0) {
            empty_linear.setVisibility(View.VISIBLE);
            broadcast_linear.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the selected messages read without a confirmation step. An empty selection shows an
     * error and sends nothing.
     */
    @OnClick
    public void readOnClick() {
        MessageReadMoshi messageReadMoshi = new MessageReadMoshi();
        if (MessageManager.getInstance().getMessageSelectedIds().isEmpty()) {
            showErrorDialog(R.string.no_message_selected);
            return;
        }
        messageReadMoshi.setRead(MessageManager.getInstance().getMessageSelectedIds());
        // The spinner is not cancelable by back or outside touch, so it stays until an error
        // handler or onDataLoaded cancels it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(MessageNotificationActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.devicemessage_processing));
        }
        progressDialog.show();
        CloudClient.getInstance().readMessage(messageReadMoshi)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Error mapping shared with delete. A socket timeout shows the timeout dialog.
                    // An HTTP error with error code 401 or 50006 is treated as expired login, and
                    // HTTP 500, 501 or 502 as a server problem. Anything else, including an
                    // unparsable HTTP error, shows the network error. The selection is cleared in
                    // every case.
                    @Override
                    public void onError(Throwable e) {
                        progressDialog.cancel();
                        MessageManager.getInstance().selectAllMessages(false);
                        if (e instanceof SocketTimeoutException) {
                            showConnectTimeoutDialog();
                        } else if (e instanceof retrofit2.HttpException) {
                            ApiException apiException = ApiException.fromHttpException((retrofit2.HttpException) e);
                            if (apiException != null && (apiException.getErrorCode() == 401 || apiException.getErrorCode() == 50006)) {
                                onAuthExpired();
                            } else if (apiException != null &&
                                    (apiException.getHttpCode() == 500 || apiException.getHttpCode() == 502
                                            || apiException.getHttpCode() == 501)) {
                                showErrorDialog(R.string.disconnect_with_server_tip);
                            } else {
                                showErrorDialog(R.string.toast_network_error);
                            }

                        } else {
                            showErrorDialog(R.string.toast_network_error);
                        }

                    }

                    // Success does not cancel the spinner here; the reload of page 0 ends in
                    // onDataLoaded, which cancels it.
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        MessageManager.getInstance().selectAllMessages(false);
                        MessageManager.getInstance().loadMessages(0, 20, BrandConfig.getInstance().getDisplayName());
                        adapter.notifyDataSetChanged();
                    }
                });
        // The header returns to normal mode right after subscribing, before the server answers, so
        // the user leaves edit mode even if the request later fails.
        editMode = false;
        allSelected = false;
        devicemessage_back.setVisibility(View.VISIBLE);
        devicemessage_all.setVisibility(View.GONE);
        messagenotification_read.setVisibility(View.GONE);
        messagenotification_delete.setVisibility(View.GONE);
        devicemessage_edit.setText(getResources().getString(R.string.edit));
        devicemessage_all.setText(getResources().getString(R.string.device_message_selected_all));
    }

    /**
     * Called by MessageManager after a load. It closes any spinner, shows either the empty layout
     * or the list depending on whether any messages are held, and redraws.
     */
    @Override
    public void onDataLoaded() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        if (MessageManager.getInstance().getMessages().size() <= 0) {
            empty_linear.setVisibility(View.VISIBLE);
            broadcast_linear.setVisibility(View.GONE);
        } else {
            empty_linear.setVisibility(View.GONE);
            broadcast_linear.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * On confirming the unauthorized dialog, other activities are finished, the login screen is
     * started and this activity finishes, so back cannot return here.
     */
    @Override
    public void onAuthExpired() {
        showUnauthorizedDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishOtherActivities();
                Intent intent = new Intent(MessageNotificationActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Unread indicators are not shown on this screen, so the callback does nothing.
     */
    @Override
    public void onUnreadChanged(boolean messageUnread, boolean historyUnread, boolean invitationsUnread) {
    }

    /***** inner class *****/

    private class MessageAdapter extends BaseAdapter {

        /**
         * Every call reads the current MessageManager list, so notifyDataSetChanged is all that is
         * needed after the manager changes it.
         */
        @Override
        public int getCount() {
            return MessageManager.getInstance().getMessages().size();
        }

        @Override
        public Object getItem(int position) {
            return MessageManager.getInstance().getMessages().get(position);
        }

        /**
         * The position doubles as the id, because rows are identified only by their index in the
         * manager's list.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles DeviceMessageView instances. A fresh checkbox listener is attached on every
         * bind, so a reused view records the selection for its current position. The id is looked
         * up when the box changes, not when the row is bound.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new DeviceMessageView(MessageNotificationActivity.this);
            }
            DeviceMessageView deviceMessageView = (DeviceMessageView) convertView;
            deviceMessageView.messagechoose_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Long number = MessageManager.getInstance().getMessages().get(position).getId();
                    MessageManager.getInstance().setMessageSelected(number, isChecked);
                }
            });
            // Guards against binding when the manager's list has been emptied while the list view
            // still asks for rows.
            if (MessageManager.getInstance().getMessages().size() > 0) {
                deviceMessageView.setCheckBoxVisible(editMode);
                deviceMessageView.bindDeviceMessage(MessageManager.getInstance().getMessages().get(position), MessageManager.getInstance().getMessages().get(position).getId());
                // The row's inner layout is clickable only in edit mode.
                if (editMode) {
                    deviceMessageView.message_lv_relative.setClickable(true);
                } else {
                    deviceMessageView.message_lv_relative.setClickable(false);
                }
                // The same message icon resource is decoded on every bind.
                deviceMessageView.setIcon(BitmapFactory.decodeResource(MessageNotificationActivity.this.getResources(), R.mipmap.message));
            }
            return convertView;
        }
    }


    /**
     * Shows the current time, formatted by formatTime, as the list's last-updated label.
     */
    private void updateRefreshTime() {
        String text = formatTime(System.currentTimeMillis());
        messagenotification_lv.setLastUpdatedLabel(text);
    }

    /**
     * A time of 0 yields an empty label instead of a formatted epoch start.
     */
    private String formatTime(long time) {
        if (0 == time) {
            return "";
        }
        return timeFormat.format(new Date(time));
    }

    /**
     * Confirmation for a bulk delete. OK runs the same spinner, request, error mapping and
     * immediate header reset as readOnClick, but calls deleteBroadcast. Cancel does nothing beyond
     * closing the dialog, leaving edit mode and the selection as they were.
     */
    private void showDeleteConfirmDialog(final BroadcastDeleteMoshi broadcastDeleteMoshi) {
        new AlertDialog.Builder(MessageNotificationActivity.this).setMessage(R.string.multiple_select_message_delete_tip)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(MessageNotificationActivity.this);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setMessage(getString(R.string.devicemessage_processing));
                        }
                        progressDialog.show();

                        CloudClient.getInstance().deleteBroadcast(broadcastDeleteMoshi)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<ResponseBody>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        progressDialog.cancel();
                                        MessageManager.getInstance().selectAllMessages(false);
                                        if (e instanceof SocketTimeoutException) {
                                            showConnectTimeoutDialog();
                                        } else if (e instanceof retrofit2.HttpException) {
                                            ApiException apiException = ApiException.fromHttpException((retrofit2.HttpException) e);
                                            if (apiException != null && (apiException.getErrorCode() == 401 || apiException.getErrorCode() == 50006)) {
                                                onAuthExpired();
                                            } else if (apiException != null &&
                                                    (apiException.getHttpCode() == 500 || apiException.getHttpCode() == 502
                                                            || apiException.getHttpCode() == 501)) {
                                                showErrorDialog(R.string.disconnect_with_server_tip);
                                            } else {
                                                showErrorDialog(R.string.toast_network_error);
                                            }

                                        } else {
                                            showErrorDialog(R.string.toast_network_error);
                                        }

                                    }

                                    @Override
                                    public void onNext(ResponseBody responseBody) {
                                            MessageManager.getInstance().selectAllMessages(false);
                                            MessageManager.getInstance().loadMessages(0, 20, BrandConfig.getInstance().getDisplayName());
                                            adapter.notifyDataSetChanged();

                                    }
                                });
                        editMode = false;
                        allSelected = false;
                        devicemessage_back.setVisibility(View.VISIBLE);
                        devicemessage_all.setVisibility(View.GONE);
                        messagenotification_read.setVisibility(View.GONE);
                        messagenotification_delete.setVisibility(View.GONE);
                        devicemessage_edit.setText(getResources().getString(R.string.edit));
                        devicemessage_all.setText(getResources().getString(R.string.device_message_selected_all));
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .show();
    }


}
