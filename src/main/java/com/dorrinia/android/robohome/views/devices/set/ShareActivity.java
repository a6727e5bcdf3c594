/*
 * Builds a branded share image of a device map preview and sends it to WeChat, Weibo or the system
 * share sheet. onCreate binds the views, takes the preview bitmap out of PreviewBitmapCache
 * (clearing it), and reads the area, duration, device type, trial flag and device id from the
 * launching Intent. Each share click checks the brand and trial flag, then renders the image. It
 * uses saveBitmapAsUri when BrandConfig reports an OEM brand and createBasicShareBitmap otherwise;
 * both read the screenshot, deviceType, area and duration fields set in onCreate. The system-share
 * path first secures storage permission, writes the image to a JPEG file and sends it through a
 * chooser as a content or file Uri.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.robohome.cache.PreviewBitmapCache;
import com.dorrinia.android.robohome.devicestate.DeviceContainerManager;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.ImageUtils;
import com.dorrinia.android.robohome.util.BitmapUtil;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.DeviceIconCache;
import com.dorrinia.android.robohome.util.DialogHelper;
import com.dorrinia.android.robohome.util.ResourceUtil;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dorrinia.android.robohome.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

import timber.log.Timber;

/**
 * Registered as the WbShareCallback for its own WbShareHandler, so Weibo share outcomes come back
 * to the three onWbShare methods, which only log them.
 */
public class ShareActivity extends BaseActivity implements WbShareCallback {
    private static final String TAG = ShareActivity.class.getName();
    /**
     * Set to this activity in onCreate; createDeviceShareBitmapUri uses it for the package name
     * and the FileProvider lookup, so that method only works after onCreate has run.
     */
    private Context context;
    @BindView(R.id.common_title_back)
    ImageView common_title_back;
    @BindView(R.id.common_title_name)
    TextView common_title_name;
    @BindView(R.id.share_friend)
    ImageView share_friend;
    @BindView(R.id.share_iv)
    LinearLayout share_iv;
    @BindView(R.id.screenshot_iv)
    ImageView screenshot_iv;
    @BindView(R.id.share_wechat)
    ImageView share_wechat;
    @BindView(R.id.share_word)
    TextView share_word;
    @BindView(R.id.share_weibo)
    ImageView share_weibo;
    @BindView(R.id.shareFriendLinear)
    LinearLayout shareFriendLinear;
    @BindView(R.id.shareWeChatLinear)
    LinearLayout shareWeChatLinear;
    @BindView(R.id.share_weibo_text)
    TextView share_weibo_text;
    /**
     * Read from the isTrial extra, false when absent; when true every share button shows the trial
     * error dialog instead of sharing.
     */
    private boolean isTrial;
    /**
     * Read from the deviceId extra and passed to saveBitmapAsUri; null when the extra is missing.
     */
    private String deviceId;

