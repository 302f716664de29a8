// Stand-in for Google's consent SDK ConsentStatus (ad service SDK, not rebuilt).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
