// Stand-in for the ads SDK behind the consent screen's "Show ads" choice (an outside ad service; no ads SDK is served
// here). It keeps the user's consent to ads and the advertising id its ad requests would carry; it serves no ads.
package ads;

import java.util.UUID;

public class AdsManager {
    private static AdsManager instance;

    // the user's consent to ads
    private boolean enabled;
    // the advertising id of the ad requests; apply() starts a new one, as Firebase's resetAnalyticsData does for its id
    private String adId = UUID.randomUUID().toString();

    public static synchronized AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void apply() {
        adId = UUID.randomUUID().toString();
    }
}
