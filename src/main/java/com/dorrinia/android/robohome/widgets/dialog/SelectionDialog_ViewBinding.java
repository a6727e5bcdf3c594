/*
 * Binds a SelectionDialog to its layout. The constructor finds the three shop views and the cancel
 * view in source, stores each in the matching dialog field, and sets on each a debouncing listener
 * that passes the tapped view to onViewClicked. The four view references are kept only so unbind
 * can strip the listeners again. unbind nulls the dialog's fields and these references; calling it
 * twice throws IllegalStateException.
 */
package com.dorrinia.android.robohome.widgets.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class SelectionDialog_ViewBinding implements Unbinder {
  private SelectionDialog target;

  private View jdView;
  private View tmallView;
  private View suningView;
  private View cancelView;

  public SelectionDialog_ViewBinding(SelectionDialog target, View source) {
    this.target = target;

    View view;
    // If the id is missing from source, findRequiredView throws with a message naming the field
    // and method; castView then requires a TextView.
    view = Utils.findRequiredView(source, R.id.buy_shop_jd, "field 'mBuyShopJd' and method 'onViewClicked'");
    target.mBuyShopJd = Utils.castView(view, R.id.buy_shop_jd, "field 'mBuyShopJd'", TextView.class);
    jdView = view;
    // The debouncing listener ignores later clicks until a task posted on the view re-enables
    // them, so a double tap on an option reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buy_shop_tmall, "field 'mBuyShopTmall' and method 'onViewClicked'");
    target.mBuyShopTmall = Utils.castView(view, R.id.buy_shop_tmall, "field 'mBuyShopTmall'", TextView.class);
    tmallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buy_shop_suning, "field 'mBuyShopSuning' and method 'onViewClicked'");
    target.mBuyShopSuning = Utils.castView(view, R.id.buy_shop_suning, "field 'mBuyShopSuning'", TextView.class);
    suningView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The cancel view is found by the same id as in other dialogs, but only inside this dialog's
    // content.
    view = Utils.findRequiredView(source, R.id.cancel, "field 'mCancel' and method 'onViewClicked'");
    target.mCancel = Utils.castView(view, R.id.cancel, "field 'mCancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Nulling target at the start marks the binding as cleared, which makes a second call throw
    // rather than repeat the work.
    SelectionDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBuyShopJd = null;
    target.mBuyShopTmall = null;
    target.mBuyShopSuning = null;
    target.mCancel = null;

    // Removing each listener stops the view from keeping the anonymous class, and through it the
    // dialog, reachable.
    jdView.setOnClickListener(null);
    jdView = null;
    tmallView.setOnClickListener(null);
    tmallView = null;
    suningView.setOnClickListener(null);
    suningView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
