/*
 * Second step of adding a device: the user confirms the Wi-Fi SSID and types its password, then
 * passes both to a WifiCredentialsListener. The constructor prefills the SSID and hides the 5G
 * note for devices that FeatureFlags marks as special. A single click handler serves the
 * password-visibility toggle, the SSID edit icon and the Next button. Next rejects an empty SSID
 * and asks for confirmation when the SSID contains a space before the listener is called.
 */
package com.dorrinia.android.robohome.views.addnewdevice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.util.DialogHelper;
import com.dorrinia.android.robohome.util.FeatureFlags;
import com.dorrinia.android.robohome.R;

public class SetWifiView extends BaseWifiView {

  @BindView(R.id.adddevice_pwdshow)
  ImageView mAdddevicePwdshow;
  @BindView(R.id.adddevice_wifipwd)
  EditText mAdddeviceWifipwd;
  @BindView(R.id.next)
  Button mNext;
  @BindView(R.id.adddevice_choosewifi)
  EditText mAdddeviceChoosewifi;
  @BindView(R.id.support_5g_desc)
  TextView support5GDesc;
  @BindView(R.id.chose_wifi_layout)
  RelativeLayout choseWifiLayout;
  /**
   * Starts true to match the plain-text transformation applied in the constructor.
   */
  private boolean passwordVisible = true;
  private Context context;
  private WifiCredentialsListener listener;

  /**
   * deviceType only decides whether the 5G description is hidden; ssid becomes the editable
   * starting value.
   */
  public SetWifiView(Context context, final String ssid, final WifiCredentialsListener listener, int deviceType) {
    super (context);
    this.context = context;
    this.listener = listener;
    LayoutInflater.from (this.context).inflate (R.layout.activity_find_device_two_steop, this);
    ButterKnife.bind (this);


    if (FeatureFlags.getInstance ().isSpecialDevice (deviceType)) {
      support5GDesc.setVisibility (View.GONE);
    }
    mAdddeviceWifipwd.setTransformationMethod (HideReturnsTransformationMethod.getInstance ());

    mAdddeviceChoosewifi.setText (ssid);

  }

  @SuppressLint("StringFormatInvalid")
  @OnClick({R.id.adddevice_pwdshow, R.id.edit_icon, R.id.next})
  public void onViewClicked(View view) {
    switch (view.getId ()) {
      case R.id.adddevice_pwdshow:
        // Each tap flips the flag, then applies the matching transformation and eye icon.
        this.passwordVisible = !this.passwordVisible;
        if (this.passwordVisible) {
          mAdddeviceWifipwd.setTransformationMethod (HideReturnsTransformationMethod.getInstance ());
          mAdddevicePwdshow.setBackground (getResources ().getDrawable (R.mipmap.pwd_see_highlight));
          // Puts the cursor back at the end of the text after the transformation change.
          mAdddeviceWifipwd.setSelection (mAdddeviceWifipwd.getText ().length ());
        } else {
          mAdddeviceWifipwd.setTransformationMethod (PasswordTransformationMethod.getInstance ());
          mAdddevicePwdshow.setBackground (getResources ().getDrawable (R.mipmap.pwd_see_normal));
          mAdddeviceWifipwd.setSelection (mAdddeviceWifipwd.getText ().length ());
        }
        break;
      case R.id.next: {
        // Only the SSID is required; an empty password is passed on as an empty string.
        if (TextUtils.isEmpty (mAdddeviceChoosewifi.getText ().toString ())) {
          showMessage (R.string.message_ssid_required);
        } else {
          final String ssid = mAdddeviceChoosewifi.getText ().toString ();
          final String password = mAdddeviceWifipwd.getText ().toString ();
          // Example: for an SSID such as "Home Net" the user must confirm it in a dialog first;
          // Cancel closes the dialog and stays on this view so the name can be edited.
          if (ssid.contains (" ")) {
            new AlertDialog.Builder (getContext ()).setMessage (String.format (getContext ().getString (R.string.bind_title_ssid_confirm), ssid)).setPositiveButton (R.string.button_ok, new DialogInterface.OnClickListener () {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // The credentials are passed exactly as typed, with no trimming.
                listener.onCredentialsSubmitted (ssid, password);
              }
            }).setNegativeButton (R.string.button_cancel, new DialogInterface.OnClickListener () {
              @Override
              public void onClick(DialogInterface dialog, int which) {

              }
            }).show ();
          } else {
            listener.onCredentialsSubmitted (ssid, password);
          }
        }
      }
      // This break belongs to the R.id.next case; the braced block above only scopes its locals.
      break;

      case R.id.edit_icon:
        // Moves the cursor to the end of the SSID, makes the field focusable and opens the soft
        // keyboard on it.
        mAdddeviceChoosewifi.setSelection (mAdddeviceChoosewifi.getText ().length ());
        mAdddeviceChoosewifi.setFocusable (true);
        mAdddeviceChoosewifi.setFocusableInTouchMode (true);
        mAdddeviceChoosewifi.requestFocus ();
        InputMethodManager inputManager = (InputMethodManager) getContext ().getSystemService (Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput (mAdddeviceChoosewifi, 0);
        break;
    }
  }

  /**
   * Requires the view to have been created with an Activity context, because of the cast.
   */
  private void showMessage(int messageId) {
    DialogHelper.showMessageDialog ((Activity) context, messageId);
  }

  /**
   * Nothing to free: this view starts no timers and registers with no event bus.
   */
  @Override
  public void release() {

  }

  /**
   * Gets the SSID and password when Next is accepted, directly or after the space confirmation.
   */
  public interface WifiCredentialsListener {
    void onCredentialsSubmitted(String ssid, String password);
  }
}
