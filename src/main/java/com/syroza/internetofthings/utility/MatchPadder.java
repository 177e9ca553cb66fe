/*
 * Supplies the replacement text for a strength match found by
 * ModuleWifiScanUtil.makeStrengthThreeDigits.
 */
package com.syroza.internetofthings.utility;

import android.util.Log;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.MatchResult;

// Inserts a '0' after the leading dash of each matched signal strength.
public final class MatchPadder extends Lambda<CharSequence> implements Function1<MatchResult, CharSequence> {
    public static final MatchPadder INSTANCE = new MatchPadder();

    public MatchPadder() {
        super(1);
    }

    @Override
    public final CharSequence invoke(MatchResult matchResult) {
        Log.d("Replacing", matchResult.getGroupValues().toString());
        // The list from getGroupValues() is read at indices 1 to 6, the six groups of that pattern. When groups
        // 1 to 3 all matched, "-5-" becomes "-05-". Otherwise groups 4 to 6 are used.
        if (matchResult.getGroupValues().get(1).length() != 0 && matchResult.getGroupValues().get(2).length() != 0 && matchResult.getGroupValues().get(3).length() != 0) {
            Log.d("Replacing", "Group1");
            return matchResult.getGroupValues().get(1) + '0' + matchResult.getGroupValues().get(2) + matchResult.getGroupValues().get(3);
        }

        Log.d("Replacing", "Group2");
        return matchResult.getGroupValues().get(4) + '0' + matchResult.getGroupValues().get(5) + matchResult.getGroupValues().get(6);
    }
}
