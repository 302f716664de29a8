// Stand-in for Chartboost's CBError (ad service SDK, not rebuilt).
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        NO_AD_FOUND
    }
}
