/*
 * Builds tutorial overlays that highlight one anchor view with a frame image drawn around it, an
 * arrow image and a caption. Placement uses pixel margins computed from the anchor's position and
 * size and from the screen size. The constructor captures all geometry once and creates the two
 * image views. Each show method then picks drawables, sizes and margins and assembles either the
 * shared RelativeLayout container (arrow and text stacked below the frame) or a new LinearLayout
 * (text, arrow and frame stacked upward from the bottom, or laid out left to right). It adds the
 * result to the supplied GuideContainer. The frame, arrow and container are single instances
 * shared by every show method, and an Android View can have only one parent, so one instance
 * serves one show call.
 */
package com.dorrinia.android.robohome.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrinia.android.robohome.BaseApplication;
import com.dorrinia.android.robohome.view.guide.GuideContainer;
import com.dorrinia.android.robohome.R;

/**
 * Each instance is bound to one anchor. The frame image carries id guide_img01 and the arrow
 * guide_img02, and the RelativeLayout-based methods stack later children with BELOW rules against
 * those ids.
 */
public class GuideOverlay {

    /**
     * Creates every generated view. The two horizontal text guides also cast it to Activity to
     * reach a layout inflater, so for those it must be an Activity.
     */
    private final Context context;

    /**
     * Read only in the constructor, for its current width and height.
     */
    private View anchorView;

    /**
     * Anchor x at index 0 and y at index 1; every margin below is computed from these. The array
     * is held by reference, so writes by the caller after construction change where a later show
     * call places things.
     */
    private int[] anchorPosition;

    /**
     * Captured once in the constructor. Both are 0 if the anchor has not been laid out yet, which
     * reduces the frame sizes below to their fixed offsets.
     */
    private int anchorWidth;
    private int anchorHeight;

    /**
     * Padding added to the anchor size to size the frame. Either value can be negative; see the
     * constructor.
     */
    private int extraWidth;
    private int extraHeight;

    /**
     * Used to turn an anchor's top or left position into a bottom or right margin for layouts
     * pinned to the parent's bottom or right edge.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Added to every bottom margin that is measured from screenHeight.
     */
    private int statusBarHeight;

    /**
     * Used only by the RelativeLayout-based methods. The LinearLayout-based methods build their
     * own parent instead.
     */
    private final RelativeLayout container;
    /**
     * Each image view is created once and reused by whichever show method runs. Adding one that
     * already has a parent makes Android throw IllegalStateException, so a second show call on the
     * same instance fails.
     */
    private final ImageView circleIcon;
    private final ImageView arrowIcon;
    /**
     * Starts out holding the frame's default size. The RelativeLayout methods that do not resize
     * it read it as such: showTopLeftGuide, showTopRightGuide, showTopCenterGuide,
     * showTopRightGuideSmall, and the width in both device item guides. Every show method replaces
     * this field before returning, so that default size exists only for the first call.
     */
    private RelativeLayout.LayoutParams layoutParams;

