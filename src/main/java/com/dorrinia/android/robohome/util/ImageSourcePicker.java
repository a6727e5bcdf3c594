/*
 * Gets an image from the camera or a gallery app for the calling activity. showDialog opens a
 * bottom ImageSelectionDialog built with the given listener. takePhoto checks the camera and
 * storage permissions, then starts the camera with a FileProvider URI for a file in the public
 * Pictures folder and records that path. pickFromAlbum starts a chooser. The host must forward
 * onRequestPermissionsResult (code 10) and onActivityResult (codes 1 and 2) here. On success the
 * decoded bitmap is stored in BitmapCache for the caller to read.
 */
package com.dorrinia.android.robohome.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dorrinia.android.robohome.BaseApplication;
import com.dorrinia.android.robohome.cache.BitmapCache;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.widgets.dialog.ImageSelectionDialog;
import com.dorrinia.android.robohome.R;

import java.io.File;
import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import timber.log.Timber;


/**
 * 调起Camera / Photo
 */
public class ImageSourcePicker {

    /**
     * Created on the first showDialog and reused until release clears it.
     */
    private ImageSelectionDialog dialog;
    private ImageSelectionDialog.ImageSourceListener dialogType;
    /**
     * Set by createImageFile just before the camera starts and read back in onActivityResult; it
     * lives only in this object, so a picker created after the camera started has null here and
     * the photo result is rejected.
     */
    private String capturedPhotoPath;

    public ImageSourcePicker(ImageSelectionDialog.ImageSourceListener type) {
        dialogType = type;
    }

    /**
     * Both permissions are requested together under code 10, which onRequestPermissionsResult
     * matches. The context must be an Activity, and a BaseActivity for the rejection toast.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissionAndTakePhoto(final Context context) {
        // 6.0以下直接跳转
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below Android 6.0 permissions are granted at install, so no runtime check is needed.
            launchCamera(context);
            return;
        }

        // 6.0及以上判断Camera / Storage权限
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 尚未拥有权限
            Activity activity = (Activity)context;
            // The rationale check is true after an earlier denial that was not marked "don't ask
            // again", so the explanation dialog appears before the second request; the first
            // request goes straight to the system prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)
                    || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // 曾拒绝权限，弹出提示框说明后再请求Camera / Storage权限
                DialogHelper.showMessageDialogWithListeners(activity, R.string.message_permission_explanation_camera,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Requests again only after the user has read the explanation and
                                // tapped OK.
                                ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ((BaseActivity) context).showToastRes(R.string.toast_permission_camera_rejected);
                            }
                        });
            } else {
                // 未拥有权限，请求Camera权限
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
            }
        } else {
            // 已经拥有权限，调起Camera
            launchCamera(context);
        }
    }

    /**
     * Display height in the current orientation, used as a target size when scaling the photo.
     */
    private int getScreenHeight(Context context) {
        return ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
    }

    private int getScreenWidth(Context context) {
        return ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * When no app handles ACTION_IMAGE_CAPTURE, or the image file cannot be prepared, nothing
     * starts and the selection dialog is still dismissed. Request code 2 is the one
     * onActivityResult treats as a camera result.
     */
    private void launchCamera(Context context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go

            File photoFile;
            try {
                // Only builds the path and records it in capturedPhotoPath; the camera app writes
                // the file through the URI.
                photoFile = createImageFile();
            } catch (IOException e) {
                Timber.d("exception");
                e.printStackTrace();
                return;
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority is the package name plus ".provider"; onActivityResult builds the
                // URI again with the same authority, so the two must stay the same.
                Uri uri = FileProvider.getUriForFile(context,
                        BaseApplication.getAppContext().getPackageName() + ".provider",
                        photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // The grant flags let the camera app write the photo to this app's content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                ((Activity) context).startActivityForResult(intent, 2);
            }
        }
        dismissDialog();
    }

    private void launchAlbumChooser(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        ((Activity) context).startActivityForResult(
                Intent.createChooser(
                        intent,
                        context.getString(R.string.avatar_choose_album)),
                1);
        dismissDialog();
    }

    public void showDialog(Context context) {
        // A second call while the dialog is up does nothing; a dialog that was dismissed is shown
        // again unchanged.
        if (dialog != null) {
            if (dialog.isShowing()) {
                return;
            }
        } else {
            // set default dialog
            dialog = new ImageSelectionDialog(context, dialogType);
            // The window is styled only when the dialog is first created: bottom gravity, full
            // width, wrap-content height, no decor padding, a custom animation and a colour
            // background.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.loadHistoryFunctionWindowAnim);
                window.getDecorView().setPadding(0, 0, 0, 0);

                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(layoutParams);

                window.setBackgroundDrawableResource(R.color.tram);
            }
        }
        dialog.show();
    }

