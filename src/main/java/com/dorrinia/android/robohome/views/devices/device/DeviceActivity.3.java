package com.dorrinia.android.robohome.views.devices.device;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import c.e;

import com.dorrinia.android.cloudservice.moshi.app.Image2PathMoshi;
import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.firm.FirmwareMoshi;
import com.dorrinia.android.mqttservice.messages.DrawingSweepParamMoshi;
import com.dorrinia.android.mqttservice.messages.SweepRegionParamMoshi;
import com.dorrinia.android.robohome.manager.ContextHelper;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.devicestate.RobotState;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.FirmwareVersions;
import com.dorrinia.android.robohome.util.ImageSourcePicker;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devices.maps.MapAreaTouchListener;
import com.dorrinia.android.robohome.views.devices.maps.RPMapView;
import com.dorrinia.android.robohome.views.devices.maps.TouchGestureDetector;
import com.dorrinia.android.robohome.views.devices.maps.SweepRegionView;
import com.dorrinia.android.robohome.views.login.LoginActivity;
import com.dorrinia.android.robohome.widgets.dialog.ImageSelectionDialog;
import com.dorrinia.android.robohome.widgets.popupwindow.LoadPresetMapDialog;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.slamwarelite.Pose;
import com.dorrinia.android.robohome.R;

import app.cloud.CloudClient;
import app.net.http.ApiException;
import app.robot.sdk.model.types.StatusCode;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.HttpException;

