/*
 * Supplies pixel sizes for toolbars, cells, icons and spacing from one shared scale value. Width
 * and spacing getters multiply a base size by the scale and truncate the result. The icon, toolbar
 * and cell getters instead pick one of four fixed size sets by scale range. getDensityScaledA and
 * getMapScale overwrite scale as a side effect, so every later getter uses the real density.
 */
package com.dorrinia.android.robohome.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dorrinia.android.robohome.BaseApplication;

/**
 * Pixel sizes chosen by display density. scale starts at 2 and changes only when getDensityScaledA
 * or getMapScale reads the real display metrics, so sizes returned before either call assume
 * density 2.
 */
public class LayoutDimens {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile LayoutDimens instance = null;

    private float scale;

    private float heightBaseLarge = 50;
    private float spacingBase = 2;
    private float widthBase = 25;
    private float densityRatio = 1.1f;
    private float densityFactor = 1f;
    private float densityBase = 2.0f;

    private float toolbarHeightDefault = 44;
    private float cellHeightDefault = 44;
    private float iconHeightDefault = 30;
    private float iconWidthDefault = 30;

    private float toolbarHeightLarge = 50;
    private float cellHeightLarge = 50;
    private float iconHeightLarge = 32;
    private float iconWidthLarge = 32;

    private float toolbarHeightXL = 60;
    private float cellHeightXL = 60;
    private float iconHeightXL = 36;
    private float iconWidthXL = 36;

    private float toolbarHeightXXL = 79;
    private float cellHeightXXL = 79;
    private float iconHeightXXL = 54;
    private float iconWidthXXL = 54;

    public static LayoutDimens getInstance() {

        if (instance == null) {
            synchronized (LayoutDimens.class) {
                if (instance == null) {
                    instance = new LayoutDimens();
                }
            }
        }

        return instance;
    }

    // Default density 2.
    public LayoutDimens() {
        scale = 2;
    }

    public int getWidthScaled() {
        // Truncated toward zero, e.g. scale 2.75 gives 25 * 2.75 = 68.75, returned as 68.
        return (int)(widthBase * scale);
    }

    public int getSpacingLarge() {
        // Scaled from the large height base, e.g. scale 2.625 gives 131.25, returned as 131.
        return (int)(heightBaseLarge * scale);
    }

    public float getScale() {
        return scale;
    }

    /**
     * Exact densities 2 and 3 pick the default and XL sizes, densities from 2.5 up to below 3 pick
     * the large sizes. Anything above 3 picks XXL, e.g. 3.5 gives 54. Everything else, including
     * in-between values like 2.25, picks the default.
     */
    public int getIconWidth() {
        if (scale == 2) {
            return (int)(iconWidthDefault);
        } else if ((scale >= 2.5) && (scale < 3)) {
            return (int)(iconWidthLarge);
        } else if (scale == 3) {
            return (int)(iconWidthXL);
        } else if ((scale > 3) && (scale <= 4)) {
            return (int)(iconWidthXXL);
        } else {
            if (scale > 4) {
                return (int)(iconWidthXXL);
            } else if (scale < 2) {
                return (int)(iconWidthDefault);
            } else {
                return (int)(iconWidthDefault);
            }
        }
    }

    /**
     * Uses the same ranges as getIconWidth, e.g. scale 2.75 gives 32.
     */
    public int getIconHeight() {
        if (scale == 2) {
            return (int)(iconHeightDefault);
        } else if ((scale >= 2.5) && (scale < 3)) {
            return (int)(iconHeightLarge);
        } else if (scale == 3) {
            return (int)(iconHeightXL);
        } else if ((scale > 3) && (scale <= 4)) {
            return (int)(iconHeightXXL);
        } else {
            if (scale > 4) {
                return (int)(iconHeightXXL);
            } else if (scale < 2) {
                return (int)(iconHeightDefault);
            } else {
                return (int)(iconHeightDefault);
            }
        }
    }

    /**
     * Uses the same ranges as getIconWidth, e.g. scale 3 gives 60 and scale 3.5 gives 79.
     */
    public int getToolbarHeight() {
        if (scale == 2) {
            return (int)(toolbarHeightDefault);
        } else if ((scale >= 2.5) && (scale < 3)) {
            return (int)(toolbarHeightLarge);
        } else if (scale == 3) {
            return (int)(toolbarHeightXL);
        } else if ((scale > 3) && (scale <= 4)) {
            return (int)(toolbarHeightXXL);
        } else {
            if (scale > 4) {
                return (int)(toolbarHeightXXL);
            } else if (scale < 2) {
                return (int)(toolbarHeightDefault);
            } else {
                return (int)(toolbarHeightDefault);
            }
        }
    }

    /**
     * Uses the same ranges as getIconWidth, e.g. scale 2 gives 44 and scale 2.25 also gives 44.
     */
    public int getCellHeight() {
        if (scale == 2) {
            return (int)(cellHeightDefault);
        } else if ((scale >= 2.5) && (scale < 3)) {
            return (int)(cellHeightLarge);
        } else if (scale == 3) {
            return (int)(cellHeightXL);
        } else if ((scale > 3) && (scale <= 4)) {
            return (int)(cellHeightXXL);
        } else {
            if (scale > 4) {
                return (int)(cellHeightXXL);
            } else if (scale < 2) {
                return (int)(cellHeightDefault);
            } else {
                return (int)(cellHeightDefault);
            }
        }
    }

    /**
     * Truncated to a whole number before being returned as a float, e.g. scale 2.75 gives 5.5,
     * returned as 5.0.
     */
    public float getSpacing() {
        return (int)(spacingBase * scale);
    }

    /**
     * Reads the real display density into scale and returns it times densityBase, e.g. density 3
     * gives 6.0.
     */
    public float getDensityScaledA() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) BaseApplication.getAppContext()
                .getSystemService(Context.WINDOW_SERVICE);

        wm.getDefaultDisplay().getRealMetrics(displayMetrics);
        scale = displayMetrics.density;

        return scale * densityBase;
    }

    /**
     * Reads no metrics; it uses the last stored scale, so it returns 2.0 until one of the reading
     * methods has run.
     */
    public float getDensityScaledB() {
        return scale * densityFactor;
    }

    /**
     * Stores the real density as scale and returns it times 1.1, e.g. density 2.75 gives about
     * 3.025.
     */
    public float getMapScale() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) BaseApplication.getAppContext()
                .getSystemService(Context.WINDOW_SERVICE);

        wm.getDefaultDisplay().getRealMetrics(displayMetrics);
        scale = displayMetrics.density;

        return scale * densityRatio;
    }
}
