/*
 * Stand-in for the image cropper library's CropImageView (com.theartofdev.edmodo:android-image-cropper),
 * which no registry here serves. It holds only what CropImageActivity calls: it shows the bitmap
 * and returns the largest centred crop of the set aspect ratio.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    public enum Guidelines { OFF, ON_TOUCH, ON }

    private Bitmap bitmap;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean fixedAspectRatio;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
    }

    public void setGuidelines(Guidelines guidelines) {
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null || !fixedAspectRatio) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cropW = w;
        int cropH = (int) ((long) w * aspectRatioY / aspectRatioX);
        if (cropH > h) {
            cropH = h;
            cropW = (int) ((long) h * aspectRatioX / aspectRatioY);
        }
        return Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, Math.max(cropW, 1), Math.max(cropH, 1));
    }
}
