/*
 * Runs the message center screen. On each resume it registers itself with the shared
 * MessageManager, drops cached messages when the app language has changed, and then either
 * requests the three feeds or rebuilds from what is already cached. When MessageManager reports
 * data through onDataLoaded, handleNoNetwork turns the first entry of each feed into one summary
 * row in messageItems and records that row's category in the parallel rowCategories list.
 * MessageAdapter renders those rows with MessageCenterView, and a tap looks up the tapped position
 * in rowCategories to choose which screen to open.
 */
package com.dorrinia.android.robohome.views.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.cloudservice.moshi.message.DeviceContentMoshi;
import com.dorrinia.android.robohome.message.MessageManager;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.PreferenceHelper;
import com.dorrinia.android.robohome.util.ResourceUtil;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.views.sharedevice.ShareMessageActivity;
import com.dorrinia.android.robohome.R;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISODateTimeFormat;

import timber.log.Timber;

/**
 * Shows three summary rows: device messages, share invitations and notifications. They appear in
 * the order handleNoNetwork adds them, and the item click handler maps each row to its category.
 */
public class MessageCenterActivity extends BaseActivity implements MessageManager.MessageListener {
    @BindView(R.id.common_title_name)
    TextView common_title_name;
    @BindView(R.id.common_title_back)
    ImageView common_title_back;
    @BindView(R.id.messagecenter_lv)
    ListView messagecenter_lv;
    /**
     * Rows shown by the list, rebuilt from scratch by handleNoNetwork; index i here and index i in
     * rowCategories describe the same row.
     */
    private ArrayList<MessageItem> messageItems = new ArrayList<MessageItem>();
    /**
     * Category (0, 1 or 2) of each row in messageItems, rebuilt alongside it.
     */
    private ArrayList<Integer> rowCategories = new ArrayList<Integer>();
    private MessageAdapter adapter;

