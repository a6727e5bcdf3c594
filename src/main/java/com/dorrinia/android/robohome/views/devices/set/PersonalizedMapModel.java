package com.dorrinia.android.robohome.views.devices.set;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

import timber.log.Timber;

/**
 * Backs PersonalizedMapActivity: the sample map its icon preview is drawn on, and the photo steps
 * (turning a camera photo upright, keeping a copy in the gallery).
 */
public class PersonalizedMapModel extends AndroidViewModel {

    /*
     * The sample map: the grid PersonalizedMapActivity.initMap places, 225 x 304 cells of 0.05 m
     * from (-5.7, -8.15), holding a flat of four rooms with the dock and the robot in the left one.
     * Cells as robots send them: 0 unknown, -127 floor, 127 wall or furniture, row by row from the
     * origin.
     */
    private static final int MAP_WIDTH = 225;
    private static final int MAP_HEIGHT = 304;
    private static final float ORIGIN_X = -5.7f;
    private static final float ORIGIN_Y = -8.15f;
    private static final float RESOLUTION = 0.05f;
    private static final byte UNKNOWN = 0;
    private static final byte FLOOR = -127;
    private static final byte OBSTACLE = 127;
    /** RLE flag bytes; neither is a cell value, so no cell needs escaping. */
    private static final byte RLE_START = (byte) 0xFE;
    private static final byte RLE_END = (byte) 0xFF;

    private static String encodedMap;

    private WeakReference<Context> contextRef = new WeakReference<>(null);

    public PersonalizedMapModel(Application application) {
        super(application);
    }

    /** The screen, used for the gallery; without one the application is used. */
    public void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    private Context context() {
        Context context = contextRef.get();
        return context != null ? context : getApplication();
    }

    /**
     * The sample map's cells, run-length coded as RLEUtil.decode reads them and then Base64 text.
     */
    public String getEncodedMap() {
        synchronized (PersonalizedMapModel.class) {
            if (encodedMap == null) {
                encodedMap = Base64.encodeToString(runLengthEncode(sampleCells()), Base64.NO_WRAP);
            }
            return encodedMap;
        }
    }

    /**
     * The bitmap turned clockwise by degrees, as a new bitmap; null stays null.
     */
    public Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Adds the bitmap to the phone's pictures and tells the media scanner. Null is ignored, and a
     * failure is only logged.
     */
    public void saveBitmapToGallery(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        Context context = context();
        try {
            String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
            if (uri != null) {
                Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scan.setData(Uri.parse(uri));
                context.sendBroadcast(scan);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private static byte[] sampleCells() {
        byte[] cells = new byte[MAP_WIDTH * MAP_HEIGHT];
        // The flat's floor and its outer walls; outside them nothing is known.
        fill(cells, -5.2f, -7.6f, 5.0f, 6.5f, FLOOR);
        fill(cells, -5.2f, -7.6f, 5.0f, -7.5f, OBSTACLE);
        fill(cells, -5.2f, 6.4f, 5.0f, 6.5f, OBSTACLE);
        fill(cells, -5.2f, -7.6f, -5.1f, 6.5f, OBSTACLE);
        fill(cells, 4.9f, -7.6f, 5.0f, 6.5f, OBSTACLE);
        // The wall between the left rooms and the right ones, with two doorways.
        fill(cells, -1.05f, -7.6f, -0.95f, -0.5f, OBSTACLE);
        fill(cells, -1.05f, 0.5f, -0.95f, 3.5f, OBSTACLE);
        fill(cells, -1.05f, 4.5f, -0.95f, 6.5f, OBSTACLE);
        // The left side split into a living room and a bedroom below it.
        fill(cells, -5.2f, -4.05f, -3.5f, -3.95f, OBSTACLE);
        fill(cells, -2.5f, -4.05f, -1.0f, -3.95f, OBSTACLE);
        // The right side split into a kitchen and a study.
        fill(cells, -1.0f, -2.55f, 1.5f, -2.45f, OBSTACLE);
        fill(cells, 2.5f, -2.55f, 5.0f, -2.45f, OBSTACLE);
        // A sofa, a bed, a table and a cabinet.
        fill(cells, -5.1f, 3.0f, -4.3f, 5.2f, OBSTACLE);
        fill(cells, -4.6f, -7.5f, -2.6f, -5.6f, OBSTACLE);
        fill(cells, 1.2f, 1.5f, 2.6f, 2.5f, OBSTACLE);
        fill(cells, 3.8f, -7.5f, 4.9f, -6.4f, OBSTACLE);
        return cells;
    }

    /** Sets the cells of the rectangle from (x0, y0) up to (x1, y1), in metres. */
    private static void fill(byte[] cells, float x0, float y0, float x1, float y1, byte value) {
        int cx0 = Math.max(0, cell(x0, ORIGIN_X));
        int cx1 = Math.min(MAP_WIDTH, cell(x1, ORIGIN_X));
        int cy0 = Math.max(0, cell(y0, ORIGIN_Y));
        int cy1 = Math.min(MAP_HEIGHT, cell(y1, ORIGIN_Y));
        for (int cy = cy0; cy < cy1; cy++) {
            for (int cx = cx0; cx < cx1; cx++) {
                cells[cy * MAP_WIDTH + cx] = value;
            }
        }
    }

    private static int cell(float metres, float origin) {
        return Math.round((metres - origin) / RESOLUTION);
    }

    /**
     * "RLE", the start and end flags, the big-endian decoded size, then each run as start flag,
     * count (1..255) and value.
     */
    private static byte[] runLengthEncode(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('R');
        out.write('L');
        out.write('E');
        out.write(RLE_START);
        out.write(RLE_END);
        out.write(data.length >>> 24);
        out.write(data.length >>> 16);
        out.write(data.length >>> 8);
        out.write(data.length);
        int i = 0;
        while (i < data.length) {
            byte value = data[i];
            int run = 1;
            while (i + run < data.length && data[i + run] == value && run < 255) {
                run++;
            }
            out.write(RLE_START);
            out.write(run);
            out.write(value);
            i += run;
        }
        return out.toByteArray();
    }
}
