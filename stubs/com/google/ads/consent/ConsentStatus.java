// Stand-in for Google's consent SDK (com.google.ads.consent, consent-library), which asks Google's consent server
// and is not served here. The user's consent to ads.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
