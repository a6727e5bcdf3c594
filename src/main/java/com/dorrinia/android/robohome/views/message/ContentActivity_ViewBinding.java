/*
 * Connects ContentActivity's annotated view fields and click handlers to the views of its inflated
 * layout. The constructor looks up every view by id in source, assigns it to the matching field,
 * and gives the back and delete views debouncing listeners that call backOnClick and
 * onMessageDeleteClicked. unbind later nulls those fields and removes the listeners. It can run
 * only once.
 */
package com.dorrinia.android.robohome.views.message;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class ContentActivity_ViewBinding implements Unbinder {
  /**
   * target is set to null by unbind, which is how a second unbind is detected.
   */
  private ContentActivity target;

  /**
   * These two views are kept only so that unbind can remove their click listeners.
   */
  private View backView;
  private View deleteView;

  public ContentActivity_ViewBinding(final ContentActivity target, View source) {
    this.target = target;

    // A required lookup fails with an exception naming the field and method if the id is missing
    // from the layout.
    View view = Utils.findRequiredView(source, R.id.common_title_back, "field 'common_title_back' and method 'backOnClick'");
    target.common_title_back = Utils.castView(view, R.id.common_title_back, "field 'common_title_back'", ImageView.class);
    backView = view;
    // The debouncing listener drops repeated clicks in quick succession, so one tap can't finish
    // the screen or open the delete dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backOnClick();
      }
    });
    target.common_title_name = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'common_title_name'", TextView.class);
    target.content_webview = Utils.findRequiredViewAsType(source, R.id.content_webview, "field 'content_webview'", WebView.class);
    target.text_linear = Utils.findRequiredViewAsType(source, R.id.text_linear, "field 'text_linear'", RelativeLayout.class);
    target.title_name = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'title_name'", TextView.class);
    target.content_time = Utils.findRequiredViewAsType(source, R.id.content_time, "field 'content_time'", TextView.class);
    target.content_text = Utils.findRequiredViewAsType(source, R.id.content_text, "field 'content_text'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.content_webview_progressbar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.message_detail_delete, "field 'messageDelete' and method 'onMessageDeleteClicked'");
    target.messageDelete = Utils.castView(view, R.id.message_detail_delete, "field 'messageDelete'", TextView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMessageDeleteClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ContentActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.common_title_back = null;
    target.common_title_name = null;
    target.content_webview = null;
    target.text_linear = null;
    target.title_name = null;
    target.content_time = null;
    target.content_text = null;
    target.progressBar = null;
    target.messageDelete = null;

    // Removing the listeners drops their reference to target, so the views no longer keep the
    // activity alive.
    backView.setOnClickListener(null);
    backView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
