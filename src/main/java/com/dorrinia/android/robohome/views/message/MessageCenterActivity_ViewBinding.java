/*
 * Binds MessageCenterActivity's title bar and list fields and routes clicks on the back button to
 * backOnclick. The back view is kept in backView so that unbind can detach its listener as well as
 * null the fields; unbind may be called only once.
 */
package com.dorrinia.android.robohome.views.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class MessageCenterActivity_ViewBinding implements Unbinder {
	private MessageCenterActivity target;

	private View backView;

	public MessageCenterActivity_ViewBinding(final MessageCenterActivity target, View source) {
		this.target = target;

		View view;
		// A single lookup serves both the field and the click handler; castView then checks that
		// the found view is an ImageView.
		view = Utils.findRequiredView(source, R.id.common_title_back, "field 'common_title_back' and method 'backOnclick'");
		target.common_title_back = Utils.castView(view, R.id.common_title_back, "field 'common_title_back'", ImageView.class);
		backView = view;
		// DebouncingOnClickListener drops clicks that arrive right after an earlier one, so rapid
		// taps call backOnclick once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.backOnclick();
			}
		});

		target.common_title_name = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'common_title_name'", TextView.class);
		target.messagecenter_lv = Utils.findRequiredViewAsType(source, R.id.messagecenter_lv, "field 'messagecenter_lv'", ListView.class);
	}

	@Override
	public void unbind() {
		MessageCenterActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.common_title_back = null;
		target.common_title_name = null;
		target.messagecenter_lv = null;

		// Detaching the listener releases its reference to the activity held through target.
		backView.setOnClickListener(null);
		backView = null;
	}
}
