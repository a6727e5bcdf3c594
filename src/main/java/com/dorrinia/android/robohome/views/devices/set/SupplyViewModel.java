/*
 * Holds the device and the latest supply result for the supply screen and builds its cloud
 * requests. loadSupplies fetches the device's status and stores it. It also reduces the status to
 * at most one entry per known category, in a fixed display order. A reset goes from resetSupply to
 * the registered listener, which subscribes to buildResetRequest. setDevice must run before any
 * method that reads device.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.graphics.Bitmap;

import app.cloud.CloudClient;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.supply.SupplyCategory;
import com.dorrinia.android.cloudservice.moshi.supply.SupplyMoshi;
import com.dorrinia.android.robohome.util.DeviceIconCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class SupplyViewModel extends AndroidViewModel {
  private DeviceMoshi device;
  private HashMap<Integer, Integer> statusMap = new HashMap<>();
  private SupplyMoshi supply = new SupplyMoshi();
  /**
   * Set by the activity in onCreate; resetSupply calls it with no null check.
   */
  SupplyResetListener listener;

  public SupplyViewModel(Application application) {
    super(application);
  }

  public Bitmap loadDeviceIcon(){
    return DeviceIconCache.getInstance().getIcon(device.manufacturerId, device.modelId,
            device.properties != null ? device.properties.color : "");
  }

  public DeviceMoshi getDevice() {
    return device;
  }

  public Observable<SupplyMoshi> loadSupplies() {
    return CloudClient.getInstance().getSupply(device.deviceId)
        .map(new Func1<SupplyMoshi, SupplyMoshi>() {

          @Override
          public SupplyMoshi call(SupplyMoshi supplyStatus) {
            // The received object is kept and then has its status replaced, so getSupply returns
            // the reduced list.
            supply = supplyStatus;
            //如果category_id一样，去重
            HashMap<Integer,SupplyCategory> listDelete = new HashMap<>();
            // Category IDs map to display slots: 0 to slot 0, 2 to slot 1 and 1 to slot 2, and a
            // later entry with the same ID overwrites an earlier one. Example: IDs [1, 0, 1, 5]
            // keep the second 1 in slot 2 and the 0 in slot 0, drop the 5, and yield categories
            // [0, 1].
            for (int i = 0;i< supplyStatus.status.size();i++){
              if (supplyStatus.status.get(i).category.category_id == 0){
                listDelete.put(0, supplyStatus.status.get(i));
              }
              if (supplyStatus.status.get(i).category.category_id == 2){
                listDelete.put(1, supplyStatus.status.get(i));
              }
              if (supplyStatus.status.get(i).category.category_id == 1){
                listDelete.put(2, supplyStatus.status.get(i));
              }
            }
            List<SupplyCategory> list = new ArrayList<>();
            // Slots with no entry are skipped, so the list shrinks rather than holding gaps.
            for (int i=0;i<3;i++) {
              if (listDelete.containsKey(i)) list.add(listDelete.get(i));
            }
            supply.status = list;
            return supply;
          }


        });
  }


  public HashMap<Integer, Integer> getStatusMap() {
    return statusMap;
  }

  public SupplyMoshi getSupply() {
    return supply;
  }

  public void setListener(SupplyResetListener listener) {
    this.listener = listener;
  }

  public void resetSupply(Integer supplyType) {
    listener.onResetSupply(supplyType);
  }

  @Override
  protected void onCleared() {
    super.onCleared();
    // Drops the references once the owning activity is finished for good; after this, device and
    // supply read as null.
    device = null;
    statusMap = null;
    supply = null;
  }

  interface SupplyResetListener {
    void onResetSupply(int type);

  }

  public Observable buildResetRequest(DeviceMoshi device, Integer supplyType) {
    // Returns the cloud client's observable untyped; the activity subscribes to it expecting a
    // ResponseBody.
    return CloudClient.getInstance().getFileByVersion(device.deviceId, supplyType);
  }

  public void setDevice(DeviceMoshi device) {
    this.device = device;
  }
}
