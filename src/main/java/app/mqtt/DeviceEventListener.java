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
 * onMapB and onMapC, so the method called, not the type, tells the updates apart.
 */
public interface DeviceEventListener {

    void onStatus(StatusCode s);

    void onEventChanged(SweepMode s);

    void onStatusCode(int statusCode);

    void onMap(Map map);

    void onMapB(Map map);

    void onMapC(Map map);

    void onPose(Pose pose);

    void onPoseB(Pose pose);

    void onText(String text);

    void onTriple(String text1, String text2, String text3);

    void onPoints(ArrayList<PointF> points, int stepX, int stepY);

    void onPathUpdate(int sampleX, int sampleY, Path pathA, Path pathB);

    void onSweepRegions(List<SweepRegionParamMoshi> sweepRegionParamMoshis);

    void onSweepRegionsB(List<SweepRegionParamMoshi> sweepRegionParamMoshis);

    void onLines(Vector<Line> lines);

    /**
     * Same signature as MqttResultListener.onResult, so the FailureReason values from
     * MqttClientManager apply.
     */
    void onResult(boolean ok, MqttClientManager.FailureReason failureReason);

    void onBatteryLevel(float val);

    void onTimestamp(long timestamp);

    void onSoundVolume(SoundVolumeParamMoshi soundVolumeParamMoshi);

    void onMessageD(CellDecomParamMoshi cellDecomParamMoshi);

    void onSweepMopMode(DeviceSweepMopModeMoshi.DeviceSweepMopModeEnum deviceSweepMopModeEnum);

    void onDrawingSweepTrack(DrawingSweepTrackParamMoshi drawingSweepTrackParamMoshi);

    void onDyeingMap(DyeingMapParamMoshi dyeingMapParamMoshi);

    void onFirmwareInfo(FirmwareInfoReceiveMoshi.FirmwareInfoParamMoshi firmwareInfoParamMoshi);

    void onFirmwareProcess(FirmwareProcessReceiveMoshi.FirmwareProcessParamMoshi firmwareProcessParamMoshi);

    void onMopMode(MopModeMoshi mopModeMoshi);

    void onSystemEvent(NotificationSystemEventParamMoshi notificationSystemEventParamMoshi);

    void onSilenceParam(SilenceParamMoshi silenceParamMoshi);

    void onVoiceUpgradeProcess(VoiceUpgradeProcessMoshi.UpgradeProcessMoshi upgradeProcessMoshi);

    void onWaterBox(WaterBoxMoshi waterBoxMoshi);

    void onIntB(int b);

    void onIntC(int c);

    void onFlagB(boolean b);

    void onFlagC(boolean c);

    void onFlagD(boolean d);

    void onFlagE(boolean e);

    void onFlagF(boolean f);

    void onFlagG(boolean g);

    void onPowerUp(SmartVacuumPowerUpMoshi.SmartVacuumPowerUpParamMoshi smartVacuumPowerUpParamMoshi);
}
