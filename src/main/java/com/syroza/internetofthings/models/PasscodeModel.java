/*
 * Represents one passcode credential: name, PIN, type, validity dates, serial number, enable and
 * sync flags, user id, status and a list of time-bound entries. The eleven-argument constructor
 * requires a non-null type and list, and fills a null start date with today and a null end date
 * with tomorrow, in "dd-MM-yyyy" form from getDateString. The no-argument constructor reaches it
 * through the mask constructor, which supplies "Permanent" for the type and an empty list. copy
 * builds an object with cloned entries, while clone shares the list.
 */
package com.syroza.internetofthings.models;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PasscodeModel implements Cloneable {
    private int passcodeStatus;
    private String passcodeEndDate;
    private String passcodeName;
    private String passcodeSerialNumber;
    private String passcodeStartDate;
    private String pin;
    private int userId;
    private String passcodeType;
    private ArrayList<TimeBoundModel> timeBoundModel;
    private boolean isPasscodeEnabled;
    private boolean isPasscodeSyncing;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone's timeBoundModel is the same list as
        // this one's.
        return super.clone();
    }

    public final PasscodeModel copy() {
        ArrayList timeBoundCopies = new ArrayList();
        // The list cannot be null here, because both the constructor and setTimeBoundModel reject
        // null.
        for (TimeBoundModel timeBoundModel : this.timeBoundModel) {
            timeBoundCopies.add((TimeBoundModel) timeBoundModel.clone());
        }
        // Unlike the fingerprint copy, this calls the eleven-argument constructor directly, so
        // passcodeStatus is kept. The dates are already filled in, so no date defaults apply again
        // unless a setter has since set them to null.
        return new PasscodeModel(this.passcodeName, this.passcodeType, this.passcodeStartDate, this.passcodeEndDate, this.passcodeSerialNumber, timeBoundCopies, this.isPasscodeSyncing, this.isPasscodeEnabled, this.pin, this.userId, this.passcodeStatus);
    }

    @SuppressLint({"SimpleDateFormat"})
    public final String getDateString(Calendar calendar) {
        Intrinsics.checkNotNullParameter(calendar, "calendar");
        // Each call makes a new formatter. It zero-pads day and month, so day 5 of the third month
        // gives "05-03-" followed by the four-digit year. The formatter uses the default time
        // zone, the same one Calendar.getInstance uses in the constructor.
        String format = new SimpleDateFormat("dd-MM-yyyy").format(calendar.getTime());
        Intrinsics.checkNotNullExpressionValue(format, "SimpleDateFormat(\"dd-MM-\u2026y\").format(calendar.time)");
        return format;
    }

    public final String getPasscodeEndDate() {
        return this.passcodeEndDate;
    }

    public final String getPasscodeName() {
        return this.passcodeName;
    }

    public final String getPasscodeSerialNumber() {
        return this.passcodeSerialNumber;
    }

    public final String getPasscodeStartDate() {
        return this.passcodeStartDate;
    }

    public final int getPasscodeStatus() {
        return this.passcodeStatus;
    }

    public String getPasscodeType() {
        return this.passcodeType;
    }

    public final String getPin() {
        return this.pin;
    }

    public final ArrayList<TimeBoundModel> getTimeBoundModel() {
        return this.timeBoundModel;
    }

    public final int getUserId() {
        return this.userId;
    }

    public final boolean isPasscodeEnabled() {
        return this.isPasscodeEnabled;
    }

    public final boolean isPasscodeSyncing() {
        return this.isPasscodeSyncing;
    }

    public final void setPasscodeEnabled(boolean isPasscodeEnabled) {
        this.isPasscodeEnabled = isPasscodeEnabled;
    }

    public final void setPasscodeEndDate(String passcodeEndDate) {
        this.passcodeEndDate = passcodeEndDate;
    }

    public final void setPasscodeName(String passcodeName) {
        this.passcodeName = passcodeName;
    }

    public final void setPasscodeSerialNumber(String passcodeSerialNumber) {
        this.passcodeSerialNumber = passcodeSerialNumber;
    }

    public final void setPasscodeStartDate(String passcodeStartDate) {
        this.passcodeStartDate = passcodeStartDate;
    }

    public final void setPasscodeStatus(int passcodeStatus) {
        this.passcodeStatus = passcodeStatus;
    }

    public final void setPasscodeSyncing(boolean isPasscodeSyncing) {
        this.isPasscodeSyncing = isPasscodeSyncing;
    }

    public final void setPasscodeType(String passcodeType) {
        // The type is the only string field whose setter rejects null; name, dates, serial number
        // and PIN all accept null.
        Intrinsics.checkNotNullParameter(passcodeType, "<set-?>");
        this.passcodeType = passcodeType;
    }

    public final void setPin(String pin) {
        this.pin = pin;
    }

    public final void setTimeBoundModel(ArrayList<TimeBoundModel> timeBoundModel) {
        Intrinsics.checkNotNullParameter(timeBoundModel, "<set-?>");
        this.timeBoundModel = timeBoundModel;
    }

    public final void setUserId(int userId) {
        this.userId = userId;
    }

    public PasscodeModel() {
        // Mask 2047 sets all eleven low bits, so every argument takes its default: type
        // "Permanent", an empty list, flags false, userId and status 0, and the other strings
        // null. The dates then default to today and tomorrow.
        this(null, null, null, null, null, null, false, false, null, 0, 0, 2047, null);
    }

    public PasscodeModel(String passcodeName, String passcodeType, String passcodeStartDate, String passcodeEndDate, String passcodeSerialNumber, ArrayList<TimeBoundModel> timeBoundModel, boolean isPasscodeSyncing, boolean isPasscodeEnabled, String pin, int userId, int passcodeStatus) {
        Intrinsics.checkNotNullParameter(passcodeType, "passcodeType");
        Intrinsics.checkNotNullParameter(timeBoundModel, "timeBoundModel");
        this.passcodeName = passcodeName;
        this.passcodeType = passcodeType;
        this.passcodeStartDate = passcodeStartDate;
        this.passcodeEndDate = passcodeEndDate;
        this.passcodeSerialNumber = passcodeSerialNumber;
        this.timeBoundModel = timeBoundModel;
        this.isPasscodeSyncing = isPasscodeSyncing;
        this.isPasscodeEnabled = isPasscodeEnabled;
        this.pin = pin;
        this.userId = userId;
        this.passcodeStatus = passcodeStatus;
        // Missing dates default to today and tomorrow.
        Calendar calendar = Calendar.getInstance();
        if (this.passcodeStartDate == null) {
            Intrinsics.checkNotNullExpressionValue(calendar, "calendar");
            this.passcodeStartDate = getDateString(calendar);
        }
        if (this.passcodeEndDate == null) {
            // Adding one day rolls over month and year ends.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            Intrinsics.checkNotNullExpressionValue(calendar, "calendar");
            this.passcodeEndDate = getDateString(calendar);
        }
    }

    // The form Kotlin callers use, with passcodeStatus left at its default 0.
    public PasscodeModel(String passcodeName, String passcodeType, String passcodeStartDate, String passcodeEndDate, String passcodeSerialNumber, ArrayList<TimeBoundModel> timeBoundModel, boolean isPasscodeSyncing, boolean isPasscodeEnabled, String pin, int userId) {
        this(passcodeName, passcodeType, passcodeStartDate, passcodeEndDate, passcodeSerialNumber, timeBoundModel, isPasscodeSyncing, isPasscodeEnabled, pin, userId, 0);
    }

    // Each set bit in mask replaces the matching argument with its default value.
    public PasscodeModel(String passcodeName, String passcodeType, String passcodeStartDate, String passcodeEndDate, String passcodeSerialNumber, ArrayList timeBoundModel, boolean isPasscodeSyncing, boolean isPasscodeEnabled, String pin, int userId, int passcodeStatus, int mask, DefaultConstructorMarker marker) {
        // The marker is not read. The type defaults to "Permanent" here rather than null because
        // the eleven-argument constructor rejects a null type. Example: mask 1024 alone keeps
        // every argument and only sets passcodeStatus to 0.
        this((mask & 1) != 0 ? null : passcodeName,
                (mask & 2) != 0 ? "Permanent" : passcodeType,
                (mask & 4) != 0 ? null : passcodeStartDate,
                (mask & 8) != 0 ? null : passcodeEndDate,
                (mask & 16) != 0 ? null : passcodeSerialNumber,
                (mask & 32) != 0 ? new ArrayList() : timeBoundModel,
                (mask & 64) != 0 ? false : isPasscodeSyncing,
                (mask & 128) != 0 ? false : isPasscodeEnabled,
                (mask & 256) == 0 ? pin : null,
                (mask & 512) != 0 ? 0 : userId,
                (mask & 1024) == 0 ? passcodeStatus : 0);
    }
}
