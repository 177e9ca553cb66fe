/*
 * Extension functions that attach behaviour to an EditText: each registers a TextWatcher or a
 * click or check listener on the field and keeps a helper view (error label, clear button,
 * show/hide checkbox or companion field) in step with the field's text. Text watchers are added,
 * not replaced, so calling one of these twice on the same field stacks a second watcher.
 * setStaticTextOnLeft instead sets a compound drawable once, choosing its side from the default
 * locale's layout direction.
 */
package com.syroza.internetofthings.utility

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.text.TextUtilsCompat
import com.syroza.internetofthings.R
import com.syroza.internetofthings.views.customviews.CustomPasswordTransformationMethod
import com.syroza.internetofthings.views.customviews.TextDrawable
import java.util.Locale

// Mark:- Sentence Case
fun EditText.makeSentenceCase() {
    // Reformats the text after every edit and puts the caret back where the user's edit ended.
    addTextChangedListener(object : TextWatcher {
        var cursorPosition = 0
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        // Detaches itself before setText, because setText would fire this watcher again and
        // recurse without end; it is reattached at the end.
        override fun afterTextChanged(s: Editable?) {
            removeTextChangedListener(this)
            tag = true
            setText(toSentenceCase(text.toString()))
            // The reformatted text may be shorter than the caret offset recorded in onTextChanged,
            // and setSelection past the end throws, so the caret is clamped to the length.
            if (cursorPosition > length()) {
                setSelection(length())
            } else {
                setSelection(cursorPosition)
            }
            addTextChangedListener(this)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // End of the inserted span: typing one character at offset 3 gives start 3 and count
            // 1, so the caret goes to 4.
            cursorPosition = start + count
        }
    })
}


// Mark:- Set up text drawable on left side of text view, or on right side for right-to-left locales
fun EditText.setStaticTextOnLeft(text: String, textColor: Int) {
    // Padding grows with the label: a 3-character text gives three times the _10ssp size in
    // pixels, so the typed text stays clear of the drawn label.
    compoundDrawablePadding = text.length * resources.getDimensionPixelSize(R.dimen._10ssp)
    val textSize = resources.getDimensionPixelSize(R.dimen._14ssp) * 1f
    // Left-to-right locales get the drawable in the left slot; otherwise it goes in the right slot
    // with an extra argument of minus 95% of the padding.
    if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR) {
        setCompoundDrawablesWithIntrinsicBounds(TextDrawable(text, textSize, textColor, 13f),
                null,
                null,
                null)
    } else {
        setCompoundDrawablesWithIntrinsicBounds(null,
                null,
                TextDrawable(text, textSize, textColor, 13f, -compoundDrawablePadding * 0.95f),
                null)
    }
}


// Mark:- Used to set up text field for clearing error on type
fun EditText.setUpClearErrorOnType(error_text: TextView) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // The error stays visible only when the whole text is replaced by text of the same
            // length. Any other edit, or null text, hides it.
            if (!(s != null && before == s.length && count == s.length)) {
                // INVISIBLE keeps the label's space in the layout, so the field does not shift
                // when the error hides.
                error_text.visibility = View.INVISIBLE
            }
        }

    })
}


// Mark:- Used to set up text field with clear field button
fun EditText.setUpWithClearField(clearField: View) {
    // Starts hidden; the watcher below shows it once the field has text.
    clearField.visibility = View.GONE
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Reads the field's own length rather than s, so the check matches the field's current
            // content.
            if (length() == 0) {
                clearField.visibility = View.GONE
            } else {
                clearField.visibility = View.VISIBLE
            }
        }

    })

    clearField.setOnClickListener {
        // Clearing the text fires the watcher above, which hides the button again.
        text = null
    }
}


// Mark:- Used to set up text field with show hide text method
fun EditText.setUpWithShowHideText(showHideText: CheckBox, companion: EditText? = null) {
    // A single masking instance is shared by both fields, so toggling treats them alike.
    val transformationMethod = CustomPasswordTransformationMethod('*')
    showHideText.visibility = View.GONE
    setTransformationMethod(transformationMethod)
    companion?.setTransformationMethod(transformationMethod)
    addTextChangedListener(object : AfterTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            // Emptying the field resets the toggle: unchecking a checked box fires the listener
            // below, which re-masks both fields, and the companion is cleared as well.
            if (length() == 0) {
                showHideText.visibility = View.GONE
                showHideText.isChecked = false
                companion?.setText("")
            } else {
                showHideText.visibility = View.VISIBLE
            }
        }

    })

    // Checked removes masking from both fields and relabels the box to hide; unchecked restores
    // the shared masking and the show label.
    showHideText.setOnCheckedChangeListener { _, isChecked ->
        if (isChecked) {
            showHideText.text = context.getString(R.string.hide)
            setTransformationMethod(null)
            companion?.setTransformationMethod(null)
        } else {
            showHideText.text = context.getString(R.string.show)
            setTransformationMethod(transformationMethod)
            companion?.setTransformationMethod(transformationMethod)
        }
        // Moves the caret to the end of each field after the transformation swap.
        setSelection(length())
        companion?.setSelection(companion.length())
    }
}