public class DeviceActivity extends BaseActivity implements View.OnTouchListener, DevicePresenter.DeviceView,
    TouchGestureDetector.GestureListener, VacuumLayoutView.VacuumInteraction, SpotLayoutView.SpotInteractionCallback,
    VirtualWallLayoutView.VirtualInteractionListener, SdpMiniLayoutView.SdpMiniInteractionInterface,
    DeviceMoreView.MoreInteractionListener, SweepModeView.SweepModeInteraction, SweepRegionLayoutView.SweepRegionInteraction, SweepRegionView.SweepRegionViewListener,
    SweepTrackLayoutView.SweepTrackInteraction, LoadPresetMapDialog.PresetListener, SweepDirectionModeView.SweepDirectionCallback,
    ImageSelectionDialog.ImageSourceListener, SmartPartitionLayoutView.SmartPartitionCallback, MopModeView.MopModeViewInterface {

  /**
   * Static, so the value is shared by every instance and outlives any single activity.
   */
  public static int lastSelectedIndex = -1;
  private float zoomScale = 4.0f;
  @Keep
  private RPMapView mapView;

  private Vector<Line> editedLines;
  private Vector<Line> doorLines;

  private boolean isEditing = false;
  private boolean isSetting = false;
  private boolean drawingMode = false;

  /**
   * Held weakly, so get() can return null once the presenter is gone. Callers check it before use.
   */
  private WeakReference<DevicePresenter> presenterRef;

  private DeviceActivity activity;

  private c.l mStatusSubscription;
  private c.l mMapSubscription;
  private c.l mRecalcTimeoutSubscription;
  private c.l mSweepSubscription;
  private c.l deviceSubscription;

  private View currentLayout = null;
  private View virtualWallView = null;
  private View mVirtualWallBottomView = null;
  private View mSdpMiniBottomView = null;
  private View sweepRegionView = null;  //划区
  private View sweepTrackView = null;
  private View smartPartitionView = null;

  private LoadPresetMapDialog presetMapDialog;
  private final e<Long> debounceTimer = e.a(50L, TimeUnit.MILLISECONDS, c.s.a_2.b());
  private ImageSourcePicker activityResultHelper;
  private List<SweepRegionParamMoshi> sweepRegions;

  private String deviceType;
  private RobotState deviceState;
  private c.u.b_2 subscriptions2;
  private DeviceMoshi device;
  private boolean connected;
  private boolean isDirectionReady;
  private boolean isDirectionChosen;
  private StatusCode sweepDirection;
  private ModeChangeGuard deviceHelper;
  private String cachedDeviceId;
  @BindView
  LinearLayout charge_linear;
  @BindView
  TextView clean_battery;
  @BindView
  TextView map_clean_time;
  @BindView
  TextView sweep_region_name;
  @BindView
  TextView map_clean_area;
  @BindView
  LinearLayout map_bottom_linear;   //下方比较挫的view
  @BindView
  LinearLayout sweepregion_control_linear;
  @BindView
  LinearLayout virtualwall_control_linear;
  @BindView
  ImageView devicePresetMap;
  @BindView
  ImageView device_set;
  @BindView
  ImageView device_share;
  @BindView
  ImageView device_sweep_mode_iv;
  @BindView
  ImageView deviceSweepDirectionModeIv;  //清扫方式
  @BindView
  ImageView mopModeIv;
  @BindView
  TextView device_robotname;
  @BindView
  ImageView smartDoorEdit;
  @BindView
  ImageView smartDoorAdd;
  @BindView
  RelativeLayout sweepmachine_relative;
  @BindView
  LinearLayout image_load_control_linear;
  private boolean dyeingMapPending;
  private boolean isSmartDoorSaved;
  private boolean isRegionSaved;
  private boolean exitPending;
  int mCurrentTab;
  private boolean hasSmartDoorEdits;
  private ProgressDialog mProgressDialog;

  @OnClick
  public void backOnclick() {
    finish();
  }

  //------------------Logout and Updating Dialogs--------------------

  private void showLogoutDialog() {
    // Order matters: dismiss, pause the context helper, clear the session, open login, then finish
    // this screen.
    showUnauthorizedDialog((dialog, which) -> {
      dialog.dismiss();
      ContextHelper.getInstance().onPause(DeviceActivity.this);
      DeviceActivity.this.clearSession();
      DeviceActivity.this.startActivity(new Intent(DeviceActivity.this, LoginActivity.class));
      DeviceActivity.this.finish();
    });
  }

  private void fetchFirmwareInfo() {
    subscriptions2.a(CloudClient.getInstance().listFirmware(device.deviceId)
        .a(c.m.b.a_2.b())
        .a(new c.k<List<FirmwareMoshi>>() {
          @Override
          public void onNext(List<FirmwareMoshi> firmwareMoshis) {
            if (null != firmwareMoshis && firmwareMoshis.size() != 0) {
              // The newest firmware is chosen from the list. A null or empty list skips the
              // version update, but pauseSweeping still runs.
              FirmwareMoshi moshi1 = FirmwareVersions.pickLatest(firmwareMoshis);
              if (null != presenterRef && null != presenterRef.get() && null != moshi1) {
                presenterRef.get().setDeviceVersion(moshi1.firmware);
              }
            }

            if (null != presenterRef && null != presenterRef.get()) {
              presenterRef.get().pauseSweeping();
            }
          }

          @Override
          public void onError(Throwable throwable) {
            if (throwable instanceof HttpException) {
              ApiException exs = ApiException.fromHttpException((HttpException) throwable);
              // Error code 401 or 50006 ends the session through the logout dialog, and HTTP 403
              // shows the forbidden dialog. Every other error is ignored.
              if (exs != null && (exs.getErrorCode() == 401 || exs.getErrorCode() == 50006)) {
                showLogoutDialog();
              } else if (exs != null && exs.getHttpCode() == 403) {
                showForbiddenDialog();
              }
            }
          }

          @Override
          public void onCompleted() {

          }
        }));
  }

  private void showFirmwareUpdatingToast() {
    showErrorDialog(R.string.firmware_updating);
  }

  /**
   * Hides the region control row and creates the layout view with this activity as its listener.
   * The view is not added to the screen here.
   */
  public void showSweepRegionLayout() {
    sweepregion_control_linear.setVisibility(View.GONE);
    SweepRegionLayoutView sweepRegionLayoutView = new SweepRegionLayoutView(this);
    sweepRegionView = sweepRegionLayoutView;
    sweepRegionLayoutView.setSweepRegionInteractionInterface(this);
  }

  public void resetMapStats() {
    charge_linear.setVisibility(View.VISIBLE);
    sweepmachine_relative.setVisibility(View.VISIBLE);
    // The area and time stats reset to "0", and the battery reads "-" until a new status arrives.
    map_clean_area.setText("0");
    map_clean_time.setText("0");
    clean_battery.setText("-");
  }

  /**
   * Same pattern as the region layout: hide the controls, create the view, register this activity.
   */
  public void showVirtualWallLayout() {
    virtualwall_control_linear.setVisibility(View.GONE);
    VirtualWallLayoutView virtualWallLayoutView = new VirtualWallLayoutView(this);
    virtualWallView = virtualWallLayoutView;
    virtualWallLayoutView.setVirtualInteractionInterface(this);
  }

  public void showMoreView() {
    // Replaces the bottom row with mVirtualWallBottomView, filling the row and centred vertically.
    map_bottom_linear.removeAllViews();
    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    llp.gravity = Gravity.CENTER_VERTICAL;
    mVirtualWallBottomView.setLayoutParams(llp);
    map_bottom_linear.addView(mVirtualWallBottomView);
  }

  public void resetSweepIndex() {
    // mCurrentTab is reset to 0 inside a one-item stream observed on c.m.b.a_2.b(), not directly
    // on the calling thread.
    subscriptions2.a(e.a(Integer.valueOf(0)).a(c.m.b.a_2.b()).a(new c.o.b_2<Integer>() {
      @Override
      public void call(Integer integer) {
        mCurrentTab = 0;
      }
    }));
  }

  public void showControlView() {
    // "VACUUM" devices get currentLayout in the bottom row, and every other type gets the SDP mini
    // bottom view. deviceType must not be null here.
    if (deviceType.equals("VACUUM")) {
      map_bottom_linear.removeAllViews();
      map_bottom_linear.addView(currentLayout);
    } else {
      map_bottom_linear.removeAllViews();
      map_bottom_linear.addView(mSdpMiniBottomView);
    }
  }

  @Override
  public void onSweepSpot() {
    // An offline robot or a pending exit blocks spot sweeping before any view changes.
    if (deviceState != null && deviceState == RobotState.OFFLINE) {
      showErrorDialog(R.string.offline_inoperable);
      return;
    }
    if (exitPending) {
      showFirmwareUpdatingToast();
      return;
    }
    showMoreView();
    isSetting = true;
  }

  @Override
  public void onSave() {
    String buttonText = ((SweepTrackLayoutView) this.sweepTrackView).mSweepTrackSaveBtn.getText().toString();
    // The save button doubles as a "next" step. While it reads "next", the click uploads the
    // placed images and turns the button into save, then returns without sending any path.
    if (getString(R.string.next).equals(buttonText)) {
      List<MapAreaTouchListener> images = this.mapView.imageLayer.getImages();
      if (images != null && images.size() != 0) {
        showLoadingDialog();
        for (MapAreaTouchListener mapAreaTouchListener : images) {
          // The matrix is captured per image, so each uploaded image is loaded back with its own
          // placement.
          Matrix matrix = mapAreaTouchListener.matrix;
          RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), mapAreaTouchListener.imageData);
          subscriptions2.a(CloudClient.getInstance().uploadImage(body).b(c.m.b.a_2.b()).a(new c.k<Image2PathMoshi>() {
            @Override
            public void onNext(Image2PathMoshi moshi) {
              // Each upload closes the progress dialog on its own result, whether it succeeds or
              // fails.
              DeviceActivity.this.mapView.loadCleanAreaImage(matrix, moshi);
              DeviceActivity.this.dismissProgressDialog();
            }

            @Override
            public void onError(Throwable throwable) {
              d.a.a_2.b(throwable);
              DeviceActivity.this.dismissProgressDialog();

            }

            @Override
            public void onCompleted() {
            }
          }));
        }
      }
      ((SweepTrackLayoutView) sweepTrackView).mSweepTrackSaveBtn.setText(R.string.menu_title_save);
      this.mapView.imageLayer.commitImages();
      this.mapView.imageLayer.setMode(1);
      image_load_control_linear.setVisibility(View.VISIBLE);
      this.mapView.imageLayer.refreshLayer();
      return;
    }
    AnalyticsHelper.onEvent(this, "user_start_track_sweep");
    // Any earlier status timer is cancelled first, so a stale 10 second timeout cannot report
    // failure for this new save.
    if (this.mStatusSubscription != null && !this.mStatusSubscription.isUnsubscribed()) {
      this.mStatusSubscription.unsubscribe();
    }
    this.mapView.raiseCleanAreaView();
    // Trial devices may not start a track sweep. This is checked after raising the clean-area view
    // but before the loading dialog appears.
    if (this.presenterRef.get() != null && this.presenterRef.get().getDevice().is_trial) {
      showErrorDialog(R.string.device_trial_no_permiss);
      onCancel2();
      return;
    }
    showLoadingDialog();
    List<List<PointF>> cachePoints = this.mapView.getCachePoints();
    // An empty drawing closes the dialog, leaves track mode and restores the preset-map button
    // instead of sending anything.
    if (cachePoints == null || cachePoints.size() == 0) {
      dismissProgressDialog();
      onCancel2();
      devicePresetMap.setVisibility(View.VISIBLE);
      showErrorDialog(R.string.drawing_sweep_save_empty);
      return;
    }
    if (this.presenterRef != null && this.presenterRef.get() != null) {
      // the drawn path is sent in chunks of at most 1000 points
      DrawingSweepParamMoshi drawingSweep = new DrawingSweepParamMoshi();
      drawingSweep.size = countPoints(this.mapView.getCachePoints());
      // The drawn path goes out in chunks of at most 1000 points, with count set to size / 1000 +
      // 1. For 2500 points, count is 3 and the chunks are [0,1000), [1000,2000) and [2000,2500).
      drawingSweep.count = (drawingSweep.size / 1000) + 1;
      int index = 0;
      while (true) {
        drawingSweep.index = index;
        // Fewer than 1000 points are left, so this chunk ends at size rather than at start + 1000.
        if (drawingSweep.size - (index * 1000) < 1000) {
          drawSweepChunk(drawingSweep, this.mapView.getCachePoints(), index * 1000, drawingSweep.size);
        } else {
          drawSweepChunk(drawingSweep, this.mapView.getCachePoints(), index * 1000, index * 1000 + 1000);
        }
        this.presenterRef.get().sendDrawingSweep(drawingSweep);
        index++;
        // Stops once the next chunk's start would reach size. The loop body runs at least once, so
        // a path of any length sends one message or more.
        if (index * 1000 >= drawingSweep.size) {
          break;
        }
      }
    }
    // If nothing cancels this 10000 ms timer, it closes the loading dialog, cancels track mode,
    // shows the preset-map button again and reports that the save failed. It is kept in
    // mStatusSubscription so the next save can cancel it.
    this.mStatusSubscription = e.b(10000L, TimeUnit.MILLISECONDS).a(c.m.b.a_2.b()).a(new c.o.b_2<Long>() {
      @Override
      public void call(Long l) {
        DeviceActivity.this.dismissProgressDialog();
        DeviceActivity.this.onCancel2();
        DeviceActivity.this.devicePresetMap.setVisibility(View.VISIBLE);
        DeviceActivity.this.showErrorDialog(R.string.drawing_sweep_save_failed);
      }
    });
    subscriptions2.a(this.mStatusSubscription);
  }

  @Override
  public void onCancel3() {
    drawingMode = false;
    showControlView();
    devicePresetMap.setVisibility(View.VISIBLE);
    device_set.setVisibility(View.VISIBLE);
    device_sweep_mode_iv.setVisibility(View.VISIBLE);
    mopModeIv.setVisibility(View.VISIBLE);
    deviceSweepDirectionModeIv.setVisibility(View.VISIBLE);
    device_share.setVisibility(View.VISIBLE);
    sweepmachine_relative.setVisibility(View.VISIBLE);
    sweep_region_name.setVisibility(View.GONE);
    charge_linear.setVisibility(View.VISIBLE);
    // Leaving spot mode removes the spot marker and clears isSetting, then refreshes the robot
    // name from the presenter's device.
    mapView.removeSpotTarget();
    isSetting = false;
    if (presenterRef != null && presenterRef.get() != null) {
      device = presenterRef.get().getDevice();
      if (device != null) {
        if (device.deviceName != null) {
          device_robotname.setText(device.deviceName);
        }
      }
    }
  }


  @Override
  public void onSmartDoorAdd() {
    if (presenterRef != null) {
      // At most 50 edited smart door lines are accepted. Past that, only a tip is shown and
      // nothing is saved.
      if (mapView.getEditedSmartDoorLines().size() <= 50) {
        hasSmartDoorEdits = true;
        // Every save uses a fresh random UUID in lowercase as its id.
        presenterRef.get().saveSmartDoors(UUID.randomUUID().toString().toLowerCase(), mapView.getEditedSmartDoorLines());
        showLoadingDialog();
        isSmartDoorSaved = true;
        hideSmartDoorEditor();
        smartDoorEdit.setVisibility(View.VISIBLE);
        smartDoorAdd.setVisibility(View.GONE);
        ((SmartPartitionLayoutView) smartPartitionView).buttonCalc.setText(R.string.recalculate_btn);
        mapView.setVirtualWallHidden(false);
      } else {
        showErrorDialog(R.string.tip_not_more_areas);
      }
    }
  }

  @Override
  public void onChargeRequested() {
    if (device.is_trial) {
      // A trial device whose first authority is "VIEW" may not send the robot home. This assumes
      // authorities has at least one entry.
      if ("VIEW".equals(device.authorities.get(0))) {
        showErrorDialog(R.string.device_trial_no_permiss);
        return;
      }
    }
    // Charging or a full battery makes the button a silent no-op. This check comes before the
    // offline and connection errors.
    if (deviceState == RobotState.CHARGING || deviceState == RobotState.BATTERY_FULL) {
      return;
    }

    if (deviceState != null && deviceState == RobotState.OFFLINE) {
      showErrorDialog(R.string.offline_inoperable);
      return;
    }
    // A lost connection blocks the command only while retries remain. Once retries are exhausted,
    // the request falls through to the later checks.
    if (null != presenterRef && null != presenterRef.get() && !presenterRef.get().isConnected() && !presenterRef.get().isRetryExhausted()) {
      showErrorDialog(R.string.warning_mqtt_disconnected_network_error);
      return;
    }
    if (deviceState != null && deviceState == RobotState.VOICE_UPDATING) {
      showErrorDialog(R.string.device_voice_updating_forbid_operating);
      return;
    }
    if (exitPending) {
      showFirmwareUpdatingToast();
      return;
    }
    if (deviceState == RobotState.RECOVER_LOCALIZATION) {
      showErrorDialog(R.string.charge_btn_disable);
      return;
    }
    if (presenterRef != null && presenterRef.get() != null) {
      // While the robot is heading home, the same button pauses the return. The analytics event
      // records it as a pause.
      if (deviceState == RobotState.BACK_HOME) {
        AnalyticsHelper.onEvent(this, "user_click_back_home_pause");
        presenterRef.get().stopMapping();
        return;
      }
      // From the paused return state, the button resumes going home.
      if (deviceState == RobotState.STATE_BACK_HOME_PAUSE) {
        AnalyticsHelper.onEvent(this, "user_click_back_home_resume");
        presenterRef.get().stopDrawing();
        return;
      }

      AnalyticsHelper.onEvent(this, "user_click_back_to_home_button");
      // Any other state starts the return to the dock.
      presenterRef.get().stopFirmware();
    }
  }

  @Override
  public void onSaveClicked() {
    if (device.is_trial) {
      showErrorDialog(R.string.device_trial_no_permiss);
      return;
    }
    Pose robotPose = presenterRef != null && presenterRef.get() != null
        ? presenterRef.get().getPose() : null;
    List<Line> list = mapView.getEditedLines();
    // Each edited wall is checked against the robot pose with isNearWall, and one hit rejects the
    // whole save. When no pose is known, the check is skipped.
    if (robotPose != null) {
      for (Line item : list) {
        PointF p1 = item.getStartPoint();
        PointF p2 = item.getEndPoint();
        if (isNearWall(robotPose, p1, p2)) {
          showErrorDialog(R.string.alert_msg_set_virtual_wall_distance_tip);
          return;
        }
      }
    }
    isEditing = false;
    hideVirtualWallControls();
    // The preset-map button only comes back for "VACUUM" devices. The other toolbar icons always
    // return.
    if (deviceType.equals("VACUUM"))
      devicePresetMap.setVisibility(View.VISIBLE);
    device_set.setVisibility(View.VISIBLE);
    device_sweep_mode_iv.setVisibility(View.VISIBLE);
    mopModeIv.setVisibility(View.VISIBLE);
    deviceSweepDirectionModeIv.setVisibility(View.VISIBLE);
    device_share.setVisibility(View.VISIBLE);
    sweepmachine_relative.setVisibility(View.VISIBLE);
    presenterRef.get().sendLineList(mapView.getEditedLines());
    device = presenterRef.get().getDevice();

    if (device != null) {
      if (device.deviceName != null) {
        device_robotname.setText(device.deviceName);
      }
    }
    mapView.disableVirtualWallEditing();

  }

  @Override
  public void onZModeSelected() {
    if (presenterRef != null && presenterRef.get() != null) {
      // isDirectionReady stays false for 5 seconds after a choice. The timer then calls stopAll
      // and marks the direction ready.
      isDirectionReady = false;
      isDirectionChosen = true;
      AnalyticsHelper.onEvent(this, "user_choose_sweep_direction", AnalyticsHelper.paramsOf("direction", "zigzag"));
      // Zigzag maps to StatusCode.Horizontal and grid to StatusCode.Net.
      sweepDirection = StatusCode.Horizontal;
      presenterRef.get().setSweepDirection(sweepDirection);
      deviceSweepDirectionModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.sweep_direction_z_icon));
      subscriptions2.a(e.b(5L, TimeUnit.SECONDS).a(c.m.b.a_2.b()).a(new c.o.b_2<Long>() {
        @Override
        public void call(Long aLong) {
          presenterRef.get().stopAll();
          isDirectionReady = true;
        }
      }));
      refreshSweepDirection();
    }
    hideAllPopups();
  }

  @Override
  public void onGridModeSelected() {
    if (presenterRef != null && presenterRef.get() != null) {
      isDirectionReady = false;
      isDirectionChosen = true;
      AnalyticsHelper.onEvent(this, "user_choose_sweep_direction", AnalyticsHelper.paramsOf("direction", "grid"));
      sweepDirection = StatusCode.Net;
      presenterRef.get().setSweepDirection(sweepDirection);
      deviceSweepDirectionModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.sweep_direction_g_icon));
      subscriptions2.a(e.b(5L, TimeUnit.SECONDS)
          .a(c.m.b.a_2.b()).a(new c.o.b_2<Long>() {
            @Override
            public void call(Long aLong) {
              presenterRef.get().stopAll();
              isDirectionReady = true;
            }
          }));
      refreshSweepDirection();
    }
    hideAllPopups();
  }

  @Keep
  public String getDeviceId_2() {
    // Falls back to cachedDeviceId only when presenterRef itself is null, not when the referenced
    // presenter has been collected.
    if (presenterRef != null) {
      return presenterRef.get().getDevice().deviceId;
    } else {
      return cachedDeviceId;
    }
  }

  @OnClick
  public void imageLoadAddOnclcik() {
    if (null == activityResultHelper) {
      activityResultHelper = new ImageSourcePicker(this);
    }
    activityResultHelper.showDialog(this);
  }

  @OnClick
  public void imageLoadDeleteOnclcik() {
    // Deleting switches the image layer to mode 3 and turns the save button back into "next".
    mapView.imageLayer.setMode(3);
    ((SweepTrackLayoutView) sweepTrackView).mSweepTrackSaveBtn.setText(R.string.next);
    image_load_control_linear.setVisibility(View.GONE);
  }

}
