/*
 * Connects HelpActivity's layout views to its fields and routes two clicks: the title back arrow
 * to backOnclick and the not-found button to reloadOnClick. unbind reverses all of it, and a
 * second unbind throws instead of passing silently.
 */
package com.dorrinia.android.robohome.views.menu;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

/**
* <p>
* HelpActivity的绑定类
* <p>
*/
public class HelpActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind. unbind uses it as its already-cleared check.
     */
    private HelpActivity target;

    /**
     * The two clickable views are also kept here, since unbind nulls the activity's fields before
     * it detaches the listeners.
     */
    private View commonTitleBackView;
    private View helpNotfoundBtnView;

    /**
     * Every lookup is required: findRequiredView throws if the id is absent from source, and the
     * description string names the field and method in that message. The cast helpers also throw
     * when a view has the wrong type.
     */
    public HelpActivity_ViewBinding(final HelpActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.common_title_back, "field 'common_title_back' and method 'backOnclick'");
        target.common_title_back = Utils.castView(view, R.id.common_title_back, "field 'common_title_back'", ImageView.class);
        commonTitleBackView = view;
        // The debouncing listener drops rapid repeat clicks, so one double tap does not send two
        // back requests to the page.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.backOnclick();
            }
        });
        target.common_title_name = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'common_title_name'", TextView.class);
        target.menuhelp_webview = Utils.findRequiredViewAsType(source, R.id.menuhelp_webview, "field 'menuhelp_webview'", WebView.class);
        target.webview_progressbar = Utils.findRequiredViewAsType(source, R.id.webview_progressbar, "field 'webview_progressbar'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.help_notfound_btn, "field 'help_notfound_btn' and method 'reloadOnClick'");
        target.help_notfound_btn = Utils.castView(view, R.id.help_notfound_btn, "field 'help_notfound_btn'", Button.class);
        helpNotfoundBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.reloadOnClick();
            }
        });
        target.help_notfound_relative = Utils.findRequiredViewAsType(source, R.id.help_notfound_relative, "field 'help_notfound_relative'", RelativeLayout.class);
        target.toobar_title = Utils.findRequiredViewAsType(source, R.id.toobar_title, "field 'toobar_title'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        HelpActivity target = this.target;
        // Checked before anything is cleared, so a second call fails at once instead of hitting
        // the null listener views below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.common_title_back = null;
        target.common_title_name = null;
        target.menuhelp_webview = null;
        target.webview_progressbar = null;
        target.help_notfound_btn = null;
        target.help_notfound_relative = null;
        target.toobar_title = null;

        // Detaching the listeners drops the anonymous classes that still point at the activity.
        commonTitleBackView.setOnClickListener(null);
        commonTitleBackView = null;
        helpNotfoundBtnView.setOnClickListener(null);
        helpNotfoundBtnView = null;
    }
}
