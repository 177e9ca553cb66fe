/*
 * Asks an ordered list of ImageHeaderParser instances, one at a time, for an int result or an
 * ImageType, reading from a file descriptor source, an InputStream or a ByteBuffer. It stops at
 * the first parser that gives an answer. The int paths run through c, where -1 means no answer,
 * and the type paths run through g, where UNKNOWN means no answer. Each entry point wraps its
 * input in an f_2 or g_2 callback that prepares the input for one parser and restores it
 * afterwards, so every parser reads from the same start.
 */
package com.bumptech.glide.load;

import descriptor.DescriptorSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import pool.BufferPool;

import stream.PooledBufferedInputStream;

public final class a_2 {

    /**
     * Runs one parser against an already prepared input and returns its int, or -1 when that
     * parser has no answer.
     */
    public interface f_2 {
        int a(ImageHeaderParser parser) throws IOException;
    }

    public interface g_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Each parser gets a newly opened stream over the descriptor from rewindAndGet, with buffers
     * taken from byteArrayPool.
     */
    public static int a(final List<ImageHeaderParser> parsers, final DescriptorSource fileDescriptorSource, final BufferPool byteArrayPool) throws IOException {
        return c(parsers, new f_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                InputStream is = null;
                try {
                    is = new PooledBufferedInputStream(new FileInputStream(fileDescriptorSource.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    return parser.c(is, byteArrayPool);
                } finally {
                    if (is != null) {
                        try {
                            // A failure while closing is ignored, so it cannot replace the
                            // parser's return value or its exception.
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // rewindAndGet is called again after every attempt, whether it returned or
                    // threw, before the next parser or the caller uses the source.
                    fileDescriptorSource.rewindAndGet();
                }
            }
        });
    }

    public static int b(List<ImageHeaderParser> parsers, InputStream is,
                                               final BufferPool byteArrayPool) throws IOException {
        // A null stream returns -1 without consulting any parser.
        if (is == null) {
            return -1;
        }
        // Each parser needs mark/reset to replay the stream, so a stream without it is wrapped in
        // a PooledBufferedInputStream.
        if (!is.markSupported()) {
            is = new PooledBufferedInputStream(is, byteArrayPool);
        }
        final InputStream markedRewindingStream = is;
        // This is the number of bytes a parser may read before reset can fail (5242880 = 5 × 1024
        // × 1024).
        markedRewindingStream.mark(5242880);
        return c(parsers, new f_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.c(markedRewindingStream, byteArrayPool);
                } finally {
                    // Reset is in finally, so a parser that throws still leaves the stream at the
                    // mark; the exception still ends the loop in c.
                    markedRewindingStream.reset();
                }
            }
        });
    }

    public static int c(List<ImageHeaderParser> parsers,
                                                 f_2 parser) throws IOException {
        // An empty list returns -1 at once. If the first parser gives -1 and the second gives 6,
        // the result is 6 and no later parser runs.
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = parsers.get(i);
            int result = parser.a(imageHeaderParser);
            if (result != -1) {
                return result;
            }
        }
        return -1;
    }

    /**
     * Image-type counterpart of a: each parser's b reads a newly opened stream, and the source is
     * rewound in finally.
     */
    public static ImageHeaderParser.ImageType d(final List<ImageHeaderParser> parsers,
                                                                        final DescriptorSource fileDescriptorSource, final BufferPool byteArrayPool) throws IOException {
        return g(parsers, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                InputStream is = null;
                try {
                    is = new PooledBufferedInputStream(new FileInputStream(fileDescriptorSource.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    //noinspection UnnecessaryLocalVariable
                    ImageHeaderParser.ImageType type = parser.b(is);
                    return type;
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                    fileDescriptorSource.rewindAndGet();
                }
            }
        });
    }

    /**
     * Uses the same mark and reset steps as b and returns UNKNOWN for a null stream.
     */
    public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> parsers, InputStream is,
                                                                BufferPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!is.markSupported()) {
            is = new PooledBufferedInputStream(is, byteArrayPool);
        }
        final InputStream markedRewindingStream = is;
        markedRewindingStream.mark(5242880);
        return g(parsers, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.b(markedRewindingStream);
                } finally {
                    markedRewindingStream.reset();
                }
            }
        });
    }

    /**
     * Each parser reads the ByteBuffer from its position at the call, which is restored after
     * every parser; a null buffer returns UNKNOWN.
     */
    public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        final int startPosition = byteBuffer.position();
        return g(parsers, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.a(byteBuffer);
                } finally {
                    byteBuffer.position(startPosition);
                }
            }
        });
    }

    /**
     * The first type that is not UNKNOWN wins; an empty list or an all-UNKNOWN run returns
     * UNKNOWN.
     */
    public static ImageHeaderParser.ImageType g(List<ImageHeaderParser> parsers,
                                                                  g_2 parser) throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = parsers.get(i);
            ImageHeaderParser.ImageType type = parser.a(imageHeaderParser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
