/*
 * Lets the user replace the robot and charging-dock icons shown on a preview map with their own
 * pictures. onCreate decodes the view model's encoded map, which may be RLE-compressed or raw, and
 * defers map setup until after the first layout pass; initMap then draws that map with fixed robot
 * and dock poses. A set-icon button records the clip shape (TUMBLER for the robot, CIRCLE for the
 * dock) and opens a bottom dialog. Choosing camera or gallery leads through onActivityResult to
 * ClipActivity via the BitmapCache singleton, and the "clip_bitmap" local broadcast brings the
 * cropped image back to be saved in AccountSession and redrawn.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.BaseApplication;
import com.dorrinia.android.robohome.cache.BitmapCache;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.util.DialogHelper;
import com.dorrinia.android.robohome.util.ImageUtils;
import com.dorrinia.android.robohome.util.LayoutDimens;
import com.dorrinia.android.robohome.util.PreferenceHelper;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devices.maps.RPMapView;
import com.dorrinia.android.robohome.views.menu.ClipActivity;
import com.dorrinia.android.robohome.widgets.clipavatar.ClipImageLayout;
import com.dorrinia.android.robohome.widgets.popupwindow.SetPersonalizedMapDialog;
import com.dorrinia.android.slamwarelite.Map;
import com.dorrinia.android.slamwarelite.MapDataCache;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.slamwarelite.Pose;
import com.dorrinia.android.slamwarelite.RLEUtil;
import com.dorrinia.android.slamwarelite.Size;
import com.dorrinia.android.robohome.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import timber.log.Timber;

public class PersonalizedMapActivity extends BaseActivity implements SetPersonalizedMapDialog.DialogListener {
  @BindView(R.id.back)
  ImageView back;
  @BindView(R.id.map_view)
  RPMapView mapView;
  @BindView(R.id.personalized_map_set_device_icon)
  TextView personalizedMapSetDeviceIcon;
  @BindView(R.id.personalized_map_set_charging_icon)
  TextView personalizedMapSetChargingIcon;
  @BindView(R.id.personalized_map_restore)
  TextView personalizedMapRestore;
  @BindView(R.id.title_name)
  TextView titleName;
  /**
   * Intent extra key under which ClipActivity receives the name of the crop shape.
   */
  public static String CLIP_TYPE_KEY = "CLIP_TYPE";
  private PersonalizedMapModel viewModel;
  /**
   * Absolute path the camera is asked to write to. createImageFile sets it, and onActivityResult
   * reads it back for request code 2. It is saved in onSaveInstanceState so it survives recreation
   * while the camera app is in front.
   */
  private String photoPath;
  /**
   * Which icon is being replaced: CIRCLE means the dock thumbnail and TUMBLER the robot image. It
   * decides both the ClipActivity extra and where MyReceiver stores the result, and it is kept
   * across recreation.
   */
  private ClipImageLayout.ClipShape clipShape;
  private MapDataCache dockMapCache;
  private MapDataCache mapCache;
  private SetPersonalizedMapDialog deviceIconDialog = null;
  private SetPersonalizedMapDialog chargingIconDialog = null;
  /**
   * Read from preferences in initMap, defaulting to "VACUUM"; refreshDockIcon compares against it
   * to pick the default dock image.
   */
  private String robotType = null;
  /**
   * Overwritten in onCreate with LayoutDimens' density-scaled value before initMap reads it.
   */
  private float mapScale = 4f;
  /**
   * Map payload handed to the Map built in initMap; onCreate decodes it from the view model.
   */
  private byte[] mapBytes = null;
  private LocalBroadcastManager localBroadcastManager;
  private MyReceiver receiver;

  /**
   * Creates the dialog once and reuses it afterwards. Each show re-registers this activity as the
   * listener and reapplies bottom gravity, the animation, zero padding, full width and content
   * height.
   */
  private void showChargingIconDialog() {
    if (chargingIconDialog == null) {
      chargingIconDialog = new SetPersonalizedMapDialog(this);
    }
    chargingIconDialog.setDialogListener(this);
    Window dialogWindow = chargingIconDialog.getWindow();
    dialogWindow.setGravity(Gravity.BOTTOM);
    dialogWindow.setWindowAnimations(R.style.loadHistoryFunctionWindowAnim);
    dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;   //设置宽度
    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; //设置高度
    dialogWindow.setAttributes(lp);
    chargingIconDialog.show();

  }

  /**
   * Same setup as showChargingIconDialog, but on a separate dialog instance, so dismissDialogs can
   * close either one.
   */
  private void showDeviceIconDialog() {
    if (deviceIconDialog == null) {
      deviceIconDialog = new SetPersonalizedMapDialog(this);
    }
    deviceIconDialog.setDialogListener(this);
    Window dialogWindow = deviceIconDialog.getWindow();
    dialogWindow.setGravity(Gravity.BOTTOM);
    dialogWindow.setWindowAnimations(R.style.loadHistoryFunctionWindowAnim);
    dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;   //设置宽度
    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; //设置高度
    dialogWindow.setAttributes(lp);
    deviceIconDialog.show();
  }

  /**
   * The null checks let this run before either dialog has been created.
   */
  private void dismissDialogs() {
    if (chargingIconDialog != null) {
      chargingIconDialog.dismiss();
    }
    if (deviceIconDialog != null) {
      deviceIconDialog.dismiss();
    }
  }

  /**
   * Uses the saved thumbnail bytes as the dock indicator when they exist. Otherwise it falls back
   * to a built-in image: the charging image when robotType is "VACUUM", and a spot image for any
   * other type.
   */
  private void refreshDockIcon() {
    if (AccountSession.getInstance().getThumbnail() != null) {
      if (mapView.getrobotIndicatorView() != null) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(AccountSession.getInstance().getThumbnail(), 0,
                AccountSession.getInstance().getThumbnail().length);
        mapView.setDockIndicatorBitmap(bitmap);
      }
    } else {
      if (mapView.getrobotIndicatorView() != null) {
        // robotType is assigned in initMap, so this branch relies on the map having been
        // initialized.
        if (robotType.equals("VACUUM")) {
          mapView.getdockIndicatorView().setImageResource(R.mipmap.device_state_charging);
        } else {
          mapView.getdockIndicatorView().setImageResource(R.mipmap.sdpmini_spot);
        }
      }

    }
  }

  /**
   * Decodes the robot image from the AccountSession map-data bytes, or shows the default robot-off
   * image when none is saved.
   */
  private void refreshRobotIcon() {
    if (AccountSession.getInstance().getMapData() != null) {
      if (mapView.getrobotIndicatorView() != null) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(AccountSession.getInstance().getMapData(), 0,
                AccountSession.getInstance().getMapData().length);
        mapView.setRobotBitmap(bitmap);
      }
    } else {
      if (mapView.getrobotIndicatorView() != null) {
        mapView.getrobotIndicatorView().setImageResource(R.mipmap.device_robot_off);
      }
    }
  }

  /**
   * Below Android M there are no runtime permissions, so the photo is taken at once. From M on,
   * both camera and external-storage write must be granted. Otherwise a rationale dialog is shown
   * when the system asks for one, and the request uses code 10, which onRequestPermissionsResult
   * matches.
   */
  @TargetApi(Build.VERSION_CODES.M)
  private void checkCameraPermission() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      takePhoto();
    } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED) {
      takePhoto();
    } else {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
              || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        DialogHelper.showMessageDialogWithListeners(this,
                R.string.message_permission_explanation_camera,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(PersonalizedMapActivity.this, new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            10);
                  }
                },
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showToastRes(R.string.toast_permission_camera_rejected);
                  }
                });

      } else {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                10);
      }

    }
  }

  /**
   * Builds a path images/JPEG_<yyyyMMdd_HHmmss>_.jpg under external storage, creating the
   * directory if needed, and records it in photoPath. The file itself is not created here; it is
   * passed to the camera as EXTRA_OUTPUT.
   */
  private File createImageFile() throws IOException {
    // Create an image file name
    String timeStamp = new DateTime().toString(DateTimeFormat.forPattern("yyyyMMdd_HHmmss"));
    String imageFileName = "JPEG_" + timeStamp + "_";
    File storageDir = new File(Environment.getExternalStorageDirectory(), "images");
    storageDir.mkdirs();
    File image = new File(storageDir, imageFileName + ".jpg");
    photoPath = image.getAbsolutePath();

    return image;
  }

  /**
   * Display sizes used to scale a camera photo before cropping.
   */
  private int getScreenHeight() {
    return getWindowManager().getDefaultDisplay().getHeight();
  }

  private int getScreenWidth() {
    return getWindowManager().getDefaultDisplay().getWidth();
  }

  private void setupMapLayoutListener() {
    // map initialization needs to be done after a layout pass,
    // because during the construction of the activity mapView.getWidth()
    // returns invalid number
    this.mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // Removing the listener first makes initMap run once, even though global layout fires
        // again on every later layout pass.
        PersonalizedMapActivity.this.mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        initMap();
      }
    });
  }

  /**
   * Sets up the map view with fresh data caches. It then loads a Map built from fixed constants,
   * the current time and mapBytes, centres the view on the robot, and places the robot and dock at
   * fixed poses. These are the indicators that refreshRobotIcon and refreshDockIcon later change.
   */
  private void initMap() {
    dockMapCache=new MapDataCache();
    mapCache = new MapDataCache();
    robotType = PreferenceHelper.getString(this, "type", "VACUUM");
    mapView.setDockView(true);
    mapView.setRobotView(true);
    // The map view receives weak references, so mapCache and dockMapCache stay reachable through
    // this activity's fields.
    mapView.initMap(new WeakReference<>(mapCache), new WeakReference<>(dockMapCache), new WeakReference<>(new MapDataCache()),
            mapView.getWidth(), mapView.getHeight(), false, true, false, robotType);
    mapView.setTargetScale(mapScale, false);
    mapView.setMapTransition(new Point(0, 0));
    mapView.setMapRotation(0);
    Map map = new Map(new PointF(-5.699999f, -8.149999f), new Size(225, 304), new PointF(0.05f, 0.05f), DateTime.now().getMillis(), mapBytes);
    mapCache.update(map);
    Pose robotPose = new Pose(
            -3.6712167f, 0.8279698f, 0.0f,
            1.5817714f, 0.0f, 0.0f);
    // The robot's world x and y are converted to pixels through mapCache, which now holds the map
    // just loaded, and the view is centred there.
    Point robotPoseAsPoint = mapCache.coordinateToPixel(robotPose.getX(), robotPose.getY());
    mapView.setTargetCenter(new PointF(robotPoseAsPoint.x, robotPoseAsPoint.y), false);
    mapView.updateSweepArea(new RectF(-5.699999f, -8.149999f, 5.550001f, 7.050001f), true);
    Pose dockPose = new Pose(
            -3.6712167f, -1.3279698f, 0.0f,
            -1.5817714f, 0.0f, 0.0f
    );
    mapView.setDockPose(dockPose);
    mapView.setRobotPose(robotPose);
    mapView.updateMapAnimation();
  }

  private void takePhoto() {
    Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
    // Ensure that there's a camera activity to handle the intent
    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
      // Create the File where the photo should go
      File photoFile = null;
      try {
        photoFile = createImageFile();
      } catch (IOException ex) {
        // Error occurred while creating the File
        Timber.d("exception");
        return;
      }
      // Continue only if the File was successfully created
      if (photoFile != null) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
          takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                  Uri.fromFile(photoFile));
          startActivityForResult(takePictureIntent, 2);
        } else {
          Uri uri = FileProvider.getUriForFile(PersonalizedMapActivity.this,
                  BaseApplication.getAppContext().getPackageName() + ".provider", photoFile);
          takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                  uri);
          takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          startActivityForResult(takePictureIntent, 2);
        }
      }
    }
  }

  /**
   * Opens the gallery picker; its result arrives as request code 1.
   */
  private void pickImage() {
    startActivityForResult(
            new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
            1);
  }

  /**
   * The dialog is dismissed right after the flow starts. When permissions are missing,
   * checkCameraPermission only requests them, and the photo is then taken from
   * onRequestPermissionsResult.
   */
  @Override
  public void onTakePhotoClicked() {
    checkCameraPermission();
    dismissDialogs();
  }

  @Override
  public void onPickPhotoClicked() {
    pickImage();
    dismissDialogs();
  }

  /**
   * Request code 1 (gallery) loads the chosen image and hands it unscaled to ClipActivity through
   * BitmapCache. Request code 2 (camera) reloads the photo from photoPath, rotates it upright
   * according to EXIF, saves it to the gallery, scales it to fill the screen and hands it over the
   * same way. In both cases the clip shape travels as CLIP_TYPE_KEY.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK && requestCode == 1) {
      Uri imageUri = data.getData();
      if (imageUri != null) {
        try {
          Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
          BitmapCache.getInstance().setBitmap(bitmap);
          Intent intent = new Intent(PersonalizedMapActivity.this, ClipActivity.class);
          if (clipShape.equals(ClipImageLayout.ClipShape.TUMBLER)) {
            intent.putExtra(CLIP_TYPE_KEY, ClipImageLayout.ClipShape.TUMBLER.toString());
          } else if (clipShape.equals(ClipImageLayout.ClipShape.CIRCLE)) {
            intent.putExtra(CLIP_TYPE_KEY, ClipImageLayout.ClipShape.CIRCLE.toString());
          }
          startActivity(intent);
        } catch (Exception e) {
          Timber.e(e);
        }
      }
    } else if (resultCode == RESULT_OK && requestCode == 2) {
      // photoPath comes from createImageFile or, after recreation, from the saved instance state.
      File file = new File(photoPath);
      Uri imageUri;
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        imageUri = Uri.fromFile(file);
      } else {
        imageUri = FileProvider.getUriForFile(PersonalizedMapActivity.this,
                BaseApplication.getAppContext().getPackageName() + ".provider", file);
      }
      Bitmap bitmap = null;
      if (imageUri != null) {
        try {
          bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
        } catch (Exception e) {
          Timber.e(e);
        }
      }
      try {
        ExifInterface exif = new ExifInterface(photoPath);
        // The default 0 matches none of the cases, so a photo without orientation data is left as
        // it is; ORIENTATION_ROTATE_90, for example, rotates it by 90 degrees.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        switch (orientation) {
          case ExifInterface.ORIENTATION_ROTATE_90:
            bitmap = viewModel.rotateBitmap(bitmap, 90);
            break;
          case ExifInterface.ORIENTATION_ROTATE_180:
            bitmap = viewModel.rotateBitmap(bitmap, 180);
            break;
          case ExifInterface.ORIENTATION_ROTATE_270:
            bitmap = viewModel.rotateBitmap(bitmap, 270);
            break;
        }
        viewModel.saveBitmapToGallery(bitmap);
        // Landscape bitmaps get the screen dimensions swapped. On a 1080x1920 screen, a 4000x3000
        // photo is scaled with 1920 then 1080, and a 3000x4000 photo with 1080 then 1920.
        Bitmap scaleBitmap = bitmap.getWidth() > bitmap.getHeight() ?
                ImageUtils.scaleBitmapToFill(bitmap, getScreenHeight(), getScreenWidth()) :
                ImageUtils.scaleBitmapToFill(bitmap, getScreenWidth(), getScreenHeight());
        BitmapCache.getInstance().setBitmap(scaleBitmap);
        Intent intent = new Intent(PersonalizedMapActivity.this, ClipActivity.class);
        if (clipShape.equals(ClipImageLayout.ClipShape.TUMBLER)) {
          intent.putExtra(CLIP_TYPE_KEY, ClipImageLayout.ClipShape.TUMBLER.toString());
        } else if (clipShape.equals(ClipImageLayout.ClipShape.CIRCLE)) {
          intent.putExtra(CLIP_TYPE_KEY, ClipImageLayout.ClipShape.CIRCLE.toString());
        }
        startActivity(intent);
      } catch (Exception e) {
        Timber.e(e);
      }
    }
  }

  @OnClick(R.id.back)
  public void onBackClicked() {
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.personalized_map_layout);
    ButterKnife.bind(this);
    // Restores the state needed to finish a camera or crop flow that began before this activity
    // was recreated.
    if (savedInstanceState != null) {
      photoPath = savedInstanceState.getString("photoPath");
      clipShape = (ClipImageLayout.ClipShape) savedInstanceState.getSerializable("clipShape");
    }
    titleName.setText(getResources().getString(R.string.title_personalized_map));
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
    receiver = new MyReceiver();
    // The receiver stays registered until onDestroy, so clip results broadcast while another
    // activity is in front still arrive.
    IntentFilter intentFilter = new IntentFilter("clip_bitmap");
    localBroadcastManager.registerReceiver(receiver, intentFilter);
    viewModel = ViewModelProviders.of(this).get(PersonalizedMapModel.class);
    viewModel.setContext(this);
    // Must be set before initMap, which runs after layout and applies it as the target scale.
    mapScale = LayoutDimens.getInstance().getDensityScaledA();
    mapBytes = viewModel.getEncodedMap().getBytes();
    // If the Base64-decoded bytes start with 'R','L','E', they are expanded with RLEUtil.
    // Otherwise, or if decoding throws, the raw bytes of the encoded string are used as the map.
    if (viewModel.getEncodedMap().getBytes() != null) {
      try {
        byte[] rleBytes = Base64.decode(viewModel.getEncodedMap().getBytes(), Base64.DEFAULT);
        if (rleBytes[0] == 'R' && rleBytes[1] == 'L' && rleBytes[2] == 'E') {
          mapBytes = RLEUtil.decode(rleBytes);
        } else {
          mapBytes = viewModel.getEncodedMap().getBytes();
        }
      } catch (Exception e) {
        mapBytes = viewModel.getEncodedMap().getBytes();
      }
    }
    setupMapLayoutListener();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Matches the registration in onCreate. BitmapCache is recycled as well, since it holds the
    // last picked or clipped bitmap.
    localBroadcastManager.unregisterReceiver(receiver);
    BitmapCache.getInstance().recycle();
  }

  /**
   * Acts only on request code 10 and takes the photo only if every requested permission was
   * granted. For example, results [GRANTED, DENIED] return without a photo. An empty result array,
   * as from an interrupted request, does nothing.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String permissions[], int[] grantResults) {

    if (requestCode == 10 && grantResults.length > 0) {
      for (int grantResult : grantResults) {
        if (grantResult != PackageManager.PERMISSION_GRANTED) {
          return;
        }
      }
      takePhoto();
    }
  }

  /**
   * After confirmation, clears both the in-memory and the saved robot and dock images in
   * AccountSession, then redraws both indicators with their defaults.
   */
  @OnClick(R.id.personalized_map_restore)
  public void onRestoreClicked() {
    new AlertDialog.Builder(this).setTitle(R.string.personalized_map_restore_icon_title)
            .setMessage(R.string.personalized_map_restore_desc)
            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                AccountSession.getInstance().setMapData((byte[])null);
                AccountSession.getInstance().setThumbnail((byte[])null);
                AccountSession.getInstance().saveThumbnail((byte[])null);
                AccountSession.getInstance().saveMapData((byte[])null);
                refreshDockIcon();
                refreshRobotIcon();

              }
            }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    }).show();
  }

  /**
   * Keeps photoPath and clipShape across recreation; onCreate reads them back.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("photoPath", photoPath);
    outState.putSerializable("clipShape", clipShape);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * CIRCLE marks the dock icon, and MyReceiver saves a CIRCLE result as the thumbnail.
   */
  @OnClick(R.id.personalized_map_set_charging_icon)
  public void onSetChargingIconClicked() {
    clipShape = ClipImageLayout.ClipShape.CIRCLE;
    showChargingIconDialog();
  }


  /**
   * TUMBLER marks the robot icon, and MyReceiver saves a TUMBLER result as map data.
   */
  @OnClick(R.id.personalized_map_set_device_icon)
  public void onSetDeviceIconClicked() {
    clipShape = ClipImageLayout.ClipShape.TUMBLER;
    showDeviceIconDialog();
  }

  /**
   * Called when either dialog is closed from its own UI; both dialogs are dismissed.
   */
  @Override
  public void onDialogDismissed() {
    dismissDialogs();
  }


  /**
   * Handles the "clip_bitmap" broadcast and does nothing if BitmapCache is empty. It compresses
   * the cached bitmap to PNG and stores the bytes according to clipShape: CIRCLE as the dock
   * thumbnail and TUMBLER as the robot image. It then redraws that indicator.
   */
  public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("clip_bitmap")) {
        Bitmap bitmap = BitmapCache.getInstance().getBitmap();
        if (bitmap != null) {
          try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] data = baos.toByteArray();

            if (clipShape.equals(ClipImageLayout.ClipShape.CIRCLE)) {
              AccountSession.getInstance().saveThumbnail(data);
              refreshDockIcon();
            } else if (clipShape.equals(ClipImageLayout.ClipShape.TUMBLER)) {
              AccountSession.getInstance().saveMapData(data);
              refreshRobotIcon();

            }

          } catch (Exception e) {
            Timber.e(e);
          }

        }
      }
    }

  }

}
