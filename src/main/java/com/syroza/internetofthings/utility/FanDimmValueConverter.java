/*
 * Converts fan and dimmer levels between three forms: string statuses reported by devices, integer
 * slider positions, and the strings sent back. The fan uses six positions that map onto the status
 * digits 0, 1, 3, 4, 6 and 7. Dimmer positions run from 0 to 15 in the percent and status
 * conversions. Dimmer statuses come in two encodings: plain numbers up to "16", or digits plus the
 * letters "b" to "h". getDimmStatusValForTcp turns the letter form into the numeric one that
 * getDimmProgFromStatus reads. Every method keeps no state and returns a zero value for input it
 * does not recognise.
 */
package com.syroza.internetofthings.utility;

import android.util.Log;

import org.jetbrains.annotations.NotNull;

public final class FanDimmValueConverter {
    /**
     * Maps a fan status to a slider position: "0", "1", "3", "4", "6" and "7" become 0 to 5, and
     * any other string, including an empty one, becomes 0.
     */
    public final int getFanProgressFromStatus(@NotNull String fanStatus) {
        // The switch keys on hashCode, which for a one-character string is its character code ('0'
        // is 48). equals then confirms the exact text, so a different string with the same hash
        // falls through to the final return.
        switch(fanStatus.hashCode()) {
            case 48:
                if (fanStatus.equals("0")) {
                    return 0;
                }
                break;
            case 49:
                if (fanStatus.equals("1")) {
                    return 1;
                }
                break;
            case 51:
                if (fanStatus.equals("3")) {
                    return 2;
                }
                break;
            case 52:
                if (fanStatus.equals("4")) {
                    return 3;
                }
                break;
            case 54:
                if (fanStatus.equals("6")) {
                    return 4;
                }
                break;
            case 55:
                if (fanStatus.equals("7")) {
                    return 5;
                }
                break;
            case 56:
                // Status "8" reads as position 1, the same as "1".
                if (fanStatus.equals("8")) {
                    return 1;
                }
        }

        return 0;
    }
    @NotNull
    public final String getFanSendValFromProg(int prog) {
        String dimmSendVal = "0";
        // A progress outside 0 to 5 hits no case and keeps the initial "0".
        switch(prog) {
            case 0:
                break;
            case 1:
                dimmSendVal = "1";
                break;
            case 2:
                dimmSendVal = "3";
                break;
            case 3:
                dimmSendVal = "4";
                break;
            case 4:
                dimmSendVal = "6";
                break;
            case 5:
                dimmSendVal = "7";
        }

        return dimmSendVal;
    }
    @NotNull
    public final String getDimmStatusValForTcp(@NotNull String tcpStat) {
        switch(tcpStat.hashCode()) {
            case 48:
                if (tcpStat.equals("0")) {
                    return "0";
                }
                break;
            case 49:
                if (tcpStat.equals("1")) {
                    return "1";
                }
                break;
            case 50:
                if (tcpStat.equals("2")) {
                    return "2";
                }
                break;
            case 51:
                if (tcpStat.equals("3")) {
                    return "3";
                }
                break;
            case 52:
                if (tcpStat.equals("4")) {
                    return "4";
                }
                break;
            case 53:
                if (tcpStat.equals("5")) {
                    return "5";
                }
                break;
            case 54:
                if (tcpStat.equals("6")) {
                    return "6";
                }
                break;
            case 55:
                if (tcpStat.equals("7")) {
                    return "7";
                }
                break;
            case 56:
                if (tcpStat.equals("8")) {
                    return "8";
                }
                break;
            // Letters start at "b", so "a" has no case and yields "0".
            case 98:
                if (tcpStat.equals("b")) {
                    return "10";
                }
                break;
            case 99:
                if (tcpStat.equals("c")) {
                    return "11";
                }
                break;
            case 100:
                if (tcpStat.equals("d")) {
                    return "12";
                }
                break;
            case 101:
                if (tcpStat.equals("e")) {
                    return "13";
                }
                break;
            case 102:
                if (tcpStat.equals("f")) {
                    return "14";
                }
                break;
            case 103:
                if (tcpStat.equals("g")) {
                    return "15";
                }
                break;
            case 104:
                if (tcpStat.equals("h")) {
                    return "16";
                }
        }

        // Reached both for unknown strings and for hash matches whose equals check failed.
        return "0";
    }

