/*
 * Lets the user take a photo or pick an image, then crop it at a fixed aspect ratio. onCreate
 * fires the request at once. onActivityResult loads the returned image into the crop view, first
 * downscaling camera photos to about 1,200,000 pixels. Done leaves the cropped bitmap in
 * BitmapHolder and returns RESULT_OK, while exit or a cancelled request finishes without it.
 */
package com.syroza.internetofthings.views.imageoperations;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.utility.BitmapHolder;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public final class CropImageActivity extends AppCompatActivity {
    /**
     * The camera writes its photo to this Uri. It is kept in a field because onActivityResult
     * reads the photo from here, not from the returned Intent.
     */
    private Uri uri;
    private boolean fetchFromCamera = true;

    private final void fireImageRequest() {
        Intent intent;
        int requestCode;
        if (this.fetchFromCamera) {
            intent = new Intent("android.media.action.IMAGE_CAPTURE");
            this.uri = this.getPhotoFileUri();
            intent.putExtra("output", this.uri);
            // Request codes 2000 and 3000 are the values onActivityResult switches on.
            requestCode = 2000;
        } else {
            intent = new Intent();
            intent.setType("image/*");
            intent.setAction("android.intent.action.GET_CONTENT");
            requestCode = 3000;
        }

        this.startActivityForResult(intent, requestCode);
    }

    private final Bitmap getBitmap(Uri uri) throws IOException {
        try {
            InputStream input = this.getContentResolver().openInputStream(uri);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The first decode reads only the image size, without allocating pixels.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, opt);
            Objects.requireNonNull(input);

            input.close();
            // Smallest scale at which the image has at most 1200000 pixels.
            int scale = 1;
            double res;
            while (true) {
                // For a 4000x3000 image (12,000,000 pixels), scale 3 still gives 1,333,333 while
                // scale 4 gives 750,000, so the loop stops at 4.
                res = opt.outWidth * opt.outHeight * (1.0D / Math.pow(scale, 2.0D));
                if (!(res > (double)1200000)) {
                    break;
                }
                scale++;
            }

            Log.d("CropActivity", "scale = " + scale + ", orig-width: " + opt.outWidth + ", orig -height: " + opt.outHeight);
            InputStream bitmapStream = this.getContentResolver().openInputStream(uri);
            Bitmap bitmap;
            if (scale > 1) {
                BitmapFactory.Options selectedOptions = new BitmapFactory.Options();
                // scale - 1 failed the budget, so this sample stays above it, and BitmapFactory
                // rounds the value down to a power of two. For scale 4 the value is 3, decoded as
                // 2, giving 2000x1500; for scale 2 the image decodes at full size.
                selectedOptions.inSampleSize = scale - 1;
                Bitmap sampled = BitmapFactory.decodeStream(bitmapStream, null, selectedOptions);
                bitmapStream.close();
                Objects.requireNonNull(sampled);

                int h = sampled.getHeight();
                int w = sampled.getWidth();
                Log.d("CropActivity", "1th scale operation dimenions - width: " + w + ", height : " + h);
                double aspDim = (double)w / (double)h;
                // rootRes is the height at which width times height equals 1,200,000 for the
                // sampled aspect ratio, and res is the matching width. For 2000x1500 this gives
                // sqrt(900000), about 948, by about 1264.
                double rootRes = Math.sqrt((double)1200000 / aspDim);
                res = rootRes / (double)h * (double)w;
                bitmap = Bitmap.createScaledBitmap(sampled, (int)res, (int)rootRes, true);
                sampled.recycle();
                System.gc();
            } else {
                bitmap = BitmapFactory.decodeStream(bitmapStream);
            }

            Objects.requireNonNull(bitmapStream);

            bitmapStream.close();
            Log.d("CropActivity", "bitmap size - width: " + bitmap.getWidth() + ", height: " + bitmap.getHeight());
            return bitmap;
        } catch (Exception e) {
            // On any failure this falls back to a full-size MediaStore decode, and an IOException
            // from that decode propagates to the caller.
            Log.e("CropActivity", e.getMessage(), e);
            ContentResolver resolver = this.getContentResolver();
            return MediaStore.Images.Media.getBitmap(resolver, uri);
        }
    }

    private final Uri getPhotoFileUri() {
        File mediaStorageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File mediaFile = new File(mediaStorageDir, "file" + System.currentTimeMillis() + ".jpg");

        try {
            // mkdirs also returns false when the directory already exists, so this log does not by
            // itself mean the directory is missing.
            if (mediaStorageDir == null || !mediaStorageDir.mkdirs()) {
                Log.d("CropImageActivity", "No Image Directory " + (mediaStorageDir != null ? mediaStorageDir.getAbsolutePath() : null));
            }

            // Below API 24 a plain file Uri goes to the camera. From API 24 on, a FileProvider
            // content Uri is used instead, with the package name plus ".provider" as its
            // authority.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return Uri.fromFile(mediaFile);
            }

            File fileN = new File(mediaFile.getPath());
            String packageName = this.getPackageName();
            return FileProvider.getUriForFile(this, packageName + ".provider", fileN);
        } catch (Exception e) {
            Log.d("CropImageActivity", "Exception " + e.getLocalizedMessage());
            return Uri.fromFile(mediaFile);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Any result other than RESULT_OK, such as backing out of the camera or picker, closes
            // this activity.
            if (resultCode == RESULT_OK) {
                Bitmap bitmap;
                switch (requestCode) {
                case 2000:
                    Log.d("REQUESTFROMCAMERA", "Uri -> " + this.uri);
                    Objects.requireNonNull(this.uri);
                    bitmap = this.getBitmap(this.uri);
                    Log.d("REQUESTFROMCAMERA", "Bitmap -> " + bitmap);
                    ((CropImageView)this.findViewById(R.id.cropView)).setImageBitmap(bitmap);
                    break;
                case 3000:
                    // Gallery picks are loaded at full size, without the downscaling applied to
                    // camera photos.
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data != null ? data.getData() : null);
                    Objects.requireNonNull(bitmap);
                    ((CropImageView)this.findViewById(R.id.cropView)).setImageBitmap(bitmap);
                }
            } else {
                this.finish();
            }

            super.onActivityResult(requestCode, resultCode, data);
        } catch (Throwable thrown) {
            // getBitmap throws IOException, which this override cannot declare, so the throwable
            // is rethrown unchanged and unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("uri", this.uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_crop_image);
        ((CropImageView)this.findViewById(R.id.cropView)).setAspectRatio(123, 111);
        ((CropImageView)this.findViewById(R.id.cropView)).setFixedAspectRatio(true);
        ((CropImageView)this.findViewById(R.id.cropView)).setGuidelines(CropImageView.Guidelines.OFF);
        // The source defaults to the camera when the caller sends no extra.
        this.fetchFromCamera = this.getIntent().getBooleanExtra("fetchFromCamera", true);
        if (savedInstanceState == null) {
            this.fireImageRequest();
        } else {
            this.uri = savedInstanceState.getParcelable("uri");
        }
        ((ImageView)this.findViewById(R.id.exit)).setOnClickListener((new android.view.View.OnClickListener() {
            public final void onClick(View it) {
                CropImageActivity.this.finish();
            }
        }));
        ((ImageView)this.findViewById(R.id.cancel)).setOnClickListener((new android.view.View.OnClickListener() {
            public final void onClick(View it) {
                // Fires a fresh request from the same source, and for the camera a new file Uri
                // replaces the old one.
                CropImageActivity.this.fireImageRequest();
            }
        }));
        ((ImageView)this.findViewById(R.id.done)).setOnClickListener((new android.view.View.OnClickListener() {
            public final void onClick(View it) {
                // The cropped bitmap goes back through the BitmapHolder singleton, because
                // setResult sends no Intent.
                BitmapHolder.Companion.getInstance().setBitmap(((CropImageView)CropImageActivity.this.findViewById(R.id.cropView)).getCroppedImage());
                CropImageActivity.this.setResult(RESULT_OK);
                CropImageActivity.this.finish();
            }
        }));
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no check runs and the original throwable
        // propagates. The RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
