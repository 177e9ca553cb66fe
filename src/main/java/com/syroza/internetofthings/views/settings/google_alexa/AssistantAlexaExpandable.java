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

/**
 * A numbered header with a collapsible body. The arrow checkbox's checked state drives the body,
 * and a header click toggles the arrow.
 */
public final class AssistantAlexaExpandable extends ConstraintLayout {
    public AssistantAlexaExpandable(Context context) {
        this(context, null, 0, 6, null);
    }

    public AssistantAlexaExpandable(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public AssistantAlexaExpandable(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        inflate(context, R.layout.assistant_alexa_expandable_layout, this);
        // Attribute indices used below: 0 is the body layout, 1 is the step number and 2 is the
        // title.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.AssistantAlexaExpandable, i, 0);
        TextView textView = (TextView) findViewById(R.id.number);
        // The number falls back to 0 when the attribute is absent.
        textView.setText(getResources().getString(R.string.number_dot, new Object[]{Integer.valueOf(obtainStyledAttributes.getInteger(1, 0))}));
        TextView textView2 = (TextView) findViewById(R.id.title);
        textView2.setText(obtainStyledAttributes.getString(2));
        // The expandable body is a layout given by the styled attribute
        View inflate = View.inflate(context, obtainStyledAttributes.getResourceId(0, 0), null);
        ((ExpandableLayout) findViewById(R.id.content_expandable)).addView(inflate);
        // Recycled only after every attribute has been read, because the TypedArray must not be
        // used afterwards.
        obtainStyledAttributes.recycle();
        // Clicks are routed through the arrow, so the arrow's checked state and the body never
        // drift apart.
        findViewById(R.id.header).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AssistantAlexaExpandable linearLayout = AssistantAlexaExpandable.this;
                ((CheckBox) linearLayout.findViewById(R.id.arrow)).performClick();
            }
        });
        ((CheckBox) findViewById(R.id.arrow)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                AssistantAlexaExpandable linearLayout = AssistantAlexaExpandable.this;
                ExpandableLayout expandableLayout = (ExpandableLayout) linearLayout.findViewById(R.id.content_expandable);
                if (z) {
                    expandableLayout.expand();
                } else {
                    expandableLayout.collapse();
                }
            }
        });
    }

    // Fills in defaults for the arguments flagged in the mask
    public AssistantAlexaExpandable(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker marker) {
        // Bit 2 replaces attributeSet with null and bit 4 replaces the style with 0. For example,
        // mask 6 from the one-argument constructor gives (context, null, 0), and mask 4 keeps the
        // given attributeSet.
        this(context, (i2 & 2) != 0 ? null : attributeSet, (i2 & 4) != 0 ? 0 : i);
    }
}
