/*
 * Shows and edits the signed-in user's account settings: nickname, avatar, gender, birthday, area
 * unit and the message-notification switch, plus links to other account screens.
 * refreshUserInfoView copies profile values from the AccountSession singleton into the views. It
 * runs at creation and again whenever fetchUserInfo (on every resume) or updateUser succeeds. Each
 * edit builds a UserMoshi with just one field set and passes it to updateUser, which sends it
 * through MenuViewModel and maps failures to dialogs. For avatars, ImageSourcePicker's result goes
 * from onActivityResult to ClipActivity, and MyReceiver later uploads the bitmap found in
 * BitmapCache when a local "clip_bitmap" broadcast arrives. All Rx subscriptions share one
 * CompositeSubscription, which onDestroy unsubscribes.
 */
package com.dorrinia.android.robohome.views.menu;

import android.Manifest;
import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.http.ApiException;
import app.subscriptions.CompositeSubscription;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;
import com.dorrinia.android.robohome.cache.BitmapCache;
import com.dorrinia.android.robohome.event.EmptyEventMarker;
import com.dorrinia.android.robohome.manager.ContextHelper;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.ui.picker.PickerType;
import com.dorrinia.android.robohome.ui.picker.TimePicker;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.AppUpdater;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.DialogHelper;
import com.dorrinia.android.robohome.util.DialogQueue;
import com.dorrinia.android.robohome.util.ImageSourcePicker;
import com.dorrinia.android.robohome.util.PreferenceHelper;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.devices.set.PersonalizedMapActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.views.register.UserTermActivity;
import com.dorrinia.android.robohome.views.resetpwd.ResetSendVerificationActivity;
import com.dorrinia.android.robohome.widgets.clipavatar.ClipImageLayout;
import com.dorrinia.android.robohome.widgets.dialog.AreaUnitSelectionDialog;
import com.dorrinia.android.robohome.widgets.dialog.ImageSelectionDialog;
import com.dorrinia.android.robohome.widgets.switchbutton.SwitchButton;
import com.dorrinia.android.robohome.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.base.AbstractDateTime;

import retrofit2.HttpException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * Implements the listener interfaces of ImageSelectionDialog, AppUpdater and
 * AreaUnitSelectionDialog, so those objects call back into this activity through the overrides
 * below.
 */
