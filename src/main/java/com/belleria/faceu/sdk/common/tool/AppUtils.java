/*
 * Provides static helpers: finding the resumed activity by reading the platform's activity thread
 * through reflection, converting camera NV21 frames to bitmaps, encoding bitmaps as Base64 JPEG,
 * and recycling bitmaps that may be null or already recycled.
 */
package com.belleria.faceu.sdk.common.tool;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

public class AppUtils {

    /**
     * The resumed activity, read from the platform's activity thread; null when there is none.
     */
    public static Activity getCurrentActivity() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            // Returns the first record whose paused flag is false, in the map's iteration order; a
            // missing field or a failed access is caught below and yields null.
            for (Object record : ((Map<?, ?>) activitiesField.get(thread)).values()) {
                Class<?> recordClass = record.getClass();
                Field pausedField = recordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(record)) {
                    Field activityField = recordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(record);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A camera preview frame (NV21) as an ARGB bitmap.
     */
    public static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            // NV21 stores all width*height luma bytes first, then one row of interleaved V,U pairs
            // for every two pixel rows. For example, with width 4 and height 2, pixel (3,1) reads
            // luma at 7, and with uv 8 and column 2 it reads V at 10 and U at 11.
            int uv = width * height + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int lum = (nv21[y * width + x] & 0xff) - 16;
                int v = (nv21[uv + (x & ~1)] & 0xff) - 128;
                int u = (nv21[uv + (x & ~1) + 1] & 0xff) - 128;
                // The coefficients are fixed point with 10 fractional bits, which is why clamp
                // shifts right by 10; luma that falls below zero after the offset is treated as
                // black.
                int c = 1192 * Math.max(lum, 0);
                int r = clamp(c + 1634 * v);
                int g = clamp(c - 833 * v - 400 * u);
                int b = clamp(c + 2066 * u);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        // 262143 is 255 * 1024 + 1023, so after the shift every channel lands in 0 to 255.
        return Math.min(Math.max(value, 0), 262143) >> 10;
    }

    /** JPEG as Base64 without line breaks; null for no image. */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
