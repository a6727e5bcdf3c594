/*
 * Singleton that passes device properties, a byte array, a map and a task between callers as weak
 * references, so the cache itself never keeps those objects alive.
 */
package com.dorrinia.android.robohome.cache;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.device.TaskMoshi;
import com.dorrinia.android.cloudservice.moshi.map.MapMoshi;

import java.lang.ref.WeakReference;

public class ReferenceCache {

    private final static ReferenceCache instance = new ReferenceCache();

    private WeakReference<DeviceMoshi.Properties> propertiesRef;

    /**
     * Public, unlike the other three fields, so callers can assign it directly as well as through
     * setBytesRef.
     */
    public WeakReference<byte[]> bytesRef;

    private WeakReference<MapMoshi> mapRef;

    private WeakReference<TaskMoshi> taskRef;

    public static ReferenceCache getInstance() {
        return instance;
    }

    /**
     * Each getter returns the wrapper, which is null until its setter runs; callers must also
     * null-check get(), because the referent can be collected at any time.
     */
    public WeakReference<DeviceMoshi.Properties> getPropertiesRef() {
        return propertiesRef;
    }

    public WeakReference<byte[]> getBytesRef() {
        return bytesRef;
    }

    public WeakReference<MapMoshi> getMapRef() {
        return mapRef;
    }

    public WeakReference<TaskMoshi> getTaskRef() {
        return taskRef;
    }

    public void setPropertiesRef(WeakReference<DeviceMoshi.Properties> propertiesRef) {
        this.propertiesRef = propertiesRef;
    }

    public void setBytesRef(WeakReference<byte[]> bytesRef) {
        this.bytesRef = bytesRef;
    }

    public void setMapRef(WeakReference<MapMoshi> mapRef) {
        this.mapRef = mapRef;
    }

    public void setTaskRef(WeakReference<TaskMoshi> taskRef) {
        this.taskRef = taskRef;
    }
}
