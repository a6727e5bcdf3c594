/*
 * Connects the app to one cleaning robot over MQTT, in both directions. Incoming JSON on the app
 * topic reaches onMessage. It reads the integer function code and hands the raw message to one
 * private handler for that code. Each handler decodes the message with Moshi into its own type,
 * converts it where needed, and calls one DeviceEventListener method. Outgoing commands each build
 * a message object with a fixed function code, serialize it and publish it on the robot topic
 * through the MqttClientManager singleton. Both directions share the connection state and the two
 * topics: connectDevice sets the topics and starts subscribing, onResult settles the state,
 * disconnect resets it, and every publishing command does nothing unless the state is Subscribed.
 */
package app.mqtt;

import android.support.annotation.NonNull;

import com.dorrinia.android.mqttservice.messages.ActionOperatePublishMoshi;
import com.dorrinia.android.mqttservice.messages.BaseMqttMoshi;
import com.dorrinia.android.mqttservice.messages.ChildSafetyLockMoshi;
import com.dorrinia.android.mqttservice.messages.CellDecomMoshi;
import com.dorrinia.android.mqttservice.messages.CellDecomParamMoshi;
import com.dorrinia.android.mqttservice.messages.CurrentActionReceiveMoshi;
import com.dorrinia.android.mqttservice.messages.DeviceSweepMopModeMoshi;
import com.dorrinia.android.mqttservice.messages.DockPoseReceiveMoshi;
import com.dorrinia.android.mqttservice.messages.DrawingSweepMoshi;
import com.dorrinia.android.mqttservice.messages.DrawingSweepParamMoshi;
import com.dorrinia.android.mqttservice.messages.DrawingSweepTrackMoshi;
import com.dorrinia.android.mqttservice.messages.DyeingMapMoshi;
import com.dorrinia.android.mqttservice.messages.DyeingMapParamMoshi;
import com.dorrinia.android.mqttservice.messages.DyeingMapParamParamMoshi;
import com.dorrinia.android.mqttservice.messages.FirmwareInfoReceiveMoshi;
import com.dorrinia.android.mqttservice.messages.FirmwareProcessReceiveMoshi;
import com.dorrinia.android.mqttservice.messages.MapReceiveMoshi;
import com.dorrinia.android.mqttservice.messages.MapResponseMoshi;
import com.dorrinia.android.mqttservice.messages.MopModeDataMoshi;
import com.dorrinia.android.mqttservice.messages.MopModeMoshi;
import com.dorrinia.android.mqttservice.messages.MopModeParamMoshi;
import com.dorrinia.android.mqttservice.messages.MoveToPublishMoshi;
import com.dorrinia.android.mqttservice.messages.NetworkInfoMoshi;
import com.dorrinia.android.mqttservice.messages.NotificationSystemEventMoshi;
import com.dorrinia.android.mqttservice.messages.PoseMqttMoshi;
import com.dorrinia.android.mqttservice.messages.PoseReceiveMoshi;
import com.dorrinia.android.mqttservice.messages.RoboTrackPublishMoshi;
import com.dorrinia.android.mqttservice.messages.RoboTrackReceiveMoshi;
import com.dorrinia.android.mqttservice.messages.RockerPublishMoshi;
import com.dorrinia.android.mqttservice.messages.SetMapMoshi;
import com.dorrinia.android.mqttservice.messages.SetMapParamMoshi;
import com.dorrinia.android.mqttservice.messages.SilenceModeMoshi;
import com.dorrinia.android.mqttservice.messages.SilenceParamMoshi;
import com.dorrinia.android.mqttservice.messages.SimpleMqttMoshi;
import com.dorrinia.android.mqttservice.messages.SoundVolumeMoshi;
import com.dorrinia.android.mqttservice.messages.SoundVolumeParamMoshi;
import com.dorrinia.android.mqttservice.messages.StartMqttUpdatePublishMoshi;
import com.dorrinia.android.mqttservice.messages.SweepModeMoshi;
import com.dorrinia.android.mqttservice.messages.SweepRegionCreateMoshi;
import com.dorrinia.android.mqttservice.messages.SweepRegionDeleteMoshi;
import com.dorrinia.android.mqttservice.messages.SweepRegionMoshi;
import com.dorrinia.android.mqttservice.messages.SweepRegionParamMoshi;
import com.dorrinia.android.mqttservice.messages.SweepRegionStartMoshi;
import com.dorrinia.android.mqttservice.messages.SweepRegionUpdateMoshi;
import com.dorrinia.android.mqttservice.messages.SweepSpotPublishMoshi;
import com.dorrinia.android.mqttservice.messages.VirtualWallPublishMoshi;
import com.dorrinia.android.mqttservice.messages.VirtualWallReceiveMoshi;
import com.dorrinia.android.mqttservice.messages.VoiceIdMoshi;
import com.dorrinia.android.mqttservice.messages.VoiceUpgradeProcessMoshi;
import com.dorrinia.android.mqttservice.messages.WaterBoxMoshi;
import com.dorrinia.android.mqttservice.moshi.SmartVacuumPowerUpMoshi;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.Location;
import com.dorrinia.android.slamwarelite.Map;
import com.dorrinia.android.slamwarelite.Path;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.slamwarelite.Pose;
import com.dorrinia.android.slamwarelite.Size;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.joda.time.DateTime;

import app.mqtt.model.StatusCode;
import app.mqtt.model.SweepMode;

import timber.log.Timber;

/**
 * Plays two roles. As RobotController it offers the commands. As MqttResultListener it is passed
 * as this to subscribe and publish, so the manager can deliver incoming messages to onMessage and
 * outcomes to onResult.
 */
public final class RobotMqttClient implements RobotController, MqttResultListener {

    /**
     * Read by isConnected, which gates every publishing command. It is written only by
     * connectDevice, onResult and disconnect. The usual cycle is NotSubscribed, then Subscribing,
     * then Subscribed, and back to NotSubscribed on a failure result or on disconnect.
     */
    private ConnectionState state = ConnectionState.NotSubscribed;
    /**
     * Every command publishes to this topic. It is built from the device id in connectDevice,
     * replaced on each accepted connectDevice call, and kept after disconnect.
     */
    private String robotTopic;
    /**
     * The device's messages arrive on this topic. connectDevice subscribes to it and disconnect
     * unsubscribes from it.
     */
    private String appTopic;
    /**
     * Receives every decoded device event and every forwarded connection result. In the shown code
     * it is assigned only in the constructor.
     */
    private DeviceEventListener callback;

    /**
     * The callback receives every decoded device message and every connection result change. The
     * state starts as NotSubscribed, so all commands do nothing until the subscription started by
     * connectDevice succeeds.
     */
    public RobotMqttClient(@NonNull DeviceEventListener deviceEventListener) {
        this.callback = deviceEventListener;
    }

