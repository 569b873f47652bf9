package com.lordalix.linkus.userdata;

/**
 * One location fix: latitude, longitude and accuracy in metres (0 when there is no fix).
 */
public class svGPSData {

    private double gLatitude;
    private double gLongitude;
    private float gAccuracy;

    public double getLatitude() {
        return gLatitude;
    }

    public void setLatitude(double latitude) {
        gLatitude = latitude;
    }

    public double getLongitude() {
        return gLongitude;
    }

    public void setLongitude(double longitude) {
        gLongitude = longitude;
    }

    public float getAccuracy() {
        return gAccuracy;
    }

    public void setAccuracy(float accuracy) {
        gAccuracy = accuracy;
    }
}
