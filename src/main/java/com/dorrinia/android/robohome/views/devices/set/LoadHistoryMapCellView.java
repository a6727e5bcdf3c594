/*
 * Card view for one history map: it inflates its own layout, binds the preview image, function
 * icon and name label, and reports taps on the image or icon to an OnCellActionListener, using the
 * position stored in the tapped view's tag.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.R;

public class LoadHistoryMapCellView extends LinearLayout {
    @BindView(R.id.load_history_map_item_load_iv)
    ImageView mapBitmap;
    @BindView(R.id.load_history_map_item_load_function_iv)
    ImageView mapFunction;
    @BindView(R.id.load_history_map_item_name_tv)
    TextView mapName;

    public ImageView getMapBitmap() {
        return mapBitmap;
    }

    public ImageView getMapFunction() {
        return mapFunction;
    }

    public TextView getMapName() {
        return mapName;
    }

    public interface OnCellActionListener {
        void onMapFunctionClicked(int position);

        void onMapCellClicked(int position);
    }

    private OnCellActionListener listener;

    public LoadHistoryMapCellView(Context context) {
        super(context);
        // The layout is inflated into this LinearLayout before binding, because ButterKnife.bind
        // looks up the annotated ids among the inflated children.
        inflate(getContext(), R.layout.load_history_map_item, this);
        ButterKnife.bind(this);
    }

    public void setMapCellBitmap(Bitmap bitmap) {
        // A null bitmap leaves the current image and scale type untouched.
        if (bitmap != null) {
            mapBitmap.setImageBitmap(bitmap);
            mapBitmap.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    public void setMapCellName(String name) {
        mapName.setText(name);
    }

    public void setLoadHistoryMapCellViewInterface
            (OnCellActionListener l) {
        this.listener = l;
    }

    // The clicked view's tag holds the adapter position
    @OnClick({R.id.load_history_map_item_load_function_iv})
    public void loadHistoryMapOnClicked(View view) {
        listener.onMapFunctionClicked((Integer) view.getTag());
    }

    /**
     * Image taps are reported through onMapCellClicked; like the icon handler, this needs the
     * listener and an Integer tag to be set before the first click.
     */
    @OnClick({R.id.load_history_map_item_load_iv})
    public void onHistoryMapIvClicked(View view) {
        listener.onMapCellClicked((Integer) view.getTag());
    }
}
