/*
 * Looks up the six child views of a message center row by id and assigns them to
 * MessageCenterView's fields, checking each view's class; unbind sets those fields back to null.
 */
package com.dorrinia.android.robohome.views.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class MessageCenterView_ViewBinding implements Unbinder {
	private MessageCenterView target;

	/**
	 * Any id missing from source, or bound to a view of another class, throws
	 * IllegalStateException naming the field, so layout changes surface as soon as a row is built.
	 */
	public MessageCenterView_ViewBinding(MessageCenterView target, View source) {
		this.target = target;

		target.message_center_lv_icon = Utils.findRequiredViewAsType(source, R.id.message_center_lv_icon, "field 'message_center_lv_icon'", ImageView.class);
		target.message_center_lv_date = Utils.findRequiredViewAsType(source, R.id.message_center_lv_date, "field 'message_center_lv_date'", TextView.class);
		target.message_category = Utils.findRequiredViewAsType(source, R.id.message_category, "field 'message_category'", TextView.class);
		target.message_des = Utils.findRequiredViewAsType(source, R.id.message_des, "field 'message_des'", TextView.class);
		target.message_lv_relative = Utils.findRequiredViewAsType(source, R.id.message_lv_relative, "field 'message_lv_relative'", RelativeLayout.class);
		target.message_red_dot_tip = Utils.findRequiredViewAsType(source, R.id.message_red_dot_tip, "field 'message_red_dot_tip'", TextView.class);
	}

	@Override
	public void unbind() {
		// target is cleared first, so a second unbind throws rather than touching the view again.
		MessageCenterView target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.message_center_lv_icon = null;
		target.message_center_lv_date = null;
		target.message_category = null;
		target.message_des = null;
		target.message_lv_relative = null;
		target.message_red_dot_tip = null;
	}
}
