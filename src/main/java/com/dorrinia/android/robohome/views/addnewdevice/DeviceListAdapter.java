/*
 * A RecyclerView adapter that lists BLE devices found in scanning, each row with a build-dependent
 * icon and a cleaned display name. The row's position is stored as its view tag at bind time. The
 * one click listener attached at creation reads that tag and reports it to DeviceClickListener.
 * The list is held by reference, so the caller changes it and notifies the adapter.
 */
package com.dorrinia.android.robohome.views.addnewdevice;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrinia.android.robohome.service.account.discoverdevice.BleDeviceTarget;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.R;

import java.util.ArrayList;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {
    Context context;
    /**
     * The caller's list itself, not a copy. getItemCount and onBindViewHolder read it directly.
     */
    ArrayList<BleDeviceTarget> devices = null;
    LayoutInflater inflater;
    /**
     * May stay null; clicks are then ignored.
     */
    DeviceClickListener itemClickListener;

    DeviceListAdapter(Context context, ArrayList<BleDeviceTarget> devices) {
        this.context = context;
        this.devices = devices;
        inflater = LayoutInflater.from(context);
    }

    public void setItemClickListener(DeviceClickListener itemListener) {
        this.itemClickListener = itemListener;
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        // Rewritten on every bind, so a recycled view reports its new position when clicked.
        holder.itemView.setTag(position);

        BleDeviceTarget device = this.devices.get(position);
        // The first matching brand check wins, so the order of these branches decides the icon for
        // a build matching several flags. A build matching none gets the last icon.
        if (BrandConfig.getInstance().isAltIconBuild() || BrandConfig.getInstance().isAltIconVariantBuild()) {
            holder.icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ble_scan_device_lambot));
        }
        else if (BrandConfig.getInstance().isCustomIconBuild()) {
            holder.icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ble_scan_device_banggood));
        }
        else if (BrandConfig.getInstance().isFixedNameBuild()) {
            holder.icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.tesla_device_default));
        }
        else if (BrandConfig.getInstance().isGenericNameBuild()) {
            holder.icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.device_add_default));
        }
        else if (BrandConfig.getInstance().isDefaultIconBuild()) {
            holder.icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.device_add_default));
        }
        else {
            holder.icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ble_scan_device_robohome));
        }
        // Fixed-name builds give every row the same string. Otherwise line breaks are stripped
        // from the BLE name and everything up to and including the first '-' is dropped. Example:
        // "RH-A12" becomes "A12". With no '-', indexOf gives -1, the start becomes 0 and the whole
        // name is kept.
        if(BrandConfig.getInstance().isFixedNameBuild()){
            holder.label.setText(this.context.getResources().getString(R.string.tesla_device_name));
        }
        else {
            String rawName = device.getDevice().getName().replaceAll("\\n", "").replaceAll("\\r", "");
            String displayName = rawName.substring(rawName.indexOf("-") + 1, rawName.length());
            holder.label.setText(displayName);
        }
    }

    @Override
    public DeviceListAdapter.DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.device_listview_item, parent, false);
        // Attached once per created view. The position is not captured here but read from the tag
        // at click time.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (itemClickListener != null) {
                itemClickListener.onItemClick(v,(int)v.getTag());
              }
            }
        });

        DeviceViewHolder holder = new DeviceViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return this.devices.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts when items are inserted or removed.
        return position;
    }

    // 按钮点击事件对应的接口
    interface DeviceClickListener {
        /**
         * position is the value read from the clicked row's tag.
         */
        void onItemClick(View view, int position);
    }

    /**
     * Caches the icon and label views found by id so binding avoids repeated lookups.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.item_iv);
            this.label = (TextView) itemView.findViewById(R.id.item_tv);
        }
    }
}
