/*
 * ButterKnife binding for SetLanguageActivity: the constructor looks up each view by id, throwing
 * if one is missing, assigns the title and list fields, and attaches debounced click listeners
 * that call onDoneClicked and onBackClicked. unbind reverses this and may run only once.
 */
package com.dorrinia.android.robohome.views.menu;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

/**
 * Binds the title, the list and the Done and back click handlers to the activity. unbind() undoes
 * all of this.
 */
public class SetLanguageActivity_ViewBinding implements Unbinder {
  private SetLanguageActivity target;

  private View viewDone;

  private View viewBack;

  public SetLanguageActivity_ViewBinding(final SetLanguageActivity target, View source) {
    // Kept so unbind can clear the activity's fields; setting it to null marks the bindings as
    // cleared.
    this.target = target;

    View view;
    target.titleName = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'titleName'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_set_language, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.text_done, "method 'onDoneClicked'");
    viewDone = view;
    // DebouncingOnClickListener ignores a click that follows another one within the same frame, so
    // a double tap applies the language once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.common_title_back, "method 'onBackClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SetLanguageActivity target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleName = null;
    target.recyclerView = null;

    // Removing the listeners drops the anonymous listeners' references to the activity.
    viewDone.setOnClickListener(null);
    viewDone = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
