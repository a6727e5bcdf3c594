/*
 * Shows the paged history of device messages held by the MessageManager singleton, with
 * pull-to-refresh paging, tap-to-open detail, and an edit mode for multi-select mark-read and
 * delete. The activity registers itself as the manager's listener in onResume, asks the manager to
 * load pages, and redraws when onDataLoaded comes back. The adapter reads the manager's history
 * list on every call, so that list and the manager's selection set are the shared state behind
 * every row. Mark-read and delete send the manager's selected ids through CloudClient, handle the
 * result on the main thread, then clear the selection and reload page 0.
 */
package com.dorrinia.android.robohome.views.message;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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

import app.cloud.CloudClient;
import app.net.http.ApiException;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.message.DeviceContentMoshi;
import com.dorrinia.android.cloudservice.moshi.message.DeviceDeleteMoshi;
import com.dorrinia.android.cloudservice.moshi.message.MessageMoshi;
import com.dorrinia.android.cloudservice.moshi.message.MessageReadMoshi;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.message.MessageManager;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.DeviceIconCache;
import com.dorrinia.android.robohome.util.PreferenceHelper;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.widgets.pullrefresh.PullToRefreshBase;
import com.dorrinia.android.robohome.widgets.pullrefresh.PullToRefreshListView;
import com.dorrinia.android.robohome.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class DeviceMessageActivity extends BaseActivity implements MessageManager.MessageListener {
    private static final String TAG = DeviceMessageActivity.class.getName();

    @BindView(R.id.devicemessage_back)
    ImageView devicemessage_back;
    @BindView(R.id.devicemessage_title)
    TextView devicemessage_title;
    @BindView(R.id.devicemessage_edit)
    TextView devicemessage_edit;
    @BindView(R.id.devicemessage_all)
    TextView devicemessage_all;
    @BindView(R.id.devicemessage_lv)
    PullToRefreshListView devicemessage_lv;
    @BindView(R.id.devicemessage_read)
    Button  devicemessage_read;
    @BindView(R.id.devicemessage_delete)
    Button devicemessage_delete;
    @BindView(R.id.empty_linear)
    LinearLayout empty_linear;
    @BindView(R.id.devicemessage_linear)
    LinearLayout devicemessage_linear;

    /**
     * True while the multi-select UI is showing; getView reads it to show checkboxes, and it is
     * cleared by the edit toggle and as soon as a read or delete request is sent.
     */
    private boolean       editMode;
    /**
     * Mirrors the last value pushed to selectAllHistory from the select-all button; every
     * edit-mode toggle resets it to false.
     */
    private boolean       allSelected;
    private MessageAdapter adapter;
    private ListView       listView;
    /**
     * Created in the constructor, so it posts to the thread that builds the activity; used only
     * for the delayed refresh-complete calls.
     */
    private Handler        handler;
    /**
     * Pattern gives month-day and 24-hour time, e.g. 5 March at 14:07 formats as "03-05 14:07".
     */
    private SimpleDateFormat dateFormat;
    /**
     * Created lazily by whichever of readOnClick or the delete confirmation runs first, then
     * shared by both; it is cancelled by onDataLoaded or by a request error.
     */
    private ProgressDialog progressDialog;

    public DeviceMessageActivity() {
        editMode = false;
        allSelected = false;
        handler = new Handler();
        dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    }

    /**
     * Stamps the pull-to-refresh header with the current time; runs once at creation and one
     * second after each pull.
     */
    private void updateLastUpdatedLabel() {
        String lastUpdateTime = formatTime(System.currentTimeMillis());
        devicemessage_lv.setLastUpdatedLabel(lastUpdateTime);
    }

    @Override
    public void onDataLoaded() {
        // The dialog exists only after a read or delete was started, so loads before that have
        // nothing to cancel.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        // Switches between the empty placeholder and the list depending on whether the manager now
        // holds any history.
        if (MessageManager.getInstance().getHistoryMessages().isEmpty()) {
            empty_linear.setVisibility(View.VISIBLE);
            devicemessage_linear.setVisibility(View.GONE);
        } else {
            empty_linear.setVisibility(View.GONE);
            devicemessage_linear.setVisibility(View.VISIBLE);
        }
        // The adapter has no copy of the data, so notifying it is enough to show the manager's new
        // list.
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.devicemessage_all)
    public void allOnclick() {
        // The label shows the action the next tap will perform, so it reads "cancel" while
        // everything is selected.
        allSelected = !allSelected;
        if (allSelected)
            devicemessage_all.setText(getResources().getString(R.string.cancel_selected));
        else
            devicemessage_all.setText(getResources().getString(R.string.device_message_selected_all));
        // Selection lives in MessageManager rather than the adapter; the redraw re-binds every row
        // from it.
        MessageManager.getInstance().selectAllHistory(allSelected);
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.devicemessage_back)
    public void backOnclick() {
        finish();
    }

    @OnClick(R.id.devicemessage_delete)
    public void deleteOnClick() {
        // Only builds the request; nothing is sent until the user confirms in showDeleteConfirm.
        final DeviceDeleteMoshi deviceDeleteMoshi = new DeviceDeleteMoshi();
        // With nothing selected an error is shown and no confirmation dialog appears.
        if (MessageManager.getInstance().getHistorySelectedIds().isEmpty()) {
            showErrorDialog(R.string.no_message_selected);
            return;
        } else {
            deviceDeleteMoshi.setMessages(MessageManager.getInstance().getHistorySelectedIds());
        }
        showDeleteConfirm(deviceDeleteMoshi);
    }

    @OnClick(R.id.devicemessage_edit)
    public void editOnClick() {
        // Entering edit mode swaps the back button for the select-all, read and delete controls,
        // and leaving restores them.
        editMode = !editMode;
        if (editMode) {
            devicemessage_back.setVisibility(View.GONE);
            devicemessage_all.setVisibility(View.VISIBLE);
            devicemessage_read.setVisibility(View.VISIBLE);
            devicemessage_delete.setVisibility(View.VISIBLE);
            listView.setClickable(false);
            devicemessage_edit.setText(getResources().getString(R.string.button_done));
        } else {
            devicemessage_back.setVisibility(View.VISIBLE);
            devicemessage_all.setVisibility(View.GONE);
            devicemessage_read.setVisibility(View.GONE);
            devicemessage_delete.setVisibility(View.GONE);
            listView.setClickable(true);
            devicemessage_edit.setText(getResources().getString(R.string.edit));
            devicemessage_all.setText(getResources().getString(R.string.device_message_selected_all));
        }
        // Both directions clear the select-all flag and the manager's selection, so selections
        // never carry across a mode change.
        allSelected = false;
        MessageManager.getInstance().selectAllHistory(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Unread-count changes need no action on this screen.
     */
    @Override
    public void onUnreadChanged(boolean newlyMsg, boolean updateDeviceList, boolean updateDeviceControl) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_message);
        ButterKnife.bind(this);
        devicemessage_title.setText(getResources().getString(R.string.device_message_title));
        devicemessage_edit.setText(getResources().getString(R.string.edit));
        // Pull down reloads page 0, pull up fetches the next page; loading on scroll to the bottom
        // is off.
        devicemessage_lv.setPullRefreshEnabled(true);
        devicemessage_lv.setPullLoadEnabled(true);
        devicemessage_lv.setScrollLoadEnabled(false);
        // The adapter and item clicks attach to the ListView inside the pull-to-refresh wrapper,
        // not to the wrapper itself.
        listView = devicemessage_lv.getRefreshableView();
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Flags the tapped message on the server without waiting: the outcome is only
                // logged, and the list is not reloaded here.
                CloudClient.getInstance().setMessageFlag(MessageManager.getInstance().getHistoryMessages().get(position).getId(), true)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ResponseBody>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                Timber.tag(TAG).i("error");
                            }

                            @Override
                            public void onNext(ResponseBody responseBody) {
                                Timber.tag(TAG).i("success");
                            }
                        });
                Intent intent = new Intent(DeviceMessageActivity.this, ContentActivity.class);
                // The message content is parsed into DeviceContentMoshi; a null parse, or a
                // missing type or text, shows an error instead of opening ContentActivity.
                DeviceContentMoshi parsed_content = MessageManager.getInstance().getHistoryMessages().get(position).parseContent(DeviceContentMoshi.class);
                if (parsed_content != null) {
                    String message_type = parsed_content.getMessageType();
                    String message = parsed_content.getMessage();
                    Long message_id = MessageManager.getInstance().getHistoryMessages().get(position).getId();
                    if (message_type == null || message == null) {
                        showErrorDialog(R.string.no_message_content);
                    } else {
                        // Type, text, title, created time and message id are passed to
                        // ContentActivity as extras under these string keys.
                        intent.putExtra("message_type", message_type);
                        intent.putExtra("message", message);
                        intent.putExtra("device_title", MessageManager.getInstance().getHistoryMessages().get(position).getTitle());
                        intent.putExtra("device_time", parsed_content.getCreatedTime());
                        intent.putExtra("message_id", message_id);
                        DeviceMessageActivity.this.startActivity(intent);
                    }
                } else {
                    showErrorDialog(R.string.no_message_content);
                }
            }
        });
        devicemessage_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> ListViewPullToRefreshBase) {
                // When the manager reports page 0, no request is made, but the footer is still
                // closed after the delay below.
                int page = MessageManager.getInstance().getHistoryNextPage();
                if (page != 0) {
                    String local = AppHelper.getLanguageCode(DeviceMessageActivity.this);
                    MessageManager.getInstance().loadHistoryMessages(page, 20, local);
                }
                // The footer closes after a fixed 1000 ms whether or not the load has finished;
                // new rows arrive separately through onDataLoaded.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        devicemessage_lv.onPullUpRefreshComplete();
                        updateLastUpdatedLabel();
                    }
                }, 1000);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> ListViewPullToRefreshBase) {
                String local = AppHelper.getLanguageCode(DeviceMessageActivity.this);
                // Always reloads the first page of 20 in the current language.
                MessageManager.getInstance().loadHistoryMessages(0, 20, local);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        devicemessage_lv.onPullDownRefreshComplete();
                        updateLastUpdatedLabel();
                    }
                }, 1000);
            }
        });
        updateLastUpdatedLabel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws with whatever the manager holds before onResume starts fresh loads.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering on every resume makes sure onDataLoaded callbacks reach this activity.
        MessageManager.getInstance().setListener(this);
        AccountSession.getInstance().refresh();
        String local = AppHelper.getLanguageCode(this);
        // The "local" preference stores the language code of the last load; when it differs, both
        // manager lists are cleared so that messages in the old language are not shown alongside
        // new ones.
        String oldLocal = PreferenceHelper.getString(this, "local", "");
        if (!oldLocal.equals(local)) {
            MessageManager.getInstance().getMessages().clear();
            MessageManager.getInstance().getHistoryMessages().clear();
            PreferenceHelper.putString(this, "local", local);
        }
        // Both lists are requested from page 0 with 20 items; the general list takes the brand
        // display name and the history list takes the language code.
        MessageManager.getInstance().loadMessages(0, 20, BrandConfig.getInstance().getDisplayName());
        MessageManager.getInstance().loadHistoryMessages(0, 20, local);
        // The placeholder appears at once when nothing is cached; only onDataLoaded switches back
        // to the list.
        if (MessageManager.getInstance().getHistoryMessages().size() <= 0) {
            empty_linear.setVisibility(View.VISIBLE);
            devicemessage_linear.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.devicemessage_read)
    public void readOnClick() {
        final MessageReadMoshi messageReadMoshi = new MessageReadMoshi();
        // As in deleteOnClick, an empty selection shows an error and sends nothing.
        if (MessageManager.getInstance().getHistorySelectedIds().isEmpty()) {
            showErrorDialog(R.string.no_message_selected);
            return;
        } else {
            messageReadMoshi.setRead(MessageManager.getInstance().getHistorySelectedIds());
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.devicemessage_processing));
        }
        progressDialog.show();
        // On HttpException, error code 401 or 50006 goes to onAuthExpired, HTTP 500, 501 or 502
        // shows the server-disconnect tip, and any other HTTP code shows the network error;
        // non-HTTP failures also show the network error. The selection is cleared on every
        // failure.
        CloudClient.getInstance().markMessageRead(messageReadMoshi)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.cancel();
                        MessageManager.getInstance().selectAllHistory(false);
                        adapter.notifyDataSetChanged();
                        if (e instanceof HttpException) {
                            ApiException apiException = ApiException.fromHttpException((HttpException) e);
                            if ((apiException != null && (apiException.getErrorCode() == 401 || apiException.getErrorCode() == 50006))) {
                                // session expired: send the user back to login
                                onAuthExpired();
                            } else if ((apiException != null && (apiException.getHttpCode() == 500 || apiException.getHttpCode() == 502 || apiException.getHttpCode() == 501))) {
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
                        // On success the selection is cleared and page 0 reloaded; the spinner
                        // stays up until that reload reaches onDataLoaded.
                        MessageManager.getInstance().selectAllHistory(false);
                        String local = AppHelper.getLanguageCode(DeviceMessageActivity.this);
                        MessageManager.getInstance().loadHistoryMessages(0, 20, local);
                        adapter.notifyDataSetChanged();
                    }
                });
        // The UI leaves edit mode as soon as the request is sent, without waiting for the
        // response.
        editMode = false;
        devicemessage_back.setVisibility(View.VISIBLE);
        devicemessage_all.setVisibility(View.GONE);
        devicemessage_read.setVisibility(View.GONE);
        devicemessage_delete.setVisibility(View.GONE);
        devicemessage_edit.setText(getResources().getString(R.string.edit));
        devicemessage_all.setText(getResources().getString(R.string.device_message_selected_all));
    }

    /**
     * Holds no data of its own: count and rows come from the manager's history list on every call,
     * so they follow whatever the manager currently holds.
     */
    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return MessageManager.getInstance().getHistoryMessages().size();
        }

        @Override
        public Object getItem(int position) {
            return MessageManager.getInstance().getHistoryMessages().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Recycled rows are reused; a new DeviceMessageView is built only when there is none
            // to recycle.
            if (v == null) {
                v = new DeviceMessageView(DeviceMessageActivity.this);
            }
            DeviceMessageView deviceMessageView= (DeviceMessageView) v;
            // The listener is replaced on every bind so that it looks up the message id for this
            // row's current position at toggle time; selection is stored in the manager by message
            // id.
            deviceMessageView.messagechoose_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    long id = MessageManager.getInstance().getHistoryMessages().get(position).getId();
                    MessageManager.getInstance().setHistorySelected(id, isChecked);
                }
            });
            if (MessageManager.getInstance().getHistoryMessages().size() > 0) {
                deviceMessageView.setCheckBoxVisible(editMode);
                deviceMessageView.bindDeviceMessage(MessageManager.getInstance().getHistoryMessages().get(position),
                        MessageManager.getInstance().getHistoryMessages().get(position).getId());
                // Row clickability follows editMode.
                if (editMode)
                    deviceMessageView.message_lv_relative.setClickable(true);
                else
                    deviceMessageView.message_lv_relative.setClickable(false);
                // Icon choice: with no device id in the content, the message's own manufacturer
                // and model are used with an empty color; otherwise the account's device, if
                // found, supplies manufacturer, model and (when properties exist) color; if the
                // device is not found, the message's ids are used.
                DeviceContentMoshi parsed_content = MessageManager.getInstance().getHistoryMessages().get(position).parseContent(DeviceContentMoshi.class);
                if (parsed_content != null) {
                    deviceMessageView.setDeviceName(parsed_content.getDeviceName());
                    int modelId = parsed_content.getModelId();
                    int manufacturerId = parsed_content.getManufacturerId();
                    Bitmap bitmap;
                    String parsed_deviceId = parsed_content.getDeviceId();
                    // The content's device id must be non-null here, since isEmpty is called on it
                    // directly.
                    if (parsed_deviceId.isEmpty()) {
                            bitmap = DeviceIconCache.getInstance().getIcon(manufacturerId, modelId, "");
                    } else {
                        DeviceMoshi deviceMoshi = AccountSession.getInstance().findDevice(parsed_deviceId);
                        if (deviceMoshi != null) {
                            bitmap = DeviceIconCache.getInstance().getIcon(
                                    deviceMoshi.manufacturerId,
                                    deviceMoshi.modelId,
                                    deviceMoshi.properties != null ? deviceMoshi.properties.color : "");
                        } else {
                            bitmap = DeviceIconCache.getInstance().getIcon(manufacturerId, modelId, "");
                        }
                    }
                    deviceMessageView.setIcon(bitmap);
                }
            }
            return v;
        }
    }

    /**
     * The dialog's button closes the other activities, opens LoginActivity and finishes this one,
     * leaving the login screen as the only one open.
     */
    @Override
    public void onAuthExpired() {
        showUnauthorizedDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishOtherActivities();
                startActivity(new Intent(DeviceMessageActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    /**
     * A time of 0 yields an empty string; any other value is formatted with dateFormat.
     */
    private String formatTime(long millis) {
        if (0 == millis) {
            return "";
        }
        return dateFormat.format(new Date(millis));
    }

    /**
     * OK sends the deletion, with the same spinner, error routing and reload as readOnClick;
     * Cancel only closes the dialog.
     */
    private void showDeleteConfirm(final DeviceDeleteMoshi deviceDeleteMoshi) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.multiple_select_message_delete_tip)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(DeviceMessageActivity.this);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setMessage(getString(R.string.devicemessage_processing));
                        }
                        progressDialog.show();
                        // The request carries the message ids selected when delete was tapped, not
                        // any changes made while the dialog was open.
                        CloudClient.getInstance().deleteDevice(deviceDeleteMoshi)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<ResponseBody>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        progressDialog.cancel();
                                        MessageManager.getInstance().selectAllHistory(false);
                                        adapter.notifyDataSetChanged();
                                        if (e instanceof HttpException) {
                                            ApiException apiException = ApiException.fromHttpException((HttpException) e);
                                            if ((apiException != null && (apiException.getErrorCode() == 401 || apiException.getErrorCode() == 50006))) {
                                                // session expired: send the user back to login
                                                onAuthExpired();
                                            } else if ((apiException != null && (apiException.getHttpCode() == 500 || apiException.getHttpCode() == 502 || apiException.getHttpCode() == 501))) {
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
                                        MessageManager.getInstance().selectAllHistory(false);
                                        String local = AppHelper.getLanguageCode(DeviceMessageActivity.this);
                                        MessageManager.getInstance().loadHistoryMessages(0, 20, local);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                        // Edit mode ends when OK is tapped, before the server replies.
                        editMode = false;
                        devicemessage_back.setVisibility(View.VISIBLE);
                        devicemessage_all.setVisibility(View.GONE);
                        devicemessage_read.setVisibility(View.GONE);
                        devicemessage_delete.setVisibility(View.GONE);
                        devicemessage_edit.setText(getResources().getString(R.string.edit));
                        devicemessage_all.setText(getResources().getString(R.string.device_message_selected_all));
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }
}
