package net.cachapa.expandablelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the ExpandableLayout library (net.cachapa), which no registry here serves: a layout
 * that shows or hides its content and tells a listener the expansion fraction and state. Only the
 * members the app calls; it expands and collapses at once, without animation.
 */
public class ExpandableLayout extends FrameLayout {

    public interface State {
        int COLLAPSED = 0;
        int COLLAPSING = 1;
        int EXPANDING = 2;
        int EXPANDED = 3;
    }

    public interface OnExpansionUpdateListener {
        void onExpansionUpdate(float expansionFraction, int state);
    }

    private int duration = 300;
    private boolean expanded;
    private OnExpansionUpdateListener listener;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
                    context.getResources().getIdentifier("el_expanded", "attr", context.getPackageName()),
                    context.getResources().getIdentifier("el_duration", "attr", context.getPackageName())});
            expanded = a.getBoolean(0, false);
            duration = a.getInt(1, duration);
            a.recycle();
        }
        setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public float getExpansion() {
        return expanded ? 1f : 0f;
    }

    public void setExpanded(boolean expand) {
        setExpanded(expand, true);
    }

    /**
     * Each real change brings exactly one listener call, with fraction 1 or 0 and state EXPANDED
     * or COLLAPSED. The library instead reports intermediate fractions with EXPANDING or
     * COLLAPSING while it animates, so listeners here never see those two states.
     */
    public void setExpanded(boolean expand, boolean animate) {
        if (expand == expanded) {
            return;
        }
        expanded = expand;
        setVisibility(expand ? View.VISIBLE : View.GONE);
        if (listener != null) {
            listener.onExpansionUpdate(expand ? 1f : 0f, expand ? State.EXPANDED : State.COLLAPSED);
        }
    }

    public void expand() {
        setExpanded(true);
    }

    public void expand(boolean animate) {
        setExpanded(true, animate);
    }

    public void collapse() {
        setExpanded(false);
    }

    public void collapse(boolean animate) {
        setExpanded(false, animate);
    }

    public void toggle() {
        setExpanded(!expanded);
    }

    public void toggle(boolean animate) {
        setExpanded(!expanded, animate);
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }
}
