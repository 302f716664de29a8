// Stand-in for Chartboost's CBLocation (ad service SDK, not rebuilt): named ad locations.
package com.chartboost.sdk;

public class CBLocation {
    public static final String LOCATION_DEFAULT = "Default";
    public static final String LOCATION_ACHIEVEMENTS = "Achievements";
}
