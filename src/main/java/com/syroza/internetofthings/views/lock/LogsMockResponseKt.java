/*
 * Holds a fixed block of lock log text and hands it out through one static getter. The text is a
 * single private constant made from string literals joined with +, so the compiler folds it into
 * one literal at compile time and no work is done at run time to build it. The field is final and
 * String is immutable, so its content cannot change after class loading and every call returns the
 * same text. The class is final and declares no constructor, so Java gives it a public no-argument
 * one, but nothing here needs an instance.
 */
package com.syroza.internetofthings.views.lock;

/**
 * Canned lock log data, one comma-separated entry per line.
 */
public final class LogsMockResponseKt {

    /**
     * Each entry has four comma-separated fields: the first and fourth hold an uppercase word or 0
     * (one entry has an empty first field), the second is a run of dot-separated numbers ending in
     * a dot, and the third is a two-digit code whose leading zero is kept, so comparing it as text
     * against 6 instead of 06 would miss. Splitting an entry on commas gives four parts, with an
     * empty string first for the entry that starts with a comma; splitting the second part on a
     * literal dot gives five numbers, because String.split drops the trailing empty string.
     * Identical entries repeat and no field is sorted.
     */
    private final static String response =
            "0,33.20.18.2.19.,52,0\n" +
                    "OLIVIA,37.20.18.2.19.,16,OLIVIA\n" +
                    "0,43.1.5.1.0.,00,0\n" +
                    "0,19.0.23.1.0.,03,0\n" +
                    "0,20.0.23.1.0.,03,0\n" +
                    "0,23.0.23.1.0.,03,0\n" +
                    "0,29.0.23.1.0.,02,0\n" +
                    "0,29.0.23.1.0.,02,0\n" +
                    "PETER,39.20.18.2.19.,16,PETER\n" +
                    "PETER,40.20.18.2.19.,06,0\n" +
                    "PETER,40.20.18.2.19.,06,0\n" +
                    "PETER,40.20.18.2.19.,06,0\n" +
                    "PETER,40.20.18.2.19.,06,0\n" +
                    "PETER,40.20.18.2.19.,06,0\n" +
                    "PETER,41.20.18.2.19.,06,0\n" +
                    "PETER,41.20.18.2.19.,06,0\n" +
                    "0,29.0.23.1.0.,03,0\n" +
                    "0,40.0.23.1.0.,02,0\n" +
                    "0,40.0.23.1.0.,03,0\n" +
                    "0,58.15.16.2.19.,06,0\n" +
                    "0,58.15.16.2.19.,06,0\n" +
                    "0,58.15.16.2.19.,06,0\n" +
                    "OLIVIA,41.20.18.2.19.,06,0\n" +
                    "OLIVIA,42.20.18.2.19.,06,0\n" +
                    "PETER,43.20.18.2.19.,06,0\n" +
                    "PETER,44.20.18.2.19.,06,0\n" +
                    "PETER,44.20.18.2.19.,06,0\n" +
                    "PETER,44.20.18.2.19.,06,0\n" +
                    "PETER,44.20.18.2.19.,06,0\n" +
                    "PETER,49.20.18.2.19.,32,OLIVIA\n" +
                    "PETER,49.20.18.2.19.,35,OLIVIA\n" +
                    "OLIVIA,49.20.18.2.19.,02,0\n" +
                    "PETER,49.20.18.2.19.,06,0\n" +
                    "PETER,49.20.18.2.19.,06,0\n" +
                    "PETER,50.20.18.2.19.,06,0\n" +
                    "PETER,44.20.18.2.19.,06,0\n" +
                    "PETER,44.20.18.2.19.,06,0\n" +
                    "PETER,45.20.18.2.19.,06,0\n" +
                    "PETER,45.20.18.2.19.,06,0\n" +
                    "PETER,45.20.18.2.19.,06,0\n" +
                    "PETER,45.20.18.2.19.,06,0\n" +
                    "PETER,45.20.18.2.19.,06,0\n" +
                    "PETER,51.20.18.2.19.,33,PETER\n" +
                    "PETER,51.20.18.2.19.,34,PETER\n" +
                    "PETER,52.20.18.2.19.,35,PETER\n" +
                    "PETER,52.20.18.2.19.,03,0\n" +
                    "PETER,52.20.18.2.19.,03,0\n" +
                    "PETER,52.20.18.2.19.,03,0\n" +
                    "PETER,52.20.18.2.19.,03,0\n" +
                    "PETER,52.20.18.2.19.,03,0\n" +
                    "PETER,52.20.18.2.19.,03,0\n" +
                    "PETER,52.20.18.2.19.,03,0\n" +
                    "PETER,53.20.18.2.19.,03,0\n" +
                    "PETER,53.20.18.2.19.,03,0\n" +
                    "PETER,53.20.18.2.19.,03,0\n" +
                    "PETER,53.20.18.2.19.,03,0\n" +
                    "PETER,53.20.18.2.19.,03,0\n" +
                    "PETER,53.20.18.2.19.,03,0\n" +
                    "PETER,45.20.18.2.19.,06,0\n" +
                    "PETER,45.20.18.2.19.,06,0\n" +
                    "PETER,45.20.18.2.19.,06,0\n" +
                    "PETER,45.20.18.2.19.,06,0\n" +
                    "PETER,54.20.18.2.19.,12,GRETA\n" +
                    "GRETA,54.20.18.2.19.,02,0\n" +
                    "PETER,55.20.18.2.19.,06,0\n" +
                    "PETER,55.20.18.2.19.,06,0\n" +
                    "PETER,55.20.18.2.19.,06,0\n" +
                    "PETER,55.20.18.2.19.,06,0\n" +
                    "PETER,55.20.18.2.19.,06,0\n" +
                    "PETER,56.20.18.2.19.,33,OLIVIA\n" +
                    "PETER,56.20.18.2.19.,34,OLIVIA\n" +
                    "PETER,56.20.18.2.19.,35,OLIVIA\n" +
                    "OLIVIA,57.20.18.2.19.,03,0\n" +
                    "OLIVIA,57.20.18.2.19.,03,0\n" +
                    "PETER,57.20.18.2.19.,06,0\n" +
                    "PETER,57.20.18.2.19.,06,0\n" +
                    "PETER,57.20.18.2.19.,06,0\n" +
                    "PETER,46.20.18.2.19.,06,0\n" +
                    "PETER,47.20.18.2.19.,32,PETER\n" +
                    "PETER,47.20.18.2.19.,35,PETER\n" +
                    "PETER,47.20.18.2.19.,02,0\n" +
                    "PETER,48.20.18.2.19.,06,0\n" +
                    "PETER,18.21.18.2.19.,06,0\n" +
                    "PETER,18.21.18.2.19.,06,0\n" +
                    "PETER,18.21.18.2.19.,06,0\n" +
                    "PETER,18.21.18.2.19.,06,0\n" +
                    "PETER,18.21.18.2.19.,06,0\n" +
                    "PETER,19.21.18.2.19.,06,0\n" +
                    "PETER,19.21.18.2.19.,06,0\n" +
                    "PETER,19.21.18.2.19.,06,0\n" +
                    "PETER,19.21.18.2.19.,03,0\n" +
                    "PETER,19.21.18.2.19.,03,0\n" +
                    "PETER,21.21.18.2.19.,03,0\n" +
                    "PETER,21.21.18.2.19.,03,0\n" +
                    ",21.21.18.2.19.,03,0\n" +
                    "PETER,24.21.18.2.19.,03,0\n" +
                    "PETER,24.21.18.2.19.,03,0\n" +
                    "PETER,24.21.18.2.19.,03,0\n" +
                    "GRETA,0.21.18.2.19.,02,0\n" +
                    "GRETA,1.21.18.2.19.,02,0\n" +
                    "GRETA,1.21.18.2.19.,02,0\n" +
                    "GRETA,1.21.18.2.19.,02,0\n" +
                    "OLIVIA,2.21.18.2.19.,03,0\n" +
                    "GRETA,4.21.18.2.19.,02,0\n" +
                    "PETER,16.21.18.2.19.,13,VIKTOR\n" +
                    "PETER,16.21.18.2.19.,34,VIKTOR\n" +
                    "VIKTOR,16.21.18.2.19.,03,0\n" +
                    "VIKTOR,16.21.18.2.19.,03,0\n" +
                    "VIKTOR,17.21.18.2.19.,03,0\n" +
                    "VIKTOR,17.21.18.2.19.,03,0\n" +
                    "PETER,17.21.18.2.19.,03,0\n" +
                    "VIKTOR,17.21.18.2.19.,03,0\n" +
                    "VIKTOR,17.21.18.2.19.,03,0\n" +
                    "VIKTOR,17.21.18.2.19.,03,0\n" +
                    "VIKTOR,17.21.18.2.19.,03,0\n" +
                    "VIKTOR,17.21.18.2.19.,03,0\n" +
                    "PETER,18.21.18.2.19.,03,0\n" +
                    "OLIVIA,26.21.18.2.19.,06,0\n" +
                    "OLIVIA,26.21.18.2.19.,06,0\n" +
                    "HELGA,2.22.18.2.19.,03,0\n" +
                    "PETER,3.22.18.2.19.,33,HELGA\n" +
                    "HELGA,3.22.18.2.19.,03,0\n" +
                    "HELGA,3.22.18.2.19.,03,0\n" +
                    "HELGA,4.22.18.2.19.,03,0\n" +
                    "PETER,27.21.18.2.19.,06,0\n" +
                    "OLIVIA,1.22.18.2.19.,13,HELGA\n" +
                    "OLIVIA,6.22.18.2.19.,34,HELGA\n" +
                    "HELGA,6.22.18.2.19.,03,0\n" +
                    "OLIVIA,7.22.18.2.19.,32,HELGA\n" +
                    "OLIVIA,7.22.18.2.19.,35,HELGA\n" +
                    "HELGA,7.22.18.2.19.,02,0\n" +
                    "OLIVIA,13.22.18.2.19.,06,0\n" +
                    "OLIVIA,13.22.18.2.19.,06,0\n" +
                    "OLIVIA,13.22.18.2.19.,06,0\n" +
                    "OLIVIA,13.22.18.2.19.,06,0\n" +
                    "OLIVIA,13.22.18.2.19.,06,0\n" +
                    "PETER,37.6.19.2.19.,03,0\n" +
                    "PETER,14.7.19.2.19.,03,0\n" +
                    "PETER,52.7.19.2.19.,03,0\n" +
                    "PETER,33.8.19.2.19.,03,0\n" +
                    "PETER,33.8.19.2.19.,03,0\n" +
                    "PETER,33.8.19.2.19.,03,0\n" +
                    "GRETA,13.9.19.2.19.,02,0\n" +
                    "PETER,47.9.19.2.19.,06,0\n" +
                    "VIKTOR,19.11.19.2.19.,03,0\n" +
                    "VIKTOR,19.11.19.2.19.,03,0\n" +
                    "VIKTOR,20.11.19.2.19.,03,0\n" +
                    "VIKTOR,20.11.19.2.19.,03,0\n" +
                    "VIKTOR,20.11.19.2.19.,03,0\n" +
                    "VIKTOR,20.11.19.2.19.,03,0\n" +
                    "PETER,21.11.19.2.19.,03,0\n" +
                    "PETER,21.11.19.2.19.,03,0";

    /**
     * Returns the shared constant itself rather than building a new string, which costs nothing
     * because String is immutable and callers cannot alter what later calls see.
     */
    public final static String getResponse() {
        // Never null and never empty, since the field is a final constant set from a non-empty
        // literal; the last entry has no trailing newline, so splitting on the newline yields no
        // empty final entry.
        return response;
    }

}
