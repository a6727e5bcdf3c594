/*
 * A command interface for a robot. All methods except isConnected return void, so any answer or
 * status must come back through some other channel.
 */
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

public interface RobotController {

    boolean isConnected();
    void requestVoiceUpgradeProgress();
    void disconnect();

    void chooseMap(String mapId);
    void recalculateRooms(String id);
    void connectDevice(String deviceId);
    void requestDoors(String id);
    void closeRoomDivision(String id);
    void openRoomDivision(String id);
    void queryRoomDivision(String id);
    void requestMopLevel(String id);
    void changeVoice(String voiceId);
    /**
     * requestFloorDetection is overloaded: this form takes a request id, and the form further down
     * takes none.
     */
    void requestFloorDetection(String id);
    /**
     * Like requestRooms, updateDoors, setFloorDetection and setMopLevel send a request id, each
     * with one extra argument.
     */
    void requestRooms(String id);
    void updateDoors(String id, ArrayList<Line> doors);
    void setFloorDetection(String id, boolean enabled);
    void setMopLevel(String id, int level);

    void requestPartitionSize();
    void forgetMap();
    void requestFirmwareVersion();
    void startStatusStreams();

    void startAllStreams();
    void resume();
    void goHome();
    void requestSettings();
    void requestFirmwareStatus();
    void requestWaterBox();
    void locate();
    void requestVoiceId();
    void requestChildLock();
    void startFirmwareUpgrade();
    void requestSoundVolume();
    void requestFloorDetection();

    /**
     * moveTo and moveRelative each take an angle and displacement pair; their WithFlag variants
     * add a keep boolean to the same pair.
     */
    void moveTo(double angle, double displacement);
    void moveToWithFlag(double angle, double displacement, boolean keep);
    void goToPoint(Location location);
    void setChildLock(Boolean locked);
    /**
     * setVolume and setSoundVolume both take a single int; only the parameter names, volume and
     * percent, differ.
     */
    void setVolume(int volume);
    void requestTrackPage(int index);
    void setSoundVolume(int percent);
    void setPartitionSize(double celldecomDistance);
    void setSilenceParam(SilenceParamMoshi silenceParamMoshi);
    void spotClean(Location location);
    void moveRelative(double angle, double displacement);
    void moveRelativeWithFlag(double angle, double displacement, boolean keep);

    /**
     * The four region methods take the same List<SweepRegionParamMoshi> type, so the method chosen
     * decides whether the regions are updated, cleaned, created or deleted.
     */
    void updateRegions(List<SweepRegionParamMoshi> regions);
    void startRegionCleaning(List<SweepRegionParamMoshi> regions);
    void createRegions(List<SweepRegionParamMoshi> regions);
    void deleteRegions(List<SweepRegionParamMoshi> regions);
    /**
     * Virtual walls are sent as Line values, the same type updateDoors uses for doors.
     */
    void setVirtualWalls(List<Line> lines);
    void startDrawingSweep(DrawingSweepParamMoshi drawingSweepParam);
    /**
     * Asks for the drawn path the device holds, from the point at index on; it comes back in
     * chunks like the echo of startDrawingSweep.
     */
    void requestDrawingTrack(int index);

    void requestCleaningRegions();
    void requestCleaningPattern();
    void pollState();
    void startCleaning();
    void requestQuietHours();
    void requestWallsAndRegions();
    void requestSuction();
    void requestNetworkInfo();
    void requestMapAndPoses();
    void pause();

    void setCleaningPattern(StatusCode pattern);
    void setSuction(SweepMode suction);
}