    /**
     * Writes the bitmap as a JPEG at quality 90 to external storage under Download/<fileName>.jpg
     * and returns a Uri another app can read. The same fileName always maps to the same file, so
     * repeated shares with "img" overwrite one file. Any IOException, including a failed create or
     * open, is printed and yields null, which shareImage treats as a storage permission problem.
     */
    private Uri createDeviceShareBitmapUri(Bitmap bitmap, String fileName) {
        try {
            String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Download/" + fileName + ".jpg";
            File file = new File(savePath);
            // createNewFile fails if the Download directory is missing, so the parents are created
            // first; an existing file is simply reopened, and FileOutputStream truncates it.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            // close runs in finally, so the stream is released even if compress or flush throws;
            // that exception still reaches the outer catch and the method returns null.
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90,
                        fos);
                fos.flush();
            } finally {
                fos.close();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } else {
                return Uri.fromFile(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Makes a WeChat transaction id by appending the current epoch milliseconds to the type; for
     * example, type "img" at 1234 ms gives "img1234", and a null type gives just the digits. Two
     * calls in the same millisecond produce the same id.
     */
    private String buildTransactionId(String type) {
        return (type == null) ?
                String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * Map preview taken from PreviewBitmapCache in onCreate; when it is null the renderers draw
     * only the background, header and footer.
     */
    private Bitmap screenshot;
    private IWXAPI wxApi;
    /**
     * area and duration arrive from Intent extras as ready-made display strings; both must be
     * non-null before a renderer is asked to draw the statistics footer.
     */
    private String area;
    private String duration;

    /**
     * Renders the 600-px-wide share image for non-OEM brands. Non-vacuum devices get an 800-px
     * canvas with only the background and screenshot. Vacuums add a 140-px white header with logo
     * and caption, which pushes the map down by 140. When isNeedAreaAndDuration is true they also
     * get a white footer with area and duration, so the height is 940 without the footer and 1129
     * with it. Callers pass true only when area and duration are both non-null, because the footer
     * measures those strings.
     */
    private Bitmap createBasicShareBitmap(boolean isNeedAreaAndDuration) {
        boolean isChinese = AppHelper.isChineseLocale(this);
        int h = 800;
        if (deviceType == DeviceIconCache.DeviceType.VACUUM) {
            if (isNeedAreaAndDuration) {
                h = 1129;
            } else {
                h = 940;
            }
        }
        // ARGB_8888 takes 4 bytes per pixel, so a 600 x 1129 canvas is about 2.7 MB; every share
        // click renders a new one.
        Bitmap bmp = Bitmap.createBitmap(600, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setColor(Color.argb(255, 244, 249, 253));
        paint.setAntiAlias(true);
        paint.setFilterBitmap(false);
        // A new ARGB bitmap starts fully transparent, so the whole canvas is first filled pale
        // blue; this covers any region the background and screenshot leave bare.
        canvas.drawRect(new Rect(0, 0, 600, h), paint);
        //draw background.
        Bitmap background = BitmapFactory.decodeResource(getResources(), R.mipmap.map_bg_dot);
        // off is the header height; for vacuums the background and screenshot start at y=140, and
        // the white header drawn later fills the band above them.
        int off = 0;
        if (deviceType == DeviceIconCache.DeviceType.VACUUM) {
            off = 140;
        }
        canvas.drawBitmap(background, new Rect(0, 0, background.getWidth(), background.getHeight()),
                new Rect(0, off, 600, 800 + off), paint);

        // The screenshot is drawn at its own pixel size from (0, off), not scaled to the canvas
        // width.
        if (screenshot != null) {
            canvas.drawBitmap(screenshot, new Rect(0, 0, screenshot.getWidth(), screenshot.getHeight()),
                    new Rect(0, off, screenshot.getWidth(), screenshot.getHeight() + off), paint);
        }
        if (deviceType == DeviceIconCache.DeviceType.VACUUM) {
            paint.setColor(Color.argb(255, 0x29, 0x29, 0x29));
            paint.setTextSize(28);

            //draw title rectangle
            Paint whitePaint = new Paint();
            whitePaint.setColor(Color.WHITE);
            whitePaint.setAntiAlias(true);
            whitePaint.setFilterBitmap(false);
            // White header band from y 0 to 140. The logo rectangle below, (37,33)-(111,107), is
            // 74x74 to match the scaled icon, leaving 33 px above and below it inside the band.
            canvas.drawRect(new Rect(0, 0, 600, 140), whitePaint);
            //draw title appicon
            //App LOGO
            Bitmap logoBgBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.img_list_bglight_appicon);
            // When scaleBitmapToFill returns null, the header is drawn without a logo.
            Bitmap logoBitmap = ImageUtils.scaleBitmapToFill(logoBgBitmap, 74, 74);
            if (logoBitmap != null) {
                canvas.drawBitmap(logoBitmap, new Rect(0, 0, logoBitmap.getWidth(), logoBitmap.getHeight()),
                        new Rect(37, 33, 111, 107), paint);
            }

            // Chinese locales stack two lines. The share_word hint is drawn in 28-px dark text
            // with its glyph top at y=33; the baseline is 33 - bounds.top because top is negative.
            // The 22-px grey source caption follows 14 px below the hint's height. Other locales
            // draw only the caption.
            if (isChinese) {
                String title = share_word.getText().toString();
                Rect bounds = new Rect();
                paint.getTextBounds(title, 0, title.length(), bounds);
                canvas.drawText(title, 136, 33 - bounds.top, paint);

                paint.setColor(Color.argb(255, 0x79, 0x79, 0x79));
                paint.setTextSize(22);
                String robohome = ResourceUtil.getString(R.string.from_robohome);
                Rect fromBound = new Rect();
                paint.getTextBounds(robohome, 0, robohome.length(), fromBound);
                canvas.drawText(robohome, 136, 33 - fromBound.top + bounds.height() + 14, paint);
            } else {
                paint.setColor(Color.argb(255, 0x79, 0x79, 0x79));
                paint.setTextSize(22);
                String robohome = ResourceUtil.getString(R.string.from_robohome);
                Rect fromBound = new Rect();
                paint.getTextBounds(robohome, 0, robohome.length(), fromBound);
                // Centres the caption vertically in the 140-px header. With bounds top=-17 and
                // bottom=5 the text is 22 px tall, so its top edge is (140-22)/2=59, and
                // subtracting top gives a baseline of 76.
                canvas.drawText(robohome, 136, (140 - fromBound.bottom +
                        fromBound.top) / 2 - fromBound.top, paint);
            }

            // The footer band is the last 189 px, from 940 to 1129 when h is 1129. The numbers
            // have their glyph tops at y=977 and sit in two 300-px halves, area on the left and
            // duration on the right.
            if (isNeedAreaAndDuration) {
                paint.setColor(Color.argb(255, 0x41, 0x41, 0x41));
                paint.setTextSize(24);
                canvas.drawRect(new Rect(0, h - 189, 600, h), whitePaint);

                //area
                Paint areaAndDurationNumberPaint = new Paint();
                areaAndDurationNumberPaint.setAntiAlias(true);
                areaAndDurationNumberPaint.setColor(Color.argb(255, 0x32, 0xD0, 0xB4));
                areaAndDurationNumberPaint.setTextSize(80);

                Paint areaAndDurationUnitPaint = new Paint();
                areaAndDurationUnitPaint.setAntiAlias(true);
                areaAndDurationUnitPaint.setColor(Color.argb(255, 0x41, 0x41, 0x41));
                areaAndDurationUnitPaint.setTextSize(30);

                String areaValue = this.area;
                Rect areaBound = new Rect();
                areaAndDurationNumberPaint.getTextBounds(areaValue, 0, areaValue.length(), areaBound);
                String areaUnit;
                // The unit label follows AppHelper's area unit setting; any unit other than square
                // feet or square metre falls back to the literal m² string.
                AppHelper.AreaUnit areaUnitCode = AppHelper.getAreaUnit();
                if (areaUnitCode == AppHelper.AreaUnit.SquareFeet) {
                    areaUnit = getResources().getString(R.string.unit_area_feet);
                } else if (areaUnitCode == AppHelper.AreaUnit.SquareMeter) {
                    areaUnit = getResources().getString(R.string.square_meter_unit);
                } else {
                    areaUnit = "m\u00B2";
                }

                Rect areaUnitBound = new Rect();
                paint.getTextBounds(areaUnit, 0, areaUnit.length(), areaUnitBound);
                // Centres value plus unit in the left half: a 100-px value and a 40-px unit give
                // x=(300-100-40)/2=80, and the unit starts at 80+100+6=186. The unit's glyph
                // bottom is set to 977 plus the value's height, which bottom-aligns it with the
                // number.
                canvas.drawText(areaValue, (300 - areaBound.width() - areaUnitBound.width()) / 2, 977 - areaBound.top, areaAndDurationNumberPaint);
                canvas.drawText(areaUnit, (300 - areaBound.width() - areaUnitBound.width()) / 2 + areaBound.width() + 6,
                        areaBound.height() + 977 - areaUnitBound.height() - areaUnitBound.top, areaAndDurationUnitPaint);

                //duration
                String durationValue = this.duration;
                Rect durationBound = new Rect();
                areaAndDurationNumberPaint.getTextBounds(durationValue, 0, durationValue.length(), durationBound);
                Rect durationUnitBound = new Rect();
                // The duration unit is the fixed string min in every locale; its placement repeats
                // the area's centring, shifted 300 px to the right.
                paint.getTextBounds("min", 0, 3, durationUnitBound);
                canvas.drawText(durationValue, (300 - durationBound.width() - durationUnitBound.width()) / 2 + 300, 977 - durationBound.top, areaAndDurationNumberPaint);
                canvas.drawText("min", (300 - durationBound.width() - durationUnitBound.width()) / 2 + 300 + durationBound.width() + 6,
                        durationBound.height() + 977 - durationUnitBound.height() - durationUnitBound.top, areaAndDurationUnitPaint);

                // The labels sit 30 px under the numbers and are centred in their halves, with the
                // glyph top at 977 + number height + 30.
                String areaBrand = getResources().getString(R.string.clean_area);
                Rect areaBrandBound = new Rect();
                paint.getTextBounds(areaBrand, 0, areaBrand.length(), areaBrandBound);
                canvas.drawText(areaBrand, (300 - areaBrandBound.width()) / 2, areaBound.height() + 977 + 30 - areaBrandBound.top, paint);

                String durationBrand = getResources().getString(R.string.clean_time);
                Rect durationBrandBound = new Rect();
                paint.getTextBounds(durationBrand, 0, durationBrand.length(), durationBrandBound);
                canvas.drawText(durationBrand, (300 - durationBrandBound.width()) / 2 + 300, durationBound.height() + 977 + 30 - durationBrandBound.top, paint);

            }
        }

        return bmp;
    }

    @OnClick(R.id.common_title_back)
    public void backOnclick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Set in onCreate from the device_type extra; it stays SDP when the extra is absent or is not
     * 0, 1 or 2. Only VACUUM gets the header, the footer and the taller canvas.
     */
    private DeviceIconCache.DeviceType deviceType = DeviceIconCache.DeviceType.SDP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share);
        // ButterKnife.bind must follow setContentView so the @BindView fields resolve against this
        // layout.
        ButterKnife.bind(this);

        context = this;
        common_title_name.setText(getResources().getString(R.string.share));

        // The Weibo handler is created for every brand because shareWeiboOnclick uses it;
        // registerApp runs here, before any shareMessage call.
        this.wbShareHandler = new WbShareHandler(this);
        this.wbShareHandler.registerApp();
        this.wbShareHandler.setProgressColor(0xff33b5e5);

        // wxApi stays null for the isBanggood brand. Both WeChat click handlers return early for
        // that brand, so sendReq is never reached with a null api.
        if (!BrandConfig.getInstance().isBanggood()) {
            this.wxApi = WXAPIFactory.createWXAPI(this, "NONE", false);
        }

        // In Chinese locales the hint text is replaced by one of five random phrases; both
        // renderers later copy this text into the image header.
        boolean isShare = AppHelper.isChineseLocale(this);
        if (isShare) {
            String hint = handleNoNetwork();
            share_word.setText(hint);
        }

        // The bitmap is read and then cleared, so this screen consumes the cached preview and
        // keeps its own reference for rendering.
        this.screenshot = PreviewBitmapCache.getInstance().getBitmap();
        PreviewBitmapCache.getInstance().clearBitmap();
        screenshot_iv.setImageBitmap(screenshot);
        Intent intent = getIntent();
        if (intent != null) {
            area = intent.getStringExtra("area");
            duration = intent.getStringExtra("duration");
            // device_type codes are 0 for SDP, 1 for ZEUS and 2 for VACUUM; a missing extra reads
            // as 0.
            int type = intent.getIntExtra("device_type", 0);
            if (type == 0) {
                deviceType = DeviceIconCache.DeviceType.SDP;
            } else if (type == 1) {
                deviceType = DeviceIconCache.DeviceType.ZEUS;
            } else if (type == 2) {
                deviceType = DeviceIconCache.DeviceType.VACUUM;
            }
            // The hint is only drawn in the vacuum header, so other device types hide it;
            // INVISIBLE keeps its layout space.
            if (deviceType != DeviceIconCache.DeviceType.VACUUM) {
                share_word.setVisibility(View.INVISIBLE);
            }

            this.isTrial = intent.getBooleanExtra("isTrial", false);
            this.deviceId = intent.getStringExtra("deviceId");
        }

        // Alpha 153 of 255 is 60% opacity, which dims the WeChat buttons when the client package
        // is absent. They stay clickable and show a not-installed toast.
        if (!isAppInstalled("com.tencent.mm")) {
            share_friend.setImageAlpha(153);
            share_wechat.setImageAlpha(153);
        }

        // When isFeatureEnabled is true, the WeChat rows disappear and the Weibo button becomes a
        // generic share button; shareWeiboOnclick then routes it to the system share sheet.
        if (BrandConfig.getInstance().isFeatureEnabled()) {
            shareWeChatLinear.setVisibility(View.GONE);
            shareFriendLinear.setVisibility(View.GONE);
            share_weibo.setImageResource(R.mipmap.share_icon);
            share_weibo_text.setText(R.string.share);
        } else {
            if (!isAppInstalled("com.sina.weibo")) {
                share_weibo.setImageAlpha(153);
            }
        }
    }

    /**
     * Created and registered in onCreate; shareWeiboOnclick sends messages through it.
     */
    WbShareHandler wbShareHandler;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * A result for REQUEST_SD_CODE goes to shareImage without checking grantResults. shareImage
     * shows the storage-permission toast if no Uri comes back. Any other request code shows that
     * toast directly.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_SD_CODE) {
            shareImage();
        } else {
            showToastRes(R.string.setting_open_storage_permission);
        }
    }

    /**
     * Shares at once if write permission to external storage is already held. Otherwise it
     * requests the permission, first showing an explanation dialog when the system says a
     * rationale is due. The answer arrives in onRequestPermissionsResult under REQUEST_SD_CODE.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogHelper.showMessageDialogWithListeners(this,
                        R.string.message_permission_explanation_storage,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(ShareActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_SD_CODE);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            // Declining the explanation dialog only shows a toast; no request is
                            // made, so shareImage is not reached.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showToastRes(R.string.setting_open_storage_permission);
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_SD_CODE);
            }
        } else {
            shareImage();
        }
    }

    /**
     * The Weibo message text is always empty; the image carries the content.
     */
    private TextObject buildTextObject() {
        TextObject textObject = new TextObject();
        textObject.text = "";
        return textObject;
    }

    /**
     * The three WbShareCallback methods only log the outcome under TAG; nothing on screen changes.
     */
    @Override
    public void onWbShareSuccess() {
        Timber.tag(TAG).i("share success");
    }

    @Override
    public void onWbShareCancel() {
        Timber.tag(TAG).i("share cancel");
    }

    @Override
    public void onWbShareFail() {
        Timber.tag(TAG).i("share failed");
    }

    /**
     * Shares the rendered image to the WeChat timeline. The guards run in order: the isBanggood
     * brand exits silently, and a trial device gets an error dialog. The analytics event is then
     * logged before the installed check, so it is recorded even when WeChat is missing.
     */
    @OnClick(R.id.shareFriendLinear)
    public void shareFriendOnclick() {
        if (BrandConfig.getInstance().isBanggood()) {
            return;
        }

        if (isTrial) {
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }

        AnalyticsHelper.onEventWithParams(this,
                "user_share_map",
                AnalyticsHelper.singleEntryMap("target", "moments"));
        if (isAppInstalled("com.tencent.mm")) {
            boolean isNeedToShowAreaAndDuration = false;
            // The statistics footer is requested only when both area and duration are present,
            // because the renderers call getTextBounds on them.
            if (area != null && duration != null) {
                isNeedToShowAreaAndDuration = true;
            }
            Bitmap bitmap = null;
            if (BrandConfig.getInstance().isOemBrand()) {
                bitmap = saveBitmapAsUri(isNeedToShowAreaAndDuration, deviceId);
            } else {
                bitmap = createBasicShareBitmap(isNeedToShowAreaAndDuration);
            }

            // The image goes into the request as an in-memory bitmap, with no file or Uri
            // involved.
            WXImageObject mediaObject = new WXImageObject(bitmap);
            WXMediaMessage message = new WXMediaMessage();
            message.mediaObject = mediaObject;
            // The timeline request also carries a 150x150 PNG thumbnail; the chat request in
            // shareWechatOnclick sends the image without one.
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
            message.thumbData = BitmapUtil.bitmapToPngBytes(thumb, true);

            SendMessageToWX.Req sendMessageRequest = new SendMessageToWX.Req();
            sendMessageRequest.transaction = buildTransactionId("img");
            sendMessageRequest.message = message;
            // WXSceneTimeline posts to the timeline, whereas shareWechatOnclick uses
            // WXSceneSession to send to a chat.
            sendMessageRequest.scene = SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(sendMessageRequest);
        } else {
            Toast.makeText(ShareActivity.this, getResources().getString(R.string.notinstall_weixin_friend), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the same guards, analytics and rendering as shareFriendOnclick, but sends to a WeChat
     * chat and attaches no thumbnail.
     */
    @OnClick(R.id.shareWeChatLinear)
    public void shareWechatOnclick() {
        if (BrandConfig.getInstance().isBanggood()) {
            return;
        }

        if (isTrial) {
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }

        AnalyticsHelper.onEventWithParams(this,
                "user_share_map",
                AnalyticsHelper.singleEntryMap("target", "wechat"));

        if (isAppInstalled("com.tencent.mm")) {

            Bitmap bitmap = null;
            boolean isNeedToShowAreaAndDuration = true;
            if (area == null || duration == null) {
                isNeedToShowAreaAndDuration = false;
            }
            if (BrandConfig.getInstance().isOemBrand()) {
                bitmap = saveBitmapAsUri(isNeedToShowAreaAndDuration, deviceId);
            } else {
                bitmap = createBasicShareBitmap(isNeedToShowAreaAndDuration);
            }

            WXImageObject mediaObject = new WXImageObject(bitmap);
            WXMediaMessage message = new WXMediaMessage();
            message.mediaObject = mediaObject;

            SendMessageToWX.Req sendMessageRequest = new SendMessageToWX.Req();
            sendMessageRequest.transaction = buildTransactionId("img");
            sendMessageRequest.message = message;
            sendMessageRequest.scene = SendMessageToWX.Req.WXSceneSession;

            wxApi.sendReq(sendMessageRequest);
        } else {
            Toast.makeText(ShareActivity.this, getResources().getString(R.string.notinstall_weixin_chat), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Trial devices are blocked before the brand check, so the generic share mode is blocked for
     * them too. With isFeatureEnabled, this button goes through the storage permission flow to the
     * system chooser. Otherwise it builds a Weibo message with empty text and the rendered image.
     */
    @OnClick(R.id.share_weibo)
    public void shareWeiboOnclick() {
        if (isTrial) {
            showErrorDialog(R.string.device_trial_no_permiss);
            return;
        }

        if (BrandConfig.getInstance().isFeatureEnabled()) {
            requestStoragePermission();
        } else {
            AnalyticsHelper.onEventWithParams(this,
                    "user_share_map",
                    AnalyticsHelper.singleEntryMap("target", "weibo"));
            if (isAppInstalled("com.sina.weibo")) {
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();/*设置消息*/

                boolean isNeedToShowAreaAndDuration = true;
                if (area == null || duration == null) {
                    isNeedToShowAreaAndDuration = false;
                }
                Bitmap bitmap = null;
                if (BrandConfig.getInstance().isOemBrand()) {
                    bitmap = saveBitmapAsUri(isNeedToShowAreaAndDuration, deviceId);
                } else {
                    bitmap = createBasicShareBitmap(isNeedToShowAreaAndDuration);
                }
                weiboMessage.textObject = buildTextObject();
                weiboMessage.imageObject = createImageObject(bitmap);
                // The share outcome comes back through onWbShareSuccess, onWbShareCancel or
                // onWbShareFail.
                this.wbShareHandler.shareMessage(weiboMessage, false);
            } else {
                Toast.makeText(ShareActivity.this, getResources().getString(R.string.notinstall_weibo), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Request code that links requestPermissions to onRequestPermissionsResult.
     */
    private static final int REQUEST_SD_CODE = 10;

    private void shareImage() {
        AnalyticsHelper.onEvent(this, "user_clicked_system_share_button");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        boolean isNeedToShowAreaAndDuration = true;
        if (area == null || duration == null) {
            isNeedToShowAreaAndDuration = false;
        }
        Bitmap bitmap = null;
        if (BrandConfig.getInstance().isOemBrand()) {
            bitmap = saveBitmapAsUri(isNeedToShowAreaAndDuration, deviceId);
        } else {
            bitmap = createBasicShareBitmap(isNeedToShowAreaAndDuration);
        }

        Uri uri = createDeviceShareBitmapUri(bitmap, "img");
        if (uri == null) {
            showToastRes(R.string.setting_open_storage_permission);
            return;
        }
        // EXTRA_STREAM carries the file's Uri; on Android N and later it is a FileProvider content
        // Uri.
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    /**
     * Treats uri as a package name. getPackageInfo throws NameNotFoundException when that package
     * is not installed; the exception is logged, packageInfo stays null and the method returns
     * false.
     */
    public boolean isAppInstalled(String uri) {
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(uri, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e);
        }

        return packageInfo != null;
    }

    private ImageObject createImageObject(Bitmap bitmap) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * Picks one of five hint strings at random. nextInt(5) yields 0 to 4 and each value has a
     * case, so the result is never null; the switch returns the same element as
     * wordList.get(wordIndex).
     */
    public String handleNoNetwork() {
        ArrayList<String> wordList = new ArrayList<>();
        String wordOne = getResources().getString(R.string.wordone);
        String wordTwo = getResources().getString(R.string.wordtwo);
        String wordThree = getResources().getString(R.string.wordthree);
        String wordFour = getResources().getString(R.string.wordfour);
        String wordFive = getResources().getString(R.string.wordfive);
        wordList.add(wordOne);
        wordList.add(wordTwo);
        wordList.add(wordThree);
        wordList.add(wordFour);
        wordList.add(wordFive);
        Random random = new Random();
        int wordIndex = random.nextInt(wordList.size());
        String realWord = null;
        switch (wordIndex) {
            case 0:
                realWord = wordList.get(0);
                break;
            case 1:
                realWord = wordList.get(1);
                break;
            case 2:
                realWord = wordList.get(2);
                break;
            case 3:
                realWord = wordList.get(3);
                break;
            case 4:
                realWord = wordList.get(4);
                break;
        }

        return realWord;
    }

    /**
     * Renders the 650-px-wide share image for OEM brands and returns it; no file or Uri is created
     * here. Non-vacuum devices get 800 px. Vacuums add the 140-px header with a brand logo and
     * caption. Brands where isRoboHome, isJDLam or isLambot is true also get a QR download footer
     * from 1030 to 1170.
     */
    private Bitmap saveBitmapAsUri(boolean showAreaAndDuration, String deviceId) {


        int code = 0;
        if (deviceId != null && deviceId.length() != 0) {
            WeakReference<DevicePresenter> presenterRef;
            presenterRef = new WeakReference<>(DeviceContainerManager.getInstance().getContainerById(deviceId));
            if (presenterRef.get() != null) {
                DeviceMoshi deviceMoshi = presenterRef.get().getDevice();
                if (deviceMoshi.manufacturerId == 5047) {
                    code = deviceMoshi.modelId;
                }
            }
        }

        boolean isChinese = AppHelper.isChineseLocale(this);
        // With statistics, the height is 1170 for the three QR-footer brands, leaving room for the
        // footer, and 1030 for other brands. Without statistics, every vacuum canvas is 940.
        int h = 800;
        if (deviceType == DeviceIconCache.DeviceType.VACUUM) {
            if (BrandConfig.getInstance().isRoboHome()
                    || BrandConfig.getInstance().isJDLam()
                    || BrandConfig.getInstance().isLambot()) {
                if (showAreaAndDuration) {
                    h = 1170;
                } else {
                    h = 940;
                }

            } else {
                if (showAreaAndDuration) {
                    h = 1030;
                } else {
                    h = 940;
                }
            }
        }

        // The canvas is 50 px wider than in createBasicShareBitmap, so the area and duration
        // halves below are 325 px each.
        Bitmap bmp = Bitmap.createBitmap(650, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();

        paint.setColor(Color.argb(255, 244, 249, 253));
        paint.setAntiAlias(true);
        paint.setFilterBitmap(false);
        canvas.drawRect(new Rect(0, 0, 650, h), paint);
        //draw background.
        Bitmap background = BitmapFactory.decodeResource(getResources(), R.mipmap.map_bg_dot);
        int off = 0;
        if (deviceType == DeviceIconCache.DeviceType.VACUUM) {
            off = 140;
        }
        // The dotted background is stretched to 650x890 from y=off, which reaches y=1030 for
        // vacuums, so it fills the statistics band above the QR footer.
        canvas.drawBitmap(background, new Rect(0, 0, background.getWidth(), background.getHeight()),
                new Rect(0, off, 650, 800 + off + 90), paint);

        if (screenshot != null) {
            canvas.drawBitmap(screenshot, new Rect(0, 0, screenshot.getWidth(), screenshot.getHeight()),
                    new Rect(0, off, screenshot.getWidth(), screenshot.getHeight() + off), paint);
        }
        if (deviceType == DeviceIconCache.DeviceType.VACUUM) {
            paint.setColor(Color.argb(255, 0x29, 0x29, 0x29));
            paint.setTextSize(28);

            //draw title rectangle
            Paint whitePaint = new Paint();
            whitePaint.setColor(Color.WHITE);
            whitePaint.setAntiAlias(true);
            whitePaint.setFilterBitmap(false);
            canvas.drawRect(new Rect(0, 0, 650, 140), whitePaint);
            //draw title appicon
            Bitmap logoBitmap = null;
            //App LOGO
            if (BrandConfig.getInstance().isBanggood()) {
                Bitmap logoBgBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo_share_banggood);
                logoBitmap = ImageUtils.scaleBitmapToFill(logoBgBitmap, 60, 60);
            } else if (BrandConfig.getInstance().isTesla()) {
                Bitmap logoBgBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.share_icon);
                logoBitmap = ImageUtils.scaleBitmapToFill(logoBgBitmap, 60, 60);
            } else if (BrandConfig.getInstance().isLambot()) {
                Bitmap logoBgBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo_share_lambot);
                logoBitmap = ImageUtils.scaleBitmapToFill(logoBgBitmap, 60, 74);

            } else if (BrandConfig.getInstance().isJDLam()) {
                Bitmap logoBgBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo_share_jdlambot);
                logoBitmap = ImageUtils.scaleBitmapToFill(logoBgBitmap, 60, 60);

            } else if (BrandConfig.getInstance().isRoboHome()) {
                Bitmap logoBgBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo_share_robohome);
                logoBitmap = ImageUtils.scaleBitmapToFill(logoBgBitmap, 60, 60);
            } else if (BrandConfig.getInstance().isOpove()) {
                Bitmap logoBgBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo_share_opove);
                logoBitmap = ImageUtils.scaleBitmapToFill(logoBgBitmap, 60, 60);
            } else if (BrandConfig.getInstance().isBebot()) {
                Bitmap logoBgBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo_share_bebot);
                logoBitmap = ImageUtils.scaleBitmapToFill(logoBgBitmap, 60, 60);
            } else {
                BrandConfig.getInstance().isBebot();
            }

            // Both logo rectangles are centred in the 140-px header: 60x60 at y 40 to 100 leaves
            // 40 px above and below, and 60x74 at y 33 to 107 leaves 33.
            if (logoBitmap != null) {
                if (BrandConfig.getInstance().isLambot()) {
                    canvas.drawBitmap(logoBitmap, new Rect(0, 0, logoBitmap.getWidth(), logoBitmap.getHeight()),
                            new Rect(30, 33, 90, 107), paint);
                } else {
                    canvas.drawBitmap(logoBitmap, new Rect(0, 0, logoBitmap.getWidth(), logoBitmap.getHeight()),
                            new Rect(30, 40, 90, 100), paint);
                }
            }

            // brand caption next to the logo
            String fromText = "";
            // The caption checks run in a different order from the logo checks. A brand that
            // matches none of them, isLambot included, gets the from_lambot caption.
            if (BrandConfig.getInstance().isBanggood()) {
                fromText = ResourceUtil.getString(R.string.from_banggood);
            } else if (BrandConfig.getInstance().isTesla()) {
                fromText = ResourceUtil.getString(R.string.from_tesla);
            } else if (BrandConfig.getInstance().isRoboHome()) {
                fromText = ResourceUtil.getString(R.string.from_robohome);
            } else if (BrandConfig.getInstance().isJDLam()) {
                fromText = ResourceUtil.getString(R.string.from_jxlambot);
            } else if (BrandConfig.getInstance().isOpove()) {
                fromText = ResourceUtil.getString(R.string.from_opove);
            } else if (BrandConfig.getInstance().isBebot()) {
                fromText = ResourceUtil.getString(R.string.from_bebot);
            } else {
                fromText = ResourceUtil.getString(R.string.from_lambot);
            }

            // Uses the same two-line Chinese layout and centred single-line layout as
            // createBasicShareBitmap, moved to x=115, which is 25 px right of the logo's right
            // edge at 90.
            if (isChinese) {
                String title = share_word.getText().toString();
                Rect bounds = new Rect();
                paint.getTextBounds(title, 0, title.length(), bounds);
                canvas.drawText(title, 115, 33 - bounds.top, paint);

                paint.setColor(Color.argb(255, 0x79, 0x79, 0x79));
                paint.setTextSize(22);

                Rect fromBound = new Rect();
                paint.getTextBounds(fromText, 0, fromText.length(), fromBound);
                canvas.drawText(fromText, 115, 33 - fromBound.top + bounds.height() + 14, paint);
            } else {
                paint.setColor(Color.argb(255, 0x79, 0x79, 0x79));
                paint.setTextSize(22);
                Rect fromBound = new Rect();
                paint.getTextBounds(fromText, 0, fromText.length(), fromBound);
                canvas.drawText(fromText, 115, (140 - fromBound.bottom +
                        fromBound.top) / 2 - fromBound.top, paint);
            }


            // download QR code footer
            if (BrandConfig.getInstance().isLambot() || BrandConfig.getInstance().isJDLam() || BrandConfig.getInstance().isRoboHome()) {
                // White footer band from 1030 to 1170. The 120x120 QR code sits at
                // (30,1040)-(150,1160), leaving 10 px above and below.
                canvas.drawRect(new Rect(0, 1030, 650, 1170), whitePaint);

                Bitmap qrBitmap;
                // isJDLam has its own QR image; other brands choose between the two lambot QR
                // images by isFeatureEnabled.
                if (BrandConfig.getInstance().isJDLam()) {
                    qrBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.jxlambot_qr_code);
                } else {
                    if (BrandConfig.getInstance().isFeatureEnabled()) {
                        qrBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.google_lambot_qr_code);
                    } else {
                        qrBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.lambot_qr_code);
                    }
                }

                canvas.drawBitmap(qrBitmap, new Rect(0, 0, qrBitmap.getWidth(), qrBitmap.getHeight()),
                        new Rect(30, 1040, 150, 1160), paint);

                Paint codeTextPaint = new Paint();
                codeTextPaint.setAntiAlias(true);
                codeTextPaint.setColor(Color.argb(255, 0x41, 0x41, 0x41));
                // Footer text is 28 px in Chinese locales and 22 px elsewhere.
                if (isChinese) {
                    codeTextPaint.setTextSize(28);
                } else {
                    codeTextPaint.setTextSize(22);
                }

                String tinyTitle = getResources().getString(R.string.message_share_image_lambot_download_app);
                if (BrandConfig.getInstance().isJDLam()) {
                    tinyTitle = getResources().getString(R.string.message_share_image_jxlambot_download_app);
                }
                String tinyDescription = getResources().getString(R.string.message_share_image_lambot_des);
                Rect downloadAppTitleBound = new Rect();
                // The bounds are measured with paint, which is at 22 px since the caption step,
                // and the two lines are placed around y=1100. For a measured height of 20, the
                // title baseline is 1100-10+5=1095 and the description's is 1100+10+20=1130.
                paint.getTextBounds(tinyTitle, 0, tinyTitle.length(), downloadAppTitleBound);
                Rect downloadAppDesBound = new Rect();
                paint.getTextBounds(tinyDescription, 0, tinyDescription.length(), downloadAppDesBound);

                canvas.drawText(tinyTitle, 175, 1060 + 40 - (downloadAppTitleBound.bottom - downloadAppTitleBound.top) / 2 + 5, codeTextPaint);
                canvas.drawText(tinyDescription, 175, 1060 + 40 + (downloadAppDesBound.bottom - downloadAppDesBound.top) / 2 + 20, codeTextPaint);

            }

            // Statistics are drawn in the band from 940 to 1030, directly over the stretched
            // background with no white panel; numbers are 60 px and units 20 px.
            if (showAreaAndDuration) {
                paint.setColor(Color.argb(255, 0x41, 0x41, 0x41));
                paint.setTextSize(24);

                //area
                Paint areaAndDurationNumberPaint = new Paint();
                areaAndDurationNumberPaint.setAntiAlias(true);
                areaAndDurationNumberPaint.setColor(Color.argb(255, 0x32, 0xD0, 0xB4));
                areaAndDurationNumberPaint.setTextSize(60);

                Paint areaAndDurationUnitPaint = new Paint();
                areaAndDurationUnitPaint.setAntiAlias(true);
                areaAndDurationUnitPaint.setColor(Color.argb(255, 0x41, 0x41, 0x41));
                areaAndDurationUnitPaint.setTextSize(20);

                String areaValue = this.area;
                Rect areaBound = new Rect();
                areaAndDurationNumberPaint.getTextBounds(areaValue, 0, areaValue.length(), areaBound);
                String areaUnit;
                AppHelper.AreaUnit areaUnitCode = AppHelper.getAreaUnit();
                if (areaUnitCode == AppHelper.AreaUnit.SquareFeet) {
                    areaUnit = getResources().getString(R.string.unit_area_feet);
                } else if (areaUnitCode == AppHelper.AreaUnit.SquareMeter) {
                    areaUnit = getResources().getString(R.string.square_meter_unit);
                } else {
                    areaUnit = "m\u00B2";
                }

                Rect areaUnitBound = new Rect();
                paint.getTextBounds(areaUnit, 0, areaUnit.length(), areaUnitBound);
                // All four number and unit strings share one baseline: 940 + 75 minus half the
                // area text height. For example, a 44-px-tall area value puts it at 940-22+75=993.
                // Horizontal centring uses 325-px halves, with the duration half offset by 325.
                canvas.drawText(areaValue, (325 - areaBound.width() - areaUnitBound.width()) / 2, 940 - (areaBound.bottom - areaBound.top) / 2 + 75, areaAndDurationNumberPaint);
                canvas.drawText(areaUnit, (325 - areaBound.width() - areaUnitBound.width()) / 2 + areaBound.width() + 6,
                        940 - (areaBound.bottom - areaBound.top) / 2 + 75, areaAndDurationUnitPaint);


                //duration
                String durationValue = this.duration;
                Rect durationBound = new Rect();
                areaAndDurationNumberPaint.getTextBounds(durationValue, 0, durationValue.length(), durationBound);
                Rect durationUnitBound = new Rect();
                paint.getTextBounds("min", 0, 3, durationUnitBound);
                canvas.drawText(durationValue, (325 - durationBound.width() - durationUnitBound.width()) / 2 + 325, 940 - (areaBound.bottom - areaBound.top) / 2 + 75, areaAndDurationNumberPaint);
                canvas.drawText("min", (325 - durationBound.width() - durationUnitBound.width()) / 2 + 325 + durationBound.width() + 6,
                        940 - (areaBound.bottom - areaBound.top) / 2 + 75, areaAndDurationUnitPaint);

                String areaBrand = getResources().getString(R.string.clean_area);
                Rect areaBrandBound = new Rect();
                paint.getTextBounds(areaBrand, 0, areaBrand.length(), areaBrandBound);
                // Both labels use a baseline 55 px below 940 plus half the duration text height; a
                // 44-px value gives 940+22+55=1017.
                canvas.drawText(areaBrand, (325 - areaBrandBound.width()) / 2, 940 + (durationBound.bottom - durationBound.top) / 2 + 55, paint);

                String durationBrand = getResources().getString(R.string.clean_time);
                Rect durationBrandBound = new Rect();
                paint.getTextBounds(durationBrand, 0, durationBrand.length(), durationBrandBound);
                canvas.drawText(durationBrand, (325 - durationBrandBound.width()) / 2 + 325, 940 + (durationBound.bottom - durationBound.top) / 2 + 55, paint);

            }
        }


        return bmp;
    }
}
