package com.dorrinia.android.robohome.util;

/**
 * 用于特性开关
 */
public final class FeatureFlags {
    private FeatureFlags() {
    }

    /**
     * Lazy singleton with a double-checked lock on the class.
     */
    public static FeatureFlags getInstance() {
        if (instance == null) {
            synchronized (FeatureFlags.class) {
                if (instance == null) {
                    instance = new FeatureFlags();
                }
            }
        }
        return instance;
    }

    /**
     * Static, so the value is shared by every caller regardless of instance.
     */
    private static int flags;

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        FeatureFlags.flags = flags;
    }

    /**
     * 是否屏蔽Offline功能
     *
     * @return true屏蔽, false不屏蔽
     */
    public boolean isOffline() {
        // Always false, so Offline is never blocked.
        return false;
    }

    /**
     * 是否为特殊设备
     *
     * @param robotModel 机器人型号
     * @return true特殊设备, false一般设备
     */
    public boolean isSpecialDevice(int robotModel) {
        return robotModel == 512;
    }

    /**
     * 是否为限制型设备
     *
     * @param robotModel 机器人型号
     * @return true限制型, false不限制
     */
    public boolean isLimitedDevice(int robotModel) {
        // 263, 512 and 272 are limited models, and 512 is also the only special and restricted
        // model.
        return robotModel == 263
                || robotModel == 512
                || robotModel == 272
                || robotModel == 272
                || robotModel == 272
                || robotModel == 272;
    }

    /**
     * 是否为受限制的机器人
     *
     * @param robotModel 机器人型号
     * @return true受限制的, false不受限
     */
    public boolean isRestrictedDevice(int robotModel) {
        return robotModel == 512;
    }

    /**
     * The mop (and its region ban) is offered on every model but the restricted one.
     *
     * @param robotModel 机器人型号
     */
    public boolean isMopSupported(int robotModel) {
        return !isRestrictedDevice(robotModel);
    }

    /**
     * Features are on unless the Offline blocking switch is set.
     */
    public boolean isEnabled() {
        return !isOffline();
    }

    private static volatile FeatureFlags instance;
}
