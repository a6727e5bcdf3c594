/*
 * Displays a support notice whose title and message depend on the brand configuration, with close
 * and contact buttons. onCreate sets the layout, binds the two TextViews through ButterKnife and
 * then fills them. Close dismisses the dialog, while contact only notifies the PromptListener and
 * leaves the dialog open.
 */
package com.dorrinia.android.robohome.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.ResourceUtil;
import com.dorrinia.android.robohome.R;

public class PromptDialog extends Dialog {

    private PromptListener listener;

    @BindView(R.id.text_prompt_tip)
    TextView textPrompt;

    @BindView(R.id.text_prompt_title)
    TextView title;

    /**
     * The listener is called unchecked by onContactEmailClicked, so a non-null one is expected.
     */
    public PromptDialog(Context context, PromptListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prompt_dialog);
        ButterKnife.bind(this);
        // Outside touches are ignored, leaving the close button and the back key as the ways to
        // close it.
        setCanceledOnTouchOutside(false);
        // The checks run in order, so the first brand test wins even when the feature flag is also
        // on; when neither holds, the last pair of strings is used.
        if (BrandConfig.getInstance().isTesla()) {
            title.setText(ResourceUtil.getString(R.string.tip_support_in_tesla_title));
            textPrompt.setText(ResourceUtil.getString(R.string.tip_support_in_tesla));
        } else if (BrandConfig.getInstance().isFeatureEnabled()) {
            title.setText(ResourceUtil.getString(R.string.tip_support_in_foreign_title));
            textPrompt.setText(ResourceUtil.getString(R.string.tip_support_in_foreign));
        } else {
            title.setText(ResourceUtil.getString(R.string.tip_support_in_china_title));
            textPrompt.setText(ResourceUtil.getString(R.string.tip_support_in_china));
        }
    }

    @OnClick(R.id.btn_prompt_close)
    public void onOkClicked() {
        dismiss();
    }

    public interface PromptListener {
        public void onContactRequested();
    }

    /**
     * Does not dismiss the dialog; whatever happens next is up to the listener.
     */
    @OnClick(R.id.btn_prompt_contact)
    public void onContactEmailClicked() {
        listener.onContactRequested();
    }
}