    public void pickFromAlbum(Context context) {
        launchAlbumChooser(context);
    }

    public void takePhoto(Context context) {
        checkPermissionAndTakePhoto(context);
    }

    /**
     * Create a File object for storing picture
     */
    private File createImageFile() throws IOException {
        // The name is "JPEG_" plus yyyyMMdd_HHmmss plus "_.jpg", so two photos taken within the
        // same second share one file name.
        String timeStamp = new DateTime().toString(DateTimeFormat.forPattern("yyyyMMdd_HHmmss"));
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = new File(storageDir, imageFileName + ".jpg");

        capturedPhotoPath = image.getAbsolutePath();

        return image;
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 在activity/fragment的onRequestPermissionsResult()中调用
     * @return 是否开启Camera成功
     */
    public boolean onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        // Camera is checked before launching; storage only below Android 10, where it decides
        // whether the picture file can be written (Android 13 never grants it).
        switch (requestCode) {
        // grantResults follows the requested order, camera first and storage second. A cancelled
        // request has empty arrays, which fail the length check.
        case 10:
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && (grantResults[1] == PackageManager.PERMISSION_GRANTED
                    || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
                launchCamera(context);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 在activity/fragment的onActivityResult()中调用
     * @return 拍摄/选择图片的操作是否成功
     */
    public boolean onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Album result: the picked URI is decoded at full size through the content resolver and
        // cached as is, with no rotation or scaling.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            Uri imageUri = data.getData();
            if (imageUri != null) {
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
                    BitmapCache.getInstance().setBitmap(bitmap);
                    return true;
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            // 获取拍摄照片
            if (capturedPhotoPath == null) {
                return false;
            }
            File photo = new File(capturedPhotoPath);
            // Builds the same FileProvider URI used for the capture, so the photo is read back
            // through the provider.
            Uri uri = FileProvider.getUriForFile(context, BaseApplication.getAppContext().getPackageName() + ".provider", photo);

            Bitmap bitmap = null;
            if (uri != null) {
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);

                } catch (Exception e) {
                    Timber.e(e);
                }
            }

            // A null bitmap means nothing could be decoded from the photo URI, so the result
            // counts as failed.
            if (bitmap == null) {
                return false;
            }

            try {
                ExifInterface exifInterface = new ExifInterface(capturedPhotoPath);
                // The decoder does not apply EXIF orientation, so the pixels are rotated by the
                // recorded angle. The default 0 and ORIENTATION_NORMAL fall through the switch and
                // leave the bitmap unrotated.
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = rotateBitmap(bitmap, 90);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = rotateBitmap(bitmap, 180);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = rotateBitmap(bitmap, 270);
                        break;
                }
                // The upright photo goes into the gallery before scaling, so the gallery copy
                // keeps its full size.
                scanImageToGallery(context, bitmap);

                // Landscape bitmaps get the screen height and width in swapped order. For example,
                // on a portrait screen 1080 wide and 1920 high, a 4000×3000 photo is passed 1920
                // and 1080, and a 3000×4000 photo is passed 1080 and 1920.
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    bitmap = ImageUtils.scaleBitmapToFill(bitmap, getScreenHeight(context), getScreenWidth(context));
                } else {
                    bitmap = ImageUtils.scaleBitmapToFill(bitmap, getScreenWidth(context), getScreenHeight(context));
                }
                BitmapCache.getInstance().setBitmap(bitmap);
                return true;
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        return false;
    }

    /**
     * createBitmap with filtering on applies the matrix; a 90 or 270 degree turn swaps the width
     * and height.
     */
    private Bitmap rotateBitmap(Bitmap bm, float rotation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * insertImage stores a new copy in MediaStore and returns its content URI as a string, or null
     * on failure; that URI is then broadcast to the media scanner.
     */
    private void scanImageToGallery(Context context, Bitmap bm) {
        if (bm != null) {
            Intent intentMedia = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            String inserted = MediaStore.Images.Media.insertImage(context.getContentResolver(), bm, null, null);
            if (inserted == null) {
                return;
            }
            intentMedia.setData(Uri.parse(inserted));
            context.sendBroadcast(intentMedia);
        }
    }

    /**
     * Clears dialogType as well, so a later showDialog builds its dialog with a null listener.
     */
    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        dialogType = null;
    }
}
