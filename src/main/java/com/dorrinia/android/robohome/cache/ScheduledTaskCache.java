/*
 * Singleton holding one scheduled task and a list of scheduled tasks for shared access. The list
 * starts empty, but setScheduledTasks swaps in the caller's own list instance, which may be null.
 */
package com.dorrinia.android.robohome.cache;

import com.dorrinia.android.cloudservice.moshi.device.ScheduledTaskMoshi;

import java.util.ArrayList;
import java.util.List;

public class ScheduledTaskCache {
    private final static ScheduledTaskCache instance = new ScheduledTaskCache();

    /**
     * Null until setScheduledTask is called.
     */
    private ScheduledTaskMoshi scheduledTask = null;
    private List<ScheduledTaskMoshi> scheduledTasks = new ArrayList<>();

    public static ScheduledTaskCache getInstance() {
        return instance;
    }

    public ScheduledTaskMoshi getScheduledTask() {
        return scheduledTask;
    }

    /**
     * Returns the stored list itself, so any caller's edits change the cached contents.
     */
    public List<ScheduledTaskMoshi> getScheduledTasks() {
        return scheduledTasks;
    }

    public void setScheduledTask(ScheduledTaskMoshi scheduledTask) {
        this.scheduledTask = scheduledTask;
    }

    public void setScheduledTasks(List<ScheduledTaskMoshi> scheduledTasks) {
        this.scheduledTasks = scheduledTasks;
    }
}
