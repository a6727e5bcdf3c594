/*
 * Shows a popup panel of extra cleaning actions and sizes it from its own visible entries. The
 * constructor inflates the panel, binds the views and hides the smart partition entry unless the
 * feature flags report offline. onMeasure and onLayout both size the view with calculateSize,
 * reading the measured sizes of the children of mPopLayout. Each click is forwarded to the
 * listener given through setMoreInteractionInterface, which must be set before the first click
 * because the handlers call it without checking for null.
 */
package com.dorrinia.android.robohome.views.devices.device;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.util.FeatureFlags;
import com.dorrinia.android.robohome.R;

public class DeviceMoreView extends LinearLayout {
  private MoreInteractionListener moreInteractionListener;

  @BindView(R.id.smart_partition) ImageView moreSmartPartition;
  @BindView(R.id.smart_partition_text) TextView textSmartPartition;
  @BindView(R.id.spot) ImageView more_spot;
  @BindView(R.id.track_sweep) ImageView more_tracksweep;
  @BindView(R.id.virtualwall) ImageView more_virtualwall;
  @BindView(R.id.sweep_region) ImageView more_sweepregion;
  @BindView(R.id.sweoregion_ban) ImageView more_sweepregion_ban;
  @BindView(R.id.more_pop_view) LinearLayout mPopLayout;

  public interface MoreInteractionListener {
    void smartPartition();

    void spot();

    void trackSweep();

    void moreVacuumVirtual(View v);

    void moreSweepRegion(View v);

    void moreSweepRegionBan(View v);
  }

  public DeviceMoreView(Context context) {
    super(context);
    inflate(getContext(), R.layout.more_popupwindow_layout, this);
    ButterKnife.bind(this);
    // The smart partition icon and its label stay visible only in offline mode; otherwise both are
    // GONE, and calculateSize leaves them out of the height.
    if (!FeatureFlags.getInstance().isOffline()) {
      moreSmartPartition.setVisibility(GONE);
      textSmartPartition.setVisibility(GONE);
    }
  }

  /**
   * 遍历子view，获取到最大的size，去改变popuwindow的大小
   */
  private int[] calculateSize() {
    int childH = 0;
    int maxMargin = 0;
    int maxWidth = 0;
    int size[] = new int[2];
    for (int i = 0; i < mPopLayout.getChildCount(); ++i) {
      View child = mPopLayout.getChildAt(i);
      LayoutParams childLayoutParams = (LayoutParams) child.getLayoutParams();
      if (child.getVisibility() != View.GONE) {
        // GONE entries add nothing, so hiding a row shrinks the popup. For example, three visible
        // rows of 40 with 5 above and below give 150.
        childH += child.getMeasuredHeight() + childLayoutParams.topMargin + childLayoutParams.bottomMargin;
      }
      // Width takes its side margins only from the first child, and only when both are nonzero.
      // Margins of 8 and 8 give 16.
      if (i == 0 && childLayoutParams.leftMargin != 0 && childLayoutParams.rightMargin != 0) {
        maxMargin = childLayoutParams.leftMargin + childLayoutParams.rightMargin;
      }
      // Width comes only from the third child's measured width plus that margin, e.g. 100 + 16 =
      // 116. With fewer than three children, or a zero-width third one, the width is 0.
      if (i == 2 && child.getMeasuredWidth() != 0) {
        maxWidth = child.getMeasuredWidth() + maxMargin;
      }
    }
    // Padding of 10 and 10 turns the 150 above into a height of 170. The array is ordered height
    // first, then width.
    childH += mPopLayout.getPaddingTop() + mPopLayout.getPaddingBottom();
    size[0] = childH;
    size[1] = maxWidth;
    return size;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int[] size = calculateSize();
    // Only mPopLayout is placed, at the top left with the computed size, and super is not called.
    mPopLayout.layout(0, 0, size[1], size[0]);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // super runs first so the children have measured sizes for calculateSize to read; without it
    // they would all be zero.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int[] size = calculateSize();
    setMeasuredDimension(size[1], size[0]);
  }

  public void setMoreInteractionInterface(MoreInteractionListener listener) {
    moreInteractionListener = listener;
  }

  @OnClick(R.id.smart_partition)
  public void smartPartitionOnClicked() {
    moreInteractionListener.smartPartition();
  }

  @OnClick(R.id.spot) public void spotOnClick() {
    moreInteractionListener.spot();
  }

  @OnClick(R.id.sweoregion_ban) public void sweepRegionBanOnClick(View v) {
    moreInteractionListener.moreSweepRegionBan(v);
  }

  @OnClick(R.id.sweep_region) public void sweepRegionOnClick(View v) {
    moreInteractionListener.moreSweepRegion(v);
  }

  @OnClick(R.id.track_sweep) public void trackSweepOnClicked() {
    moreInteractionListener.trackSweep();
  }

  @OnClick(R.id.virtualwall) public void virtualWallOnClick(View v) {
    moreInteractionListener.moreVacuumVirtual(v);
  }
}