    /**
     * Must run after the anchor has been laid out, because its width and height are read here
     * once. focusSize sets the frame padding: both paddings start at focusSize minus half the
     * anchor width, and extraWidth gets 20 more.
     */
    public GuideOverlay(Context context, View anchorView, int[] anchorPosition, int focusSize) {
        this.context = context;
        this.anchorView = anchorView;
        this.anchorPosition = anchorPosition;
        screenWidth = DisplayUtils.getScreenSize().x;
        screenHeight = DisplayUtils.getScreenSize().y;
        this.statusBarHeight = DisplayUtils.getStatusBarHeight(BaseApplication.getAppContext());
        // A hidden status bar contributes nothing to the bottom margins.
        if (!DisplayUtils.isStatusBarShown()) statusBarHeight = 0;
        anchorHeight = this.anchorView.getHeight();
        anchorWidth = this.anchorView.getWidth();
        // Example: anchorWidth 100 and focusSize 80 give extraHeight -50 + 80 = 30 and extraWidth
        // 30 + 20 = 50. Both are derived from the anchor width, not its height. Unary minus
        // applies before the division, so an odd width of 101 contributes -50. With focusSize
        // below half the anchor width both values go negative and the frame shrinks below the
        // anchor.
        extraHeight = -anchorWidth / 2 + focusSize;
        extraWidth = -anchorWidth / 2 + focusSize + 20;
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        container = new RelativeLayout(this.context);

        circleIcon = new ImageView(this.context);
        // The ids let RelativeLayout rules put the arrow BELOW the frame and the text BELOW the
        // arrow. FIT_XY stretches each drawable to whatever box its params give.
        circleIcon.setId(R.id.guide_img01);
        circleIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // Default frame size is the anchor size plus padding. A 100 by 60 anchor with extraWidth
        // 50 and extraHeight 30 gives a frame 150 wide and 90 high.
        layoutParams.height = anchorHeight + extraHeight;
        layoutParams.width = anchorWidth + extraWidth;
        arrowIcon = new ImageView(this.context);
        arrowIcon.setId(R.id.guide_img02);
        arrowIcon.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    // 以指定View为圆心，创建往左上角方向延展的向导box
    public void showTopLeftRelativeGuide(GuideContainer guideBox, View guideText) {
        // The frame keeps the anchor's height but widens by extraWidth. Shifting it left by half
        // of extraWidth centres it horizontally. With anchor x 200, width 100 and extraWidth 50,
        // the frame spans 175 to 325 around an anchor spanning 200 to 300. Its top edge is the
        // anchor's y.
        layoutParams.height = anchorHeight;
        layoutParams.width = anchorWidth + extraWidth;
        circleIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.icon_guide_circle01));
        layoutParams.setMargins(anchorPosition[0] - extraWidth / 2,
                anchorPosition[1], 0, 0);
        // These are the constructor's params, mutated in place, so the frame keeps these values.
        // The field is then pointed at fresh params for the next child.
        container.addView(circleIcon, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        arrowIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.guide_arrow_top_left));
        // The arrow starts at the anchor's right edge, directly below the frame.
        layoutParams.setMargins(anchorPosition[0] + anchorWidth, 0, 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.guide_img01);
        container.addView(arrowIcon, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The text goes below the arrow, with the same left offset plus a CENTER_HORIZONTAL rule.
        layoutParams.setMargins(anchorPosition[0] + anchorWidth, 0, 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.guide_img02);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(guideText, layoutParams);

        // The container is as wide as guideBox, so the left margins above count from guideBox's
        // left edge.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        guideBox.addView(container, layoutParams);
    }

    // 以指定View为圆心，创建往下方向延展的向导箭头
    public void showBottomLeftGuide(GuideContainer guideBox, View guideText) {
        // These local params shadow the field; only the final assignment of the method writes the
        // field. The frame is added first, then the arrow and the text are each inserted at index
        // 0, so the column ends up ordered text, arrow, frame from top to bottom.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // The frame is 10 px taller and 20 px wider than the anchor. Shifted left by 10, it
        // overhangs the anchor by 10 px on each side.
        layoutParams.height = anchorHeight + 10;
        layoutParams.width = anchorWidth + 20;
        circleIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.icon_guide_circle02));
        // The bottom margin is the gap from the anchor's bottom edge down to screenHeight, minus
        // 10, plus the status bar. For screenHeight 1920, anchor y 1500, height 100 and status bar
        // 60: 1920 - 1500 - 100 - 10 + 60 = 370. The column is pinned to the bottom, so this
        // margin alone fixes the frame's height on screen.
        layoutParams.setMargins(anchorPosition[0] - 10, 0, 0, screenHeight - anchorPosition[1] - anchorHeight - 10 + statusBarHeight);
        linearLayout.addView(circleIcon, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.guide_arrow_bottom));
        // The arrow's left edge sits half an anchor width left of the anchor's x. The bottom
        // margin of 5 leaves a gap above the frame.
        layoutParams.setMargins(anchorPosition[0] - anchorWidth / 2, 0, 0, 5);
        // Index 0 places the arrow above the frame.
        linearLayout.addView(arrowIcon, 0, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Inserted at index 0 again, so the text goes above the arrow.
        linearLayout.addView(guideText, 0, layoutParams);

        // Also overwrites the field, so the constructor's frame size is gone after this call.
        RelativeLayout.LayoutParams relativeLayoutParams = this.layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Asks guideBox to pin the column to its bottom-left; the column's contents then rise from
        // there.
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        guideBox.addView(linearLayout, relativeLayoutParams);
    }

    // 以指定View为圆心，创建往左上角方向延展的向导矩形
    public void showTopLeftGuide(GuideContainer guideBox, View guideText) {
        // Keeps the constructor's frame size and centres the frame on the anchor in both axes.
        // Anchor at (200, 400) with extraWidth 50 and extraHeight 30 puts the frame's top-left
        // corner at (175, 385).
        circleIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.icon_guide_circle02));
        layoutParams.setMargins(anchorPosition[0] - extraWidth / 2,
                anchorPosition[1]  - extraHeight / 2, 0, 0);
        container.addView(circleIcon, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        arrowIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.guide_arrow_top_left));
        // The arrow starts at the anchor's horizontal centre, below the frame.
        layoutParams.setMargins(anchorPosition[0] + anchorWidth / 2, 0, 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.guide_img01);
        container.addView(arrowIcon, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // With zero margins the text is placed only by its BELOW and CENTER_HORIZONTAL rules.
        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.guide_img02);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(guideText, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // As in the other container methods, the field now holds these full-width params.
        guideBox.addView(container, layoutParams);
    }

    // 以指定View为圆心，创建往右上角方向延展的向导矩形
    public void showTopRightGuide(GuideContainer guideBox, View guideText) {
        // Same centred frame as showTopLeftGuide, additionally pinned with ALIGN_PARENT_TOP, so
        // the top margin counts from the container's top.
        circleIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.icon_guide_circle02));
        layoutParams.setMargins(anchorPosition[0] - extraWidth / 2,
                anchorPosition[1] - extraHeight / 2, 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(circleIcon, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        arrowIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.guide_arrow_top_right));
        // The arrow is aligned to the container's right edge and held two anchor widths in from
        // it. It does not follow the anchor's x.
        layoutParams.setMargins(0, 0, anchorWidth + anchorWidth, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.guide_img01);
        container.addView(arrowIcon, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The text sits below the arrow, centred, with a right margin of one anchor width.
        layoutParams.setMargins(0, 0, anchorWidth, 0);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.guide_img02);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(guideText, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        guideBox.addView(container, layoutParams);
    }

    // 以指定View为圆心，创建往右上角方向延展的向导矩形Large(左右不对称)
    public void showTopRightGuideWide(GuideContainer guideBox, View guideText) {
        // The frame is 10 px taller than the anchor and widened by extraWidth, centred
        // horizontally. Its top moves down by the full extraHeight rather than up by half: anchor
        // y 400 with extraHeight 30 gives a top of 430.
        layoutParams.height = anchorHeight + 10;
        layoutParams.width = anchorWidth + extraWidth;
        circleIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.icon_guide_circle02));
        layoutParams.setMargins(anchorPosition[0] - extraWidth / 2,
                anchorPosition[1] + extraHeight, 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(circleIcon, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        arrowIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.guide_arrow_top_right));
        // The right margin is the distance from the anchor's x to screenWidth. For screenWidth
        // 1080 and anchor x 800 it is 280, so in a screen-wide container the arrow ends at the
        // anchor's left edge. The 5 px top and bottom margins separate it from the frame and the
        // text.
        layoutParams.setMargins(0, 5, screenWidth - anchorPosition[0], 5);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.guide_img01);
        container.addView(arrowIcon, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, anchorWidth, 0);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.guide_img02);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(guideText, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        guideBox.addView(container, layoutParams);
    }

    // 以指定View为圆心，创建往左下角方向延展的向导箭头Tall(左右不对称)
    public void showBottomLeftGuideTall(GuideContainer guideBox, View guideText) {
        // Uses the same column scheme as showBottomLeftGuide: frame first, then the arrow and the
        // text inserted above it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // The frame is 30 px taller than the anchor and widened by extraWidth.
        layoutParams.height = anchorHeight + 30;
        layoutParams.width = anchorWidth + extraWidth;
        circleIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.icon_guide_circle03));
        // Centred horizontally by half of extraWidth. The bottom margin is the gap below the
        // anchor, minus 15, plus the status bar.
        layoutParams.setMargins(anchorPosition[0] - extraWidth / 2, 0, 0, screenHeight - anchorPosition[1] - anchorHeight - 15 + statusBarHeight);
        linearLayout.addView(circleIcon, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.guide_arrow_bottom_left));
        // The left margin is twice the anchor x plus extraWidth. Anchor x 100 with extraWidth 50
        // gives 250, so the arrow moves right twice as fast as the anchor.
        layoutParams.setMargins(anchorPosition[0]*2 + extraWidth, 0, 0, 0);
        linearLayout.addView(arrowIcon, 0, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(guideText, 0, layoutParams);

        RelativeLayout.LayoutParams relativeLayoutParams = this.layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Pinned bottom-left like the other vertical guides.
        guideBox.addView(linearLayout, relativeLayoutParams);
    }

    // 以指定View为圆心，创建往右下角方向延展的向导箭头
    public void showBottomRightGuide(GuideContainer guideBox, View guideText) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // Sized and placed like the frame in showBottomLeftGuideTall, with a different drawable.
        layoutParams.height = anchorHeight + 30;
        layoutParams.width = anchorWidth + extraWidth;
        circleIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.icon_guide_circle04));
        layoutParams.setMargins(anchorPosition[0] - extraWidth / 2, 0, 0, screenHeight - anchorPosition[1] - anchorHeight - 15 + statusBarHeight);
        linearLayout.addView(circleIcon, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.guide_arrow_bottom));
        // The left margin is anchor x, minus extraWidth, plus a quarter of the anchor width: 200 -
        // 50 + 25 = 175. The bottom margin is extraHeight, which is negative whenever focusSize is
        // below half the anchor width.
        layoutParams.setMargins(anchorPosition[0] - extraWidth + anchorWidth / 4, 0, 0, extraHeight);
        linearLayout.addView(arrowIcon, 0, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(guideText, 0, layoutParams);

        RelativeLayout.LayoutParams relativeLayoutParams = this.layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pinned bottom-right instead of bottom-left; the width is still MATCH_PARENT.
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        guideBox.addView(linearLayout, relativeLayoutParams);
    }

    // 以指定View为圆心，创建横向排列的Text向导
    public void showHorizontalTextGuide(GuideContainer guideBox, final View guideText) {
        // Builds a horizontal row. The frame is added first, the arrow is inserted before it, then
        // the inflated text panel is inserted before the arrow, so the row reads text, arrow,
        // frame from left to right.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The frame takes the full padded size.
        layoutParams.height = anchorHeight + extraHeight;
        layoutParams.width = anchorWidth + extraWidth;
        circleIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.icon_guide_circle04));
        // The top margin centres the frame vertically on the anchor. The right margin is
        // screenWidth minus anchor x minus half of extraWidth, e.g. 1080 - 800 - 25 = 255. Top
        // margin, height and bottom margin always sum to exactly screenHeight + extraHeight +
        // statusBarHeight, whatever the anchor's y.
        layoutParams.setMargins(0, anchorPosition[1] - extraHeight / 2, screenWidth - anchorPosition[0] - extraWidth / 2, screenHeight - anchorPosition[1] - anchorHeight + extraHeight / 2 + statusBarHeight);
        linearLayout.addView(circleIcon, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.guide_arrow_bottom_right));
        // Sharing the frame's top margin lines up the tops of the arrow and the frame. The bottom
        // margin is twice the anchor height.
        layoutParams.setMargins(0, anchorPosition[1] - extraHeight / 2, 0, anchorHeight*2);
        linearLayout.addView(arrowIcon, 0, layoutParams);

        //guide text
        RelativeLayout txtLayout = (RelativeLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.view_guide_txt, null, false);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // One params object, with 10 dp on the left and right, is shared by the skip and next
        // labels.
        layoutParams.setMargins(DisplayUtils.dpToPx(10), 0, DisplayUtils.dpToPx(10), 0);
        TextView txtNext, txtSkip, txtGuide;
        txtGuide = (TextView) txtLayout.findViewById(R.id.guide_txt);
        // Caps the caption's width at 10 ems.
        txtGuide.setMaxEms(10);
        // The text is copied from guideText's guide_txt, guide_skip and guide_next views. All
        // three must exist there, or findViewById returns null and the call fails. guideText
        // itself is never attached in this method; it only supplies text and click handling.
        txtGuide.setText(((TextView) guideText.findViewById(R.id.guide_txt)).getText());
        txtSkip = (TextView) txtLayout.findViewById(R.id.guide_skip);
        txtSkip.setLayoutParams(layoutParams);
        txtSkip.setText(((TextView)guideText.findViewById(R.id.guide_skip)).getText());
        // Clicks are forwarded through performClick on guideText's matching view, so whatever
        // listener the caller set there also runs for this copy.
        txtSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guideText.findViewById(R.id.guide_skip).performClick();
            }
        });
        txtNext = (TextView) txtLayout.findViewById(R.id.guide_next);
        txtNext.setLayoutParams(layoutParams);
        txtNext.setText(((TextView)guideText.findViewById(R.id.guide_next)).getText());
        // The next label forwards the same way, to guideText's guide_next view.
        txtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guideText.findViewById(R.id.guide_next).performClick();
            }
        });

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The panel is shifted right by extraWidth and placed two and a half anchor heights above
        // the anchor's y: y 1500 with height 100 gives 1500 - 300 + 50 = 1250.
        layoutParams.setMargins(extraWidth, anchorPosition[1] - anchorHeight*3 + anchorHeight/2, 0, 0);
        linearLayout.addView(txtLayout, 0, layoutParams);

        // Uses WRAP_CONTENT width, unlike the vertical guides, so the bottom-right rules move the
        // whole row against the right edge.
        RelativeLayout.LayoutParams relativeLayoutParams = this.layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        guideBox.addView(linearLayout, relativeLayoutParams);
    }

    // 以指定View为圆心，创建往下方向延展的向导箭头Large(左右对称)
    public void showBottomGuide(GuideContainer guideBox, View guideText) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // The frame is 10 px larger than the anchor in each axis. Shifted left by 5, it overhangs
        // by 5 px on each side. The bottom margin uses the same formula as showBottomLeftGuide.
        layoutParams.height = anchorHeight + 10;
        layoutParams.width = anchorWidth + 10;
        circleIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.icon_guide_circle05));
        layoutParams.setMargins(anchorPosition[0] - 5, 0, 0, screenHeight - anchorPosition[1] - anchorHeight - 10 + statusBarHeight);
        linearLayout.addView(circleIcon, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.guide_arrow_bottom));
        // The arrow starts 10 px right of the anchor's x.
        layoutParams.setMargins(anchorPosition[0] + 10, 0, 0, 5);
        linearLayout.addView(arrowIcon, 0, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(guideText, 0, layoutParams);

        RelativeLayout.LayoutParams relativeLayoutParams = this.layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Pinned bottom-left, full width.
        guideBox.addView(linearLayout, relativeLayoutParams);
    }

    // 以指定View为圆心，创建往下方向延展的向导箭头Large(左右对称)
    public void showBottomGuideCentered(GuideContainer guideBox, View guideText) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // Same frame as showBottomGuide; only the arrow's x differs.
        layoutParams.height = anchorHeight + 10;
        layoutParams.width = anchorWidth + 10;
        circleIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.icon_guide_circle05));
        layoutParams.setMargins(anchorPosition[0] - 5, 0, 0, screenHeight - anchorPosition[1] - anchorHeight - 10 + statusBarHeight);
        linearLayout.addView(circleIcon, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.guide_arrow_bottom));
        // The arrow's left edge sits half an anchor width left of the anchor's x, as in
        // showBottomLeftGuide.
        layoutParams.setMargins(anchorPosition[0] - anchorWidth / 2, 0, 0, 5);
        linearLayout.addView(arrowIcon, 0, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(guideText, 0, layoutParams);

        RelativeLayout.LayoutParams relativeLayoutParams = this.layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Pinned bottom-left, full width.
        guideBox.addView(linearLayout, relativeLayoutParams);
    }

    // 以指定View为圆心，创建往左下角方向延展的向导箭头
    public void showBottomLeftArrowGuide(GuideContainer guideBox, View guideText) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // Same frame as showBottomGuide.
        layoutParams.height = anchorHeight + 10;
        layoutParams.width = anchorWidth + 10;
        circleIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.icon_guide_circle05));
        layoutParams.setMargins(anchorPosition[0] - 5, 0, 0, screenHeight - anchorPosition[1] - anchorHeight - 10 + statusBarHeight);
        linearLayout.addView(circleIcon, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.guide_arrow_bottom_left));
        // The arrow starts about two thirds of the way across the anchor: anchor x 200 with width
        // 90 gives 200 + 90 - 30 = 260.
        layoutParams.setMargins(anchorPosition[0] + anchorWidth - anchorWidth / 3, 0, 0, 5);
        linearLayout.addView(arrowIcon, 0, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(guideText, 0, layoutParams);

        RelativeLayout.LayoutParams relativeLayoutParams = this.layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Pinned bottom-left, full width.
        guideBox.addView(linearLayout, relativeLayoutParams);
    }

    // 以指定View为圆心，创建横向排列的Text向导，按钮仅左侧留白
    public void showHorizontalTextGuideCompact(GuideContainer guideBox, final View guideText) {
        // Differs from showHorizontalTextGuide in three ways: the frame drawable, no right margin
        // on the frame, and margins on the left only for the two labels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        layoutParams.height = anchorHeight + extraHeight;
        layoutParams.width = anchorWidth + extraWidth;
        circleIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.icon_guide_circle05));
        // The frame is centred vertically on the anchor. As in showHorizontalTextGuide, top
        // margin, height and bottom margin sum to screenHeight + extraHeight + statusBarHeight.
        layoutParams.setMargins(0, anchorPosition[1] - extraHeight / 2, 0, screenHeight - anchorPosition[1] - anchorHeight + extraHeight / 2 + statusBarHeight);
        linearLayout.addView(circleIcon, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.guide_arrow_bottom_right));
        layoutParams.setMargins(0, anchorPosition[1] - extraHeight / 2, 0, anchorHeight*2);
        linearLayout.addView(arrowIcon, 0, layoutParams);

        //guide text
        RelativeLayout txtLayout = (RelativeLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.view_guide_txt, null, false);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A single 10 dp left margin, shared by both labels.
        layoutParams.setMargins(DisplayUtils.dpToPx(10), 0, 0, 0);
        TextView txtNext, txtSkip, txtGuide;
        txtGuide = (TextView) txtLayout.findViewById(R.id.guide_txt);
        txtGuide.setMaxEms(10);
        // guideText must contain guide_txt, guide_skip and guide_next; their text is copied here
        // and clicks are forwarded to them.
        txtGuide.setText(((TextView) guideText.findViewById(R.id.guide_txt)).getText());
        txtSkip = (TextView) txtLayout.findViewById(R.id.guide_skip);
        txtSkip.setLayoutParams(layoutParams);
        txtSkip.setText(((TextView)guideText.findViewById(R.id.guide_skip)).getText());
        txtSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guideText.findViewById(R.id.guide_skip).performClick();
            }
        });
        txtNext = (TextView) txtLayout.findViewById(R.id.guide_next);
        txtNext.setLayoutParams(layoutParams);
        txtNext.setText(((TextView)guideText.findViewById(R.id.guide_next)).getText());
        txtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guideText.findViewById(R.id.guide_next).performClick();
            }
        });

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Same panel offset as in showHorizontalTextGuide: extraWidth from the left, anchor y
        // minus two and a half anchor heights from the top.
        layoutParams.setMargins(extraWidth, anchorPosition[1] - anchorHeight*3 + anchorHeight/2, 0, 0);
        linearLayout.addView(txtLayout, 0, layoutParams);

        RelativeLayout.LayoutParams relativeLayoutParams = this.layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Pinned bottom-right; the row wraps its content.
        guideBox.addView(linearLayout, relativeLayoutParams);
    }

    // 以指定View为圆心，创建往下方向延展的向导箭头Large
    public void showBottomGuideLarge(GuideContainer guideBox, View guideText) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The frame is 20 px larger than the anchor in each axis. Shifted left by 10, it overhangs
        // by 10 px on each side.
        layoutParams.height = anchorHeight + 20;
        layoutParams.width = anchorWidth + 20;
        circleIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.icon_guide_circle06));
        layoutParams.setMargins(anchorPosition[0] - 10, 0, 0, screenHeight - anchorPosition[1] - anchorHeight - 10 + statusBarHeight);
        linearLayout.addView(circleIcon, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.guide_arrow_bottom));
        // The arrow's left edge is exactly at the anchor's x.
        layoutParams.setMargins(anchorPosition[0], 0, 0, 5);
        linearLayout.addView(arrowIcon, 0, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(guideText, 0, layoutParams);

        RelativeLayout.LayoutParams relativeLayoutParams = this.layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Pinned bottom-left, full width.
        guideBox.addView(linearLayout, relativeLayoutParams);
    }

    // 以指定View为圆心，创建往上方向延展的向导矩形
    public void showTopCenterGuide(GuideContainer guideBox, View guideText) {
        // Same frame as showTopLeftGuide, pinned to the container's top.
        circleIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.icon_guide_circle02));
        layoutParams.setMargins(anchorPosition[0] - extraWidth / 2,
                anchorPosition[1]  - extraHeight / 2, 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(circleIcon, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        arrowIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.guide_arrow_top_right));
        layoutParams.setMargins(0, 0, anchorWidth + anchorWidth, 0);
        // The arrow is centred horizontally in the container below the frame, regardless of the
        // anchor's x.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.guide_img01);
        container.addView(arrowIcon, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, anchorWidth, 0);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.guide_img02);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The text goes below the arrow, centred.
        container.addView(guideText, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        guideBox.addView(container, layoutParams);
    }

    // 以指定View为圆心，创建往右上角方向延展的向导矩形Small
    public void showTopRightGuideSmall(GuideContainer guideBox, View guideText) {
        // Same placement as showTopRightGuide, with a different drawable.
        circleIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.icon_guide_circle05));
        layoutParams.setMargins(anchorPosition[0] - extraWidth / 2,
                anchorPosition[1] - extraHeight / 2, 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(circleIcon, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        arrowIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.guide_arrow_top_right));
        // Same right-margin rule as showTopRightGuideWide: screenWidth minus the anchor's x.
        layoutParams.setMargins(0, 5, screenWidth - anchorPosition[0], 5);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.guide_img01);
        container.addView(arrowIcon, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, anchorWidth, 0);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.guide_img02);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(guideText, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The container spans guideBox's width.
        guideBox.addView(container, layoutParams);
    }

    // 以指定View为圆心，创建往下方向延展的向导箭头Large
    public void showBottomGuideMid(GuideContainer guideBox, View guideText) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Same frame as showBottomGuideLarge.
        layoutParams.height = anchorHeight + 20;
        layoutParams.width = anchorWidth + 20;
        circleIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.icon_guide_circle06));
        layoutParams.setMargins(anchorPosition[0] - 10, 0, 0, screenHeight - anchorPosition[1] - anchorHeight - 10 + statusBarHeight);
        linearLayout.addView(circleIcon, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.guide_arrow_bottom));
        // The arrow starts at the anchor's horizontal centre: x 200 with width 100 gives 250.
        layoutParams.setMargins(anchorPosition[0] + anchorWidth / 2, 0, 0, 5);
        linearLayout.addView(arrowIcon, 0, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(guideText, 0, layoutParams);

        RelativeLayout.LayoutParams relativeLayoutParams = this.layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Pinned bottom-left, full width.
        guideBox.addView(linearLayout, relativeLayoutParams);
    }

    // 以指定View为圆心，创建往下方向延展的向导箭头Wide(左右对称)
    public void showBottomLeftGuideWide(GuideContainer guideBox, View guideText) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // Same frame as showBottomLeftGuide.
        layoutParams.height = anchorHeight + 10;
        layoutParams.width = anchorWidth + 20;
        circleIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.icon_guide_circle02));
        layoutParams.setMargins(anchorPosition[0] - 10, 0, 0, screenHeight - anchorPosition[1] - anchorHeight - 10 + statusBarHeight);
        linearLayout.addView(circleIcon, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.guide_arrow_bottom));
        // The division runs first. anchorWidth 90 gives 90 / 4 = 22, then 22 * 3 = 66, so the
        // arrow starts 66 px right of the anchor x.
        layoutParams.setMargins(anchorPosition[0] + anchorWidth / 4 * 3, 0, 0, 5);
        linearLayout.addView(arrowIcon, 0, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(guideText, 0, layoutParams);

        RelativeLayout.LayoutParams relativeLayoutParams = this.layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Pinned bottom-left, full width.
        guideBox.addView(linearLayout, relativeLayoutParams);
    }

    // 设备列表项向导，圆圈按锚点位置偏移
    public void showDeviceItemGuide(GuideContainer guideBox, View guideText) {
        // Only the height changes here; the width stays at anchorWidth + extraWidth from the
        // constructor. Subtracting a floored quarter yields three quarters of the anchor height
        // rounded up, plus extraHeight: height 100 with extraHeight 30 gives 100 - 25 + 30 = 105.
        layoutParams.height = anchorHeight - anchorHeight / 4 + extraHeight;
        circleIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.guide_view_device_item_circle));
        // The left margin is anchor x plus twice extraWidth, the top is anchor y plus extraHeight,
        // and the right margin is three times extraWidth. Anchor (0, 300) with extraWidth 50 and
        // extraHeight 30 gives left 100, top 330, right 150. Negative padding moves the frame left
        // and up.
        layoutParams.setMargins(anchorPosition[0] + extraWidth*2,
                anchorPosition[1] + extraHeight, extraWidth * 3, 0);
        container.addView(circleIcon, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        arrowIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.guide_arrow_top_left));
        // The arrow sits at the anchor's horizontal centre, below the frame.
        layoutParams.setMargins(anchorPosition[0] + anchorWidth / 2, 0, 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.guide_img01);
        container.addView(arrowIcon, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The text is offset by the anchor x and also carries CENTER_HORIZONTAL.
        layoutParams.setMargins(anchorPosition[0], 0, 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.guide_img02);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(guideText, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        guideBox.addView(container, layoutParams);
    }

    // 设备列表项向导，圆圈从左边缘开始
    public void showDeviceItemGuideAlt(GuideContainer guideBox, View guideText) {
        // Uses the same height rule as showDeviceItemGuide. The frame starts at the container's
        // left edge and at the anchor's y, with no padding offset on either axis.
        layoutParams.height = anchorHeight - anchorHeight / 4 + extraHeight;
        circleIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.guide_view_device_item_circle));
        layoutParams.setMargins(0,
                anchorPosition[1], 0, 0);
        container.addView(circleIcon, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        arrowIcon.setImageDrawable(guideBox.getResources().getDrawable(R.mipmap.guide_arrow_top_left));
        // The arrow sits at the anchor's horizontal centre, below the frame.
        layoutParams.setMargins(anchorPosition[0] + anchorWidth / 2, 0, 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.guide_img01);
        container.addView(arrowIcon, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(anchorPosition[0], 0, 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.guide_img02);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(guideText, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The container spans guideBox's width, so the x margins count from guideBox's left edge.
        guideBox.addView(container, layoutParams);
    }
}