public class MenuActivity extends BaseActivity
        implements ImageSelectionDialog.ImageSourceListener, AppUpdater.InstallListener,
        AreaUnitSelectionDialog.AreaUnitListener {

	/**
	 * Views bound by ButterKnife.bind in onCreate; they are null until then, so no method touching
	 * them may run earlier.
	 */
	@BindView(R.id.mswitch_slipbutton) SwitchButton mSwitchSlipbutton;
	@BindView(R.id.header_names) TextView header_name;
	@BindView(R.id.header_phonenumbers) TextView header_phonenumber;
	@BindView(R.id.header_avatars) CircleImageView header_avatar;
	@BindView(R.id.unit) TextView unitDesc;
	@BindView(R.id.header_birthdays) RelativeLayout header_birthday;
	@BindView(R.id.header_goups) ImageView header_godown;
	@BindView(R.id.currentDate) TextView currentDate;
	@BindView(R.id.calendar_linear) LinearLayout calendar_linear;
	@BindView(R.id.header_female) RadioButton header_female;
	@BindView(R.id.header_male) RadioButton header_male;
	@BindView(R.id.header_unknown) RadioButton header_unknown;
	@BindView(R.id.header_rgs) RadioGroup header_rg;
	@BindView(R.id.header_backs) ImageView header_back;
	@BindView(R.id.header_personals) RelativeLayout header_personal;
	@BindView(R.id.header_resetpwds) RelativeLayout header_resetpwd;
	@BindView(R.id.header_helps) RelativeLayout header_help;
	@BindView(R.id.header_abouts) RelativeLayout header_about;
	@BindView(R.id.header_logout_btns) Button header_logout_btn;
	@BindView(R.id.checkupdate_relative) RelativeLayout checkupdate_relative;
	@BindView(R.id.checkupdate_relative_line) View checkupdate_relative_line;
	@BindView(R.id.userTermRelative) RelativeLayout userTermRelative;
	@BindView(R.id.switchRelative) RelativeLayout switch_relative;
	@BindView(R.id.userTermView) View userTermView;
	@BindView(R.id.device_account) RelativeLayout deviceAccount;
	@BindView(R.id.contactRelative) RelativeLayout contactRelative;
	@BindView(R.id.unitRelative) RelativeLayout unitRelative;
	@BindView(R.id.uploadavatar_btn) TextView uploadavatar_tv;

	/**
	 * Created lazily by whichever of avatarOnclick, uploadAvatarOnClick or onActivityResult runs
	 * first, and released in onDestroy; the album, camera and cancel callbacks expect it to exist
	 * already.
	 */
	private ImageSourcePicker avatarPicker;

	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Registered in onCreate for the "clip_bitmap" action and unregistered in onDestroy, so
	 * broadcasts are received for the whole life of the activity, also while it is stopped.
	 */
	private MyReceiver clipReceiver;
	private MenuViewModel viewModel;
	/**
	 * Date picker built by handleNoNetwork in onCreate; birthdayOnclick adds it to calendar_linear
	 * when opening and removes it when closing, reading the chosen date on close.
	 */
	private TimePicker calendarView;
	/**
	 * Holds every Rx subscription started here, so onDestroy can cancel them together.
	 */
	private final CompositeSubscription subscriptions = new CompositeSubscription();
	/**
	 * Last date built by birthdayOnclick, in yyyy-MM-dd form.
	 */
	private String selectedBirthday = null;
	/**
	 * True while the birthday picker is shown; flipped on each click of the birthday row.
	 */
	private boolean calendarOpened = false;
	/**
	 * Created anew on each manual update check; kept while the activity is stopped and set to null
	 * in onDestroy.
	 */
	private AppUpdater packageInstallHelper;

	/**
	 * Built on the first unit-row click and reused afterwards.
	 */
	AreaUnitSelectionDialog unitDialog;

	@OnClick(R.id.unitRelative)
	public void onUnitClicked() {

		// A second click while the sheet is open does nothing; an existing closed dialog is shown
		// again without being rebuilt.
		if (unitDialog != null) {
			if (unitDialog.isShowing()) {
				return;
			}
		} else {
			unitDialog = new AreaUnitSelectionDialog(this);
			unitDialog.setListener(this);
			// Styles the dialog as a bottom sheet: anchored to the bottom, full width, content
			// height, no decor padding.
			Window window = unitDialog.getWindow();
			if (window != null) {
				window.setGravity(Gravity.BOTTOM);
				window.setWindowAnimations(R.style.loadHistoryFunctionWindowAnim); // 添加动画
				View view = window.getDecorView();
				view.setPadding(0, 0, 0, 0);
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(lp);
				window.setBackgroundDrawableResource(R.color.tram);
			}
		}
		unitDialog.show();
	}

	@Override
	public void onFeetSelected() {
		// Updates the label and the stored unit together, so the screen and AppHelper.getAreaUnit
		// agree on the next onCreate.
		unitDesc.setText(getResources().getString(R.string.account_area_feet));
		AppHelper.setAreaUnit(this, AppHelper.AreaUnit.SquareFeet);
		unitDialog.dismiss();
	}

	@Override
	public void onMeterSelected() {
		unitDesc.setText(getResources().getString(R.string.account_area_meter));
		AppHelper.setAreaUnit(this, AppHelper.AreaUnit.SquareMeter);
		unitDialog.dismiss();
	}

	@Override
	public void onCancelSelected() {
		// Closes the image-source dialog held by avatarPicker, which must already have been
		// created.
		avatarPicker.dismissDialog();
	}

	/**
	 * Turns a cropped avatar into an upload: it ignores actions other than "clip_bitmap", reads
	 * the bitmap from the BitmapCache singleton, encodes it and sends it as the user's icon.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("clip_bitmap")) {

				Bitmap bitmap = BitmapCache.getInstance().getBitmap();
				// With no cached bitmap the broadcast is dropped and nothing is sent.
				if (bitmap != null) {
					UserMoshi user;
					try {
						user = new UserMoshi();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						// PNG is lossless, so the quality argument 100 has no effect; NO_WRAP
						// makes Base64 produce one string with no line breaks for the icon field.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						user.icon = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
					} catch (Exception e) {
						// Any failure while encoding ends the handling without an update or a
						// message.
						return;
					}
					// The flag must be set before updateUser so that its success branch knows the
					// change came from cropping and sets the activity result.
					updatingFromClip = true;
					updateUser(user);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		// Views must be bound before anything below touches them.
		ButterKnife.bind(this);

		// viewModel has to exist before refreshUserInfoView, loadAvatar and handleNoNetwork, all
		// of which call into it.
		viewModel = ViewModelProviders.of(this).get(MenuViewModel.class);
		viewModel.setContext(this);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		clipReceiver = new MyReceiver();
		IntentFilter receiverFilter = new IntentFilter("clip_bitmap");
		localBroadcastManager.registerReceiver(clipReceiver, receiverFilter);
		header_avatar.getRootView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Only the two known units change the label; any other value leaves the text from the
		// layout.
		AppHelper.AreaUnit unit = AppHelper.getAreaUnit();
		if (unit == AppHelper.AreaUnit.SquareFeet) {
			unitDesc.setText(
					getResources().getString(R.string.account_area_feet)
			);
		} else if (unit == AppHelper.AreaUnit.SquareMeter) {
			unitDesc.setText(
					getResources().getString(R.string.account_area_meter)
			);
		}

		// Store and partner editions hide the user-terms row and its divider.
		if (BrandConfig.getInstance().isStoreEdition() || BrandConfig.getInstance().isPartnerEdition()) {
			userTermRelative.setVisibility(View.GONE);                // 用户条款专用
			userTermView.setVisibility(View.GONE);                    // 用户条款专用
		}

		// refreshUserInfoView fills the header before the gender listener below is attached, so
		// setting the initial check from the session does not send a gender update.
		refreshUserInfoView();
		loadAvatar();
		// Builds calendarView, which birthdayOnclick needs later.
		handleNoNetwork();

		// Each choice recolors all three buttons to the theme color, highlights the chosen one in
		// white and sends its code through updateGender; this also fires when a later
		// refreshUserInfoView changes the check.
		header_rg.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {
			switch (group.getCheckedRadioButtonId()) {
				case R.id.header_male:
					resetGenderColors();
					header_male.setTextColor(Color.WHITE);
					updateGender("MALE");
					break;
				case R.id.header_female:
					resetGenderColors();
					header_female.setTextColor(Color.WHITE);
					updateGender("FEMALE");
					break;
				case R.id.header_unknown:
					resetGenderColors();
					header_unknown.setTextColor(Color.WHITE);
					updateGender("UNKNOWN");
					break;
			}
		});

		// The notification preference defaults to true when nothing is stored. The switch is set
		// to it before its listener is attached, so restoring the state writes no preference and
		// calls no ContextHelper method.
		mSwitchSlipbutton.setChecked(PreferenceHelper.getBoolean(this, "isOpenMessageNotification", true));
		if (PreferenceHelper.getBoolean(this, "isOpenMessageNotification", true)) {
			// If the switch still disagrees with the stored value, a click brings it in line; this
			// too happens before the listener exists.
			if (!mSwitchSlipbutton.isChecked()) {
				mSwitchSlipbutton.performClick();
			}
		} else {
			if (mSwitchSlipbutton.isChecked()) {
				mSwitchSlipbutton.performClick();
			}
		}

		// From here on, every change stores the new state and calls ContextHelper.onResume when
		// turned on or onPause when turned off.
		mSwitchSlipbutton.setOnCheckedChangeListener((view, isChecked) -> {
			if (mSwitchSlipbutton.isChecked()) {
				PreferenceHelper.putBoolean(MenuActivity.this,
						"isOpenMessageNotification",
						true);

				ContextHelper.getInstance().onResume(this);

			} else {
				PreferenceHelper.putBoolean(MenuActivity.this,
						"isOpenMessageNotification",
						false);
				ContextHelper.getInstance().onPause(this);
			}
		});

		// When BrandConfig reports the feature enabled, the manual update-check row and its
		// divider are hidden.
		if (BrandConfig.getInstance().isFeatureEnabled()) {
			checkupdate_relative.setVisibility(View.GONE);
			checkupdate_relative_line.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker may not exist yet in this instance, so it is created before it is asked to
		// handle the result.
		if (avatarPicker == null) {
			avatarPicker = new ImageSourcePicker(this);
		}
		// A true return means the picker accepted an image, which goes to ClipActivity with a
		// rectangular crop shape; this method starts no upload itself, and uploads start from
		// MyReceiver.
		if (avatarPicker.onActivityResult(this, requestCode, resultCode, data)) {
			Intent intent = new Intent(this, ClipActivity.class);
			intent.putExtra(PersonalizedMapActivity.CLIP_TYPE_KEY, ClipImageLayout.ClipShape.RECTANGLE.toString());
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {

		// If the device center screen is already open, finishing this one returns to it; otherwise
		// it is started first so leaving the menu still lands there.
		if (BaseActivity.isCenterDeviceOpen()) {
			finish();
		} else {
			startActivity(new Intent(this, CenterDeviceActivity.class));
			finish();
		}
	}

	@OnClick(R.id.header_backs)
	public void backOnclick() {
		// Same rule as onBackPressed.
		if (BaseActivity.isCenterDeviceOpen()) {
			finish();
		} else {
			startActivity(new Intent(this, CenterDeviceActivity.class));
			finish();
		}
	}

	@OnClick(R.id.header_abouts)
	public void aboutOnclick() {
		startActivity(new Intent(this, AboutActivity.class));
	}

	@OnClick(R.id.header_avatars)
	public void avatarOnclick() {
		// The avatar and the upload button both open the same source dialog.
		if (avatarPicker == null) {
			avatarPicker = new ImageSourcePicker(this);
		}
		avatarPicker.showDialog(this);
	}

	@OnClick(R.id.header_birthdays)
	public void birthdayOnclick() {
		// XOR with true flips the flag, so the row works as an open/close toggle.
		calendarOpened ^= true;
		if (calendarOpened) {
			calendar_linear.setVisibility(View.VISIBLE);
			// The picker view is attached only while open; removeAllViews below detaches it, so
			// the next open can add it again without it already having a parent.
			calendar_linear.addView(calendarView);
			header_godown.setImageResource(R.mipmap.arrow_goup_icon);
		} else {
			header_godown.setImageResource(R.mipmap.arrow_godown_icon);
			calendar_linear.setVisibility(View.GONE);
			calendar_linear.removeAllViews();
			// Closing the picker is what commits the date.
			String year = String.valueOf(calendarView.getYear());

			int monthValue = calendarView.getMonth();
			// Pads month and day to two digits, e.g. month 3 becomes "03" and day 12 stays "12",
			// giving the yyyy-MM-dd form.
			String month = (monthValue <= 9) ? ("0" + monthValue) : ("" + monthValue);

			int dayValue = calendarView.getDay();
			String day = (dayValue <= 9) ? ("0" + dayValue) : ("" + dayValue);

			selectedBirthday = year + "-" + month + "-" + day;
			// parseDate turns the text back into a Date so it can be compared in milliseconds with
			// the present time.
			final Date birthDate = viewModel.parseDate(selectedBirthday);
			final long time = birthDate.getTime();
			final Date curDate = new Date();
			final long currentTime = curDate.getTime();
			// A date later than now shows an error and sends nothing; selectedBirthday still keeps
			// the rejected value.
			if (time > currentTime) {
				showErrorDialog(R.string.invalidate_date);
				return;
			}
			// An unchanged birthday is not sent again.
			if (AccountSession.getInstance().getBirthday().equals(selectedBirthday)) {
				return;
			}
			UserMoshi user = new UserMoshi();
			user.birthday = selectedBirthday;
			updateUser(user);
		}
	}

	@OnClick(R.id.checkupdate_relative)
	public void checkupdateOnclick() {
		AnalyticsHelper.onEvent(this, "user_click_check_update");
		// Stores true for shouldShowUpdateDialog before the updater is built, then replaces any
		// previous updater; that updater reports back through onInstallConfirmed.
		PreferenceHelper.putBoolean(this, "shouldShowUpdateDialog", true);
		packageInstallHelper = new AppUpdater(this, this);
	}

	@OnClick(R.id.header_names)
	public void headerNameOnClick() {
		showChangeNicknameDialog();
	}

	private void showReloginDialog() {
		// On confirm it calls ContextHelper.onPause, logs out, opens the login screen and finishes
		// this one, so Back does not return here.
		showUnauthorizedDialog((DialogInterface dialog, int which) -> {
			dialog.dismiss();
			ContextHelper.getInstance().onPause(MenuActivity.this);
			logout();
			startActivity(new Intent(MenuActivity.this, LoginActivity.class));
			finish();
		});
	}

	private void showInvalidNicknameToast() {
		showErrorDialog(R.string.message_invalid_nickname);
	}

	/**
	 * Sends only the gender field, as one of the codes MALE, FEMALE or UNKNOWN passed by the radio
	 * listener.
	 */
	private void updateGender(String gender) {
		UserMoshi user = new UserMoshi();
		user.gender = gender;
		updateUser(user);
	}

	/**
	 * Refresh nickname
	 */
	private void showChangeNicknameDialog() {

		// Inflated with no parent because the view is handed to the dialog later via setView.
		View view = getLayoutInflater().inflate(R.layout.dialog_change_user_name, null);

		final EditText nameInput = (EditText) view.findViewById(R.id.input_name);

		// A null nickname is shown as empty text, and the cursor is placed at its end.
		String nickname = (AccountSession.getInstance().getNickname() == null) ? "" :
				AccountSession.getInstance().getNickname();
		nameInput.setText(nickname);
		nameInput.setSelection(nickname.length());

		DialogQueue.DialogHolder dialogHolder = new DialogQueue.DialogHolder(this, "");
		dialogHolder.getBuilder().setTitle(R.string.title_change_user_nickname)
				.setPositiveButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, int which) {
								dialog.dismiss();
								String inputNickname = nameInput.getText().toString();
								// Text that is blank after trimming gives the empty-nickname
								// error, and text longer than 20 characters gives the
								// invalid-nickname error. Anything else is sent exactly as typed,
								// surrounding spaces included.
								if (inputNickname.trim().equals("") || inputNickname == null) {
									showErrorDialog(R.string.nick_empty);
								} else if (inputNickname.length() > 20 || inputNickname.length() <= 0) {
									showInvalidNicknameToast();
								} else {
									UserMoshi user = new UserMoshi();
									user.nickName = inputNickname;
									updateUser(user);
								}
							}
						})
				.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// The dialog must be created before setView and the listeners can be attached to it.
		dialogHolder.createDialog();
		dialogHolder.getDialog().setView(view);
		// The keyboard is shown when the dialog appears and hidden on any dismiss, including
		// cancel.
		dialogHolder.getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				AppHelper.showKeyboard(MenuActivity.this, nameInput);
			}
		});

		dialogHolder.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				AppHelper.hideKeyboard(MenuActivity.this, nameInput);
			}
		});

		// Handed to DialogQueue instead of being shown directly.
		DialogQueue.enqueueDialog(this, dialogHolder);
	}


	/**
	 * jump to reset password view
	 */
	private void startResetPassword() {
		startActivity(new Intent(this, ResetSendVerificationActivity.class));
	}

	@OnClick(R.id.header_resetpwds)
	public void resetPwdOnclick() {
		startResetPassword();
	}

	// jump to userterm interface
	@OnClick(R.id.header_personals)
	public void personalOnclick() {
		Intent intent = new Intent(this, UserTermActivity.class);
		// Value 11 selects this row's page in UserTermActivity; protocolOnclick uses 10 for the
		// other.
		intent.putExtra("user_term_activity_type", 11);
		startActivity(intent);
	}

	@OnClick(R.id.header_logout_btns)
	public void logoutOnclick() {
		AnalyticsHelper.onEvent(this, "user_click_logout");
		logoutFromServer();
	}

	@OnClick(R.id.uploadavatar_btn)
	public void uploadAvatarOnClick() {
		if (avatarPicker == null) {
			avatarPicker = new ImageSourcePicker(this);
		}
		avatarPicker.showDialog(this);
	}

	@OnClick(R.id.header_helps)
	public void helpOnclick() {
		Intent intent = new Intent(this, HelpActivity.class);
		// HelpActivity receives the key USER_HELP with the same string as its value.
		intent.putExtra("USER_HELP", "USER_HELP");
		startActivity(intent);
	}

	/**
	 * Refresh user info interface
	 */
	private void refreshUserInfoView() {

		// update username
		String nickname = AccountSession.getInstance().getNickname();

		// Falls back to the phone when the value is null or empty.
		if (nickname == null) {
			header_name.setText(AccountSession.getInstance().getPhone());
		} else if (nickname.equals("")) {
			header_name.setText(AccountSession.getInstance().getPhone());
		} else {
			header_name.setText(nickname);
		}
		// The session icon bytes are decoded as an image; empty or undecodable bytes leave the
		// current avatar as it is.
		byte[] iconBytes = AccountSession.getInstance().getIcon();
		if (iconBytes != null && iconBytes.length > 0) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
			if (bitmap != null) {
				header_avatar.setImageBitmap(bitmap);
			}
		}

		// The bound-account line is left unchanged when no user id is cached.
		String userId = viewModel.getCachedUserId();
		if (!TextUtils.isEmpty(userId)) {

			// Phone ids keep the first three characters and the characters at indexes 7 to 10,
			// with four asterisks between, so an 11-character number shows its first three and
			// last four; substring(7, 11) needs at least 11 characters.
			if (AppHelper.isPhoneNumber(userId)) {
				String desc = getResources().getString(R.string.has_binded_account) + userId.substring(0,
						3) +
						"****"
						+ userId.substring(7, 11);
				header_phonenumber.setText(desc);
			} else { // 邮箱账号
				// Other ids keep their first three characters, then four asterisks, then
				// everything from the @ onward.
				int index = userId.indexOf("@");
				String desc = getResources().getString(R.string.has_binded_account) + userId.substring(0,
						3)
						+ "****" + userId.substring(index, userId.length());
				header_phonenumber.setText(desc);
			}
		}

		String sex = AccountSession.getInstance().getGender();
		// Gender accepts both the codes and the matching localized labels; null, empty and UNKNOWN
		// all select the unknown button, and any unrecognized value leaves the radio group as it
		// was.
		if (sex == null || sex.isEmpty() || sex.equals("UNKNOWN") || sex.equals("保密")) {
			resetGenderColors();
			header_unknown.setTextColor(getResources().getColor(R.color.white));
			header_unknown.setChecked(true);
		} else if (sex.equals("MALE") || sex.equals("男")) {
			resetGenderColors();
			header_male.setTextColor(getResources().getColor(R.color.white));
			header_male.setChecked(true);
		} else if (sex.equals("FEMALE") || sex.equals("女")) {
			resetGenderColors();
			header_female.setTextColor(getResources().getColor(R.color.white));
			header_female.setChecked(true);
		}

		// The birthday is parsed with yyyy-MM-dd and printed back in the same format.
		final AbstractDateTime dateTime =
				viewModel.parseDateTime(AccountSession.getInstance().getBirthday(), "yyyy-MM-dd");
		currentDate.setText(dateTime.toString("yyyy-MM-dd"));
	}

	/**
	 * Load account icon
	 */
	private void loadAvatar() {
		Point outSize = new Point();
		WindowManager wm = getWindowManager();
		wm.getDefaultDisplay().getSize(outSize);

		int width = outSize.x;

		//Convert dip to px
		float density = Resources.getSystem().getDisplayMetrics().density;
		// The avatar edge is the screen width minus 63 dp; e.g. 1080 px wide at density 3.0 gives
		// 1080 - 189 = 891 px, and the bitmap is scaled to an 891 by 891 square.
		int im_head_size = width - (int) (density * 63.0F);

		// Results are delivered on the main thread, so the view can be set directly.
		subscriptions.add(viewModel.loadAvatar().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<WeakReference<Bitmap>>() {
			@Override
			public void onError(Throwable e) {
				Timber.d("load avatar failed");
			}

			@Override
			public void onCompleted() {

			}

			@Override
			public void onNext(WeakReference<Bitmap> bitmapWeakReference) {
				Timber.d("load avatar success");
				// A missing or already-cleared weak reference falls back to the brand's default
				// profile icon.
				Bitmap avatar = bitmapWeakReference == null ? null : bitmapWeakReference.get();
				if (avatar == null) {
					header_avatar.setImageResource(BrandConfig.getInstance().getProfileIcon());
					return;
				}
				header_avatar.setImageBitmap(Bitmap.createScaledBitmap(avatar, im_head_size, im_head_size, false));
			}
		}));
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions,
	                                       final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 11 is the storage request made in onInstallConfirmed. Every other code
		// belongs to avatarPicker, and a false return from it means the camera permission was
		// refused.
		if (requestCode == 11) {
			// A grant resumes the current updater's download; a denial only shows a toast.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (packageInstallHelper != null) {
					packageInstallHelper.resumeDownload();
				}
			} else {
				showToastRes(R.string.setting_open_storage_permission);
			}
		} else if (avatarPicker != null && !avatarPicker.onRequestPermissionsResult(this, requestCode, permissions,
				grantResults)) {
			showToastRes(R.string.setting_open_camera_permission);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// User data is fetched from the server each time the screen returns to the foreground.
		fetchUserInfo();
	}

	private void fetchUserInfo() {
		String accountId = AccountSession.getInstance().getUserId();
		// Without a signed-in user id, a sticky EmptyEventMarker is posted on EventBus and no
		// request is made.
		if (accountId == null) {
			EventBus.getDefault().postSticky(new EmptyEventMarker());
			return;
		}
		subscriptions.add(viewModel.fetchUser(accountId).observeOn(AndroidSchedulers.mainThread()).subscribe(
				new Subscriber<UserMoshi>() {
					@Override
					public void onError(Throwable e) {
						Timber.d("get user failed");
						// A timeout gives the timeout dialog, and HTTP errors with API error code
						// 401 or 50006 ask for a new login. HTTP status 500, 501 or 502 reports
						// lost server contact, while 404 shows the forbidden dialog, which logs
						// out on confirm. Every other error shows the generic network error.
						if (e instanceof SocketTimeoutException) {
							showConnectTimeoutDialog();
							return;
						} else if (e instanceof HttpException) {
							ApiException apiException = ApiException.fromHttpException((HttpException) e);
							if (apiException != null && (apiException.getErrorCode() == 401 || apiException.getErrorCode() == 50006)) {
								showReloginDialog();
								return;
							} else if (apiException != null && (apiException.getHttpCode() == 500 || apiException.getHttpCode() ==
									501 || apiException.getHttpCode() == 502)) {
								showErrorDialog(R.string.disconnect_with_server_tip);
								return;
							} else if (apiException != null && apiException.getHttpCode() == 404) {
								showForbiddenDialog((dialog, which) -> {
									dialog.dismiss();
									logout();
								});
								return;
							}
						}
						showErrorDialog(R.string.toast_network_error);
					}

					@Override
					public void onCompleted() {

					}

					@Override
					public void onNext(UserMoshi userMoshi) {
						Timber.d("get user success");
						// Redraws from AccountSession rather than from the returned object.
						refreshUserInfoView();
					}
				}));
	}

	/**
	 * Reset gender colors
	 */
	public void resetGenderColors() {
		// Theme color for all three; callers then paint the chosen one white.
		header_male.setTextColor(getResources().getColor(R.color.app_theme_color));
		header_female.setTextColor(getResources().getColor(R.color.app_theme_color));
		header_unknown.setTextColor(getResources().getColor(R.color.app_theme_color));
	}

	@Override
	public void onAlbumSelected() {
		// Album and camera choices both continue inside avatarPicker.
		avatarPicker.pickFromAlbum(this);
	}

	@Override
	public void onCameraSelected() {
		avatarPicker.takePhoto(this);
	}

	private void updateUser(final UserMoshi user) {
		// Checks run before any dialog appears: offline shows the no-internet dialog, and a
		// missing user id posts a sticky EmptyEventMarker; in both cases nothing is sent.
		if (!AppHelper.isNetworkConnected(this)) {
			showNoInternetDialog();
			return;
		}
		String accountId = AccountSession.getInstance().getUserId();
		if (accountId == null) {
			EventBus.getDefault().postSticky(new EmptyEventMarker());
			return;
		}

		// This non-cancelable spinner blocks the screen until the request ends; onNext and onError
		// both dismiss it.
		final ProgressDialog progressDialog = new ProgressDialog(MenuActivity.this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.tip_loading));
		progressDialog.show();

		subscriptions.add(viewModel.updateUser(accountId, user).observeOn(AndroidSchedulers.mainThread()).subscribe(
				new Subscriber<UserMoshi>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						Timber.d("update user failed");
						progressDialog.dismiss();
						// Same mapping as fetchUserInfo, except that 404 is not singled out and
						// falls through to the generic network error.
						if (e instanceof SocketTimeoutException) {
							showConnectTimeoutDialog();
							return;
						} else if (e instanceof HttpException) {
							ApiException apiException = ApiException.fromHttpException((HttpException) e);
							if (apiException != null && (apiException.getErrorCode() == 401 || apiException.getErrorCode() == 50006)) {
								showReloginDialog();
								return;
							} else if (apiException != null && (apiException.getHttpCode() == 502 || apiException.getHttpCode() ==
									501 || apiException.getHttpCode() == 500)) {
								showErrorDialog(R.string.disconnect_with_server_tip);
								return;
							}

						}
						showErrorDialog(R.string.toast_network_error);
					}

					@Override
					public void onNext(UserMoshi user) {
						Timber.d("update user success");
						progressDialog.dismiss();
						refreshUserInfoView();
						// Only an avatar upload started by MyReceiver records a result,
						// RESULT_CANCELED carrying update_user set to true; the flag is cleared
						// after any success.
						if (updatingFromClip) {
							final Intent intent = new Intent();
							intent.putExtra("update_user", true);
							setResult(RESULT_CANCELED, intent);
						}
						updatingFromClip = false;
					}
				}));
	}

	/**
	 * Set by MyReceiver just before updateUser and read in its success branch.
	 */
	private boolean updatingFromClip = false;

	// Create the birthday picker view
	public void handleNoNetwork() {
		// Year-month-day picker that birthdayOnclick attaches and reads.
		calendarView = viewModel.createDatePickerDialog(PickerType.TYPE_YMD);
	}

	// Toggle message notifications
	@OnClick(R.id.switchRelative)
	public void onViewClicked() {
		// Clicking the whole row flips the switch, which runs its change listener and saves the
		// preference.
		mSwitchSlipbutton.toggle();
	}

	// Delete account
	@OnClick(R.id.device_account)
	public void onDeleteAccountClicked() {
		startActivity(new Intent(this, DeleteAccountActivity.class));
	}

	// Contact us
	@OnClick(R.id.contactRelative)
	public void onContactClicked() {
		startActivity(new Intent(this, ContactCustomerActivity.class));
	}

	// Set Language
	@OnClick(R.id.settings_language)
	public void onSetLanguageClicked() {
		startActivity(new Intent(this, SetLanguageActivity.class));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregister a broadcast receiver
		localBroadcastManager.unregisterReceiver(clipReceiver);
		// Cancels every outstanding request, so none of their callbacks run against the destroyed
		// views.
		if (subscriptions != null && !subscriptions.isUnsubscribed()) {
			subscriptions.unsubscribe();
		}
		if (avatarPicker != null) {
			avatarPicker.release();
		}
		packageInstallHelper = null;
		// Recycles the shared cached bitmap; after this point nothing here may use BitmapCache's
		// bitmap.
		BitmapCache.getInstance().recycle();
	}

	// Protocol of use
	@OnClick(R.id.protocol_relative)
	public void protocolOnclick() {
		Intent intent = new Intent(this, UserTermActivity.class);
		intent.putExtra("user_term_activity_type", 10);
		startActivity(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Install-status intents with this action go to the updater created by checkupdateOnclick;
		// other intents are ignored.
		if ("com.dorrinia.slamware.client.package_installed_action".equals(intent.getAction())) {
			packageInstallHelper.onInstallStatus(intent);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The updater is kept while the activity is stopped, so install-status intents can still
		// reach it. It is dropped in onDestroy, and a fresh one is created on the next manual check.
	}

	@Override
	public void onInstallConfirmed() {
		// Storage permission is needed before the download can resume. When the system advises it,
		// the explanation is shown first and the request goes out only on confirmation. Code 11
		// must match onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
				PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				DialogHelper.showMessageDialogWithListeners(this,
						R.string.message_permission_explanation_storage, (dialog, which) -> {
							// Request permission after users see the reason message
							ActivityCompat.requestPermissions(MenuActivity.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									11);
						}, (dialog, which) -> {
							// Declining the explanation shows how to enable storage access, and no
							// request is made.
							showToastRes(R.string.setting_open_storage_permission);
						});
			} else {
				// Request permission
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						11);
			}
		} else {
			// Permission already held, so the download resumes at once.
			if (packageInstallHelper != null) {
				packageInstallHelper.resumeDownload();
			}
		}
	}

	@Override
	public void onCancelClicked() {
		// Closes the unit dialog without changing the stored unit.
		unitDialog.dismiss();
	}
}
