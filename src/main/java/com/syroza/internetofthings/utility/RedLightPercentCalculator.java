/*
 * Converts between a 0-to-255 slider value and a percentage for the red light.
 */
package com.syroza.internetofthings.utility;

public final class RedLightPercentCalculator {

    public final int convertProgressToPercentRedLight(int progress) {
        // For example, 128 gives 50, and 0 is raised to 1.
        int percent = (int) Math.abs((progress / 255.0) * 100);
        if (percent == 0) {
            percent = 1;
        }
        return percent;
    }


    public final int convertPercentToProgressRedLight(int percent) {
        // Adds 1 after scaling and caps at 255, so 50 gives 128 and 100 gives 255.
        int progress = Math.min(255, 1+(int) Math.abs((percent / 100.0) * 255.0));
        if (progress == 0) {
            progress = 1;
        }
        return progress;
    }
}
