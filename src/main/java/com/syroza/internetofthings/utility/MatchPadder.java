/*
 * Supplies the replacement text for a strength match found by
 * ModuleWifiScanUtil.makeStrengthThreeDigits.
 */
package com.syroza.internetofthings.utility;

import android.util.Log;

import pb.l_2;
import xb.g_2;

// Inserts a '0' after the leading dash of each matched signal strength.
public final class MatchPadder extends l_2<CharSequence> implements ob.l_2<g_2, CharSequence> {
    public static final MatchPadder INSTANCE = new MatchPadder();

    public MatchPadder() {
        super(1);
    }

    @Override
    public final CharSequence k(g_2 matchResult) {
        Log.d("Replacing", matchResult.a().toString());
        // The list from a() is read at indices 1 to 6, the six groups of that pattern. When groups
        // 1 to 3 all matched, "-5-" becomes "-05-". Otherwise groups 4 to 6 are used.
        if (((CharSequence) matchResult.a().get(1)).length() != 0 && ((CharSequence) matchResult.a().get(2)).length() != 0 && ((CharSequence) matchResult.a().get(3)).length() != 0) {
            Log.d("Replacing", "Group1");
            return ((String) matchResult.a().get(1)) + '0' + ((String) matchResult.a().get(2)) + ((String) matchResult.a().get(3));
        }

        Log.d("Replacing", "Group2");
        return ((String) matchResult.a().get(4)) + '0' + ((String) matchResult.a().get(5)) + ((String) matchResult.a().get(6));
    }
}
