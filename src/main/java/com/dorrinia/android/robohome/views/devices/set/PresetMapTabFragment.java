/*
 * Shows the device's preset maps as a vertical list. When the list is empty it shows a placeholder
 * instead, plus a tip counting the preset slots used out of six. The host pushes all data in
 * through setters. Each entry in presetMapNames is the key used to look up that row's display
 * name, bitmap, MapMoshi and raw bytes in the parallel maps. A tap on a row's function icon opens
 * a bottom sheet dialog, and the dialog's choices are passed by index to the host's
 * PresetMapListener. A tap on the cell opens a detail screen. The setters that change visibility
 * need the view to exist.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.map.MapMoshi;
import com.dorrinia.android.robohome.cache.ReferenceCache;
import com.dorrinia.android.robohome.util.ResourceUtil;
import com.dorrinia.android.robohome.widgets.popupwindow.LoadHistoryMapFunctionDialog;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PresetMapTabFragment extends Fragment implements LoadHistoryMapCellView.OnCellActionListener, LoadHistoryMapFunctionDialog.MapActionListener {

  @BindView(R.id.load_history_map_recycler_view)
  RecyclerView recyclerView;

  @BindView(R.id.current_no_preset_map_linear)
  LinearLayout currentNoPresetMapLinearLayout;

  @BindView(R.id.set_preset_map_count_tip)
  TextView setPresetMapCountTip;

  private Unbinder unbinder;
  private PresetMapAdapter presetMapAdapter;
  /**
   * Stays null until setProperties runs. getPresetMapCount and the detail screen depend on it.
   */
  private DeviceMoshi.Properties properties = null;

  /**
   * Row order and the key set for every map below. A name missing from a map gives null for that
   * part of the row.
   */
  private List<String> presetMapNames = new ArrayList<>();
  private HashMap<String, String> mapNameMap = new HashMap<>();
  private HashMap<String, Bitmap> mapBitmaps = new HashMap<>();
  /**
   * Created on first use and kept for the fragment's life, so later taps reuse the same window and
   * its settings.
   */
  private LoadHistoryMapFunctionDialog functionDialog;

  private HashMap<String, MapMoshi> mapMoshis = new HashMap<>();
  private String deviceId;
  private HashMap<String, byte[]> mapDataBytes = new HashMap<>();

  /**
   * Must be set before any dialog action arrives. The callbacks below dereference it without a
   * check.
   */
  private PresetMapListener listener;

  @Override
  public void onDeleteMapRequested(int index) {
    // Sends the row index to the host unchanged. The host resolves it against its own list.
    listener.onMapEdit(index);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.load_history_map_fragment, container, false);
    // Released in onDestroyView(). The setters below touch bound views, so they may only run
    // between onCreateView and onDestroyView().
    unbinder = ButterKnife.bind(this, view);

    setupRecyclerView();

    return view;
  }

  private void setupRecyclerView() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    // Adds spacing between rows through a separate decoration, so the cell views need no margins
    // of their own.
    recyclerView.addItemDecoration(new SpacingItemDecoration(30));

    presetMapAdapter = new PresetMapAdapter(getActivity());
    recyclerView.setAdapter(presetMapAdapter);
  }


  @Override
  public void onMapFunctionClicked(int index) {
    showFunctionDialog(index);
  }

  private void showFunctionDialog(int index) {
    // With the dialog already created, only the listener and the selected row are refreshed. If it
    // is already on screen, show() is skipped.
    if ((null != functionDialog)) {
      functionDialog.setListener(this);
      functionDialog.setSelectedIndex(index);

      if (functionDialog.isShowing())
        return;

    } else {
      // First use: the window sits at the bottom, spans the full width, is as tall as its content,
      // and has its decor padding removed, so the sheet fits edge to edge.
      functionDialog = new LoadHistoryMapFunctionDialog(getActivity(), "PRESET_DIALOG");
      functionDialog.setListener(this);
      functionDialog.setSelectedIndex(index);
      Window window = functionDialog.getWindow();
      window.setGravity(Gravity.BOTTOM);
      window.setWindowAnimations(R.style.loadHistoryFunctionWindowAnim);
      window.getDecorView().setPadding(0, 0, 0, 0);
      WindowManager.LayoutParams lp = window.getAttributes();
      lp.width = WindowManager.LayoutParams.MATCH_PARENT;
      lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
      window.setAttributes(lp);
    }

    functionDialog.show();
  }

  @Override
  public void onCancelRequested() {
    // Tolerates a cancel that arrives before any dialog exists or after it has been closed.
    if (null != functionDialog && functionDialog.isShowing())
      functionDialog.dismiss();
  }

  @Override
  public void onChangeMapNameRequested(int index) {

    // Passes the index through to the host listener, like the other dialog callbacks.
    listener.onMapDelete(index);
  }

  @Override
  public void onSavePresetMapRequested(int index) {

  }

  @Override
  public void onLoadMapRequested(int index) {
    listener.onMapSet(index);
  }

  /**
   * Adapter
   */

  class PresetMapAdapter extends RecyclerView.Adapter<PresetMapAdapter.PresetMapViewHolder> {
    private Context context;

    public PresetMapAdapter(Context context) {
      this.context = context;
    }

    @Override
    public int getItemCount() {
      // Row count follows presetMapNames alone. The other maps may hold extra keys or lack some
      // without changing the count.
      return presetMapNames.size();
    }

    @Override
    public void onBindViewHolder(PresetMapViewHolder holder, int position) {

      // The adapter position is stored as the tag on both inner views, so it has to be reset on
      // every bind when a holder is recycled.
      holder.getMapFunctionView().setTag(position);
      holder.getMapBitmapView().setTag(position);


      ((LoadHistoryMapCellView) holder.getItemView()).setLoadHistoryMapCellViewInterface(PresetMapTabFragment.this);

      // When no bitmaps have been supplied the cell is left as it is. Otherwise a name with no
      // bitmap passes null to the cell.
      if (mapBitmaps.size() > 0) {
        ((LoadHistoryMapCellView) holder.getItemView()).setMapCellBitmap(mapBitmaps.get(presetMapNames.get(position)));
      }

      if (presetMapNames.size() > 0) {
        ((LoadHistoryMapCellView) holder.getItemView()).setMapCellName(mapNameMap.get(presetMapNames.get(position)));
      }

    }

    @Override
    public PresetMapViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Rows are built in code rather than inflated, so the holder casts itemView back to
      // LoadHistoryMapCellView.
      LoadHistoryMapCellView mapCellView = new LoadHistoryMapCellView(context);
      return new PresetMapViewHolder(mapCellView);
    }

    class PresetMapViewHolder extends RecyclerView.ViewHolder {

      public ImageView getMapBitmapView() {
        return mapBitmapView;
      }

      public ImageView getMapFunctionView() {
        return mapFunctionView;
      }

      ImageView mapBitmapView;
      ImageView mapFunctionView;
      View itemView;

      public PresetMapViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        LoadHistoryMapCellView mapCellView = (LoadHistoryMapCellView) itemView;
        mapBitmapView = mapCellView.getMapBitmap();
        mapCellView.getMapName();
        mapFunctionView = mapCellView.getMapFunction();
      }

      public View getItemView() {
        return itemView;

      }
    }
  }

  @Override
  public void onMapCellClicked(int index) {
    // The detail screen gets the map data through ReferenceCache, not through the intent. These
    // are weak references, so they stay valid only while this fragment's maps still hold the
    // objects. The index must be within presetMapNames.
    ReferenceCache.getInstance().setMapRef(new WeakReference<>(mapMoshis.get(presetMapNames.get(index))));
    ReferenceCache.getInstance().setBytesRef(new WeakReference<>(mapDataBytes.get(presetMapNames.get(index))));
    ReferenceCache.getInstance().setPropertiesRef(new WeakReference<>(properties));
    Intent intent = new Intent(getActivity(), LoadHistoryDetailMapActivity.class);
    intent.putExtra("LoadHistoryDetailMapDeviceId", deviceId);
    // The extra's value repeats its key. The detail activity is told a preset is being opened, not
    // a history map.
    intent.putExtra("PRESET_DETAIL", "PRESET_DETAIL");
    intent.putExtra("MapName", this.mapNameMap.get(presetMapNames.get(index)));
    startActivity(intent);

  }

  /**
   * Receives the dialog's choices by row index. The index refers to the current presetMapNames
   * order.
   */
  public interface PresetMapListener {

    void onMapEdit(int index);

    void onMapSet(int index);

    void onMapDelete(int index);
  }

  /**
   * Requires non-null properties. The same two views are also toggled by setPresetMapNames and
   * setMapNames, so whichever setter runs last decides visibility.
   */
  public void setProperties(DeviceMoshi.Properties properties) {
    this.properties = properties;
    // Placeholder versus list is decided here by whether any of the six favMap ids is set.
    // setPresetMapNames or setMapNames may override it later.
    if (properties.favMap2Id == null && properties.favMap1Id == null && properties.favMap3Id == null && properties.favMap4Id == null && properties.favMap5Id == null && properties.favMap6Id == null) {
      currentNoPresetMapLinearLayout.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
    } else {
      currentNoPresetMapLinearLayout.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
    }
    int presetMapCount = getPresetMapCount();
    // Free slots out of six. For example, with favMap1Id and favMap4Id set the count is 2, and the
    // tip is formatted with 2 and 4.
    int nextCount = 6 - presetMapCount;

    // The tip is only shown for a partly filled set. Zero and six both hide it.
    if (presetMapCount != 0 && presetMapCount != 6) {
      setPresetMapCountTip.setVisibility(View.VISIBLE);
      setPresetMapCountTip.setText(String.format(ResourceUtil.getString(R.string.tip_has_set_preset), presetMapCount, nextCount));
    } else if (presetMapCount == 6 || presetMapCount == 0) {
      setPresetMapCountTip.setVisibility(View.GONE);
    }

  }

  /**
   * Counts the non-null favMap ids, from 0 to 6. It needs properties to be non-null.
   */
  private int getPresetMapCount() {
    int mapCount = 0;
    if (properties.favMap1Id != null) {
      mapCount++;
    }
    if (properties.favMap2Id != null) {
      mapCount++;
    }
    if (properties.favMap3Id != null) {
      mapCount++;
    }
    if (properties.favMap4Id != null) {
      mapCount++;
    }
    if (properties.favMap5Id != null) {
      mapCount++;
    }
    if (properties.favMap6Id != null) {
      mapCount++;
    }
    return mapCount;
  }

  public PresetMapAdapter getAdapter() {
    return presetMapAdapter;
  }

  /**
   * The list is kept by reference, not copied. The adapter is not notified here, so refresh it
   * through getAdapter() after changing the data.
   */
  public void setPresetMapNames(List<String> presetMapNames) {
    this.presetMapNames = presetMapNames;
    // Placeholder versus list follows whether the name list is empty.
    if (this.presetMapNames.size() > 0) {
      recyclerView.setVisibility(View.VISIBLE);
      currentNoPresetMapLinearLayout.setVisibility(View.GONE);
    } else if (this.presetMapNames.size() == 0) {
      recyclerView.setVisibility(View.GONE);
      currentNoPresetMapLinearLayout.setVisibility(View.VISIBLE);
    }
  }

  public void setMapNames(HashMap<String, String> mapNameMap) {
    this.mapNameMap = mapNameMap;
    // Same visibility rule as setPresetMapNames, but based on the name map. Whichever setter runs
    // last wins.
    if (this.mapNameMap.size() > 0) {
      recyclerView.setVisibility(View.VISIBLE);
      currentNoPresetMapLinearLayout.setVisibility(View.GONE);
    } else if (this.mapNameMap.size() == 0) {
      recyclerView.setVisibility(View.GONE);
      currentNoPresetMapLinearLayout.setVisibility(View.VISIBLE);
    }
  }

  public void setMapBitmaps(HashMap<String, Bitmap> mapBitmaps) {
    // Held by reference. The rows only show the change after the adapter is refreshed.
    this.mapBitmaps = mapBitmaps;
  }

  public LoadHistoryMapFunctionDialog getActionDialog() {
    return functionDialog;
  }

  public void setMapMoshis(HashMap<String, MapMoshi> mapMoshis) {
    this.mapMoshis = mapMoshis;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public void setMapDataBytes(HashMap<String, byte[]> mapDataBytes) {
    this.mapDataBytes = mapDataBytes;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Nulls the bound views. Any setter that touches them must not run after this point.
    unbinder.unbind();
  }

  public void setListener(PresetMapListener listener) {
    this.listener = listener;
  }
}
