/*
 * TextWatcher with empty beforeTextChanged and afterTextChanged, so implementations, including
 * lambdas, need only supply onTextChanged.
 */
package com.syroza.internetofthings.views.customviews;

import android.text.Editable;
import android.text.TextWatcher;

public abstract interface OnTextChange extends TextWatcher {

    @Override
    public default void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public default void afterTextChanged(Editable s) {

    }
}
