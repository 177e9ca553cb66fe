/*
 * Represents one fingerprint credential: name, type, validity dates, serial number, flags, user
 * id, status and a list of time-bound entries. The twelve-argument constructor fills in defaults:
 * a null type becomes "Permanent", and null start and end dates become today and tomorrow,
 * formatted by getDateString. The no-argument constructor and copy go through the mask
 * constructor, which replaces the chosen arguments with null, false, 0 or a new empty list before
 * delegating. copy gives an object whose list holds a clone of each entry, while clone shares the
 * list with the original.
 */
package com.syroza.internetofthings.models;

import java.util.ArrayList;
import java.util.Calendar;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FingerprintModel implements Cloneable {
    private int fingerPrintStatus;
    private String fingerprintEndDate;
    private String fingerprintName;
    private String fingerprintSerialNumber;
    private String fingerprintStartDate;
    private boolean isFingerprint1;
    private boolean isFingerprint2;
    private boolean isFingerprintEnabled;
    private boolean isFingerprintSyncing;
    private int userId;
    private String fingerprintType;
    private ArrayList<TimeBoundModel> timeBoundModel;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies each field as it is, so the clone and the original share the same
        // timeBoundModel list; use copy when the list must be independent.
        return super.clone();
    }

    public final FingerprintModel copy() {
        ArrayList timeBoundCopies = new ArrayList();
        // timeBoundModel cannot be null here, because the constructor refuses a null list and the
        // setter refuses null.
        for (TimeBoundModel timeBoundModel : this.timeBoundModel) {
            // Each entry is replaced by its own clone, so swapping an entry in the copy's list
            // does not affect this model's list.
            timeBoundCopies.add((TimeBoundModel) timeBoundModel.clone());
        }
        // Mask 2048 sets only the fingerPrintStatus bit, so the copy's status is 0 whatever this
        // object's status is. Every other field, including the type and dates already filled in,
        // is passed through as it is.
        return new FingerprintModel(this.fingerprintName, this.fingerprintType, this.fingerprintStartDate, this.fingerprintEndDate, this.fingerprintSerialNumber, timeBoundCopies, this.isFingerprintSyncing, this.isFingerprintEnabled, this.isFingerprint1, this.isFingerprint2, this.userId, 0, 2048, null);
    }

    /**
     * The month is zero-based (hence the +1). There is no zero padding: day 5 of the third month
     * gives "5-3-" followed by the year, unlike the "dd-MM-yyyy" form in PasscodeModel.
     */
    public final String getDateString(Calendar calendar) {
        Intrinsics.checkNotNullParameter(calendar, "calendar");
        return calendar.get(Calendar.DAY_OF_MONTH) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR);
    }

    public final int getFingerPrintStatus() {
        return this.fingerPrintStatus;
    }

    public final String getFingerprintEndDate() {
        return this.fingerprintEndDate;
    }

    public final String getFingerprintName() {
        return this.fingerprintName;
    }

    public final String getFingerprintSerialNumber() {
        return this.fingerprintSerialNumber;
    }

    public final String getFingerprintStartDate() {
        return this.fingerprintStartDate;
    }


    public String getFingerprintType() {
        return this.fingerprintType;
    }

    /**
     * Returns the live list rather than a copy, so adding or removing entries through it changes
     * this model.
     */
    public final ArrayList<TimeBoundModel> getTimeBoundModel() {
        return this.timeBoundModel;
    }

    public final int getUserId() {
        return this.userId;
    }

    public final boolean isFingerprint1() {
        return this.isFingerprint1;
    }

    public final boolean isFingerprint2() {
        return this.isFingerprint2;
    }

    // Kotlin callers also read these as fingerprint1 and fingerprint2.
    public final boolean getFingerprint1() {
        return this.isFingerprint1;
    }

    public final boolean getFingerprint2() {
        return this.isFingerprint2;
    }

    public final boolean isFingerprintEnabled() {
        return this.isFingerprintEnabled;
    }

    public final boolean isFingerprintSyncing() {
        return this.isFingerprintSyncing;
    }

    public final void setFingerPrintStatus(int fingerPrintStatus) {
        this.fingerPrintStatus = fingerPrintStatus;
    }

    public final void setFingerprint1(boolean isFingerprint1) {
        this.isFingerprint1 = isFingerprint1;
    }

    public final void setFingerprint2(boolean isFingerprint2) {
        this.isFingerprint2 = isFingerprint2;
    }

    public final void setFingerprintEnabled(boolean isFingerprintEnabled) {
        this.isFingerprintEnabled = isFingerprintEnabled;
    }

    /**
     * Only setTimeBoundModel rejects null, so the type and dates filled in at construction can
     * later be overwritten with null.
     */
    public final void setFingerprintEndDate(String fingerprintEndDate) {
        this.fingerprintEndDate = fingerprintEndDate;
    }

    public final void setFingerprintName(String fingerprintName) {
        this.fingerprintName = fingerprintName;
    }

    public final void setFingerprintSerialNumber(String fingerprintSerialNumber) {
        this.fingerprintSerialNumber = fingerprintSerialNumber;
    }

    public final void setFingerprintStartDate(String fingerprintStartDate) {
        this.fingerprintStartDate = fingerprintStartDate;
    }

    public final void setFingerprintSyncing(boolean isFingerprintSyncing) {
        this.isFingerprintSyncing = isFingerprintSyncing;
    }

    public final void setFingerprintType(String fingerprintType) {
        this.fingerprintType = fingerprintType;
    }

    public final void setTimeBoundModel(ArrayList<TimeBoundModel> timeBoundModel) {
        Intrinsics.checkNotNullParameter(timeBoundModel, "<set-?>");
        this.timeBoundModel = timeBoundModel;
    }

    public final void setUserId(int userId) {
        this.userId = userId;
    }

    public FingerprintModel() {
        // Mask 4095 sets all twelve low bits, so every argument takes its default: name and serial
        // number null, an empty list, all flags false, userId and status 0. The main constructor
        // then turns the null type into "Permanent" and the null dates into today and tomorrow.
        this(null, null, null, null, null, null, false, false, false, false, 0, 0, 4095, null);
    }

    public FingerprintModel(String fingerprintName, String fingerprintType, String fingerprintStartDate, String fingerprintEndDate, String fingerprintSerialNumber, ArrayList<TimeBoundModel> timeBoundModel, boolean isFingerprintSyncing, boolean isFingerprintEnabled, boolean isFingerprint1, boolean isFingerprint2, int userId, int fingerPrintStatus) {
        // The list must be non-null; the name, type, dates and serial number may be null.
        Intrinsics.checkNotNullParameter(timeBoundModel, "timeBoundModel");
        this.fingerprintName = fingerprintName;
        this.fingerprintStartDate = fingerprintStartDate;
        this.fingerprintEndDate = fingerprintEndDate;
        this.fingerprintSerialNumber = fingerprintSerialNumber;
        this.timeBoundModel = timeBoundModel;
        this.isFingerprintSyncing = isFingerprintSyncing;
        this.isFingerprintEnabled = isFingerprintEnabled;
        this.isFingerprint1 = isFingerprint1;
        this.isFingerprint2 = isFingerprint2;
        this.userId = userId;
        this.fingerPrintStatus = fingerPrintStatus;
        // A missing type is Permanent, and missing dates are today and tomorrow.
        this.fingerprintType = fingerprintType != null ? fingerprintType : "Permanent";
        // A fresh Calendar holds the current date and time in the default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        Intrinsics.checkNotNullExpressionValue(calendar, "calendar");
        if (this.fingerprintStartDate == null) this.fingerprintStartDate = getDateString(calendar);
        // Adding one day rolls over month and year ends.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // The end date is always tomorrow relative to now, even when a start date was supplied; it
        // is not computed from that start date.
        if (this.fingerprintEndDate == null) this.fingerprintEndDate = getDateString(calendar);
    }

    // The forms Kotlin callers use, with userId and fingerPrintStatus left at their default 0.
    public FingerprintModel(String fingerprintName, String fingerprintType, String fingerprintStartDate, String fingerprintEndDate, String fingerprintSerialNumber, ArrayList<TimeBoundModel> timeBoundModel, boolean isFingerprintSyncing, boolean isFingerprintEnabled, boolean isFingerprint1, boolean isFingerprint2, int userId) {
        this(fingerprintName, fingerprintType, fingerprintStartDate, fingerprintEndDate, fingerprintSerialNumber, timeBoundModel, isFingerprintSyncing, isFingerprintEnabled, isFingerprint1, isFingerprint2, userId, 0);
    }

    public FingerprintModel(String fingerprintName, String fingerprintType, String fingerprintStartDate, String fingerprintEndDate, String fingerprintSerialNumber, ArrayList<TimeBoundModel> timeBoundModel, boolean isFingerprintSyncing, boolean isFingerprintEnabled, boolean isFingerprint1, boolean isFingerprint2) {
        // This ten-argument form sets both userId and fingerPrintStatus to 0.
        this(fingerprintName, fingerprintType, fingerprintStartDate, fingerprintEndDate, fingerprintSerialNumber, timeBoundModel, isFingerprintSyncing, isFingerprintEnabled, isFingerprint1, isFingerprint2, 0, 0);
    }

    // Each set bit in mask replaces the matching argument with its default value.
    public FingerprintModel(String fingerprintName, String fingerprintType, String fingerprintStartDate, String fingerprintEndDate, String fingerprintSerialNumber, ArrayList timeBoundModel, boolean isFingerprintSyncing, boolean isFingerprintEnabled, boolean isFingerprint1, boolean isFingerprint2, int userId, int fingerPrintStatus, int mask, DefaultConstructorMarker marker) {
        // The marker is not read. The last test is written as == 0 but has the same effect as the
        // others: with bit 2048 set, status is 0. Example: mask 6 (2 + 4) nulls the type and start
        // date, which the main constructor then turns into "Permanent" and today.
        this((mask & 1) != 0 ? null : fingerprintName,
                (mask & 2) != 0 ? null : fingerprintType,
                (mask & 4) != 0 ? null : fingerprintStartDate,
                (mask & 8) != 0 ? null : fingerprintEndDate,
                (mask & 16) != 0 ? null : fingerprintSerialNumber,
                (mask & 32) != 0 ? new ArrayList() : timeBoundModel,
                (mask & 64) != 0 ? false : isFingerprintSyncing,
                (mask & 128) != 0 ? false : isFingerprintEnabled,
                (mask & 256) != 0 ? false : isFingerprint1,
                (mask & 512) != 0 ? false : isFingerprint2,
                (mask & 1024) != 0 ? 0 : userId,
                (mask & 2048) == 0 ? fingerPrintStatus : 0);
    }
}
