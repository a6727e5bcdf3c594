/*
 * Connects LaunchActivity's annotated fields and click handlers to its layout. The constructor
 * looks up each view by id in source, stores it in the matching field, and gives the ad image and
 * the skip text listeners that call onImageAdClicked and onTextSkipAdClicked. The two clickable
 * views are also kept here, so unbind can detach their listeners. unbind clears the target's view
 * fields and may run only once; a second call throws IllegalStateException.
 */
package com.dorrinia.android.robohome.views.launch;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.R;

public class LaunchActivity_ViewBinding implements Unbinder {

    private LaunchActivity target;

    private View textSkipAdView;
    private View imageAdView;

    public LaunchActivity_ViewBinding(LaunchActivity target, View source) {
        this.target = target;

        // Each lookup requires the view to exist with the given type. The quoted text names the
        // field in the error raised when it does not.
        target.launchFont = Utils.findRequiredViewAsType(source, R.id.launch_font, "field 'launchFont'", ImageView.class);
        target.launchCopyRight = Utils.findRequiredViewAsType(source, R.id.launch_copyright, "field " +
                "'launchCopyRight'", TextView.class);
        target.launchRelative = Utils.findRequiredViewAsType(source, R.id.launch_relative, "field " +
                "'launchRelative'", RelativeLayout.class);
        target.bangGoodLogo = Utils.findRequiredViewAsType(source, R.id.banggood_logo, "field " +
                "'bangGoodLogo'", ImageView.class);
        target.logoLinear = Utils.findRequiredViewAsType(source, R.id.logo_linear, "field 'logoLinear'",
                LinearLayout.class);
        // Clickable views are found first and cast separately, so the same View both fills the
        // field and receives the listener.
        View view = Utils.findRequiredView(source, R.id.image_ad, "field 'imageAd' and method 'onImageAdClicked'");
        target.imageAd = Utils.castView(view, R.id.image_ad,
                "field 'imageAd'", ImageView.class);
        imageAdView = view;
        // DebouncingOnClickListener drops clicks that arrive right after an accepted one, so one
        // quick double tap cannot fire the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onImageAdClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_skip_ad, "field 'textSkipAd' and method 'onTextSkipAdClicked'");
        target.textSkipAd = Utils.castView(view, R.id.text_skip_ad,
                "field 'textSkipAd'", TextView.class);
        textSkipAdView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onTextSkipAdClicked();
            }
        });
        target.linearOpove = Utils.findRequiredViewAsType(source, R.id.linear_opove, "field 'linearOpove'",
                LinearLayout.class);
        target.linearBebot = Utils.findRequiredViewAsType(source, R.id.linear_bebot, "field 'linearBebot'",
                LinearLayout.class);
    }

    @Override
    public void unbind() {
        LaunchActivity target = this.target;
        // target is nulled before the fields are, so this guard catches a repeated unbind.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.launchFont = null;
        target.launchCopyRight = null;
        target.launchRelative = null;
        target.bangGoodLogo = null;
        target.logoLinear = null;
        target.imageAd = null;
        target.textSkipAd = null;
        target.linearOpove = null;
        target.linearBebot = null;

        // Detaching the listeners stops the views from calling back into an activity whose fields
        // are already null.
        imageAdView.setOnClickListener(null);
        imageAdView = null;
        textSkipAdView.setOnClickListener(null);
        textSkipAdView = null;
    }
}
