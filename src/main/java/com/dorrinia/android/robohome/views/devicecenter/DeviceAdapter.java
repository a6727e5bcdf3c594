/*
 * Feeds a RecyclerView with one DeviceCellView per device plus one trailing default cell, so the
 * item count is always the device count plus one. Binding pushes the device, the clean-info
 * listener and a click handler into each cell. It also records each bound holder by position, so
 * releaseViewHolders can later clear every cell's subscriptions. A cell reports a selection
 * through its holder, which forwards it to the DeviceClickListener given to setDeviceCallback.
 */
package com.dorrinia.android.robohome.views.devicecenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {

    private Context context;
    private ArrayList<DeviceMoshi> devices = new ArrayList<>();
    DeviceCellView.CleanInfoListener cleanInfoListener;
    private DeviceClickListener deviceCallback;
    /**
     * Maps each bound position to the holder last bound there; releaseViewHolders walks it and
     * then empties it.
     */
    private HashMap<Integer, DeviceViewHolder> viewHolders = new HashMap<>();

    public interface DeviceClickListener{
        void onDeviceSelected(DeviceMoshi model);
    }

    public interface ItemClickListener{
        void onItemClick(View view, int pos);
    }
    private ItemClickListener itemClickListener;

    public DeviceAdapter(Context context) {
        this.context = context;
    }

    public void setDeviceCallback(DeviceClickListener callback){
        this.deviceCallback = callback;
    }
    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // parent and viewType are ignored, so every row, the default one too, is a DeviceCellView;
        // the casts in the holder and in binding depend on that.
        View itemView = new DeviceCellView(context);
        DeviceViewHolder holder = new DeviceViewHolder(itemView);
        return holder;
    }

    /**
     * Handed to its cell through setInteraction, so a selection made in the cell reaches
     * deviceCallback, which must be set before any cell reports one.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder implements DeviceCallback{
        View cellView = null;

         public DeviceViewHolder(View itemView) {
            super(itemView);
            cellView = itemView;
            ((DeviceCellView)cellView).getImageDevice();
            ((DeviceCellView)cellView).getTextDeviceName();
            ((DeviceCellView)cellView).getImageStatus();
            ((DeviceCellView)cellView).getTextStatus();
            ((DeviceCellView)cellView).setInteraction(this);
        }

        public View getCellView() {
            return cellView;
        }

        @Override
        public void onDeviceSelected(DeviceMoshi model) {
            deviceCallback.onDeviceSelected(model);
        }
    }

    public void releaseViewHolders(){
        if (viewHolders== null || viewHolders.size()==0){
            return;
        }
        for ( DeviceViewHolder holder : viewHolders.values()) {
            if (holder != null) {
                ((DeviceCellView) holder.getCellView()).clearSubscriptions();
            }
        }
        viewHolders.clear();
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        // The extra last position, index devices.size(), has no model and only gets the default
        // look; with 3 devices, position 3 is the default cell.
        if (position == devices.size()){
            holder.itemView.setTag(position);
            ((DeviceCellView)holder.getCellView()).setDefault(true);
            ((DeviceCellView)holder.getCellView()).setViewHolder(holder);
        }else {
            // The tag holds the position so the click handler below can read it back from the
            // clicked view.
            holder.itemView.setTag(position);
            ((DeviceCellView)holder.getCellView()).setDefault(false);
            ((DeviceCellView)holder.getCellView()).setViewHolder(holder);
            ((DeviceCellView)holder.getCellView()).setCleanInfoListener(cleanInfoListener);
            ((DeviceCellView)holder.getCellView()).setDevice(devices.get(position));
            ((DeviceCellView)holder.getCellView()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null){
                        itemClickListener.onItemClick(v, (int)v.getTag());
                    }
                }
            });
        }
        // Stored under the position key, replacing any holder kept there before.
        viewHolders.put(position,holder);
    }

    public void setDevices(ArrayList<DeviceMoshi> devices) {
        // Swaps the list reference without notifying the adapter; the caller has to refresh it
        // afterwards.
        this.devices = devices;
    }

    public void setCleanInfoListener(DeviceCellView.CleanInfoListener l) {
        this.cleanInfoListener = l;
    }

    @Override
    public int getItemCount() {
        return devices.size()+1;
    }



}
