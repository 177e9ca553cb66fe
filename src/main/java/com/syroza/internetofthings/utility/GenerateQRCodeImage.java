/*
 * Renders an email and password as a QR code bitmap with the email drawn on it as a caption.
 * generateQRCode puts both fields into a JSON object and renders it with QrCodeGenerator in black
 * on white. It then draws a TextView of the email onto a second render, and returns the plain
 * render if that drawing throws. The setters change what the next generateQRCode call encodes. The
 * context supplies the foreground colour and hosts the caption views.
 */
package com.syroza.internetofthings.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import generator.QrCodeGenerator;

import com.syroza.internetofthings.R;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

public final class GenerateQRCodeImage {
    @NotNull
    private String email;
    @NotNull
    private String password;
    @SuppressLint("StaticFieldLeak")
    @NotNull
    private Context mContext;

    public GenerateQRCodeImage(@NotNull Context mContext, @NotNull String email, @NotNull String password) {
        this.mContext = mContext;
        this.email = email;
        this.password = password;
    }

    @NotNull
    public final String getEmail() {
        return this.email;
    }

    public final void setEmail(@NotNull String email) {
        this.email = email;
    }

    @NotNull
    public final String getPassword() {
        return this.password;
    }

    public final void setPassword(@NotNull String password) {
        this.password = password;
    }

    @NotNull
    public final Context getMContext() {
        return this.mContext;
    }

    public final void setMContext(@NotNull Context mContext) {
        this.mContext = mContext;
    }

    @NotNull
    public final Bitmap generateQRCode() {
        JSONObject json = new JSONObject();
        // With literal keys and string values put is not expected to fail here; if it did, that
        // field would simply be left out of the JSON.
        try {
            json.put("email", this.email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        QrCodeGenerator generator = new QrCodeGenerator(json.toString(), null, "TEXT_TYPE", 400);
        generator.setForegroundColor(mContext.getColor(R.color.black));
        generator.setBackgroundColor(Color.WHITE);
        Bitmap bitmap = generator.generateBitmap();

        try {
            // Draw the e-mail address as a caption onto a fresh render of the code
            Bitmap textBitmap = generator.generateBitmap();
            Canvas canvas = new Canvas(textBitmap);
            LinearLayout captionLayout = new LinearLayout(mContext);
            TextView textView = new TextView(mContext);
            // A 300 px width with up to three lines lets a long address wrap instead of running
            // past the image.
            textView.setLayoutParams(new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setText(email);
            textView.setMaxLines(3);
            textView.setTextSize(8f);
            textView.setTextColor(Color.BLACK);
            textView.setTypeface(Typeface.DEFAULT);
            textView.setGravity(Gravity.CENTER);
            textView.setAlpha(1f);
            captionLayout.addView(textView);
            // The layout is measured and laid out by hand because it is never attached to a
            // window; without these calls the views have no size and draw nothing.
            captionLayout.measure(canvas.getWidth(), canvas.getHeight());
            captionLayout.layout(0, 0, canvas.getWidth(), canvas.getHeight());
            // Shifts the caption 150 / 3 = 50 px right, so with its 300 px width it spans 50 to
            // 350 px along the top edge.
            canvas.translate(150 / 3f, 0f);
            captionLayout.draw(canvas);
            return textBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Scales resource to 40 × 40 and draws it at (180, 180) over a copy of mBitmap with the same
     * size and config. On a 400 px square base that centres it (180 + 20 = 200), and a null
     * resource throws from requireNonNull.
     */
    private final Bitmap addLogoToQrcodeImage(Bitmap mBitmap, Bitmap resource) {
        Bitmap overlay = Bitmap.createScaledBitmap(Objects.requireNonNull(resource), 40, 40, true);

        Bitmap bmOverlay = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), mBitmap.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(mBitmap, new Matrix(), null);
        canvas.drawBitmap(overlay, 180f, 180f, null);
        return bmOverlay;
    }
}
