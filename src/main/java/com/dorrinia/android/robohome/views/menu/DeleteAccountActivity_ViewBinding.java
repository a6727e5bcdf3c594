/*
 * Binds DeleteAccountActivity's title view and attaches debounced listeners to two buttons.
 * Back-button taps go to onBackClicked and delete-button taps go to onDeleteAccountClicked. Both
 * clickable views are kept only so that unbind can remove their listeners; unbind also nulls the
 * title field and throws if called twice.
 */
package com.dorrinia.android.robohome.views.menu;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class DeleteAccountActivity_ViewBinding implements Unbinder {
  private DeleteAccountActivity target;

  private View backView;

  private View deleteAccountView;

  public DeleteAccountActivity_ViewBinding(final DeleteAccountActivity target, View source) {
    this.target = target;

    View view;
    target.titleName = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'titleName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.common_title_back, "method 'onBackClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClicked();
      }
    });
    // A layout without btn_delete_account fails binding with an exception naming
    // onDeleteAccountClicked.
    view = Utils.findRequiredView(source, R.id.btn_delete_account, "method 'onDeleteAccountClicked'");
    deleteAccountView = view;
    // Debouncing means a quick double tap opens one confirmation dialog, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteAccountClicked();
      }
    });
  }

  @Override
  public void unbind() {
    DeleteAccountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleName = null;

    backView.setOnClickListener(null);
    backView = null;
    deleteAccountView.setOnClickListener(null);
    deleteAccountView = null;
  }
}
