/*
 * Shows an online help guide in a WebView, but only after an HTTP probe says the page can be
 * reached. onCreate picks helpUrl from the launching intent's extra, the brand and the locale,
 * then rebases it through ClientConfig. handleNoNetwork shows a blocking spinner and calls
 * requestPage. The OkHttp callback posts message 1 (network failure) or 2 (any response) to
 * handler. On the main thread, handler then shows either the retry panel or the configured,
 * loading WebView. Back presses, from the title arrow or the hardware key, ask the page's script
 * whether it is on its home view, and either step back inside the page or finish the activity.
 */
package com.dorrinia.android.robohome.views.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cloud.ClientConfig;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HelpActivity extends BaseActivity {

    @BindView(R.id.common_title_back)
    ImageView common_title_back;
    @BindView(R.id.common_title_name)
    TextView common_title_name;
    @BindView(R.id.menuhelp_webview)
    WebView menuhelp_webview;
    @BindView(R.id.webview_progressbar)
    ProgressBar webview_progressbar;
    @BindView(R.id.help_notfound_btn)
    Button help_notfound_btn;
    @BindView(R.id.help_notfound_relative)
    RelativeLayout help_notfound_relative;
    @BindView(R.id.toobar_title)
    RelativeLayout toobar_title;

    /**
     * Set once in onCreate, from whichever of the four recognised intent extras is found first.
     * The launching intent must carry one of them, because the replace call at the end of onCreate
     * dereferences this field.
     */
    private String helpUrl = null;
    /**
     * Same object as this; it is kept so the anonymous WebChromeClient, where this means the
     * client, can reach the activity's window.
     */
    private Activity activity;
    /**
     * Full-screen view handed over by the page, such as a video player. It is non-null exactly
     * while it is attached to the decor view, and onShowCustomView and onHideCustomView use it as
     * their guard.
     */
    private View customView;
    /**
     * WebView's callback for the current custom view. It is set and cleared together with
     * customView and must be invoked when that view is taken down.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * System UI flags captured just before going full screen, so onHideCustomView can put the bars
     * back as they were.
     */
    private int savedUiVisibility;
    /**
     * Created by handleNoNetwork before the probe starts, so it already exists when handler or the
     * progress callback dismisses it.
     */
    private ProgressDialog progressDialog;//进度条

    /**
     * Applies settings, installs the clients and then loads helpUrl. It runs from handler message
     * 2, so every successful probe or retry reinstalls the clients and reloads the page.
     */
    private void configureWebView() {
        // Overview mode together with a wide viewport lays out the page at its own width and zooms
        // out to fit the screen.
        menuhelp_webview.getSettings().setLoadWithOverviewMode(true);
        menuhelp_webview.getSettings().setUseWideViewPort(true);
        menuhelp_webview.getSettings().setAllowFileAccessFromFileURLs(false);
        menuhelp_webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // JavaScript is required by the evaluateJavascript calls in backOnclick and onKeyDown,
        // which call the page's isHome and toBack.
        menuhelp_webview.getSettings().setJavaScriptEnabled(true);
        // setMixedContentMode only exists from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            menuhelp_webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        menuhelp_webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        menuhelp_webview.setWebViewClient(new WebViewClient() {

            // Keeps link navigation inside this WebView by loading the URL itself and returning
            // true, so no outside app is asked to open it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });
        // For the Delta brand, any resource whose URL starts with the shop address stops the page
        // load. That URL is then handed to an ACTION_VIEW intent so another app opens it. This is
        // a plain prefix test, so both the bare address and any path under it match.
        menuhelp_webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView webView, String s) {
                if (BrandConfig.getInstance().isDelta()) {
                    String defaultUrl = "https://www.delta-shop.example";
                    if (s.startsWith(defaultUrl)) {
                        webView.stopLoading();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(s));
                        startActivity(intent);
                    }
                }
            }
        });
        // Handles load progress and full-screen custom views requested by the page.
        menuhelp_webview.setWebChromeClient(new android.webkit.WebChromeClient() {

            @Override
            public void onHideCustomView() {
                // A hide with nothing shown is ignored; without this guard, removeView and the
                // callback below would run on null.
                if (null == customView) {
                    return;
                }

                // An activity's decor view is a FrameLayout, so the custom view can be layered on
                // top of the whole window.
                FrameLayout decor = (FrameLayout) activity.getWindow()
                        .getDecorView();
                decor.removeView(customView);
                customView = null;

                activity.getWindow().getDecorView()
                        .setSystemUiVisibility(savedUiVisibility);

                // Tells WebView the custom view is gone so it can return to inline playback.
                // Clearing the field lets the next onShowCustomView start fresh.
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;

                // Restores the title bar that onShowCustomView made invisible.
                toobar_title.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                webview_progressbar.setProgress(newProgress);
                // Every progress update posts its own 500 ms task that hides the bar and dismisses
                // the spinner. The first update therefore clears them half a second later, at
                // whatever percentage it reported; later tasks repeat the same calls.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        webview_progressbar.setVisibility(View.GONE);
                        progressDialog.dismiss();
                    }
                }, 500);
            }

            @Override
            public void onShowCustomView(View view,
                                         CustomViewCallback callback) {

                // if a view already exists then immediately terminate the new one
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                customView = view;

                // Captured before the flags are changed below, so onHideCustomView has the
                // pre-fullscreen state to restore.
                savedUiVisibility = activity
                        .getWindow().getDecorView()
                        .getSystemUiVisibility();
                customViewCallback = callback;

                FrameLayout decor = (FrameLayout) activity
                        .getWindow().getDecorView();
                // MATCH_PARENT in both directions makes the page's view cover the whole decor
                // view, title bar included.
                decor.addView(customView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                // IMMERSIVE_STICKY hides the status and navigation bars. A swipe from the edge
                // shows them only briefly, so playback stays full screen.
                activity
                        .getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                // INVISIBLE rather than GONE keeps the title bar's layout space, so nothing shifts
                // when it comes back.
                toobar_title.setVisibility(View.INVISIBLE);
            }
        });

        // Loaded last so both clients installed above see this load.
        menuhelp_webview.loadUrl(helpUrl);

    }

    /**
     * Lets the page decide what Back means. evaluateJavascript returns the expression's value as a
     * JSON string, so only the exact text false keeps the activity open. Any other result, such as
     * true or null, calls finish.
     */
    @OnClick(R.id.common_title_back)
    public void backOnclick() {
        menuhelp_webview.evaluateJavascript("isHome", new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String value) {
                if (value.equals("false")) {
                    // toBack is defined by the page; scrolling to 0,0 puts the previous view at
                    // its top. The result is not used, so the callback is empty.
                    menuhelp_webview.evaluateJavascript("toBack();window.scrollTo(0,0);", new ValueCallback<String>() {

                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Sets the title from the intent: DEVICE_HELP gets one string and every other case the other.
     * It then shows a spinner that neither Back nor an outside touch can cancel, and starts the
     * probe. The spinner goes away through handler message 1 or through the progress callback.
     */
    public void handleNoNetwork() {
        if (getIntent().hasExtra("DEVICE_HELP")) {
            common_title_name.setText(getResources().getString(R.string.activity_set_item_help));
        } else {
            common_title_name.setText(getResources().getString(R.string.menu_check_help));
        }
        // A new dialog is built on each call, and the field always points to the newest one.
        progressDialog = new ProgressDialog(this);
        progressDialog
                .setMessage(getString(R.string.pull_to_refresh_header_hint_loading));
        //设置是否可以通过点击Back键取消
        progressDialog.setCancelable(false);
        //设置在点击Dialog外是否取消Dialog进度条,
        progressDialog.setCanceledOnTouchOutside(false);
        //设置风格为圆形进度条，horizontal为水平
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        requestPage(helpUrl);
    }

    /**
     * ButterKnife.bind must run right after setContentView, because every view field used later is
     * filled in by it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_help);
        ButterKnife.bind(this);
        activity = this;

        // Extras are checked in order USER_HELP, DEVICE_HELP, SDP_DEVICE_HELP, JX_DEVICE_HELP, and
        // the first one present wins. Inside each branch the brand checks run top to bottom, then
        // the locale picks the localized URL.
        if (getIntent() != null) {
            if (getIntent().hasExtra("USER_HELP")) {
                if (BrandConfig.getInstance().isAurora()) {
                    if (AppHelper.isChineseLocale(this)) {
                        helpUrl = "https://www.guides.example/mount/aurora/user_guide";
                    } else {
                        helpUrl = "https://www.guides.example/mount/aurora/EN/user_guide";
                    }
                } else if (BrandConfig.getInstance().isBirch()) {
                    if (AppHelper.isChineseLocale(this)) {
                        helpUrl = "https://www.guides.example/mount/aurora/birch/user_guide";
                    } else {
                        helpUrl = "https://www.guides.example/mount/aurora/birch/user_guide";
                    }
                } else if (BrandConfig.getInstance().isCobalt()) {
                    helpUrl = "https://www.guides.example/mount/cobalt/user_guide";
                } else if (BrandConfig.getInstance().isDelta()) {
                    // An exact match on the language code; only "pl" selects the Polish guide, and
                    // any other code gets the default one.
                    if (AppHelper.getLanguageCode(this).equals("pl")) {
                        helpUrl = "https://www.guides.example/mount/delta_pl/user_guide";
                    } else {
                        helpUrl = "https://www.guides.example/mount/delta/user_guide/";
                    }
                } else if (BrandConfig.getInstance().isEmber()) {
                    helpUrl = "https://www.guides.example/mount/ember/user_guide";
                } else if (BrandConfig.getInstance().isFjord()) {
                    helpUrl = "https://www.guides.example/mount/fjord/user_guide";
                } else {
                    if (AppHelper.isChineseLocale(this)) {
                        helpUrl = "https://www.guides.example/mount/robot/user_guide";
                    } else {
                        helpUrl = "https://www.guides.example/mount/robot/EN/user_guide";
                    }
                }
            } else if (getIntent().hasExtra("DEVICE_HELP")) {
                if (BrandConfig.getInstance().isCobalt()) {
                    helpUrl = "https://www.guides.example/mount/cobalt/device_guide";
                } else if (BrandConfig.getInstance().isDelta()) {
                    if (AppHelper.getLanguageCode(this).equals("pl")) {
                        helpUrl = "https://www.guides.example/mount/delta_pl/device_guide";
                    } else {
                        helpUrl = "https://www.guides.example/mount/delta/device_guide/";
                    }
                } else if (BrandConfig.getInstance().isEmber()) {
                    helpUrl = "https://www.guides.example/mount/ember/device_guide";
                } else if (BrandConfig.getInstance().isFjord()) {
                    helpUrl = "https://www.guides.example/mount/fjord/device_guide";
                } else {
                    if (AppHelper.isChineseLocale(this)) {
                        helpUrl = "https://www.guides.example/mount/aurora/device_guide";
                    } else {
                        helpUrl = "https://www.guides.example/mount/aurora/EN/device_guide";
                    }
                }
            } else if (getIntent().hasExtra("SDP_DEVICE_HELP")) {
                if (AppHelper.isChineseLocale(this)) {
                    helpUrl = "https://www.guides.example/mount/granite/user_guide";
                } else {
                    helpUrl = "https://www.guides.example/mount/granite/EN/user_guide";
                }
            }else if (getIntent().hasExtra("JX_DEVICE_HELP")) {
                if (AppHelper.isChineseLocale(this)) {
                    helpUrl = "https://www.guides.example/mount/aurora/birch/device_guide";
                } else {
                    helpUrl = "https://www.guides.example/mount/aurora/birch/device_guide";
                }
            }
        }
        // Each URL above is written against ClientConfig.DEFAULT_GUIDE_URL, and this swaps that
        // base for the configured guide base. When the two are equal, or the default does not
        // appear in the URL, helpUrl stays unchanged.
        helpUrl = helpUrl.replace(ClientConfig.DEFAULT_GUIDE_URL, ClientConfig.getInstance().getGuideBaseUrl());
        // Starts the spinner and the reachability probe; the WebView is only set up once the probe
        // answers.
        handleNoNetwork();
    }

    /**
     * Back always returns true, so the default finish is skipped and the page's isHome answer
     * decides, as in backOnclick. Other keys return false without calling the superclass method.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            menuhelp_webview.evaluateJavascript("isHome", new ValueCallback<String>() {

                @Override
                public void onReceiveValue(String value) {
                    if (value.equals("false")) {
                        menuhelp_webview.evaluateJavascript("toBack();window.scrollTo(0,0);", new ValueCallback<String>() {

                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });
                    } else {
                        finish();
                    }
                }
            });
            return true;
        } else
            return false;
    }

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there. This is
     * how the OkHttp callbacks, which run on background threads, get to touch the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Probe failed: the retry panel replaces the WebView. about:blank clears any
                // earlier page, and the spinner is dismissed here because no progress callback
                // will come.
                case 1:
                    menuhelp_webview.setVisibility(View.GONE);
                    help_notfound_relative.setVisibility(View.VISIBLE);
                    menuhelp_webview.loadUrl("about:blank");
                    progressDialog.dismiss();
                    break;
                // Page reachable: shows the WebView and calls configureWebView, which loads
                // helpUrl; the progress callback later dismisses the spinner.
                case 2:
                    menuhelp_webview.setVisibility(View.VISIBLE);
                    help_notfound_relative.setVisibility(View.GONE);
                    configureWebView();
                    break;
            }
        }
    };

    /**
     * Shows and loads the page right away through message 2, before the new probe answers. The
     * probe then posts 1 or 2 again, which either switches to the retry panel or configures and
     * loads a second time.
     */
    @OnClick(R.id.help_notfound_btn)
    public void reloadOnClick() {

        Message msgAgain = handler.obtainMessage();
        msgAgain.what = 2;
        handler.sendMessage(msgAgain);

        requestPage(helpUrl);
    }

    /**
     * Only reachability counts: OkHttp calls onResponse for any HTTP status, so a 404 still leads
     * to message 2. Only transport failures such as no network, DNS errors or timeouts lead to
     * message 1. A new client is built on every call.
     */
    private void requestPage(String urlAgain) {
        OkHttpClient okHttpClientAgain = new OkHttpClient();
        final Request requestAgain = new Request.Builder().get().url(urlAgain).build();
        Call callAgain = okHttpClientAgain.newCall(requestAgain);
        callAgain.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is never read. Closing it releases the connection before control moves
                // on to the main thread.
                response.close();
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        });
    }
}
