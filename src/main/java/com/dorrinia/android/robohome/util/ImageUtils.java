package com.dorrinia.android.robohome.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers: scaling, cropping and compressing pictures, and turning map cells into bitmaps.
 * <p>
 * Map cells are the bytes of MapDataCache.fetch, one per cell, row by row from the top. In every
 * map bitmap 0 is an unknown cell and stays transparent. The others:
 * <ul>
 * <li>explore map (createBinaryBitmap): a negative byte is free floor, a positive one an
 * obstacle (e.g. -128 floor, 127 wall);</li>
 * <li>sweep map (createFlagBitmap): any non-zero byte marks a swept cell;</li>
 * <li>heat map (createAlphaBitmap): the unsigned byte is the cell's opacity;</li>
 * <li>dyeing map (createPaletteBitmap): the unsigned byte is a room number, drawn in the room's
 * palette colour.</li>
 * </ul>
 */
public class ImageUtils {

    private static final int FLOOR_COLOR = Color.argb(255, 206, 224, 245);
    private static final int OBSTACLE_COLOR = Color.argb(255, 64, 84, 110);
    private static final int SWEPT_COLOR = Color.argb(128, 94, 153, 255);
    private static final int HEAT_RGB = Color.rgb(255, 81, 110);
    private static final int[] ROOM_COLORS = {
            Color.argb(255, 130, 177, 255),
            Color.argb(255, 255, 183, 77),
            Color.argb(255, 129, 199, 132),
            Color.argb(255, 240, 98, 146),
            Color.argb(255, 149, 117, 205),
            Color.argb(255, 77, 208, 225),
            Color.argb(255, 255, 138, 101),
            Color.argb(255, 174, 213, 129),
    };

    /**
     * Largest encoded size compressBitmap aims for.
     */
    private static final int COMPRESSED_MAX_BYTES = 100 * 1024;

    /**
     * The bitmap scaled to exactly width by height pixels; null for null.
     */
    public static Bitmap scaleBitmapToFill(Bitmap bitmap, double width, double height) {
        if (bitmap == null) {
            return null;
        }
        int w = Math.max(1, (int) Math.round(width));
        int h = Math.max(1, (int) Math.round(height));
        if (bitmap.getWidth() == w && bitmap.getHeight() == h) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * The largest centred square of the bitmap, scaled to size by size pixels.
     */
    public static Bitmap cropCenterSquare(Bitmap bitmap, int size) {
        int edge = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - edge) / 2;
        int top = (bitmap.getHeight() - edge) / 2;
        Bitmap square = Bitmap.createBitmap(bitmap, left, top, edge, edge);
        return scaleBitmapToFill(square, size, size);
    }

    /**
     * The bitmap as JPEG bytes at full quality.
     */
    public static byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * The bitmap re-encoded as JPEG, lowering the quality in steps of 10 (not below 10) until it
     * takes at most 100 KB, and decoded again. A bitmap that already fits at quality 100 comes
     * back unchanged.
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        if (out.size() <= COMPRESSED_MAX_BYTES) {
            return bitmap;
        }
        while (out.size() > COMPRESSED_MAX_BYTES && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        Bitmap compressed = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return compressed != null ? compressed : bitmap;
    }

    /**
     * Explore map: floor and obstacles in two colours.
     */
    public static Bitmap createBinaryBitmap(byte[] data, Point size) {
        int[] colors = new int[cellCount(size)];
        for (int i = 0; i < colors.length && i < data.length; i++) {
            byte cell = data[i];
            if (cell < 0) {
                colors[i] = FLOOR_COLOR;
            } else if (cell > 0) {
                colors[i] = OBSTACLE_COLOR;
            }
        }
        return toBitmap(colors, size);
    }

    /**
     * Sweep map: swept cells half transparent, in the colour of the region outlines.
     */
    public static Bitmap createFlagBitmap(byte[] data, Point size) {
        int[] colors = new int[cellCount(size)];
        for (int i = 0; i < colors.length && i < data.length; i++) {
            if (data[i] != 0) {
                colors[i] = SWEPT_COLOR;
            }
        }
        return toBitmap(colors, size);
    }

    /**
     * Heat map: one colour whose opacity is the cell value (0 to 255).
     */
    public static Bitmap createAlphaBitmap(byte[] data, Point size) {
        int[] colors = new int[cellCount(size)];
        for (int i = 0; i < colors.length && i < data.length; i++) {
            int alpha = data[i] & 0xFF;
            colors[i] = (alpha << 24) | (HEAT_RGB & 0x00FFFFFF);
        }
        return toBitmap(colors, size);
    }

    /**
     * Dyeing map: room n (1 to 255) in palette colour (n - 1) modulo the palette size.
     */
    public static Bitmap createPaletteBitmap(byte[] data, Point size) {
        int[] colors = new int[cellCount(size)];
        for (int i = 0; i < colors.length && i < data.length; i++) {
            int room = data[i] & 0xFF;
            if (room != 0) {
                colors[i] = ROOM_COLORS[(room - 1) % ROOM_COLORS.length];
            }
        }
        return toBitmap(colors, size);
    }

    private static int cellCount(Point size) {
        return Math.max(1, size.x) * Math.max(1, size.y);
    }

    /**
     * An empty size still gives a 1x1 transparent bitmap, since Bitmap rejects 0.
     */
    private static Bitmap toBitmap(int[] colors, Point size) {
        int width = Math.max(1, size.x);
        int height = Math.max(1, size.y);
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }
}
