/*
 * Toolbar that, after each layout, finds its title TextView by comparing text with getTitle() and
 * translates it to the horizontal middle, shifting the child checkbox with id tempCheckBox by the
 * same amount. The checkbox's visibility is recomputed after every layout and every title change.
 * The checkbox is only discovered in onLayout, so visibility calls made before the first layout do
 * nothing until that layout reapplies them.
 */
package com.syroza.internetofthings.views.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.syroza.internetofthings.R;

public final class CenterTitleToolbar extends Toolbar {
    public CenterTitleToolbar(@NonNull Context context) {
        this(context, null, R.attr.toolbarStyle);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
    }

    public CenterTitleToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
    }

    public CenterTitleToolbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
    }

    private CheckBox checkBox;
    private Rect location = new Rect();

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        TextView titleView = null;
        // getChildAt yields null for an index outside the children, so the null check and the
        // instanceof test both skip it. If several TextViews carry the title text, the last one
        // found is used.
        for (int i = 0, childCount = this.getChildCount(); i <= childCount; i++) {
            View view = getChildAt(i);
            if (view != null && view.getId() == R.id.tempCheckBox && view instanceof CheckBox) {
                this.checkBox = (CheckBox) view;
            }
            if (view instanceof TextView) {
                TextView txv = (TextView) view;
                if (kotlin.jvm.internal.Intrinsics.areEqual(txv.getText(), getTitle())) {
                    //found that it is the title
                    titleView = txv;
                }
            }
        }
        if (titleView != null) {
            // shift the title so that it sits in the horizontal center of the toolbar
            titleView.getHitRect(location);
            final int max = -location.left + getWidth() / 2 - titleView.getWidth() / 2;
            titleView.setTranslationX(titleView.getTranslationX() + max);
            if (checkBox != null) {
                // The checkbox gets the title's total translation, not a centred position of its
                // own.
                checkBox.setTranslationX(titleView.getTranslationX());
            }
        }
        setUpCheckBoxVisibility(String.valueOf(getTitle()));
    }

    /**
     * The home title, or the room-control title on a tablet, always shows the checkbox; any other
     * title leaves the choice to arrowVisible.
     */
    private void setUpCheckBoxVisibility(String newTitle) {
        if (kotlin.jvm.internal.Intrinsics.areEqual(newTitle, getContext().getString(R.string.bottom_home))  || (getResources().getBoolean(R.bool.isTab) && kotlin.jvm.internal.Intrinsics.areEqual(newTitle, getContext().getString(R.string.room_control)))) {
            if (checkBox != null) {
                checkBox.setVisibility(View.VISIBLE);
            }
        }else{
            if(arrowVisible == false){
                if (checkBox != null) {
                    checkBox.setVisibility(View.GONE);
                }
            }else{
                if (checkBox != null) {
                    checkBox.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void setTitle(CharSequence text) {
        super.setTitle(text);
        setUpCheckBoxVisibility(String.valueOf(text));
    }

    @Override
    public void setTitle(int titleResId) {
        super.setTitle(titleResId);
        String newTitle = getContext().getString(titleResId);
        setUpCheckBoxVisibility(newTitle);
    }

    private boolean arrowVisible;

    /**
     * Applies the flag at once, but a later layout or setTitle with the home title, or the
     * room-control title on a tablet, shows the checkbox again regardless.
     */
    public void setArrowVisibility(final boolean visible) {
        arrowVisible = visible;
        if (checkBox != null) {
            checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
