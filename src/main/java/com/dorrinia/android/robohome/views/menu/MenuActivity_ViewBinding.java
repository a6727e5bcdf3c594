/*
 * Connects MenuActivity's layout to its fields and click handlers, and unbind later undoes it.
 * Each id is looked up in source: some only fill a field, some fill a field and get a click
 * listener, and set_language_relative only gets a listener. The 17 clickable views are also kept
 * in this object's own fields, so unbind can still detach their listeners after nulling the
 * activity's fields. After unbind, target is null, and any further call throws.
 */
package com.dorrinia.android.robohome.views.menu;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.widgets.switchbutton.SwitchButton;
import com.dorrinia.android.robohome.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
* <p>
* 菜单控件构建类
* <p>
*/
public class MenuActivity_ViewBinding implements Unbinder {
    /**
     * Null once unbind has run; that null is the already-cleared check.
     */
    private MenuActivity target;

    /**
     * One field per view that received a click listener, used only by unbind. Adding a new click
     * binding needs a field here and a matching detach in unbind.
     */
    private View headerBackView;
    private View headerAvatarView;
    private View headerNameView;
    private View resetpwdRelativeView;
    private View helpRelativeView;
    private View aboutRelativeView;
    private View personalRelativeView;
    private View headerLogoutBtnView;
    private View headerGodownView;
    private View uploadavatarTvView;
    private View checkupdateRelativeView;
    private View switchRelativeView;
    private View protocolRelativeView;
    private View unitRelativeView;
    private View deleteAccountRelativeView;
    private View contactRelativeView;
    private View setLanguageRelativeView;

