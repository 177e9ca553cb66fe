/*
 * Builds a QR code from the stored account's email and password as JSON text, draws an email line
 * onto it, shows it in the layout's image view, and lets the user save it to the media gallery or
 * share it through a chooser. Each resume starts the flow: the write-storage permission check
 * runs, and only its granted branch calls generateQRCode, while the other branches request the
 * permission or show a dialog that opens the app's settings page. The generated bitmap is kept in
 * mQRCodeBitmap, which the save and share buttons read; while it is null, the share button returns
 * at once. onViewCreated must run before generateQRCode, since it creates dbManager and picks
 * emailId.
 */
package com.syroza.internetofthings.views.qrcode;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import generator.QrCodeGenerator;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.database.DatabaseManager;
import com.syroza.internetofthings.utility.PermissionUtil;
import com.syroza.internetofthings.utility.ThemeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class GenerateQrCode extends Fragment {


    /**
     * Text drawn on the QR bitmap: the account email for roll id 1, the first guest's email for
     * roll id 2, and null for any other roll id.
     */
    private String emailId;
    /**
     * Last generated QR image, read by the display, share and save paths; null until
     * generateQRCode reaches its assignment.
     */
    private Bitmap mQRCodeBitmap;


    /**
     * Created in onViewCreated; supplies the email, password, roll id and guest data.
     */
    private DatabaseManager dbManager;


    /**
     * Scales the logo to 40 by 40 pixels and draws it over a same-size, same-config copy of the QR
     * image with its top-left corner at (180, 180); for a 400-pixel code it spans 180 to 220 on
     * each axis, which centres it.
     */
    private final Bitmap addLogoToQrcodeImage(Bitmap qrCodeImage, Bitmap logo) {
        logo = Bitmap.createScaledBitmap(logo, 40, 40, true);
        Bitmap finalBitmap = Bitmap.createBitmap(qrCodeImage.getWidth(), qrCodeImage.getHeight(), qrCodeImage.getConfig());
        Canvas canvas = new Canvas(finalBitmap);
        canvas.drawBitmap(qrCodeImage, new Matrix(), null);
        canvas.drawBitmap(logo, (float) 180, (float) 180, null);
        return finalBitmap;
    }

    /**
     * Routes on the permission state PermissionUtil reports: a first ask sends a runtime request
     * with code 2222, a prior denial or a disabled permission shows the settings dialog, and a
     * grant generates the QR code at once.
     */
    private void askRuntimeWriteExternalStoragePermission() {
        PermissionUtil permissionUtil = PermissionUtil.INSTANCE;
        Context context = this.getContext();
        permissionUtil.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionUtil.PermissionAskListener() {
            @Override
            public void onNeedPermission() {
                Log.d("perm==", "onNeedPermission");
                FragmentActivity activity = GenerateQrCode.this.getActivity();
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2222);
            }

            @Override
            public void onPermissionPreviouslyDenied() {
                Log.d("perm==", "onPermissionPreviouslyDenied");
                GenerateQrCode.this.showRuntimeWriteExternalStoragePermissionAlert();
            }

            @Override
            public void onPermissionDisabled() {
                Log.d("perm==", "onPermissionDisabled");
                GenerateQrCode.this.showRuntimeWriteExternalStoragePermissionAlert();
            }

            @Override
            public void onPermissionGranted() {
                Log.d("perm==", "onPermissionGranted");
                GenerateQrCode.this.generateQRCode();
            }
        }, "WRITE_EXTERNAL_STORAGE");
    }

    private void saveImageInGallery(Bitmap mQRCodeBitmap) {
        Context context = this.getContext();
        ContentResolver resolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        // Timestamp names keep successive saves from sharing a display name.
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH is set only on Android Q and newer, where that column exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Zemote");
        }

        // Inserting the row first yields the content URI whose output stream receives the JPEG
        // bytes.
        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        OutputStream fos = null;
        if (mQRCodeBitmap != null) {
            try {
                fos = resolver.openOutputStream(imageUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            try {
                // Quality 100 is the highest JPEG quality setting.
                mQRCodeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        context = this.getContext();
        Toast.makeText(context, "Saved in gallery", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a non-cancelable dialog, styled from the theme's alertDialogStyle attribute, whose
     * only button opens this app's system details screen so the user can grant storage access
     * there.
     */
    private void showRuntimeWriteExternalStoragePermissionAlert() {
        FragmentActivity dialogActivity = this.getActivity();
        FragmentActivity themeActivity = this.getActivity();
        int alertDialogStyle = ThemeUtils.Companion.getResourceId(R.attr.alertDialogStyle, themeActivity);

        new AlertDialog.Builder(dialogActivity, alertDialogStyle).setIcon(R.drawable.app_icon).setCancelable(false).setTitle(R.string.zemote).setMessage(R.string.allow_zemote_to_access_photos_media_files).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface d, int which) {
                Activity activity = getActivity();
                // A package: URI built from this app's package name selects which app's details
                // screen opens.
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri));
                d.dismiss();
            }
        })

                .show();
    }


    public final void generateQRCode() {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", dbManager.getEmail());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.put("password", dbManager.getPassword());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Encodes the JSON string as text at the requested size 400; the colours set next apply
        // when generateBitmap runs.
        QrCodeGenerator qrCodeGenerator = new QrCodeGenerator(jsonObject.toString(), null, "TEXT_TYPE", 400);
        qrCodeGenerator.setForegroundColor(getContext().getColor(R.color.black));
        qrCodeGenerator.setBackgroundColor(Color.WHITE);
        try {

            // The Canvas draws straight onto this bitmap, so it must be mutable; otherwise the
            // Canvas constructor throws and the catch leaves mQRCodeBitmap unchanged.
            Bitmap bitmap = qrCodeGenerator.generateBitmap();

            Canvas canvas = new Canvas(bitmap);

            String text = emailId;

            LinearLayout linearLayout = new LinearLayout(getActivity());

            TextView textView = new TextView(getActivity());

            // A 300-pixel-wide box with up to three centred lines; after the 50-pixel shift below
            // it spans x 50 to 350, centred on a 400-pixel bitmap.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT);

            textView.setLayoutParams(params);

            textView.setText(text);
            textView.setMaxLines(3);
            textView.setTextSize(8f);
            textView.setTextColor(Color.BLACK);
            textView.setTypeface(Typeface.DEFAULT);
            textView.setGravity(Gravity.CENTER);
            textView.setAlpha(1);

            linearLayout.addView(textView);

            // Draw the e-mail text on top of the QR code bitmap
            linearLayout.measure(canvas.getWidth(), canvas.getHeight());
            // Laying out the container over the whole canvas gives the text view its final
            // position before draw.
            linearLayout.layout(0, 0, canvas.getWidth(), canvas.getHeight());

            // Moves the origin right so the 300-pixel text box starts 50 pixels from the left
            // edge.
            canvas.translate(50, 0);

            linearLayout.draw(canvas);

            // Assigned only after the text is drawn, so save and share use the labelled image.
            mQRCodeBitmap = bitmap;
            ((ImageView) getView().findViewById(R.id.my_qrcode_image)).setImageBitmap(mQRCodeBitmap);
        } catch (Exception e) {
            // Any failure before the assignment leaves the previous bitmap in place.
            e.printStackTrace();

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.generate_qr_code_layout, container, false);
        // Consume clicks on the root view
        view.setOnClickListener(view1 -> {
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = this.getActivity();
        if (activity != null) {
            // Titles the host activity while this screen is shown; onStop puts back the settings
            // title.
            activity.setTitle(R.string.my_qr);
        }
        // Checking on every resume regenerates the code each time the screen returns with
        // permission granted, including on return from the settings screen.
        askRuntimeWriteExternalStoragePermission();
    }

    @Override
    public void onStop() {
        super.onStop();
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.setTitle(R.string.bottom_settings);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must exist before generateQRCode, which the permission check can call on the first
        // resume.
        dbManager = new DatabaseManager(getContext());

        // Roll id 1 uses the account's own email; roll id 2 uses guest data.
        if (dbManager.getRollId() == 1) {
            emailId = dbManager.getEmail();
        } else if (dbManager.getRollId() == 2) {
            // Takes the email of the first guest record.
            emailId = dbManager.getAllGuestData().get(0).getGuestEmailId();
        }
        ((Button) this.getView().findViewById(R.id.share_qr_code)).setOnClickListener(new View.OnClickListener() {

            public final void onClick(View it) {
                try {
                    if (mQRCodeBitmap == null) {
                        return;
                    }
                    // Writes the bitmap as a timestamp-named JPEG in the app's external Document
                    // folder, then shares it through a FileProvider URI.
                    String nameOfFile = System.currentTimeMillis() + ".jpg";


                    // App-specific external storage needs no storage permission from Android 4.4
                    // on.
                    File folder = GenerateQrCode.this.getContext().getExternalFilesDir("Document");

                    File images = new File(folder, nameOfFile);

                    if (!images.exists()) {
                        images.createNewFile();
                    }

                    FileOutputStream outputStream = null;
                    outputStream = new FileOutputStream(images);
                    try {
                        mQRCodeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    } finally {
                        outputStream.close();
                    }
                    // The chooser receives a content URI from the provider authority packageName +
                    // ".provider"; FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read that
                    // file.
                    getActivity().runOnUiThread(new Runnable() {
                        public final void run() {
                            Intent shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("image/*");
                            // Rebuilds the path from the captured file name; java.io.File drops
                            // the trailing slash added next, so both name the same file.
                            File dir = new File(getContext().getExternalFilesDir("Document"), nameOfFile);
                            File fileBitmap =
                                    new File(dir.getPath() + "/");
                            shareIntent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", fileBitmap));
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(shareIntent, "Share via"));
                        }
                    });

                } catch (Throwable e) {
                    // Checked exceptions such as IOException from creating or writing the file
                    // leave onClick unchecked through rethrow.
                    throw rethrow(e);
                }
            }
        });
        ((Button) this.getView().findViewById(R.id.save_qr_code)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // Saves whatever mQRCodeBitmap holds at click time.
                saveImageInGallery(mQRCodeBitmap);
            }
        });
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
