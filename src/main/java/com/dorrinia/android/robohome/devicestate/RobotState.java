/*
 * Defines the robot's reported states and turns an integer state code into one of them. Codes 0 to
 * 17 map to the working states in declaration order, and codes -1 to -4 map to the connection and
 * update states. Any other code falls back to UNKNOWN.
 */
package com.dorrinia.android.robohome.devicestate;

public enum  RobotState {
    IDLE,//闲置中
    CHARGING,//充电中
    BATTERY_FULL,//电池充满电
    CHARGING_FOR_SWEEP,//充满电准备清扫
    BACK_TO_CHARGE,//重新回到充电座
    BACK_HOME,//启动回充中
    SWEEPING,//自动清扫中
    SWEEP_PAUSED,//清扫中暂停
    RECOVER_LOCALIZATION,//重新定位中
    MANUAL_MOVE,//手动移动中
    UNKNOWN,//未知
    SWEEP_SPOT,//定点清扫中
    SWEEP_SPOT_PAUSED,
    STATE_BACK_HOME_PAUSE,
    STATE_REGION_SWEEP,  //指定清扫中
    STATE_REGION_SWEEP_PAUSE, //指定清扫暂停
    STATE_DRAWING_SWEEP, //绘制地图中进行的清扫状态
    STATE_DRAWING_SWEEP_PAUSE,  //绘制地图中进行的清扫暂停状态

    ONLINE,//通用在线状态
    OFFLINE,//已断开连接，设备离线状态
    FIRMWARE_UPDATING,//设备固件
    VOICE_UPDATING;//设备语音

    /**
     * Example: fromCode(14) gives STATE_REGION_SWEEP and fromCode(99) gives UNKNOWN. Code 10 also
     * yields UNKNOWN, so callers cannot tell an explicit unknown from an unmapped code.
     */
    public static RobotState fromCode(int stateCode) {
        switch (stateCode) {
            case 0:
                return IDLE;
            case 1:
                return CHARGING;
            case 2:
                return BATTERY_FULL;
            case 3:
                return CHARGING_FOR_SWEEP;
            case 4:
                return BACK_TO_CHARGE;
            case 5:
                return BACK_HOME;
            case 6:
                return SWEEPING;
            case 7:
                return SWEEP_PAUSED;
            case 8:
                return RECOVER_LOCALIZATION;
            case 9:
                return MANUAL_MOVE;
            case 10:
                return UNKNOWN;
            case 11:
                return SWEEP_SPOT;
            case 12:
                return SWEEP_SPOT_PAUSED;
            case 13:
                return STATE_BACK_HOME_PAUSE;
            case 14:
                return STATE_REGION_SWEEP;
            case 15:
                return STATE_REGION_SWEEP_PAUSE;
            case 16:
                return STATE_DRAWING_SWEEP;
            case 17:
                return STATE_DRAWING_SWEEP_PAUSE;
            // Negative codes select ONLINE, OFFLINE and the two update states, which are declared
            // after the numbered ones.
            case -1:
                return ONLINE;
            case -2:
                return OFFLINE;
            case -3:
                return FIRMWARE_UPDATING;
            case -4:
                return VOICE_UPDATING;
            default:
                return UNKNOWN;
        }
    }
}
