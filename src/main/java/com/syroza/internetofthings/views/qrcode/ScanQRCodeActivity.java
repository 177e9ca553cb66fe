/*
 * Reads login credentials from a QR code, either live from the camera through CodeScanner or from
 * an image the user picks, which the Play services barcode detector decodes. Both paths end in
 * calculateBarcode, which parses the text as JSON and, when it has email and password keys,
 * returns them to the caller as result extras and finishes. The camera preview starts only when
 * the permission check grants access on each resume, and its resources are released on pause. The
 * detector is built in onCreate and released in onDestroy.
 */
package com.syroza.internetofthings.views.qrcode;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.vision.barcode.BarcodeDetector;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.syroza.internetofthings.R;
import com.syroza.internetofthings.utility.PermissionUtil;
import com.syroza.internetofthings.utility.ThemeUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import androidx.core.app.ActivityCompat;

import com.syroza.internetofthings.views.BaseActivity;

public final class ScanQRCodeActivity extends BaseActivity {

    /**
     * Live camera scanner bound to the scanner view in onCreate.
     */
    private CodeScanner codeScanner;

    /**
     * Decodes picked gallery images; limited to Data Matrix and QR formats.
     */
    private BarcodeDetector detector;

    /**
     * A grant starts the preview, a first ask requests the camera with code 3333, and a prior
     * denial or a disabled permission shows the settings dialog.
     */
    private final void askRuntimeCameraPermission() {
        PermissionUtil permissionUtil = PermissionUtil.INSTANCE;

        permissionUtil.checkPermission(this, Manifest.permission.CAMERA, new PermissionUtil.PermissionAskListener() {
            public void onPermissionGranted() {
                Log.d("perm==", "onPermissionGranted");
                codeScanner.startPreview();
            }

            public void onNeedPermission() {
                Log.d("perm==", "onNeedPermission");
                ActivityCompat.requestPermissions(ScanQRCodeActivity.this, new String[]{Manifest.permission.CAMERA}, 3333);
            }

            public void onPermissionPreviouslyDenied() {
                Log.d("perm==", "onPermissionPreviouslyDenied");
                showRuntimeCameraPermissionAlert();
            }

            public void onPermissionDisabled() {
                Log.d("perm==", "onPermissionDisabled");
                showRuntimeCameraPermissionAlert();
            }
        }, "CAMERA");
    }

