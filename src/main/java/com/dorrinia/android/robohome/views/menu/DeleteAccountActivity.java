/*
 * Tapping the delete button opens a confirmation dialog, and OK passes the current user id from
 * AccountSession to deleteAccount. deleteAccount runs the cloud request and handles its outcome on
 * the main thread. A response body counts as success and leads to local cleanup and then
 * forceLogout, while a failure maps to one of several dialogs supplied by BaseActivity. After they
 * are dismissed, the relogin and forbidden paths also reset the activity stack, one to the login
 * screen and one back to CenterDeviceActivity.
 */
package com.dorrinia.android.robohome.views.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.cloud.CloudClient;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.data.model.ConfigRecord;
import com.dorrinia.android.robohome.database.RealmManager;
import com.dorrinia.android.robohome.manager.ContextHelper;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.R;

import timber.log.Timber;

import app.net.http.ApiException;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

/**
 * Deletes the signed-in account after confirmation, then clears local data, signs out (session,
 * MQTT, the other screens) and opens login.
 */
public class DeleteAccountActivity extends BaseActivity {

    /**
     * Log tag used for this screen's Timber messages.
     */
    public static final String TAG = DeleteAccountActivity.class.getName();

    @BindView(R.id.common_title_name)
    TextView titleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);
        ButterKnife.bind(this);

        titleName.setText(getResources().getString(R.string.activity_menu_delete_account));
    }

    @OnClick
    public void onBackClicked() {
        finish();
    }

    @OnClick
    public void onDeleteAccountClicked() {
        // Nothing is deleted until the user confirms; cancel only dismisses the dialog.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(R.string.activity_delete_account_dialog_message);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The user id is read when OK is pressed, not when the dialog was built.
                        deleteAccount(AccountSession.getInstance().getUserId());
                    }
                }
        );
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        builder.show();
    }

    private void deleteAccount(String userId){
        // An empty id stops here with an error dialog, and no request is made.
        if(userId.isEmpty()){
            showErrorDialog(R.string.tip_delete_miss_userid);
            return;
        }

        // Only onNext marks success. onCompleted does nothing, so a stream that completes without
        // a body leaves the screen unchanged.
        CloudClient.getInstance()
                .getUserAvatar(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.tag(TAG).i(e, e.getMessage());
                        // A timeout is checked first and gets its own dialog. Any exception that
                        // is neither a timeout nor an HttpException gets the generic network
                        // error.
                        if (e instanceof SocketTimeoutException) {
                            showConnectTimeoutDialog();
                        } else if (e instanceof HttpException) {
                            ApiException ex = ApiException.fromHttpException((HttpException) e);
                            // HTTP status ranges are tested before the error code. A 500 response
                            // carrying error code 401 therefore shows the server tip, not the
                            // relogin dialog. A status such as 509 falls through to the later
                            // checks and, without a 401 or 50006 code, ends at the network-error
                            // dialog; a null ApiException also ends there.
                            if (ex != null && (ex.getHttpCode() == 501
                                    || ex.getHttpCode() == 502
                                    || ex.getHttpCode() == 500)) {
                                showErrorDialog(R.string.disconnect_with_server_tip);
                            } else if (ex != null && (ex.getHttpCode() == 503
                                    || ex.getHttpCode() == 504
                                    || ex.getHttpCode() == 505
                                    || ex.getHttpCode() == 506
                                    || ex.getHttpCode() == 507
                                    || ex.getHttpCode() == 508
                                    || ex.getHttpCode() == 510
                                    || ex.getHttpCode() == 511)) {
                                // For 503 to 508, 510 and 511 the user is told the server is
                                // unavailable.
                                showErrorDialog(R.string.disconnect_with_server_tip);
                            } else if (ex != null && (ex.getErrorCode() == 401 || ex.getErrorCode() == 50006)) {
                                showReloginDialog();
                            } else if (ex != null && ex.getHttpCode() == 403) {
                                handleNoNetwork();
                            } else {
                                showErrorDialog(R.string.toast_network_error);
                            }
                        } else {
                            showErrorDialog(R.string.toast_network_error);
                        }
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        Timber.tag(TAG).i("delete account success");
                        // Cleanup runs first and catches its own database errors, so forceLogout
                        // is still reached when the database step fails.
                        deleteLocalUserData(userId);
                        forceLogout();
                    }
                });
    }

    private void deleteLocalUserData(String userId) {
        // Runs outside the try block, so its exceptions are not caught here.
        AccountSession.getInstance().saveAccountRetain();
        try {
            Realm realm = RealmManager.getInstance().getRealm(this);
            RealmQuery<ConfigRecord> query = realm.where(ConfigRecord.class);
            // Removes only the first ConfigRecord whose title equals the user id; if none is
            // found, nothing is written.
            query.equalTo("title", userId);
            ConfigRecord record = query.findFirst();
            if (record != null) {
                // Realm requires deletions to happen inside a write transaction.
                realm.beginTransaction();
                record.deleteFromRealm();
                realm.commitTransaction();
            }
            // Closes the Realm instance obtained above once the lookup and any deletion are done.
            realm.close();
        } catch (Exception e) {
            Timber.e(e, "Failed to delete user data from db");
        }
    }

    /**
     * Used for HTTP 403. It shows the forbidden tip and, when its button is pressed, calls
     * finishActivitiesUntil with CenterDeviceActivity.
     */
    private void handleNoNetwork() {
        showMessageDialog(R.string.forbidden_tip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishActivitiesUntil(CenterDeviceActivity.class);
            }
        });
    }

    private void showReloginDialog() {
        showUnauthorizedDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Used for error code 401 or 50006. After dismissal, the steps run in this order:
                // ContextHelper.onPause for this activity, finishOtherActivities, start
                // LoginActivity, then finish this activity last.
                ContextHelper.getInstance().onPause(DeleteAccountActivity.this);
                finishOtherActivities();
                startActivity(new Intent(DeleteAccountActivity.this, LoginActivity.class));
                finish();
            }
        });
    }
}
