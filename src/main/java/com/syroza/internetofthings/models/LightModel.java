/*
 * Mutable holder for a light's name, status and an integer identifier. The fields start as null,
 * null and 0. The setters store any value without checks, and because the class is not final it
 * can be subclassed.
 */
package com.syroza.internetofthings.models;

public class LightModel {
    private String mLightName;
    private String mLightStatus;
    private int mAppIdentifire;

    public int getAppIdentifire() {
        return mAppIdentifire;
    }

    public void setAppIdentifire(int mAppIdentifire) {
        this.mAppIdentifire = mAppIdentifire;
    }

    public String getLightName() {
        return mLightName;
    }

    public void setLightName(String lightName) {
        this.mLightName = lightName;
    }

    public String getLightStatus() {
        return mLightStatus;
    }

    public void setLightStatus(String lightStatus) {
        this.mLightStatus = lightStatus;
    }
}