    /**
     * Needs a JSON object with both email and password keys; values go through toString, so a
     * numeric password 1234 arrives as "1234". Text that is not JSON throws and shows the same
     * toast as missing keys.
     */
    private final void calculateBarcode(String barcode) {
        try {
            JSONObject jsonObject = new JSONObject(barcode);
            if (!jsonObject.has("email") || !jsonObject.has("password")) {
                Toast.makeText(this, "Please scan Zemote generated QRCode", Toast.LENGTH_SHORT).show();
                return;
            }

            Object email = jsonObject.get("email");
            Log.d("json==", "email = " + email);
            Object password = jsonObject.get("password");
            this.setResult(RESULT_OK, (new Intent()).putExtra("email", email.toString()).putExtra("password", password.toString()));
            this.finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Please scan Zemote generated QRCode", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Two-pass decode: the first pass with inJustDecodeBounds reads only the dimensions, the
     * second decodes pixels with a sample size chosen from them; the stream is reopened because
     * the first one is consumed and closed.
     */
    private final Bitmap decodeBitmapUri(Context ctx, android.net.Uri uri) throws FileNotFoundException {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = ctx.getContentResolver().openInputStream(uri);
        try {
            android.graphics.BitmapFactory.decodeStream(in, null, options);
        } finally {
            closeQuietly(in);
        }
        int width = options.outWidth;
        int height = options.outHeight;

        // Downsample large images to roughly 600 px
        int scale = Math.min(width / 600, height / 600);

        // For 3000 by 2000 pixels, scale is min(5, 3) = 3, which BitmapFactory rounds down to the
        // power of two 2, giving 1500 by 1000; a scale of 0 or 1, as for any image under 1200
        // pixels on a side, decodes at full size.
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        in = ctx.getContentResolver().openInputStream(uri);
        try {
            return android.graphics.BitmapFactory.decodeStream(in, null, options);
        } finally {
            closeQuietly(in);
        }

    }

    /**
     * Used in finally blocks so a close error cannot replace the decode result or its exception.
     */
    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Decodes the picked image, runs the detector on it, and passes each detected code's display
     * value to calculateBarcode in turn.
     */
    private final void readImageToGetQRCode(Uri data) {

        try {

            Bitmap bitmap = this.decodeBitmapUri(this, data);

            // If the detector is not yet operational, the image is ignored with no message.
            if (!detector.isOperational()) {
                return;
            }

            if (bitmap != null) {
                Frame frame = (new Frame.Builder()).setBitmap(bitmap).build();


                SparseArray barcodes = detector.detect(frame);


                for (int index = 0; index < barcodes.size(); ++index) {
                    Barcode code = (Barcode) barcodes.valueAt(index);

                    String content = code.displayValue;
                    calculateBarcode(content);
                }


            }
        } catch (Exception e) {
            // Any failure opening or decoding the image shows a load error and leaves the scanner
            // open.
            Toast.makeText(getApplicationContext(), "Failed to load Image",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shows a non-cancelable dialog whose only button opens this app's system details screen so
     * the user can grant camera access there.
     */
    private final void showRuntimeCameraPermissionAlert() {
        new AlertDialog.Builder(this, ThemeUtils.Companion.getResourceId(R.attr.alertDialogStyle, this)).setIcon(R.drawable.app_icon).setTitle(R.string.zemote).setMessage(R.string.allow_zemote_to_take_pictures_and_record_video).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface d, int which) {
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri));
                d.dismiss();
            }
        }).setCancelable(false).show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, from any request, such as backing out of the gallery picker,
        // closes the scanner.
        if (resultCode == RESULT_OK) {
            // 3000 is the request code the gallery button uses.
            if (requestCode == 3000) {
                android.net.Uri selectedImage = data.getData();
                this.readImageToGetQRCode(selectedImage);
            }
        } else {
            this.finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.scan_qr_code_layout);
        this.codeScanner = new CodeScanner(this, (CodeScannerView) this.findViewById(R.id.scanner_view));
        // Built on the application context so it does not hold this activity.
        detector = new BarcodeDetector.Builder(getApplicationContext())
                .setBarcodeFormats(Barcode.DATA_MATRIX | Barcode.QR_CODE)
                .build();

        if (!detector.isOperational()) {
            Log.w("detector==", "Barcode detector is not operational yet");
        }

        CodeScanner scanner = this.codeScanner;
        final ScanQRCodeActivity activity = this;
        // Results and errors are posted to the UI thread before they show toasts or finish the
        // activity.
        scanner.setDecodeCallback(result -> {
            ScanQRCodeActivity.this.runOnUiThread(() -> activity.calculateBarcode(result.getText().toString()));
        });
        scanner = this.codeScanner;

        scanner.setErrorCallback(e -> {
            ScanQRCodeActivity.this.runOnUiThread(() ->
                    Toast.makeText(activity, "Camera initialization error: " + e.getMessage(), Toast.LENGTH_LONG).show());
        });
        ((CodeScannerView) this.findViewById(R.id.scanner_view)).setOnClickListener(new View.OnClickListener() {
            // Tapping the scanner view restarts the preview.
            public final void onClick(View it) {
                activity.codeScanner.startPreview();
            }
        });
        ((ImageView) this.findViewById(R.id.open_gallery)).setOnClickListener(
                view -> {
                    // GET_CONTENT opens a picker for any image type; the chosen URI comes back in
                    // onActivityResult with code 3000.
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction("android.intent.action.GET_CONTENT");
                    startActivityForResult(intent, 3000);
                }
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        // Frees the camera while paused; onResume restarts the preview through the permission
        // check.
        codeScanner.releaseResources();
    }

    @Override
    public void onResume() {
        super.onResume();
        askRuntimeCameraPermission();
    }

    @Override
    public void onDestroy() {
        if (detector != null) {
            detector.release();
        }
        super.onDestroy();
    }

}
