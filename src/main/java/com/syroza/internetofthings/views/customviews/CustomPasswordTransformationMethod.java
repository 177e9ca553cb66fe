/*
 * Password transformation that shows every character of the input as one configurable display
 * character. getTransformation wraps the source in MaskedCharSequence, which keeps a reference to
 * it, so the masked length follows the source as it changes while every position reads as
 * displayChar.
 */
package com.syroza.internetofthings.views.customviews;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class CustomPasswordTransformationMethod extends PasswordTransformationMethod {
    private final char displayChar;

    public final char getDisplayChar() {
        return this.displayChar;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(view, "view");
        return new MaskedCharSequence(source);
    }

    public CustomPasswordTransformationMethod(char displayChar) {
        this.displayChar = displayChar;
    }

    public final class MaskedCharSequence implements CharSequence {
        public final CharSequence source;

        public MaskedCharSequence(CharSequence source) {
            Intrinsics.checkNotNullParameter(source, "mSource");
            this.source = source;
        }

        /**
         * Ignores the index: with '*' as displayChar, the source "abc" reads as "***", and any
         * index yields '*'.
         */
        public char maskAt(int index) {
            return CustomPasswordTransformationMethod.this.getDisplayChar();
        }

        @Override
        public final char charAt(int index) {
            return maskAt(index);
        }

        @Override
        public final int length() {
            return getLength();
        }

        public int getLength() {
            return source.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // Wraps the sliced source, so substrings stay masked.
            return new MaskedCharSequence(source.subSequence(start, end));
        }
    }
}
