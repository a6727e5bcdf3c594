/*
 * Looks up each required child of the source view by id, casts it to the declared widget type and
 * writes it into the matching field of the CleanHistoryDetailActivity target. Six of those views
 * also get a DebouncingOnClickListener that calls a no-argument handler on the target, and those
 * six views are kept in private fields. unbind may run once after the constructor: it nulls the
 * target's fields and removes the six listeners, and a second call throws.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrinia.android.robohome.views.devices.maps.RPMapView;
import com.dorrinia.android.robohome.R;

public class CleanHistoryDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared at the start of unbind; unbind treats null as proof that it
   * already ran.
   */
  private CleanHistoryDetailActivity target;

  /**
   * Kept only so unbind can remove the click listener; the same object is also stored in
   * target.cleanhistory_back, and the other view fields below play the same role for their
   * buttons.
   */
  private View backView;

  private View shareView;

  private View robotrackPlayView;

  private View robotrackStopView;

  private View previousView;

  private View nextView;

  /**
   * source must contain every id used here. Each findRequired call throws if its id is absent, and
   * each cast throws if the widget is not the requested class, so a layout that drops or retypes
   * one of these views fails here rather than leaving a null field.
   */
  public CleanHistoryDetailActivity_ViewBinding(final CleanHistoryDetailActivity target,
      View source) {
    this.target = target;

    // One local is reused for every view that needs both a field and a listener, always in the
    // same order: find, cast into the target field, remember in the private field, attach the
    // listener.
    View view;
    target.cleanhistory_area = Utils.findRequiredViewAsType(source, R.id.cleanhistory_area, "field 'cleanhistory_area'", TextView.class);
    target.getCleanhistory_time = Utils.findRequiredViewAsType(source, R.id.cleanhistory_time, "field 'getCleanhistory_time'", TextView.class);
    // The description string only appears in the exception message when the id is missing.
    view = Utils.findRequiredView(source, R.id.cleanhistory_back, "field 'cleanhistory_back' and method 'backOnclick'");
    target.cleanhistory_back = Utils.castView(view, R.id.cleanhistory_back, "field 'cleanhistory_back'", ImageView.class);
    backView = view;
    // The debouncing listener swallows rapid repeat taps, so a double tap normally reaches
    // backOnclick once; the clicked view passed to doClick is ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backOnclick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cleanhistory_share, "field 'cleanhistory_share' and method 'shareOnclick'");
    target.cleanhistory_share = Utils.castView(view, R.id.cleanhistory_share, "field 'cleanhistory_share'", ImageView.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareOnclick();
      }
    });
    target.cleanhistory_date = Utils.findRequiredViewAsType(source, R.id.cleanhistory_date, "field 'cleanhistory_date'", TextView.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.cleanhistory_mapview, "field 'mapView'", RPMapView.class);
    target.sweep_status = Utils.findRequiredViewAsType(source, R.id.sweep_status, "field 'sweep_status'", TextView.class);
    target.cleanhistory_relative = Utils.findRequiredViewAsType(source, R.id.cleanhistory_relative, "field 'cleanhistory_relative'", RelativeLayout.class);
    target.cleanhistory_status_relative = Utils.findRequiredViewAsType(source, R.id.cleanhistory_status_relative, "field 'cleanhistory_status_relative'", RelativeLayout.class);
    target.clean_finish_iv = Utils.findRequiredViewAsType(source, R.id.clean_finish_iv, "field 'clean_finish_iv'", ImageView.class);
    // The play and stop track buttons and the previous and next arrows follow the same find, cast,
    // store and listen sequence, each wired to its own no-argument handler.
    view = Utils.findRequiredView(source, R.id.robotrack_play, "field 'robotrackPlay' and method 'onRobotrackPlayClicked'");
    target.robotrackPlay = Utils.castView(view, R.id.robotrack_play, "field 'robotrackPlay'", ImageView.class);
    robotrackPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRobotrackPlayClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.robotrack_stop, "field 'robotrackStop' and method 'onRobotrackStopClicked'");
    target.robotrackStop = Utils.castView(view, R.id.robotrack_stop, "field 'robotrackStop'", ImageView.class);
    robotrackStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRobotrackStopClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.previous_iv, "field 'previousIv' and method 'onPreviousClicked'");
    target.previousIv = Utils.castView(view, R.id.previous_iv, "field 'previousIv'", ImageView.class);
    previousView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreviousClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.next_iv, "field 'nextIv' and method 'onNextClicked'");
    target.nextIv = Utils.castView(view, R.id.next_iv, "field 'nextIv'", ImageView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClicked();
      }
    });
    target.textAreaUnit = Utils.findRequiredViewAsType(source, R.id.clean_history_detail_area_unit, "field 'textAreaUnit'", TextView.class);
  }

  /**
   * target is read and cleared before anything else, so a second call hits the null check and
   * throws instead of touching views that were already released.
   */
  @Override
  public void unbind() {
    CleanHistoryDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cleanhistory_area = null;
    target.getCleanhistory_time = null;
    target.cleanhistory_back = null;
    target.cleanhistory_share = null;
    target.cleanhistory_date = null;
    target.mapView = null;
    target.sweep_status = null;
    target.cleanhistory_relative = null;
    target.cleanhistory_status_relative = null;
    target.clean_finish_iv = null;
    target.robotrackPlay = null;
    target.robotrackStop = null;
    target.previousIv = null;
    target.nextIv = null;
    target.textAreaUnit = null;

    // The anonymous listeners capture the final target, so removing them stops these views from
    // calling into the activity after unbinding. All six stored views are non-null here, because
    // the constructor either assigned every one or threw.
    backView.setOnClickListener(null);
    backView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    robotrackPlayView.setOnClickListener(null);
    robotrackPlayView = null;
    robotrackStopView.setOnClickListener(null);
    robotrackStopView = null;
    previousView.setOnClickListener(null);
    previousView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