    @NotNull
    public final String getDimmSendValFromProg(int prog, @NotNull String who) {
        String dimmSendVal = "0";
        // The comparison is case-sensitive, so "IOT" takes the letter path.
        if (who.equals("iot")) {
            switch(prog) {
                case 0:
                    break;
                case 1:
                    dimmSendVal = "1";
                    break;
                case 2:
                    dimmSendVal = "2";
                    break;
                case 3:
                    dimmSendVal = "3";
                    break;
                case 4:
                    dimmSendVal = "4";
                    break;
                case 5:
                    dimmSendVal = "5";
                    break;
                case 6:
                    dimmSendVal = "6";
                    break;
                case 7:
                    dimmSendVal = "7";
                    break;
                case 8:
                    dimmSendVal = "8";
                    break;
                case 9:
                    dimmSendVal = "10";
                    break;
                // default catches only values with no case label, wherever it sits in the switch;
                // on this path 16 or a negative progress gives "0".
                default:
                    dimmSendVal = "0";
                    break;
                case 10:
                    dimmSendVal = "11";
                    break;
                case 11:
                    dimmSendVal = "12";
                    break;
                case 12:
                    dimmSendVal = "13";
                    break;
                case 13:
                    dimmSendVal = "14";
                    break;
                case 14:
                    dimmSendVal = "15";
                    break;
                case 15:
                    dimmSendVal = "16";
            }
        } else {
            switch(prog) {
                case 0:
                    break;
                case 1:
                    dimmSendVal = "1";
                    break;
                case 2:
                    dimmSendVal = "2";
                    break;
                case 3:
                    dimmSendVal = "3";
                    break;
                case 4:
                    dimmSendVal = "4";
                    break;
                case 5:
                    dimmSendVal = "5";
                    break;
                case 6:
                    dimmSendVal = "6";
                    break;
                case 7:
                    dimmSendVal = "7";
                    break;
                case 8:
                    dimmSendVal = "8";
                    break;
                case 9:
                default:
                    dimmSendVal = "0";
                    break;
                case 10:
                    dimmSendVal = "b";
                    break;
                case 11:
                    dimmSendVal = "c";
                    break;
                case 12:
                    dimmSendVal = "d";
                    break;
                case 13:
                    dimmSendVal = "e";
                    break;
                case 14:
                    dimmSendVal = "f";
                    break;
                case 15:
                    dimmSendVal = "g";
                    break;
                case 16:
                    dimmSendVal = "h";
            }

            // Logged only on the non-"iot" path.
            Log.e("dimmm==", "who = " + who + "  prog = " + prog +
                    "  dimmSendVal = " + dimmSendVal);
        }

        return dimmSendVal;
    }

    @NotNull
    public final String getDimmPercentFromProg(int prog) {
        String dimmPercent = "0";
        switch(prog) {
            case 0:
                break;
            case 1:
                dimmPercent = "6";
                break;
            case 2:
                dimmPercent = "13";
                break;
            case 3:
                dimmPercent = "20";
                break;
            case 4:
                dimmPercent = "26";
                break;
            case 5:
                dimmPercent = "33";
                break;
            case 6:
                dimmPercent = "40";
                break;
            case 7:
                dimmPercent = "46";
                break;
            case 8:
                dimmPercent = "53";
                break;
            case 9:
                dimmPercent = "60";
                break;
            case 10:
                dimmPercent = "66";
                break;
            case 11:
                dimmPercent = "73";
                break;
            case 12:
                dimmPercent = "80";
                break;
            case 13:
                dimmPercent = "86";
                break;
            case 14:
                dimmPercent = "93";
                break;
            case 15:
                dimmPercent = "100";
        }

        return dimmPercent;
    }

    /**
     * Reverses the "iot" encoding of getDimmSendValFromProg: "0" to "8" give 0 to 8 and "10" to
     * "16" give 9 to 15, so "12" gives 11; anything else gives 0.
     */
    public final int getDimmProgFromStatus(@NotNull String dimmStat) {
        switch(dimmStat.hashCode()) {
            case 48:
                if (dimmStat.equals("0")) {
                    return 0;
                }
                break;
            case 49:
                if (dimmStat.equals("1")) {
                    return 1;
                }
                break;
            case 50:
                if (dimmStat.equals("2")) {
                    return 2;
                }
                break;
            case 51:
                if (dimmStat.equals("3")) {
                    return 3;
                }
                break;
            case 52:
                if (dimmStat.equals("4")) {
                    return 4;
                }
                break;
            case 53:
                if (dimmStat.equals("5")) {
                    return 5;
                }
                break;
            case 54:
                if (dimmStat.equals("6")) {
                    return 6;
                }
                break;
            case 55:
                if (dimmStat.equals("7")) {
                    return 7;
                }
                break;
            case 56:
                if (dimmStat.equals("8")) {
                    return 8;
                }
                break;
            // Two-character cases key on the string hash: "10" is 49 × 31 + 48 = 1567.
            case 1567:
                if (dimmStat.equals("10")) {
                    return 9;
                }
                break;
            case 1568:
                if (dimmStat.equals("11")) {
                    return 10;
                }
                break;
            case 1569:
                if (dimmStat.equals("12")) {
                    return 11;
                }
                break;
            case 1570:
                if (dimmStat.equals("13")) {
                    return 12;
                }
                break;
            case 1571:
                if (dimmStat.equals("14")) {
                    return 13;
                }
                break;
            case 1572:
                if (dimmStat.equals("15")) {
                    return 14;
                }
                break;
            case 1573:
                if (dimmStat.equals("16")) {
                    return 15;
                }
        }

        return 0;
    }
}
