/*
 * Attaches a TermAndPrivacyPromptDialog to its layout. The prompt TextView is looked up and
 * assigned, and the decline and agree buttons are stored in the dialog and given debouncing
 * listeners that call onDeclineClicked and onAgreeClicked. The two button views are also kept here
 * so unbind can detach those listeners. unbind nulls the dialog's three fields and the kept views,
 * and throws IllegalStateException if called again.
 */
package com.dorrinia.android.robohome.widgets.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class TermAndPrivacyPromptDialog_ViewBinding implements Unbinder {
  private TermAndPrivacyPromptDialog target;

  private View declineView;
  private View agreeView;

  public TermAndPrivacyPromptDialog_ViewBinding(TermAndPrivacyPromptDialog target, View source) {
    this.target = target;

    View view;
    // Requires the id in source and checks the view is a TextView, failing with a message that
    // names the field.
    target.textPorompt = Utils.findRequiredViewAsType(source, R.id.text_prompt, "field 'textPorompt'", TextView.class);
    // Both the field and the method are named in the message, since this view fills a field and
    // handles clicks.
    view = Utils.findRequiredView(source, R.id.prompt_decline, "field 'declineBtn' and method 'onDeclineClicked'");
    target.declineBtn = Utils.castView(view, R.id.prompt_decline, "field 'declineBtn'", Button.class);
    declineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeclineClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.prompt_agree, "field 'agreeBtn' and method 'onAgreeClicked'");
    target.agreeBtn = Utils.castView(view, R.id.prompt_agree, "field 'agreeBtn'", Button.class);
    agreeView = view;
    // Debouncing matters for this button: each accepted click flips the agree flag, so a double
    // tap that got through twice would end where it started.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAgreeClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first is what lets a second call detect the cleared state and throw.
    TermAndPrivacyPromptDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textPorompt = null;
    target.declineBtn = null;
    target.agreeBtn = null;

    // Dropping the listeners stops the buttons from keeping the dialog reachable through the
    // anonymous classes.
    declineView.setOnClickListener(null);
    declineView = null;
    agreeView.setOnClickListener(null);
    agreeView = null;
  }
}
