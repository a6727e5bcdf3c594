package com.dorrinia.android.robohome.views.devices.device;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Keep;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.mqttservice.messages.DeviceSweepMopModeMoshi;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.devicestate.DevicePresenter;
import com.dorrinia.android.robohome.devicestate.RobotState;
import com.dorrinia.android.robohome.util.DialogQueue;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.DeviceIconCache;
import com.dorrinia.android.robohome.util.ResourceUtil;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devices.maps.RPMapView;
import com.dorrinia.android.robohome.views.devices.maps.TouchGestureDetector;
import com.dorrinia.android.robohome.views.devices.maps.SweepRegionView;
import com.dorrinia.android.robohome.widgets.dialog.ImageSelectionDialog;
import com.dorrinia.android.robohome.widgets.popupwindow.LoadPresetMapDialog;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.robohome.R;
import app.mqtt.MqttClientManager;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class DeviceActivity extends BaseActivity implements View.OnTouchListener, DevicePresenter.DeviceView, TouchGestureDetector.GestureListener,
        VacuumLayoutView.VacuumInteraction, SpotLayoutView.SpotInteractionCallback, VirtualWallLayoutView.VirtualInteractionListener, SdpMiniLayoutView.SdpMiniInteractionInterface,
        DeviceMoreView.MoreInteractionListener, SweepModeView.SweepModeInteraction, SweepRegionLayoutView.SweepRegionInteraction,
        SweepRegionView.SweepRegionViewListener, SweepTrackLayoutView.SweepTrackInteraction, LoadPresetMapDialog.PresetListener, SweepDirectionModeView.SweepDirectionCallback,
        ImageSelectionDialog.ImageSourceListener, SmartPartitionLayoutView.SmartPartitionCallback, MopModeView.MopModeViewInterface {
    public static final String CLASS_NAME = DeviceActivity.class.getName();
    @BindView(R.id.map_clean_status_iv)
    ImageView map_clean_status_iv;
    @BindView(R.id.map_clean_status_tv)
    TextView map_clean_status_tv;
    @BindView(R.id.sweep_direction_mode_root)
    LinearLayout sweepDirectionModeRoot;
    @BindView(R.id.device_sweep_direction_mode_iv)
    ImageView deviceSweepDirectionModeIv;
    public static int lastSelectedIndex = -1;
    /**
     * Held weakly so this activity does not keep the presenter alive. get() returns null once the
     * presenter has been collected.
     */
    private WeakReference<DevicePresenter> presenterRef;
    @Keep
    private RPMapView mapView;
    private ProgressDialog progressDialog;
    private DeviceMoshi device;
    private View currentLayout = null;
    private String deviceType;
    private DialogQueue.DialogHolder pendingDialog;
    /**
     * When false, the OFFLINE state only updates the status text and icon and raises no dialog.
     */
    private boolean connected;
    /**
     * Set to true only by FIRMWARE_UPDATING and VOICE_UPDATING in this method.
     */
    private boolean exitPending;
    private Vector<Line> lines;
    private Vector<Line> doorLines;

    /**
     * Refreshes the status text, status icon, robot icon, direction icon and control buttons for a
     * new robot state. Every state the switch handles, except OFFLINE, casts currentLayout to
     * VacuumLayoutView unconditionally, so currentLayout must be that type and deviceType must be
     * non-null before any of those states arrives.
     */
    private void onSweepModeChanged(RobotState sweepModeMoshi) {
        // Mop-region bans are hidden on the map whenever isSweeping() reports true and shown again
        // otherwise.
        mapView.setMopRegionBanHidden(isSweeping());
        updateRegionStateUi(sweepModeMoshi);
        updateStateUi(sweepModeMoshi);
        // Without a custom robot image, the icon shows whether the robot is working
        if (AccountSession.getInstance().getMapData() == null) {
            // Paused, returning, charging and idle states all count as not working and get the off
            // icon. Only these five active states show the on icon.
            if (sweepModeMoshi != RobotState.SWEEPING
                    && sweepModeMoshi != RobotState.MANUAL_MOVE
                    && sweepModeMoshi != RobotState.SWEEP_SPOT
                    && sweepModeMoshi != RobotState.STATE_REGION_SWEEP
                    && sweepModeMoshi != RobotState.STATE_DRAWING_SWEEP) {
                mapView.setRobotIcon(R.mipmap.device_robot_off);
            } else {
                mapView.setRobotIcon(R.mipmap.device_robot_on);
            }
        } else {
            if (AccountSession.getInstance().getMapData() != null) {
                // The custom image is decoded again from the session bytes on every state change.
                // BitmapFactory returns null when the bytes cannot be decoded.
                Bitmap bitmap = BitmapFactory.decodeByteArray(AccountSession.getInstance().getMapData(), 0,
                        AccountSession.getInstance().getMapData().length);
                mapView.setRobotBitmap(bitmap);
            }
        }
        // Spot modes always show the fixed three-back shape. Every other state shows the icon for
        // the currently selected sweep direction.
        if (sweepModeMoshi == RobotState.SWEEP_SPOT || sweepModeMoshi == RobotState.SWEEP_SPOT_PAUSED) {
            // The root is emptied before the image view is added back, so it ends up holding
            // exactly this one child. Adding a view that still has a parent throws
            // IllegalStateException.
            sweepDirectionModeRoot.removeAllViews();
            sweepDirectionModeRoot.addView(deviceSweepDirectionModeIv);
            deviceSweepDirectionModeIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.three_back_shaped_type_icon));
        } else {
            sweepDirectionModeRoot.removeAllViews();
            sweepDirectionModeRoot.addView(deviceSweepDirectionModeIv);
            updateSweepDirectionIcon();
        }
        // Every named state resets exitPending to false, except OFFLINE, which leaves it
        // unchanged, and the two updating states, which set it. The default branch changes no
        // widgets, so the previous state's buttons stay on screen.
        switch (sweepModeMoshi) {
            case CHARGING:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_charging));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_charging);
                // Only the "VACUUM" layout swaps the more-button icon and label. The clean and
                // charge button lines below still run for every deviceType.
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.sweep);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(false);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_hightlight);
                break;
            case BATTERY_FULL:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_batteryisfull));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_charging);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.sweep);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(false);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_hightlight);
                break;
            case CHARGING_FOR_SWEEP:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_charging));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_charging);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.btn_pause);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_hightlight);
                break;
            case BACK_TO_CHARGE:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_backtocharge));
                map_clean_status_iv.setImageResource(R.mipmap.img_list_bglight_status_cleaning);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.sweep);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                break;
            case BACK_HOME:
                exitPending = false;
                // The wording depends on the type that DeviceIconCache reports for this
                // manufacturerId and modelId. Anything other than VACUUM, including a null device,
                // gets the SDP text.
                if (device != null) {
                    DeviceIconCache deviceIconCache = DeviceIconCache.getInstance();
                    if (deviceIconCache.getDeviceType(device.manufacturerId, device.modelId).equals(DeviceIconCache.DeviceType.VACUUM))
                        map_clean_status_tv.setText(getResources().getString(R.string.device_backhome));
                    else
                        map_clean_status_tv.setText(getResources().getString(R.string.device_sdp_backhome));
                } else
                    map_clean_status_tv.setText(getResources().getString(R.string.device_sdp_backhome));
                map_clean_status_iv.setImageResource(R.mipmap.img_list_bglight_status_cleaning);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.sweep);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_pause);
                ((VacuumLayoutView) currentLayout).textCharge.setText(R.string.status_vacuum_back_home_paused);
                break;
            case SWEEP_PAUSED:
                exitPending = false;
                int sweepPausedRStrId = R.string.device_sweeppaused;
                // presenterRef is weak, so get() must still return the presenter here and at the
                // same check under SWEEPING. Only a match on MODE_MOP switches the text to the mop
                // variant.
                if (presenterRef.get().getMopModeSubject().h() == DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum.MODE_MOP)
                    sweepPausedRStrId = R.string.device_mop_paused;
                map_clean_status_tv.setText(getResources().getString(sweepPausedRStrId));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_pause);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.status_continue);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                break;
            case SWEEPING:
                exitPending = false;
                int sweepingRStrId = R.string.device_sweeping;
                if (presenterRef.get().getMopModeSubject().h() == DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum.MODE_MOP)
                    sweepingRStrId = R.string.device_mopping;
                // Passes the resource id straight to setText, which shows the same text as the
                // getString calls in the other cases.
                map_clean_status_tv.setText(sweepingRStrId);
                map_clean_status_iv.setImageResource(R.mipmap.img_list_bglight_status_cleaning);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.btn_pause);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                break;
            case IDLE:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_idle));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_pause);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.sweep);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                break;
            case RECOVER_LOCALIZATION:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_recoverlocalization));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_pause);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.sweep);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                break;
            case MANUAL_MOVE:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_manualmove));
                map_clean_status_iv.setImageResource(R.mipmap.img_list_bglight_status_cleaning);
                // Manual move relabels the more button as spot. The spot, region and drawing
                // states likewise show the function that is currently running.
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more_spot_h);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.function_spot);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.sweep);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                break;
            case UNKNOWN:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_unknown));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_pause);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.sweep);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                break;
            case SWEEP_SPOT:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_sweepspot));
                map_clean_status_iv.setImageResource(R.mipmap.img_list_bglight_status_cleaning);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more_spot_h);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.function_spot);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.btn_pause);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                // The more popup is closed whenever a spot, region or drawing job is running or
                // paused.
                hideMorePopView();
                break;
            case SWEEP_SPOT_PAUSED:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_sweepspotpaused));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_pause);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more_spot_h);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.function_spot);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.status_continue);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                hideMorePopView();
                break;
            case STATE_BACK_HOME_PAUSE:
                exitPending = false;
                if (device != null) {
                    DeviceIconCache deviceIconCache = DeviceIconCache.getInstance();
                    if (deviceIconCache.getDeviceType(device.manufacturerId, device.modelId).equals(DeviceIconCache.DeviceType.VACUUM))
                        map_clean_status_tv.setText(getResources().getString(R.string.device_back_home_vacuum_pause));
                    else
                        map_clean_status_tv.setText(getResources().getString(R.string.device_back_home_sdp_pause));
                } else
                    map_clean_status_tv.setText(getResources().getString(R.string.device_back_home_sdp_pause));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_pause);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.sweep);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                break;
            case STATE_REGION_SWEEP:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_region_sweep));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_pause);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_area_cleaning_h);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.function_region_sweep);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.btn_pause);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                hideMorePopView();
                break;
            case STATE_REGION_SWEEP_PAUSE:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_region_sweep_pause));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_pause);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_area_cleaning_h);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.function_region_sweep);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.status_continue);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                hideMorePopView();
                break;
            case STATE_DRAWING_SWEEP:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_track_sweep_status));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_pause);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_track_sweeping_h);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.device_track_sweep);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.btn_pause);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                hideMorePopView();
                break;
            case STATE_DRAWING_SWEEP_PAUSE:
                exitPending = false;
                map_clean_status_tv.setText(getResources().getString(R.string.device_track_sweep_pause));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_pause);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_track_sweeping_h);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.device_track_sweep);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.status_continue);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                hideMorePopView();
                break;
            case OFFLINE:
                map_clean_status_iv.setImageResource(R.mipmap.device_state_pause);
                map_clean_status_tv.setText(getResources().getString(R.string.robot_offline));
                // The offline dialog is raised only while connected is set. The status text and
                // icon above are updated either way.
                if (connected) {
                    // Show the offline dialog only once and not over a running progress dialog
                    if (progressDialog != null && progressDialog.isShowing()) {
                        // This return leaves the method entirely, so the textCharge reset at the
                        // end is skipped while the progress dialog is up.
                        return;
                    }
                    // A dialog already created here blocks another one. This method never clears
                    // pendingDialog, so while this activity lives it queues at most one offline
                    // dialog.
                    if (pendingDialog != null) return;
                    String msg;
                    // Picks the most specific cause. No network on the phone comes first, then a
                    // disconnected MQTT client, and only then the generic device-offline text.
                    if (!AppHelper.isNetworkConnected(this)) {
                        msg = getResources().getString(R.string.tip_device_offline_no_internet);
                    } else if (!MqttClientManager.getInstance().isConnected()) {
                        msg = getResources().getString(R.string.tip_device_offline_mqtt);
                    } else msg = getResources().getString(R.string.devicestatus_offline);
                    // The dialog is registered with the queue under the tag "OffLine".
                    pendingDialog = new DialogQueue.DialogHolder(this, "OffLine");
                    pendingDialog.getBuilder().setMessage(msg).
                            setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Confirming the offline dialog also closes every popup that
                                    // is open over the map.
                                    hideAllPopups();
                                }
                            });
                    DialogQueue.enqueueDialog(this, pendingDialog);
                }
                break;
            case FIRMWARE_UPDATING:
                // exitPending is set to true only during a firmware or voice update. Every other
                // handled state except OFFLINE sets it back to false.
                exitPending = true;
                map_clean_status_tv.setText(getResources().getString(R.string.status_firmware_updating));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_pause);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.sweep);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                break;
            case VOICE_UPDATING:
                exitPending = true;
                map_clean_status_tv.setText(getResources().getString(R.string.device_voice_updating));
                map_clean_status_iv.setImageResource(R.mipmap.device_state_pause);
                if (deviceType.equals("VACUUM")) {
                    ((VacuumLayoutView) currentLayout).map_more_btn.setBackgroundResource(R.mipmap.ico_more);
                    ((VacuumLayoutView) currentLayout).map_more_tv.setText(R.string.vacuum_more);
                }
                ((VacuumLayoutView) currentLayout).map_clean_btn.setText(R.string.sweep);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setClickable(true);
                ((VacuumLayoutView) currentLayout).map_clean_charge.setBackgroundResource(R.mipmap.vacuum_charge_normal);
                break;
            default:
                break;
        }
        // Restores the charge label once the state is anything but BACK_HOME. It only overwrites
        // the label when it still shows the back-home-paused text, compared against the localized
        // string from ResourceUtil.getString4. A label set elsewhere is left alone.
        if (sweepModeMoshi != RobotState.BACK_HOME)
            if (ResourceUtil.getString4(R.string.status_vacuum_back_home_paused)
                    .equals(((VacuumLayoutView) currentLayout).textCharge.getText().toString()))
                ((VacuumLayoutView) currentLayout).textCharge.setText(R.string.charge);
    }
}
