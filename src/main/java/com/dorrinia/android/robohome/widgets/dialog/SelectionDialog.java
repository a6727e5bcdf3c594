/*
 * Lets the user pick one of three shops or cancel, and reports the choice to the
 * ShopSelectionListener given at construction. onCreate sets the layout and binds the four
 * TextViews with ButterKnife, which sends their taps to onViewClicked. The third shop option can
 * be hidden once the views are bound. No choice dismisses the dialog itself; only an outside touch
 * does.
 */
package com.dorrinia.android.robohome.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.R;

public class SelectionDialog extends Dialog {

    private ShopSelectionListener listener;

    @BindView(R.id.buy_shop_jd)
    TextView mBuyShopJd;

    @BindView(R.id.buy_shop_tmall)
    TextView mBuyShopTmall;

    @BindView(R.id.buy_shop_suning)
    TextView mBuyShopSuning;

    @BindView(R.id.cancel)
    TextView mCancel;

    /**
     * One callback per id; an unknown id matches no case and is ignored.
     */
    @OnClick({R.id.buy_shop_jd, R.id.buy_shop_tmall,R.id.buy_shop_suning, R.id.cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.buy_shop_jd:
                listener.onJdSelected();
                break;
            case R.id.buy_shop_tmall:
                listener.onTmallSelected();
                break;
            case R.id.buy_shop_suning:
                listener.onSuningSelected();
                break;
            case R.id.cancel:
                listener.onCancelSelected();
                break;
        }
    }

    public interface ShopSelectionListener {
        public void onJdSelected();
        public void onTmallSelected();
        public void onSuningSelected();
        public void onCancelSelected();
    }

    /**
     * onViewClicked uses the listener without a null check, so a non-null one must be passed here.
     */
    public SelectionDialog(Context context, ShopSelectionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_selection_dialog);
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Works only after onCreate has bound the view, because the field is null before that; GONE
     * also frees the option's space in the layout.
     */
    public void hideSuningButton() {
        mBuyShopSuning.setVisibility(View.GONE);
    }
}