    /**
     * A missing id or a view of the wrong type throws during construction. The message names the
     * activity field and handler from the description string, so the layout must contain every id
     * listed below.
     */
    public MenuActivity_ViewBinding(final MenuActivity target, View source) {
        this.target = target;

        View view;
        // The back arrow fills header_back and forwards clicks to backOnclick.
        view = Utils.findRequiredView(source, R.id.header_back, "field 'header_back' and method 'backOnclick'");
        target.header_back = Utils.castView(view, R.id.header_back, "field 'header_back'", ImageView.class);
        headerBackView = view;
        // The debouncing listener drops rapid repeat clicks, so a double tap reaches the handler
        // once; every listener below works the same way.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.backOnclick();
            }
        });
        // The avatar is cast to the circle image view from the de.hdodenhof library, so the layout
        // must declare that exact class at this id.
        view = Utils.findRequiredView(source, R.id.header_avatar, "field 'header_avatar' and method 'avatarOnclick'");
        target.header_avatar = Utils.castView(view, R.id.header_avatar, "field 'header_avatar'", CircleImageView.class);
        headerAvatarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.avatarOnclick();
            }
        });
        // The name text is both a field and a click target that calls headerNameOnClick.
        view = Utils.findRequiredView(source, R.id.header_name, "field 'header_name' and method 'headerNameOnClick'");
        target.header_name = Utils.castView(view, R.id.header_name, "field 'header_name'", TextView.class);
        headerNameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.headerNameOnClick();
            }
        });
        // These five views only fill fields and get no listener, so they need no entry among this
        // object's own View fields.
        target.header_birthday = Utils.findRequiredViewAsType(source, R.id.header_birthday, "field 'header_birthday'", RelativeLayout.class);
        target.header_rg = Utils.findRequiredViewAsType(source, R.id.header_rg, "field 'header_rg'", RadioGroup.class);
        target.header_male = Utils.findRequiredViewAsType(source, R.id.header_male, "field 'header_male'", RadioButton.class);
        target.header_unknown = Utils.findRequiredViewAsType(source, R.id.header_unknown, "field 'header_unknown'", RadioButton.class);
        target.header_female = Utils.findRequiredViewAsType(source, R.id.header_female, "field 'header_female'", RadioButton.class);
        // The id resetpwd_relative fills the field header_resetpwd, so the id and the field name
        // differ here.
        view = Utils.findRequiredView(source, R.id.resetpwd_relative, "field 'header_resetpwd' and method 'resetPwdOnclick'");
        target.header_resetpwd = Utils.castView(view, R.id.resetpwd_relative, "field 'header_resetpwd'", RelativeLayout.class);
        resetpwdRelativeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.resetPwdOnclick();
            }
        });
        // The id header_show_date fills the field currentDate.
        target.currentDate = Utils.findRequiredViewAsType(source, R.id.header_show_date, "field 'currentDate'", TextView.class);
        // The id help_relative fills header_help, and its clicks go to helpOnclick.
        view = Utils.findRequiredView(source, R.id.help_relative, "field 'header_help' and method 'helpOnclick'");
        target.header_help = Utils.castView(view, R.id.help_relative, "field 'header_help'", RelativeLayout.class);
        helpRelativeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.helpOnclick();
            }
        });
        // The id about_relative fills header_about and routes clicks to aboutOnclick.
        view = Utils.findRequiredView(source, R.id.about_relative, "field 'header_about' and method 'aboutOnclick'");
        target.header_about = Utils.castView(view, R.id.about_relative, "field 'header_about'", RelativeLayout.class);
        aboutRelativeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.aboutOnclick();
            }
        });
        // The id personal_relative fills header_personal, and clicks go to personalOnclick.
        view = Utils.findRequiredView(source, R.id.personal_relative, "field 'header_personal' and method 'personalOnclick'");
        target.header_personal = Utils.castView(view, R.id.personal_relative, "field 'header_personal'", RelativeLayout.class);
        personalRelativeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.personalOnclick();
            }
        });
        // The logout button must be a Button in the layout, or castView throws.
        view = Utils.findRequiredView(source, R.id.header_logout_btn, "field 'header_logout_btn' and method 'logoutOnclick'");
        target.header_logout_btn = Utils.castView(view, R.id.header_logout_btn, "field 'header_logout_btn'", Button.class);
        headerLogoutBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.logoutOnclick();
            }
        });
        // The phone number text is filled as a field only, with no listener.
        target.header_phonenumber = Utils.findRequiredViewAsType(source, R.id.header_phonenumber, "field 'header_phonenumber'", TextView.class);
        // The id header_godown is an ImageView, but its clicks go to birthdayOnclick.
        view = Utils.findRequiredView(source, R.id.header_godown, "field 'header_godown' and method 'birthdayOnclick'");
        target.header_godown = Utils.castView(view, R.id.header_godown, "field 'header_godown'", ImageView.class);
        headerGodownView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.birthdayOnclick();
            }
        });
        // The switch is cast to the app's own SwitchButton class, and this binding attaches no
        // listener to it.
        target.mSwitchSlipbutton = Utils.findRequiredViewAsType(source, R.id.switch_slipbutton, "field 'mSwitchSlipbutton'", SwitchButton.class);
        target.calendar_linear = Utils.findRequiredViewAsType(source, R.id.calendar_linear, "field 'calendar_linear'", LinearLayout.class);
        // A text view at uploadavatar_tv acts as the upload button and calls uploadAvatarOnClick.
        view = Utils.findRequiredView(source, R.id.uploadavatar_tv, "field 'uploadavatar_tv' and method 'uploadAvatarOnClick'");
        target.uploadavatar_tv = Utils.castView(view, R.id.uploadavatar_tv, "field 'uploadavatar_tv'", TextView.class);
        uploadavatarTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.uploadAvatarOnClick();
            }
        });
        // The id checkupdate_relative fills the field of the same name and calls
        // checkupdateOnclick.
        view = Utils.findRequiredView(source, R.id.checkupdate_relative, "field 'checkupdate_relative' and method 'checkupdateOnclick'");
        target.checkupdate_relative = Utils.castView(view, R.id.checkupdate_relative, "field 'checkupdate_relative'", RelativeLayout.class);
        checkupdateRelativeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.checkupdateOnclick();
            }
        });
        // The line is bound as a plain View with no cast, so any view type at this id is accepted.
        target.checkupdate_relative_line = Utils.findRequiredView(source, R.id.checkupdate_relative_line, "field 'checkupdate_relative_line'");
        // The id switch_relative sends clicks to the generically named onViewClicked, not to a
        // handler named after the switch.
        view = Utils.findRequiredView(source, R.id.switch_relative, "field 'switch_relative' and method 'onViewClicked'");
        target.switch_relative = Utils.castView(view, R.id.switch_relative, "field 'switch_relative'", RelativeLayout.class);
        switchRelativeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
        // The id protocol_relative fills the field userTermRelative, and clicks go to
        // protocolOnclick.
        view = Utils.findRequiredView(source, R.id.protocol_relative, "field 'userTermRelative' and method 'protocolOnclick'");
        target.userTermRelative = Utils.castView(view, R.id.protocol_relative, "field 'userTermRelative'", RelativeLayout.class);
        protocolRelativeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.protocolOnclick();
            }
        });
        // Like checkupdate_relative_line, this is bound as a plain View without a type check.
        target.userTermView = Utils.findRequiredView(source, R.id.user_term_view, "field 'userTermView'");
        // The id unit_relative fills unitRelative, and clicks go to onUnitClicked; unitDesc, bound
        // next, is the text beside it.
        view = Utils.findRequiredView(source, R.id.unit_relative, "field 'unitRelative' and method 'onUnitClicked'");
        target.unitRelative = Utils.castView(view, R.id.unit_relative, "field 'unitRelative'", RelativeLayout.class);
        unitRelativeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onUnitClicked();
            }
        });
        target.unitDesc = Utils.findRequiredViewAsType(source, R.id.text_unit_desc, "field 'unitDesc'", TextView.class);
        // The id relative_delete_account fills the field deviceAccount, and clicks go to
        // onDeleteAccountClicked.
        view = Utils.findRequiredView(source, R.id.relative_delete_account, "field 'deviceAccount' and method 'onDeleteAccountClicked'");
        target.deviceAccount = Utils.castView(view, R.id.relative_delete_account, "field 'deviceAccount'", RelativeLayout.class);
        deleteAccountRelativeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDeleteAccountClicked();
            }
        });
        // The id contact_relative fills contactRelative, and clicks go to onContactClicked.
        view = Utils.findRequiredView(source, R.id.contact_relative, "field 'contactRelative' and method 'onContactClicked'");
        target.contactRelative = Utils.castView(view, R.id.contact_relative, "field 'contactRelative'", RelativeLayout.class);
        contactRelativeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onContactClicked();
            }
        });
        // Only a listener is bound here, with no activity field. That is why unbind nulls no field
        // for it but still detaches setLanguageRelativeView.
        view = Utils.findRequiredView(source, R.id.set_language_relative, "method 'onSetLanguageClicked'");
        setLanguageRelativeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSetLanguageClicked();
            }
        });
    }

    /**
     * Clears the activity's fields first and then detaches every listener. After this, target is
     * null and the views hold no references back to the activity.
     */
    @Override
    public void unbind() {
        MenuActivity target = this.target;
        // A second unbind throws here, before the listener views below, already null by then, are
        // touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls each field the constructor filled, 28 in all; set_language_relative has none.
        target.header_back = null;
        target.header_avatar = null;
        target.header_name = null;
        target.header_birthday = null;
        target.header_rg = null;
        target.header_male = null;
        target.header_unknown = null;
        target.header_female = null;
        target.header_resetpwd = null;
        target.currentDate = null;
        target.header_help = null;
        target.header_about = null;
        target.header_personal = null;
        target.header_logout_btn = null;
        target.header_phonenumber = null;
        target.header_godown = null;
        target.mSwitchSlipbutton = null;
        target.calendar_linear = null;
        target.uploadavatar_tv = null;
        target.checkupdate_relative = null;
        target.checkupdate_relative_line = null;
        target.switch_relative = null;
        target.userTermRelative = null;
        target.userTermView = null;
        target.unitRelative = null;
        target.unitDesc = null;
        target.deviceAccount = null;
        target.contactRelative = null;

        // Each clickable view is detached through this object's own reference, because the
        // activity's fields were nulled above. This includes set_language_relative, which never
        // had an activity field.
        headerBackView.setOnClickListener(null);
        headerBackView = null;
        headerAvatarView.setOnClickListener(null);
        headerAvatarView = null;
        headerNameView.setOnClickListener(null);
        headerNameView = null;
        resetpwdRelativeView.setOnClickListener(null);
        resetpwdRelativeView = null;
        helpRelativeView.setOnClickListener(null);
        helpRelativeView = null;
        aboutRelativeView.setOnClickListener(null);
        aboutRelativeView = null;
        personalRelativeView.setOnClickListener(null);
        personalRelativeView = null;
        headerLogoutBtnView.setOnClickListener(null);
        headerLogoutBtnView = null;
        headerGodownView.setOnClickListener(null);
        headerGodownView = null;
        uploadavatarTvView.setOnClickListener(null);
        uploadavatarTvView = null;
        checkupdateRelativeView.setOnClickListener(null);
        checkupdateRelativeView = null;
        switchRelativeView.setOnClickListener(null);
        switchRelativeView = null;
        protocolRelativeView.setOnClickListener(null);
        protocolRelativeView = null;
        unitRelativeView.setOnClickListener(null);
        unitRelativeView = null;
        deleteAccountRelativeView.setOnClickListener(null);
        deleteAccountRelativeView = null;
        contactRelativeView.setOnClickListener(null);
        contactRelativeView = null;
        // The last detach matches the last listener set in the constructor; each new click binding
        // needs its own detach line here.
        setLanguageRelativeView.setOnClickListener(null);
        setLanguageRelativeView = null;
    }
}
