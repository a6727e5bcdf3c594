/*
 * Keeps one lazily created shared instance and a class-wide GuideContainer connection, which
 * closeConnection disconnects and then clears.
 */
package com.dorrinia.android.robohome.util;

import com.dorrinia.android.robohome.view.guide.GuideContainer;

/**
 * 连接管理器
 */
public class ConnectionManager {
    private static volatile ConnectionManager instance;
    private static GuideContainer connection;

    private ConnectionManager() {
    }

    public static ConnectionManager getInstance() {
        // The first check skips locking once the instance exists; the second check, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            // The lock object is DisplayUtils.class, not ConnectionManager.class.
            synchronized (DisplayUtils.class) {
                if (instance == null) {
                    instance = new ConnectionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 断开连接
     */
    public void closeConnection() {
        if (connection != null) {
            connection.disconnect();
            // Clearing the field after disconnecting makes a repeated closeConnection call do
            // nothing.
            connection = null;
        }
    }
}
