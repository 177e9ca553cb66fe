/*
 * Builds the remote buttons that a shortcut screen can offer for each appliance type, and turns a
 * chosen button into its icon attribute and its command string. getButtonListHashMap picks a fixed
 * set of buttons from the appliance type, the remote type and whether the caller is the shortcut
 * setting. It returns a map from each English button key to its ShortCutButtonModel, plus a list
 * that sets the display order. getBtnSelectorFromName and getFunctionFromButton take the same
 * English keys, so a key written here must match their switch cases exactly. The only state is the
 * Context held from construction, which supplies the localized labels, so the methods can be
 * called in any order.
 */
package com.syroza.internetofthings.utility;

import android.content.Context;
import android.util.Log;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.models.ShortCutButtonModel;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

/**
 * Apart from the Context, nothing is stored between calls: each call builds new collections or
 * returns a constant, so one instance can serve repeated lookups for any appliance type.
 */
public final class GetAllButtonsListForAppliance {

    /**
     * Read for string resources when labels are built, and returned by getContext; it is assigned
     * once in the constructor and never replaced.
     */
    private final Context context;

    /**
     * Rejects a null context at once through the Kotlin parameter check, so every later
     * getResources call can assume a Context is present.
     */
    public GetAllButtonsListForAppliance(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    /**
     * Returns 1 when btnName is an exact, case-sensitive entry of addedBtnNameList and 0
     * otherwise, including for an empty list; the int becomes the added status of the model. For
     * example, with the list ["Mute", "Play"], "Play" gives 1 and "play" gives 0.
     */
    private static final int isBtnAlreadyAdded(List<String> addedBtnNameList, String btnName) {
        return (!addedBtnNameList.isEmpty() && addedBtnNameList.contains(btnName)) ? 1 : 0;
    }

    /**
     * Maps an English button key to a theme attribute id for that button's selector; the caller
     * must resolve the result against the current theme, because it is not a drawable id itself.
     * Keys are matched exactly, so any key not listed, such as "AC temp" or a custom function
     * string, falls through to the blank round button.
     */
    public final int getBtnSelectorFromName(String btnName) {
        Intrinsics.checkNotNullParameter(btnName, "btnName");
        // Logs every lookup at error level under the tag "bttt==", whether or not the name matches
        // a case.
        Log.e("bttt==", "btnName =" + btnName);
        // Each case label must stay identical to the key written by getButtonListHashMap; a
        // spelling change on either side gives the blank fallback without any error.
        switch (btnName) {
            case "Power (TV)":
                return R.attr.powerTvButtonSelector;
            case "Volume increase":
                return R.attr.roundVolumePlusSelector;
            case "Power off":
                return R.attr.offButtonSelector;
            case "Channel forward":
                return R.attr.roundChannelPlusSelector;
            case "Volume decrease":
                return R.attr.roundVolumeMinusSelector;
            case "Channel backward":
                return R.attr.roundChannelMinusSelector;
            case "Forward right":
                return R.attr.roundForwardButtonSelector;
            case "Forward left":
                return R.attr.roundBackwardButtonSelector;
            case "Fast forward left":
                return R.attr.roundFastBackwardButtonSelector;
            case "OK":
                return R.attr.roundOkButtonSelector;
            case "Back":
                return R.attr.roundBackButtonSelector;
            case "Mute":
                return R.attr.roundMuteButtonSelector;
            case "Play":
                return R.attr.roundPlayButtonSelector;
            case "Stop":
                return R.attr.roundStopButtonSelector;
            case "Guide":
                return R.attr.roundGuideButtonSelector;
            case "Input":
                return R.attr.inputButtonSelector;
            case "Pause":
                return R.attr.roundPauseButtonSelector;
            case "Power":
                return R.attr.roundPowerButtonSelector;
            case "Swing":
                return R.attr.swingButtonSelector;
            case "Fast forward right":
                return R.attr.roundFastForwardButtonSelector;
            case "Power on":
                return R.attr.onButtonSelector;
            case "AC speed":
                return R.attr.fanSpeedLowSelector;
        }

        // Returned for every unmatched key, for example "AC temp" or any custom function entry, so
        // unknown input never throws here.
        return R.attr.roundBlankButtonNormal;
    }

    /**
     * Returns a Pair: the first value maps each offered button key to its model, and the second
     * lists the same keys in display order. appType picks the layout, and remoteType "2" picks the
     * variant with separate power on and power off keys for players and TV. isFromShortcutSetting
     * drops the Input button for those types, and customFunctions are appended only for players
     * and TV. addedBtnNameList only sets the added flag of each model; it never removes a button
     * from the result.
     */
    public final Pair<HashMap<String, ShortCutButtonModel>, ArrayList<String>> getButtonListHashMap(String appType, String remoteType, boolean isFromShortcutSetting, ArrayList<String> customFunctions, List<String> addedBtnNameList) {
        Intrinsics.checkNotNullParameter(appType, "appType");
        Intrinsics.checkNotNullParameter(remoteType, "remoteType");
        Intrinsics.checkNotNullParameter(customFunctions, "customFunctions");
        Intrinsics.checkNotNullParameter(addedBtnNameList, "addedBtnNameList");

        // Keys are the fixed English button names, not the localized labels, so lookups by key
        // give the same result in every locale.
        Map<String, ShortCutButtonModel> buttonListHashMap = new HashMap();
        // Starts empty. Most branches replace it with a prefilled list, and the later add calls
        // must work on that replacement, so the assignment has to happen before any add.
        ArrayList<String> buttonListArrayList = new ArrayList();
        // label and added_status are scratch values reused for each button: resolve the label,
        // compute the flag, then put the model.
        String label;
        int added_status;
        // Matching is exact and case-sensitive; any appType other than these six strings, for
        // example "tv" in lower case, reaches the default branch.
        switch (appType) {
            case "HOME THEATRE":
            case "DVD/BD PLAYER":
            case "PROJECTOR": {
                // Players and projectors share one button layout
                if (remoteType.equals("2")) {
                    // Input is put into the map only outside the shortcut setting, which matches
                    // its absence from the shortcut order list below.
                    if (!isFromShortcutSetting) {
                        label = context.getResources().getString(R.string.stct_input);
                        // Throws an exception if the resource lookup returned null, before
                        // anything is put into the map.
                        Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_input)");
                        added_status = isBtnAlreadyAdded(addedBtnNameList, "Input");
                        // The model carries the localized label for display and the English key
                        // for lookups; its icon is the normal-state attribute, not the selector
                        // that getBtnSelectorFromName returns.
                        buttonListHashMap.put("Input", new ShortCutButtonModel(label, "Input", R.attr.roundInputButtonNormal, added_status, 0, 16, null));
                    }

                    label = context.getResources().getString(R.string.stct_power_off);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…(R.string.stct_power_off)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Power off");
                    // Power off and Power on are separate keys, so either can be marked added
                    // independently of the other.
                    buttonListHashMap.put("Power off", new ShortCutButtonModel(label, "Power off", R.attr.powerOffButtonNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_power_on);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…g(R.string.stct_power_on)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Power on");
                    buttonListHashMap.put("Power on", new ShortCutButtonModel(label, "Power on", R.attr.powerOnButtonNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_back);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_back)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Back");
                    buttonListHashMap.put("Back", new ShortCutButtonModel(label, "Back", R.attr.roundBackButtonNoraml, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_volume_increase);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…ing.stct_volume_increase)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Volume increase");
                    buttonListHashMap.put("Volume increase", new ShortCutButtonModel(label, "Volume increase", R.attr.roundVolumePlusNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_volume_decrease);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…ing.stct_volume_decrease)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Volume decrease");
                    buttonListHashMap.put("Volume decrease", new ShortCutButtonModel(label, "Volume decrease", R.attr.roundVolumeMinusNormal, added_status, 0, 16, null));

                    // The same flag decides both the map entry and the list entry for Input, so
                    // the map and the list stay in step: 6 keys here without the setting, 5 with
                    // it.
                    if (!isFromShortcutSetting) {
                        buttonListArrayList = CollectionsKt.arrayListOf("Input", "Power off", "Power on", "Back", "Volume increase", "Volume decrease");
                    } else {
                        buttonListArrayList = CollectionsKt.arrayListOf("Power off", "Power on", "Back", "Volume increase", "Volume decrease");
                    }

                } else {
                    // Back is put first here, so this branch's order list also starts with Back
                    // rather than Input.
                    label = context.getResources().getString(R.string.stct_back);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_back)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Back");
                    buttonListHashMap.put("Back", new ShortCutButtonModel(label, "Back", R.attr.roundBackButtonNoraml, added_status, 0, 16, null));

                    if (!isFromShortcutSetting) {
                        label = context.getResources().getString(R.string.stct_input);
                        Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_input)");
                        added_status = isBtnAlreadyAdded(addedBtnNameList, "Input");
                        buttonListHashMap.put("Input", new ShortCutButtonModel(label, "Input", R.attr.roundInputButtonNormal, added_status, 0, 16, null));
                    }

                    // The single Power key reuses the AC power label and the on-button icon;
                    // getFunctionFromButton turns it into "POWER".
                    label = context.getResources().getString(R.string.stct_ac_power);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…g(R.string.stct_ac_power)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Power");
                    buttonListHashMap.put("Power", new ShortCutButtonModel(label, "Power", R.attr.onButtonNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_mute);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_mute)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Mute");
                    buttonListHashMap.put("Mute", new ShortCutButtonModel(label, "Mute", R.attr.roundMuteButtonNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_volume_increase);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…ing.stct_volume_increase)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Volume increase");
                    buttonListHashMap.put("Volume increase", new ShortCutButtonModel(label, "Volume increase", R.attr.roundVolumePlusNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_volume_decrease);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…ing.stct_volume_decrease)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Volume decrease");
                    buttonListHashMap.put("Volume decrease", new ShortCutButtonModel(label, "Volume decrease", R.attr.roundVolumeMinusNormal, added_status, 0, 16, null));

                    // Once the eight shared buttons below are appended, this branch gives 14 keys,
                    // or 13 in the shortcut setting, before any custom functions; the other remote
                    // type gives the same counts.
                    if (!isFromShortcutSetting) {
                        buttonListArrayList = CollectionsKt.arrayListOf("Back", "Input", "Power", "Mute", "Volume increase", "Volume decrease");
                    } else {
                        buttonListArrayList = CollectionsKt.arrayListOf("Back", "Power", "Mute", "Volume increase", "Volume decrease");
                    }

                }

                // The buttons from here on are shared by both remote types of this group, and they
                // are put into the map whichever branch ran.
                label = context.getResources().getString(R.string.stct_play);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_play)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "Play");
                buttonListHashMap.put("Play", new ShortCutButtonModel(label, "Play", R.attr.roundPlayButtonNoraml, added_status, 0, 16, null));

