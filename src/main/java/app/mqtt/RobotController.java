package app.mqtt;

import com.dorrinia.android.mqttservice.messages.DrawingSweepParamMoshi;
import com.dorrinia.android.mqttservice.messages.SilenceParamMoshi;
import com.dorrinia.android.mqttservice.messages.SweepRegionParamMoshi;
import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.Location;

import app.mqtt.model.StatusCode;
import app.mqtt.model.SweepMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Connection control, request methods that ask the device for data, and setters and actions that
 * send commands.
 */
public interface RobotController {

    boolean isConnected();
    void connect();
    void disconnect();

    void sendText(String payload);
    void sendTextC(String payload);
    void connectDevice(String payload);
    void sendTextE(String payload);
    void sendTextF(String payload);
    void sendTextG(String payload);
    void sendTextH(String payload);
    void sendTextI(String payload);
    void sendTextJ(String payload);
    void sendTextK(String payload);
    /**
     * sendCommandWithFlag and sendCommandWithValue send the same kind of payload with one extra
     * argument.
     */
    void sendCommand(String payload);
    void sendLines(String payload, ArrayList<Line> lines);
    void sendCommandWithFlag(String payload, boolean flag);
    void sendCommandWithValue(String payload, int value);

    void requestStatus();
    void requestEvents();
    void requestMap();
    void requestPose();

    void requestPath();
    void requestLines();
    void requestVoice();
    void requestSettings();
    void requestFirmware();
    void requestWaterBox();
    void requestSweepMode();
    void requestSilence();
    void requestDyeing();
    void requestRegions();
    void requestTrack();
    void requestBattery();

    void moveTo(double x, double y);
    void moveToWithFlag(double x, double y, boolean flag);
    void setLocation(Location location);
    void setBooleanValue(Boolean value);
    void setVolume(int volume);
    void setMode(int mode);
    void setFanLevel(int level);
    void setSpeed(double speed);
    void setSilenceParam(SilenceParamMoshi silenceParamMoshi);
    void setHomeLocation(Location location);
    void moveRelative(double x, double y);
    void moveRelativeWithFlag(double x, double y, boolean flag);

    void setSweepRegions(List<SweepRegionParamMoshi> sweepRegionParamMoshiList);
    void setNoGoRegions(List<SweepRegionParamMoshi> sweepRegionParamMoshiList);
    void setCleanRegions(List<SweepRegionParamMoshi> sweepRegionParamMoshiList);
    void setForbiddenRegions(List<SweepRegionParamMoshi> sweepRegionParamMoshiList);
    void setVirtualWalls(List<Line> lines);
    void startDrawingSweep(DrawingSweepParamMoshi drawingSweepParam);
    /**
     * Asks for the drawn path the device holds, from the point at index on; it comes back in
     * chunks like the echo of startDrawingSweep.
     */
    void requestDrawingTrack(int index);

    void clearMap();
    void clearAllMaps();
    void pause();
    void resume();
    void startCleaning();
    void stopCleaning();
    void reboot();
    void locate();
    void dock();
    void goHome();

    void applyStateUpdate(StatusCode code);
    void applyEventUpdate(SweepMode event);
}
