/*
 * Lists a device's consumables (main brush, side brush, filter) in a list adapter, showing each
 * one's remaining life in hours, a progress bar coloured by wear level, a warning icon and reset
 * and buy buttons. The device, the supply list and a map from category id to level all come from
 * SupplyViewModel through loadData, which the constructor calls. For each row, getView derives
 * remaining hours and a level, puts the level into that map and then reads it back to pick the
 * icon and bar colour. Reset asks for confirmation and then calls viewModel.resetSupply, while buy
 * hands the row position to the listener given to setOnResetListener.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.supply.SupplyMoshi;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.DialogHelper;
import com.dorrinia.android.robohome.util.PreferenceHelper;
import com.dorrinia.android.robohome.util.ResourceUtil;
import com.dorrinia.android.robohome.R;

import java.util.HashMap;

public class SupplyStatusAdapter extends BaseAdapter {
    /**
     * Caches a row's six child views so a recycled row skips the findViewById lookups; it is
     * stored as the row view's tag.
     */
    class SupplyViewHolder {
        Button buyButton;
        ImageView iconView;
        TextView nameText;
        ProgressBar progressBar;
        Button resetButton;
        TextView timeText;

        SupplyViewHolder() {
        }
    }

    public interface OnSupplyResetListener {
        void onResetClick(int position);
    }

    /**
     * Holds levels 0, 1 or 2 keyed by category id; it is taken from viewModel.getStatusMap() and
     * getView writes each row's level into it before reading it back.
     */
    private HashMap<Integer, Integer> categoryLevels;
    private Context context;
    private DeviceMoshi device;
    private LayoutInflater inflater;
    /**
     * Set only through setOnResetListener; the buy button click calls it.
     */
    private OnSupplyResetListener listener;
    private SupplyMoshi supply;
    private SupplyViewModel viewModel;

    SupplyStatusAdapter(Context context, SupplyViewModel supplyViewModel) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.viewModel = supplyViewModel;
        // Loading here lets getCount and getItem answer before any row is drawn.
        loadData();
    }

    @Override
    public int getCount() {
        SupplyMoshi supplyMoshi = this.supply;
        // Zero rows until a supply has been loaded, then one row per status entry.
        return supplyMoshi != null ? supplyMoshi.status.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        SupplyMoshi supplyMoshi = this.supply;
        if (supplyMoshi != null) {
            return supplyMoshi.status.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (this.supply != null) {
            // The id is simply the position.
            return position;
        }
        return 0L;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        SupplyViewHolder supplyViewHolder;
        int index = position;
        if (view == null) {
            supplyViewHolder = new SupplyViewHolder();
            view = this.inflater.inflate(R.layout.supplies_status_lv_item, null);
            supplyViewHolder.nameText = (TextView) view.findViewById(R.id.supplies_filter_name);
            supplyViewHolder.progressBar = (ProgressBar) view.findViewById(R.id.supplies_progress);
            supplyViewHolder.resetButton = (Button) view.findViewById(R.id.supplies_btn);
            supplyViewHolder.iconView = (ImageView) view.findViewById(R.id.supplies_iv);
            supplyViewHolder.timeText = (TextView) view.findViewById(R.id.supplies_time);
            supplyViewHolder.buyButton = (Button) view.findViewById(R.id.supply_buy_btn);
            // Runs only when a row is first inflated, so the buy button is made visible once per
            // row view: only if the shop is enabled and the feature flag is off. Otherwise it
            // keeps the layout's own visibility.
            if (BrandConfig.getInstance().isShopEnabled() && !BrandConfig.getInstance().isFeatureEnabled()) {
                supplyViewHolder.buyButton.setVisibility(View.VISIBLE);
            }
            view.setTag(supplyViewHolder);
        } else {
            supplyViewHolder = (SupplyViewHolder) view.getTag();
        }
        SupplyViewHolder holder = supplyViewHolder;
        // duration and usage_time are in milliseconds, and 3600000 ms is one hour. Total hours use
        // long division and round down, while used hours round up. Example: duration 540000000 ms
        // gives 150 h, usage 3700000 ms gives ceil(1.03) = 2 h, and so 148 h remain.
        double totalHours = (double) (this.supply.status.get(index).supply.duration / 3600000L);
        double usedHours = Math.ceil((double) (((float) this.supply.status.get(index).supply.usage_time.longValue()) / 3600000.0f));
        Double.isNaN(totalHours);
        int remainingHours = (int) (totalHours - usedHours);
        // Usage beyond the rated duration would give negative hours; they are clamped to 0.
        if (remainingHours < 0) {
            remainingHours = 0;
        }
        // Any other supply name leaves nameText as it was.
        if (this.supply.status.get(index).supply.name.equals("BRUSHBAR")) {
            holder.nameText.setText(this.context.getResources().getString(R.string.mainbrush));
        }
        if (this.supply.status.get(index).supply.name.equals("SIDEBRUSH")) {
            holder.nameText.setText(this.context.getResources().getString(R.string.sidebrush));
        }
        if (this.supply.status.get(index).supply.name.equals("FILTER")) {
            holder.nameText.setText(this.context.getResources().getString(R.string.filter));
        }
        // level 0: at most 30% left, level 1: between 30% and 80%, level 2: at least 80%
        double remaining = (double) remainingHours;
        double lowLimitHours = (double) (this.supply.status.get(index).supply.duration / 3600000L);
        Double.isNaN(lowLimitHours);
        // Example with 150 h: up to 45 h remaining gives level 0, 46 to 119 h gives 1, and 120 h
        // or more gives 2. With a zero-hour duration, both the first and the last test pass, so
        // the later put leaves level 2.
        if (remaining <= lowLimitHours * 0.3d) {
            this.categoryLevels.put(this.supply.status.get(index).category.category_id, 0);
        }
        double midLowHours = (double) (this.supply.status.get(index).supply.duration / 3600000L);
        Double.isNaN(midLowHours);
        if (remaining > midLowHours * 0.3d) {
            double midHighHours = (double) (this.supply.status.get(index).supply.duration / 3600000L);
            Double.isNaN(midHighHours);
            if (remaining < midHighHours * 0.8d) {
                this.categoryLevels.put(this.supply.status.get(index).category.category_id, 1);
            }
        }
        double highLimitHours = (double) (this.supply.status.get(index).supply.duration / 3600000L);
        Double.isNaN(highLimitHours);
        if (remaining >= highLimitHours * 0.8d) {
            this.categoryLevels.put(this.supply.status.get(index).category.category_id, 2);
        }
        // The warning icon appears only for level 0.
        if (this.categoryLevels.get(this.supply.status.get(index).category.category_id).intValue() == 0) {
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
        Drawable greenDrawable = ResourceUtil.getDrawable(R.drawable.progressbar_bg_green);
        Drawable yellowDrawable = ResourceUtil.getDrawable(R.drawable.progressbar_bg_yellow);
        Drawable redDrawable = ResourceUtil.getDrawable(R.drawable.progressbar_bg_red);
        // The three tests are exclusive, so exactly one drawable is applied per level.
        if (this.categoryLevels.get(this.supply.status.get(index).category.category_id).intValue() == 2) {
            holder.progressBar.setProgressDrawable(greenDrawable);
        }
        if (this.categoryLevels.get(this.supply.status.get(index).category.category_id).intValue() == 0) {
            holder.progressBar.setProgressDrawable(redDrawable);
        }
        if (this.categoryLevels.get(this.supply.status.get(index).category.category_id).intValue() == 1) {
            holder.progressBar.setProgressDrawable(yellowDrawable);
        }
        long duration = this.supply.status.get(index).supply.duration / 3600000L;
        // Integer percent of the whole-hour duration, for example 148 * 100 / 150 = 98. A zero
        // duration is guarded so it never divides by zero.
        int percent = duration == 0L ? 0 : (int) (((long) (remainingHours * 100)) / duration);
        if (duration == 0L) {
            holder.progressBar.setProgress(0);
        } else if (percent == 0) {
            holder.progressBar.setProgress(1);
        } else {
            holder.progressBar.setProgress(percent);
        }
        // A percent of 0, zero duration included, replaces the hour count with the change-supply
        // tip.
        if (percent == 0) {
            holder.timeText.setText(this.context.getResources().getString(R.string.tips_change_supply));
        } else {
            holder.timeText.setText(String.format(ResourceUtil.getString(R.string.reset_of), Integer.valueOf(remainingHours)));
        }
        // Listeners are reattached on every bind and capture this bind's index, so a recycled row
        // acts on its current position.
        holder.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Trial devices only get a permission message; no dialog and no reset.
                if (SupplyStatusAdapter.this.device.is_trial) {
                    DialogHelper.showMessageDialog((Activity) SupplyStatusAdapter.this.context, R.string.device_trial_no_permiss);
                    return;
                }
                // Stays empty for supply names other than the three known ones.
                String wear_damage_warning = "";
                if (SupplyStatusAdapter.this.supply.status.get(index).supply.name.equals("BRUSHBAR")) {
                    wear_damage_warning = String.format(ResourceUtil.getString(R.string.reset_warnning_front), ResourceUtil.getString(R.string.mainbrush_lower));
                }
                if (SupplyStatusAdapter.this.supply.status.get(index).supply.name.equals("SIDEBRUSH")) {
                    wear_damage_warning = String.format(ResourceUtil.getString(R.string.reset_warnning_front), ResourceUtil.getString(R.string.sidebrush_lower));
                }
                if (SupplyStatusAdapter.this.supply.status.get(index).supply.name.equals("FILTER")) {
                    wear_damage_warning = String.format(ResourceUtil.getString(R.string.reset_warnning_front), ResourceUtil.getString(R.string.filter_lower));
                }
                DialogHelper.showTextDialogWithListeners((Activity) SupplyStatusAdapter.this.context, "Supply", wear_damage_warning, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirm: reset by category id, then store false under the key
                        // deviceId plus category name, then close the dialog.
                        SupplyStatusAdapter.this.viewModel.resetSupply(SupplyStatusAdapter.this.supply.status.get(index).category.category_id);
                        PreferenceHelper.putBoolean(SupplyStatusAdapter.this.context, SupplyStatusAdapter.this.device.deviceId + SupplyStatusAdapter.this.supply.status.get(index).category.name, false);
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        });
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the row position to the listener that setOnResetListener stored.
                SupplyStatusAdapter.this.listener.onResetClick(index);
            }
        });
        return view;
    }

    /**
     * Replaces all three fields from the view model; getView reads them directly on every bind.
     */
    public void loadData() {
        this.device = this.viewModel.getDevice();
        this.supply = this.viewModel.getSupply();
        this.categoryLevels = this.viewModel.getStatusMap();
    }

    public void setOnResetListener(OnSupplyResetListener onSupplyResetListener) {
        this.listener = onSupplyResetListener;
    }
}
