/*
 * Stand-in for the photo filter library's PhotoFilter (sixteen numbered filters that each take a
 * Context and a Bitmap), which no registry here serves. Each filter here is one colour matrix.
 */
package com.uvstudio.him.photofilterlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class PhotoFilter {
    private static Bitmap apply(Bitmap src, ColorMatrix matrix) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(src, 0f, 0f, paint);
        return out;
    }

    private static Bitmap saturation(Bitmap src, float s) {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(s);
        return apply(src, m);
    }

    private static Bitmap scale(Bitmap src, float r, float g, float b) {
        ColorMatrix m = new ColorMatrix();
        m.setScale(r, g, b, 1f);
        return apply(src, m);
    }

    public Bitmap one(Context context, Bitmap bitmap) { return saturation(bitmap, 0f); }
    public Bitmap two(Context context, Bitmap bitmap) { return saturation(bitmap, 0.3f); }
    public Bitmap three(Context context, Bitmap bitmap) { return saturation(bitmap, 0.6f); }
    public Bitmap four(Context context, Bitmap bitmap) { return saturation(bitmap, 1.6f); }
    public Bitmap five(Context context, Bitmap bitmap) { return saturation(bitmap, 2.2f); }
    public Bitmap six(Context context, Bitmap bitmap) { return scale(bitmap, 1.2f, 1f, 0.8f); }
    public Bitmap seven(Context context, Bitmap bitmap) { return scale(bitmap, 0.8f, 1f, 1.2f); }
    public Bitmap eight(Context context, Bitmap bitmap) {
        return apply(bitmap, new ColorMatrix(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0}));
    }
    public Bitmap nine(Context context, Bitmap bitmap) { return scale(bitmap, 1f, 0.8f, 0.8f); }
    public Bitmap ten(Context context, Bitmap bitmap) { return scale(bitmap, 1.1f, 1.1f, 1.1f); }
    public Bitmap eleven(Context context, Bitmap bitmap) { return scale(bitmap, 1.3f, 1.3f, 1.3f); }
    public Bitmap twelve(Context context, Bitmap bitmap) { return scale(bitmap, 1.1f, 1f, 0.7f); }
    public Bitmap thirteen(Context context, Bitmap bitmap) { return saturation(bitmap, 1.3f); }
    public Bitmap fourteen(Context context, Bitmap bitmap) { return scale(bitmap, 0.9f, 0.9f, 0.9f); }
    public Bitmap fifteen(Context context, Bitmap bitmap) { return scale(bitmap, 1f, 1.1f, 1f); }
    public Bitmap sixteen(Context context, Bitmap bitmap) { return saturation(bitmap, 0.1f); }
}
