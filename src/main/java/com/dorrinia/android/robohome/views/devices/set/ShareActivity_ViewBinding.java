/*
 * Connects a ShareActivity to its layout. The constructor stores eleven views in the activity's
 * fields and wires clicks on four of them (share_weibo, share_friend, share_wechat and
 * common_title_back) to the matching handlers. Those four views are also held here so that unbind
 * can remove their listeners after clearing the activity's fields. unbind may run only once.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class ShareActivity_ViewBinding implements Unbinder {
  private ShareActivity target;

  /**
   * Each of these four holds a click-bound view for unbind and is null afterwards.
   */
  private View shareWeiboView;

  private View shareFriendView;

  private View shareWechatView;

  private View titleBackView;

  public ShareActivity_ViewBinding(ShareActivity target, View source) {
    this.target = target;

    View view;
    // Found untyped, cast to ImageView into the field, then given a debounced listener; a missing
    // id or a non-ImageView throws IllegalStateException naming both the field and the method.
    view = Utils.findRequiredView(source, R.id.share_weibo, "field 'share_weibo' and method 'shareWeiboOnclick'");
    target.share_weibo = Utils.castView(view, R.id.share_weibo, "field 'share_weibo'", ImageView.class);
    shareWeiboView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareWeiboOnclick();
      }
    });
    // share_weibo_text has no handler and is only stored.
    target.share_weibo_text = Utils.findRequiredViewAsType(source, R.id.share_weibo_text, "field 'share_weibo_text'", TextView.class);
    view = Utils.findRequiredView(source, R.id.share_friend, "field 'share_friend' and method 'shareFriendOnclick'");
    target.share_friend = Utils.castView(view, R.id.share_friend, "field 'share_friend'", ImageView.class);
    shareFriendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareFriendOnclick();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_wechat, "field 'share_wechat' and method 'shareWechatOnclick'");
    target.share_wechat = Utils.castView(view, R.id.share_wechat, "field 'share_wechat'", ImageView.class);
    shareWechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareWechatOnclick();
      }
    });
    target.screenshot_iv = Utils.findRequiredViewAsType(source, R.id.screenshot_iv, "field 'screenshot_iv'", ImageView.class);
    // share_iv is cast to LinearLayout while screenshot_iv is an ImageView; the cast follows the
    // layout's view type, not the name.
    target.share_iv = Utils.findRequiredViewAsType(source, R.id.share_iv, "field 'share_iv'", LinearLayout.class);
    // Uses the same shared title ids as the SetActivity binding, with backOnclick as the handler.
    view = Utils.findRequiredView(source, R.id.common_title_back, "field 'common_title_back' and method 'backOnclick'");
    target.common_title_back = Utils.castView(view, R.id.common_title_back, "field 'common_title_back'", ImageView.class);
    titleBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backOnclick();
      }
    });
    target.common_title_name = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'common_title_name'", TextView.class);
    target.share_word = Utils.findRequiredViewAsType(source, R.id.share_word, "field 'share_word'", TextView.class);
    // shareWeChatLinear and shareFriendLinear are stored without listeners; clicks are wired only
    // on share_wechat and share_friend.
    target.shareWeChatLinear = Utils.findRequiredViewAsType(source, R.id.share_wechat_linear, "field 'shareWeChatLinear'", LinearLayout.class);
    target.shareFriendLinear = Utils.findRequiredViewAsType(source, R.id.share_friend_linear, "field 'shareFriendLinear'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ShareActivity target = this.target;
    // A second call throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.share_weibo = null;
    target.share_weibo_text = null;
    target.share_friend = null;
    target.share_wechat = null;
    target.screenshot_iv = null;
    target.share_iv = null;
    target.common_title_back = null;
    target.common_title_name = null;
    target.share_word = null;
    target.shareWeChatLinear = null;
    target.shareFriendLinear = null;

    // Each listener is detached through this class's own reference, which drops that listener's
    // hold on the activity.
    shareWeiboView.setOnClickListener(null);
    shareWeiboView = null;
    shareFriendView.setOnClickListener(null);
    shareFriendView = null;
    shareWechatView.setOnClickListener(null);
    shareWechatView = null;
    titleBackView.setOnClickListener(null);
    titleBackView = null;
  }
}
