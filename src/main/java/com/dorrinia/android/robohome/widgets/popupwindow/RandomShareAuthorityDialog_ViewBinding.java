/*
 * Binds RandomShareAuthorityDialog's three text views to its fields and click handlers, and undoes
 * both on unbind. The allow-sweep view calls onPresetChangeMapNameClicked, the just-look view
 * calls onPresetLoadMapClicked, and the cancel view calls onCancelClicked. Each view is also
 * stored privately so its listener can be detached after the dialog's fields are cleared.
 */
package com.dorrinia.android.robohome.widgets.popupwindow;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class RandomShareAuthorityDialog_ViewBinding implements Unbinder {
  private RandomShareAuthorityDialog target;

  private View allowSweepView;

  private View justLookView;

  private View cancelView;

  public RandomShareAuthorityDialog_ViewBinding(final RandomShareAuthorityDialog target,
      View source) {
    this.target = target;

    View view;
    // The quoted description pairs the allow-sweep field with onPresetChangeMapNameClicked, which
    // forwards to onAllowSweepSelected.
    view = Utils.findRequiredView(source, R.id.random_share_authority_allow_sweep, "field 'allowSweepText' and method 'onPresetChangeMapNameClicked'");
    target.allowSweepText = Utils.castView(view, R.id.random_share_authority_allow_sweep, "field 'allowSweepText'", TextView.class);
    allowSweepView = view;
    // The debouncing listener turns a rapid double tap into a single callback.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPresetChangeMapNameClicked();
      }
    });
    // The just-look field is paired with onPresetLoadMapClicked, which forwards to
    // onJustLookSelected.
    view = Utils.findRequiredView(source, R.id.random_share_authority_just_look, "field 'justLookText' and method 'onPresetLoadMapClicked'");
    target.justLookText = Utils.castView(view, R.id.random_share_authority_just_look, "field 'justLookText'", TextView.class);
    justLookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPresetLoadMapClicked();
      }
    });
    // Cancel is routed to onCancelClicked, which only dismisses the dialog.
    view = Utils.findRequiredView(source, R.id.random_share_authority_cancel, "field 'cancel' and method 'onCancelClicked'");
    target.cancel = Utils.castView(view, R.id.random_share_authority_cancel, "field 'cancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RandomShareAuthorityDialog target = this.target;
    // unbind may run once; a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields releases the dialog's references to the views.
    target.allowSweepText = null;
    target.justLookText = null;
    target.cancel = null;

    // The kept references are still valid here, so the listeners can be removed before those
    // references are nulled.
    allowSweepView.setOnClickListener(null);
    allowSweepView = null;
    justLookView.setOnClickListener(null);
    justLookView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
