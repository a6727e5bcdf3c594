package com.dorrinia.android.robohome.views.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrinia.android.cloudservice.moshi.message.DeviceContentMoshi;
import com.dorrinia.android.cloudservice.moshi.message.MessageMoshi;
import com.dorrinia.android.robohome.message.MessageManager;
import com.dorrinia.android.robohome.R;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISODateTimeFormat;

import timber.log.Timber;

/**
 * One row in a device-message list, with a selection checkbox. Which rows are selected is kept in
 * MessageManager by id, not in this view, so a recycled row picks up its state again on every
 * bind.
 */
public class DeviceMessageView extends LinearLayout {
    @BindView(R.id.message_lv_relative)
    RelativeLayout message_lv_relative;
    @BindView(R.id.messagechoose_checkbox)
    CheckBox messagechoose_checkbox;
    @BindView(R.id.devicemessage_lv_item_title)
    TextView devicemessage_lv_item_title;
    @BindView(R.id.devicemessage_lv_item_date)
    TextView devicemessage_lv_item_date;
    @BindView(R.id.devicemessage_lv_item_model)
    TextView devicemessage_lv_item_model;
    @BindView(R.id.device_message_lv_icon)
    ImageView device_message_lv_icon;
    private boolean checked = false;

    public DeviceMessageView(Context context) {
        super(context);
        LinearLayout.inflate(context, R.layout.device_message_lv_item, this);
        ButterKnife.bind(this);
    }

    /**
     * Returns null and logs the error when the string cannot be parsed.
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

    /**
     * Dashes become dots and seconds are dropped, so an ISO value shows as "yyyy.MM.dd HH:mm".
     */
    public String formatIsoDateTime(String time) {
        DateTime dt = parseIsoDateTime(time);
        return dt.toString("yyyy-MM-dd HH:mm").replaceAll("-", ".");
    }

    public void setDeviceName(String name) {
        devicemessage_lv_item_model.setText(name);
    }

    public void setIcon(Bitmap bitamp) {
        device_message_lv_icon.setImageBitmap(bitamp);
    }

    /**
     * The checkbox is set on both branches because a recycled row may still show the previous
     * row's tick.
     */
    public void bindMessage(MessageMoshi message, final Long id) {
        if (MessageManager.getInstance().getMessageSelectedIds().size() > 0) {
            if (MessageManager.getInstance().getMessageSelectedIds().contains(id)) {
                messagechoose_checkbox.setChecked(true);
            } else {
                messagechoose_checkbox.setChecked(false);
            }
        } else {
            messagechoose_checkbox.setChecked(false);
        }

        // The listener is replaced on each bind so the captured id always belongs to the row now
        // shown.
        message_lv_relative.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (messagechoose_checkbox.isChecked()) {
                    checked = true;
                } else {
                    checked = false;
                }
                // The field first copies the checkbox and is then inverted, so each click flips
                // the tick.
                checked = !checked;
                messagechoose_checkbox.setChecked(checked);
                // The new state goes to MessageManager so the choice survives scrolling and row
                // reuse.
                MessageManager.getInstance().setMessageSelected(id, checked);
            }
        });

        // Read and unread messages are told apart only by the title colour.
        if (message.getRead()) {
            devicemessage_lv_item_title.setTextColor(getResources().getColor(R.color.tip_color_black));
        } else {
            devicemessage_lv_item_title.setTextColor(getResources().getColor(R.color.input_black));
        }

        devicemessage_lv_item_title.setText(message.short_desc);
        devicemessage_lv_item_date.setText(formatIsoDateTime(message.created));
    }

    /**
     * Same as bindMessage, but it uses the history selection set. The date comes from the parsed
     * content's created time, not from the message itself.
     */
    public void bindDeviceMessage(MessageMoshi deviceMessage, final long id) {
        if (MessageManager.getInstance().getHistorySelectedIds().size() > 0) {
            if (MessageManager.getInstance().getHistorySelectedIds().contains(id)) {
                messagechoose_checkbox.setChecked(true);
            } else {
                messagechoose_checkbox.setChecked(false);
            }
        } else {
            messagechoose_checkbox.setChecked(false);
        }

        message_lv_relative.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (messagechoose_checkbox.isChecked()) {
                    checked = true;
                } else {
                    checked = false;
                }
                checked = !checked;
                messagechoose_checkbox.setChecked(checked);
                MessageManager.getInstance().setHistorySelected(id, checked);
            }
        });

        if (deviceMessage.getRead()) {
            devicemessage_lv_item_title.setTextColor(getResources().getColor(R.color.tip_color_black));
        } else {
            devicemessage_lv_item_title.setTextColor(getResources().getColor(R.color.input_black));
        }

        devicemessage_lv_item_title.setText(deviceMessage.short_desc);

        DeviceContentMoshi content = deviceMessage.parseContent(DeviceContentMoshi.class);

        // The date is blanked when content or time is missing, so a reused row does not keep a
        // stale date.
        if (content != null && content.getCreatedTime() != null) {
            devicemessage_lv_item_date.setText(formatDisplayTime(content.getCreatedTime()));
        } else {
            devicemessage_lv_item_date.setText("");
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden checkbox takes no layout space.
     */
    public void setCheckBoxVisible(boolean show) {
        if (show) {
            messagechoose_checkbox.setVisibility(View.VISIBLE);
        } else {
            messagechoose_checkbox.setVisibility(View.GONE);
        }
    }

    /**
     * Input must carry seconds and a zone offset, as in "yyyy-MM-dd HH:mm:ssZ". Joda throws
     * IllegalArgumentException for any other shape. Output is "yyyy.MM.dd HH:mm".
     */
    public String formatDisplayTime(String time) {
        DateTime dt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ssZ")
                .parseDateTime(time);
        return dt.toString("yyyy.MM.dd HH:mm");
    }
}
