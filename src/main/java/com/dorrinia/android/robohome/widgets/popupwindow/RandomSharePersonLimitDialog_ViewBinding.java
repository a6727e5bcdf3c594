/*
 * Butter Knife binding: the constructor finds each row by id in source, stores the four limit rows
 * in the target's TextView fields, and gives every row, cancel included, a debouncing click
 * listener that calls the target's handler. It keeps its own references to the five views so that
 * unbind can remove those listeners. Build it once the dialog's views exist and call unbind once
 * before they are dropped; a null target marks the binding as spent.
 */
package com.dorrinia.android.robohome.widgets.popupwindow;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

/**
 * Binds the four limit rows and cancel of RandomSharePersonLimitDialog to their click methods by
 * id, as RandomShareAllowTimeDialog_ViewBinding does for its rows. Every id is required.
 */
public class RandomSharePersonLimitDialog_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind treats null as already cleared.
   */
  private RandomSharePersonLimitDialog target;

  /**
   * Own copy of the view, because unbind clears the target's fields first and still needs the
   * views to remove their listeners.
   */
  private View personLimitOneView;

  private View personLimitThreeView;

  private View personLimitFiveView;

  private View personLimitTenView;

  private View cancelView;

  public RandomSharePersonLimitDialog_ViewBinding(final RandomSharePersonLimitDialog target,
      View source) {
    this.target = target;

    View view;
    // Each id maps to the handler of the same number; the handlers hold the values.
    view = Utils.findRequiredView(source, R.id.random_share_person_limit_one, "field 'personLimitOne' and method 'onOneClick'");
    // Checks that the view is a TextView, throwing with the same description if not.
    target.personLimitOne = Utils.castView(view, R.id.random_share_person_limit_one, "field 'personLimitOne'", TextView.class);
    personLimitOneView = view;
    // Debouncing drops a second click that follows right after the first, so a quick double tap
    // calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Calls the captured constructor parameter, not the field that unbind sets to null; unbind
        // also removes this listener.
        target.onOneClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.random_share_person_limit_three, "field 'personLimitThree' and method 'onThreeClick'");
    target.personLimitThree = Utils.castView(view, R.id.random_share_person_limit_three, "field 'personLimitThree'", TextView.class);
    personLimitThreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onThreeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.random_share_person_limit_five, "field 'personLimitFive' and method 'onFiveClick'");
    target.personLimitFive = Utils.castView(view, R.id.random_share_person_limit_five, "field 'personLimitFive'", TextView.class);
    personLimitFiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFiveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.random_share_person_limit_ten, "field 'personLimitTen' and method 'onTenClick'");
    target.personLimitTen = Utils.castView(view, R.id.random_share_person_limit_ten, "field 'personLimitTen'", TextView.class);
    personLimitTenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTenClick();
      }
    });
    // Cancel binds only a method, so there is no cast and no target field.
    view = Utils.findRequiredView(source, R.id.random_share_person_limit_cancel, "method 'onCancelClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
  }

  /**
   * May run only once; a second call throws.
   */
  @Override
  public void unbind() {
    // The local copy lets the field be cleared at once while the target's fields are still nulled
    // below.
    RandomSharePersonLimitDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.personLimitOne = null;
    target.personLimitThree = null;
    target.personLimitFive = null;
    target.personLimitTen = null;

    // Detaching listeners stops views that may outlive the binding from calling back into the
    // dialog.
    personLimitOneView.setOnClickListener(null);
    personLimitOneView = null;
    personLimitThreeView.setOnClickListener(null);
    personLimitThreeView = null;
    personLimitFiveView.setOnClickListener(null);
    personLimitFiveView = null;
    personLimitTenView.setOnClickListener(null);
    personLimitTenView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
