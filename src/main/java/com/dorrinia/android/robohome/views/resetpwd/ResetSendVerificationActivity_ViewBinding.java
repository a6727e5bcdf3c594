/*
 * Finds the activity's views by resource ID and stores them in its fields. Three of them get
 * butterknife's debouncing listener, which drops quick repeat clicks and forwards a click to the
 * matching activity handler. The constructor keeps each clickable view so unbind can later remove
 * its listener and null every reference, and unbind works only once.
 */
package com.dorrinia.android.robohome.views.resetpwd;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class ResetSendVerificationActivity_ViewBinding implements Unbinder {
  private ResetSendVerificationActivity target;

  /**
   * Kept only so unbind can remove the listener from the same view it was set on.
   */
  private View titleBackView;

  private View sendButtonView;

  private View sendLinearView;

  public ResetSendVerificationActivity_ViewBinding(final ResetSendVerificationActivity target,
      View source) {
    this.target = target;

    View view;
    target.common_title_name = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'common_title_name'", TextView.class);
    // The lookup description names both the field and the handler, so a missing view reports which
    // binding failed.
    view = Utils.findRequiredView(source, R.id.common_title_back, "field 'common_title_back' and method 'backOnClick'");
    target.common_title_back = Utils.castView(view, R.id.common_title_back, "field 'common_title_back'", ImageView.class);
    titleBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.reset_verifybtn, "field 'buttonSend' and method 'resetSendVertification'");
    target.buttonSend = Utils.castView(view, R.id.reset_verifybtn, "field 'buttonSend'", Button.class);
    sendButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetSendVertification();
      }
    });
    // The account field has no click handler, so it is only looked up and cast.
    target.inputAccount = Utils.findRequiredViewAsType(source, R.id.reset_account, "field 'inputAccount'", EditText.class);
    view = Utils.findRequiredView(source, R.id.send_vertifation_linear, "field 'send_vertifation_linear' and method 'sendVertificationLinearOnClick'");
    target.send_vertifation_linear = Utils.castView(view, R.id.send_vertifation_linear, "field 'send_vertifation_linear'", RelativeLayout.class);
    sendLinearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendVertificationLinearOnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ResetSendVerificationActivity target = this.target;
    // A second call finds target null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.common_title_name = null;
    target.common_title_back = null;
    target.buttonSend = null;
    target.inputAccount = null;
    target.send_vertifation_linear = null;

    // The anonymous listeners capture the activity, so removing them lets the views stop
    // referencing it.
    titleBackView.setOnClickListener(null);
    titleBackView = null;
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
    sendLinearView.setOnClickListener(null);
    sendLinearView = null;
  }
}
