/*
 * A callback interface for updates that come back from a robot, with one void method per kind of
 * update. Implementations get state such as battery, suction, cleaning pattern and docking, map
 * and pose data, region and wall lists, and firmware and voice upgrade progress. Most methods
 * receive a decoded message type or a model value rather than raw text. Nothing here fixes which
 * thread calls them, or in what order.
 */
package app.mqtt;

import com.dorrinia.android.mqttservice.messages.CellDecomParamMoshi;
import com.dorrinia.android.mqttservice.messages.DeviceSweepMopModeMoshi;
import com.dorrinia.android.mqttservice.messages.DrawingSweepTrackParamMoshi;
import com.dorrinia.android.mqttservice.messages.DyeingMapParamMoshi;
import com.dorrinia.android.mqttservice.messages.FirmwareInfoReceiveMoshi;
import com.dorrinia.android.mqttservice.messages.FirmwareProcessReceiveMoshi;
import com.dorrinia.android.mqttservice.messages.MopModeMoshi;
import com.dorrinia.android.mqttservice.messages.NotificationSystemEventParamMoshi;
import com.dorrinia.android.mqttservice.messages.SilenceParamMoshi;
import com.dorrinia.android.mqttservice.messages.SoundVolumeParamMoshi;
import com.dorrinia.android.mqttservice.messages.SweepRegionParamMoshi;
import com.dorrinia.android.mqttservice.messages.VoiceUpgradeProcessMoshi;
import com.dorrinia.android.mqttservice.messages.WaterBoxMoshi;
import com.dorrinia.android.mqttservice.moshi.SmartVacuumPowerUpMoshi;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.Map;
import com.dorrinia.android.slamwarelite.Path;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.slamwarelite.Pose;

import app.mqtt.model.StatusCode;
import app.mqtt.model.SweepMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * One method per kind of device update. Several methods share a payload type, such as onMap,
 * onMapB and onMapUpdate, so the method called, not the type, tells the updates apart.
 */
public interface DeviceEventListener {

    void onCleaningPattern(StatusCode pattern);

    void onSuctionChanged(SweepMode suction);

    void onBatteryPercent(int percent);

    void onMap(Map map);

    void onMapB(Map map);

    void onMapUpdate(Map map);

    void onDockPose(Pose pose);

    void onRobotPose(Pose pose);

    void onVoiceId(String voiceId);

    void onNetworkInfo(String ssid, String ip, String mac);

    /**
     * The page index and sweepId come as separate ints after the point list, so the listener must
     * keep each page with its sweep.
     */
    void onTrackPage(ArrayList<PointF> points, int index, int sweepId);

    /**
     * Two int codes come together with two Path values of the same type, so only argument order
     * separates the route from the milestones.
     */
    void onCurrentAction(int actionName, int actionStatus, Path path, Path milestones);

    void onSweepRegions(List<SweepRegionParamMoshi> sweepRegionParamMoshis);

    void onCleaningRegions(List<SweepRegionParamMoshi> sweepRegionParamMoshis);

    void onLines(Vector<Line> lines);

    /**
     * Takes the same ok flag and FailureReason pair that MqttResultListener.onResult receives, so
     * a topic result can be forwarded unchanged. A success still carries a reason, because
     * MqttClientManager pairs true with SUBSCRIBE_SUCCESS.
     */
    void onResult(boolean ok, MqttClientManager.FailureReason failureReason);

    void onCleanedArea(float area);

    void onCleanTime(long millis);

    void onSoundVolume(SoundVolumeParamMoshi soundVolumeParamMoshi);

    void onPartitionSize(CellDecomParamMoshi cellDecomParamMoshi);

    /**
     * Receives only the enum nested in DeviceSweepMopModeMoshi, unlike onMopMode, which gets the
     * whole MopModeMoshi.
     */
    void onSweepMopMode(DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum deviceSweepMopModeEnum);

    void onDrawingSweepTrack(DrawingSweepTrackParamMoshi drawingSweepTrackParamMoshi);

    void onDyeingMap(DyeingMapParamMoshi dyeingMapParamMoshi);

    /**
     * Both firmware callbacks receive the Param type nested in their receive message, not the
     * outer message.
     */
    void onFirmwareInfo(FirmwareInfoReceiveMoshi.FirmwareInfoParamMoshi firmwareInfoParamMoshi);

    void onFirmwareProcess(FirmwareProcessReceiveMoshi.FirmwareProcessParamMoshi firmwareProcessParamMoshi);

    void onMopMode(MopModeMoshi mopModeMoshi);

    void onSystemEvent(NotificationSystemEventParamMoshi notificationSystemEventParamMoshi);

    void onSilenceParam(SilenceParamMoshi silenceParamMoshi);

    void onVoiceUpgradeProcess(VoiceUpgradeProcessMoshi.UpgradeProcessMoshi upgradeProcessMoshi);

    void onWaterBox(WaterBoxMoshi waterBoxMoshi);

    void onIntB(int b);

    void onStateCode(int state);

    /**
     * Each boolean callback from here on passes only the new flag, so a listener that needs the
     * previous value must keep it itself.
     */
    void onMapChoiceAnswer(boolean accepted);

    void onDockedChanged(boolean docked);

    void onChargingChanged(boolean charging);

    void onFirmwareUpdateFinished(boolean success);

    void onVoiceUpdateFinished(boolean success);

    void onChildLockChanged(boolean locked);

    void onPowerUp(SmartVacuumPowerUpMoshi.SmartVacuumPowerUpParamMoshi smartVacuumPowerUpParamMoshi);
}
