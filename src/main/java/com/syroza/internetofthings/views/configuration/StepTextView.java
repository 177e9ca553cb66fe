/*
 * A text view that holds one of three step states (initial, active or finished) and exposes it as
 * a custom drawable state for state-list resources to style. Each setter, when given true, clears
 * the other two flags. It then calls refreshDrawableState, which ends in onCreateDrawableState
 * merging the matching state. A new view starts in the initial state.
 */
package com.syroza.internetofthings.views.configuration;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.syroza.internetofthings.views.customviews.ConstantsKt;

public final class StepTextView extends AppCompatTextView {

    private boolean isActive;
    private boolean isFinish;
    /**
     * Starts true, so a fresh view already reports the initial drawable state.
     */
    private boolean isInitial = true;

    public StepTextView(@NonNull Context context) {
        this(context, null);
    }

    public StepTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The nested setters are only ever called with false, so recursion stops one level down.
     * Passing false clears only this flag, which can leave all three false.
     */
    public final void setActive(boolean active) {
        this.isActive = active;
        if (isActive) {
            this.setInitial(false);
            this.setFinish(false);
        }

        refreshDrawableState();
    }

    public final void setFinish(boolean finish) {
        this.isFinish = finish;
        if (finish) {
            // Finishing also blanks the text, presumably so a drawable alone marks the step as
            // done.
            this.setText("");
            this.setInitial(false);
            this.setActive(false);
        }

        refreshDrawableState();
    }

    public final void setInitial(boolean initial) {
        this.isInitial = initial;
        if (initial) {
            this.setActive(false);
            this.setFinish(false);
        }

        refreshDrawableState();
    }

    public final boolean isActive(){
        return isActive;
    }

    public final boolean isFinish(){
        return isFinish;
    }

    public final boolean isInitial(){
        return isInitial;
    }

    @NonNull
    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // one extra slot for the step state merged below
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        // At most one state is merged, checked in this order. If all three flags are false, only
        // the inherited states are returned.
        if (this.isActive) {
            View.mergeDrawableStates(drawableState, ConstantsKt.getSTATE_ACTIVE());
        } else if (this.isInitial) {
            View.mergeDrawableStates(drawableState, ConstantsKt.getSTATE_INITIAL());
        } else if (this.isFinish) {
            View.mergeDrawableStates(drawableState, ConstantsKt.getSTATE_FINISH());
        }

        return drawableState;
    }
}
