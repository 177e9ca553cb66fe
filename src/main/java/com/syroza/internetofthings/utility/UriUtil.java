package com.syroza.internetofthings.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

public final class UriUtil {

    public static final Companion Companion = new Companion();
    public static final String URI = "URI";

    public static final class Companion {

        private Companion() {
        }

        public final Uri getPhotoFileUri(Context context) {
            File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // Names come from the current time in milliseconds, so two calls in the same
            // millisecond get the same file.
            File file = new File(externalFilesDir, "file" + System.currentTimeMillis() + ".jpg");
            Uri uri;
            try {
                // mkdirs also returns false when the directory already exists, so this log line
                // appears whenever the directory is already there and does not mean an error.
                if (!externalFilesDir.mkdirs()) {
                    Log.d("CropImageActivity", "No Image Directory " + externalFilesDir.getAbsolutePath());
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    return Uri.fromFile(file);
                }
                File photoFile = new File(file.getPath());
                // The authority must match a FileProvider declared for this package with the
                // ".provider" suffix, or getUriForFile throws and the catch returns a file Uri.
                return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", photoFile);
            } catch (Exception e) {
                Log.d("CropImageActivity", "Exception " + e.getLocalizedMessage());
                uri = Uri.fromFile(file);
            }
            return uri;
        }

        /**
         * The bitmap is written as JPEG to the new file name; MediaStore gets the path of that file.
         */
        public final Uri getPhotoFileUri(Context context, Bitmap bitmap) {
            File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File file = new File(externalFilesDir, "file" + System.currentTimeMillis() + ".jpg");
            try {
                if (!externalFilesDir.mkdirs()) {
                    Log.d("CropImageActivity", "No Image Directory " + externalFilesDir.getAbsolutePath());
                }
                // try-with-resources closes the stream before MediaStore reads the file, so the
                // gallery copy gets the complete JPEG.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                // The Uri returned below points at the app's own file, not the gallery entry;
                // insertImage's result is discarded.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getPath(), "Image", "Uri");
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(file) : FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(file.getPath()));
            } catch (Exception e) {
                Log.d("CropImageActivity", "Exception " + e.getLocalizedMessage());
                return Uri.fromFile(file);
            }
        }

    }

}
