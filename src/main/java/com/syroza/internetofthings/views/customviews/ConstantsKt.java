/*
 * Holds single-entry drawable state arrays for the custom initial, active and finish states; each
 * getter returns the same shared array, so callers must not modify it.
 */
package com.syroza.internetofthings.views.customviews;

import com.syroza.internetofthings.R;

public final class ConstantsKt {
    private static final int[] STATE_INITIAL = {R.attr.state_initial};

    public static final int[] getSTATE_INITIAL() {
        return STATE_INITIAL;
    }

    private static final int[] STATE_ACTIVE = {R.attr.state_active};

    public static final int[] getSTATE_ACTIVE() {
        return STATE_ACTIVE;
    }

    private static final int[] STATE_FINISH = {R.attr.state_finish};

    public static final int[] getSTATE_FINISH() {
        return STATE_FINISH;
    }
}
