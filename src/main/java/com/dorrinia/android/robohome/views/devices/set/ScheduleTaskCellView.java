/*
 * Shows one scheduled task as a list row. The constructor inflates R.layout.schedule_lv_item into
 * this view and binds its child views. setScheduleTask fills those views from a
 * ScheduledTaskMoshi, and setEdit switches the row between edit and normal mode. Clicks on
 * schedule_lv_item_iv and changes of the switch go to the CellListener, together with the task
 * last passed to setScheduleTask, so the listener and the task must both be set before either
 * event fires.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.cloudservice.moshi.device.ScheduledTaskMoshi;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.widgets.switchbutton.SwitchButton;
import com.dorrinia.android.robohome.R;

public class ScheduleTaskCellView extends LinearLayout {


    @BindView(R.id.schedule_lv_item_arrow)
    ImageView schedule_lv_item_arrow;
    @BindView(R.id.schedule_lv_item_dec)
    TextView schedule_lv_item_dec;
    @BindView(R.id.schedule_lv_item_iv)
    ImageView schedule_lv_item_iv;
    @BindView(R.id.schedule_lv_item_tv)
    TextView schedule_lv_item_tv;
    @BindView(R.id.schedule_lv_item_slipbutton)
    SwitchButton schedule_lv_item_slipbutton;
    @BindView(R.id.schedule_region_iv)
    ImageView scheduleRegionIv;

    /**
     * Task last passed to setScheduleTask; null until the first call, and handed back to the
     * listener on delete and on switch changes.
     */
    private ScheduledTaskMoshi scheduledTask;
    /**
     * Receives the delete and switch events; both handlers call it without a null check, so
     * setIScheduleTaskCellViewInterface must run first.
     */
    private CellListener cellListener;
    public ScheduleTaskCellView(Context context) {
        super(context);
        inflate(getContext(), R.layout.schedule_lv_item, this);
        // Binding must follow inflation so that every bound id already exists under this view;
        // until this line every @BindView field is null.
        ButterKnife.bind(this);
    }

    /**
     * The click reaches this method through the listener that the binding class sets on
     * schedule_lv_item_iv.
     */
    @OnClick(R.id.schedule_lv_item_iv)
    public void deleteOnclicked(){
        cellListener.onDeleteTask(scheduledTask);
    }

    /**
     * Edit mode shows the image and the arrow and removes the switch from the layout with GONE;
     * normal mode does the reverse, so both sets never show together.
     */
    public void setEdit(boolean isEdit){
        if(isEdit){
            schedule_lv_item_iv.setVisibility(View.VISIBLE);
            schedule_lv_item_arrow.setVisibility(View.VISIBLE);
            schedule_lv_item_slipbutton.setVisibility(View.GONE);
        }else{
            schedule_lv_item_iv.setVisibility(View.GONE);
            schedule_lv_item_arrow.setVisibility(View.GONE);
            schedule_lv_item_slipbutton.setVisibility(View.VISIBLE);
        }
    }


    public void setIScheduleTaskCellViewInterface(CellListener cellListener) {
        this.cellListener = cellListener;
    }

    public void setScheduleTask(ScheduledTaskMoshi task){
        this.scheduledTask = task;
        // The title is the localized start_time label, one space, then the task's start time
        // string.
        schedule_lv_item_tv.setText(getResources().getString(R.string.start_time)+" "+task.getStartTimeString());

        // A repeat value of 0 shows the start date; any other value builds a repeat summary from
        // getRepeatDays.
        if (task.repeat == 0) {
            schedule_lv_item_dec.setText(task.getStartDateString());
        } else {
            // The array is read at indices 0 to 6, so it needs at least seven entries or an
            // ArrayIndexOutOfBoundsException is thrown.
            boolean[] repeat_days = task.getRepeatDays();
            String repeat_desc;
            // Named patterns are tested in order. For example, with only indices 0 and 6 true the
            // weekend string is shown, and with only 1 to 5 true the workday string is shown.
            if (repeat_days[0] && repeat_days[1] &&
                    repeat_days[2] && repeat_days[3] &&
                    repeat_days[4] && repeat_days[5]
                    && repeat_days[6]) {
                repeat_desc = getResources().getString(R.string.everyday);
            } else if(repeat_days[0] && !repeat_days[1] &&
                    !repeat_days[2] && !repeat_days[3] &&
                    !repeat_days[4] && !repeat_days[5]
                    && repeat_days[6]) {
                repeat_desc = getResources().getString(R.string.weekend);
            } else if(!repeat_days[0] && repeat_days[1] &&
                    repeat_days[2] && repeat_days[3] &&
                    repeat_days[4] && repeat_days[5]
                    && !repeat_days[6]) {
                repeat_desc = getResources().getString(R.string.workday);
            } else if(!repeat_days[0] && !repeat_days[1] &&
                    !repeat_days[2] && !repeat_days[3] &&
                    !repeat_days[4] && !repeat_days[5]
                    && !repeat_days[6]) {
                // All seven false still falls in this repeat branch and shows the onlyonce string.
                repeat_desc = getResources().getString(R.string.onlyonce);
            } else {
                // Any other mix of days is described by the task itself, with the brand flag
                // passed as its boolean argument.
                if(BrandConfig.getInstance().isBrandVariant()) {
                    repeat_desc = task.getRepeatDescription(getContext(), true);
                } else {
                    repeat_desc = task.getRepeatDescription(getContext(), false);
                }
            }
            // trim drops leading and trailing whitespace from whichever string was chosen above.
            schedule_lv_item_dec.setText(repeat_desc.trim());
        }

        // Invalid and PartialValidity each set an icon and Valid clears it; any other value, null
        // included, leaves the image the view already holds.
        if(task.scheduleTaskRegionState == ScheduledTaskMoshi.ScheduleTaskRegionState.Invalid){
            scheduleRegionIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.schedule_task_icon_invalid));
        }else if(task.scheduleTaskRegionState == ScheduledTaskMoshi.ScheduleTaskRegionState.PartialValidity){
            scheduleRegionIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.schedule_task_icon_partial_valid));
        }else if(task.scheduleTaskRegionState == ScheduledTaskMoshi.ScheduleTaskRegionState.Valid){
            scheduleRegionIv.setImageBitmap(null);
        }

        schedule_lv_item_slipbutton.setChecked(task.isEnabled());

        // Each call replaces the previous listener. It reads the scheduledTask field when it
        // fires, so it reports the task set most recently, and it passes the switch itself along.
        SwitchButton.OnCheckedChangeListener listener = new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                cellListener.onEditSwitchChanged(isChecked, scheduledTask, schedule_lv_item_slipbutton);
            }
        };
        schedule_lv_item_slipbutton.setOnCheckedChangeListener(listener);

    }

    /**
     * Callbacks for the row's two user actions; the owner of the row decides what deleting or
     * toggling does.
     */
    public interface CellListener {
        void onDeleteTask(ScheduledTaskMoshi task);
        void onEditSwitchChanged(boolean isChecked, ScheduledTaskMoshi task, SwitchButton mSwithbutton);
    }
}
