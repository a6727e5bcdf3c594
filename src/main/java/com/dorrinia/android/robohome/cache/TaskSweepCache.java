/*
 * Singleton holding a list of tasks and a map of sweep records keyed by string. Both start empty.
 */
package com.dorrinia.android.robohome.cache;

import com.dorrinia.android.cloudservice.moshi.device.TaskMoshi;
import com.dorrinia.android.cloudservice.moshi.sweep.SweepMoshi;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskSweepCache {

    private final static TaskSweepCache instance = new TaskSweepCache();

    private ArrayList<TaskMoshi> tasks = new ArrayList<>();

    private HashMap<String, SweepMoshi> sweeps = new HashMap<>();

    public static TaskSweepCache getInstance() {
        return instance;
    }

    public void setTasks(ArrayList<TaskMoshi> tasks) {
        this.tasks = tasks;
    }

    /**
     * Getters return the stored collections and setters replace them by reference, so later edits
     * made through either side are visible to both.
     */
    public ArrayList<TaskMoshi> getTasks() {
        return tasks;
    }

    public HashMap<String, SweepMoshi> getSweeps() {
        return sweeps;
    }

    public void setSweeps(HashMap<String, SweepMoshi> sweeps) {
        this.sweeps = sweeps;
    }
}