    @OnClick(R.id.common_title_back)
    public void backOnclick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        // Binding must follow setContentView because the views are looked up in the layout just
        // set, and the adapter and click listener below use those fields.
        ButterKnife.bind(this);
        common_title_name.setText(getResources().getString(R.string.messagecenter_title));
        adapter = new MessageAdapter();
        messagecenter_lv.setAdapter(adapter);
        messagecenter_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing the current device id means that, unless another screen sets it again,
                // the next onResume here takes the full reload branch rather than the cached one.
                MessageManager.getInstance().setCurrentDeviceId(null);
                // Categories 0, 1 and 2 match the order rows are added in handleNoNetwork. Any
                // other category does nothing.
                switch (rowCategories.get(position)) {
                    case 0:
                        startActivity(new Intent(MessageCenterActivity.this, DeviceMessageActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(MessageCenterActivity.this, ShareMessageActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(MessageCenterActivity.this, MessageNotificationActivity.class));
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering on every resume makes this screen the receiver of onDataLoaded and
        // onAuthExpired for the loads started below.
        MessageManager.getInstance().setListener(this);

        String local = AppHelper.getLanguageCode(this);

        // Cached messages are dropped when the stored "local" value no longer matches
        if (!PreferenceHelper.getString(this, "local", "").equals(local)) {
            MessageManager.getInstance().getMessages().clear();
            MessageManager.getInstance().getHistoryMessages().clear();
            PreferenceHelper.putString(this, "local", local);
        }

        // The cached path is taken only when the id equals this marker string and MessageManager
        // reports that no refresh is needed; rows are then rebuilt synchronously from the cached
        // lists without any request.
        if (MessageManager.getInstance().getCurrentDeviceId() != null && MessageManager.getInstance().getCurrentDeviceId().equals("DEVICE_CENTER_TO_MESSAGE_CENTER")) {
            if (MessageManager.getInstance().shouldRefresh()) {
                MessageManager.getInstance().loadMessages(0, 20, BrandConfig.getInstance().getDisplayName());
                MessageManager.getInstance().loadHistoryMessages(0, 20, local);
                MessageManager.getInstance().loadShareInvitations("");
            } else {
                handleNoNetwork();
            }
        } else {
            // All three feeds are requested with the same arguments as in the refresh branch, and
            // rows appear only once MessageManager calls onDataLoaded.
            MessageManager.getInstance().loadMessages(0, 20, BrandConfig.getInstance().getDisplayName());
            MessageManager.getInstance().loadHistoryMessages(0, 20, local);
            MessageManager.getInstance().loadShareInvitations("");
        }
    }

    /**
     * Adapts messageItems to the list: item ids are the positions, and getView reuses a recycled
     * MessageCenterView when one is passed in, rebinding it to the row at that position.
     */
    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messageItems.size();
        }

        @Override
        public Object getItem(int position) {
            return messageItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new MessageCenterView(MessageCenterActivity.this);
            }
            ((MessageCenterView) convertView).setMessageItem(messageItems.get(position));
            return convertView;
        }
    }

    /**
     * Parses a space-separated timestamp with a numeric zone offset and returns only the year,
     * month and day, joined with dots as yyyy.MM.dd. Unparseable input makes Joda throw
     * IllegalArgumentException rather than return null.
     */
    public String formatDate(String time) {
        DateTime dt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ssZ")
                .parseDateTime(time);
        return dt.toString("yyyy.MM.dd");
    }

    @Override
    public void onDataLoaded() {
        handleNoNetwork();
    }

    /**
     * Accepts the ISO 8601 forms that Joda's dateTimeParser understands; a parse failure is logged
     * and yields null.
     */
    public DateTime parseIsoDateTime(String time) {
        DateTime dt = null;
        try {
            dt = ISODateTimeFormat.dateTimeParser().parseDateTime(time);
        } catch (Exception x) {
            Timber.e(x);
        }
        return dt;
    }

    public String formatIsoDate(String time) {
        DateTime dt = parseIsoDateTime(time);
        // Swaps each hyphen of yyyy-MM-dd for a dot, so the result matches formatDate's yyyy.MM.dd
        // form; a failed parse passes through as null.
        return dt == null ? null : dt.toString("yyyy-MM-dd").replaceAll("-", ".");
    }

    /**
     * Rebuilds every row from the first item of each cached feed. An empty feed adds a no-messages
     * placeholder with unread count 0. A non-empty feed whose first entry lacks a date or text
     * adds no row, so the list can hold fewer than three rows.
     */
    public void handleNoNetwork() {
        messageItems.clear();
        rowCategories.clear();

        Bitmap message_device_icon = BitmapFactory.decodeResource(getResources(), R.mipmap.message_device);
        Bitmap share_icon = BitmapFactory.decodeResource(getResources(), R.mipmap.share);
        Bitmap notification_icon = BitmapFactory.decodeResource(getResources(), R.mipmap.message_nofication_icon);

        if (MessageManager.getInstance().getHistoryMessages().size() > 0) {
            String devicedescription = MessageManager.getInstance().getHistoryMessages().get(0).title;
            DeviceContentMoshi devicecContentMoshi = MessageManager.getInstance().getHistoryMessages().get(0).parseContent(DeviceContentMoshi.class);

            // formatDate either returns a string or throws, so for this row only a null title can
            // skip the item.
            String date = formatDate(devicecContentMoshi.getCreatedTime());
            if (date != null && devicedescription != null) {
                MessageItem item = new MessageItem(getResources().getString(R.string.device_message), devicedescription, date, message_device_icon, MessageManager.getInstance().getHistoryUnreadCount());
                messageItems.add(item);
            }

        } else {
            MessageItem empty_item = new MessageItem(getResources().getString(R.string.device_message), getResources().getString(R.string.no_msg), "", message_device_icon, 0);
            messageItems.add(empty_item);
        }
        // A category is recorded only when the step above added a row, which keeps rowCategories
        // aligned with messageItems. For example, if the device row is skipped, the share row sits
        // at position 0 and rowCategories starts with 1, so tapping it still opens share messages.
        if (messageItems.size() > rowCategories.size()) rowCategories.add(0);

        if (MessageManager.getInstance().getInvitations().size() > 0) {
            // String.format never returns null, so only a failed date parse can skip this row.
            String sharedescription = String.format(ResourceUtil.getString(R.string.share_device_from), MessageManager.getInstance().getInvitations().get(0).ownerName);
            String date = formatIsoDate(MessageManager.getInstance().getInvitations().get(0).created);

            if (date != null && sharedescription != null) {
                MessageItem sharemessage_item = new MessageItem(getResources().getString(R.string.share_message), sharedescription, date, share_icon, MessageManager.getInstance().countPendingInvitations());
                messageItems.add(sharemessage_item);
            }

        } else {
            MessageItem empty_sharmessage_item = new MessageItem(getResources().getString(R.string.share_message), getResources().getString(R.string.no_msg), "", share_icon, 0);
            messageItems.add(empty_sharmessage_item);
        }
        if (messageItems.size() > rowCategories.size()) rowCategories.add(1);

        if (MessageManager.getInstance().getMessages().size() > 0) {
            String description = MessageManager.getInstance().getMessages().get(0).title;
            String date = formatIsoDate(MessageManager.getInstance().getMessages().get(0).getCreated());

            if (date != null && description != null) {
                MessageItem notification_item = new MessageItem(getResources().getString(R.string.message_notification), description, date, notification_icon, MessageManager.getInstance().getUnreadCount());
                messageItems.add(notification_item);
            }

        } else {
            MessageItem empty_notification_item = new MessageItem(getResources().getString(R.string.message_notification), getResources().getString(R.string.no_msg), "", notification_icon, 0);
            messageItems.add(empty_notification_item);
        }
        if (messageItems.size() > rowCategories.size()) rowCategories.add(2);

        // Notifying once after all three steps refreshes the list with the complete new set of
        // rows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUnreadChanged(boolean newMessages, boolean newHistory, boolean newInvitations) {

    }

    @Override
    public void onAuthExpired() {
        // On confirm, the other activities are finished, the login screen is started and this
        // screen finishes, so the user is sent to login with no earlier screens left open.
        showUnauthorizedDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishOtherActivities();
                startActivity(new Intent(MessageCenterActivity.this, LoginActivity.class));
                finish();
            }
        });
    }
}
