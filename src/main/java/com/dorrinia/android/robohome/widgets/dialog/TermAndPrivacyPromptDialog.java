/*
 * Shows the user terms, or the privacy policy on request, as HTML text with decline and agree
 * buttons. onCreate binds the views through ButterKnife and loads the terms text. Each agree tap
 * flips a stored flag and reports the new value, while decline is passed straight to the listener.
 */
package com.dorrinia.android.robohome.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.R;

public class TermAndPrivacyPromptDialog extends Dialog {


    public TermAndPrivacyPromptDialog(Context context, TermAndPrivacyListener listener) {
        super(context);
        this.listener = listener;
    }

    @BindView(R.id.text_prompt)
    TextView textPorompt;

    @BindView(R.id.prompt_decline)
    Button declineBtn;

    @BindView(R.id.prompt_agree)
    Button agreeBtn;

    TermAndPrivacyListener listener;

    /**
     * Starts false, so the first agree tap reports true, the second false, and so on.
     */
    private boolean agreed = false;

    @OnClick(R.id.prompt_decline)
    public void onDeclineClicked() {
        listener.onDeclined();
    }

    /**
     * Needs onCreate to have run, because textPorompt is bound there.
     */
    public void showPrivacyPolicy() {
        textPorompt.setText(Html.fromHtml(getContext().getString(R.string.privacy_policy)));
    }

    @OnClick(R.id.prompt_agree)
    public void onAgreeClicked() {
        agreed = !agreed;
        listener.onAgreeChanged(agreed);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_prompt_view);
        ButterKnife.bind(this);
        // Neither the back key nor an outside touch closes it, so closing it is up to code outside
        // this class.
        setCancelable(false);
        textPorompt.setText(Html.fromHtml(getContext().getString(R.string.user_term)));
    }

    public interface TermAndPrivacyListener {
        void onDeclined();
        void onAgreeChanged(boolean checked);
    }
}
