// Stand-in for Google's consent SDK (com.google.ads.consent, consent-library), which asks Google's consent server
// and is not served here. Answer to a consent information request.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
