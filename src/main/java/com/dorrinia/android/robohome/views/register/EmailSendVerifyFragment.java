/*
 * Shows the verify-email panel and forwards its two button taps to a VerifyActionListener set by
 * the hosting activity. Views are bound in onCreateView and unbound in onDestroyView, and the host
 * reaches resendBtn directly to run its countdown.
 */
package com.dorrinia.android.robohome.views.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dorrinia.android.robohome.views.BaseFragmentActivity;
import com.dorrinia.android.robohome.R;

public class EmailSendVerifyFragment extends BaseFragmentActivity {

	private Unbinder unbinder;
	@BindView(R.id.resend_btn)
	Button resendBtn;

	/**
	 * Taps are ignored while no listener is set.
	 */
	private VerifyActionListener actionListener;
	@BindView(R.id.input_content)
	TextView inputContent;
	@BindView(R.id.login_btn)
	Button loginBtn;

	public EmailSendVerifyFragment() {
		// Required empty public constructor
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (unbinder != null) {
			unbinder.unbind();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_email_send_verify, container, false);

		// The unbinder is kept so onDestroyView can release the bound views.
		unbinder = ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@OnClick({R.id.login_btn, R.id.resend_btn})
	public void onViewClicked(View view) {
		// One handler serves both buttons, dispatched by view id.
		switch (view.getId()) {
			case R.id.login_btn:
				if (actionListener != null) {
					actionListener.onLoginClick();
				}
				break;
			case R.id.resend_btn:
				if (actionListener != null) {
					actionListener.onResendClick();
				}
				break;
		}
	}

	/**
	 * Package-private, so only classes in this package can implement it.
	 */
	interface VerifyActionListener {
		void onLoginClick();
		void onResendClick();
	}

	public void setActionListener (VerifyActionListener listener) {
		this.actionListener = listener;
	}
}
