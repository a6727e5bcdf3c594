/*
 * Shows the detail of one message and lets the user delete it. onCreate fills either the
 * device-message fields or the broadcast fields from the Intent, never both. handleNoNetwork then
 * renders the content as plain text, inline HTML or a loaded web page, depending on the type
 * string. The delete button asks for confirmation, shows a blocking spinner and sends a delete
 * request with a single id through CloudClient. On success the shared MessageManager list is
 * reloaded and the screen closes; on failure an error dialog or a re-login dialog is shown.
 */
package com.dorrinia.android.robohome.views.message;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cloud.CloudClient;

import app.net.http.ApiException;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.cloudservice.moshi.message.BroadcastDeleteMoshi;
import com.dorrinia.android.cloudservice.moshi.message.DeviceDeleteMoshi;
import com.dorrinia.android.robohome.BaseApplication;
import com.dorrinia.android.robohome.message.MessageManager;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.R;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import retrofit2.HttpException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class ContentActivity extends BaseActivity {

    @BindView(R.id.common_title_back)
    ImageView common_title_back;

    @BindView(R.id.common_title_name)
    TextView common_title_name;

    @BindView(R.id.content_webview)
    WebView content_webview;

    @BindView(R.id.text_linear)
    RelativeLayout text_linear;

    @BindView(R.id.title_name)
    TextView title_name;

    @BindView(R.id.content_time)
    TextView content_time;

    @BindView(R.id.content_text)
    TextView content_text;

    @BindView(R.id.content_webview_progressbar)
    ProgressBar progressBar;

    @BindView(R.id.message_detail_delete)
    TextView messageDelete;

    /**
     * These broadcast fields are set only when the Intent carries "type" and no "message_type";
     * otherwise they stay null, and the null test on broadcastType is what picks the broadcast
     * branch when rendering and deleting.
     */
    String broadcastType = null;
    String broadcastData = null;
    String broadcastTitle = null;
    String broadcastTime = null;
    /**
     * The id is boxed so that it stays null when unset; a missing extra read in onCreate becomes 0
     * instead.
     */
    Long broadcastMessageId = null;

    /**
     * These device-message fields are set whenever the Intent has "message_type", which takes
     * precedence over "type".
     */
    String messageType = null;
    String messageContent = null;
    String deviceTitle = null;
    String deviceTime = null;
    Long messageId = null;

    /**
     * The Handler is created as the activity is built on the main thread, so the delayed runnable
     * that hides the progress bar runs on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Despite its name, the argument is HTML markup rendered straight into the WebView, with
     * about:blank as base URL and no history URL; no WebView settings are changed on this path.
     */
    private void loadHtmlContent(String url) {
        content_webview.loadDataWithBaseURL("about:blank",url,  "text/html",
                "utf-8", null);
    }

    /**
     * Settings are applied before loadUrl: JavaScript on, wide viewport with overview mode so
     * pages fit the screen width, and file URLs blocked from reaching other origins or files.
     */
    private void loadWebPage(String url) {
        content_webview.getSettings().setJavaScriptEnabled(true);
        content_webview.getSettings().setDefaultTextEncodingName("GBK");
        content_webview.getSettings().setLoadWithOverviewMode(true);
        content_webview.getSettings().setUseWideViewPort(true);
        content_webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        content_webview.getSettings().setAllowFileAccessFromFileURLs(false);
        content_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        content_webview.loadUrl(url);
        // Returning true after loading the link in the same view keeps every navigation inside
        // this screen instead of handing it to another app.
        content_webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);// 使用当前WebView处理跳转
                return true;//true表示此事件在此处被处理，不需要再广播
            }
        });
        // The bar follows the page's load percentage from 0 to 100.
        content_webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // At 100 the bar is hidden after 200 ms, so the full bar is visible briefly before
                // it disappears.
                if (newProgress == 100) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 200);
                }
            }
        });
    }

    @OnClick(R.id.common_title_back)
    public void backOnClick() {
        finish();
    }

    /**
     * The input must match "yyyy-MM-dd HH:mm:ssZ", a numeric offset directly after the seconds;
     * seconds and offset are dropped and dashes become dots in the output, which is rendered in
     * the default time zone. Unlike formatBroadcastTime, a parse failure here is not caught and
     * propagates to the caller.
     */
    public String formatDeviceTime(String messageTime) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ssZ");
        DateTime dt = formatter.parseDateTime(messageTime);

        // 转换为需要的字符串格式
        String formattedDate = dt.toString("yyyy.MM.dd HH:mm");

        return formattedDate;
    }

    /**
     * Accepts the ISO forms Joda's dateTimeParser knows, with or without a time part or offset;
     * any parse error is logged and null is returned, never thrown.
     */
    public DateTime parseIsoTime(String timeText) {
        DateTime dateTime = null;

        try {
            DateTimeFormatter iso = ISODateTimeFormat.dateTimeParser();
            dateTime = iso.parseDateTime(timeText);
        } catch (Exception e) {
            Timber.e(e);
        }

        return dateTime;
    }

    public String formatBroadcastTime(String messageTime) {
        DateTime dateTime = parseIsoTime(messageTime);
        // A null from parseIsoTime, whether from bad or null input, becomes an empty time label
        // instead of an exception.
        if (dateTime == null) {
            return "";
        }

        // Formatting with dashes and then replacing them gives the same "yyyy.MM.dd HH:mm" shape
        // that formatDeviceTime produces.
        String formattedDate = dateTime.toString("yyyy-MM-dd HH:mm").replaceAll("-", ".");
        return formattedDate;
    }

    /**
     * This is the only rendering path, called once from onCreate. The broadcast type is tested
     * first, but because onCreate fills only one set of fields, at most one switch runs. Each
     * branch hides whichever of the WebView or the text panel it doesn't use.
     */
    public void handleNoNetwork() {
        // The delete button is made visible before rendering, whatever the type turns out to be.
        messageDelete.setVisibility(View.VISIBLE);
        if(broadcastType != null) {
            switch (broadcastType) {
                // Broadcast plain text uses the key "txt", while device messages use "text"; the
                // two sets of strings differ.
                case "txt":
                    content_webview.setVisibility(View.GONE);
                    title_name.setText(broadcastTitle);
                    if (broadcastTime != null) {
                        // A missing time gives an empty label instead of a parse call on null.
                        content_time.setText(formatBroadcastTime(broadcastTime));
                    } else {
                        content_time.setText("");
                    }
                    content_text.setText(broadcastData);
                    break;
                case "html":
                    text_linear.setVisibility(View.GONE);
                    // The "data" extra holds markup here, but a URL in the "link" case below.
                    loadHtmlContent(broadcastData);
                    break;
                case "link":
                    text_linear.setVisibility(View.GONE);
                    loadWebPage(broadcastData);
                    break;
                // An unknown type changes nothing, so both the WebView and the text panel stay
                // visible and empty.
                default:
                    break;
            }
        } else if (messageType != null) {
            // The switch on a String would throw on null, which is why messageType is tested
            // first.
            switch (messageType) {
                case "text":
                    content_webview.setVisibility(View.GONE);
                    title_name.setText(deviceTitle);
                    if (deviceTime != null) {
                        content_time.setText(formatDeviceTime(deviceTime));
                    } else {
                        content_time.setText("");
                    }
                    content_text.setText(messageContent);
                    break;
                case "html":
                    text_linear.setVisibility(View.GONE);
                    loadHtmlContent(messageContent);
                    break;
                case "link":
                    text_linear.setVisibility(View.GONE);
                    loadWebPage(messageContent);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        // Binding must happen after setContentView so the annotated fields exist before
        // handleNoNetwork touches them.
        ButterKnife.bind(this);

        // With neither "message_type" nor "type" in the Intent, every field stays null, the title
        // stays unset, and only the delete button is shown, doing nothing when pressed.
        if(getIntent() != null) {
            if(getIntent().hasExtra("message_type")) {
                messageType = getIntent().getStringExtra("message_type");
                messageContent = getIntent().getStringExtra("message");
                deviceTitle = getIntent().getStringExtra("device_title");
                deviceTime = getIntent().getStringExtra("device_time");
                // A missing id extra gives 0, which would then be sent as the id to delete.
                messageId = getIntent().getLongExtra("message_id", 0);
                common_title_name.setText(getResources().getString(R.string.device_message));
            } else if(getIntent().hasExtra("type")) {
                broadcastType = getIntent().getStringExtra("type");
                broadcastData = getIntent().getStringExtra("data");
                broadcastMessageId = getIntent().getLongExtra("broadcast_message_id", 0);
                broadcastTitle = getIntent().getStringExtra("broadcast_title");
                broadcastTime = getIntent().getStringExtra("broadcast_time");
                common_title_name.setText(getResources().getString(R.string.message_notification));
            }
        }

        handleNoNetwork();
    }

    @OnClick(R.id.message_detail_delete)
    public void onMessageDeleteClicked() {
        // Device messages win over broadcasts, matching the precedence in onCreate; when neither
        // is set, the click does nothing.
        if(messageType != null) {
            new AlertDialog.Builder(ContentActivity.this)
                    .setMessage(R.string.message_detail_delete_tip)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            DeviceDeleteMoshi deviceDeleteMoshi = new DeviceDeleteMoshi();
                            ArrayList<Long> ids = new ArrayList<>();
                            ids.add(messageId);
                            deviceDeleteMoshi.setMessages(ids);
                            // The spinner can be closed neither by the back key nor by an outside
                            // touch, so the user waits until onNext or onError dismisses it.
                            final ProgressDialog dialog = new ProgressDialog(ContentActivity.this);
                            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setMessage(getString(R.string.devicemessage_processing));
                            dialog.show();
                            // The dialog is passed along so the request's callbacks can dismiss it
                            // on either outcome.
                            deleteDeviceMessage(deviceDeleteMoshi, dialog);
                        }
                    }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } else if (broadcastType != null) {
            new AlertDialog.Builder(ContentActivity.this)
                .setMessage(R.string.message_detail_delete_tip)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        BroadcastDeleteMoshi broadcastDeleteMoshi = new BroadcastDeleteMoshi();
                        ArrayList<Long> ids = new ArrayList<>();
                        ids.add(broadcastMessageId);
                        broadcastDeleteMoshi.setBroadcasts(ids);
                        final ProgressDialog dialog = new ProgressDialog(ContentActivity.this);
                        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setMessage(getString(R.string.devicemessage_processing));
                        dialog.show();
                        deleteBroadcastMessage(broadcastDeleteMoshi, dialog);
                    }
                }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
        }
    }

    /**
     * The confirm action finishes the other activities before starting LoginActivity and finishing
     * this one, so the login screen ends up alone on the back stack.
     */
    public void redirectToLogin() {
        showUnauthorizedDialog((dialog, which) -> {
            dialog.dismiss();
            finishOtherActivities();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        });
    }

    /**
     * The request result is moved to the main thread so the dialog, the MessageManager calls and
     * finish run on the UI thread. onNext and onError each dismiss the dialog first; onCompleted
     * does nothing, since all success work happens in onNext.
     */
    private void deleteBroadcastMessage(BroadcastDeleteMoshi broadcastDeleteMoshi, ProgressDialog dialog) {
        CloudClient.getInstance().deleteBroadcast(broadcastDeleteMoshi)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody response) {
                        dialog.dismiss();
                        // reload all messages
                        MessageManager.getInstance().loadMessages(0, 20, BrandConfig.getInstance().getDisplayName());
                        ContentActivity.this.finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        // Only the broadcast path clears the message selection on failure.
                        MessageManager.getInstance().selectAllMessages(false);
                        // Mapping: error code 401 or 50006 asks the user to log in again;
                        // otherwise HTTP 500, 501 or 502 shows the server tip, and anything else
                        // shows the network error. For example, a 502 with another error code
                        // shows the server tip, and a 404 shows the network error. Non-HTTP
                        // failures and HTTP errors that can't be converted also show the network
                        // error.
                        if (e instanceof HttpException) {
                            ApiException exception = ApiException.fromHttpException((HttpException) e);
                            if (exception != null) {
                                if(exception.getErrorCode() == 401 || exception.getErrorCode() == 50006) {
                                    redirectToLogin();
                                } else {
                                    if(exception != null && (exception.getHttpCode() == 500 || exception.getHttpCode() == 502 || exception.getHttpCode() == 501)) {
                                        showErrorDialog(R.string.disconnect_with_server_tip);
                                    } else {
                                        showErrorDialog(R.string.toast_network_error);
                                    }
                                }
                            } else {
                                showErrorDialog(R.string.toast_network_error);
                            }
                        } else {
                            showErrorDialog(R.string.toast_network_error);
                        }
                    }

                    // This is left empty because the single response is fully handled in onNext.
                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * This follows the same flow as deleteBroadcastMessage, with a device delete request and a
     * history reload keyed by the app's language code.
     */
    private void deleteDeviceMessage(DeviceDeleteMoshi deviceDeleteMoshi, ProgressDialog dialog) {
        CloudClient.getInstance().deleteDevice(deviceDeleteMoshi)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody response) {
                        Timber.i("delete success");
                        dialog.dismiss();
                        // reload all messages
                        String lang = AppHelper.getLanguageCode(BaseApplication.getAppContext());
                        MessageManager.getInstance().loadHistoryMessages(0, 20, lang);
                        ContentActivity.this.finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.i("delete failed");
                        dialog.dismiss();
                        // The error mapping is the same as on the broadcast path, but the message
                        // selection is not cleared.
                        if (e instanceof HttpException) {
                            ApiException exception = ApiException.fromHttpException((HttpException) e);
                            if (exception != null) {
                                if(exception.getErrorCode() == 401 || exception.getErrorCode() == 50006) {
                                    redirectToLogin();
                                } else {
                                    if(exception != null && (exception.getHttpCode() == 500 || exception.getHttpCode() == 502 || exception.getHttpCode() == 501)) {
                                        showErrorDialog(R.string.disconnect_with_server_tip);
                                    } else {
                                        showErrorDialog(R.string.toast_network_error);
                                    }
                                }
                            } else {
                                showErrorDialog(R.string.toast_network_error);
                            }
                        } else {
                            showErrorDialog(R.string.toast_network_error);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

}
