/*
 * Gives empty beforeTextChanged and afterTextChanged, so subclasses only implement onTextChanged.
 */
package com.syroza.internetofthings.utility;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class OnTextWatcher implements TextWatcher  {

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

}
