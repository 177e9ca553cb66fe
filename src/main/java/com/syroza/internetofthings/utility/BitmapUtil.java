/*
 * Converts bitmaps in two ways. convertToMutable copies the pixels into a new bitmap of the same
 * size and config through a memory-mapped temporary file in the cache directory. toByteArray
 * encodes a bitmap as PNG, and toInputStream wraps those bytes in a stream.
 */
package com.syroza.internetofthings.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BitmapUtil {

    public static final Companion Companion = new Companion(null);

    public BitmapUtil() {
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final Bitmap convertToMutable(Context context, Bitmap imgIn) {
            int width = imgIn.getWidth();
            int height = imgIn.getHeight();
            Bitmap.Config config = imgIn.getConfig();
            File cacheDir = context.getCacheDir();
            File outputFile = null;
            RandomAccessFile randomAccessFile = null;

            try {
                outputFile = File.createTempFile(Long.toString(System.currentTimeMillis()), null, cacheDir);
                outputFile.deleteOnExit();
                randomAccessFile = new RandomAccessFile(outputFile, "rw");
                FileChannel channel = randomAccessFile.getChannel();
                // The mapping covers exactly rowBytes × height bytes: a 100×50 ARGB_8888 bitmap
                // has 400 bytes per row, so 20,000 bytes are mapped.
                MappedByteBuffer bb = channel.map(FileChannel.MapMode.READ_WRITE, 0L, (long) (imgIn.getRowBytes() * height));
                imgIn.copyPixelsToBuffer(bb);
                Bitmap newBitmap = Bitmap.createBitmap(width, height, config);
                // copyPixelsToBuffer advanced the buffer position to its end, so it must be
                // rewound before the pixels are read back.
                bb.position(0);
                newBitmap.copyPixelsFromBuffer(bb);
                channel.close();
                randomAccessFile.close();
                outputFile.delete();
                return newBitmap;
            } catch (Exception e) {
                Log.e("BitmapUtil", "convertToMutable failed", e);
                // Any failure, such as a full cache directory, gives null, so callers must handle
                // a missing bitmap.
                return null;
            } finally {
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException ignored) {
                    }
                }
                if (outputFile != null) {
                    outputFile.delete();
                }
            }
        }

        public final byte[] toByteArray(Bitmap bitmap) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality value of 0 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
            byte[] byteArray = stream.toByteArray();
            return byteArray;
        }

        public final InputStream toInputStream(Bitmap bitmap) {
            byte[] bytes = this.toByteArray(bitmap);
            return new ByteArrayInputStream(bytes);
        }
    }

    // Kotlin callers reach the Companion through these, as BitmapUtil.toByteArray(...).
    public static byte[] toByteArray(Bitmap bitmap) {
        return Companion.toByteArray(bitmap);
    }
}
