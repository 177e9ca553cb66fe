/*
 * Gives empty beforeTextChanged and onTextChanged, so subclasses only implement afterTextChanged.
 */
package com.syroza.internetofthings.utility;

import android.text.TextWatcher;

public abstract class AfterTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {

    }

}
