/*
 * A compound view for one numbered setup step: it inflates its own header layout into itself,
 * reads the step number, title and body layout from styled XML attributes, and places the body
 * inside an ExpandableLayout. Tapping the header clicks the arrow checkbox, and the checkbox's
 * checked state alone decides whether the body is expanded or collapsed. The one- and two-argument
 * constructors pass through the mask constructor, which substitutes defaults before reaching the
 * three-argument one.
 */
package com.syroza.internetofthings.views.settings.google_alexa;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syroza.internetofthings.R;

import net.cachapa.expandablelayout.ExpandableLayout;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AssistantAlexaExpandable extends ConstraintLayout {
    public AssistantAlexaExpandable(Context context) {
        this(context, null, 0, 6, null);
    }

    public AssistantAlexaExpandable(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public AssistantAlexaExpandable(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Must run before the findViewById calls below, since the number, title, header, arrow and
        // expandable views all come from this layout.
        inflate(context, R.layout.assistant_alexa_expandable_layout, this);
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.AssistantAlexaExpandable, defStyleAttr, 0);
        TextView numberView = (TextView) findViewById(R.id.number);
        // The step number defaults to 0 when the attribute is absent and is formatted through the
        // number_dot string, so a step number of 3 shows as that string filled with 3.
        numberView.setText(getResources().getString(R.string.number_dot, new Object[]{Integer.valueOf(attributes.getInteger(R.styleable.AssistantAlexaExpandable_assistantStepNumber, 0))}));
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(attributes.getString(R.styleable.AssistantAlexaExpandable_assistantStepTitle));
        // The expandable body is a layout given by the styled attribute
        View content = View.inflate(context, attributes.getResourceId(R.styleable.AssistantAlexaExpandable_assistantBodyLayout, 0), null);
        ((ExpandableLayout) findViewById(R.id.content_expandable)).addView(content);
        // Recycled only after the last attribute read; the TypedArray must not be used after this
        // call.
        attributes.recycle();
        // Clicks on the header are routed through the arrow so both kinds of tap toggle the same
        // checked state and reach the one listener below.
        findViewById(R.id.header).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ((CheckBox) AssistantAlexaExpandable.this.findViewById(R.id.arrow)).performClick();
            }
        });
        ((CheckBox) findViewById(R.id.arrow)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The view is looked up on every change rather than kept in a field, so the
                // listener holds only the outer view.
                ExpandableLayout expandableLayout = (ExpandableLayout) AssistantAlexaExpandable.this.findViewById(R.id.content_expandable);
                if (isChecked) {
                    expandableLayout.expand();
                } else {
                    expandableLayout.collapse();
                }
            }
        });
    }

    // Fills in defaults for the arguments flagged in the mask
    public AssistantAlexaExpandable(Context context, AttributeSet attributeSet, int defStyleAttr, int defaultMask, DefaultConstructorMarker marker) {
        // Bit 2 nulls the attribute set and bit 4 zeroes defStyleAttr; the one-argument
        // constructor passes 6, so both are replaced, while the two-argument one passes 4, keeping
        // its attributes and using style 0.
        this(context, (defaultMask & 2) != 0 ? null : attributeSet, (defaultMask & 4) != 0 ? 0 : defStyleAttr);
    }
}
