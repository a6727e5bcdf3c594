/*
 * Lists preset map names and reports the tapped row's position to a PresetListener; cancel is
 * reported through the same listener. onCreate inflates the layout, binds the views, creates
 * PresetAdapter and attaches it together with an item-click handler. The adapter reads the
 * dialog's mapNames field directly, so setMapNames only swaps the list reference and asks the
 * adapter to redraw. For that reason setMapNames needs onCreate to have run first. The listener
 * must be set before any tap.
 */
package com.dorrinia.android.robohome.widgets.popupwindow;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.R;

import java.util.ArrayList;
import java.util.List;

public class LoadPresetMapDialog extends Dialog {
    @BindView(R.id.preset_map_recyclerview)
    ListView listView;
    @BindView(R.id.set_preset_cancel)
    TextView textCancel;
    private PresetListener listener;
    /**
     * Kept so the adapter can inflate row layouts.
     */
    private Context context;
    private PresetAdapter adapter;
    /**
     * Starts empty, so the list shows no rows until setMapNames supplies names.
     */
    private List<String> mapNames = new ArrayList<>();

    public LoadPresetMapDialog(
            Context context) {
        super(context, R.style.RobotSystemEventDialog);
        this.context = context;

    }

    @OnClick
    public void onCancelClicked() {
        listener.onCancelRequested();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_load_map_name_dialog_layout);
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(true);
        adapter = new PresetAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the row index in mapNames and is passed through unchanged; the
                // dialog stays open afterwards.
                listener.onPresetSelected(position);
            }
        });
    }

    public void setMapNames(List<String> mapNames) {
        // The caller's list is held rather than copied, so later changes to it appear on the next
        // redraw. adapter is assigned only in onCreate, so this must run after the dialog has been
        // created.
        this.mapNames = mapNames;
        adapter.notifyDataSetChanged();
    }

    public void setListener(PresetListener listener) {
        this.listener = listener;
    }

    public interface PresetListener {
        void onCancelRequested();
        void onPresetSelected(int index);
    }

    class PresetAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mapNames.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are not exposed as items; the click handler works only with positions.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the position, so row 2 has id 2.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PresetItemViewHolder presetItemViewHolder;
            // A new row inflates the layout once and caches its TextView in the view's tag; a
            // recycled row reuses that cached holder instead of calling findViewById again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.preset_listview_item, parent, false);
                presetItemViewHolder = new PresetItemViewHolder();
                presetItemViewHolder.nameView = (TextView) convertView.findViewById(R.id.preset_map_name);
                convertView.setTag(presetItemViewHolder);
            } else {
                presetItemViewHolder = (PresetItemViewHolder) convertView.getTag();
            }
            // With three names, rows 0 and 1 get preset_item_bg and row 2 gets the bottom-corner
            // background. The background is set on every call because a recycled view may
            // previously have been the last row.
            presetItemViewHolder.nameView.setText(mapNames.get(position));
            // the last row uses the background with rounded bottom corners
            if (mapNames.size() - 1 != position) {
                presetItemViewHolder.nameView.setBackgroundResource(R.drawable.preset_item_bg);
            } else {
                presetItemViewHolder.nameView.setBackgroundResource(R.drawable.preset_item_bg_bottom_corner);
            }
            return convertView;
        }

        /**
         * Holds the row's single TextView so recycled rows can skip the lookup.
         */
        class PresetItemViewHolder {
            TextView nameView;
        }
    }
}
