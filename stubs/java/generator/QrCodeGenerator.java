/*
 * Stand-in for the QR code generator library that GenerateQrCode names, which no registry this
 * project reaches serves. It draws the code with ZXing's QRCodeWriter (com.google.zxing:core).
 * Only the text type ("TEXT_TYPE") that the app uses is encoded; the bundle is not read.
 */
package generator;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QrCodeGenerator {
    private final String data;
    private final int dimension;
    private int foregroundColor = 0xFF000000;
    private int backgroundColor = 0xFFFFFFFF;

    public QrCodeGenerator(String data, Bundle bundle, String type, int dimension) {
        this.data = data;
        this.dimension = dimension;
    }

    public void setForegroundColor(int color) {
        foregroundColor = color;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public Bitmap generateBitmap() {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, dimension, dimension);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? foregroundColor : backgroundColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
