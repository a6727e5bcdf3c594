/*
 * Shows a device's history maps as a vertical list of LoadHistoryMapCellView cards and routes
 * their clicks. The host supplies tasks, bitmaps, tasksById and deviceId through the setters;
 * deviceId must be set before onCreateView, which starts an asynchronous fetch of the device's
 * properties. Tapping a map image opens LoadHistoryDetailMapActivity with the task and properties
 * passed through ReferenceCache. Tapping the function icon opens a bottom
 * LoadHistoryMapFunctionDialog whose load and save-preset actions are forwarded by position to the
 * HistoryActionListener.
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

import app.cloud.CloudClient;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.device.TaskMoshi;
import com.dorrinia.android.robohome.cache.ReferenceCache;
import com.dorrinia.android.robohome.widgets.popupwindow.LoadHistoryMapFunctionDialog;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class HistoryMapTabFragment extends Fragment implements LoadHistoryMapCellView
        .OnCellActionListener, LoadHistoryMapFunctionDialog.MapActionListener {
    @BindView(R.id.load_history_map_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.no_saved_map_one_tip)
    TextView tipOne;
    @BindView(R.id.current_no_preset_map_linear)
    LinearLayout linearLayout;
    private Unbinder unbinder;
    private HistoryMapAdapter adapter;
    /**
     * Ordered list backing the adapter; a row's position indexes it, and its taskId is the key
     * into both bitmaps and tasksById.
     */
    private List<TaskMoshi> tasks = new ArrayList<>();
    private HashMap<String, Bitmap> bitmaps = new HashMap<>();
    private HashMap<String, TaskMoshi> tasksById = new HashMap<>();
    private String deviceId;
    /**
     * Set by setDeviceProperties or by the fetch in loadDeviceProperties, whichever writes last;
     * it is still null if neither has run when a cell is tapped.
     */
    private DeviceMoshi.Properties deviceProperties = null;
    private LoadHistoryMapFunctionDialog functionDialog;
    /**
     * Must be set before the dialog's load or save-preset action fires, because both call it
     * without a null check.
     */
    private HistoryActionListener listener;

    public LoadHistoryMapFunctionDialog getActionDialog() {
        return functionDialog;
    }

    public HistoryMapAdapter getAdapter() {
        return adapter;
    }

    public interface HistoryActionListener {
        void onEdit(int position);

        void onDelete(int position);
    }

    public void setHistoryActionListener(HistoryActionListener l) {
        this.listener = l;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.load_history_map_fragment, container, false);
        // The unbinder is kept so the bindings can be released in onDestroyView().
        unbinder = ButterKnife.bind(this, root);
        recyclerView.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(30));
        adapter = new HistoryMapAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Uses whatever deviceId the host set before the view was created.
        loadDeviceProperties(deviceId);
        return root;
    }

    /**
     * Fetches the device from CloudClient and stores its properties on the main thread; nothing is
     * done on completion or error, so a failed fetch leaves deviceProperties unchanged.
     */
    private void loadDeviceProperties(String deviceId) {
        CloudClient.getInstance().getDevice(deviceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DeviceMoshi>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(DeviceMoshi deviceMoshi) {
                        deviceProperties = deviceMoshi.properties;
                    }
                });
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
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings so that the view fields no longer point at the
        // destroyed view hierarchy.
        unbinder.unbind();
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Replaces the list reference without notifying the adapter; a caller that changes tasks after
     * the list is shown must refresh it through getAdapter().
     */
    public void setTasks(final List<TaskMoshi> tasks) {
        this.tasks = tasks;
    }

    public void setBitmaps(HashMap<String, Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public void setTasksById(HashMap<String, TaskMoshi> tasksById) {
        this.tasksById = tasksById;
    }

    public void setDeviceProperties(DeviceMoshi.Properties properties) {
        this.deviceProperties = properties;
    }

    @Override
    public void onLoadMapRequested(final int position) {
        // The dialog's load action is forwarded to onEdit with the same position.
        listener.onEdit(position);
    }

    @Override
    public void onChangeMapNameRequested(int position) {

    }

    @Override
    public void onSavePresetMapRequested(int position) {
        // The dialog's save-preset action is forwarded to onDelete with the same position.
        listener.onDelete(position);
    }

    @Override
    public void onDeleteMapRequested(int position) {

    }

    @Override
    public void onCancelRequested() {
        // A cancel that arrives before the dialog was ever created, or after it closed, does
        // nothing.
        if (functionDialog != null && functionDialog.isShowing()) {
            functionDialog.dismiss();
        }
    }

    @Override
    public void onMapFunctionClicked(int position) {
        showFunctionDialog(position);
    }

    @Override
    public void onMapCellClicked(int position) {
        // Finds the task through the taskId of the row at this position and hands it, with the
        // device properties, to ReferenceCache as weak references; the strong references stay in
        // tasksById and in this fragment.
        ReferenceCache.getInstance().setTaskRef(new WeakReference<>(tasksById.get(tasks.get
                (position).taskId)));
        ReferenceCache.getInstance().setPropertiesRef(new WeakReference<>(this.deviceProperties));
        Intent intent = new Intent(getActivity(), LoadHistoryDetailMapActivity.class);
        intent.putExtra("LoadHistoryDetailMapDeviceId", this.deviceId);
        intent.putExtra("HISTORY_DETAIL", "HISTORY_DETAIL");
        startActivity(intent);
    }

    /**
     * Creates the dialog once and reuses it: each call updates the listener and selected index,
     * and if the dialog is already visible it returns without calling show again.
     */
    private void showFunctionDialog(final int position) {
        if (functionDialog != null) {
            functionDialog.setListener(this);
            functionDialog.setSelectedIndex(position);
            if (functionDialog.isShowing()) {
                return;
            }
        } else {
            String tag = "HISTORY_DIALOG";
            functionDialog = new LoadHistoryMapFunctionDialog(getActivity(), tag);
            functionDialog.setListener(this);
            functionDialog.setSelectedIndex(position);
            // Show as a full-width sheet anchored to the bottom of the screen
            Window window = functionDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.loadHistoryFunctionWindowAnim);
            // Zero decor padding plus a MATCH_PARENT width makes the sheet span the screen edge to
            // edge; this setup runs only when the dialog is first created.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        functionDialog.show();
    }


    class HistoryMapAdapter extends RecyclerView.Adapter<HistoryMapAdapter.HistoryMapViewHolder> {
        private Context context;

        public HistoryMapAdapter(Context context) {
            this.context = context;
        }

        @Override
        public HistoryMapViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LoadHistoryMapCellView root = new LoadHistoryMapCellView(context);
            return new HistoryMapViewHolder(root);
        }

        @Override
        public void onBindViewHolder(HistoryMapViewHolder holder, int position) {
            // Positions are stored as view tags so the cell's click handlers can report which row
            // was tapped; they are rewritten on every bind because holders are recycled across
            // positions.
            holder.getFunctionView().setTag(position);
            holder.getBitmapView().setTag(position);
            LoadHistoryMapCellView root = (LoadHistoryMapCellView) holder.getItemView();
            root.setLoadHistoryMapCellViewInterface(HistoryMapTabFragment.this);
            // The bitmap is looked up by the row's taskId; a missing key yields null, which
            // setMapCellBitmap ignores.
            if (bitmaps.size() > 0) {
                root.setMapCellBitmap(bitmaps.get(tasks.get(position).taskId));
            }
            // The row title is the task's start date and start time joined by a space, both
            // formatted by TaskMoshi.
            if (tasks.size() > 0) {
                root.setMapCellName(tasks.get(position).formatStartedDate(getActivity()) + " " +
                        tasks.get(position).formatStartedTime(getActivity()));
            }
        }

        @Override
        public int getItemCount() {
            return tasks.size();
        }

        class HistoryMapViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            ImageView functionView;
            ImageView bitmapView;

            /**
             * Caches the cell's image and function icon so that onBindViewHolder can tag them;
             * itemView has to be a LoadHistoryMapCellView, which onCreateViewHolder supplies.
             */
            public HistoryMapViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                LoadHistoryMapCellView root = (LoadHistoryMapCellView) this.itemView;
                bitmapView = root.getMapBitmap();
                root.getMapName();
                functionView = root.getMapFunction();
            }

            public View getItemView() {
                return itemView;
            }

            public ImageView getFunctionView() {
                return functionView;
            }

            public ImageView getBitmapView() {
                return bitmapView;
            }

        }
    }

    /**
     * showMapList and showEmptyTip switch the same two views in opposite ways, so after either
     * call exactly one of the list and the empty-tip layout is visible.
     */
    public void showMapList() {
        linearLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void showEmptyTip() {
        linearLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        tipOne.setText(getResources().getString(R.string.current_no_history_map_tip));
    }
}