                label = context.getResources().getString(R.string.stct_forward_left);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…string.stct_forward_left)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "Forward left");
                buttonListHashMap.put("Forward left", new ShortCutButtonModel(label, "Forward left", R.attr.forwardLeftNormal, added_status, 0, 16, null));

                label = context.getResources().getString(R.string.stct_forward_right);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…tring.stct_forward_right)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "Forward right");
                buttonListHashMap.put("Forward right", new ShortCutButtonModel(label, "Forward right", R.attr.forwardRightNormal, added_status, 0, 16, null));

                label = context.getResources().getString(R.string.stct_pause);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_pause)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "Pause");
                buttonListHashMap.put("Pause", new ShortCutButtonModel(label, "Pause", R.attr.roundPauseButtoNormal, added_status, 0, 16, null));

                label = context.getResources().getString(R.string.stct_fast_forward_left);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…g.stct_fast_forward_left)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "Fast forward left");
                buttonListHashMap.put("Fast forward left", new ShortCutButtonModel(label, "Fast forward left", R.attr.fastForwardLeftNormal, added_status, 0, 16, null));

                label = context.getResources().getString(R.string.stct_fast_forward_right);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr….stct_fast_forward_right)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "Fast forward right");
                buttonListHashMap.put("Fast forward right", new ShortCutButtonModel(label, "Fast forward right", R.attr.fastForwardRightNormal, added_status, 0, 16, null));

                label = context.getResources().getString(R.string.stct_stop);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_stop)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "Stop");
                buttonListHashMap.put("Stop", new ShortCutButtonModel(label, "Stop", R.attr.roundStopButtonNormal, added_status, 0, 16, null));

                label = context.getResources().getString(R.string.stct_ok);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_ok)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "OK");
                buttonListHashMap.put("OK", new ShortCutButtonModel(label, "OK", R.attr.roundOkButtonNormal, added_status, 0, 16, null));

                // Appended to whichever list the branch assigned, so the shared buttons always
                // follow the branch-specific ones and end with OK.
                buttonListArrayList.add("Play");
                buttonListArrayList.add("Forward left");
                buttonListArrayList.add("Forward right");
                buttonListArrayList.add("Pause");
                buttonListArrayList.add("Fast forward left");
                buttonListArrayList.add("Fast forward right");
                buttonListArrayList.add("Stop");
                buttonListArrayList.add("OK");

                // An empty customFunctions list adds nothing; otherwise each entry is appended
                // after OK in its given order.
                if (customFunctions.size() > 0) {
                    for (String cstFun : customFunctions) {
                        Intrinsics.checkNotNullExpressionValue(cstFun, "cstFun");
                        // The label is the second '$'-separated field of the entry; for example
                        // "ir$Sleep$1" gives "Sleep". An entry with no '$' splits into a single
                        // element, so get(1) throws IndexOutOfBoundsException and the whole call
                        // fails.
                        String name = StringsKt.split(cstFun, new String[]{"$"}, false, 0).get(1);
                        // The whole entry, not the extracted label, is the key in both the list
                        // and the map, and it is what isBtnAlreadyAdded compares against. An entry
                        // equal to an existing key replaces that map entry, while the list then
                        // holds the key twice.
                        buttonListArrayList.add(cstFun);
                        added_status = isBtnAlreadyAdded(addedBtnNameList, cstFun);
                        // Custom buttons get the blank round icon, which matches the fallback that
                        // getBtnSelectorFromName uses for keys it does not list.
                        buttonListHashMap.put(cstFun, new ShortCutButtonModel(name, cstFun, R.attr.roundBlankButtonNormal, added_status, 0, 16, null));
                    }
                }

                break;
            }
            // TV uses the same remote-type split as the player group, but adds channel and mute
            // keys to the layout with separate power keys. OK and the custom functions are added
            // after the remote-type branches.
            case "TV":
                if (remoteType.equals("2")) {
                    if (!isFromShortcutSetting) {
                        label = context.getResources().getString(R.string.stct_input);
                        Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_input)");
                        added_status = isBtnAlreadyAdded(addedBtnNameList, "Input");
                        buttonListHashMap.put("Input", new ShortCutButtonModel(label, "Input", R.attr.roundInputButtonNormal, added_status, 0, 16, null));
                    }

                    label = context.getResources().getString(R.string.stct_power_off);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…(R.string.stct_power_off)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Power off");
                    buttonListHashMap.put("Power off", new ShortCutButtonModel(label, "Power off", R.attr.powerOffButtonNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_power_on);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…g(R.string.stct_power_on)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Power on");
                    buttonListHashMap.put("Power on", new ShortCutButtonModel(label, "Power on", R.attr.powerOnButtonNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_back);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_back)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Back");
                    buttonListHashMap.put("Back", new ShortCutButtonModel(label, "Back", R.attr.roundBackButtonNoraml, added_status, 0, 16, null));

                    // Channel keys appear only for TV and DTH; the player group never offers them.
                    label = context.getResources().getString(R.string.stct_channel_forward);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…ing.stct_channel_forward)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Channel forward");
                    buttonListHashMap.put("Channel forward", new ShortCutButtonModel(label, "Channel forward", R.attr.chForwardButtonNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_channel_backward);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…ng.stct_channel_backward)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Channel backward");
                    buttonListHashMap.put("Channel backward", new ShortCutButtonModel(label, "Channel backward", R.attr.chBackwardButtonNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_mute);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_mute)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Mute");
                    buttonListHashMap.put("Mute", new ShortCutButtonModel(label, "Mute", R.attr.roundMuteButtonNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_volume_increase);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…ing.stct_volume_increase)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Volume increase");
                    buttonListHashMap.put("Volume increase", new ShortCutButtonModel(label, "Volume increase", R.attr.roundVolumePlusNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_volume_decrease);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…ing.stct_volume_decrease)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Volume decrease");
                    buttonListHashMap.put("Volume decrease", new ShortCutButtonModel(label, "Volume decrease", R.attr.roundVolumeMinusNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_play);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_play)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Play");
                    buttonListHashMap.put("Play", new ShortCutButtonModel(label, "Play", R.attr.roundPlayButtonNoraml, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_forward_left);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…string.stct_forward_left)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Forward left");
                    buttonListHashMap.put("Forward left", new ShortCutButtonModel(label, "Forward left", R.attr.forwardLeftNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_forward_right);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…tring.stct_forward_right)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Forward right");
                    buttonListHashMap.put("Forward right", new ShortCutButtonModel(label, "Forward right", R.attr.forwardRightNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_pause);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_pause)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Pause");
                    buttonListHashMap.put("Pause", new ShortCutButtonModel(label, "Pause", R.attr.roundPauseButtoNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_fast_forward_left);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…g.stct_fast_forward_left)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Fast forward left");
                    buttonListHashMap.put("Fast forward left", new ShortCutButtonModel(label, "Fast forward left", R.attr.fastForwardLeftNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_fast_forward_right);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr….stct_fast_forward_right)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Fast forward right");
                    buttonListHashMap.put("Fast forward right", new ShortCutButtonModel(label, "Fast forward right", R.attr.fastForwardRightNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_stop);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_stop)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Stop");
                    buttonListHashMap.put("Stop", new ShortCutButtonModel(label, "Stop", R.attr.roundStopButtonNormal, added_status, 0, 16, null));

                    // This list has 16 keys without the setting and 15 with it; OK is appended
                    // after the branch, giving 17 or 16 before any custom functions.
                    if (!isFromShortcutSetting) {
                        buttonListArrayList = CollectionsKt.arrayListOf("Input", "Power off", "Power on", "Back", "Channel forward", "Channel backward", "Mute",
                                "Volume increase", "Volume decrease", "Play", "Forward left", "Forward right",
                                "Pause", "Fast forward left", "Fast forward right", "Stop");
                    } else {
                        buttonListArrayList = CollectionsKt.arrayListOf("Power off", "Power on", "Back", "Channel forward", "Channel backward", "Mute",
                                "Volume increase", "Volume decrease", "Play", "Forward left", "Forward right",
                                "Pause", "Fast forward left", "Fast forward right", "Stop");
                    }

                } else {
                    // For other remote types the TV layout follows the player fallback: Back
                    // first, Input only outside the shortcut setting, and a single Power key.
                    label = context.getResources().getString(R.string.stct_back);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_back)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Back");
                    buttonListHashMap.put("Back", new ShortCutButtonModel(label, "Back", R.attr.roundBackButtonNoraml, added_status, 0, 16, null));

                    if (!isFromShortcutSetting) {
                        label = context.getResources().getString(R.string.stct_input);
                        Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_input)");
                        added_status = isBtnAlreadyAdded(addedBtnNameList, "Input");
                        buttonListHashMap.put("Input", new ShortCutButtonModel(label, "Input", R.attr.roundInputButtonNormal, added_status, 0, 16, null));
                    }


                    // Uses the same Power key, label and icon as the player fallback, so
                    // getFunctionFromButton gives "POWER" for it here too.
                    label = context.getResources().getString(R.string.stct_ac_power);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…g(R.string.stct_ac_power)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Power");
                    buttonListHashMap.put("Power", new ShortCutButtonModel(label, "Power", R.attr.onButtonNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_mute);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_mute)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Mute");
                    buttonListHashMap.put("Mute", new ShortCutButtonModel(label, "Mute", R.attr.roundMuteButtonNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_channel_forward);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…ing.stct_channel_forward)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Channel forward");
                    buttonListHashMap.put("Channel forward", new ShortCutButtonModel(label, "Channel forward", R.attr.chForwardButtonNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_channel_backward);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…ng.stct_channel_backward)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Channel backward");
                    buttonListHashMap.put("Channel backward", new ShortCutButtonModel(label, "Channel backward", R.attr.chBackwardButtonNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_play);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_play)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Play");
                    buttonListHashMap.put("Play", new ShortCutButtonModel(label, "Play", R.attr.roundPlayButtonNoraml, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_volume_increase);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…ing.stct_volume_increase)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Volume increase");
                    buttonListHashMap.put("Volume increase", new ShortCutButtonModel(label, "Volume increase", R.attr.roundVolumePlusNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_volume_decrease);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…ing.stct_volume_decrease)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Volume decrease");
                    buttonListHashMap.put("Volume decrease", new ShortCutButtonModel(label, "Volume decrease", R.attr.roundVolumeMinusNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_pause);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_pause)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Pause");
                    buttonListHashMap.put("Pause", new ShortCutButtonModel(label, "Pause", R.attr.roundPauseButtoNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_forward_left);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…string.stct_forward_left)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Forward left");
                    buttonListHashMap.put("Forward left", new ShortCutButtonModel(label, "Forward left", R.attr.forwardLeftNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_forward_right);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…tring.stct_forward_right)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Forward right");
                    buttonListHashMap.put("Forward right", new ShortCutButtonModel(label, "Forward right", R.attr.forwardRightNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_stop);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_stop)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Stop");
                    buttonListHashMap.put("Stop", new ShortCutButtonModel(label, "Stop", R.attr.roundStopButtonNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_fast_forward_left);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…g.stct_fast_forward_left)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Fast forward left");
                    buttonListHashMap.put("Fast forward left", new ShortCutButtonModel(label, "Fast forward left", R.attr.fastForwardLeftNormal, added_status, 0, 16, null));

                    label = context.getResources().getString(R.string.stct_fast_forward_right);
                    Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr….stct_fast_forward_right)");
                    added_status = isBtnAlreadyAdded(addedBtnNameList, "Fast forward right");
                    buttonListHashMap.put("Fast forward right", new ShortCutButtonModel(label, "Fast forward right", R.attr.fastForwardRightNormal, added_status, 0, 16, null));


                    // The map holds the same keys as this list, but only the list decides the
                    // order, and here it differs from the order in which the models were put. The
                    // list has 15 keys, or 14 in the shortcut setting, and becomes 16 or 15 once
                    // OK is added.
                    if (!isFromShortcutSetting) {
                        buttonListArrayList = CollectionsKt.arrayListOf("Back", "Input", "Power", "Mute", "Channel forward", "Channel backward", "Play",
                                "Volume increase", "Volume decrease", "Pause", "Forward left", "Forward right", "Stop", "Fast forward left", "Fast forward right");
                    } else {
                        buttonListArrayList = CollectionsKt.arrayListOf("Back", "Power", "Mute", "Channel forward", "Channel backward", "Play", "Volume increase", "Volume decrease", "Pause", "Forward left", "Forward right", "Stop", "Fast forward left", "Fast forward right");
                    }

                }


                // OK is shared by both TV branches and appended last, so it always comes directly
                // before any custom functions.
                label = context.getResources().getString(R.string.stct_ok);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_ok)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "OK");
                buttonListHashMap.put("OK", new ShortCutButtonModel(label, "OK", R.attr.roundOkButtonNormal, added_status, 0, 16, null));
                buttonListArrayList.add("OK");

                if (customFunctions.size() > 0) {
                    for (String cstFun : customFunctions) {
                        Intrinsics.checkNotNullExpressionValue(cstFun, "cstFun");
                        // Uses the same '$' parsing as for players: the second field becomes the
                        // label, and an entry with no '$' throws.
                        String name = StringsKt.split(cstFun, new String[]{"$"}, false, 0).get(1);
                        buttonListArrayList.add(cstFun);
                        added_status = isBtnAlreadyAdded(addedBtnNameList, cstFun);
                        buttonListHashMap.put(cstFun, new ShortCutButtonModel(name, cstFun, R.attr.roundBlankButtonNormal, added_status, 0, 16, null));
                    }
                }

                break;
            // DTH ignores remoteType, isFromShortcutSetting and customFunctions: it always gives
            // the same 17 keys, including Guide and Power (TV), which no other type offers.
            case "DTH":
                label = context.getResources().getString(R.string.stct_power_tv);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…g(R.string.stct_power_tv)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "Power (TV)");
                // Power (TV) has no DTH override in getFunctionFromButton and is passed through
                // there unchanged.
                buttonListHashMap.put("Power (TV)", new ShortCutButtonModel(label, "Power (TV)", R.attr.roundPowerTvButtonNormal, added_status, 0, 16, null));

                label = context.getResources().getString(R.string.stct_guide);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_guide)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "Guide");
                buttonListHashMap.put("Guide", new ShortCutButtonModel(label, "Guide", R.attr.roundGuideButtonNormal, added_status, 0, 16, null));

                label = context.getResources().getString(R.string.stct_ac_power);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…g(R.string.stct_ac_power)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "Power");
                // DTH also offers the generic Power key, which is separate from Power (TV); each
                // has its own added flag.
                buttonListHashMap.put("Power", new ShortCutButtonModel(label, "Power", R.attr.onButtonNormal, added_status, 0, 16, null));

                label = context.getResources().getString(R.string.stct_back);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_back)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "Back");
                buttonListHashMap.put("Back", new ShortCutButtonModel(label, "Back", R.attr.roundBackButtonNoraml, added_status, 0, 16, null));

                label = context.getResources().getString(R.string.stct_channel_forward);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…ing.stct_channel_forward)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "Channel forward");
                buttonListHashMap.put("Channel forward", new ShortCutButtonModel(label, "Channel forward", R.attr.chForwardButtonNormal, added_status, 0, 16, null));

                label = context.getResources().getString(R.string.stct_channel_backward);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…ng.stct_channel_backward)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "Channel backward");
                buttonListHashMap.put("Channel backward", new ShortCutButtonModel(label, "Channel backward", R.attr.chBackwardButtonNormal, added_status, 0, 16, null));

                label = context.getResources().getString(R.string.stct_mute);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_mute)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "Mute");
                buttonListHashMap.put("Mute", new ShortCutButtonModel(label, "Mute", R.attr.roundMuteButtonNormal, added_status, 0, 16, null));

                label = context.getResources().getString(R.string.stct_volume_increase);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…ing.stct_volume_increase)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "Volume increase");
                buttonListHashMap.put("Volume increase", new ShortCutButtonModel(label, "Volume increase", R.attr.roundVolumePlusNormal, added_status, 0, 16, null));

                label = context.getResources().getString(R.string.stct_volume_decrease);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…ing.stct_volume_decrease)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "Volume decrease");
                buttonListHashMap.put("Volume decrease", new ShortCutButtonModel(label, "Volume decrease", R.attr.roundVolumeMinusNormal, added_status, 0, 16, null));

                label = context.getResources().getString(R.string.stct_play);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_play)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "Play");
                buttonListHashMap.put("Play", new ShortCutButtonModel(label, "Play", R.attr.roundPlayButtonNoraml, added_status, 0, 16, null));

                label = context.getResources().getString(R.string.stct_forward_left);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…string.stct_forward_left)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "Forward left");
                buttonListHashMap.put("Forward left", new ShortCutButtonModel(label, "Forward left", R.attr.forwardLeftNormal, added_status, 0, 16, null));

                label = context.getResources().getString(R.string.stct_forward_right);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…tring.stct_forward_right)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "Forward right");
                buttonListHashMap.put("Forward right", new ShortCutButtonModel(label, "Forward right", R.attr.forwardRightNormal, added_status, 0, 16, null));

                label = context.getResources().getString(R.string.stct_pause);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_pause)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "Pause");
                buttonListHashMap.put("Pause", new ShortCutButtonModel(label, "Pause", R.attr.roundPauseButtoNormal, added_status, 0, 16, null));

                label = context.getResources().getString(R.string.stct_fast_forward_left);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…g.stct_fast_forward_left)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "Fast forward left");
                buttonListHashMap.put("Fast forward left", new ShortCutButtonModel(label, "Fast forward left", R.attr.fastForwardLeftNormal, added_status, 0, 16, null));

                label = context.getResources().getString(R.string.stct_fast_forward_right);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr….stct_fast_forward_right)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "Fast forward right");
                buttonListHashMap.put("Fast forward right", new ShortCutButtonModel(label, "Fast forward right", R.attr.fastForwardRightNormal, added_status, 0, 16, null));

                label = context.getResources().getString(R.string.stct_stop);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_stop)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "Stop");
                buttonListHashMap.put("Stop", new ShortCutButtonModel(label, "Stop", R.attr.roundStopButtonNormal, added_status, 0, 16, null));

                label = context.getResources().getString(R.string.stct_ok);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_ok)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "OK");
                buttonListHashMap.put("OK", new ShortCutButtonModel(label, "OK", R.attr.roundOkButtonNormal, added_status, 0, 16, null));

                // Here the list is built in one go after all the puts, so no later add depends on
                // it, and its order matches the put order.
                buttonListArrayList = CollectionsKt.arrayListOf("Power (TV)", "Guide", "Power", "Back", "Channel forward", "Channel backward", "Mute", "Volume increase",
                        "Volume decrease", "Play", "Forward left", "Forward right", "Pause", "Fast forward left",
                        "Fast forward right", "Stop", "OK");
                break;
            // AC also ignores remoteType, isFromShortcutSetting and customFunctions, and it always
            // gives the same five keys.
            case "AC":
                label = context.getResources().getString(R.string.stct_ac_speed);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…g(R.string.stct_ac_speed)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "AC speed");
                buttonListHashMap.put("AC speed", new ShortCutButtonModel(label, "AC speed", R.attr.acFanSpeedHighNormal, added_status, 0, 16, null));

                label = context.getResources().getString(R.string.stct_power_off);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…(R.string.stct_power_off)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "Power off");
                // AC shares the Power off and Power on keys with the remote type "2" layouts, so
                // those keys get the same selectors and commands as there.
                buttonListHashMap.put("Power off", new ShortCutButtonModel(label, "Power off", R.attr.powerOffButtonNormal, added_status, 0, 16, null));

                label = context.getResources().getString(R.string.stct_power_on);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…g(R.string.stct_power_on)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "Power on");
                buttonListHashMap.put("Power on", new ShortCutButtonModel(label, "Power on", R.attr.powerOnButtonNormal, added_status, 0, 16, null));

                label = context.getResources().getString(R.string.stct_ac_swing);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getStr…g(R.string.stct_ac_swing)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "Swing");
                // Swing maps to the swing selector in getBtnSelectorFromName and to the "SWING"
                // command in getFunctionFromButton.
                buttonListHashMap.put("Swing", new ShortCutButtonModel(label, "Swing", R.attr.swingButtonNormal, added_status, 0, 16, null));

                // "AC temp" has no case in getBtnSelectorFromName or getFunctionFromButton, so it
                // gets the blank selector and reaches the default branch of the command lookup.
                label = context.getResources().getString(R.string.stct_ac_temp);
                Intrinsics.checkNotNullExpressionValue(label, "context.resources.getString(R.string.stct_ac_temp)");
                added_status = isBtnAlreadyAdded(addedBtnNameList, "AC temp");
                buttonListHashMap.put("AC temp", new ShortCutButtonModel(label, "AC temp", R.attr.shortcutButtonTemp, added_status, 0, 16, null));

                // The order list matches the put order here; AC offers no OK, navigation or custom
                // buttons.
                buttonListArrayList = CollectionsKt.arrayListOf("AC speed", "Power off", "Power on", "Swing", "AC temp");
                break;
            // Unknown types land here, and the map also stays empty, so callers get a Pair of two
            // empty collections rather than null.
            default:
                buttonListArrayList = new ArrayList();
                break;
        }
        // Both collections are built new on each call, so a caller may change them without
        // affecting later calls.
        return new Pair(buttonListHashMap, buttonListArrayList);
    }

    /**
     * Returns the Context given at construction.
     */
    public final Context getContext() {
        return this.context;
    }

    /**
     * Turns a button key into the command name for the appliance. For DTH five keys are first
     * given their own names, every other key goes through a shared table, and unknown keys are
     * either passed through or turned into "NA". The result is never null.
     */
    public final String getFunctionFromButton(String btn, String appType) {
        Intrinsics.checkNotNullParameter(btn, "btn");
        Intrinsics.checkNotNullParameter(appType, "appType");
        String functionString;
        // The DTH checks must come before the switch, because the switch would otherwise give
        // these keys the generic names. For example, ("Volume increase", "DTH") gives "VOLUMEUP",
        // while ("Volume increase", "TV") gives "VOLUME+".
        if (Intrinsics.areEqual(appType, "DTH") && Intrinsics.areEqual(btn, "Volume increase")) {
            functionString = "VOLUMEUP";
        } else if (Intrinsics.areEqual(appType, "DTH") && Intrinsics.areEqual(btn, "Volume decrease")) {
            functionString = "VOLUMEDOWN";
        } else if (Intrinsics.areEqual(appType, "DTH") && Intrinsics.areEqual(btn, "Channel forward")) {
            functionString = "CHANNELUP";
        } else if (Intrinsics.areEqual(appType, "DTH") && Intrinsics.areEqual(btn, "Channel backward")) {
            functionString = "CHANNELDOWN";
        } else if (Intrinsics.areEqual(appType, "DTH") && Intrinsics.areEqual(btn, "OK")) {
            // OK becomes "ENTER" for DTH; for every other type it becomes "SELECT" below.
            functionString = "ENTER";
        } else {
            // The shared table applies to any appType, including types whose layout never offers
            // the key; matching is exact and case-sensitive.
            switch (btn) {
                case "Power (TV)":
                    // "Power (TV)" is the only key that a named case returns unchanged.
                    functionString = "Power (TV)";
                    break;
                case "Volume increase":
                    functionString = "VOLUME+";
                    break;
                case "Power off":
                    functionString = "POWER OFF";
                    break;
                case "Channel forward":
                    functionString = "CHANNEL+";
                    break;
                case "Volume decrease":
                    functionString = "VOLUME-";
                    break;
                case "Channel backward":
                    functionString = "CHANNEL-";
                    break;
                case "Forward right":
                    functionString = "NEXT";
                    break;
                case "Forward left":
                    // The left and right keys map to rewind and forward commands: Forward left
                    // gives REWIND and Forward right gives NEXT, while the fast variants give SKIP
                    // REWIND and SKIP FORWARD.
                    functionString = "REWIND";
                    break;
                case "Fast forward left":
                    functionString = "SKIP REWIND";
                    break;
                case "OK":
                    functionString = "SELECT";
                    break;
                case "Back":
                    functionString = "BACK";
                    break;
                case "Mute":
                    functionString = "MUTE";
                    break;
                case "Play":
                    functionString = "PLAY";
                    break;
                case "Stop":
                    functionString = "STOP";
                    break;
                case "Guide":
                    functionString = "GUIDE";
                    break;
                case "Input":
                    functionString = "INPUT";
                    break;
                case "Pause":
                    functionString = "PAUSE";
                    break;
                case "Power":
                    functionString = "POWER";
                    break;
                case "Swing":
                    functionString = "SWING";
                    break;
                case "Fast forward right":
                    functionString = "SKIP FORWARD";
                    break;
                case "Power on":
                    functionString = "POWER ON";
                    break;
                case "AC speed":
                    // AC speed gives "Fan", which is mixed case, unlike the other fixed commands.
                    functionString = "Fan";
                    break;
                // Reached by custom function keys and by any offered key that has no case here,
                // such as "AC temp".
                default:
                    Constants.Companion companion = Constants.Companion;
                    // A key is returned unchanged if it contains INPUT_STR from Constants as a
                    // case-sensitive substring, or if CUSTOM_BTN_REGEX matches the whole key;
                    // Kotlin's Regex.matches requires the entire string to match, not just a part
                    // of it.
                    if (StringsKt.contains(btn, companion.getINPUT_STR(), false) || companion.getCUSTOM_BTN_REGEX().matches(btn)) {
                        functionString = btn;
                    } else {
                        // "NA" is returned as an ordinary string, so callers must check for that
                        // value rather than for null.
                        functionString = "NA";
                    }

                    break;
            }

        }

        return functionString;
    }
}