    // Dispatches an incoming device message by its function code
    @Override
    public void onMessage(MqttMessage mqttMessage) {
        // Each message is decoded twice. It is decoded once here as SimpleMqttMoshi only to read
        // function, then again by the chosen handler as its own type. For example,
        // {"function":3,"param":87} selects handleBatteryPercent, which decodes the same text
        // again. An IOException from this first decode is dropped, so a payload that is not valid
        // JSON produces no callback at all.
        try {
            // MqttMessage.toString returns the payload bytes as a string, and that string is the
            // JSON text Moshi parses here and in every handler.
            SimpleMqttMoshi simpleMqttMoshi = deserialize(mqttMessage.toString(), SimpleMqttMoshi.class);

            // A code without a case, such as 10, 11 or 15, falls through the switch and is ignored
            // with no callback. Some codes share a handler, and code 30 runs two handlers one
            // after the other.
            switch (simpleMqttMoshi.function) {
                // Code 1 carries the robot pose and code 21 the dock pose. Both become a Pose
                // built from the same six fields, but they reach different callbacks.
                case 1: {
                    handlePose(mqttMessage);
                    break;
                }
                case 2: {
                    handleCurrentAction(mqttMessage);
                    break;
                }
                // Codes 3, 4 and 5 carry a bare param in a SimpleMqttMoshi: a number for the
                // battery percent, and booleans for charging and docked.
                case 3: {
                    handleBatteryPercent(mqttMessage);
                    break;
                }
                case 4: {
                    handleCharging(mqttMessage);
                    break;
                }
                case 5: {
                    handleDocked(mqttMessage);
                    break;
                }
                case 6: {
                    handleIntB(mqttMessage);
                    break;
                }
                // Codes 7, 8, 18 and 17 all decode a MapReceiveMoshi and build the same kind of
                // Map. They differ only in the callback: onMap, onMapUpdate or onMapB.
                case 7: {
                    handleMap(mqttMessage);
                    break;
                }
                // Codes 8 and 18 share one decoder and both reach onMapUpdate.
                case 8:
                case 18: {
                    handleMapUpdate(mqttMessage);
                    break;
                }
                case 9: {
                    handleVirtualWall(mqttMessage);
                    break;
                }
                // Codes 12 and 20 both carry a number in param. handleCleanTime turns its value
                // into a long, and handleCleanedArea turns its value into a float.
                case 12: {
                    handleCleanTime(mqttMessage);
                    break;
                }
                case 13: {
                    handleFirmwareProcess(mqttMessage);
                    break;
                }
                case 14: {
                    handleFirmwareInfo(mqttMessage);
                    break;
                }
                // Codes 16 and 22 share one decoder and both reach onStateCode.
                case 16:
                case 22: {
                    handleStateCode(mqttMessage);
                    break;
                }
                case 17: {
                    handleMapD(mqttMessage);
                    break;
                }
                case 19: {
                    handleRoboTrack(mqttMessage);
                    break;
                }
                case 20: {
                    handleCleanedArea(mqttMessage);
                    break;
                }
                case 21: {
                    handleDockPose(mqttMessage);
                    break;
                }
                case 23: {
                    handleFirmwareUpdateFinished(mqttMessage);
                    break;
                }
                case 24: {
                    handleNetworkInfo(mqttMessage);
                    break;
                }
                case 25: {
                    handleSuction(mqttMessage);
                    break;
                }
                case 26: {
                    handleChildLock(mqttMessage);
                    break;
                }
                case 27: {
                    handleSilenceMode(mqttMessage);
                    break;
                }
                // Codes 28 and 29 decode the same SweepRegionMoshi list. Code 28 goes to
                // onSweepRegions and code 29 goes to onCleaningRegions.
                case 28: {
                    handleSweepRegions(mqttMessage);
                    break;
                }
                case 29: {
                    handleCleaningRegions(mqttMessage);
                    break;
                }
                case 30: {
                    // A drawing sweep track is followed by the map response handling
                    handleDrawingSweepTrack(mqttMessage);
                    handleMapResponse(mqttMessage);
                    break;
                }
                // Code 31 reports only the map response. Code 30 above also forwards a drawing
                // sweep track before reaching the same handler.
                case 31: {
                    handleMapResponse(mqttMessage);
                    break;
                }
                case 32: {
                    handleSweepMopMode(mqttMessage);
                    break;
                }
                case 50: {
                    handleSystemEvent(mqttMessage);
                    break;
                }
                case 54: {
                    handleCleaningPattern(mqttMessage);
                    break;
                }
                case 55: {
                    handleVoiceUpgradeProcess(mqttMessage);
                    break;
                }
                // Codes 55 to 57 cover voice packs: upgrade progress, a finished flag, and the
                // current voice id.
                case 56: {
                    handleVoiceUpdateFinished(mqttMessage);
                    break;
                }
                case 57: {
                    handleVoiceId(mqttMessage);
                    break;
                }
                case 58: {
                    handlePowerUp(mqttMessage);
                    break;
                }
                case 60: {
                    handleSoundVolume(mqttMessage);
                    break;
                }
                case 61: {
                    handleCellDecom(mqttMessage);
                    break;
                }
                case 62: {
                    handleWaterBox(mqttMessage);
                    break;
                }
                case 66: {
                    handleDyeingMap(mqttMessage);
                    break;
                }
                // Code 101 is also the code that setMopLevel and requestMopLevel send. An incoming
                // 101 message passes the whole MopModeMoshi to the listener.
                case 101: {
                    handleMopMode(mqttMessage);
                    break;
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Moshi decodes a JSON number in an Object field as a Double, which is why the param is cast.
     * intValue truncates toward zero, so a param of 87.9 reports 87.
     */
    private void handleBatteryPercent(@NonNull MqttMessage mqttMessage) {
        try {
            int percent =
                    ((Double) deserialize(mqttMessage.toString(), SimpleMqttMoshi.class).param).intValue();
            callback.onBatteryPercent(percent);
        } catch (IOException e) {
        }
    }

    /**
     * The param object is forwarded as decoded, with no conversion. This reply arrives as code 60,
     * while setSoundVolume and requestSoundVolume send code 86.
     */
    private void handleSoundVolume(@NonNull MqttMessage mqttMessage) {
        try {
            SoundVolumeMoshi soundVolumeMoshi =
                    deserialize(mqttMessage.toString(), SoundVolumeMoshi.class);
            callback.onSoundVolume(soundVolumeMoshi.param);
        } catch (IOException e) {
        }
    }

    /**
     * The Boolean param is unboxed into a primitive before the callback. The docked, child lock,
     * voice finished and firmware finished handlers follow the same pattern.
     */
    private void handleCharging(@NonNull MqttMessage mqttMessage) {
        try {
            boolean charging =
                    (Boolean) deserialize(mqttMessage.toString(), SimpleMqttMoshi.class).param;
            callback.onChargingChanged(charging);
        } catch (IOException e) {
        }
    }

    /**
     * Builds a Map from the decoded fields. realX and realY give the origin point, dimensionX by
     * dimensionY gives the size, and resolution is used for both axes. The timestamp is the
     * phone's clock at the moment of receipt, not a value taken from the message. Unlike most
     * handlers, this one catches any Exception, so a failure while building the map also ends with
     * no callback.
     */
    private void handleMap(@NonNull MqttMessage mqttMessage) {
        try {
            MapReceiveMoshi mapReceiveMoshi = deserialize(mqttMessage.toString(), MapReceiveMoshi.class);
            // With a resolution of 0.05 the third argument becomes PointF(0.05, 0.05), because the
            // message carries one value for both axes.
            Map map = new Map(
                    new PointF(mapReceiveMoshi.param.realX, mapReceiveMoshi.param.realY),
                    new Size(mapReceiveMoshi.param.dimensionX, mapReceiveMoshi.param.dimensionY),
                    new PointF(mapReceiveMoshi.param.resolution, mapReceiveMoshi.param.resolution),
                    DateTime.now().getMillis(),
                    mapReceiveMoshi.param.getMapData()
            );
            callback.onMap(map);
        } catch (Exception e) {
        }
    }

    /**
     * Only the voiceId string inside param reaches onVoiceId. changeVoice builds the same nested
     * shape when it sends code 79.
     */
    private void handleVoiceId(@NonNull MqttMessage mqttMessage) {
        try {
            VoiceIdMoshi voiceIdMoshi = deserialize(mqttMessage.toString(), VoiceIdMoshi.class);
            callback.onVoiceId(voiceIdMoshi.param.voiceId);
        } catch (IOException e) {
        }
    }

    /**
     * The firmware progress param arrives as code 13 and is passed on unchanged.
     */
    private void handleFirmwareProcess(@NonNull MqttMessage mqttMessage) {
        try {
            FirmwareProcessReceiveMoshi firmwareProcessReceiveMoshi =
                    deserialize(mqttMessage.toString(), FirmwareProcessReceiveMoshi.class);
            callback.onFirmwareProcess(firmwareProcessReceiveMoshi.param);
        } catch (IOException e) {
        }
    }

    /**
     * System event notifications arrive as code 50 and are forwarded as their decoded param
     * object.
     */
    private void handleSystemEvent(@NonNull MqttMessage mqttMessage) {
        try {
            NotificationSystemEventMoshi notificationSystemEventMoshi =
                    deserialize(mqttMessage.toString(), NotificationSystemEventMoshi.class);
            callback.onSystemEvent(notificationSystemEventMoshi.param);
        } catch (IOException e) {
        }
    }

    /**
     * getVirtualWall converts the decoded walls into the value that onLines receives.
     * setVirtualWalls handles the outgoing direction with code 29.
     */
    private void handleVirtualWall(@NonNull MqttMessage mqttMessage) {
        try {
            VirtualWallReceiveMoshi virtualWallReceiveMoshi =
                    deserialize(mqttMessage.toString(), VirtualWallReceiveMoshi.class);
            callback.onLines(virtualWallReceiveMoshi.getVirtualWall());
        } catch (IOException e) {
        }
    }

    /**
     * A message without param reports -1 instead of failing. {"function":16} gives
     * onStateCode(-1), and {"function":22,"param":4} gives 4, after intValue truncates the Double.
     */
    private void handleStateCode(@NonNull MqttMessage mqttMessage) {
        try {
            SimpleMqttMoshi simpleMqttMoshi =
                    deserialize(mqttMessage.toString(), SimpleMqttMoshi.class);
            int param = -1;
            if (simpleMqttMoshi.param != null) {
                param = ((Double) simpleMqttMoshi.param).intValue();
            }
            callback.onStateCode(param);
        } catch (IOException e) {
        }
    }

    /**
     * Unlike most handlers, this one hands the whole message object to onMopMode, not only its
     * param.
     */
    private void handleMopMode(@NonNull MqttMessage mqttMessage) {
        try {
            MopModeMoshi mopModeMoshi = deserialize(mqttMessage.toString(), MopModeMoshi.class);
            callback.onMopMode(mopModeMoshi);
        } catch (IOException e) {
        }
    }

    /**
     * The three network fields are passed as separate arguments in the order ssid, ip, mac.
     */
    private void handleNetworkInfo(@NonNull MqttMessage mqttMessage) {
        try {
            NetworkInfoMoshi networkInfoMoshi =
                    deserialize(mqttMessage.toString(), NetworkInfoMoshi.class);
            callback.onNetworkInfo(networkInfoMoshi.param.ssid,
                    networkInfoMoshi.param.ip,
                    networkInfoMoshi.param.mac);
        } catch (IOException e) {
        }
    }

    /**
     * The pose message nests its six values in param, which is read once into poseMoshi before the
     * Pose is built.
     */
    private void handlePose(@NonNull MqttMessage mqttMessage) {
        try {
            PoseReceiveMoshi poseReceiveMoshi =
                    deserialize(mqttMessage.toString(), PoseReceiveMoshi.class);
            PoseMqttMoshi poseMoshi = poseReceiveMoshi.param;
            // The fields are passed in the order Pose takes them (x, y, z, roll, pitch, yaw), the same order
            // handleDockPose uses.
            Pose pose = new Pose(poseMoshi.x,
                    poseMoshi.y,
                    poseMoshi.z,
                    poseMoshi.roll,
                    poseMoshi.pitch,
                    poseMoshi.yaw);
            callback.onRobotPose(pose);
        } catch (IOException e) {
        }
    }

    /**
     * A page with a negative index is dropped before the callback. Index 0 and above is forwarded
     * together with its sweepId. requestTrackPage asks for pages by index with code 53.
     */
    private void handleRoboTrack(@NonNull MqttMessage mqttMessage) {
        try {
            RoboTrackReceiveMoshi roboTrackReceiveMoshi =
                    deserialize(mqttMessage.toString(), RoboTrackReceiveMoshi.class);
            if (roboTrackReceiveMoshi.param.index < 0) {
                return;
            }
            callback.onTrackPage(roboTrackReceiveMoshi.param.getRoboTrack(),
                roboTrackReceiveMoshi.param.index,
                roboTrackReceiveMoshi.param.sweepId);
        } catch (IOException e) {
        }
    }

    /**
     * The decoded SilenceParamMoshi goes to onSilenceParam. setSilenceParam sends the same type
     * under code 63.
     */
    private void handleSilenceMode(@NonNull MqttMessage mqttMessage) {
        try {
            SilenceModeMoshi silenceModeMoshi =
                    deserialize(mqttMessage.toString(), SilenceModeMoshi.class);
            callback.onSilenceParam(silenceModeMoshi.param);
        } catch (IOException e) {
        }
    }

    /**
     * floatValue narrows the Double, so a value with more digits than a float holds loses the
     * extra precision. A value such as 12.5 stays 12.5.
     */
    private void handleCleanedArea(@NonNull MqttMessage mqttMessage) {
        try {
            float area =
                    ((Double) deserialize(mqttMessage.toString(), SimpleMqttMoshi.class).param).floatValue();
            callback.onCleanedArea(area);
        } catch (IOException e) {
        }
    }

    /**
     * An incoming partition size arrives as code 61 with a CellDecomMoshi. setPartitionSize and
     * requestPartitionSize send that same type under code 87.
     */
    private void handleCellDecom(@NonNull MqttMessage mqttMessage) {
        try {
            CellDecomMoshi cellDecomMoshi =
                    deserialize(mqttMessage.toString(), CellDecomMoshi.class);
            callback.onPartitionSize(cellDecomMoshi.param);
        } catch (IOException e) {
        }
    }

    /**
     * A missing param becomes -1. That value is passed to StatusCode.fromValue like any other, and
     * the result for it is decided there.
     */
    private void handleCleaningPattern(@NonNull MqttMessage mqttMessage) {
        try {
            SimpleMqttMoshi simpleMqttMoshi =
                    deserialize(mqttMessage.toString(), SimpleMqttMoshi.class);
            int param = -1;
            if (simpleMqttMoshi.param != null) {
                param = ((Double) simpleMqttMoshi.param).intValue();
            }
            StatusCode pattern = StatusCode.fromValue(param);
            callback.onCleaningPattern(pattern);
        } catch (IOException e) {
        }
    }

    /**
     * Builds the Map the same way as handleMap, including the receipt-time timestamp and the catch
     * of any Exception. Only the callback differs.
     */
    private void handleMapUpdate(@NonNull MqttMessage mqttMessage) {
        try {
            MapReceiveMoshi mapReceiveMoshi =
                    deserialize(mqttMessage.toString(), MapReceiveMoshi.class);
            Map map = new Map(new PointF(mapReceiveMoshi.param.realX, mapReceiveMoshi.param.realY),
                    new Size(mapReceiveMoshi.param.dimensionX, mapReceiveMoshi.param.dimensionY),
                    new PointF(mapReceiveMoshi.param.resolution, mapReceiveMoshi.param.resolution),
                    DateTime.now().getMillis(),
                    mapReceiveMoshi.param.getMapData());
            callback.onMapUpdate(map);
        } catch (Exception e) {
        }
    }

    /**
     * The suction level is read from the mode field of the message, not from param.
     */
    private void handleSuction(@NonNull MqttMessage mqttMessage) {
        try {
            SweepModeMoshi sweepModeMoshi = deserialize(mqttMessage.toString(), SweepModeMoshi.class);
            // The wire value maps to SweepMode through fromValue. setSuction does the reverse
            // with getCode under code 59.
            SweepMode e = SweepMode.fromValue(sweepModeMoshi.mode);
            callback.onSuctionChanged(e);
        } catch (IOException e) {
        }
    }

    /**
     * getMode on the decoded param produces the value passed to onSweepMopMode.
     */
    private void handleSweepMopMode(@NonNull MqttMessage mqttMessage) {
        try {
            DeviceSweepMopModeMoshi deviceSortModeMoshi =
                    deserialize(mqttMessage.toString(), DeviceSweepMopModeMoshi.class);
            callback.onSweepMopMode(deviceSortModeMoshi.param.getMode());
        } catch (IOException e) {
        }
    }

    /**
     * getParam returns the region list. setParam on the outgoing region types builds the same list
     * shape for codes 65 to 68.
     */
    private void handleSweepRegions(@NonNull MqttMessage mqttMessage) {
        try {
            SweepRegionMoshi sweepRegionMoshi =
                    deserialize(mqttMessage.toString(), SweepRegionMoshi.class);
            List<SweepRegionParamMoshi> param = sweepRegionMoshi.getParam();
            callback.onSweepRegions(param);
        } catch (IOException e) {
        }
    }

    /**
     * The numeric param is truncated to a long, so 3600.0 becomes 3600.
     */
    private void handleCleanTime(@NonNull MqttMessage mqttMessage) {
        try {
            SimpleMqttMoshi moshi =
                    deserialize(mqttMessage.toString(), SimpleMqttMoshi.class);
            long timestamp = ((Double) moshi.param).longValue();
            callback.onCleanTime(timestamp);
        } catch (IOException e) {
        }
    }

    /**
     * Decodes the message the same way as handleSweepRegions, but hands the list to
     * onCleaningRegions.
     */
    private void handleCleaningRegions(@NonNull MqttMessage mqttMessage) {
        try {
            List<SweepRegionParamMoshi> param =
                    deserialize(mqttMessage.toString(), SweepRegionMoshi.class).getParam();
            callback.onCleaningRegions(param);
        } catch (IOException e) {
        }
    }

    /**
     * The voice upgrade progress param is forwarded unchanged. requestVoiceUpgradeProgress sends
     * code 77.
     */
    private void handleVoiceUpgradeProcess(@NonNull MqttMessage mqttMessage) {
        try {
            VoiceUpgradeProcessMoshi upgradeProcessMoshi =
                    deserialize(mqttMessage.toString(), VoiceUpgradeProcessMoshi.class);
            callback.onVoiceUpgradeProcess(upgradeProcessMoshi.param);
        } catch (IOException e) {
        }
    }

    /**
     * The Boolean param is unboxed and reported as the finished flag.
     */
    private void handleVoiceUpdateFinished(@NonNull MqttMessage mqttMessage) {
        try {
            boolean isFinish =
                    (Boolean) deserialize(mqttMessage.toString(), SimpleMqttMoshi.class).param;
            callback.onVoiceUpdateFinished(isFinish);
        } catch (IOException e) {
        }
    }

    /**
     * The whole WaterBoxMoshi is forwarded. requestWaterBox sends code 62, the same number this
     * message arrives under.
     */
    private void handleWaterBox(@NonNull MqttMessage mqttMessage) {
        try {
            WaterBoxMoshi mWaterBoxMoshi =
                    deserialize(mqttMessage.toString(), WaterBoxMoshi.class);
            callback.onWaterBox(mWaterBoxMoshi);
        } catch (IOException e) {
        }
    }

    /**
     * Every publishing command follows these steps. It returns silently unless the state is
     * Subscribed, builds a message with a fixed function code, serializes it with a new Moshi, and
     * publishes it on robotTopic with false as the last argument. Nothing is queued while
     * disconnected. Request methods like this one set only function, so param keeps its default.
     */
    @Override
    public void requestVoiceUpgradeProgress() {
        if (isConnected()) {
            BaseMqttMoshi baseMqttMoshi = new SimpleMqttMoshi();
            baseMqttMoshi.function = 77;
            String message = serialize(baseMqttMoshi, SimpleMqttMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * ActionOperatePublishMoshi carries an int param that selects the action within code 24.
     */
    @Override
    public void pause() {
        if (isConnected()) {
            ActionOperatePublishMoshi actionOperatePublishMqttMoshi =
                    new ActionOperatePublishMoshi();
            // Code 24 is shared with resume. Only the param tells them apart: 1 here, 2 there.
            actionOperatePublishMqttMoshi.function = 24;
            actionOperatePublishMqttMoshi.param = 1;
            String message =
                    serialize(actionOperatePublishMqttMoshi, ActionOperatePublishMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * Code 69 with no param, sent in the same bare SimpleMqttMoshi shape as the other request
     * methods.
     */
    @Override
    public void requestNetworkInfo() {
        if (isConnected()) {
            BaseMqttMoshi baseMqttMoshi = new SimpleMqttMoshi();
            baseMqttMoshi.function = 69;
            String message = serialize(baseMqttMoshi, SimpleMqttMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * Code 34 with no param. The same number means nothing on the incoming side, where the switch
     * has no case for 34.
     */
    @Override
    public void pollState() {
        if (isConnected()) {
            BaseMqttMoshi baseMqttMoshi = new SimpleMqttMoshi();
            baseMqttMoshi.function = 34;
            String message = serialize(baseMqttMoshi, SimpleMqttMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * Code 35 with no param. Spot cleaning and region cleaning use their own codes, 27 and 68.
     */
    @Override
    public void startCleaning() {
        if (isConnected()) {
            BaseMqttMoshi baseMqttMoshi = new SimpleMqttMoshi();
            baseMqttMoshi.function = 35;
            String message = serialize(baseMqttMoshi, SimpleMqttMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * Codes 20 to 23 all carry a RockerParamMqttMoshi with angle and displacement. moveTo uses 20
     * and moveRelative uses 21, and both always attach the param. The WithFlag variants use 22 and
     * 23 and attach the param only when keep is true.
     */
    @Override
    public void moveTo(double angle, double displacement) {
        if (isConnected()) {
            RockerPublishMoshi.RockerParamMqttMoshi rockerParamMqttMoshi =
                    new RockerPublishMoshi.RockerParamMqttMoshi();
            rockerParamMqttMoshi.angle = angle;
            rockerParamMqttMoshi.displacement = displacement;
            RockerPublishMoshi rockerPublishMqttMoshi = new RockerPublishMoshi();
            rockerPublishMqttMoshi.function = 20;
            rockerPublishMqttMoshi.param = rockerParamMqttMoshi;
            String message = serialize(rockerPublishMqttMoshi, RockerPublishMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * When keep is false, param stays null. Moshi's default adapter omits null fields, so the JSON
     * holds only function 22, and angle and displacement are not sent.
     */
    @Override
    public void moveToWithFlag(double angle, double displacement, boolean keep) {
        if (isConnected()) {
            RockerPublishMoshi moshi = new RockerPublishMoshi();
            moshi.function = 22;
            if (keep) {
                RockerPublishMoshi.RockerParamMqttMoshi paramMoshi =
                        new RockerPublishMoshi.RockerParamMqttMoshi();
                paramMoshi.angle = angle;
                paramMoshi.displacement = displacement;
                moshi.param = paramMoshi;
            }
            String message = serialize(moshi, RockerPublishMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * Same shape as moveTo, with code 21 in place of 20.
     */
    @Override
    public void moveRelative(double angle, double displacement) {
        if (isConnected()) {
            RockerPublishMoshi.RockerParamMqttMoshi rockerParamMqttMoshi =
                    new RockerPublishMoshi.RockerParamMqttMoshi();
            rockerParamMqttMoshi.angle = angle;
            rockerParamMqttMoshi.displacement = displacement;
            RockerPublishMoshi rockerPublishMqttMoshi = new RockerPublishMoshi();
            rockerPublishMqttMoshi.function = 21;
            rockerPublishMqttMoshi.param = rockerParamMqttMoshi;
            String message = serialize(rockerPublishMqttMoshi, RockerPublishMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * Same as moveToWithFlag with code 23: when keep is false, no param is sent.
     */
    @Override
    public void moveRelativeWithFlag(double angle, double displacement, boolean keep) {
        if (isConnected()) {
            RockerPublishMoshi rockerPublishMqttMoshi = new RockerPublishMoshi();
            rockerPublishMqttMoshi.function = 23;
            if (keep) {
                RockerPublishMoshi.RockerParamMqttMoshi rockerParamMqttMoshi =
                        new RockerPublishMoshi.RockerParamMqttMoshi();
                rockerParamMqttMoshi.angle = angle;
                rockerParamMqttMoshi.displacement = displacement;
                rockerPublishMqttMoshi.param = rockerParamMqttMoshi;
            }
            String message = serialize(rockerPublishMqttMoshi, RockerPublishMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    @Override
    public void requestWallsAndRegions() {
        if (isConnected()) {
            BaseMqttMoshi baseMqttMoshi = new SimpleMqttMoshi();
            baseMqttMoshi.function = 36;
            String message = serialize(baseMqttMoshi, SimpleMqttMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * Code 25 with no param. On the incoming side code 25 is a different message, suction, handled
     * by handleSuction, so equal numbers do not mean equal topics across directions.
     */
    @Override
    public void requestQuietHours() {
        if (isConnected()) {
            BaseMqttMoshi baseMqttMoshi = new SimpleMqttMoshi();
            baseMqttMoshi.function = 25;
            String message = serialize(baseMqttMoshi, SimpleMqttMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * Code 64 with no param. setSuction writes the level with code 59, and incoming suction
     * arrives as code 25.
     */
    @Override
    public void requestSuction() {
        if (isConnected()) {
            BaseMqttMoshi baseMqttMoshi = new SimpleMqttMoshi();
            baseMqttMoshi.function = 64;
            String message = serialize(baseMqttMoshi, SimpleMqttMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    @Override
    public void requestMapAndPoses() {
        if (isConnected()) {
            BaseMqttMoshi baseMqttMoshi = new SimpleMqttMoshi();
            baseMqttMoshi.function = 42;
            String message = serialize(baseMqttMoshi, SimpleMqttMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * Code 26 asks for the lock state and setChildLock changes it with code 61. Incoming code 26
     * messages go to handleChildLock.
     */
    @Override
    public void requestChildLock() {
        if (isConnected()) {
            BaseMqttMoshi baseMqttMoshi = new SimpleMqttMoshi();
            baseMqttMoshi.function = 26;
            String message = serialize(baseMqttMoshi, SimpleMqttMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * This no-argument overload sends code 58. The overload that takes an id sends code 83 with a
     * param, so the two produce different messages.
     */
    @Override
    public void requestFloorDetection() {
        if (isConnected()) {
            BaseMqttMoshi baseMqttMoshi = new SimpleMqttMoshi();
            baseMqttMoshi.function = 58;
            String message = serialize(baseMqttMoshi, SimpleMqttMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * The percent is sent exactly as given. No range check is made here.
     */
    @Override
    public void setSoundVolume(int percent) {
        if (isConnected()) {
            SoundVolumeMoshi soundVolumeMoshi = new SoundVolumeMoshi();
            SoundVolumeParamMoshi paramMoshi = new SoundVolumeParamMoshi();
            // The percent is stored in the soundVolumePercent field of a code 86 message.
            paramMoshi.soundVolumePercent = percent;
            soundVolumeMoshi.param = paramMoshi;
            soundVolumeMoshi.function = 86;
            String message = serialize(soundVolumeMoshi, SoundVolumeMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * Unlike setSoundVolume, which nests its value under code 86, this sends the raw int as param
     * under code 71.
     */
    @Override
    public void setVolume(int volume) {
        if (isConnected()) {
            SimpleMqttMoshi volumeMoshi = new SimpleMqttMoshi();
            volumeMoshi.function = 71;
            volumeMoshi.param = volume;
            String message = serialize(volumeMoshi, SimpleMqttMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * Only x and y of the Location are copied. Any other values it holds are not sent.
     */
    @Override
    public void goToPoint(Location location) {
        if (isConnected()) {
            MoveToPublishMoshi.MoveToLocationMoshi paramMqttMoshi = new MoveToPublishMoshi.MoveToLocationMoshi();
            paramMqttMoshi.x = location.getX();
            paramMqttMoshi.y = location.getY();
            MoveToPublishMoshi moveToPublishMqttMoshi = new MoveToPublishMoshi();
            moveToPublishMqttMoshi.function = 28;
            moveToPublishMqttMoshi.param = paramMqttMoshi;
            String message = serialize(moveToPublishMqttMoshi, MoveToPublishMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * Copies x and y the same way as goToPoint, but wraps them in a SweepSpotPublishMoshi under
     * code 27.
     */
    @Override
    public void spotClean(Location location) {
        if (isConnected()) {
            SweepSpotPublishMoshi.SpotLocationMoshi paramMqttMoshi = new SweepSpotPublishMoshi.SpotLocationMoshi();
            paramMqttMoshi.x = location.getX();
            paramMqttMoshi.y = location.getY();
            SweepSpotPublishMoshi sweepSpotPublishMqttMoshi = new SweepSpotPublishMoshi();
            sweepSpotPublishMqttMoshi.function = 27;
            sweepSpotPublishMqttMoshi.param = paramMqttMoshi;
            String message = serialize(sweepSpotPublishMqttMoshi, SweepSpotPublishMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * The region commands differ only in code and wrapper type: 65 creates, 66 deletes, 67 updates
     * and 68 starts cleaning. Each one takes the caller's list through setParam.
     */
    @Override
    public void updateRegions(List<SweepRegionParamMoshi> regions) {
        if (isConnected()) {
            SweepRegionUpdateMoshi updateMoshi = new SweepRegionUpdateMoshi();
            updateMoshi.function = 67;
            updateMoshi.setParam(regions);
            String message = serialize(updateMoshi, SweepRegionUpdateMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    @Override
    public void createRegions(List<SweepRegionParamMoshi> regions) {
        if (isConnected()) {
            SweepRegionCreateMoshi startMoshi = new SweepRegionCreateMoshi();
            startMoshi.function = 65;
            startMoshi.setParam(regions);
            String message = serialize(startMoshi, SweepRegionCreateMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }


    @Override
    public void startRegionCleaning(List<SweepRegionParamMoshi> regions) {
        if (isConnected()) {
            SweepRegionStartMoshi mqttMoshi = new SweepRegionStartMoshi();
            mqttMoshi.function = 68;
            mqttMoshi.setParam(regions);
            String message = serialize(mqttMoshi, SweepRegionStartMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    @Override
    public void deleteRegions(List<SweepRegionParamMoshi> regions) {
        if (isConnected()) {
            SweepRegionDeleteMoshi deleteMoshi = new SweepRegionDeleteMoshi();
            deleteMoshi.function = 66;
            deleteMoshi.setParam(regions);
            String message = serialize(deleteMoshi, SweepRegionDeleteMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * Code 29 sends the walls through setParam. Incoming walls arrive as code 9 and are read by
     * handleVirtualWall.
     */
    @Override
    public void setVirtualWalls(List<Line> walls) {
        if (isConnected()) {
            VirtualWallPublishMoshi publishMoshi = new VirtualWallPublishMoshi();
            publishMoshi.function = 29;
            publishMoshi.setParam(walls);
            String message = serialize(publishMoshi, VirtualWallPublishMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * Code 87 with a param carrying the distance. requestPartitionSize sends code 87 with no
     * param.
     */
    @Override
    public void setPartitionSize(double celldecomDistance) {
        if (isConnected()) {
            CellDecomMoshi cellDecomMoshi = new CellDecomMoshi();
            cellDecomMoshi.function = 87;
            CellDecomParamMoshi paramMoshi = new CellDecomParamMoshi();
            paramMoshi.celldecomDistance = celldecomDistance;
            cellDecomMoshi.param = paramMoshi;
            String message = serialize(cellDecomMoshi, CellDecomMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * Code 72, with the map id nested in a SetMapParamMoshi.
     */
    @Override
    public void chooseMap(String mapId) {
        if (isConnected()) {
            SetMapMoshi setMapMoshi = new SetMapMoshi();
            setMapMoshi.function = 72;
            SetMapParamMoshi paramMoshi = new SetMapParamMoshi();
            paramMoshi.mapId = mapId;
            setMapMoshi.param = paramMoshi;
            String message = serialize(setMapMoshi, SetMapMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * Code 81 with no param. Incoming cleaning pattern messages use code 54 and setCleaningPattern
     * writes with code 78.
     */
    @Override
    public void requestCleaningPattern() {
        if (isConnected()) {
            BaseMqttMoshi baseMqttMoshi = new SimpleMqttMoshi();
            baseMqttMoshi.function = 81;
            String message = serialize(baseMqttMoshi, SimpleMqttMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * Codes 31, 41 and 33 are the outgoing firmware commands. Incoming firmware info, progress and
     * finish use codes 14, 13 and 23.
     */
    @Override
    public void requestFirmwareVersion() {
        if (isConnected()) {
            BaseMqttMoshi baseMqttMoshi = new SimpleMqttMoshi();
            baseMqttMoshi.function = 31;
            String message = serialize(baseMqttMoshi, SimpleMqttMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    @Override
    public void requestFirmwareStatus() {
        if (isConnected()) {
            BaseMqttMoshi baseMqttMoshi = new SimpleMqttMoshi();
            baseMqttMoshi.function = 41;
            String message = serialize(baseMqttMoshi, SimpleMqttMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    @Override
    public void startFirmwareUpgrade() {
        if (isConnected()) {
            BaseMqttMoshi baseMqttMoshi = new SimpleMqttMoshi();
            baseMqttMoshi.function = 33;
            String message = serialize(baseMqttMoshi, SimpleMqttMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * Code 57 with no param, a bare message like locate's code 56.
     */
    @Override
    public void goHome() {
        if (isConnected()) {
            BaseMqttMoshi baseMqttMoshi = new SimpleMqttMoshi();
            baseMqttMoshi.function = 57;
            String message = serialize(baseMqttMoshi, SimpleMqttMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * Code 54 with param fixed at 1. Unlike the room and mop commands, no id is included.
     */
    @Override
    public void forgetMap() {
        if (isConnected()) {
            SimpleMqttMoshi applyUpdateMqttMoshi = new SimpleMqttMoshi();
            applyUpdateMqttMoshi.function = 54;
            applyUpdateMqttMoshi.param = 1;
            String message = serialize(applyUpdateMqttMoshi, SimpleMqttMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    @Override
    public void requestWaterBox() {
        if (isConnected()) {
            BaseMqttMoshi baseMqttMoshi = new SimpleMqttMoshi();
            baseMqttMoshi.function = 62;
            String message = serialize(baseMqttMoshi, SimpleMqttMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    @Override
    public void requestPartitionSize() {
        if (isConnected()) {
            // Uses code 87, the same code as setPartitionSize, but sent with no
            // CellDecomParamMoshi attached.
            BaseMqttMoshi baseMqttMoshi = new CellDecomMoshi();
            baseMqttMoshi.function = 87;
            String message = serialize(baseMqttMoshi, CellDecomMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * Code 60 with no param. Incoming code 57 carries the voice id, and changeVoice uses code 79.
     */
    @Override
    public void requestVoiceId() {
        if (isConnected()) {
            BaseMqttMoshi baseMqttMoshi = new SimpleMqttMoshi();
            baseMqttMoshi.function = 60;
            String message = serialize(baseMqttMoshi, SimpleMqttMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    @Override
    public void requestSoundVolume() {
        if (isConnected()) {
            // Uses code 86, the same code as setSoundVolume, but sent without a percent param.
            BaseMqttMoshi baseMqttMoshi = new SoundVolumeMoshi();
            baseMqttMoshi.function = 86;
            String message = serialize(baseMqttMoshi, SoundVolumeMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * The index selects the page, and the debug log records each request with its index.
     */
    @Override
    public void requestTrackPage(int index) {
        if (isConnected()) {
            RoboTrackPublishMoshi roboTrackPublishMoshi = new RoboTrackPublishMoshi();
            roboTrackPublishMoshi.function = 53;
            roboTrackPublishMoshi.index = index;
            String message = serialize(roboTrackPublishMoshi, RoboTrackPublishMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
            Timber.d("send 53 robo track mqtt request: %d", index);
        }
    }

    @Override
    public void startAllStreams() {
        if (isConnected()) {
            // Both stream methods send a complete flag set in one code 40 message. A later call
            // sends a fresh set, and nothing from earlier calls is merged here.
            StartMqttUpdatePublishMoshi.StartMqttUpdateParamMoshi paramMoshi =
                    new StartMqttUpdatePublishMoshi.StartMqttUpdateParamMoshi();
            paramMoshi.pose = true;
            paramMoshi.currentAction = true;
            paramMoshi.batteryPercentage = true;
            paramMoshi.batteryCharging = true;
            paramMoshi.dcConnected = true;
            paramMoshi.boardTemperature = false;
            paramMoshi.exploreMap = true;
            paramMoshi.sweepMap = false;
            paramMoshi.virtualWall = true;
            paramMoshi.sweepTime = true;
            paramMoshi.sweepArea = true;
            paramMoshi.dockPose = true;
            paramMoshi.sweepingRegion = true;
            paramMoshi.mopSensorMount = true;
            StartMqttUpdatePublishMoshi moshi = new StartMqttUpdatePublishMoshi();
            // Code 40 is also sent by startStatusStreams with a different flag set. Here pose,
            // action, battery, DC, explore map, walls, sweep time and area, dock pose, regions
            // and mop mount are on. Board temperature and sweep map are off.
            moshi.function = 40;
            moshi.param = paramMoshi;
            String message = serialize(moshi, StartMqttUpdatePublishMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    @Override
    public void startStatusStreams() {
        if (isConnected()) {
            // Of the flags set here, only batteryPercentage, sweepTime and sweepArea are true.
            StartMqttUpdatePublishMoshi.StartMqttUpdateParamMoshi paramMoshi =
                    new StartMqttUpdatePublishMoshi.StartMqttUpdateParamMoshi();
            paramMoshi.pose = false;
            paramMoshi.currentAction = false;
            paramMoshi.batteryPercentage = true;
            paramMoshi.batteryCharging = false;
            paramMoshi.dcConnected = false;
            paramMoshi.boardTemperature = false;
            paramMoshi.exploreMap = false;
            paramMoshi.sweepMap = false;
            paramMoshi.virtualWall = false;
            paramMoshi.sweepTime = true;
            paramMoshi.sweepArea = true;
            paramMoshi.dockPose = false;
            // Unlike startAllStreams, mopSensorMount is not set here and keeps its constructed
            // value.
            paramMoshi.sweepingRegion = false;
            StartMqttUpdatePublishMoshi moshi = new StartMqttUpdatePublishMoshi();
            moshi.function = 40;
            moshi.param = paramMoshi;
            String message = serialize(moshi, StartMqttUpdatePublishMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * Code 80 with no param, in the same bare shape as the other requests.
     */
    @Override
    public void requestSettings() {
        if (isConnected()) {
            BaseMqttMoshi baseMqttMoshi = new SimpleMqttMoshi();
            baseMqttMoshi.function = 80;
            String message = serialize(baseMqttMoshi, SimpleMqttMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    @Override
    public void resume() {
        if (isConnected()) {
            ActionOperatePublishMoshi actionOperatePublishMqttMoshi =
                    new ActionOperatePublishMoshi();
            // Code 24 is shared with pause. Only the param tells them apart: 2 here, 1 there.
            actionOperatePublishMqttMoshi.function = 24;
            actionOperatePublishMqttMoshi.param = 2;
            String message =
                    serialize(actionOperatePublishMqttMoshi, ActionOperatePublishMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    @Override
    public void setSuction(SweepMode mode) {
        if (isConnected()) {
            SweepModeMoshi sweepModeMoshi = new SweepModeMoshi();
            sweepModeMoshi.function = 59;
            // SweepMode.getCode is the reverse of the fromValue lookup used in handleSuction for
            // incoming code 25.
            sweepModeMoshi.mode = SweepMode.getCode(mode);
            String message = serialize(sweepModeMoshi, SweepModeMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * The caller's param object is sent as it is under code 63. Incoming silence settings arrive
     * as code 27.
     */
    @Override
    public void setSilenceParam(SilenceParamMoshi param) {
        if (isConnected()) {
            SilenceModeMoshi silenceModeMqttMoshi = new SilenceModeMoshi();
            silenceModeMqttMoshi.function = 63;
            silenceModeMqttMoshi.param = param;
            String message = serialize(silenceModeMqttMoshi, SilenceModeMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * The Boolean goes straight into param. A null locked leaves param null, which Moshi's default
     * adapter leaves out of the JSON.
     */
    @Override
    public void setChildLock(Boolean locked) {
        if (isConnected()) {
            ChildSafetyLockMoshi childSafetyLockMoshi = new ChildSafetyLockMoshi();
            childSafetyLockMoshi.function = 61;
            childSafetyLockMoshi.param = locked;
            String message = serialize(childSafetyLockMoshi, ChildSafetyLockMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * Code 56 with no param.
     */
    @Override
    public void locate() {
        if (isConnected()) {
            BaseMqttMoshi baseMqttMoshi = new SimpleMqttMoshi();
            baseMqttMoshi.function = 56;
            String message = serialize(baseMqttMoshi, SimpleMqttMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * Code 82 with no param. Incoming region lists use codes 28 and 29.
     */
    @Override
    public void requestCleaningRegions() {
        if (isConnected()) {
            BaseMqttMoshi baseMqttMoshi = new SimpleMqttMoshi();
            baseMqttMoshi.function = 82;
            String message = serialize(baseMqttMoshi, SimpleMqttMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * The caller builds the whole DrawingSweepParamMoshi. requestDrawingTrack reuses code 70 with
     * only an index set.
     */
    @Override
    public void startDrawingSweep(DrawingSweepParamMoshi param) {
        if (isConnected()) {
            DrawingSweepMoshi moshi = new DrawingSweepMoshi();
            moshi.function = 70;
            moshi.param = param;
            String message = serialize(moshi, DrawingSweepMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    @Override
    public void requestDrawingTrack(int index) {
        if (isConnected()) {
            // Code 70 without a track: the device answers with code 30 chunks of the path it
            // holds, starting at index.
            DrawingSweepParamMoshi param = new DrawingSweepParamMoshi();
            param.index = index;
            DrawingSweepMoshi moshi = new DrawingSweepMoshi();
            moshi.function = 70;
            moshi.param = param;
            String message = serialize(moshi, DrawingSweepMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    @Override
    public void setFloorDetection(String id, boolean enabled) {
        if (isConnected()) {
            SmartVacuumPowerUpMoshi smartVacuumPowerUpMoshi = new SmartVacuumPowerUpMoshi();
            // Code 83 is also sent by requestFloorDetection, which uses the one-argument param
            // constructor without the flag.
            smartVacuumPowerUpMoshi.function = 83;
            smartVacuumPowerUpMoshi.param = new SmartVacuumPowerUpMoshi.SmartVacuumPowerUpParamMoshi(
                    id,
                    enabled
            );
            String message = serialize(smartVacuumPowerUpMoshi, SmartVacuumPowerUpMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    @Override
    public void setCleaningPattern(StatusCode pattern) {
        if (isConnected()) {
            SimpleMqttMoshi etSimpleMqttMoshi = new SimpleMqttMoshi();
            etSimpleMqttMoshi.function = 78;
            // StatusCode.getCode is the reverse of the fromValue lookup used in
            // handleCleaningPattern for incoming code 54.
            etSimpleMqttMoshi.param = StatusCode.getCode(pattern);
            String message = serialize(etSimpleMqttMoshi, SimpleMqttMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * The state changes first, so commands stop at once, and then the app topic is unsubscribed.
     * The listener hears DISCONNECTED directly, not through onResult. A later failure result from
     * the manager finds NotSubscribed and is dropped there. The topics stay set until the next
     * connectDevice replaces them.
     */
    @Override
    public void disconnect() {
        state = ConnectionState.NotSubscribed;
        MqttClientManager.getInstance().unsubscribe(appTopic);
        callback.onResult(false, MqttClientManager.FailureReason.DISCONNECTED);
    }

    /**
     * Subscribing counts as not connected, so any command issued between connectDevice and a
     * successful result is dropped.
     */
    @Override
    public boolean isConnected() {
        return state == ConnectionState.Subscribed;
    }

    @Override
    public void requestRooms(String id) {
        if (isConnected()) {
            DyeingMapMoshi dyeingMapMoshi = new DyeingMapMoshi();
            // Code 88 pairs a command string with an id. requestRooms, recalculateRooms,
            // requestDoors, closeRoomDivision, openRoomDivision, queryRoomDivision and updateDoors
            // differ only in the command, and updateDoors also adds a door list.
            dyeingMapMoshi.function = 88;
            DyeingMapParamMoshi dyeingMapParamMoshi = new DyeingMapParamMoshi();
            dyeingMapParamMoshi.id = id;
            dyeingMapParamMoshi.command = "require";
            dyeingMapMoshi.param = dyeingMapParamMoshi;
            String message = serialize(dyeingMapMoshi, DyeingMapMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    @Override
    public void setMopLevel(String id, int level) {
        if (isConnected()) {
            MopModeMoshi mopModeMoshi = new MopModeMoshi();
            // Code 101 with "put" carries a mopMode value. requestMopLevel sends 101 with "get" and
            // no data. Incoming 101 messages go to handleMopMode.
            mopModeMoshi.function = 101;
            MopModeParamMoshi mopModeParamMoshi = new MopModeParamMoshi();
            mopModeParamMoshi.id = id;
            mopModeParamMoshi.command = "put";
            MopModeDataMoshi mopModeDataMoshi = new MopModeDataMoshi();
            // The level is nested two levels deep, as MopModeMoshi.param.param.mopMode.
            mopModeDataMoshi.mopMode = level;
            mopModeParamMoshi.param = mopModeDataMoshi;
            mopModeMoshi.param = mopModeParamMoshi ;
            String message = serialize(mopModeMoshi, MopModeMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }

    }

    /**
     * Same code 88 shape as requestRooms, with the command calc.
     */
    @Override
    public void recalculateRooms(String id) {
        if (isConnected()) {
            DyeingMapMoshi dyeingMapMoshi = new DyeingMapMoshi();
            dyeingMapMoshi.function = 88;
            DyeingMapParamMoshi dyeingMapParamMoshi = new DyeingMapParamMoshi();
            dyeingMapParamMoshi.id = id;
            dyeingMapParamMoshi.command = "calc";
            dyeingMapMoshi.param = dyeingMapParamMoshi;
            String message = serialize(dyeingMapMoshi, DyeingMapMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * Ignored while Subscribed or Subscribing, so a call with another id at that time changes
     * nothing, and switching devices needs disconnect first. For id abc the topics become
     * device/abc/robot and device/abc/app. Only the app topic is subscribed, and the robot topic
     * is used only for publishing. The state is set before subscribe, so a quick result already
     * finds Subscribing.
     */
    @Override
    public void connectDevice(String id) {
        if (!isConnected() && state != ConnectionState.Subscribing) {
            state = ConnectionState.Subscribing;
            robotTopic = String.format("device/%s/robot", id);
            appTopic = String.format("device/%s/app", id);
            MqttClientManager.getInstance().subscribe(appTopic, this);
            Timber.d("try to subscribe device topic: %s", appTopic);
        }
    }

    /**
     * Sends the command query_smart_doors. updateDoors sends a door list with update_smart_doors.
     */
    @Override
    public void requestDoors(String id) {
        if (isConnected()) {
            DyeingMapMoshi dyeingMapMoshi = new DyeingMapMoshi();
            dyeingMapMoshi.function = 88;
            DyeingMapParamMoshi dyeingMapParamMoshi = new DyeingMapParamMoshi();
            dyeingMapParamMoshi.id = id;
            dyeingMapParamMoshi.command = "query_smart_doors";
            dyeingMapMoshi.param = dyeingMapParamMoshi;
            String message = serialize(dyeingMapMoshi, DyeingMapMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * close and open are the two values sent by the paired division commands, and
     * queryRoomDivision sends query.
     */
    @Override
    public void closeRoomDivision(String id) {
        if (isConnected()) {
            DyeingMapMoshi pfDyeingMapMoshi = new DyeingMapMoshi();
            pfDyeingMapMoshi.function = 88;
            DyeingMapParamMoshi pfDyeingMapParamMoshi = new DyeingMapParamMoshi();
            pfDyeingMapParamMoshi.id = id;
            pfDyeingMapParamMoshi.command = "close";
            pfDyeingMapMoshi.param = pfDyeingMapParamMoshi;
            String message = serialize(pfDyeingMapMoshi, DyeingMapMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    @Override
    public void openRoomDivision(String id) {
        if (isConnected()) {
            DyeingMapMoshi dyeingMapMoshi = new DyeingMapMoshi();
            dyeingMapMoshi.function = 88;
            DyeingMapParamMoshi dyeingMapParamMoshi = new DyeingMapParamMoshi();
            dyeingMapParamMoshi.id = id;
            dyeingMapParamMoshi.command = "open";
            dyeingMapMoshi.param = dyeingMapParamMoshi;
            String message = serialize(dyeingMapMoshi, DyeingMapMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * The doors sit one level below the id: setSmartDoors fills param.param, which is then
     * attached to the outer param.
     */
    @Override
    public void updateDoors(String id, ArrayList<Line> doors) {
        if (isConnected()) {
            DyeingMapMoshi dyeingMapMoshi = new DyeingMapMoshi();
            dyeingMapMoshi.function = 88;
            DyeingMapParamMoshi dyeingMapParamMoshi = new DyeingMapParamMoshi();
            dyeingMapParamMoshi.id = id;
            dyeingMapParamMoshi.command = "update_smart_doors";
            DyeingMapParamParamMoshi dyeingMapParamParamMoshi = new DyeingMapParamParamMoshi();
            dyeingMapParamParamMoshi.setSmartDoors(doors);
            dyeingMapParamMoshi.param = dyeingMapParamParamMoshi;
            dyeingMapMoshi.param = dyeingMapParamMoshi;
            String message = serialize(dyeingMapMoshi, DyeingMapMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }

    }

    @Override
    public void queryRoomDivision(String id) {
        if (isConnected()) {
            DyeingMapMoshi dyeingMapMoshi = new DyeingMapMoshi();
            dyeingMapMoshi.function = 88;
            DyeingMapParamMoshi dyeingMapParamMoshi = new DyeingMapParamMoshi();
            dyeingMapParamMoshi.id = id;
            dyeingMapParamMoshi.command = "query";
            dyeingMapMoshi.param = dyeingMapParamMoshi;
            String message = serialize(dyeingMapMoshi, DyeingMapMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    @Override
    public void requestMopLevel(String id) {
        if (isConnected()) {
            MopModeMoshi MopModeMoshi = new MopModeMoshi();
            // Code 101 with "get" carries only the id. No MopModeDataMoshi is attached, unlike the
            // "put" in setMopLevel.
            MopModeMoshi.function = 101;
            MopModeParamMoshi MopModeParamMoshi = new MopModeParamMoshi();
            MopModeParamMoshi.id = id;
            MopModeParamMoshi.command = "get";
            MopModeMoshi.param = MopModeParamMoshi;
            String message = serialize(MopModeMoshi, MopModeMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    /**
     * The voice id is wrapped by the VoiceIdParamMoshi constructor, the same nested shape that
     * handleVoiceId reads.
     */
    @Override
    public void changeVoice(String voiceId) {
        if (isConnected()) {
            VoiceIdMoshi voiceIdMoshi = new VoiceIdMoshi();
            voiceIdMoshi.function = 79;
            voiceIdMoshi.param = new VoiceIdMoshi.VoiceIdParamMoshi(voiceId);
            String message = serialize(voiceIdMoshi, VoiceIdMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    @Override
    public void requestFloorDetection(String id) {
        if (isConnected()) {
            SmartVacuumPowerUpMoshi smartVacuumPowerUpMoshi = new SmartVacuumPowerUpMoshi();
            // Same code 83 as setFloorDetection, built with only the id.
            smartVacuumPowerUpMoshi.function = 83;
            smartVacuumPowerUpMoshi.param =
                    new SmartVacuumPowerUpMoshi.SmartVacuumPowerUpParamMoshi(id);
            String message = serialize(smartVacuumPowerUpMoshi, SmartVacuumPowerUpMoshi.class);
            MqttClientManager.getInstance().publish(this, robotTopic, message, false);
        }
    }

    private void handleDockPose(@NonNull MqttMessage mqttMessage) {
        try {
            DockPoseReceiveMoshi dockPoseReceiveMoshi =
                    deserialize(mqttMessage.toString(), DockPoseReceiveMoshi.class);
            // The fields are passed in the order x, y, z, roll, pitch, yaw, the same order
            // handlePose uses.
            Pose pose = new Pose(
                    dockPoseReceiveMoshi.param.x,
                    dockPoseReceiveMoshi.param.y,
                    dockPoseReceiveMoshi.param.z,
                    dockPoseReceiveMoshi.param.roll,
                    dockPoseReceiveMoshi.param.pitch,
                    dockPoseReceiveMoshi.param.yaw
            );
            // The dock pose is reported through onDockPose. The robot pose from code 1 goes through
            // onRobotPose.
            callback.onDockPose(pose);
        } catch (IOException e) {
        }

    }
    /**
     * For code 30 this runs before handleMapResponse, which decodes the same payload again as
     * MapResponseMoshi.
     */
    private void handleDrawingSweepTrack(@NonNull MqttMessage mqttMessage) {
        try {
            DrawingSweepTrackMoshi drawingSweepTrackMoshi =
                    deserialize(mqttMessage.toString(), DrawingSweepTrackMoshi.class);
            callback.onDrawingSweepTrack(drawingSweepTrackMoshi.param);
        } catch (IOException e) {
        }
    }


    /**
     * Incoming code 66 carries room data, and its param is forwarded unchanged. The outgoing room
     * commands use code 88 with the same DyeingMapMoshi type.
     */
    private void handleDyeingMap(@NonNull MqttMessage mqttMessage) {
        try {
            DyeingMapMoshi dyeingMapMoshi = deserialize(mqttMessage.toString(), DyeingMapMoshi.class);
            callback.onDyeingMap(dyeingMapMoshi.param);
        } catch (IOException e) {
        }

    }

    /**
     * Builds the Map the same way as handleMap. It is reached by code 17 and ends in onMapB.
     */
    private void handleMapD(@NonNull MqttMessage mqttMessage) {
        try {
            MapReceiveMoshi mapReceiveMoshi =
                    deserialize(mqttMessage.toString(), MapReceiveMoshi.class);
            Map map = new Map(new PointF(mapReceiveMoshi.param.realX, mapReceiveMoshi.param.realY),
                    new Size(mapReceiveMoshi.param.dimensionX, mapReceiveMoshi.param.dimensionY),
                    new PointF(mapReceiveMoshi.param.resolution, mapReceiveMoshi.param.resolution),
                    DateTime.now().getMillis(),
                    mapReceiveMoshi.param.getMapData());
            callback.onMapB(map);
        } catch (Exception e) {
        }
    }

    /**
     * Incoming code 58 uses the same SmartVacuumPowerUpMoshi type that the code 83 commands send,
     * and its param is forwarded unchanged.
     */
    private void handlePowerUp(@NonNull MqttMessage mqttMessage) {
        try {
            SmartVacuumPowerUpMoshi smartVacuumPowerUpMoshi =
                    deserialize(mqttMessage.toString(), SmartVacuumPowerUpMoshi.class);
            callback.onPowerUp(smartVacuumPowerUpMoshi.param);
        } catch (IOException e) {
        }
    }

    /**
     * The code 6 param is truncated to an int and passed to onIntB, so 42.0 gives 42.
     */
    private void handleIntB(@NonNull MqttMessage mqttMessage) {
        try {
            int soundVolumePercent =
                    ((Double) deserialize(mqttMessage.toString(), SimpleMqttMoshi.class).param).intValue();
            callback.onIntB(soundVolumePercent);
        } catch (IOException e) {
        }
    }

    /**
     * Unboxes the Boolean param of code 26.
     */
    private void handleChildLock(@NonNull MqttMessage mqttMessage) {
        try {
            boolean locked =
                    (Boolean) deserialize(mqttMessage.toString(), SimpleMqttMoshi.class).param;
            callback.onChildLockChanged(locked);
        } catch (IOException e) {
        }
    }

    /**
     * Four values leave together: the action name and status ints, plus two Paths built by the
     * param's getters.
     */
    private void handleCurrentAction(@NonNull MqttMessage mqttMessage) {
        try {
            CurrentActionReceiveMoshi currentActionReceiveMqttMoshi =
                    deserialize(mqttMessage.toString(), CurrentActionReceiveMoshi.class);
            int actionName = currentActionReceiveMqttMoshi.param.actionName;
            int actionStatus = currentActionReceiveMqttMoshi.param.actionStatus;
            Path pathPoints = currentActionReceiveMqttMoshi.param.getPathPoints();
            Path milestonePoints = currentActionReceiveMqttMoshi.param.getMilestones();
            callback.onCurrentAction(actionName, actionStatus, pathPoints, milestonePoints);
        } catch (IOException e) {
        }
    }

    /**
     * Unboxes the Boolean flag of code 5.
     */
    private void handleDocked(@NonNull MqttMessage mqttMessage) {
        try {
            boolean docked =
                    (Boolean) deserialize(mqttMessage.toString(), SimpleMqttMoshi.class).param;
            callback.onDockedChanged(docked);
        } catch (IOException e) {
        }
    }

    /**
     * The code 14 param is forwarded unchanged.
     */
    private void handleFirmwareInfo(@NonNull MqttMessage mqttMessage) {
        try {
            FirmwareInfoReceiveMoshi firmwareInfoReceiveMoshi =
                    deserialize(mqttMessage.toString(), FirmwareInfoReceiveMoshi.class);
            callback.onFirmwareInfo(firmwareInfoReceiveMoshi.param);
        } catch (IOException e) {
        }
    }

    /**
     * The code 23 Boolean flag is reported as success.
     */
    private void handleFirmwareUpdateFinished(@NonNull MqttMessage mqttMessage) {
        try {
            boolean success =
                    (Boolean) deserialize(mqttMessage.toString(), SimpleMqttMoshi.class).param;
            callback.onFirmwareUpdateFinished(success);
        } catch (IOException e) {
        }
    }

    private void handleMapResponse(@NonNull MqttMessage mqttMessage) {
        try {
            // Only the response flag from the param is passed on, and it goes to onMapChoiceAnswer.
            boolean accepted =
                    deserialize(mqttMessage.toString(), MapResponseMoshi.class).param.response;
            callback.onMapChoiceAnswer(accepted);
        } catch (IOException e) {
        }
    }

    /**
     * Builds a new Moshi on each call. cls picks the adapter, and that adapter decides which
     * fields are written. cls.cast checks that the object really is of that type and throws
     * ClassCastException if it is not. requestPartitionSize passes a CellDecomMoshi typed as
     * BaseMqttMoshi together with CellDecomMoshi.class, so it passes the check.
     */
    private <T extends BaseMqttMoshi> String serialize(
            @NonNull BaseMqttMoshi baseMqttMoshi,
            @NonNull Class<T> cls) {
        final Moshi moshi = new Moshi.Builder().build();
        return moshi.adapter(cls).toJson(cls.cast(baseMqttMoshi));
    }

    /**
     * Works in the opposite direction from serialize. Malformed JSON makes fromJson throw an
     * IOException, which every caller catches. Moshi's default adapter skips JSON names that cls
     * does not declare, which is how onMessage can read a SimpleMqttMoshi from any message.
     */
    private <T extends BaseMqttMoshi> T deserialize(@NonNull String json, @NonNull Class<T> cls)
            throws IOException {
        final Moshi moshi = new Moshi.Builder().build();
        final JsonAdapter<T> adapter = moshi.adapter(cls);
        return adapter.fromJson(json);
    }

    /**
     * Two results are ignored as repeats: success while already Subscribed, and failure while
     * already NotSubscribed. Any other result sets the state and is forwarded. Success while
     * Subscribing becomes Subscribed, and failure while Subscribed becomes NotSubscribed.
     */
    @Override
    public void onResult(boolean success, MqttClientManager.FailureReason reason) {
        if (success && state == ConnectionState.Subscribed || !success && state == ConnectionState.NotSubscribed) {
            return;
        }
        // Every result that gets this far ends the Subscribing phase. After a failed subscribe,
        // connectDevice can therefore try again.
        state = success ? ConnectionState.Subscribed : ConnectionState.NotSubscribed;
        callback.onResult(success, reason);
    }

    /**
     * Delivery confirmations for published commands are not used.
     */
    @Override
    public void onDelivered(IMqttDeliveryToken mqttDeliveryToken) {

    }

    /**
     * Subscribing covers the time between connectDevice asking to subscribe and onResult reporting the
     * outcome.
     */
    private enum ConnectionState {
        Subscribed,
        Subscribing,
        NotSubscribed
    }

}
