/*
 * Draws one message center row from a MessageItem: icon, date, category and description are copied
 * into their views, and a badge reflects the unread count.
 */
package com.dorrinia.android.robohome.views.message;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrinia.android.robohome.R;

public class MessageCenterView extends LinearLayout {
    @BindView(R.id.message_lv_relative)
    RelativeLayout message_lv_relative;
    @BindView(R.id.message_center_lv_icon)
    ImageView message_center_lv_icon;
    @BindView(R.id.message_center_lv_date)
    TextView message_center_lv_date;
    @BindView(R.id.message_category)
    TextView message_category;
    @BindView(R.id.message_des)
    TextView message_des;
    @BindView(R.id.message_red_dot_tip)
    TextView message_red_dot_tip;

    public MessageCenterView(Context context) {
        super(context);
        // The row layout is inflated into this view before binding, because ButterKnife looks up
        // the annotated ids among this view's children.
        LinearLayout.inflate(context, R.layout.message_center_lv_item, this);
        ButterKnife.bind(this);
    }

    public void setMessageItem(MessageItem messageItem) {
        message_center_lv_icon.setImageBitmap(messageItem.getIcon());
        message_center_lv_date.setText(messageItem.getDate());
        message_category.setText(messageItem.getCategory());
        message_des.setText(messageItem.getDescription());

        // Zero hides the badge; counts from 1 to 10 show the number itself, e.g. 7 shows "7"; 11
        // or more show the fixed overflow text instead.
        if (messageItem.getUnreadCount() == 0) {
            message_red_dot_tip.setVisibility(GONE);
        } else {
            message_red_dot_tip.setVisibility(VISIBLE);
            if (messageItem.getUnreadCount() > 10) {
                message_red_dot_tip.setText(getResources().getString(R.string.message_red_dot_tip_text));
            } else {
                message_red_dot_tip.setText("" + messageItem.getUnreadCount());
            }
        }
    }
}
