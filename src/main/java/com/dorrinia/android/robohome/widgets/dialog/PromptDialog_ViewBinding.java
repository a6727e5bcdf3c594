/*
 * Binds a PromptDialog to its layout. The tip and title TextViews are looked up and assigned
 * directly, and the close and contact views get debouncing click listeners that call onOkClicked
 * and onContactEmailClicked. Only the two clickable views are kept, because only they carry
 * listeners that unbind must remove. unbind can run once; a second call throws
 * IllegalStateException.
 */
package com.dorrinia.android.robohome.widgets.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class PromptDialog_ViewBinding implements Unbinder {
  private PromptDialog target;

  private View closeView;
  private View contactView;

  public PromptDialog_ViewBinding(PromptDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType requires the id and checks that the view is a TextView, failing with
    // a message that names the field.
    target.textPrompt = Utils.findRequiredViewAsType(source, R.id.text_prompt_tip, "field 'textPrompt'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.text_prompt_title, "field 'title'", TextView.class);
    // These views have no field in the dialog, so only the method name appears in the failure
    // message.
    view = Utils.findRequiredView(source, R.id.btn_prompt_close, "method 'onOkClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_prompt_contact, "method 'onContactEmailClicked'");
    contactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContactEmailClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is cleared first, so a later call finds it null and throws.
    PromptDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textPrompt = null;
    target.title = null;

    closeView.setOnClickListener(null);
    closeView = null;
    contactView.setOnClickListener(null);
    contactView = null;
  }
}
