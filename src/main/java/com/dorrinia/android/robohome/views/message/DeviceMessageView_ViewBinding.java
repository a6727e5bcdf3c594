/*
 * Wires the six child views of a device message row into DeviceMessageView's fields and later
 * clears them. The constructor looks up each id under source and checks the view's class, so a
 * layout that lacks any of them fails at binding time rather than on first use; unbind sets every
 * field back to null and may run only once.
 */
package com.dorrinia.android.robohome.views.message;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class DeviceMessageView_ViewBinding implements Unbinder {
	private DeviceMessageView target;

	/**
	 * Each lookup throws IllegalStateException naming the field when the id is absent or the view
	 * has the wrong class.
	 */
	public DeviceMessageView_ViewBinding(DeviceMessageView target, View source) {
		this.target = target;

		target.messagechoose_checkbox = Utils.findRequiredViewAsType(source, R.id.messagechoose_checkbox, "field 'messagechoose_checkbox'", CheckBox.class);
		target.devicemessage_lv_item_title = Utils.findRequiredViewAsType(source, R.id.devicemessage_lv_item_title, "field 'devicemessage_lv_item_title'", TextView.class);
		target.devicemessage_lv_item_date = Utils.findRequiredViewAsType(source, R.id.devicemessage_lv_item_date, "field 'devicemessage_lv_item_date'", TextView.class);
		target.devicemessage_lv_item_model = Utils.findRequiredViewAsType(source, R.id.devicemessage_lv_item_model, "field 'devicemessage_lv_item_model'", TextView.class);
		target.device_message_lv_icon = Utils.findRequiredViewAsType(source, R.id.device_message_lv_icon, "field 'device_message_lv_icon'", ImageView.class);
		target.message_lv_relative = Utils.findRequiredViewAsType(source, R.id.message_lv_relative, "field 'message_lv_relative'", RelativeLayout.class);
	}

	@Override
	public void unbind() {
		DeviceMessageView target = this.target;
		// Clearing this.target before the fields makes a second unbind call fail here instead of
		// nulling the fields twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.messagechoose_checkbox = null;
		target.devicemessage_lv_item_title = null;
		target.devicemessage_lv_item_date = null;
		target.devicemessage_lv_item_model = null;
		target.device_message_lv_icon = null;
		target.message_lv_relative = null;
	}
}
